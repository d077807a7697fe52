/*
 * Shows the image files from the game directory's screenshots folder as a filterable, scrollable
 * thumbnail grid, with an inline viewer for one photo at a time. reload() rescans the folder into
 * `all`, sorted newest first, but only when the folder timestamp changes or a deletion has set
 * `dirty`; layout() calls it and registers the period rows and the viewer buttons, whose
 * visibility depends on `viewer`. Every list operation goes through filtered(), so `viewer` and
 * `scrollRow` are positions in the current filtered list, and switching the period resets both.
 * Drawing asks the nested Thumbs cache for images. A miss starts a decode on a two-thread
 * background pool and draws a placeholder until a later frame finds the result, with at most three
 * new textures adopted per frame.
 */
package de.lanviria.menu;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/** Screenshot gallery: left period filter, right thumbnail grid; click opens an inline viewer with navigation and open/delete. */
final class ScreenshotGalleryScreen extends ShellScreen {

    /**
     * The left column's period rows start at y=60 and sit 35 pixels apart (ROW_H 30 plus ROW_GAP
     * 5). layout() and drawContent() build the same rectangles from these values, so hover
     * matching by equals() depends on both using them.
     */
    private static final int LIST_TOP = 60;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 5;
    /**
     * Narrowest allowed grid column: grid() fits as many columns of at least this width as it can,
     * then widens them to fill the row.
     */
    private static final int MIN_CELL = 118;
    private static final int GAP = 8;
    private static final int CAPTION = 16;
    /**
     * Corner radius for rows, placeholders and thumbnails. Thumbnails are baked at RADIUS times
     * the GUI scale, so their corners match at physical resolution.
     */
    private static final int RADIUS = 6;

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter DATE_SHORT =
            DateTimeFormatter.ofPattern("dd.MM.yy HH:mm");

    /** Max thumbnails adopted per frame. */
    private static final int ADOPTS_PER_FRAME = 3;

    /**
     * time is the last-modified time in epoch millis and size is in bytes, both from a single
     * attribute read in reload(). time is part of the thumbnail key, so a rewritten file gets
     * decoded again.
     */
    private record Shot(Path file, long time, long size) {}

    /**
     * Each constant carries the translation key for its row label, and values() order sets the
     * rows from top to bottom.
     */
    private enum Filter {
        ALL("gallery.filter.all"),
        TODAY("gallery.filter.today"),
        WEEK("gallery.filter.week"),
        OLDER("gallery.filter.older");

        final String key;

        Filter(String key) {
            this.key = key;
        }
    }

    /**
     * The whole folder, newest first, replaced as a whole by reload(); filtered views are rebuilt
     * from it on every call.
     */
    private List<Shot> all = List.of();
    /**
     * Folder timestamp at the last scan, or -1 when the folder is missing or unreadable. The
     * initial Long.MIN_VALUE never equals a real stamp, so the first reload() always scans.
     */
    private long loadedAt = Long.MIN_VALUE;
    /**
     * Set after a successful delete so the next reload() rescans even if the folder timestamp
     * reads the same.
     */
    private boolean dirty;
    private Filter filter = Filter.ALL;
    private int scrollRow;
    /**
     * Index into filtered() of the photo open in the viewer, or -1 while the grid shows. Input
     * handlers and button visibility branch on its sign.
     */
    private int viewer = -1;
    private int adopted;

    private UiScreen.Btn folderBtn;
    private UiScreen.Btn prevBtn;
    private UiScreen.Btn nextBtn;
    private UiScreen.Btn openBtn;
    private UiScreen.Btn deleteBtn;
    private UiScreen.Btn closeBtn;

    ScreenshotGalleryScreen(Screen parent) {
        super(Component.literal(T.t("gallery.title")), parent);
    }

    @Override
    protected String sectionTitle() {
        return T.t("gallery.title");
    }

    /**
     * Sums the sizes of every shot, whatever the filter. For example, 600 KB plus 700 KB is
     * 1331200 bytes, which shows as "1.3 MB". The singular key is used only when there is exactly
     * one shot.
     */
    @Override
    protected String sectionSubtitle() {
        long total = 0;
        for (Shot shot : all) {
            total += shot.size();
        }
        return T.t(all.size() == 1 ? "gallery.count.one" : "gallery.count", all.size())
                + " · " + size(total);
    }

    // =========================================================================
    // data
    // =========================================================================

    private Path dir() {
        return minecraft.gameDirectory.toPath().resolve("screenshots");
    }

    /** Rescans only when the folder's mtime changes or a reload was forced, not every frame. */
    private void reload() {
        // The folder's own modified time serves as a cheap change check before any listing; a
        // missing folder and a read error both map to -1.
        long stamp;
        try {
            stamp = Files.isDirectory(dir()) ? Files.getLastModifiedTime(dir()).toMillis() : -1;
        } catch (IOException e) {
            stamp = -1;
        }
        // When nothing changed, the existing list is kept.
        if (stamp == loadedAt && !dirty) return;
        loadedAt = stamp;
        dirty = false;

        List<Shot> shots = new ArrayList<>();
        // If there is no folder, the list becomes empty, because `all` is still replaced below.
        if (Files.isDirectory(dir())) {
            try (Stream<Path> files = Files.list(dir())) {
                // The Iterable cast lets for-each consume the stream, and try-with-resources
                // closes the directory handle.
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                    // The extension check runs on the lower-cased name, so ".PNG" and ".JPEG" also
                    // match.
                    if (!(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                        continue;
                    }
                    // A failing file is skipped alone; a failing listing keeps whatever was
                    // collected up to that point.
                    try {
                        BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
                        if (attrs.isRegularFile()) {
                            shots.add(new Shot(file, attrs.lastModifiedTime().toMillis(), attrs.size()));
                        }
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }
        // Sorted newest first. List.sort is stable, so equal times keep their listing order.
        shots.sort(Comparator.comparingLong(Shot::time).reversed());
        all = shots;
    }

    /**
     * Midnight in the system zone, so TODAY means the calendar day, not the last 24 hours.
     */
    private static long startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * WEEK and OLDER split ALL on a rolling 7-day window (604800000 ms) ending now, while TODAY
     * overlaps WEEK. Each call reads the clock, so a shot can move from WEEK to OLDER while the
     * screen stays open.
     */
    private boolean matches(Shot shot, Filter period) {
        long week = 7L * 86400000L;
        long now = System.currentTimeMillis();
        return switch (period) {
            case ALL -> true;
            case TODAY -> shot.time() >= startOfToday();
            case WEEK -> shot.time() >= now - week;
            case OLDER -> shot.time() < now - week;
        };
    }

    /**
     * Rebuilt on each call, so callers fetch it per event; its indices stay valid only until `all`
     * or `filter` changes.
     */
    private List<Shot> filtered() {
        List<Shot> shots = new ArrayList<>();
        for (Shot shot : all) {
            if (matches(shot, filter)) {
                shots.add(shot);
            }
        }
        return shots;
    }

    private int count(Filter period) {
        int n = 0;
        for (Shot shot : all) {
            if (matches(shot, period)) {
                n++;
            }
        }
        return n;
    }

    // =========================================================================
    // grid geometry
    // =========================================================================

    private record Grid(int x, int y, int cols, int cw, int th, int visRows, int totalRows) {
        /**
         * Thumbnail plus caption. cell() adds another GAP between rows, and grid() counts that
         * same GAP when it fits rows.
         */
        int cellH() {
            return th + CAPTION;
        }
    }

    /**
     * Worked example for a 534x300 window: w=500, cols=(508/126)=4, cw=(500-24)/4=119,
     * th=119*9/16=66 (16:9), cell height with gap 90, visRows=(272+8)/90=3. Ten items give
     * totalRows=(10+3)/4=3.
     */
    private Grid grid(int items) {
        UiScreen.Rect window = window();
        int x = window.x() + 14;
        int y = window.y() + 14;
        int w = window.w() - 28 - 6; // minus scrollbar gutter
        int h = window.h() - 28;
        int cols = Math.max(1, (w + GAP) / (MIN_CELL + GAP));
        int cw = (w - (cols - 1) * GAP) / cols;
        int th = cw * 9 / 16;
        int cellH = th + CAPTION + GAP;
        int visRows = Math.max(1, (h + GAP) / cellH);
        int totalRows = (items + cols - 1) / cols;
        return new Grid(x, y, cols, cw, th, visRows, totalRows);
    }

    /**
     * Returns only the thumbnail rectangle, without the caption, shifted up by scrollRow rows. It
     * returns null when the row lies above or below the visible band.
     */
    private UiScreen.Rect cell(Grid grid, int index) {
        int row = index / grid.cols() - scrollRow;
        if (row < 0 || row >= grid.visRows()) {
            return null;
        }
        int col = index % grid.cols();
        return new UiScreen.Rect(
                grid.x() + col * (grid.cw() + GAP),
                grid.y() + row * (grid.cellH() + GAP),
                grid.cw(),
                grid.th());
    }

    /**
     * Checks only the indices on visible rows, with mouse coordinates truncated to int. Returns -1
     * when no thumbnail is under the cursor.
     */
    private int cellAt(Grid grid, int items, double mx, double my) {
        int first = scrollRow * grid.cols();
        int last = Math.min(items, (scrollRow + grid.visRows()) * grid.cols());
        for (int i = first; i < last; i++) {
            UiScreen.Rect cellRect = cell(grid, i);
            if (cellRect != null && cellRect.contains((int) mx, (int) my)) {
                return i;
            }
        }
        return -1;
    }

    /** Window minus the header lines and bottom button strip. */
    private UiScreen.Rect viewArea() {
        UiScreen.Rect window = window();
        int x = window.x() + 14;
        int y = window.y() + 14 + 26;
        int w = window.w() - 28;
        int h = window.h() - 14 - 26 - 14 - 28 - 10;
        return new UiScreen.Rect(x, y, w, h);
    }

    // =========================================================================
    // layout / input
    // =========================================================================

    @Override
    protected void layout() {
        // The rescan check runs here, so the `dirty` flag set by a deletion takes effect the next
        // time layout() runs.
        reload();

        Filter[] periods = Filter.values();
        for (int i = 0; i < periods.length; i++) {
            Filter period = periods[i];
            // The trailing predicate ties these rows to grid mode. Choosing a period resets the
            // scroll and closes the viewer, because both are positions in the old filtered list.
            add(new UiScreen.Rect(8, LIST_TOP + i * (ROW_H + ROW_GAP), 144, ROW_H),
                    () -> {
                        filter = period;
                        scrollRow = 0;
                        viewer = -1;
                    },
                    null, () -> viewer < 0);
        }
        folderBtn = add(new UiScreen.Rect(8, height - Ui.BAR_H - 38, 144, 28), this::openFolder, null);

        UiScreen.Rect window = window();
        // y of the button strip: the window bottom minus 14 padding and 28 button height, the same
        // space viewArea() leaves free.
        int by = window.y() + window.h() - 14 - 28;
        // Previous is available only after the first photo, and next only while a later photo
        // exists.
        prevBtn = add(new UiScreen.Rect(window.x() + 14, by, 32, 28), () -> step(-1), null,
                () -> viewer > 0);
        nextBtn = add(new UiScreen.Rect(window.x() + 14 + 40, by, 32, 28), () -> step(1), null,
                () -> viewer >= 0 && viewer < filtered().size() - 1);
        // Action buttons share what is left after padding, two 32-pixel arrows with gaps (80) and
        // spacing (24), clamped to 70..110. A 534-wide window gives 134, clamped to 110. They are
        // placed right to left as close, delete and open, 8 pixels apart.
        int action = Math.max(70, Math.min(110, (window.w() - 28 - 80 - 24) / 3));
        closeBtn = add(new UiScreen.Rect(
                window.x() + window.w() - 14 - action, by, action, 28),
                () -> viewer = -1, null, () -> viewer >= 0);
        deleteBtn = add(new UiScreen.Rect(
                window.x() + window.w() - 14 - 2 * action - 8, by, action, 28),
                this::askDelete, null, () -> viewer >= 0);
        openBtn = add(new UiScreen.Rect(
                window.x() + window.w() - 14 - 3 * action - 16, by, action, 28),
                this::openExternal, null, () -> viewer >= 0);

        // After a rescan the filtered list may be shorter, for example after deleting the last
        // photo. The viewer moves to the last index, or to -1 (grid) when the list is empty.
        if (viewer >= filtered().size()) {
            viewer = filtered().size() - 1;
        }
    }

    /**
     * Moves past either end are ignored; there is no wrap-around.
     */
    private void step(int delta) {
        List<Shot> shots = filtered();
        int next = viewer + delta;
        if (next >= 0 && next < shots.size()) {
            viewer = next;
        }
    }

    private void openFolder() {
        try {
            // Creating the folder first lets the button open it even before any screenshot exists.
            // Failures are silent.
            Files.createDirectories(dir());
            Util.getPlatform().openPath(dir());
        } catch (IOException ignored) {
        }
    }

    private void openExternal() {
        List<Shot> shots = filtered();
        if (viewer >= 0 && viewer < shots.size()) {
            Util.getPlatform().openPath(shots.get(viewer).file());
        }
    }

    /**
     * The Shot is captured now, so confirming deletes this file even if the list changes
     * meanwhile. On success `dirty` forces a rescan; on failure a toast names the file.
     */
    private void askDelete() {
        List<Shot> shots = filtered();
        if (viewer < 0 || viewer >= shots.size()) {
            return;
        }
        Shot shot = shots.get(viewer);
        minecraft.gui.setScreen(new ConfirmScreen(this,
                T.t("gallery.delete.title"),
                T.t("gallery.delete.ask", shot.file().getFileName().toString()),
                T.t("delete"), true,
                () -> {
                    try {
                        Files.delete(shot.file());
                        dirty = true;
                    } catch (IOException e) {
                        SystemToast.add(minecraft.gui.toastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                                Component.literal(T.t("gallery.error")),
                                Component.literal(shot.file().getFileName().toString()));
                    }
                }));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click in grid mode opens the clicked photo. All other clicks, including every
        // click in viewer mode, reach super so the buttons work.
        if (event.button() == 0 && viewer < 0) {
            List<Shot> shots = filtered();
            int index = cellAt(grid(shots.size()), shots.size(), event.x(), event.y());
            if (index >= 0) {
                playClick();
                viewer = index;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hs, double vs) {
        // In the viewer, wheel down (vs<0) goes to the next photo and wheel up to the previous
        // one.
        if (viewer >= 0) {
            step(vs < 0 ? 1 : -1);
            return true;
        }
        // The grid scrolls only when the cursor is right of the sidebar. signum moves one row per
        // notch, clamped to 0..totalRows-visRows.
        if (mx > Ui.SIDEBAR_W) {
            Grid grid = grid(filtered().size());
            scrollRow = (int) Math.max(0, Math.min(
                    Math.max(0, grid.totalRows() - grid.visRows()), scrollRow - Math.signum(vs)));
            return true;
        }
        return super.mouseScrolled(mx, my, hs, vs);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (viewer >= 0) {
            switch (event.key()) {
                case org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> {
                    // Scroll back so leaving the viewer shows the photo you were in.
                    Grid grid = grid(filtered().size());
                    // Example: viewer 13 with 4 columns is row 3. With scrollRow 0 and 3 visible
                    // rows it is off screen, so with 5 total rows scrollRow becomes min(2,3)=2.
                    int row = viewer / grid.cols();
                    if (row < scrollRow || row >= scrollRow + grid.visRows()) {
                        scrollRow = Math.max(0, Math.min(grid.totalRows() - grid.visRows(), row));
                    }
                    viewer = -1;
                }
                case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> step(-1);
                case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT -> step(1);
                case org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE -> askDelete();
                // Unhandled keys go to super; the handled ones return true below.
                default -> {
                    return super.keyPressed(event);
                }
            }
            return true;
        }
        return super.keyPressed(event);
    }

    // =========================================================================
    // drawing
    // =========================================================================

    @Override
    protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialFrame) {
        // Resets the per-frame adoption budget before any thumbnail is drawn.
        adopted = 0;

        text(graphics, T.t("gallery.period"), 14, LIST_TOP - 11, 0.8f, Ui.MUTED);
        Filter[] periods = Filter.values();
        for (int i = 0; i < periods.length; i++) {
            Filter period = periods[i];
            // Same rectangle as the one registered in layout(), so hovered.rect().equals() detects
            // this row.
            UiScreen.Rect rect = new UiScreen.Rect(8, LIST_TOP + i * (ROW_H + ROW_GAP), 144, ROW_H);
            boolean active = period == filter;
            gfx.blit(graphics, gfx.roundRect(rect.w(), rect.h(), RADIUS,
                            active ? Ui.SEL : Ui.CARD, active ? Ui.ACCENT : 0),
                    rect.x(), rect.y(), rect.w(), rect.h());
            if (!active && hovered != null && hovered.rect().equals(rect)) {
                gfx.blit(graphics, gfx.roundRect(rect.w(), rect.h(), RADIUS, Ui.HOVER, 0),
                        rect.x(), rect.y(), rect.w(), rect.h());
            }
            text(graphics, T.t(period.key), rect.x() + 12, rect.y() + 11, 1.0f, Ui.TEXT);
            String badge = String.valueOf(count(period));
            // Right-aligned badge: the font width is scaled by 0.9 to match the 0.9 text scale.
            text(graphics, badge, rect.x() + rect.w() - 12 - (int) (font.width(badge) * 0.9f),
                    rect.y() + 11, 0.9f, active ? Ui.ACCENT_TEXT : Ui.MUTED);
        }

        // Folder button: drawButton centers the text — indent it to make room for the icon.
        drawButton(graphics, folderBtn, "      " + T.t("gallery.folder"), SECONDARY);
        // The leading spaces push the label right, and the icon goes 16 pixels left of where the
        // unpadded label would start.
        gfx.blit(graphics, gfx.glyph("folder", 12, Ui.SOFT),
                folderBtn.rect().x() + (folderBtn.rect().w() - font.width(T.t("gallery.folder"))) / 2 - 16,
                folderBtn.rect().y() + 8, 12, 12);

        drawWindow(graphics, mouseX, mouseY);
    }

    private void drawWindow(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        UiScreen.Rect window = window();
        gfx.blit(graphics, gfx.roundRect(window.w(), window.h(), 10,
                        Ui.WINDOW, Ui.CARD_LINE),
                window.x(), window.y(), window.w(), window.h());

        List<Shot> shots = filtered();
        // Two empty states: an empty folder, or none in this period. The wrapped hint (window
        // width minus 56, 11-pixel lines) appears only for an empty folder.
        if (shots.isEmpty()) {
            text(graphics, T.t(all.isEmpty() ? "gallery.empty" : "gallery.nonefilter"),
                    window.x() + 28, window.y() + 28, 1.3f, Ui.TEXT);
            if (all.isEmpty()) {
                List<FormattedCharSequence> hint = font.split(
                        Component.literal(T.t("gallery.empty.sub")), window.w() - 56);
                int hy = window.y() + 52;
                for (FormattedCharSequence part : hint) {
                    graphics.text(font, part, window.x() + 28, hy, Ui.MUTED, false);
                    hy += 11;
                }
            }
            return;
        }

        // The bounds check covers a list that shrank since the last layout().
        if (viewer >= 0 && viewer < shots.size()) {
            drawViewer(graphics, window, shots);
        } else {
            drawGrid(graphics, mouseX, mouseY, shots);
        }
    }

    private void drawGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY, List<Shot> shots) {
        Grid grid = grid(shots.size());
        // Clamped each frame, because a resize or a period change can lower totalRows below the
        // current scroll.
        scrollRow = Math.max(0, Math.min(scrollRow, Math.max(0, grid.totalRows() - grid.visRows())));
        int hoverIndex = cellAt(grid, shots.size(), mouseX, mouseY);

        int first = scrollRow * grid.cols();
        int last = Math.min(shots.size(), (scrollRow + grid.visRows()) * grid.cols());
        int scale = gfx.scale();
        for (int i = first; i < last; i++) {
            UiScreen.Rect cellRect = cell(grid, i);
            Shot shot = shots.get(i);

            // Size is requested in physical pixels (GUI size times scale), so the texture maps 1:1
            // onto the screen.
            Thumbs.Img img = Thumbs.get(shot, cellRect.w() * scale, cellRect.h() * scale, true, RADIUS * scale);
            Identifier id = null;
            if (img != null && img.image() != null) {
                String key = Thumbs.key(shot, cellRect.w() * scale, cellRect.h() * scale, true, RADIUS * scale);
                // Short-circuit: an already adopted key draws without spending budget. Otherwise
                // only the first three new adoptions per frame succeed, and the rest keep their
                // placeholder until a later frame.
                if (gfx.has(key) || adopted++ < ADOPTS_PER_FRAME) {
                    id = gfx.adopt(key, img.image());
                }
            }
            if (id != null) {
                gfx.blit(graphics, id, cellRect.x(), cellRect.y(), cellRect.w(), cellRect.h());
            } else {
                gfx.blit(graphics, gfx.roundRect(cellRect.w(), cellRect.h(), RADIUS,
                        Ui.CARD, Ui.CARD_LINE), cellRect.x(), cellRect.y(), cellRect.w(), cellRect.h());
                // FAILED is matched by identity and shows "?". A null result is still loading and
                // shows the image glyph.
                if (img == Thumbs.FAILED) {
                    text(graphics, "?", cellRect.x() + cellRect.w() / 2 - 2, cellRect.y() + cellRect.h() / 2 - 4, 1.0f, Ui.MUTED);
                } else {
                    gfx.blit(graphics, gfx.glyph("image", 18, Ui.DISABLED),
                            cellRect.x() + (cellRect.w() - 18) / 2, cellRect.y() + (cellRect.h() - 18) / 2, 18, 18);
                }
            }

            boolean hover = i == hoverIndex;
            if (hover) {
                gfx.blit(graphics, gfx.frame(cellRect.w(), cellRect.h(), RADIUS, 0, Ui.ACCENT),
                        cellRect.x(), cellRect.y(), cellRect.w(), cellRect.h());
            }
            // Fitted to the cell width minus 4 at scale 0.8, drawn 4 pixels below the thumbnail
            // inside the CAPTION space.
            String caption = fit(date(shot.time(), DATE_SHORT), cellRect.w() - 4, 0.8f);
            text(graphics, caption, cellRect.x() + 2, cellRect.y() + cellRect.h() + 4, 0.8f,
                    hover ? Ui.TEXT : Ui.MUTED);
        }

        if (grid.totalRows() > grid.visRows()) {
            UiScreen.Rect window = window();
            int track = window.h() - 28;
            // Example: track 272, 3 of 5 rows visible gives a thumb of 163. At scrollRow 1 it sits
            // (272-163)*1/2=54 below the track top.
            int thumb = Math.max(14, track * grid.visRows() / grid.totalRows());
            int ty = window.y() + 14
                    + (track - thumb) * scrollRow / Math.max(1, grid.totalRows() - grid.visRows());
            graphics.fill(window.x() + window.w() - 9, ty,
                    window.x() + window.w() - 7, ty + thumb, 0xFF3A3A45);
        }

        if (hoverIndex >= 0) {
            graphics.requestCursor(CursorTypes.POINTING_HAND);
            // File name next to the cursor.
            graphics.setTooltipForNextFrame(font,
                    Component.literal(shots.get(hoverIndex).file().getFileName().toString()), mouseX, mouseY);
        }
    }

    /**
     * Requests an uncropped fit-to-area image, keyed apart from grid thumbnails, so the grid and
     * viewer cache separately.
     */
    private void drawViewer(GuiGraphicsExtractor graphics, UiScreen.Rect window, List<Shot> shots) {
        Shot shot = shots.get(viewer);
        UiScreen.Rect image = viewArea();
        int scale = gfx.scale();

        // Header: name left, index right, info line below.
        String index = viewer + 1 + " / " + shots.size();
        // 80 pixels are kept clear on the right for the index counter.
        text(graphics, fit(shot.file().getFileName().toString(), window.w() - 28 - 80, 1.1f),
                window.x() + 14, window.y() + 12, 1.1f, Ui.TEXT);
        text(graphics, index, window.x() + window.w() - 14 - (int) (font.width(index) * 0.9f),
                window.y() + 14, 0.9f, Ui.MUTED);

        // The resolution appears in the info line only after the decode finishes; until then only
        // size and date show.
        Thumbs.Img full = Thumbs.get(shot, image.w() * scale, image.h() * scale, false, RADIUS * scale);
        StringBuilder info = new StringBuilder();
        if (full != null && full.image() != null) {
            info.append(full.srcW()).append("×").append(full.srcH()).append(" · ");
        }
        info.append(size(shot.size())).append(" · ").append(date(shot.time(), DATE));
        text(graphics, info.toString(), window.x() + 14, window.y() + 25, 0.85f, Ui.MUTED);

        gfx.blit(graphics, gfx.roundRect(image.w(), image.h(), RADIUS, Ui.INSET, Ui.CARD_LINE),
                image.x(), image.y(), image.w(), image.h());
        if (full != null && full.image() != null) {
            String key = Thumbs.key(shot, image.w() * scale, image.h() * scale, false, RADIUS * scale);
            // The viewer image is adopted every frame without touching the per-frame budget.
            Identifier id = gfx.adopt(key, full.image());
            // Physical pixels divided by scale give GUI units. The fitted image never exceeds the
            // area, so centering keeps it inside.
            int dw = full.image().getWidth() / scale;
            int dh = full.image().getHeight() / scale;
            gfx.blit(graphics, id, image.x() + (image.w() - dw) / 2, image.y() + (image.h() - dh) / 2, dw, dh);
        } else if (full == Thumbs.FAILED) {
            text(graphics, T.t("gallery.error"), image.x() + 14, image.y() + 14, 1.0f, Ui.DANGER);
        } else {
            text(graphics, T.t("loading"), image.x() + 14, image.y() + 14, 1.0f, Ui.MUTED);
        }

        // Viewer buttons share the window's bottom bar.
        drawIconButton(graphics, prevBtn, "chevleft");
        drawIconButton(graphics, nextBtn, "chevright");
        drawButton(graphics, openBtn, T.t("gallery.open"), SECONDARY);
        drawButton(graphics, deleteBtn, T.t("delete"), DANGER_KIND);
        drawButton(graphics, closeBtn, T.t("gallery.close"), PRIMARY);
    }

    private static String date(long millis, DateTimeFormatter formatter) {
        return formatter.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /**
     * Binary units with one decimal. Below 1 MB it shows whole KB with a minimum of 1, so 1536
     * bytes gives "1 KB" and 1572864 bytes gives "1.5 MB".
     */
    private static String size(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1f GB", bytes / 1024.0 / 1024 / 1024);
        }
        if (bytes >= 1024L * 1024) {
            return String.format(Locale.ROOT, "%.1f MB", bytes / 1024.0 / 1024);
        }
        return Math.max(1, bytes / 1024) + " KB";
    }

    /** Decodes thumbnails off-thread; UI reads cache only. {@link #FAILED} marks unreadable files. */
    private static final class Thumbs {

        /**
         * srcW and srcH are the source dimensions for the info line; image is the processed
         * output.
         */
        record Img(BufferedImage image, int srcW, int srcH) {}

        /**
         * Shared sentinel compared by identity; its null image separates it from a successful
         * decode.
         */
        static final Img FAILED = new Img(null, 0, 0);

        /**
         * Access-order LinkedHashMap (third argument true) makes this an LRU cache. It is
         * synchronized because pool threads write while the render thread reads.
         */
        private static final Map<String, Img> DONE = Collections.synchronizedMap(
                new LinkedHashMap<String, Img>(64, 0.75f, true) {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<String, Img> eldest) {
                        // Least recently used entries are evicted beyond 70.
                        return size() > 70;
                    }
                });

        /**
         * Keys with a decode in flight. add() returns false for a key already present, so each key
         * is submitted once.
         */
        private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

        /**
         * Two daemon threads, so pending decodes never keep the JVM alive.
         */
        private static final ExecutorService POOL = Executors.newFixedThreadPool(2, run -> {
            Thread thread = new Thread(run, "RootApp-Screenshots");
            thread.setDaemon(true);
            return thread;
        });

        static String key(Shot shot, int w, int h, boolean cropped, int radius) {
            // Path, modified time, target size, crop flag (c or f) and radius together identify
            // one rendered variant; drawing uses the same string when adopting textures.
            return shot.file() + "|" + shot.time() + "|" + w + "x" + h + (cropped ? "c" : "f") + radius;
        }

        /**
         * Never blocks: returns the cached result, or null after scheduling a decode on the first
         * miss. OutOfMemoryError is also caught and cached as FAILED, so that file is not retried
         * while the entry stays. Storing before removing from PENDING means a caller in between
         * sees the result instead of resubmitting.
         */
        static Img get(Shot shot, int w, int h, boolean cropped, int radius) {
            String key = key(shot, w, h, cropped, radius);
            Img cached = DONE.get(key);
            if (cached != null) {
                return cached;
            }
            if (PENDING.add(key)) {
                POOL.submit(() -> {
                    Img img;
                    try {
                        img = load(shot.file(), w, h, cropped, radius);
                    } catch (Exception | OutOfMemoryError e) {
                        img = FAILED;
                    }
                    DONE.put(key, img);
                    PENDING.remove(key);
                });
            }
            return null;
        }

        private static Img load(Path file, int w, int h, boolean cropped, int radius)
                throws IOException {
            BufferedImage src = ImageIO.read(file.toFile());
            // ImageIO.read gives null when no reader handles the file's format.
            if (src == null) {
                return FAILED;
            }
            int srcW = src.getWidth();
            int srcH = src.getHeight();

            int outW;
            int outH;
            int sx = 0;
            int sy = 0;
            int sw = srcW;
            int sh = srcH;

            // Example: a 1920x1080 source into a 238x132 cell has ratios 1.778 and 1.803. The
            // source is narrower, so the height is cropped to 1920/1.803=1064 and the crop is
            // offset by sy=8.
            if (cropped) {
                // Cell fit: center-crop to fill, then round — identical corners at any aspect.
                outW = w;
                outH = h;
                double srcRatio = (double) srcW / srcH;
                double dstRatio = (double) w / h;
                if (srcRatio > dstRatio) {
                    sw = Math.max(1, (int) (srcH * dstRatio));
                    sx = (srcW - sw) / 2;
                } else {
                    sh = Math.max(1, (int) (srcW / dstRatio));
                    sy = (srcH - sh) / 2;
                }
            } else {
                // Viewer: whole photo at the largest size that fits.
                double scale = Math.min((double) w / srcW, (double) h / srcH);
                // Example: a 1920x1080 source into a 960x600 area gives scale min(0.5, 0.556)=0.5,
                // so the output is 960x540.
                outW = Math.max(1, (int) (srcW * scale));
                outH = Math.max(1, (int) (srcH * scale));
            }

            // The crop region always lies inside the source, because the offsets are half of the
            // leftover width or height.
            BufferedImage crop = src.getSubimage(sx, sy, sw, sh);
            BufferedImage scaled = downscale(crop, outW, outH);

            // 1:1 with the target size so the GPU upload is pixel-perfect (no second resample).
            BufferedImage out = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The texture is anchored at 0,0 with the output size, so the scaled image maps pixel
            // for pixel. Filling an antialiased round rectangle then cuts soft corners.
            g.setPaint(new TexturePaint(scaled, new Rectangle(0, 0, outW, outH)));
            g.fill(new RoundRectangle2D.Float(0, 0, outW, outH, radius * 2f, radius * 2f));
            g.dispose();
            return new Img(out, srcW, srcH);
        }

        /** Multi-step halving downscale, then a final bicubic pass to the target size. */
        private static BufferedImage downscale(BufferedImage src, int w, int h) {
            BufferedImage current = src;
            // Halves while both halves still reach the target. Example: 1920x1064 to 238x132 goes
            // 960x532, 480x266, 240x133, then a bicubic pass to 238x132. When the image is
            // enlarged instead, the loop never runs.
            while (current.getWidth() / 2 >= w && current.getHeight() / 2 >= h) {
                current = draw(current, current.getWidth() / 2, current.getHeight() / 2,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            }
            return draw(current, w, h, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        }

        private static BufferedImage draw(BufferedImage src, int w, int h, Object interpolation) {
            // Each pass draws onto a fresh ARGB canvas, and drawImage scales to w by h with the
            // given interpolation.
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return out;
        }
    }
}
