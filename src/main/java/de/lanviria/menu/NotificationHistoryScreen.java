/*
 * Shows the stored notifications as a scrollable list of rows (title, time, optional message) with
 * a button that clears them and one that returns to the parent screen. Each frame recomputes the
 * centred window from the screen size, rebuilds both buttons and takes a fresh snapshot of the
 * entries. It then draws only the rows from scroll up to scroll plus visibleRows. mouseScrolled
 * reads the window stored by the last frame, so a frame must be drawn before scrolling works.
 */
package de.lanviria.menu;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable, clearable notification history. */
final class NotificationHistoryScreen extends UiScreen {

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
    private static final int ROW_H = 30;

    private final Screen parent;
    private int scroll;
    private Rect window;
    private Btn close, clear;

    NotificationHistoryScreen(Screen parent) {
        super(Component.literal(T.t("history.title")));
        this.parent = parent;
    }

    @Override protected void init() { resetUi(); }
    @Override public boolean isPauseScreen() { return false; }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }

    /**
     * Reserves 96 px for the header and button strip and shows at least two rows; for a 290 px
     * window that is (290 - 96) / 30 = 6 rows.
     */
    private int visibleRows() { return Math.max(2, (window.h() - 96) / ROW_H); }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int rows = visibleRows();
        // Each wheel event moves one row whatever its size, and the result is clamped to 0 through
        // size - rows; with 10 entries and 6 rows, scroll stays between 0 and 4.
        scroll = (int) Math.max(0, Math.min(Math.max(0, NotificationHistory.snapshot().size() - rows),
                scroll - Math.signum(sy)));
        return true;
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        if (gfx == null) return;
        g.fill(0, 0, width, height, parent == null ? 0xB0060608 : Ui.BG);
        int w = Math.min(380, width - 30), h = Math.min(height - 30, 290);
        window = new Rect((width - w) / 2, (height - h) / 2, w, h);

        // Buttons are rebuilt every frame because their positions follow the window, which changes
        // with the screen size.
        buttons.clear();
        int by = window.y() + h - 20 - 24;
        clear = add(new Rect(window.x() + 20, by, 100, 24),
                () -> { NotificationHistory.clear(); scroll = 0; }, null);
        close = add(new Rect(window.x() + w - 20 - 100, by, 100, 24), this::onClose, null);

        List<NotificationHistory.Entry> items = NotificationHistory.snapshot();
        updateHover(mx, my);

        gfx.blit(g, gfx.roundRect(w, h, 12, Ui.WINDOW, Ui.CARD_LINE), window.x(), window.y(), w, h);
        int bx = window.x() + 20, headerY = window.y() + 20;
        gfx.blit(g, gfx.roundRect(22, 22, 6, Ui.ACCENT, 0), bx, headerY, 22, 22);
        gfx.blit(g, gfx.glyph("bell", 14, 0xFFFFFFFF), bx + 4, headerY + 4, 14, 14);
        text(g, T.t("history.title"), bx + 32, headerY + 7, 1.2f, Ui.TEXT);

        int top = window.y() + 56;
        if (items.isEmpty()) text(g, T.t("history.empty"), bx, top + 4, 1f, Ui.MUTED);
        int rows = visibleRows();
        for (int i = scroll; i < Math.min(items.size(), scroll + rows); i++) {
            NotificationHistory.Entry e = items.get(i);
            int ry = top + (i - scroll) * ROW_H;
            gfx.blit(g, gfx.roundRect(w - 40, ROW_H - 4, 7, Ui.CARD, Ui.CARD_LINE), bx, ry, w - 40, ROW_H - 4);
            gfx.blit(g, gfx.dot(6, Ui.ACCENT), bx + 9, ry + 10, 6, 6);
            String when = TIME.format(Instant.ofEpochMilli(e.time()));
            // The time is drawn at 0.85 scale, so its measured width is scaled to match.
            int whenW = (int) (font.width(when) * 0.85f);
            // The title gets the row width minus 36 px for the dot and padding and minus the time
            // and a 10 px gap.
            int titleW = w - 40 - 36 - whenW - 10;
            text(g, fit(e.title(), titleW, 1f), bx + 22, ry + 4, 1f, Ui.TEXT);
            text(g, when, bx + w - 40 - 10 - whenW, ry + 5, 0.85f, Ui.MUTED);
            if (!e.message().isBlank()) {
                text(g, fit(e.message(), w - 40 - 32, 0.85f), bx + 22, ry + 15, 0.85f, Ui.MUTED);
            }
        }
        if (items.size() > rows) {
            int track = rows * ROW_H - 4;
            // The thumb length shows the visible fraction, at least 12 px; with 6 of 12 rows
            // shown, the 176 px track gives an 88 px thumb that moves (176 - 88) * scroll / 6.
            int thumb = Math.max(12, track * rows / items.size());
            int off = (track - thumb) * scroll / Math.max(1, items.size() - rows);
            g.fill(window.x() + w - 12, top + off, window.x() + w - 10, top + off + thumb, 0xFF3A3A45);
        }

        drawButton(g, clear, T.t("history.clear"), SECONDARY);
        drawButton(g, close, T.t("history.close"), PRIMARY);
        finishFrame(g, mx, my);
    }
}
