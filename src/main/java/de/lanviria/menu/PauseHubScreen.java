/*
 * Runs the vanilla pause screen without drawing it, and shows its buttons as a styled column next
 * to a detail panel of session facts. layout initialises the vanilla screen at this screen's size
 * and reads back its visible labelled buttons in on-screen order. It registers one row per button,
 * and a click on a row fires that button by simulating a left click at its centre. Ticking,
 * closing, removal and pause status all pass through to the vanilla screen. A static weak map lets
 * other code find the hub built for a given vanilla pause screen.
 */
package de.lanviria.menu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Replaces vanilla's pause screen. This class runs the vanilla screen's {@code init}/{@code tick}
 * itself, reads its buttons back out of the child list, and fires them on click. The vanilla
 * buttons are never drawn here.
 */
final class PauseHubScreen extends ShellScreen {

    /**
     * Vanilla pause screen → its hub replacement; weakly keyed so entries die with the screen. The
     * hub is held weakly as well, since it holds its vanilla screen.
     */
    private static final Map<PauseScreen, WeakReference<PauseHubScreen>> OWNERS = new WeakHashMap<>();

    /**
     * Never drawn; it owns the real buttons whose callbacks the rows fire, and it receives every
     * lifecycle call passed on from here.
     */
    private final PauseScreen vanilla;

    /**
     * One row: the vanilla button it fires, its cleaned label, an icon name chosen from the
     * translation key, and whether it uses the danger colour (leaving the world or disconnecting).
     */
    private record Entry(AbstractWidget widget, String label, String glyph, boolean danger) {}

    /**
     * Rebuilt on every layout in the vanilla buttons' on-screen order; its size also drives
     * rowHeight.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Kept so drawBar can paint icons at their rectangles and compare them with the hovered
     * control.
     */
    private Btn galleryBtn, profilesBtn;

    PauseHubScreen(PauseScreen vanilla) {
        super(Component.literal(T.t("pause.title")), null);
        this.vanilla = vanilla;
        // Registering in the constructor lets ownerOf find this hub as soon as it exists, before
        // any layout has run.
        OWNERS.put(vanilla, new WeakReference<>(this));
    }

    /** The hub that replaced {@code pause}, if any. */
    static PauseHubScreen ownerOf(Screen pause) {
        // Returns null for any other screen, and also once the weakly held hub has been collected.
        WeakReference<PauseHubScreen> hub = pause instanceof PauseScreen p ? OWNERS.get(p) : null;
        return hub == null ? null : hub.get();
    }

    @Override
    public boolean isPauseScreen() {
        // Pausing behaviour stays exactly what the vanilla screen reports.
        return vanilla.isPauseScreen();
    }

    @Override protected String sectionTitle() { return T.t("pause.title"); }
    @Override protected String sectionSubtitle() { return sessionName(); }

    /**
     * Prefers the local world's level name, then the server entry's name, and falls back to a
     * generic title when neither exists or a read throws.
     */
    private String sessionName() {
        try {
            if (minecraft.getSingleplayerServer() != null) return minecraft.getSingleplayerServer().getWorldData().getLevelName();
            if (minecraft.getCurrentServer() != null) return minecraft.getCurrentServer().name;
        } catch (RuntimeException ignored) {
        }
        return T.t("pause.game");
    }

    /**
     * Y of the first row; the section caption is drawn 11 pixels above it.
     */
    private static final int LIST_TOP = 60;

    /** Rows shrink to fit a short window. */
    private int rowHeight() {
        // Math.max(1, ...) avoids dividing by zero with no entries. If 200 pixels remain and there
        // are 8 entries, stride is 25; with 4 entries, 50 clamps to 30; with 14 entries, 14 clamps
        // up to 18.
        int stride = (height - Ui.BAR_H - LIST_TOP - 8) / Math.max(1, entries.size());
        return Math.max(18, Math.min(30, stride));
    }

    @Override
    protected void layout() {
        // Must run first: it creates the buttons read from children() below, positioned for this
        // size.
        vanilla.init(width, height);
        // Cleared so a resize or re-init does not duplicate rows.
        entries.clear();
        List<AbstractWidget> vanillaButtons = new ArrayList<>();
        for (GuiEventListener gel : vanilla.children()) {
            // Only visible, labelled buttons become entries; other widgets stay behind the hub.
            if (gel instanceof Button w && w.visible && !w.getMessage().getString().isBlank()) vanillaButtons.add(w);
        }
        // Sorting by Y then X flattens side-by-side vanilla pairs into one column, left button
        // first.
        vanillaButtons.sort(Comparator.comparingInt(AbstractWidget::getY).thenComparingInt(AbstractWidget::getX));
        for (AbstractWidget w : vanillaButtons) {
            // A label with no translation key gets an empty key, which picks the default icon and
            // is never marked as danger.
            String key = w.getMessage().getContents() instanceof TranslatableContents tc ? tc.getKey() : "";
            entries.add(new Entry(w, clean(w.getMessage().getString()), glyphFor(key),
                    key.equals("menu.returnToMenu") || key.equals("menu.disconnect")));
        }

        int rh = rowHeight();
        for (int i = 0; i < entries.size(); i++) {
            final Entry e = entries.get(i);
            // This rectangle must equal the one drawContent builds, since hover highlighting
            // compares rectangles. The last supplier passes the vanilla button's current active
            // flag.
            add(new Rect(8, LIST_TOP + i * rh, 144, rh - 3), () -> press(e.widget()), null, () -> e.widget().active);
        }

        // On a 400 pixel wide screen the gallery icon starts at x 280 and the profiles icon at x
        // 256, each 20 pixels square.
        int by = height - Ui.BAR_H + 4;
        galleryBtn = add(new Rect(width - 92 - 28, by, 20, 20),
                () -> minecraft.gui.setScreen(new ScreenshotGalleryScreen(this)), T.t("gallery.title"));
        profilesBtn = add(new Rect(width - 92 - 52, by, 20, 20),
                () -> minecraft.gui.setScreen(new ProfilesScreen(this)), T.t("profiles.title"));
    }

    /** Drops a trailing ellipsis from vanilla labels. */
    private static String clean(String s) {
        // "Options..." becomes "Options"; only an ellipsis at the very end is removed, then
        // surrounding whitespace is stripped.
        return s.replaceAll("(\\.\\.\\.|…)$", "").strip();
    }

    /**
     * Unknown keys, including the empty one, fall through to the generic cube icon.
     */
    private static String glyphFor(String key) {
        return switch (key) {
            case "menu.returnToGame" -> "back";
            case "gui.advancements" -> "packs";
            case "gui.stats" -> "video";
            case "menu.options" -> "gear";
            case "menu.shareToLan" -> "globe";
            case "menu.returnToMenu", "menu.disconnect" -> "back";
            case "menu.sendFeedback", "menu.reportBugs" -> "chat";
            case "menu.playerReporting" -> "person";
            default -> "cube";
        };
    }

    /** Fire the vanilla button's own callback. */
    private void press(AbstractWidget w) {
        // Clicks at the widget's centre with button 0 and no modifiers, so the vanilla button's
        // own click handling runs its action.
        w.mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2d,
                w.getY() + w.getHeight() / 2d, new MouseButtonInfo(0, 0)), false);
    }

    /** Closing is delegated to the vanilla pause screen. */
    @Override
    public void onClose() {
        vanilla.onClose();
    }

    @Override
    public void tick() {
        // Keeps the vanilla screen's per-tick updates running although it is never displayed.
        vanilla.tick();
    }

    @Override
    public void removed() {
        // The vanilla screen is told first, then this screen's own cleanup runs.
        vanilla.removed();
        super.removed();
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float tick) {
        text(g, T.t("pause.menu"), 14, LIST_TOP - 11, 0.8f, Ui.MUTED);

        int rh = rowHeight();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            Rect r = new Rect(8, LIST_TOP + i * rh, 144, rh - 3);
            // A disabled row never highlights. An active one highlights only when the hovered
            // control's rectangle equals this row's rectangle.
            boolean hot = e.widget().active && this.hovered != null && this.hovered.rect().equals(r);
            if (hot) gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, e.danger() ? 0x30E5484D : Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
            // Precedence: disabled beats danger beats normal; the icon below follows the same rule
            // with a softer normal colour.
            int fg = !e.widget().active ? Ui.DISABLED : e.danger() ? Ui.DANGER : Ui.TEXT;
            // At the minimum 18 pixel row the rectangle is 15 high, giving a 9 pixel icon; from 20
            // pixels upward it stays 14.
            int glyph = Math.min(14, r.h() - 6);
            gfx.blit(g, gfx.glyph(e.glyph(), glyph, !e.widget().active ? Ui.DISABLED : e.danger() ? Ui.DANGER : Ui.SOFT), r.x() + 10, r.y() + (r.h() - glyph) / 2, glyph, glyph);
            // Long labels shrink instead of pushing into the detail panel.
            float fs = font.width(e.label()) > r.w() - 38 ? 0.85f : 1f;
            // Centred on the scaled 8 pixel line height: at 0.85 scale that is 6, so a 27 high row
            // gets an offset of 10.
            text(g, fit(e.label(), r.w() - 38, fs), r.x() + 32, r.y() + (r.h() - (int) (8 * fs)) / 2, fs, fg);
        }

        // Detail window
        drawWindow(g);
    }

    @Override
    protected void drawBar(GuiGraphicsExtractor g, int mx, int my) {
        barIcon(g, galleryBtn, "image");
        barIcon(g, profilesBtn, "sliders");
    }

    private void barIcon(GuiGraphicsExtractor g, Btn b, String glyph) {
        Rect r = b.rect();
        // Compared by identity with the hovered control, unlike rows, which compare rectangles.
        boolean hot = hovered == b;
        gfx.blit(g, gfx.roundRect(r.w(), r.h(), 5, hot ? Ui.CARD_HI : Ui.CARD, hot ? Ui.ACCENT : Ui.CARD_LINE), r.x(), r.y(), r.w(), r.h());
        gfx.blit(g, gfx.glyph(glyph, 12, Ui.SOFT), r.x() + 4, r.y() + 4, 12, 12);
    }

    private void drawWindow(GuiGraphicsExtractor g) {
        Rect w = window();
        gfx.blit(g, gfx.roundRect(w.w(), w.h(), 10, Ui.WINDOW, Ui.CARD_LINE), w.x(), w.y(), w.w(), w.h());
        int x = w.x() + 24, iw = w.w() - 48, y = w.y() + 24;

        boolean sp = minecraft.getSingleplayerServer() != null;
        // Counts as multiplayer only when no integrated server runs, so a local world opened to
        // LAN still reads as single-player.
        boolean mp = !sp && minecraft.getCurrentServer() != null;

        text(g, fit(sessionName(), iw, 1.6f), x, y + 2, 1.6f, Ui.TEXT);
        // status dot
        gfx.blit(g, gfx.dot(8, Ui.GREEN), x, y + 30, 8, 8);
        text(g, mp ? T.t("pause.connected") + minecraft.getCurrentServer().ip : T.t("pause.sp"), x + 14, y + 29, 1f, Ui.SOFT);

        // Three cards per row with 8 pixel gaps: an inner width of 316 gives cards 100 wide at x,
        // x+108 and x+216. The second row sits 52 pixels lower.
        int sw = (iw - 16) / 3, sy = y + 56;
        stat(g, x, sy, sw, T.t("stat.gamemode"), gameMode());
        stat(g, x + sw + 8, sy, sw, T.t("stat.difficulty"), difficulty());
        stat(g, x + 2 * (sw + 8), sy, sw, "DIMENSION", dimension());
        stat(g, x, sy + 44 + 8, sw, "POSITION", position());
        stat(g, x + sw + 8, sy + 44 + 8, sw, T.t("stat.players"), players());
        stat(g, x + 2 * (sw + 8), sy + 44 + 8, sw, "PING", ping());

        // Places the tip box 16 pixels below the second row of cards.
        int ty = sy + 44 + 8 + 44 + 16;
        gfx.blit(g, gfx.roundRect(iw, 44, 8, Ui.INSET, Ui.CARD_LINE), x, ty, iw, 44);
        text(g, T.t("tip"), x + 12, ty + 8, 0.75f, Ui.MUTED);
        text(g, fit(T.t("pause.tip"), iw - 24, 1f), x + 12, ty + 22, 1f, Ui.SOFT);
    }

    private void stat(GuiGraphicsExtractor g, int x, int y, int w, String label, String value) {
        gfx.blit(g, gfx.roundRect(w, 44, 8, Ui.CARD, Ui.CARD_LINE), x, y, w, 44);
        text(g, label, x + 12, y + 9, 0.75f, Ui.MUTED);
        // A null or blank value shows a dash, matching the readers' fallback.
        text(g, fit(value == null || value.isBlank() ? "–" : value, w - 24, 1.1f), x + 12, y + 23, 1.1f, Ui.TEXT);
    }

    // ---- Session facts: every read is wrapped. ----

    private String gameMode() {
        // Each reader catches RuntimeException, including a NullPointerException from an absent
        // player, level or connection, and returns a dash, so one card blanks instead of the draw
        // failing.
        try { return minecraft.gameMode.getPlayerMode().getShortDisplayName().getString(); }
        catch (RuntimeException e) { return "–"; }
    }

    private String difficulty() {
        try { return minecraft.level.getDifficulty().getDisplayName().getString(); }
        catch (RuntimeException e) { return "–"; }
    }

    private String dimension() {
        try {
            String p = minecraft.level.dimension().identifier().getPath();
            // Capitalises the first letter and turns underscores into spaces: "the_nether" becomes
            // "The nether".
            return p.isEmpty() ? "–" : Character.toUpperCase(p.charAt(0)) + p.substring(1).replace('_', ' ');
        } catch (RuntimeException e) { return "–"; }
    }

    private String position() {
        try {
            // The int cast truncates toward zero, so an x of -3.7 shows as -3.
            return (int) minecraft.player.getX() + ", " + (int) minecraft.player.getY() + ", " + (int) minecraft.player.getZ();
        } catch (RuntimeException e) { return "–"; }
    }

    private String players() {
        try { return String.valueOf(minecraft.getConnection().getOnlinePlayers().size()); }
        catch (RuntimeException e) { return "–"; }
    }

    private String ping() {
        try {
            PlayerInfo me = minecraft.getConnection().getPlayerInfo(minecraft.player.getUUID());
            // Shows a dash when the player has no entry, and in single-player even when one
            // exists.
            return me == null || minecraft.getSingleplayerServer() != null ? "–" : me.getLatency() + " ms";
        } catch (RuntimeException e) { return "–"; }
    }
}
