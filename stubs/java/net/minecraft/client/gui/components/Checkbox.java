// Stand-in for the host class net.minecraft.client.gui.components.Checkbox: a toggle box with a label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A 17 px box followed by its label; a click toggles it and reports the new state. */
public class Checkbox extends AbstractWidget {

    private static final int BOX = 17;
    private static final int GAP = 4;

    private final OnValueChange onValueChange;
    private boolean selected;

    protected Checkbox(int x, int y, int width, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, BOX, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    private void toggle() {
        selected = !selected;
        if (onValueChange != null) {
            onValueChange.onValueChange(this, selected);
        }
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        toggle();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (isActivationKey(event)) {
            toggle();
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean lit = active && (isHovered || isFocused());
        // Plain filled rectangles stand in here for the sprites the real Checkbox draws. The outer
        // frame turns white while the box is hovered or focused, and the inner square marks the
        // selected state.
        graphics.fill(x, y, x + BOX, y + BOX, lit ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + BOX - 1, y + BOX - 1, 0xFF000000);
        if (selected) {
            graphics.fill(x + 4, y + 4, x + BOX - 4, y + BOX - 4, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        Font font = font();
        String text = getMessage().getString();
        int room = width - BOX - GAP;
        if (font.width(text) > room) {
            text = font.plainSubstrByWidth(text, room);
        }
        graphics.text(font, text, x + BOX + GAP, y + (BOX - 8) / 2, active ? 0xFFE0E0E0 : 0xFFA0A0A0, true);
    }

    /** Called with the new state after each toggle. */
    @FunctionalInterface
    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean selected);
    }

    /** Builds a checkbox as wide as box plus label, at most {@code maxWidth}. */
    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private int maxWidth = Integer.MAX_VALUE;
        private boolean selected;
        private Tooltip tooltip;
        private OnValueChange onValueChange;

        public Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            int width = Math.min(maxWidth, BOX + GAP + font.width(message));
            Checkbox box = new Checkbox(x, y, width, message, selected, onValueChange);
            box.setTooltip(tooltip);
            return box;
        }
    }
}
