// Stand-in for the host class net.minecraft.client.gui.Font: measures and wraps text with an AWT font (or a resource pack's bitmap font), 9 GUI px per line.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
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
    private final Map<Identifier, Map<Integer, BitmapGlyph>> bitmapFonts = new HashMap<>();

    public Font() {
    }

    /** The AWT font the extractor draws glyphs with (size in GUI pixels). */
    public java.awt.Font awtFont() {
        return AWT;
    }

    /** One glyph of a pack's bitmap font: its cell image, drawn {@code height} px tall with the top {@code ascent} px above the baseline. */
    public record BitmapGlyph(BufferedImage image, int ascent, int height, int advance) {
    }

    /**
     * The glyph for a character in a font other than the default one, from the "bitmap" providers of
     * assets/&lt;ns&gt;/font/&lt;path&gt;.json in the selected resource packs (read once, top pack first);
     * null when no pack defines it, and the AWT font draws the character instead.
     */
    public BitmapGlyph bitmapGlyph(int codePoint, Style style) {
        if (style == null || !(style.getFont() instanceof FontDescription.Resource font)
                || font.equals(FontDescription.DEFAULT)) {
            return null;
        }
        synchronized (bitmapFonts) {
            return bitmapFonts.computeIfAbsent(font.id(), Font::loadBitmapFont).get(codePoint);
        }
    }

    private static Map<Integer, BitmapGlyph> loadBitmapFont(Identifier id) {
        Map<Integer, BitmapGlyph> glyphs = new HashMap<>();
        List<Pack> packs = new ArrayList<>(Minecraft.getInstance().getResourcePackRepository().getSelectedPacks());
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path root = packs.get(i).open().root();
            Path json = root.resolve("assets/" + id.getNamespace() + "/font/" + id.getPath() + ".json");
            if (!Files.isRegularFile(json)) {
                continue;
            }
            try {
                for (JsonElement element : JsonParser.parseString(Files.readString(json)).getAsJsonObject()
                        .getAsJsonArray("providers")) {
                    JsonObject provider = element.getAsJsonObject();
                    if (!"bitmap".equals(provider.get("type").getAsString())) {
                        continue;
                    }
                    Identifier file = Identifier.parse(provider.get("file").getAsString());
                    BufferedImage sheet;
                    try (InputStream in = Files.newInputStream(root.resolve("assets/" + file.getNamespace()
                            + "/textures/" + file.getPath()))) {
                        sheet = NativeImage.read(in).image();
                    }
                    int height = provider.has("height") ? provider.get("height").getAsInt() : 8;
                    JsonArray rows = provider.getAsJsonArray("chars");
                    int cellH = sheet.getHeight() / rows.size();
                    for (int r = 0; r < rows.size(); r++) {
                        int[] chars = rows.get(r).getAsString().codePoints().toArray();
                        int cellW = sheet.getWidth() / chars.length;
                        for (int c = 0; c < chars.length; c++) {
                            if (chars[c] != 0) {
                                glyphs.putIfAbsent(chars[c], new BitmapGlyph(sheet.getSubimage(c * cellW, r * cellH, cellW, cellH),
                                        provider.get("ascent").getAsInt(), height, Math.round(cellW * height / (float) cellH) + 1));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[font] cannot read " + json + ": " + e);
            }
        }
        return glyphs;
    }

    /** Horizontal advance of one code point in GUI pixels. */
    public int advance(int codePoint, Style style) {
        BitmapGlyph glyph = bitmapGlyph(codePoint, style);
        if (glyph != null) {
            return glyph.advance() + (style.isBold() ? 1 : 0);
        }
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
