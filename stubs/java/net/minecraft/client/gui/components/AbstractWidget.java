// Stand-in for the host class net.minecraft.client.gui.components.AbstractWidget: a rectangular widget with a label, hover and clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Base of the stand-in widgets. A left click inside an active, visible widget calls
 * {@link #onClick}; drawing is left to {@link #extractWidgetRenderState}.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {

    public boolean visible = true;
    public boolean active = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean isHovered;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Fires {@link #onClick} for a left click inside an active, visible widget. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event, doubleClick);
        return true;
    }

    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    /** Enter, keypad Enter or Space on an active, visible widget: the keys that press a button or checkbox. */
    protected boolean isActivationKey(KeyEvent event) {
        int key = event.key();
        return active && visible && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER);
    }

    /** Tracks hover, draws the widget and, while hovered, asks for its tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        if (isHovered && tooltip != null) {
            graphics.setTooltipForNextFrame(font(), tooltip.message(), mouseX, mouseY);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** The client's font. */
    protected static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Plain button face: darker when inactive, lighter and outlined white when hovered or focused. */
    protected void extractButtonFace(GuiGraphicsExtractor graphics) {
        boolean lit = active && (isHovered || isFocused());
        graphics.fill(x, y, x + width, y + height, lit ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF2C2C2C : lit ? 0xFF7A7A86 : 0xFF5A5A64);
    }

    /** The message centred in the widget, cut to fit. */
    protected void extractCenteredMessage(GuiGraphicsExtractor graphics) {
        Font font = font();
        String text = message.getString();
        if (font.width(text) > width - 6) {
            text = font.plainSubstrByWidth(text, width - 6 - font.width("...")) + "...";
        }
        graphics.text(font, text, x + (width - font.width(text)) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
