// Stand-in for the host class net.minecraft.client.gui.components.EditBox: a one-line text field with cursor, hint and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/**
 * A text field. Typed characters are inserted at the cursor while focused; Backspace, Delete,
 * Left, Right, Home and End edit and move. The responder hears every change of the value.
 */
public class EditBox extends AbstractWidget {

    private static final int PAD = 4;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int scroll;
    private Component hint;
    private Consumer<String> responder;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the maximum length) and puts the cursor at its end. */
    public void setValue(String text) {
        String old = value;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed(old);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Without a border the box draws no frame or fill, only its text over whatever lies beneath. */
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /** Inserts text at the cursor, as much as the maximum length allows. */
    public void insertText(String text) {
        String old = value;
        String insert = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        value = value.substring(0, cursor) + insert + value.substring(cursor);
        cursor += insert.length();
        changed(old);
    }

    private void changed(String old) {
        if (!value.equals(old) && responder != null) {
            responder.accept(value);
        }
    }

    private void delete(int from, int to) {
        if (from < to) {
            String old = value;
            value = value.substring(0, from) + value.substring(to);
            cursor = from;
            changed(old);
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int cp = event.codepoint();
        if (!isFocused() || !active || !visible || Character.isISOControl(cp) || cp == '\u00a7') {
            return false;
        }
        insertText(new String(Character.toChars(cp)));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active || !visible) {
            return false;
        }
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(Math.max(0, cursor - 1), cursor);
            case GLFW.GLFW_KEY_DELETE -> delete(cursor, Math.min(value.length(), cursor + 1));
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click inside focuses the box and places the cursor at the clicked character. */
    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
        scroll = Math.min(scroll, value.length());
        String shown = value.substring(scroll);
        int offset = font.plainSubstrByWidth(shown, (int) event.x() - x - PAD).length();
        cursor = scroll + offset;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int inner = width - 2 * PAD;
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), inner), x + PAD, textY, 0xFF707070, false);
        }
        // Keep the cursor inside the visible part of the text.
        scroll = Math.min(scroll, cursor);
        while (scroll < cursor && font.width(value.substring(scroll, cursor)) > inner) {
            scroll++;
        }
        String shown = font.plainSubstrByWidth(value.substring(scroll), inner);
        graphics.text(font, shown, x + PAD, textY, active ? 0xFFE0E0E0 : 0xFF707070, true);
        if (isFocused() && Util.getMillis() / 300 % 2 == 0) {
            int cx = x + PAD + font.width(value.substring(scroll, cursor));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
