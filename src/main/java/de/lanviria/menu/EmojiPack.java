package de.lanviria.menu;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Erzeugt zur Laufzeit ein resource-pack mit einem Emote-Font. Die Glyphen kommen bevorzugt aus
 * Windows' Emojischrift (<code>seguiemj.ttf</code>), deren COLR/CPAL-Farbschichten von Hand
 * gezeichnet werden; sonst aus einer installierten Emojischrift in einheitlicher Farbe. Jedes
 * Emote belegt eine 16x16-Zelle im sheet und ein privates Zeichen ab U+E000. Lässt sich keine
 * einzige Glyphe erzeugen, fallen die emotes einfach weg.
 */
final class EmojiPack {

  static final int CELL = 16; // px pro emote
  static final int COLS = 16; // emotes pro Zeile im sheet

  private EmojiPack() {}

  private record Def(int cp, String... codes) {}

  // erste Kurzform ist die primäre (Picker-Vorschau)
  private static final List<Def> DEFS =
      List.of(
          new Def(0x1F642, ":smile:", ":)", ":-)"),
          new Def(0x1F603, ":grin:", ":D"),
          new Def(0x1F609, ":wink:", ";)"),
          new Def(0x1F641, ":sad:", ":("),
          new Def(0x1F622, ":cry:"),
          new Def(0x1F62D, ":sob:"),
          new Def(0x1F620, ":angry:"),
          new Def(0x1F60E, ":cool:"),
          new Def(0x1F62E, ":o:", ":O"),
          new Def(0x1F61B, ":p:", ":P"),
          new Def(0x1F602, ":laugh:"),
          new Def(0x1F60D, ":love:"),
          new Def(0x1F914, ":think:"),
          new Def(0x1F605, ":sweat:"),
          new Def(0x1F973, ":party:"),
          new Def(0x1F634, ":sleep:"),
          new Def(0x1F631, ":scream:"),
          new Def(0x1F644, ":roll:"),
          new Def(0x1F917, ":hug:"),
          new Def(0x2764, ":heart:", "<3"),
          new Def(0x1F494, ":brokenheart:", "</3"),
          new Def(0x2B50, ":star:"),
          new Def(0x1F525, ":fire:"),
          new Def(0x1F44D, ":thumbsup:", ":+1:"),
          new Def(0x1F44E, ":thumbsdown:", ":-1:"),
          new Def(0x1F44F, ":clap:"),
          new Def(0x1F64F, ":pray:"),
          new Def(0x1F44B, ":wave:"),
          new Def(0x1F44C, ":ok:"),
          new Def(0x1F4AA, ":muscle:"),
          new Def(0x1F440, ":eyes:"),
          new Def(0x1F4AF, ":100:"),
          new Def(0x2705, ":check:"),
          new Def(0x274C, ":x:"),
          new Def(0x26A0, ":warning:"),
          new Def(0x2753, ":question:"),
          new Def(0x1F480, ":skull:"),
          new Def(0x1F389, ":tada:"),
          new Def(0x1F381, ":gift:"),
          new Def(0x1F382, ":cake:"),
          new Def(0x1F680, ":rocket:"),
          new Def(0x1F48E, ":diamond:"),
          new Def(0x26CF, ":pick:"),
          new Def(0x2694, ":swords:"),
          new Def(0x1F3C6, ":trophy:"),
          new Def(0x2600, ":sun:"),
          new Def(0x1F319, ":moon:"),
          new Def(0x1F4A4, ":zzz:"),
          new Def(0x1F4A9, ":poop:"),
          new Def(0x1F47B, ":ghost:"),
          new Def(0x1F4A3, ":bomb:"));

  // Eingabeform (":smile:", ":)") -> privates Unicode-Zeichen
  static final java.util.Map<String, Character> CODES = new java.util.LinkedHashMap<>();
  // ...und aufgesammelte (kanonische) Codepoints -> Zeichen
  static final java.util.Map<Integer, Character> BY_CODEPOINT = new java.util.LinkedHashMap<>();
  // alle belegten Plätze in sheet-Reihenfolge (der Emoji-Picker zeigt sie so)
  static final List<Character> ORDER = new java.util.ArrayList<>();
  // erste Kurzform je Emote (Zeichen -> ":heart:"), für die Picker-Vorschau
  static final java.util.Map<Character, String> PRIMARY = new java.util.LinkedHashMap<>();
  // wahr, sobald die Emotes wirklich einsatzbereit sind
  static boolean ready;

  private abstract static class Renderer {

    /**
     * Zeichnet den Code Point in einen Puffer der Seitenlänge {@code 2k}; false, wenn er nicht
     * darstellbar ist.
     */
    abstract boolean draw(final Graphics2D g, final int cp, final int k);

    static Renderer create() {
      System.setProperty("java.awt.headless", "true");
      Path fontFile =
          Path.of(System.getenv().getOrDefault("WINDIR", "C:\\Windows"), "Fonts", "seguiemj.ttf");
      if (Files.isRegularFile(fontFile)) {
        try {
          return new ColrRenderer(fontFile);
        } catch (Exception e) {
          System.err.println("[rootappmenu] Segoe UI Emoji could not be read: " + e);
        }
      }
      return new FamilyRenderer();
    }

    /** Rendert ein Emote und schneidet es auf CELL x CELL zu. Notfalls null. */
    BufferedImage render(final int cp) {
      int k = 160; // Glyphengröße; der Puffer ist doppelt so groß
      BufferedImage buffer = new BufferedImage(k * 2, k * 2, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = buffer.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      boolean drawn;
      try {
        drawn = draw(g, cp, k);
      } finally {
        g.dispose();
      }
      if (!drawn) {
        return null;
      }
      // Begrenzungsrahmen der sichtbaren Pixel
      int x0 = buffer.getWidth(), y0 = buffer.getHeight(), x1 = -1, y1 = -1;
      for (int y = 0; y < buffer.getHeight(); ++y) {
        for (int x = 0; x < buffer.getWidth(); ++x) {
          if (buffer.getRGB(x, y) >>> 24 > 24) {
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
          }
        }
      }
      if (x1 < 0) {
        return null;
      }
      // längste Kante auf die Zellenbreite skalieren (Seitenverhältnis bleibt erhalten)
      int width0 = x1 - x0 + 1;
      int height0 = y1 - y0 + 1;
      // 15 statt 16: 1 px Luft, damit nichts an der Zellenkante scheuert
      double scale = 15.0 / Math.max(width0, height0);
      int targetW = Math.max(1, (int) Math.round(width0 * scale));
      int targetH = Math.max(1, (int) Math.round(height0 * scale));

      // schrittweise halbieren, bevor auf die Endgröße skaliert wird
      BufferedImage crop = buffer.getSubimage(x0, y0, width0, height0);
      while (crop.getWidth() > targetW * 2 && crop.getHeight() > targetH * 2) {
        BufferedImage half =
            new BufferedImage(crop.getWidth() / 2, crop.getHeight() / 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D scaler = half.createGraphics();
        scaler.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        scaler.drawImage(crop, 0, 0, half.getWidth(), half.getHeight(), null);
        scaler.dispose();
        crop = half;
      }
      BufferedImage cell = new BufferedImage(CELL, CELL, BufferedImage.TYPE_INT_ARGB);
      Graphics2D scaler = cell.createGraphics();
      scaler.setRenderingHint(
          RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      scaler.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      scaler.drawImage(crop, (CELL - targetW) / 2, (CELL - targetH) / 2, targetW, targetH, null);
      scaler.dispose();
      return cell;
    }
  }

  /* ===================== segoe ui emoji, schichtenweise ===================== */

  private static final class ColrRenderer extends Renderer {

    private final Font ttf;
    private final java.nio.ByteBuffer tt;
    // COLR v0
    private final int baseOff;
    private final int numBase;
    private final int layerOff;
    // CPAL
    private final int colorsOff;
    private final int firstColor;
    private final FontRenderContext frc = new FontRenderContext(null, true, true);

    ColrRenderer(final Path file) throws java.io.IOException, FontFormatException {
      byte[] data = Files.readAllBytes(file);
      tt = java.nio.ByteBuffer.wrap(data);
      int numTables = tt.getShort(4) & 0xFFFF;
      int colrOff = 0, cpalOff = 0;
      for (int i = 0; i < numTables; ++i) {
        int rec = 12 + i * 16;
        String tag = new String(data, rec, 4, java.nio.charset.StandardCharsets.US_ASCII);
        if (tag.equals("COLR")) {
          colrOff = tt.getInt(rec + 8);
        } else if (tag.equals("CPAL")) {
          cpalOff = tt.getInt(rec + 8);
        }
      }
      if (colrOff == 0 || cpalOff == 0) {
        throw new java.io.IOException("no colour tables");
      }
      numBase = tt.getShort(colrOff + 2) & 0xFFFF;
      baseOff = colrOff + tt.getInt(colrOff + 4);
      layerOff = colrOff + tt.getInt(colrOff + 8);
      colorsOff = cpalOff + tt.getInt(cpalOff + 8);
      // Index des ersten Farbeintrags der ersten CPAL-Palette
      firstColor = tt.getShort(cpalOff + 12) & 0xFFFF;

      ttf = Font.createFont(Font.TRUETYPE_FONT, file.toFile()).deriveFont(Font.PLAIN, 128f);
    }

    @Override
    boolean draw(final Graphics2D g, final int cp, final int k) {
      int gid = ttf.createGlyphVector(frc, new String(Character.toChars(cp))).getGlyphCode(0);
      if (gid == 0) {
        return false;
      }
      // COLR v0: Basis -> folgende Schichten
      int firstLayer = -1;
      int numLayers = 0;
      for (int i = 0; i < numBase; ++i) {
        int rec = baseOff + i * 6;
        if ((tt.getShort(rec) & 0xFFFF) == gid) {
          firstLayer = tt.getShort(rec + 2) & 0xFFFF;
          numLayers = tt.getShort(rec + 4) & 0xFFFF;
          break;
        }
      }
      if (numLayers == 0) {
        return false; // Glyphe ohne Schichteneintrag
      }
      float cx = k / 2f;
      float cy = k * 1.2f; // Grundlinie bei 1.2k
      for (int i = 0; i < numLayers; ++i) {
        int rec = layerOff + (firstLayer + i) * 4;
        int lgid = tt.getShort(rec) & 0xFFFF;
        int pal = tt.getShort(rec + 2) & 0xFFFF;
        Color color = Color.WHITE; // 0xFFFF = Vordergrundfarbe
        if (pal != 0xFFFF) {
          int c = colorsOff + (firstColor + pal) * 4; // BGRA
          color =
              new Color(
                  tt.get(c + 2) & 0xFF, tt.get(c + 1) & 0xFF, tt.get(c) & 0xFF, tt.get(c + 3) & 0xFF);
        }
        g.setColor(color);
        g.drawGlyphVector(ttf.createGlyphVector(frc, new int[] {lgid}), cx, cy);
      }
      return true;
    }
  }

  /* ===================== installierte Emoji-Schrift ===================== */

  private static final class FamilyRenderer extends Renderer {

    private static final String[] FAMILIES = {
      "Apple Color Emoji",
      "Noto Color Emoji",
      "Twemoji Mozilla",
      "Noto Emoji",
      "Symbola",
      "DejaVu Sans"
    };

    private Font font;

    FamilyRenderer() {
      java.util.Set<String> have =
          new java.util.HashSet<>(
              List.of(
                  java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
                      .getAvailableFontFamilyNames()));
      for (String name : FAMILIES) {
        if (have.contains(name)) {
          font = new Font(name, Font.PLAIN, 128);
          break;
        }
      }
    }

    @Override
    boolean draw(final Graphics2D g, final int cp, final int k) {
      if (font == null || !font.canDisplay(cp)) {
        return false;
      }
      g.setFont(font);
      g.setColor(new Color(255, 214, 64));
      g.drawString(new String(Character.toChars(cp)), k / 2f, k * 1.2f);
      return true;
    }
  }

  /* ===================== Erzeugung ===================== */

  /**
   * Erzeugt sheet, bitmap-Font-JSON und pack.mcmeta; gibt das Ausgabeverzeichnis zurück (null =
   * emotes nicht verfügbar). Nach erfolgreicher Erzeugung ist jeder weitere Aufruf ein no-op.
   */
  static synchronized Path generate(final Path dir) {
    if (ready) {
      return dir;
    }

    try {
      Renderer renderer = Renderer.create(); // setzt java.awt.headless
      if (renderer == null) {
        return null;
      }

      // nur Emotes, die sich tatsächlich rendern lassen
      List<BufferedImage> cells = new java.util.ArrayList<>();
      List<Def> defs = new java.util.ArrayList<>();
      for (Def def : DEFS) {
        BufferedImage cell = renderer.render(def.cp());
        if (cell != null) {
          cells.add(cell);
          defs.add(def);
        }
      }
      if (cells.isEmpty()) {
        return null; // keine einzige Glyphe — die Emotes entfallen lieber ganz
      }
      int rows = (cells.size() + COLS - 1) / COLS;
      BufferedImage sheet = new BufferedImage(COLS * CELL, rows * CELL, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = sheet.createGraphics();
      for (int i = 0; i < cells.size(); ++i) {
        g.drawImage(cells.get(i), (i % COLS) * CELL, (i / COLS) * CELL, null);
      }
      g.dispose();

      Path textures = dir.resolve("assets/rootappmenu/textures/font");
      Path fonts = dir.resolve("assets/rootappmenu/font");
      Files.createDirectories(textures);
      Files.createDirectories(fonts);
      ImageIO.write(sheet, "png", textures.resolve("emojis.png").toFile());

      // Raster: aufgefüllte Plätze mit \\uXXXX (ab U+E000), Lücken mit \\u0000
      StringBuilder rowArray = new StringBuilder();
      for (int r = 0; r < rows; ++r) {
        StringBuilder row = new StringBuilder();
        for (int c = 0; c < COLS; ++c) {
          int index = r * COLS + c;
          row.append(
              index < cells.size()
                  ? String.format("\\u%04x", 0xE000 + index)
                  : "\\u0000");
        }
        rowArray.append(r == 0 ? "" : ",").append('"').append(row).append('"');
      }
      // bitmap-Font-Provider (Mojang-Format)
      String provider =
          "{\"providers\":[{\"type\":\"bitmap\",\"file\":\"rootappmenu:font/emojis.png\","
              + "\"ascent\":7,\"height\":8,\"chars\":["
              + rowArray
              + "]}]}";
      Files.writeString(fonts.resolve("emojis.json"), provider);
      Files.writeString(
          dir.resolve("pack.mcmeta"),
          "{\"pack\":{\"description\":\"RootApp Menu emojis\",\"pack_format\":88,"
              + "\"min_format\":15,\"max_format\":255,\"supported_formats\":[15,255]}}");

      int slot = 0;
      for (Def d : defs) {
        char ch = (char) (0xE000 + slot++);
        BY_CODEPOINT.put(d.cp(), ch);
        ORDER.add(ch);
        PRIMARY.put(ch, d.codes()[0]);
        for (String code : d.codes()) {
          CODES.put(code, ch);
        }
      }

      ready = true;
      return dir;
    } catch (final Exception | LinkageError e) {
      System.err.println("[rootappmenu] emojis not available: " + e);
      return null;
    }
  }
}
