/*
 * Shows a fixed 340x130 modal card with a heading, up to two wrapped lines of the message and two
 * buttons at its bottom right. The confirm button runs the supplied callback and then closes the
 * screen; cancel only closes it. drawModal draws the okBtn and cancelBtn that layoutModal creates.
 */
package de.lanviria.menu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Themed confirmation dialog. */
final class ConfirmScreen extends ModalScreen {
    private final String heading;
    private final String message;
    private final String confirmLabel;
    private final boolean danger;
    private final Runnable onConfirm;
    private Btn okBtn;
    private Btn cancelBtn;

    ConfirmScreen(Screen parent, String heading, String message, String confirmLabel, boolean danger,
                  Runnable onConfirm) {
        super(Component.literal(heading), parent);
        this.heading = heading;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.danger = danger;
        this.onConfirm = onConfirm;
    }

    @Override
    protected int cardWidth() {
        return 340;
    }

    @Override
    protected int cardHeight() {
        return 130;
    }

    @Override
    protected String heading() {
        return heading;
    }

    @Override
    protected void layoutModal() {
        // The button row's top sits 20 px above the card's bottom edge for 24 px tall buttons; on
        // the 130 px card that is card.y() + 86.
        int by = card.y() + card.h() - 20 - 24;
        // The callback runs before onClose, so it executes while this screen is still the open
        // one.
        okBtn = add(new Rect(card.x() + card.w() - 20 - 120, by, 120, 24), () -> {
            onConfirm.run();
            onClose();
        }, null);
        // Cancel sits 8 px left of the 120 px confirm button: on a 340 px card, confirm starts at
        // card.x() + 200 and cancel at card.x() + 102.
        cancelBtn = add(new Rect(card.x() + card.w() - 20 - 120 - 8 - 90, by, 90, 24), this::onClose, null);
    }

    @Override
    protected void drawModal(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = font.split(Component.literal(message), card.w() - 40);
        // The message wraps to card.w() - 40 = 300 px, and lines past the second are not drawn.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.text(font, lines.get(i), card.x() + 20, card.y() + 50 + i * 11, Ui.MUTED, false);
        }
        drawButton(g, okBtn, confirmLabel, danger ? DANGER_KIND : PRIMARY);
        drawButton(g, cancelBtn, T.t("cancel"), SECONDARY);
    }
}
