/*
 * Base for dialogs drawn as a centered card over their parent screen. Subclasses supply the card
 * size, heading, layout and content. init, rendering and removal keep the parent alive as the
 * backdrop. Each frame the parent is drawn first with the mouse far off-screen, then dimmed, then
 * the card, heading and subclass content are drawn on top.
 */
package de.lanviria.menu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Centered overlay dialog over the dimmed parent screen - Esc returns to the parent. */
abstract class ModalScreen extends UiScreen {
    protected final Screen parent;
    protected UiScreen.Rect card;

    protected ModalScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    protected abstract int cardWidth();
    protected abstract int cardHeight();
    protected abstract String heading();
    protected abstract void layoutModal();
    protected abstract void drawModal(GuiGraphicsExtractor g, int mx, int my);

    @Override
    protected void init() {
        resetUi();
        parent.init(width, height); // re-init the parent at this screen's size
        // The card keeps at least 10 px of margin on each side. For example, a 300 px wide screen
        // with cardWidth 360 gives a 280 px card.
        int cw = Math.min(cardWidth(), width - 20);
        int ch = Math.min(cardHeight(), height - 20);
        card = new UiScreen.Rect(
                (width - cw) / 2,
                (height - ch) / 2,
                cw,
                ch);
        // Called after card is set, so subclasses can place their widgets against it.
        layoutModal();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Nothing is drawn while gfx is null.
        if (gfx == null) return;
        updateHover(mx, my);
        parent.extractRenderState(g, -10000, -10000, pt); // backdrop, never hovered
        g.nextStratum();
        g.fill(0, 0, width, height, 0xB0060608);
        gfx.blit(g, gfx.roundRect(card.w(), card.h(), 10, Ui.WINDOW, Ui.CARD_LINE),
                card.x(), card.y(), card.w(), card.h());
        text(g, heading(), card.x() + 20, card.y() + 18, 1.3F, Ui.TEXT);
        drawModal(g, mx, my);
        super.extractRenderState(g, mx, my, pt);
        finishFrame(g, mx, my);
    }

    @Override
    public void removed() {
        // The parent was initialized by init, so it is told of the removal too, before this screen
        // releases its own UI.
        parent.removed();
        releaseUi();
    }
}
