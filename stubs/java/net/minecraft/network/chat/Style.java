// Stand-in for the host class net.minecraft.network.chat.Style: immutable text style (colour, bold, font).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/**
 * Colour, bold and the font, the parts the stand-in draws. Each is null when unset, so a child
 * component's style can inherit the unset parts from its parent ({@link #applyTo}).
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final FontDescription font;

    private Style(TextColor color, Boolean bold, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    /** The colour, null when unset. */
    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    /** The font, {@link FontDescription#DEFAULT} when unset. */
    public FontDescription getFont() {
        return font != null ? font : FontDescription.DEFAULT;
    }

    public Style withColor(TextColor c) {
        return new Style(c, bold, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, font);
    }

    public Style withFont(FontDescription f) {
        return new Style(color, bold, f);
    }

    /**
     * As a § code in legacy text: a colour sets the colour and switches bold off (the font stays);
     * BOLD switches bold on; RESET gives {@link #EMPTY}; the other formats are not drawn here.
     */
    public Style applyLegacyFormat(ChatFormatting f) {
        if (f.isColor()) return new Style(TextColor.fromLegacyFormat(f), false, font);
        return switch (f) {
            case RESET -> EMPTY;
            case BOLD -> withBold(true);
            default -> this;
        };
    }

    /** This style with its unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", font=" + font + "}";
    }
}
