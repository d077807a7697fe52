// Stand-in for the host class net.minecraft.client.gui.Font: measures and wraps text with an AWT font, 9 GUI px per line.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text metrics in GUI pixels. Glyphs come from the AWT sans-serif font sized so capitals are 7 px
 * tall above a baseline 7 px below the top; a line is 9 px. Advances are rounded to whole pixels,
 * and bold adds one pixel, so measuring and drawing agree.
 */
public class Font {

    /** Distance from the top of a text line to the baseline, in GUI pixels. */
    public static final int BASELINE = 7;
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final java.awt.Font AWT;

    static {
        java.awt.Font probe = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 100);
        double cap = probe.createGlyphVector(FRC, "H").getVisualBounds().getHeight();
        AWT = probe.deriveFont((float) (100.0 * 7.0 / cap));
    }

    public final int lineHeight = 9;
    private final Map<Integer, Integer> advances = new HashMap<>();

    public Font() {
    }

    /** The AWT font the extractor draws glyphs with (size in GUI pixels). */
    public java.awt.Font awtFont() {
        return AWT;
    }

    /** Horizontal advance of one code point in GUI pixels. */
    public int advance(int codePoint, Style style) {
        int base;
        synchronized (advances) {
            base = advances.computeIfAbsent(codePoint, cp -> Math.round(
                    AWT.createGlyphVector(FRC, new String(Character.toChars(cp))).getGlyphMetrics(0).getAdvance()));
        }
        return base + (style != null && style.isBold() ? 1 : 0);
    }

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            w += advance(cp, null);
            i += Character.charCount(cp);
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getVisualOrderText());
    }

    public int width(FormattedCharSequence text) {
        int[] w = {0};
        text.accept((index, style, cp) -> {
            w[0] += advance(cp, style);
            return true;
        });
        return w[0];
    }

    /** The longest prefix of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            w += advance(cp, null);
            if (w > maxWidth) {
                break;
            }
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    /**
     * Word-wraps the text into lines at most {@code maxWidth} wide (a word longer than a line is cut),
     * breaking also at '\n'. Each line keeps the per-character styles.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.getVisualOrderText().accept((index, style, cp) -> {
            cps.add(cp);
            styles.add(style);
            return true;
        });
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        int w = 0;
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            if (cp == '\n') {
                lines.add(line(cps, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                w = 0;
                continue;
            }
            w += advance(cp, styles.get(i));
            if (cp == ' ') {
                lastSpace = i;
            }
            if (w > maxWidth && i > start && cp != ' ') {
                int end = lastSpace > start ? lastSpace : i;
                lines.add(line(cps, styles, start, end));
                start = lastSpace > start ? lastSpace + 1 : i;
                lastSpace = -1;
                w = 0;
                for (int j = start; j <= i; j++) {
                    w += advance(cps.get(j), styles.get(j));
                }
            }
        }
        if (start < cps.size()) {
            lines.add(line(cps, styles, start, cps.size()));
        }
        return lines;
    }

    /** Characters [from, to) as one sequence, grouped into runs of equal style. */
    private static FormattedCharSequence line(List<Integer> cps, List<Style> styles, int from, int to) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        Style runStyle = null;
        for (int i = from; i < to; i++) {
            if (run.length() > 0 && !Objects.equals(styles.get(i), runStyle)) {
                runs.add(FormattedCharSequence.forward(run.toString(), runStyle));
                run.setLength(0);
            }
            runStyle = styles.get(i);
            run.appendCodePoint(cps.get(i));
        }
        if (run.length() > 0) {
            runs.add(FormattedCharSequence.forward(run.toString(), runStyle));
        }
        return runs.isEmpty() ? FormattedCharSequence.EMPTY : FormattedCharSequence.composite(runs);
    }
}
