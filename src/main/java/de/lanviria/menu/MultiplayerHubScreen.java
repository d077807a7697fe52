/*
 * Shows saved servers, with a live status from ServerStatusCache, together with LAN games found by
 * a background scanner, filtered by a search text and sorted with favorites first. rebuildRows
 * turns the server list, the LAN list, the filter and the sort mode into rows; row buttons,
 * drawing and every action index into that list. The selection is held as an ip|name key, so it
 * follows a server when sorting or filtering moves it. Search, sort and favorite changes recompute
 * the rows and re-create only the row buttons, while LAN changes and moves rebuild all widgets.
 */
package de.lanviria.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.server.LanServer;
import net.minecraft.client.server.LanServerDetection;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Multiplayer hub: saved servers from the server list with live status from
 * {@link ServerStatusCache}, favorites and sorting, a search filter, a delete
 * confirmation, a detail panel on the right and detected LAN games.
 */
final class MultiplayerHubScreen extends ShellScreen {

    /**
     * Rows repeat every 35 px (ROW_H + ROW_GAP); row buttons, row drawing, visibleRows and the
     * scroll thumb all use this stride.
     */
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 5;
    private static final int LIST_TOP = 88; // y of the first row, under the search box

    /**
     * Order matters: cycleSort steps to the next entry and wraps around at the end.
     */
    private static final String[] SORT_MODES = {"custom", "name", "players"};

    /**
     * Replaced by a freshly loaded list on every layout; it is null before the first layout, which
     * sectionSubtitle and rebuildRows allow for.
     */
    private ServerList list;
    /**
     * Filled by the LanScanner thread and drained by tick through takeDirtyServers.
     */
    private final LanServerDetection.LanServerList lanList = new LanServerDetection.LanServerList();
    private LanScanner lanDetector;
    /**
     * LAN games converted to ServerData; tick replaces the whole list instead of changing it.
     */
    private List<ServerData> lan = new ArrayList<>();

    /** One visible row: either a saved server (savedIndex ≥ 0) or a LAN entry (-1). */
    private record Row(ServerData sd, int savedIndex) {
        /**
         * savedIndex is the position in the ServerList, which edit and swap use; -1 marks a LAN
         * row.
         */
        boolean lan() { return savedIndex < 0; }
    }

    /**
     * Row buttons capture indices into this list, so they must be re-created whenever rebuildRows
     * replaces it.
     */
    private List<Row> rows = new ArrayList<>();
    /**
     * Two saved entries with the same ip and name share a key, and sel() then always finds the
     * first one.
     */
    private String selectedKey;
    private String filter = "";

    private EditBox search;
    private int scroll = 0;
    /**
     * lastClickTime and lastClickRow let clickRow detect a double click.
     */
    private long lastClickTime;
    private int lastClickRow = -1;

    // buttons drawn by this screen
    private Btn addBtn, directBtn, joinBtn, editBtn, deleteBtn, upBtn, downBtn, favBtn, sortBtn;

    MultiplayerHubScreen(Screen back) {
        super(Component.literal(T.t("mp.title")), back);
    }

    @Override protected String sectionTitle() { return T.t("mp.title"); }

    @Override protected String sectionSubtitle() {
        // Before the first layout the list is null and counts as 0 servers; the singular text is
        // used only for exactly one.
        int n = list == null ? 0 : list.size();
        return T.t(n == 1 ? "mp.count.one" : "mp.count", n)
                + (lan.isEmpty() ? "" : " · " + lan.size() + " LAN");
    }

    /**
     * String concatenation turns a null name into the text "null", so such entries still get a
     * key.
     */
    private static String key(ServerData sd) { return sd.ip + "|" + sd.name; }

    private Row sel() {
        for (Row r : rows) if (key(r.sd()).equals(selectedKey)) return r;
        return null;
    }

    private int selIndex() {
        for (int i = 0; i < rows.size(); i++) if (key(rows.get(i).sd()).equals(selectedKey)) return i;
        return -1;
    }

    /**
     * Favorites are stored per ip, so saved entries sharing an ip are pinned together; LAN rows
     * are never favorites.
     */
    private boolean fav(Row r) { return !r.lan() && RootAppState.get().isFavorite(r.sd().ip); }

    // ── data ────────────────────────────────────────────────────────────────────

    private void rebuildRows() {
        // Lowercasing with Locale.ROOT keeps matching independent of the user's locale; strip
        // makes a filter of only spaces match everything.
        String q = filter.toLowerCase(Locale.ROOT).strip();
        List<Row> mine = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            ServerData sd = list.get(i);
            // A saved server passes if its name or its ip contains the query; a null field never
            // matches.
            if (!q.isEmpty() && !(sd.name != null && sd.name.toLowerCase(Locale.ROOT).contains(q))
                    && !(sd.ip != null && sd.ip.toLowerCase(Locale.ROOT).contains(q))) continue;
            mine.add(new Row(sd, i));
        }
        // Any mode other than "name" and "players" falls through to the default, the custom order.
        Comparator<Row> order = switch (RootAppState.get().sort) {
            // A blank or null name sorts by the ip, the same fallback the rows use as a label.
            case "name" -> Comparator.comparing(r -> (r.sd().name == null || r.sd().name.isBlank()
                    ? r.sd().ip : r.sd().name).toLowerCase(Locale.ROOT));
            // Online servers sort by player count, highest first; offline or unchecked servers
            // count as -1 and end up last, e.g. 12, 3, -1.
            case "players" -> Comparator.comparingInt((Row r) -> players(r.sd())).reversed();
            // The comparator treats every pair as equal, and List.sort is stable, so each group
            // keeps its server list order.
            default -> (a, b) -> 0; // custom = servers.dat order (stable sort keeps it)
        };
        // favorites first, then the chosen order within each group
        mine.sort(Comparator.<Row, Boolean>comparing(r -> !fav(r)).thenComparing(order));
        List<Row> everything = new ArrayList<>(mine);
        // LAN rows always follow every saved row, unsorted, and the filter matches them by name
        // only.
        for (ServerData l : lan) {
            if (!q.isEmpty() && !(l.name != null && l.name.toLowerCase(Locale.ROOT).contains(q))) continue;
            everything.add(new Row(l, -1));
        }
        rows = everything;
        // If the selected server vanished through filtering or deletion, the first row is
        // selected, or nothing when no rows are left.
        if (selIndex() < 0) selectedKey = rows.isEmpty() ? null : key(rows.get(0).sd());
    }

    private static int players(ServerData sd) {
        ServerStatusCache.Status st = ServerStatusCache.get(sd.ip);
        return st.state() == ServerStatusCache.State.ONLINE ? st.online() : -1;
    }

    /** LAN broadcast listener. */
    private void startLanDetection() {
        // layout runs this each time, so a scanner that is still alive is reused.
        if (lanDetector != null && lanDetector.isAlive()) return;
        lanDetector = new LanScanner(lanList);
        lanDetector.start();
    }

    @Override public void tick() {
        // A null result means nothing changed and the widgets are left as they are.
        List<LanServer> fresh = lanList.takeDirtyServers();
        if (fresh != null) {
            List<ServerData> converted = new ArrayList<>();
            for (LanServer l : fresh) converted.add(new ServerData(l.getMotd(), l.getAddress(), ServerData.Type.LAN));
            lan = converted;
            // A full widget rebuild follows, so the row count and the row buttons match the new
            // LAN list.
            rebuildWidgets();
        }
    }

    @Override public void removed() {
        // Clearing the field lets a later layout start a new scanner.
        if (lanDetector != null) { lanDetector.shutdown(); lanDetector = null; }
        super.removed();
    }

    /**
     * Counts the rows that fit between LIST_TOP and the add buttons; one ROW_GAP is added back
     * because the last row has no gap below it. With height − BAR_H = 300: (300−78−88+5)/35 = 3.
     * The result is never below 1.
     */
    private int visibleRows() { return Math.max(1, (height - Ui.BAR_H - 78 - LIST_TOP + ROW_GAP) / (ROW_H + ROW_GAP)); }

    // ── layout ──────────────────────────────────────────────────────────────────

    @Override
    protected void layout() {
        // Reloading here picks up changes that the edit and confirm screens saved to the list they
        // captured.
        list = new ServerList(minecraft);
        list.load();
        startLanDetection();
        // The rows must be current before the scroll clamp and the row buttons below use them.
        rebuildRows();
        clearWidgets();

        search = new EditBox(font, 8, 62, 144, 20, Component.literal(T.t("search")));
        search.setHint(Component.literal(T.t("search.servers")));
        search.setValue(filter);
        // Typing jumps back to the top and swaps only the row buttons, leaving the search box in
        // place.
        search.setResponder(s -> { filter = s; scroll = 0; rebuildRows(); rebuildAfterFilter(); });
        addRenderableWidget(search);

        int vis = visibleRows();
        int idx = selIndex();
        // Clamps scroll to 0..rows−vis, then scrolls the selection into view: with 10 rows, vis 4,
        // selection 7 and scroll 0, scroll becomes 7−4+1 = 4 and rows 4..7 show.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - vis)));
        if (idx >= 0) {
            if (idx < scroll) scroll = idx;
            else if (idx >= scroll + vis) scroll = idx - vis + 1;
        }
        addRowButtons();

        sortBtn = add(new Rect(82, 45, 70, 14), this::cycleSort, null);
        addBtn = add(new Rect(8, height - Ui.BAR_H - 70, 144, 28), () -> openEdit(-1, ServerEditScreen.Mode.ADD), null);
        directBtn = add(new Rect(8, height - Ui.BAR_H - 38, 144, 28), () -> openEdit(-1, ServerEditScreen.Mode.DIRECT), null);

        Rect w = window();
        // The action buttons sit in a row 24 px above the bottom edge of the window.
        int wy = w.y() + w.h() - 24 - 28;
        // These suppliers call sel() each time they are evaluated, so they follow the selection
        // without a new layout.
        BooleanSupplier savedSel = () -> sel() != null && !sel().lan();
        BooleanSupplier anySel = () -> sel() != null;
        // Equal action buttons, a third of the free width each, clamped to 70..140.
        int availW = w.w() - 24 - 24 - 72 - 16; // panel − margins − ▲▼ − gaps
        // Example: a 500 px window gives availW 364 and buttons 121 px wide; a 300 px window gives
        // 164/3 = 54, raised to 70.
        int btnW = Math.max(70, Math.min(140, availW / 3));
        joinBtn = add(new Rect(w.x() + 24, wy, btnW, 28), this::join, null, anySel);
        // Passes the position in the server list, not the row index, because sorting and filtering
        // reorder the rows.
        editBtn = add(new Rect(w.x() + 24 + btnW + 8, wy, btnW, 28), () -> openEdit(sel().savedIndex(), ServerEditScreen.Mode.EDIT), null, savedSel);
        deleteBtn = add(new Rect(w.x() + 24 + 2 * (btnW + 8), wy, btnW, 28), this::askDelete, null, savedSel);
        downBtn = add(new Rect(w.x() + w.w() - 24 - 28, wy, 28, 28), () -> move(1), T.t("move.down"), () -> canMove(1));
        upBtn = add(new Rect(w.x() + w.w() - 24 - 28 - 36, wy, 28, 28), () -> move(-1), T.t("move.up"), () -> canMove(-1));

        // The star button sits in the top-right corner of the window, next to the server header.
        favBtn = add(new Rect(w.x() + w.w() - 24 - 28, w.y() + 24, 28, 28), this::toggleFavorite, null, savedSel);
    }

    private void addRowButtons() {
        int vis = visibleRows();
        // Buttons exist only for the visible slice; each one captures its absolute row index.
        for (int i = scroll; i < Math.min(rows.size(), scroll + vis); i++) {
            final int row = i;
            add(new Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP), 144, ROW_H), () -> clickRow(row), null);
        }
    }

    private void rebuildAfterFilter() {
        // drop old row buttons, re-add for the current rows
        buttons.removeIf(b -> b.rect().y() >= LIST_TOP && b.rect().x() == 8 && b.rect().w() == 144 && b.rect().h() == ROW_H);
        addRowButtons();
    }

    // ── interaction ─────────────────────────────────────────────────────────────

    private void clickRow(int row) {
        long now = System.currentTimeMillis();
        selectedKey = key(rows.get(row).sd());
        // A second click on the same row index within 400 ms joins that server; any other click
        // just selects the row and starts a new double-click window.
        if (row == lastClickRow && now - lastClickTime < 400) join();
        else { lastClickRow = row; lastClickTime = now; }
    }

    private void cycleSort() {
        RootAppState a = RootAppState.get();
        int i = 0;
        // An unknown stored mode stays at index 0, so the next press picks "name".
        for (int k = 0; k < SORT_MODES.length; k++) if (SORT_MODES[k].equals(a.sort)) i = k;
        // Example: "players" is index 2, and (2+1) % 3 = 0 gives "custom".
        a.setSort(SORT_MODES[(i + 1) % SORT_MODES.length]);
        rebuildRows();
        rebuildAfterFilter();
    }

    private void toggleFavorite() {
        Row r = sel();
        if (r == null || r.lan()) return;
        RootAppState.get().toggleFavorite(r.sd().ip);
        rebuildRows();
        rebuildAfterFilter();
    }

    private void join() {
        Row r = sel();
        if (r == null) return;
        // The stored ip text is parsed into the address that the connection uses.
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(r.sd().ip), r.sd(), false, null);
    }

    private void openEdit(int savedIndex, ServerEditScreen.Mode mode) {
        // The form's list is captured because layout reassigns the field each time it runs.
        ServerList current = list;
        minecraft.gui.setScreen(new ServerEditScreen(this, current, savedIndex, mode, newIndex -> {
            // Only an index inside the captured list changes the selection, so -1 or an
            // out-of-range value leaves it as it was.
            if (newIndex >= 0 && newIndex < current.size()) selectedKey = key(current.get(newIndex));
        }));
    }

    private void askDelete() {
        Row r = sel();
        if (r == null || r.lan()) return;
        // The list and the entry are captured so the confirm action removes that exact entry from
        // the list that was shown, then saves it.
        ServerList current = list;
        ServerData target = r.sd();
        minecraft.gui.setScreen(new ConfirmScreen(this, T.t("server.delete.title"),
                T.t("server.delete.ask", target.name != null && !target.name.isBlank() ? target.name : target.ip),
                T.t("delete"), true, () -> {
                    current.remove(target);
                    current.save();
                    // Clearing the key makes the next rebuildRows select the first row.
                    selectedKey = null;
                }));
    }

    private boolean canMove(int dir) {
        Row r = sel();
        int idx = selIndex();
        // Moving is allowed only for a saved row in custom order with no filter, the one case
        // where the view order follows the server list order.
        if (r == null || r.lan() || !RootAppState.get().sort.equals("custom") || !filter.isBlank()) return false;
        int ti = idx + dir;
        // The first row cannot move up and the last cannot move down.
        if (ti < 0 || ti >= rows.size()) return false;
        Row t = rows.get(ti);
        return !t.lan() && fav(t) == fav(r); // favorites & regular servers move within their group
    }

    private void move(int dir) {
        if (!canMove(dir)) return;
        Row r = sel();
        Row t = rows.get(selIndex() + dir);
        // Swaps the two entries by their positions in the server list, saves, and rebuilds all
        // widgets from the reloaded list.
        list.swap(r.savedIndex(), t.savedIndex());
        list.save();
        rebuildWidgets();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolls only while the pointer is over the sidebar and the rows overflow, and then
        // consumes the event.
        if (mx < Ui.SIDEBAR_W && rows.size() > visibleRows()) {
            // Moves one row per notch in the direction of the wheel's sign, clamped to
            // 0..rows−vis.
            int next = (int) Math.max(0, Math.min(rows.size() - visibleRows(), scroll - Math.signum(dy)));
            if (next != scroll) { scroll = next; rebuildAfterFilter(); }
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    // ── drawing ─────────────────────────────────────────────────────────────────

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float deltaTicks) {
        text(g, T.t("label.servers"), 14, 49, 0.8f, Ui.MUTED);
        Rect sr = sortBtn.rect();
        gfx.blit(g, gfx.roundRect(sr.w(), sr.h(), 5, hovered == sortBtn ? Ui.CARD_HI : Ui.CARD,
                hovered == sortBtn ? Ui.ACCENT : Ui.CARD_LINE), sr.x(), sr.y(), sr.w(), sr.h());
        String sortLabel = fit(T.t("sort." + RootAppState.get().sort), sr.w() - 8, 0.8f);
        // Centers scaled text: a 40 px label at 0.8 is 32 px wide, giving an offset of (70−32)/2 =
        // 19.
        text(g, sortLabel, sr.x() + (sr.w() - (int) (font.width(sortLabel) * 0.8f)) / 2, sr.y() + 4, 0.8f, Ui.SOFT);
        search.extractRenderState(g, mouseX, mouseY, deltaTicks);

        int vis = visibleRows();
        for (int i = scroll; i < Math.min(rows.size(), scroll + vis); i++) {
            Row row = rows.get(i);
            ServerData sd = row.sd();
            Rect r = new Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP), 144, ROW_H);
            boolean sel = key(sd).equals(selectedKey);
            gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, sel ? Ui.SEL : Ui.CARD, sel ? Ui.ACCENT : 0), r.x(), r.y(), r.w(), r.h());
            // A hovered row is found by its rect matching the row button; the selected row gets no
            // hover overlay.
            if (!sel && hovered != null && hovered.rect().equals(r)) {
                gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
            }
            byte[] icon = row.lan() ? null : sd.getIconBytes(); // LAN entries show the default icon
            // The icon is min(24, ROW_H−6) = 24 px, centered in the 30 px row.
            gfx.blit(g, gfx.serverIcon(icon, Math.min(24, ROW_H - 6)), r.x() + 5, r.y() + 3, Math.min(24, ROW_H - 6), Math.min(24, ROW_H - 6));
            String name = sd.name == null || sd.name.isBlank() ? sd.ip : sd.name;
            boolean fav = fav(row);
            // The name gets 12 px less room when the star is drawn at the right edge.
            text(g, fit(name, r.w() - 40 - (fav ? 12 : 0), 1.0f), r.x() + 35, r.y() + 5, 1.0f, Ui.TEXT);
            if (fav) gfx.blit(g, gfx.glyph("star_on", 10, 0xFFF5B73E), r.x() + r.w() - 14, r.y() + 4, 10, 10);
            drawMiniStatus(g, sd.ip, row.lan(), r.x() + 35, r.y() + 17);
        }
        if (rows.size() > vis) {
            // The track covers the visible rows and the thumb is at least 12 px. Example: vis 4
            // and 10 rows give track 135, thumb 54, and at scroll 3 y = 88 + 81·3/6 = 128.
            int trackH = vis * (ROW_H + ROW_GAP) - ROW_GAP;
            int thumb = Math.max(12, trackH * vis / rows.size());
            int ty = LIST_TOP + (trackH - thumb) * scroll / Math.max(1, rows.size() - vis);
            g.fill(155, ty, 157, ty + thumb, 0xFF3A3A45);
        }
        // Shown only for an active filter; an empty list without a filter shows nothing here.
        if (rows.isEmpty() && !filter.isBlank()) text(g, T.t("no.results"), 14, LIST_TOP + 4, 0.95f, Ui.MUTED);

        drawButton(g, addBtn, T.t("server.add.plus"), SECONDARY);
        drawButton(g, directBtn, T.t("direct"), SECONDARY);
        drawWindow(g);
    }

    /** Colored dot + state word (+ "P/M" when online) under each row. */
    private void drawMiniStatus(GuiGraphicsExtractor g, String ip, boolean lan, int x, int y) {
        // LAN rows skip the status cache and always show the LAN label.
        if (lan) {
            gfx.blit(g, gfx.dot(7, Ui.ACCENT), x, y + 1, 7, 7);
            text(g, T.t("lan.game"), x + 11, y, 0.85f, Ui.SOFT);
            return;
        }
        ServerStatusCache.Status st = ServerStatusCache.get(ip);
        int color = switch (st.state()) {
            case ONLINE -> Ui.GREEN;
            case OFFLINE -> Ui.DANGER;
            default -> Ui.MUTED; // checking — neutral grey
        };
        gfx.blit(g, gfx.dot(7, color), x, y + 1, 7, 7);
        switch (st.state()) {
            case ONLINE -> {
                text(g, T.t("status.online"), x + 11, y, 0.85f, Ui.GREEN);
                // The player count starts after the scaled width of the online label plus a space.
                text(g, "· " + st.online() + "/" + st.max(),
                        x + 11 + (int) (font.width(T.t("status.online") + " ") * 0.85f), y, 0.85f, Ui.MUTED);
            }
            case OFFLINE -> text(g, T.t("status.offline"), x + 11, y, 0.85f, Ui.DANGER);
            default -> text(g, T.t("status.connecting"), x + 11, y, 0.85f, Ui.MUTED);
        }
    }

    private void drawWindow(GuiGraphicsExtractor g) {
        Rect w = window();
        gfx.blit(g, gfx.roundRect(w.w(), w.h(), 10, Ui.WINDOW, Ui.CARD_LINE), w.x(), w.y(), w.w(), w.h());

        Row row = sel();
        // With no row selected, only the empty-state text is drawn and the action buttons are
        // skipped.
        if (row == null) {
            text(g, T.t("mp.empty"), w.x() + 28, w.y() + 28, 1.3f, Ui.TEXT);
            text(g, T.t("mp.empty.sub"), w.x() + 28, w.y() + 50, 1.0f, Ui.MUTED);
            return;
        }
        ServerData sd = row.sd();
        boolean lan = row.lan();
        ServerStatusCache.Status st = ServerStatusCache.get(sd.ip);
        int x = w.x() + 24, y = w.y() + 24, cw = w.w() - 48;

        gfx.blit(g, gfx.serverIcon(lan ? null : sd.getIconBytes(), 64), x, y, 64, 64);
        // The title width leaves room for the star button at the right.
        text(g, fit(sd.name == null || sd.name.isBlank() ? sd.ip : sd.name, cw - 80 - 36, 1.6f), x + 80, y + 4, 1.6f, Ui.TEXT);
        text(g, fit(sd.ip, cw - 80 - 36, 1.0f), x + 80, y + 28, 1.0f, Ui.MUTED);
        int dot = switch (st.state()) {
            case ONLINE -> Ui.GREEN;
            case OFFLINE -> Ui.DANGER;
            default -> Ui.MUTED;
        };
        gfx.blit(g, gfx.dot(8, dot), x + 80, y + 48, 8, 8);
        // For LAN rows only the label is replaced; the dot color still comes from the cache entry
        // for that address.
        String stateLabel = lan ? T.t("lan.game") : switch (st.state()) {
            case ONLINE -> T.t("status.online");
            case OFFLINE -> T.t("status.offline");
            default -> T.t("status.connecting");
        };
        text(g, stateLabel, x + 94, y + 48, 1.0f, dot);

        if (!lan) {
            boolean fav = fav(row);
            Rect fr = favBtn.rect();
            boolean fh = hovered == favBtn;
            // The border is gold when the server is pinned, accent on hover, and otherwise the
            // card line.
            gfx.blit(g, gfx.roundRect(fr.w(), fr.h(), 5, fh ? Ui.CARD_HI : Ui.CARD,
                    fh || fav ? (fav ? 0xFFF5B73E : Ui.ACCENT) : Ui.CARD_LINE), fr.x(), fr.y(), fr.w(), fr.h());
            gfx.blit(g, gfx.glyph(fav ? "star_on" : "star", 16, fav ? 0xFFF5B73E : Ui.SOFT), fr.x() + 6, fr.y() + 6, 16, 16);
            if (fh) { // hover hint under the star button
                String hint = T.t(fav ? "fav.unpin" : "fav.pin");
                int hintW = (int) (font.width(hint) * 0.85f);
                // The hint is right-aligned with the star button, just below it.
                text(g, hint, fr.x() + fr.w() - hintW, fr.y() + fr.h() + 4, 0.85f, Ui.MUTED);
            }
        }

        int motdY = y + 80;
        gfx.blit(g, gfx.roundRect(cw, 56, 8, Ui.INSET, Ui.CARD_LINE), x, motdY, cw, 56);
        text(g, T.t("mp.motd"), x + 12, motdY + 8, 0.75f, Ui.MUTED);
        // The MOTD appears only for an online server with non-blank text, at most two wrapped
        // lines. An offline server shows the unreachable text and other states show an ellipsis.
        if (st.state() == ServerStatusCache.State.ONLINE && !st.motd().getString().isBlank()) {
            List<FormattedCharSequence> lines = font.split(st.motd(), cw - 24);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                g.text(font, lines.get(i), x + 12, motdY + 22 + i * 12, 0xFFE6E6EA, true); // Minecraft formatting ONLY here
            }
        } else {
            text(g, st.state() == ServerStatusCache.State.OFFLINE ? T.t("mp.unreachable") : "…", x + 12, motdY + 22, 1.0f, Ui.MUTED);
        }

        int statsY = motdY + 56 + 12;
        // Three equal cards with two 8 px gaps fill the content width.
        int sw = (cw - 16) / 3;
        boolean online = st.state() == ServerStatusCache.State.ONLINE;
        stat(g, x, statsY, sw, T.t("stat.players"), online ? st.online() + " / " + st.max() : "–");
        stat(g, x + sw + 8, statsY, sw, "PING", online ? st.pingMs() + " ms" : "–");
        stat(g, x + 2 * (sw + 8), statsY, sw, "VERSION", online && !st.version().isBlank() ? st.version() : "–");

        drawButton(g, joinBtn, T.t("join"), PRIMARY);
        drawButton(g, editBtn, T.t("edit"), SECONDARY);
        drawButton(g, deleteBtn, T.t("delete"), DANGER_KIND);
        drawIconButton(g, upBtn, "chevup");
        drawIconButton(g, downBtn, "chevdown");
    }

    /**
     * A single stat card: a small label above a value trimmed to the card width.
     */
    private void stat(GuiGraphicsExtractor g, int x, int y, int w, String label, String value) {
        gfx.blit(g, gfx.roundRect(w, 44, 8, Ui.CARD, Ui.CARD_LINE), x, y, w, 44);
        text(g, label, x + 12, y + 9, 0.75f, Ui.MUTED);
        text(g, fit(value, w - 24, 1.2f), x + 12, y + 23, 1.2f, Ui.TEXT);
    }
}
