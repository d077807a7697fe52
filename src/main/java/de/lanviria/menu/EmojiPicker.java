/*
 * Runs the chat-screen emote picker. onInit narrows the chat input, reached by reflection, to make
 * room for a button. click toggles the panel, closes it on clicks outside it, and inserts the
 * primary shortcode of the emote under the cursor. draw paints the button, and the panel only
 * while it is open. at() and draw use the same layout arithmetic (8 px top, 12 px label, recent
 * row, 6 px gap, 12 px label, grid), so changing one without the other puts hit testing out of
 * line with what is drawn.
 */
package de.lanviria.menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

/**
 * Emote-Eingabe im Chat: ein Knopf rechts neben dem Eingabefeld öffnet eine Auswahl aus
 * zuletzt benutzten und allen Emotes.
 *
 * <p>Die Emotes werden über den Font {@code rootappmenu:emojis} des erzeugten resource-packs
 * gezeichnet, gesetzt per {@code Style.withFont(...)}.
 */
final class EmojiPicker {

  /**
   * The emote characters are private-use chars from U+E000; they show as emotes only when text is
   * styled with this font from the generated pack.
   */
  private static final FontDescription FONT =
      new FontDescription.Resource(Identifier.fromNamespaceAndPath("rootappmenu", "emojis"));

  /**
   * With COLS 9 and CELL 18 the panel is 8*2 + 9*18 = 178 px wide.
   */
  private static final int COLS = 9;
  private static final int CELL = 18; // px pro Zelle, inkl. Abstand
  private static final int PAD = 8;
  private static final int BUTTON_W = 18;
  /**
   * Equal to COLS, so the recent row fits exactly one panel row.
   */
  private static final int RECENT = 9;

  /**
   * Static, so one flag serves every ChatScreen; onInit resets it, so a re-initialised screen
   * starts closed.
   */
  private static boolean open;
  // privates Feld "input" des ChatScreen, einmal per Reflection aufgeschlossen
  private static Field inputField;

  private EmojiPicker() {}

  static boolean available() {
    // Button and panel stay inert unless the pack was generated and both config switches are on.
    return EmojiPack.ready && RootAppConfig.rootChat() && RootAppConfig.emotes();
  }

  /** Beim (Re-)Init des Screens aufzurufen; schließt eine offene Auswahl. */
  static void onInit(final Screen screen) {
    open = false;
    if (!available() || !(screen instanceof ChatScreen)) {
      return;
    }
    // Platz für den Knopf neben dem Eingabefeld lassen
    EditBox input = input(screen);
    if (input == null) {
      return;
    }
    // Leaves 4 px of margin plus the button width; on a 400 px screen the input becomes 378 px,
    // ending where the button starts at x = 380.
    input.setWidth(screen.width - 4 - BUTTON_W);
  }

  static boolean isOpen() {
    return open;
  }

  static void close() {
    open = false;
  }

  private static EditBox input(final Screen screen) {
    try {
      // The looked-up field is kept after the first success; if the lookup throws, it stays null
      // and is retried on the next call.
      if (inputField == null) {
        inputField = ChatScreen.class.getDeclaredField("input");
        inputField.setAccessible(true);
      }
      return (EditBox) inputField.get(screen);
    } catch (ReflectiveOperationException | RuntimeException e) {
      // A null result makes onInit skip the resize instead of failing.
      return null;
    }
  }

  private static int[] buttonRect(final Screen screen) {
    // Returns {x, y, width, height}: the 17x14 button sits 20 px from the right edge, and hit
    // tests treat right and bottom as exclusive.
    return new int[] {screen.width - 2 - BUTTON_W, screen.height - 15, BUTTON_W - 1, 14};
  }

  /** Meistbenutzte Emotes, aufgefüllt mit festen Lückenfüllern. */
  private static List<Character> recent() {
    // Starts from the most-used emotes recorded in RootAppState, then tops up from the fixed list
    // below.
    List<Character> list = new ArrayList<>(RootAppState.get().topEmojis(RECENT));
    // bei dünner Historie mit Standard-Emotes auffüllen
    for (char filler :
        new char[] {
          EmojiPack.CODES.getOrDefault(":smile:", ' '),
          EmojiPack.CODES.getOrDefault(":heart:", ' '),
          EmojiPack.CODES.getOrDefault(":thumbsup:", ' '),
          EmojiPack.CODES.getOrDefault(":laugh:", ' '),
          EmojiPack.CODES.getOrDefault(":fire:", ' '),
          EmojiPack.CODES.getOrDefault(":tada:", ' '),
          EmojiPack.CODES.getOrDefault(":sob:", ' '),
          EmojiPack.CODES.getOrDefault(":clap:", ' '),
          EmojiPack.CODES.getOrDefault(":eyes:", ' ')
        }) {
      if (list.size() >= RECENT) {
        break;
      }
      // ' ' marks a shortcode missing from CODES because its emote could not be rendered;
      // duplicates of history entries are skipped.
      if (filler != ' ' && !list.contains(filler)) {
        list.add(filler);
      }
    }
    return list;
  }

  private static int allRows() {
    // Ceiling division: 51 emotes give (51 + 8) / 9 = 6 rows.
    return (EmojiPack.ORDER.size() + COLS - 1) / COLS;
  }

  private static int panelW() {
    return PAD * 2 + COLS * CELL;
  }

  private static int panelH() {
    // Top margin, recent label, recent row, gap, "all" label, grid and bottom padding; with 6
    // rows: 8+12+18+6+12+108+8 = 172.
    return 8 + 12 + CELL + 6 + 12 + allRows() * CELL + PAD;
  }

  private static int panelX(final Screen screen) {
    return screen.width - 4 - panelW();
  }

  private static int panelY(final Screen screen) {
    // Anchored 20 px above the bottom edge, so the panel sits above the input line and button.
    return screen.height - 20 - panelH();
  }

      /** Klickbehandlung im Chat: {@code true} = Klick wurde verbraucht. */
      static boolean click(final Screen screen, final double mouseX, final double mouseY) {
        if (!available() || !(screen instanceof ChatScreen)) {
          return false;
        }
        int[] button = buttonRect(screen);
        if (mouseX >= button[0]
            && mouseX < button[0] + button[2]
            && mouseY >= button[1]
            && mouseY < button[1] + button[3]) {
          // Tested before the open check, so the button works whether or not the panel is showing.
          open = !open;
          return true;
        }
        if (!open) {
          return false;
        }
        int x = panelX(screen);
        int y = panelY(screen);
        if (mouseX < x
            || mouseX >= x + panelW()
            || mouseY < y
            || mouseY >= y + panelH()) {
          open = false;
          // Returning false lets the chat screen still handle the click that closed the panel.
          return false; // Klick daneben: schließen
        }
        Character emote = at(screen, mouseX, mouseY);
        if (emote != null) {
          ((ChatScreen) screen).insertText(EmojiPack.PRIMARY.get(emote) + " ", false);
          open = false;
        }
        // Clicks inside the panel are consumed even when they hit padding or an empty cell.
        return true;
      }

  /** Der Emoji-Platz unter der Maus (null = kein). */
  private static Character at(final Screen screen, final double mouseX, final double mouseY) {
    int x = panelX(screen);
    int y = panelY(screen);
    int recentY = y + 8 + 12;
    List<Character> recent = recent();
    if (mouseY >= recentY && mouseY < recentY + CELL) {
      int index = (int) ((mouseX - x - PAD) / CELL);
      // The int cast truncates toward zero, so points just left of x + PAD would give index 0; the
      // mouseX check rules them out. At mouseX = x + PAD + 40, 40 / 18 = 2 picks the third recent
      // emote.
      return mouseX >= x + PAD && index >= 0 && index < recent.size()
          ? recent.get(index)
          : null;
    }
    int gridY = recentY + CELL + 6 + 12;
    if (mouseY >= gridY && mouseX >= x + PAD) {
      int col = (int) ((mouseX - x - PAD) / CELL);
      int row = (int) ((mouseY - gridY) / CELL);
      int index = row * COLS + col;
      // col < COLS rejects the right padding; the size bound rejects empty cells in the last grid
      // row and anything below it.
      if (col < COLS && index >= 0 && index < EmojiPack.ORDER.size()) {
        return EmojiPack.ORDER.get(index);
      }
    }
    return null;
  }

  /** Zeichnet Knopf (immer) und Auswahl (nur offen). */
      static void draw(final Screen screen, final GuiGraphicsExtractor graphics, final Gfx gfx,
                       final int mouseX, final int mouseY) {
        if (!available() || !(screen instanceof ChatScreen) || gfx == null) {
          return;
        }
        Font font = Minecraft.getInstance().font;
        int[] button = buttonRect(screen);
        boolean hover =
            mouseX >= button[0]
                && mouseX < button[0] + button[2]
                && mouseY >= button[1]
                && mouseY < button[1] + button[3];
        // The button gets the highlighted fill and accent border while hovered or while the panel
        // is open.
        gfx.blit(graphics, gfx.roundRect(button[2], button[3], 5, hover || open ? Ui.CARD_HI : Ui.CARD, hover || open ? Ui.ACCENT : Ui.CARD_LINE), button[0], button[1], button[2], button[3]);
        // Smiley als Knopfsymbol, leicht vergrößert
        Character smile = EmojiPack.CODES.get(":smile:");
        if (smile != null) {
          glyph(graphics, font, smile, button[0] + 3, button[1] + 2, 1.2f);
        }
        if (!open) {
          return;
        }

        // Starts a new layer so the panel covers chat text drawn earlier.
        graphics.nextStratum(); // Auswahl über dem restlichen Chat zeichnen
        int x = panelX(screen);
        int y = panelY(screen);
        int w = panelW();
        int h = panelH();
        gfx.blit(graphics, gfx.roundRect(w, h, 8, Ui.WINDOW, Ui.CARD_LINE), x, y, w, h);

        label(graphics, font, T.t("emoji.recent"), x + PAD, y + 8);
        int recentY = y + 8 + 12;
        List<Character> recent = recent();
        // Uses the same hit test as click, so the highlighted cell is the one a click would
        // insert.
        Character hovered = at(screen, mouseX, mouseY);
        for (int i = 0; i < recent.size(); ++i) {
          cell(graphics, gfx, font, recent.get(i), x + PAD + i * CELL, recentY, recent.get(i).equals(hovered));
        }
        int allY = recentY + CELL + 6;
        // A 1 px separator 3 px above the "all" label.
        graphics.fill(x + PAD, allY - 3, x + w - PAD, allY - 2, Ui.CARD_LINE);
        label(graphics, font, T.t("emoji.all"), x + PAD, allY);
        int gridY = allY + 12;
        for (int i = 0; i < EmojiPack.ORDER.size(); ++i) {
          int cx = x + PAD + (i % COLS) * CELL;
          int cy = gridY + (i / COLS) * CELL;
          cell(graphics, gfx, font, EmojiPack.ORDER.get(i), cx, cy, EmojiPack.ORDER.get(i).equals(hovered));
        }
        if (hovered != null) {
          // Kurzform des markierten Emotes rechtsbündig in der Kopfzeile
          String shortcode = EmojiPack.PRIMARY.get(hovered);
          Matrix3x2fStack pose = graphics.pose();
          pose.pushMatrix();
          // The shortcode is drawn at 0.85 scale, so its width is scaled by the same factor to
          // right-align it at the inner padding.
          pose.translate(x + w - PAD - font.width(shortcode) * 0.85f, y + 8);
          pose.scale(0.85f, 0.85f);
          graphics.text(font, shortcode, 0, 0, Ui.ACCENT_TEXT, false);
          pose.popMatrix();
        }
      }

  private static void cell(final GuiGraphicsExtractor graphics, final Gfx gfx, final Font font,
                           final char codepoint, final int x, final int y, final boolean selected) {
    if (selected) {
      gfx.blit(graphics, gfx.roundRect(CELL - 1, CELL - 1, 5, Ui.SEL, Ui.ACCENT), x, y, CELL - 1, CELL - 1);
    }
    // 1 px Rand, Glyphe doppelt so groß
    glyph(graphics, font, codepoint, x + 1, y + 1, 2.0f);
  }

  /** Zeichnet ein Emote aus dem Emoji-Font, um {@code scale} skaliert. */
  private static void glyph(
      final GuiGraphicsExtractor graphics, final Font font, final char codepoint, final int x, final int y, final float scale) {
        Matrix3x2fStack pose = graphics.pose();
        // Push and pop keep translate and scale from leaking into later drawing.
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        // withFont switches the private-use char to the emote font; in the default font it has no
        // emote glyph.
        graphics.text(
            font,
            Component.literal(String.valueOf(codepoint)).withStyle(st -> st.withFont(FONT)),
            0,
            0,
            0xFFFFFFFF,
            false);
        pose.popMatrix();
      }

      private static void label(final GuiGraphicsExtractor graphics, final Font font,
                                final String text, final int x, final int y) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        // Labels are drawn at three-quarter size in the muted colour.
        pose.scale(0.75f, 0.75f);
        graphics.text(font, text, 0, 0, Ui.MUTED, false);
        pose.popMatrix();
      }
}
