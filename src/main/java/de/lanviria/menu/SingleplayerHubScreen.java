/*
 * Shows the singleplayer worlds as a scrollable card list on the left and a detail window for the
 * selected world, with play, edit, recreate and delete buttons. When the screen is added, reload
 * asks the level source for summaries asynchronously. The result is applied on the client thread
 * by applyLevels, which wraps each summary in an entry of a hidden vanilla list, caches icon bytes
 * and picks a selection. layout builds click areas for the visible rows and the buttons from the
 * current scroll and selection, and drawContent paints rows with the same geometry. Clicks, double
 * clicks and the wheel change that state and then rebuild the widgets.
 */
package de.lanviria.menu;

import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

/**
 * The singleplayer hub. The world entries are vanilla's
 * {@link WorldSelectionList.WorldListEntry} objects, so joining, editing,
 * recreating and deleting go through vanilla's own flows. Vanilla widgets are
 * never shown; the list content is drawn with custom cards.
 */
final class SingleplayerHubScreen extends ShellScreen {
    /**
     * Row geometry shared by layout, drawContent and visibleRows: rows start 60 px down and each
     * takes 30 px plus a 5 px gap, so visible row k sits at y = 60 + 35k.
     */
    private static final int LIST_TOP = 60;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 5;
    /**
     * DATE is used in the detail stats and DATE_SHORT under each row name; date() renders both in
     * the system time zone.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter DATE_SHORT = DateTimeFormatter.ofPattern("dd.MM.yy");

    private final WorldSelectionList vanillaList;
    /**
     * Icon bytes keyed by level id. computeIfAbsent keeps an icon once it is cached, so reloads do
     * not re-read it, and a null from readIcon is not stored, so a world without an icon is tried
     * again on the next load.
     */
    private final Map<String, byte[]> icons = new HashMap<>();
    private List<WorldSelectionList.WorldListEntry> entries = new ArrayList<>();
    /**
     * loading blocks overlapping reloads; loaded switches the texts from the loading message to
     * the count or empty message, and nothing here sets it back to false.
     */
    private boolean loading;
    private boolean loaded;
    /**
     * The selection is held as a level id rather than an index, so it follows the world across
     * sorting and reloads; it is null when there are no worlds.
     */
    private String selectedId;
    private int scroll; // first visible row of the left list
    private String scrolledTo; // the selection layout() last scrolled into view; the wheel may leave it

    /**
     * Double-click tracking for clickRow: the row index and the time of the last single click.
     */
    private long lastClickTime;
    private int lastClickRow = -1;

    /**
     * Reassigned on every layout pass; the draw methods use whatever these fields hold, so drawing
     * depends on layout having run first.
     */
    private Btn newBtn, playBtn, editBtn, recreateBtn, deleteBtn;

    SingleplayerHubScreen(Screen parent) {
        super(Component.literal(T.t("sp.title")), parent);
        // A vanilla list instance that only backs the entries.
        // It is never rendered and never receives input.
        this.vanillaList = new WorldSelectionList.Builder(minecraft, this).build();
    }

    @Override
    protected String sectionTitle() {
        return T.t("sp.title");
    }

    @Override
    protected String sectionSubtitle() {
        // The singular key is used only for exactly one world; until the first load completes, the
        // subtitle shows the loading text.
        int n = entries.size();
        return loaded
                ? T.t(n == 1 ? "sp.count.one" : "sp.count", n)
                : T.t("loading");
    }

    private void reload() {
        // Skips while a load is pending. The future may complete on another thread, so the
        // callback hands the result to the client thread with minecraft.execute before touching
        // entries. A failed load is applied as an empty list, which still marks the screen loaded.
        if (loading) return;
        loading = true;
        try {
            LevelStorageSource storage = this.minecraft.getLevelSource();
            storage.loadLevelSummaries(storage.findLevelCandidates())
                    .whenComplete((summaries, error) -> this.minecraft.execute(() -> {
                        loading = false;
                        applyLevels(error == null ? summaries : List.of());
                    }));
        } catch (Exception ignored) {
            // If finding or starting the load throws, the screen keeps whatever entries it had and
            // is marked loaded, so the texts stop saying loading.
            loading = false;
            loaded = true;
        }
    }

    private void applyLevels(List<LevelSummary> summaries) {
        // Entries being replaced are closed first; each load creates new entries instead of
        // reusing old ones.
        for (WorldSelectionList.WorldListEntry old : entries) old.close();
        List<LevelSummary> sorted = new ArrayList<>(summaries);
        // LevelSummary is Comparable, so the list uses its natural order.
        Collections.sort(sorted);
        List<WorldSelectionList.WorldListEntry> next = new ArrayList<>();
        for (LevelSummary summary : sorted) {
            // The inner-class creation binds each entry to the hidden vanillaList, whose join,
            // edit, recreate and delete flows the buttons later call.
            next.add(vanillaList.new WorldListEntry(vanillaList, summary));
            icons.computeIfAbsent(summary.getLevelId(), id -> readIcon(summary));
        }
        this.entries = next;
        loaded = true;
        // Keeps the previous selection while that world still exists. Otherwise it selects the
        // first world in sorted order, or null when the list is empty.
        if (selectedId == null || indexOf(selectedId) < 0) {
            selectedId = entries.isEmpty() ? null : entries.get(0).getLevelSummary().getLevelId();
        }
        // Rebuilding runs layout again, so the row click areas match the new list.
        rebuildWidgets();
    }

    /**
     * Returns the icon file's bytes, or null when the summary has no icon path, the path is not a
     * regular file or reading fails; the icon map then gives null for that world.
     */
    private static byte[] readIcon(LevelSummary summary) {
        try {
            if (summary.getIcon() != null && Files.isRegularFile(summary.getIcon())) {
                return Files.readAllBytes(summary.getIcon());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Linear search by level id that returns -1 when the id is absent; callers treat any negative
     * result as no selection.
     */
    private int indexOf(String levelId) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getLevelSummary().getLevelId().equals(levelId)) return i;
        }
        return -1;
    }

    private WorldSelectionList.WorldListEntry selectedEntry() {
        int index = selectedId == null ? -1 : indexOf(selectedId);
        return index < 0 ? null : entries.get(index);
    }

    /**
     * Counts how many rows fit between LIST_TOP and the 46 px reserved above the bottom bar for
     * the New button, with a minimum of 1. Adding one ROW_GAP counts the last row without its
     * trailing gap. For example, height 400 with a BAR_H of 40 gives (400 - 40 - 46 - 60 + 5) / 35
     * = 259 / 35 = 7 rows.
     */
    private int visibleRows() {
        return Math.max(1, (this.height - Ui.BAR_H - 46 - LIST_TOP + ROW_GAP) / (ROW_H + ROW_GAP));
    }

    @Override
    protected void layout() {
        Rect w = window();

        // Worlds list column.
        int visible = visibleRows();
        int selectedIndex = selectedId == null ? -1 : indexOf(selectedId);
        // Clamps scroll to [0, size - visible], then, when the selection has changed, shifts it
        // just enough to bring the selected row into view.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - visible)));
        // scrolledTo remembers the selection last brought into view, so the next layout does not
        // undo a wheel scroll away from an unchanged selection. For example, with 10 worlds, 5
        // visible, scroll 0 and a new selection at index 7: 7 >= 0 + 5, so scroll becomes 7 - 5 +
        // 1 = 3 and rows 3 to 7 show.
        if (selectedIndex >= 0 && !selectedId.equals(scrolledTo)) {
            if (selectedIndex < scroll) scroll = selectedIndex;
            else if (selectedIndex >= scroll + visible) scroll = selectedIndex - visible + 1;
        }
        scrolledTo = selectedId;
        // Adds one click area per visible row. It uses the same rectangle formula as drawContent,
        // because hover highlighting finds a row by rectangle equality.
        for (int i = scroll; i < Math.min(entries.size(), scroll + visible); i++) {
            final int row = i;
            Rect rowRect = new Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP),
                    144, ROW_H);
            add(rowRect, () -> clickRow(row), null);
        }
        // New World opens vanilla's create flow, whose return callback sets this screen again;
        // added() then reloads the list.
        newBtn = add(new Rect(8, this.height - Ui.BAR_H - 38, 144, 28),
                () -> CreateWorldScreen.openFresh(
                        this.minecraft, () -> this.minecraft.gui.setScreen(this)), null);

        // Detail action buttons — forwarded to vanilla's entry actions.
        int by = w.y() + w.h() - 24 - 28;
        // The four buttons share the inner width minus the 24 px of gaps between them, and each
        // width is clamped to 70..130 px. For example, a 500 px window gives (500 - 72) / 4 = 107.
        int bw = Math.max(70, Math.min(130, (w.w() - 48 - 24) / 4));
        // The last lambda passed for each action button requires a selected entry whose summary
        // allows that action; for Play this is the same test that play() makes.
        playBtn = add(new Rect(w.x() + 24, by, bw, 28), this::play, null,
                () -> selectedEntry() != null && selectedEntry().getLevelSummary().primaryActionActive());
        editBtn = add(new Rect(w.x() + 24 + (bw + 8), by, bw, 28),
                () -> selectedEntry().editWorld(), null,
                () -> selectedEntry() != null && selectedEntry().getLevelSummary().canEdit());
        recreateBtn = add(new Rect(w.x() + 24 + 2 * (bw + 8), by, bw, 28),
                () -> selectedEntry().recreateWorld(), null,
                () -> selectedEntry() != null && selectedEntry().getLevelSummary().canRecreate());
        deleteBtn = add(new Rect(w.x() + 24 + 3 * (bw + 8), by, bw, 28),
                () -> selectedEntry().deleteWorld(), null,
                () -> selectedEntry() != null && selectedEntry().getLevelSummary().canDelete());
    }

    private void clickRow(int row) {
        long now = System.currentTimeMillis();
        // The row is selected first, so a double click joins the world that was just selected.
        selectedId = entries.get(row).getLevelSummary().getLevelId();
        // A second click on the same row within 400 ms counts as a double click.
        if (row == lastClickRow && now - lastClickTime < 400) {
            play();
            return;
        }
        // Only a single click updates the record; the double-click branch returns before reaching
        // this.
        lastClickRow = row;
        lastClickTime = now;
    }

    private void play() {
        WorldSelectionList.WorldListEntry entry = selectedEntry();
        // Joins only when vanilla reports the primary action as active.
        if (entry != null && entry.getLevelSummary().primaryActionActive()) entry.joinWorld();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Over the sidebar column, and only when the list overflows, each wheel event moves the
        // list by exactly one row; signum ignores the size of scrollY. For example, with 10 worlds
        // and 7 visible, max is 3, and at scroll 3 a scrollY of -1 gives min(3, 4) = 3. Nothing
        // changes and nothing is rebuilt, but the event is still consumed.
        if (mouseX < Ui.SIDEBAR_W && entries.size() > visibleRows()) {
            int max = Math.max(0, entries.size() - visibleRows());
            int next = (int) Math.max(0, Math.min(max, scroll - Math.signum(scrollY)));
            if (next != scroll) {
                scroll = next;
                rebuildWidgets();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void added() {
        super.added();
        // Reloads each time the screen becomes current, including on return from the create flow.
        reload();
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        text(g, T.t("label.worlds"), 14, 49, 0.8f, Ui.MUTED);

        int visible = visibleRows();
        // Uses the same row geometry as layout. The selected card gets the selection colour and
        // accent outline, and other rows get a hover overlay when the hovered click area has this
        // row's rectangle.
        for (int i = scroll; i < Math.min(entries.size(), scroll + visible); i++) {
            LevelSummary summary = entries.get(i).getLevelSummary();
            Rect rowRect = new Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP),
                    144, ROW_H);
            boolean selected = summary.getLevelId().equals(selectedId);
            gfx.blit(g,
                    gfx.roundRect(rowRect.w(), rowRect.h(), 6, selected ? Ui.SEL : Ui.CARD,
                            selected ? Ui.ACCENT : 0), rowRect.x(), rowRect.y(), rowRect.w(), rowRect.h());
            if (!selected && hovered != null && hovered.rect().equals(rowRect)) {
                gfx.blit(g,
                        gfx.roundRect(rowRect.w(), rowRect.h(), 6, Ui.HOVER, 0),
                        rowRect.x(), rowRect.y(), rowRect.w(), rowRect.h());
            }
            gfx.blit(g, gfx.serverIcon(icons.get(summary.getLevelId()), 24),
                    rowRect.x() + 5, rowRect.y() + 3, 24, 24);
            text(g, fit(summary.getLevelName(), rowRect.w() - 40, 1f),
                    rowRect.x() + 35, rowRect.y() + 5, 1f, Ui.TEXT);
            text(g, fit(date(summary, DATE_SHORT), rowRect.w() - 40, 0.85f),
                    rowRect.x() + 35, rowRect.y() + 17, 0.85f, Ui.MUTED);
        }
        // The thumb height is the visible share of the track, at least 12 px, and its top moves
        // linearly with scroll. For example, 7 visible of 14 gives a track of 7*35 - 5 = 240, a
        // thumb of 240*7/14 = 120, and at scroll 7 a top of 60 + 120*7/7 = 180.
        if (entries.size() > visible) {
            int track = visible * (ROW_H + ROW_GAP) - ROW_GAP;
            int thumb = Math.max(12, track * visible / entries.size());
            int ty = LIST_TOP + (track - thumb) * scroll
                    / Math.max(1, entries.size() - visible);
            g.fill(155, ty, 157, ty + thumb, 0xFF3A3A45);
        }
        if (entries.isEmpty()) {
            text(g, loaded ? T.t("sp.none") : T.t("sp.loading"),
                    14, LIST_TOP + 4, 0.95f, Ui.MUTED);
        }
        drawButton(g, newBtn, T.t("sp.new"), SECONDARY);

        // The detail window is drawn after the list and the New button.
        drawWindow(g);
    }

    private static String date(LevelSummary summary, DateTimeFormatter formatter) {
        long lastPlayed = summary.getLastPlayed();
        // A last-played time of zero or less is shown as a dash instead of a date.
        if (lastPlayed <= 0) return "–";
        return formatter.format(Instant.ofEpochMilli(lastPlayed).atZone(ZoneId.systemDefault()));
    }

    private void drawWindow(GuiGraphicsExtractor g) {
        Rect w = window();
        gfx.blit(g,
                gfx.roundRect(w.w(), w.h(), 10, Ui.WINDOW, Ui.CARD_LINE), w.x(), w.y(), w.w(), w.h());

        WorldSelectionList.WorldListEntry entry = selectedEntry();
        // Without a selected entry the window shows only the loading or empty message and returns,
        // so no action buttons are drawn.
        if (entry == null) {
            text(g, loaded ? T.t("sp.empty") : T.t("sp.loading"),
                    w.x() + 28, w.y() + 28, 1.3f, Ui.TEXT);
            if (loaded) {
                text(g, T.t("sp.empty.sub"), w.x() + 28, w.y() + 50, 1f, Ui.MUTED);
            }
            return;
        }
        LevelSummary summary = entry.getLevelSummary();
        int x = w.x() + 24;
        int y = w.y() + 24;
        int innerW = w.w() - 48;

        // Header: big icon, name, level id, status dot.
        gfx.blit(g,
                gfx.serverIcon(icons.get(summary.getLevelId()), 64), x, y, 64, 64);
        text(g, fit(summary.getLevelName(), innerW - 80, 1.6f), x + 80, y + 4, 1.6f, Ui.TEXT);
        text(g, fit(summary.getLevelId(), innerW - 80, 1f), x + 80, y + 28, 1f, Ui.MUTED);

        // The dot is green only for an unlocked, enabled and compatible world. The label checks
        // locked, then manual conversion, then incompatibility, so its text and the dot colour
        // come from different tests.
        boolean playable = !summary.isLocked() && !summary.isDisabled() && summary.isCompatible();
        int dot = playable ? Ui.GREEN : Ui.DANGER;
        gfx.blit(g, gfx.dot(8, dot), x + 80, y + 48, 8, 8);
        text(g, summary.isLocked() ? T.t("sp.locked")
                        : summary.requiresManualConversion() ? T.t("sp.convert")
                        : !summary.isCompatible() ? T.t("sp.incompat")
                                : T.t("ready"),
                x + 94, y + 48, 1f, dot);

        // Info block.
        int infoY = y + 80;
        gfx.blit(g,
                gfx.roundRect(innerW, 56, 8, Ui.INSET, Ui.CARD_LINE), x, infoY, innerW, 56);
        text(g, "INFO", x + 12, infoY + 8, 0.75f, Ui.MUTED);
        text(g, fit(summary.getInfo().getString(), innerW - 24, 1f),
                x + 12, infoY + 22, 1f, Ui.SOFT);
        // Backup warning, shown only when vanilla flags the world for a backup.
        String warning = summary.backupStatus().shouldBackup()
                ? Component.translatable(summary.backupStatus().getTranslationKey()).getString() : "";
        if (!warning.isBlank()) {
            text(g, fit(warning, innerW - 24, 0.9f), x + 12, infoY + 36, 0.9f, Ui.DANGER);
        }

        // Stats row.
        int sy = infoY + 56 + 12;
        // Three stat cards split the inner width around two 8 px gaps; a hardcore world shows
        // Hardcore instead of its game mode.
        int sw = (innerW - 16) / 3;
        stat(g, x, sy, sw, T.t("stat.gamemode"),
                summary.isHardcore() ? "Hardcore" : summary.getGameMode().getShortDisplayName().getString());
        stat(g, x + sw + 8, sy, sw, T.t("stat.lastplayed"), date(summary, DATE));
        stat(g, x + 2 * (sw + 8), sy, sw, "VERSION", summary.getWorldVersionName().getString());

        // Action buttons.
        drawButton(g, playBtn, T.t("play"), PRIMARY);
        drawButton(g, editBtn, T.t("edit"), SECONDARY);
        drawButton(g, recreateBtn, T.t("recreate"), SECONDARY);
        drawButton(g, deleteBtn, T.t("delete"), DANGER_KIND);
    }

    /**
     * Draws a 44 px card with a small label and a value fitted to the card width minus 24 px of
     * padding.
     */
    private void stat(GuiGraphicsExtractor g, int x, int y, int w, String label, String value) {
        gfx.blit(g,
                gfx.roundRect(w, 44, 8, Ui.CARD, Ui.CARD_LINE), x, y, w, 44);
        text(g, label, x + 12, y + 9, 0.75f, Ui.MUTED);
        text(g, fit(value, w - 24, 1.1f), x + 12, y + 23, 1.1f, Ui.TEXT);
    }
}
