package de.lanviria.menu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shared chrome for sub-pages: sidebar, bottom bar and content card. */
abstract class ShellScreen extends UiScreen {
    protected final Screen parent;
    protected Btn backBtn;

    protected ShellScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    /** Heading shown at the top of the sidebar. */
    protected abstract String sectionTitle();

    /** Small line under the heading. */
    protected abstract String sectionSubtitle();

    /** Builds the widgets for the current layout / state. */
    protected abstract void layout();

    /** Draws the page content; {@code (mx, my)} is the mouse position. */
    protected abstract void drawContent(GuiGraphicsExtractor g, int mx, int my, float partial);

    /** Optional extra drawing on top of the bottom bar. */
    protected void drawBar(GuiGraphicsExtractor g, int mx, int my) {
    }

    /** The bordered content card. */
    protected Rect window() {
        // The card sits 14 px right of the 160 px sidebar and ends above the 28 px bottom bar; at
        // 480×270 it is (174, 14, 292, 214).
        return new Rect(Ui.SIDEBAR_W + 14, 14, width - Ui.SIDEBAR_W - 28, height - Ui.BAR_H - 28);
    }

    @Override
    protected void init() {
        // Widgets are rebuilt from scratch each time init runs, before the back button and the
        // page's own widgets are added.
        resetUi();
        // The back button is right-aligned in the bottom bar, 4 px below its top edge.
        backBtn = add(new Rect(width - 92, height - Ui.BAR_H + 4, 84, 20), this::onClose, null);
        layout();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        // Nothing is drawn while gfx is unset.
        if (gfx == null) return;
        updateHover(mx, my);
        g.fill(0, 0, width, height, Ui.BG);
        g.fill(0, 0, Ui.SIDEBAR_W, height, Ui.SIDE);
        g.fill(Ui.SIDEBAR_W, 0, Ui.SIDEBAR_W + 1, height, Ui.LINE);
        int lx = 12, ly = 11;
        gfx.blit(g, gfx.roundRect(24, 24, 7, Ui.ACCENT, 0), lx, ly, 24, 24);
        text(g, "M", lx + 8, ly + 8, 1.1f, 0xFFFFFFFF);
        text(g, fit(sectionTitle(), Ui.SIDEBAR_W - 52, 1.15f), lx + 32, ly + 1, 1.15f, Ui.TEXT);
        text(g, fit(sectionSubtitle(), Ui.SIDEBAR_W - 52, 0.85f), lx + 32, ly + 13, 0.85f, Ui.MUTED);
        g.fill(lx, 44, Ui.SIDEBAR_W - lx, 45, Ui.LINE);

        // Content is drawn before the bottom bar, so the bar covers anything that overflows
        // downward.
        drawContent(g, mx, my, partial);

        // Bottom user bar
        int barY = height - Ui.BAR_H;
        g.fill(0, barY, width, height, Ui.BAR);
        g.fill(0, barY, width, barY + 1, Ui.LINE);
        gfx.blit(g, gfx.dot(8, Ui.GREEN), 12, barY + (Ui.BAR_H - 8) / 2, 8, 8);
        text(g, fit(minecraft.getUser().getName(), Ui.SIDEBAR_W - 40, 0.95f), 26, barY + (Ui.BAR_H - 7) / 2, 0.95f, Ui.TEXT);
        drawButton(g, backBtn, T.t("back"), SECONDARY);
        drawBar(g, mx, my);

        // Called last so it sees everything drawn this frame.
        finishFrame(g, mx, my);
    }
}
