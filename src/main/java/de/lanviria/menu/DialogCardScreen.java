/*
 * Stands in for one of the exact vanilla dialog classes accepted by handles and redraws it as a
 * themed card, while the wrapped screen keeps all behaviour: init lets it lay out and collects its
 * visible buttons, and lifecycle and key calls are forwarded to it. Each frame reads the heading,
 * message, spinner and progress from the delegate, partly through reflection on its private
 * fields. The frame then sizes the card to the wrapped text and button count and rebuilds the
 * themed buttons, each of which presses its vanilla counterpart through a synthetic click.
 */
package de.lanviria.menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** Themed card for generic vanilla dialogs (connecting, disconnected, confirms, progress). */
final class DialogCardScreen extends UiScreen {
    /**
     * The wrapped vanilla screen owns the dialog's state and actions; this class reads from it and
     * forwards to it.
     */
    private final Screen delegate;
    /**
     * Filled in init in the delegate's children order, so entry i pairs with the i-th themed
     * button added each frame.
     */
    private final List<Button> vanillaButtons = new ArrayList<>();
    private Rect card;

    DialogCardScreen(Screen delegate) {
        super(delegate.getTitle());
        this.delegate = delegate;
    }

    /**
     * Compares exact classes, so subclasses of these dialogs are not accepted, although the
     * instanceof checks below would match them.
     */
    static boolean handles(Screen screen) {
        Class<?> c = screen.getClass();
        return c == ConnectScreen.class || c == DisconnectedScreen.class
                || c == net.minecraft.client.gui.screens.ConfirmScreen.class
                || c == ConfirmLinkScreen.class || c == AlertScreen.class
                || c == GenericMessageScreen.class || c == ProgressScreen.class;
    }

    /**
     * Reads the named field declared directly on cls from the delegate; a missing field, denied
     * access or any runtime failure yields null, which every caller replaces with a fallback.
     */
    @SuppressWarnings("unchecked")
    private <T> T field(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(delegate);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Connect screens get a fixed key, progress screens their header field (or "dlg.wait" if
     * unreadable), and any other screen its title, with "dlg.notice" when that title is blank.
     */
    private String heading() {
        if (delegate instanceof ConnectScreen) return T.t("dlg.connecting");
        if (delegate instanceof ProgressScreen) {
            Component header = field(ProgressScreen.class, "header");
            return header == null ? T.t("dlg.wait") : header.getString();
        }
        String t = delegate.getTitle().getString();
        return t.isBlank() ? T.t("dlg.notice") : t;
    }

    /**
     * GenericMessageScreen has no branch, so its message is empty; an empty string wraps to zero
     * lines and leaves no message space in the card.
     */
    private String message() {
        Component msg = null;
        if (delegate instanceof ConnectScreen) {
            msg = field(ConnectScreen.class, "status");
        } else if (delegate instanceof DisconnectedScreen) {
            DisconnectionDetails d = field(DisconnectedScreen.class, "details");
            msg = d == null ? null : d.reason();
        } else if (delegate instanceof net.minecraft.client.gui.screens.ConfirmScreen) {
            msg = field(net.minecraft.client.gui.screens.ConfirmScreen.class, "message");
        } else if (delegate instanceof AlertScreen) {
            msg = field(AlertScreen.class, "messageText");
        } else if (delegate instanceof ProgressScreen) {
            msg = field(ProgressScreen.class, "stage");
        }
        return msg == null ? "" : msg.getString();
    }

    private boolean spinner() {
        return delegate instanceof ConnectScreen || delegate instanceof GenericMessageScreen
                || delegate instanceof ProgressScreen;
    }

    /**
     * -1 means no progress bar; a null progress field also maps to -1.
     */
    private int progress() {
        if (delegate instanceof ProgressScreen) {
            Integer p = field(ProgressScreen.class, "progress");
            return p == null ? -1 : p;
        }
        return -1;
    }

    @Override
    protected void init() {
        // The delegate is initialised at this screen's size so its buttons exist before they are
        // collected; clearing first keeps a re-init on resize from duplicating entries, and
        // invisible buttons are skipped.
        resetUi();
        delegate.init(width, height);
        vanillaButtons.clear();
        for (GuiEventListener child : delegate.children()) {
            if (child instanceof Button b && b.visible) vanillaButtons.add(b);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return delegate.isPauseScreen();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return delegate.shouldCloseOnEsc();
    }

    @Override
    public void tick() {
        delegate.tick();
    }

    @Override
    public void removed() {
        delegate.removed();
        super.removed();
    }

    /**
     * Closing is left entirely to the delegate; super.onClose is not called.
     */
    @Override
    public void onClose() {
        delegate.onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // The delegate gets the key first; the themed handling only sees keys the delegate did not
        // consume.
        return delegate.keyPressed(e) || super.keyPressed(e);
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        return delegate.charTyped(e);
    }

    /**
     * Simulates a left click at the button's centre; inactive buttons are not clicked at all.
     */
    private void press(Button b) {
        if (b.active) {
            b.mouseClicked(new MouseButtonEvent(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0,
                    new MouseButtonInfo(0, 0)), false);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Without gfx nothing is drawn, not even the background.
        if (gfx == null) return;
        g.fill(0, 0, width, height, Ui.BG);

        // The card is at most 380 px wide with 20 px screen margins, and inner is the content
        // width after 20 px card padding on each side.
        int w = Math.min(380, width - 40);
        int inner = w - 40;
        List<String> msgLines = wrapLines(message(), inner, 8);
        // Each message line takes 11 px plus 6 px below the block; three lines give 39.
        int msgH = msgLines.isEmpty() ? 0 : msgLines.size() * 11 + 6;
        int progress = progress();
        int extras = (spinner() ? 22 : 0) + (progress >= 0 ? 14 : 0);

        // Decide layout so the card sizes itself to the text.
        int nb = vanillaButtons.size();
        // More than two buttons stack vertically: three give 3 * 32 - 6 = 90 px.
        boolean vertical = nb > 2;
        int bh = 26;
        int btnH = nb == 0 ? 0 : (vertical ? nb * (bh + 6) - 6 : bh);
        String head = heading();
        // The heading width is estimated at its 1.2 scale against inner minus the 32 px badge; if
        // it is too wide it wraps to two lines at scale 1.0 instead.
        boolean wrapHead = font.width(head) * 1.2f > inner - 32;
        List<String> headLines = wrapHead ? wrapLines(head, inner - 32, 2) : List.of(head);
        int headH = wrapHead ? Math.max(22, headLines.size() * 11) : 22;
        // Example: an unwrapped heading (22), two message lines (28), a spinner (22) and two
        // side-by-side buttons (26) give 20+22+14+28+22+18+26+20 = 170.
        int cardH = 20 + headH + 14 + msgH + extras + (nb == 0 ? 0 : 18 + btnH) + 20;
        // The card is centred, but its top never goes above y = 8 even when it is taller than the
        // screen.
        card = new Rect((width - w) / 2, Math.max(8, (height - cardH) / 2), w, cardH);

        // Re-derive widgets every frame (states can change); each one presses its vanilla button.
        buttons.clear();
        int by = card.y() + cardH - 20 - btnH;
        for (int i = 0; i < nb; i++) {
            Button vb = vanillaButtons.get(i);
            Rect r;
            if (vertical) {
                r = new Rect(card.x() + 20, by + i * (bh + 6), w - 40, bh);
            } else {
                // Side-by-side buttons share the row with 8 px gaps: w = 380 and two buttons give
                // (340 - 8) / 2 = 166 px each.
                int bw = (w - 40 - (nb - 1) * 8) / nb;
                r = new Rect(card.x() + 20 + i * (bw + 8), by, bw, bh);
            }
            // The last supplier reads vb.active anew each time it is called, so the themed button
            // follows the vanilla one's state.
            add(r, () -> press(vb), null, () -> vb.active);
        }
        // Hover is updated after the rebuild so it tests this frame's rectangles.
        updateHover(mouseX, mouseY);

        gfx.blit(g, gfx.roundRect(card.w(), card.h(), 12, Ui.WINDOW, Ui.CARD_LINE), card.x(), card.y(), card.w(),
                card.h());
        int x = card.x() + 20, y = card.y() + 20;
        gfx.blit(g, gfx.roundRect(22, 22, 6, Ui.ACCENT, 0), x, y, 22, 22);
        text(g, "M", x + 7, y + 7, 1.1f, 0xFFFFFFFF);
        if (wrapHead) {
            for (int i = 0; i < headLines.size(); i++) {
                // Wrapped heading lines are centred vertically in headH; two lines fill the 22 px
                // exactly, giving an offset of 0.
                text(g, headLines.get(i), x + 32, y + (headH - headLines.size() * 11) / 2 + i * 11 + 1, 1.0f,
                        Ui.TEXT);
            }
        } else {
            text(g, fit(head, inner - 32, 1.2f), x + 32, y + 7, 1.2f, Ui.TEXT);
        }

        int ty = y + headH + 14;
        for (String line : msgLines) {
            text(g, line, x, ty, 1.0f, Ui.SOFT);
            ty += 11;
        }
        ty += msgLines.isEmpty() ? 0 : 6;

        if (spinner()) {
            // The phase steps every 280 ms; a dot is brightest when (phase - i) mod 3 is 0, and
            // the +3 keeps that expression positive. At phase 4 dot 1 is brightest, and at phase 5
            // dot 2 is, so the highlight moves right.
            long phase = Util.getMillis() / 280L;
            for (int i = 0; i < 3; i++) {
                int c = (phase + 3 - i) % 3 == 0 ? Ui.ACCENT
                        : (phase + 3 - i) % 3 == 1 ? Ui.ACCENT_DIM : Ui.TRACK;
                gfx.blit(g, gfx.dot(7, c), x + i * 12, ty + 6, 7, 7);
            }
            ty += 22;
        }
        if (progress >= 0) {
            gfx.blit(g, gfx.roundRect(inner, 5, 2, Ui.TRACK, 0), x, ty, inner, 5);
            // Progress is capped at 100 and the fill is at least 5 px, so 0 still shows a stub;
            // with inner = 340 and 50, the fill is 170.
            int fill = Math.max(5, inner * Math.min(100, progress) / 100);
            gfx.blit(g, gfx.roundRect(fill, 5, 2, Ui.ACCENT, 0), x, ty, fill, 5);
        }

        for (int i = 0; i < nb; i++) {
            // Labels are read from the vanilla buttons each frame, so text changes in the delegate
            // show up at once.
            String label = vanillaButtons.get(i).getMessage().getString();
            drawButton(g, buttons.get(i), label, kind(i, label));
        }
        finishFrame(g, mouseX, mouseY);
    }

    /**
     * On connect screens and for every button after the first, the style is secondary; otherwise
     * the first button is styled as danger if its label contains an English or German
     * delete/remove word, and as primary if not.
     */
    private int kind(int i, String label) {
        if (delegate instanceof ConnectScreen || i > 0) return SECONDARY;
        String low = label.toLowerCase(Locale.ROOT);
        return low.contains("delete") || low.contains("löschen") || low.contains("remove")
                || low.contains("entfernen") ? DANGER_KIND : PRIMARY;
    }

    /**
     * Greedy word wrap per paragraph split on line breaks; a single word wider than maxWidth still
     * gets its own line, and blank paragraphs add no lines.
     */
    private List<String> wrapLines(String text, int maxWidth, int maxLines) {
        List<String> out = new ArrayList<>();
        for (String paragraph : text.split("\\R")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.strip().split("\\s+")) {
                if (word.isEmpty()) continue;
                String test = line.isEmpty() ? word : line + " " + word;
                if (font.width(test) > maxWidth && !line.isEmpty()) {
                    out.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(test);
                }
            }
            if (!line.isEmpty()) out.add(line.toString());
        }
        // When there are too many lines, only maxLines are kept and the last gets "…" and is
        // fitted to the width; maxLines must be at least 1.
        if (out.size() > maxLines) {
            out = new ArrayList<>(out.subList(0, maxLines));
            out.set(maxLines - 1, fit(out.get(maxLines - 1) + "…", maxWidth, 1.0f));
        }
        return out;
    }
}
