/*
 * Modal with a single text box whose content is checked on every draw and before submitting. check
 * returns an error message for the stripped text, or null when it is acceptable. Submitting
 * through the OK button or Enter passes the stripped text to onOk and then closes the modal.
 */
package de.lanviria.menu;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Modal for typing a short text with live validation. */
final class TextPromptScreen extends ModalScreen {
    private final String heading;
    private final String label;
    private final String confirmLabel;
    /**
     * Called with the stripped text; null means acceptable and any other value is the error shown
     * under the box.
     */
    private final Function<String, String> check;
    private final Consumer<String> onOk;
    /**
     * Current box content, kept in step by the responder. It survives widget rebuilds because
     * layoutModal puts it back into each new box.
     */
    private String text;
    private EditBox box;
    private Btn okBtn, cancelBtn;

    TextPromptScreen(Screen parent, String heading, String label, String initial,
                     String confirmLabel, Function<String, String> check,
                     Consumer<String> onOk) {
        super(Component.literal(heading), parent);
        this.heading = heading;
        this.label = label;
        this.text = initial;
        this.confirmLabel = confirmLabel;
        this.check = check;
        this.onOk = onOk;
    }

    @Override
    protected int cardWidth() {
        return 340;
    }

    @Override
    protected int cardHeight() {
        return 150;
    }

    @Override
    protected String heading() {
        return heading;
    }

    private boolean valid() {
        // Blank text is invalid without consulting check, and drawModal shows no error for it.
        return !text.isBlank() && check.apply(text.strip()) == null;
    }

    @Override
    protected void layoutModal() {
        box = new EditBox(font, card.x() + 20, card.y() + 59, card.w() - 40, 20,
                Component.literal(label));
        // Input is capped at 40 characters; a longer initial text is cut to what the box shows.
        box.setMaxLength(40);
        box.setValue(text);
        // Reads the value back so text matches the cut value the box holds.
        text = box.getValue();
        box.setResponder(value -> text = value);
        addRenderableWidget(box);
        // Focuses the box both as the screen's focused child and as a widget, so typing goes into
        // it straight away.
        setFocused(box);
        box.setFocused(true);
        int y = card.y() + card.h() - 20 - 24;
        okBtn = add(new Rect(card.x() + card.w() - 20 - 130, y, 130, 24), this::submit, null,
                this::valid);
        cancelBtn = add(new Rect(card.x() + card.w() - 20 - 130 - 8 - 90, y, 90, 24),
                this::onClose, null);
    }

    @Override
    protected void drawModal(GuiGraphicsExtractor g, int mx, int my) {
        text(g, label, card.x() + 20, card.y() + 48, 0.9f, Ui.MUTED);
        String error = text.isBlank() ? null : check.apply(text.strip());
        if (error != null) {
            text(g, fit(error, card.w() - 40, 0.85f),
                    card.x() + 20, card.y() + 84, 0.85f, Ui.DANGER);
        }
        drawButton(g, okBtn, confirmLabel, PRIMARY);
        drawButton(g, cancelBtn, T.t("cancel"), SECONDARY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter and keypad Enter submit.
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            if (valid()) submit();
            // Enter is consumed even when the text is invalid, so it never reaches the parent's
            // key handling.
            return true;
        }
        return super.keyPressed(event);
    }

    private void submit() {
        // Validity is checked here as well because both the button and Enter lead to this method.
        // The callback runs before the modal closes.
        if (!valid()) return;
        onOk.accept(text.strip());
        onClose();
    }
}
