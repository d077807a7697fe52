// Stand-in for the host class net.minecraft.util.FormattedCharSequence: a run of code points, each with its style.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

/** Styled text in display order; {@link #accept} walks it and stops when the sink returns false. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds every code point to the sink; false when the sink stopped the walk. */
    boolean accept(FormattedCharSink sink);

    /** The text of {@code s} in one style; the index is the char offset in {@code s}. */
    static FormattedCharSequence forward(String s, Style style) {
        return sink -> {
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The parts one after another. */
    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return sink -> {
            for (FormattedCharSequence p : copy) {
                if (!p.accept(sink)) return false;
            }
            return true;
        };
    }
}
