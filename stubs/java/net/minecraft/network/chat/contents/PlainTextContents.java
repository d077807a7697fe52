// Stand-in for the host class net.minecraft.network.chat.contents.PlainTextContents: literal text content.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A fixed string. */
public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public FormattedCharSequence visualText(Style style) {
        return FormattedCharSequence.forward(text, style);
    }

    @Override
    public String toString() {
        return "literal{" + text + "}";
    }
}
