/*
 * Shows a left-hand list of saved settings profiles from SettingsProfiles and a detail window for
 * the selected one, with buttons that create, apply, update, rename or delete profiles and undo
 * the last apply. layout() reloads the list, repairs the selection, scrolls it into view and
 * registers click areas, while drawContent() and drawWindow() paint the same rows and the selected
 * profile's details. The selection is kept as an id string, so it survives reloading the list. The
 * diff, options and root properties of that profile are cached by id and cleared by setting
 * cachedFor to null after any action that changes state or selection. Actions open prompt or
 * confirm screens whose callbacks call SettingsProfiles and then show a toast.
 */
package de.lanviria.menu;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The "Profiles" screen: save the current settings under a name, see how a
 * profile differs from the current state and apply, update, rename or delete it.
 */
final class ProfilesScreen extends ShellScreen {

    /**
     * Row height, gap between rows and y of the first row. layout() and drawContent() both place
     * row i at HEAD + (i - scroll) * 35, so click areas and painted rows line up.
     */
    private static final int ROW_H = 30, ROW_GAP = 5, HEAD = 60;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter DATE_SHORT = DateTimeFormatter.ofPattern("dd.MM.yy");

    private List<SettingsProfiles.Profile> profiles = List.of();
    /**
     * Id of the selected profile, or null when the list is empty. It is stored as an id rather
     * than an index so refresh() can keep it across a reload.
     */
    private String selectedId;
    /**
     * Index of the first shown row, kept within 0..size-visible by layout() and mouseScrolled().
     */
    private int scroll;
    /** The selection layout() last scrolled into view; the wheel may then move the list away from it. */
    private String scrolledTo;

    private UiScreen.Btn newBtn, applyBtn, updateBtn, renameBtn, deleteBtn, undoBtn;
    // the changes/state for the selected profile are heavier to compute (diff),
    // so they get cached until the selection or the state changes
    private String cachedFor;
    private List<SettingsProfiles.Change> cachedChanges = List.of();
    private Map<String, String> cachedOptions = Map.of();
    private Properties cachedRoot = new Properties();

    ProfilesScreen(Screen parent) {
        super(Component.literal(T.t("profiles.title")), parent);
    }

    @Override
    protected String sectionTitle() {
        return T.t("profiles.title");
    }

    @Override
    protected String sectionSubtitle() {
        int count = profiles.size();
        // Only a count of exactly 1 uses the singular key; 0 and larger counts use the plural one.
        return T.t(count == 1 ? "profiles.count.one" : "profiles.count", count);
    }

    /**
     * Finds the profile whose id equals selectedId by linear scan. It returns null when selectedId
     * is null or no longer in the list, which the buttons and drawWindow() treat as no selection.
     */
    private SettingsProfiles.Profile selected() {
        for (SettingsProfiles.Profile p : profiles) {
            if (p.id().equals(selectedId)) return p;
        }
        return null;
    }

    /**
     * Reloads the list and drops the cache. A selection that still exists is kept; otherwise the
     * active profile is chosen, then the first profile, and with an empty list selectedId stays
     * null.
     */
    private void refresh() {
        profiles = SettingsProfiles.list();
        cachedFor = null;
        if (selected() == null) {
            String active = RootAppState.get().activeProfile;
            selectedId = null;
            for (SettingsProfiles.Profile p : profiles) {
                if (p.id().equals(active)) selectedId = p.id();
            }
            if (selectedId == null && !profiles.isEmpty()) selectedId = profiles.get(0).id();
        }
    }

    private void loadDetails(SettingsProfiles.Profile profile) {
        // Returns at once when the cache already holds this profile, so the diff runs once per
        // selection or state change rather than every frame.
        if (profile.id().equals(cachedFor)) return;
        cachedFor = profile.id();
        cachedChanges = SettingsProfiles.changes(profile);
        cachedOptions = SettingsProfiles.options(profile.dir());
        cachedRoot = SettingsProfiles.rootApp(profile.dir());
    }

    /** How many list rows fit between the header area and the "+ New profile" button. */
    private int visibleRows() {
        int listBottom = height - Ui.BAR_H - 46;
        // Adding ROW_GAP counts the last row, which needs no gap after it: 135 px between HEAD and
        // the list bottom gives (135 + 5) / 35 = 4 rows, that is 4 * 30 + 3 * 5. At least one row
        // is reported even on a tiny screen.
        return Math.max(1, (listBottom - HEAD + ROW_GAP) / (ROW_H + ROW_GAP));
    }

    @Override
    protected void layout() {
        // Reloading first lets refresh() repair the selection before its index is looked up below.
        refresh();
        int visible = visibleRows();
        int selIndex = indexOf(selectedId);
        // First clamp scroll to 0..size-visible, then, when the selection has changed, scroll just
        // enough to show the selected row. For example, with 4 visible and selection 6 from scroll
        // 0, scroll becomes 3 and rows 3..6 are shown.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, profiles.size() - visible)));
        // Auto-scroll happens only when the selection differs from the one last scrolled to, so a
        // wheel scroll that moved the selected row out of view is not undone on the next layout.
        if (selIndex >= 0 && !selectedId.equals(scrolledTo)) {
            if (selIndex < scroll) scroll = selIndex;
            else if (selIndex >= scroll + visible) scroll = selIndex - visible + 1;
        }
        scrolledTo = selectedId;

        // Only visible rows get click areas. Each click stores its profile id and clears the cache
        // so the window shows that profile's diff.
        for (int i = scroll; i < Math.min(profiles.size(), scroll + visible); i++) {
            String id = profiles.get(i).id();
            UiScreen.Rect row = new UiScreen.Rect(8, HEAD + (i - scroll) * (ROW_H + ROW_GAP), 144, ROW_H);
            add(row, () -> {
                selectedId = id;
                cachedFor = null;
            }, null);
        }

        newBtn = add(new UiScreen.Rect(8, height - Ui.BAR_H - 38, 144, 28), this::saveNew, null);

        UiScreen.Rect win = window();
        // The same y is used as btnY in drawWindow, where the change list ends 14 px above
        // it.
        int by = win.y() + win.h() - 24 - 28;
        // Four equal buttons with 8 px gaps, each between 70 and 130 px wide; for a 500 px window,
        // (500 - 72) / 4 = 107.
        int bw = Math.max(70, Math.min(130, (win.w() - 48 - 24) / 4));
        int bx = win.x() + 24;
        // The last argument is true only while a profile is selected, matching the null checks
        // inside the action methods.
        applyBtn = add(new UiScreen.Rect(bx, by, bw, 28), this::apply, null, () -> selected() != null);
        updateBtn = add(new UiScreen.Rect(bx + bw + 8, by, bw, 28), this::update, null, () -> selected() != null);
        renameBtn = add(new UiScreen.Rect(bx + 2 * (bw + 8), by, bw, 28), this::rename, null, () -> selected() != null);
        deleteBtn = add(new UiScreen.Rect(bx + 3 * (bw + 8), by, bw, 28), this::delete, null, () -> selected() != null);

        // Placed in the bottom bar, 220 px left of the right edge. Its condition is
        // SettingsProfiles.hasUndo(), the same check drawBar() uses before drawing it.
        undoBtn = add(new UiScreen.Rect(width - 92 - 8 - 120, height - Ui.BAR_H + 4, 120, 20), this::undo, null,
                SettingsProfiles::hasUndo);
    }

    private int indexOf(String id) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hx, double vy) {
        // Wheel input over the left column scrolls the profile list, but only when the list has
        // more profiles than fit.
        if (mx < Ui.SIDEBAR_W) {
            int visible = visibleRows();
            if (profiles.size() > visible) {
                // signum maps any wheel delta to -1, 0 or 1, so wheel up (positive vy) lowers
                // scroll by one row. The result is clamped to 0..size-visible; with 10 profiles
                // and 4 visible it stays within 0..6.
                int next = (int) Math.max(0, Math.min(profiles.size() - visible, scroll - Math.signum(vy)));
                if (next != scroll) {
                    scroll = next;
                    rebuildWidgets();
                }
                // The event is consumed even at either end, so it does not fall through to super.
                return true;
            }
        }
        return super.mouseScrolled(mx, my, hx, vy);
    }

    // actions

    private void saveNew() {
        // The validator returns an error text for a taken name and null to accept it.
        minecraft.gui.setScreen(new TextPromptScreen(this, T.t("profiles.new.title"), T.t("profiles.name"), "",
                T.t("save"), name -> SettingsProfiles.nameTaken(name, null) ? T.t("profiles.name.taken") : null,
                name -> {
                    try {
                        // Selecting the new id lets the next layout() scroll to it, because it
                        // differs from scrolledTo.
                        selectedId = SettingsProfiles.create(name).id();
                        toast("profiles.saved", name);
                    } catch (IOException e) {
                        toast("profiles.error", "");
                    }
                }));
    }

    private void apply() {
        SettingsProfiles.Profile profile = selected();
        if (profile == null) return;
        try {
            SettingsProfiles.apply(profile);
            toast("profiles.applied", profile.name());
        } catch (IOException | RuntimeException e) {
            toast("profiles.error", "");
        }
        cachedFor = null; // the state changed -> compute diff again
        rebuildWidgets();
    }

    private void undo() {
        try {
            // Applies the profile SettingsProfiles keeps for undo, with the same error handling
            // and cache reset as apply().
            SettingsProfiles.apply(SettingsProfiles.undoProfile());
            toast("profiles.undone", "");
        } catch (IOException | RuntimeException e) {
            toast("profiles.error", "");
        }
        cachedFor = null;
        rebuildWidgets();
    }

    private void update() {
        SettingsProfiles.Profile profile = selected();
        if (profile == null) return;
        minecraft.gui.setScreen(new ConfirmScreen(this, T.t("profiles.update"),
                T.t("profiles.update.ask", profile.name()), T.t("profiles.update"), false, () -> {
                    try {
                        SettingsProfiles.update(profile);
                        toast("profiles.saved", profile.name());
                    } catch (IOException e) {
                        toast("profiles.error", "");
                    }
                    // Cleared whether or not the update failed, so the diff is recomputed against
                    // whatever was saved.
                    cachedFor = null;
                }));
    }

    private void rename() {
        SettingsProfiles.Profile profile = selected();
        if (profile == null) return;
        minecraft.gui.setScreen(new TextPromptScreen(this, T.t("profiles.rename.title"), T.t("profiles.name"),
                profile.name(), T.t("save"),
                name -> SettingsProfiles.nameTaken(name, profile.id()) ? T.t("profiles.name.taken") : null,
                name -> {
                    try {
                        // A successful rename shows no toast; only a failure does.
                        SettingsProfiles.rename(profile, name);
                    } catch (IOException e) {
                        toast("profiles.error", "");
                    }
                }));
    }

    private void delete() {
        SettingsProfiles.Profile profile = selected();
        if (profile == null) return;
        minecraft.gui.setScreen(new ConfirmScreen(this, T.t("profiles.delete.title"),
                T.t("profiles.delete.ask", profile.name()), T.t("delete"), true, () -> {
                    try {
                        SettingsProfiles.delete(profile);
                        // Clearing the id makes refresh() fall back to the active or first
                        // profile. If the delete fails, the old selection stays.
                        selectedId = null;
                    } catch (IOException e) {
                        toast("profiles.error", "");
                    }
                }));
    }

    /**
     * Error toasts get an empty message line, so the name is ignored for them. Other keys take a
     * second text from key + ".msg" with the name filled in.
     */
    private void toast(String key, String name) {
        SystemToast.add(minecraft.gui.toastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal(T.t(key)), Component.literal(key.equals("profiles.error") ? "" : T.t(key + ".msg", name)));
    }

    // rendering

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // column title
        text(g, T.t("profiles.list"), 14, 49, 0.8f, Ui.MUTED);

        // Read once per frame. The active profile gets an accent icon and the active label instead
        // of its date.
        String activeId = RootAppState.get().activeProfile;
        int visible = visibleRows();
        for (int i = scroll; i < Math.min(profiles.size(), scroll + visible); i++) {
            SettingsProfiles.Profile profile = profiles.get(i);
            UiScreen.Rect r = new UiScreen.Rect(8, HEAD + (i - scroll) * (ROW_H + ROW_GAP), 144, ROW_H);
            boolean sel = profile.id().equals(selectedId);
            gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, sel ? Ui.SEL : Ui.CARD, sel ? Ui.ACCENT : 0), r.x(), r.y(), r.w(), r.h());
            // Hover is detected by comparing rects. This relies on r being built with the same
            // values as the click area in layout().
            if (!sel && hovered != null && hovered.rect().equals(r)) {
                gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
            }
            gfx.blit(g, gfx.glyph("sliders", 14, profile.id().equals(activeId) ? Ui.ACCENT_TEXT : Ui.SOFT), r.x() + 8, r.y() + 8, 14, 14);
            text(g, fit(profile.name(), r.w() - 36, 1f), r.x() + 30, r.y() + 5, 1f, Ui.TEXT);
            text(g, profile.id().equals(activeId) ? T.t("profiles.active") : date(profile.updated(), DATE_SHORT),
                    r.x() + 30, r.y() + 17, 0.85f, profile.id().equals(activeId) ? Ui.GREEN : Ui.MUTED);
        }
        if (profiles.size() > visible) {
            // Thumb size and position are proportional. With 10 profiles and 4 visible: track =
            // 135, barH = max(12, 135 * 4 / 10) = 54, and at the last scroll of 6, barY = 60 + 81
            // * 6 / 6 = 141, so the thumb ends at the track's bottom.
            int track = visible * (ROW_H + ROW_GAP) - ROW_GAP;
            int barH = Math.max(12, track * visible / profiles.size());
            int barY = HEAD + (track - barH) * scroll / Math.max(1, profiles.size() - visible);
            g.fill(155, barY, 157, barY + barH, 0xFF3A3A45);
        }
        if (profiles.isEmpty()) {
            text(g, T.t("profiles.none"), 14, HEAD + 4, 0.95f, Ui.MUTED);
        }

        drawButton(g, newBtn, fit(T.t("profiles.new"), newBtn.rect().w() - 12, 1f), SECONDARY);

        drawWindow(g);
    }

    @Override
    protected void drawBar(GuiGraphicsExtractor g, int mx, int my) {
        if (SettingsProfiles.hasUndo()) {
            drawButton(g, undoBtn, T.t("profiles.undo"), SECONDARY);
        }
    }

    private static String date(long millis, DateTimeFormatter fmt) {
        // Zero or negative timestamps render as a dash instead of a formatted epoch time.
        if (millis <= 0) return "–";
        // Uses the system time zone, so the same stored timestamp can read differently on machines
        // in other zones.
        return fmt.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private void drawWindow(GuiGraphicsExtractor g) {
        UiScreen.Rect win = window();
        gfx.blit(g, gfx.roundRect(win.w(), win.h(), 10, Ui.WINDOW, Ui.CARD_LINE), win.x(), win.y(), win.w(), win.h());

        SettingsProfiles.Profile profile = selected();
        // With no selection, only a title and a wrapped hint are drawn, and loadDetails() is never
        // reached with null.
        if (profile == null) {
            text(g, T.t("profiles.empty"), win.x() + 28, win.y() + 28, 1.3f, Ui.TEXT);
            int y = win.y() + 52;
            for (FormattedCharSequence line : font.split(Component.literal(T.t("profiles.empty.sub")), win.w() - 56)) {
                g.text(font, line, win.x() + 28, y, Ui.MUTED, false);
                y += 11;
            }
            return;
        }
        // Computes the diff, options and root properties only on the first frame after the
        // selection or state changed.
        loadDetails(profile);

        int x = win.x() + 24, y = win.y() + 24, w = win.w() - 48;

        // head: icon, name, date, status
        boolean active = profile.id().equals(RootAppState.get().activeProfile);
        gfx.blit(g, gfx.roundRect(64, 64, 16, Ui.SEL, Ui.ACCENT), x, y, 64, 64);
        gfx.blit(g, gfx.glyph("sliders", 32, Ui.ACCENT_TEXT), x + 16, y + 16, 32, 32);

        text(g, fit(profile.name(), w - 80, 1.6f), x + 80, y + 4, 1.6f, Ui.TEXT);
        text(g, T.t("profiles.savedat", date(profile.updated(), DATE)), x + 80, y + 28, 1f, Ui.MUTED);
        gfx.blit(g, gfx.dot(8, active ? Ui.GREEN : Ui.MUTED), x + 80, y + 48, 8, 8);
        text(g, active ? T.t("profiles.active") : T.t("profiles.inactive"), x + 94, y + 48, 1f, active ? Ui.GREEN : Ui.MUTED);

        // state
        int sy = y + 80, sgap = 8, sw = (w - 2 * sgap) / 3;
        stat(g, x, sy, sw, T.t("stat.language"), cachedOptions.getOrDefault("lang", "–"));
        stat(g, x + (sw + sgap), sy, sw, T.t("stat.render"), cachedOptions.getOrDefault("renderDistance", "–"));
        // The look card shows a dash when the profile has no root properties. Otherwise missing
        // keys fall back to blue and dark before translation.
        String look = cachedRoot.isEmpty() ? "–"
                : T.t("accent." + cachedRoot.getProperty("accent", "blue")) + " · "
                + T.t("design." + cachedRoot.getProperty("design", "dark"));
        stat(g, x + 2 * (sw + sgap), sy, sw, T.t("stat.look"), look);

        // change list
        int listY = sy + 44 + 12;
        int btnY = win.y() + win.h() - 24 - 28;
        int listH = btnY - 14 - listY;
        // When the list would be shorter than 40 px, nothing further is drawn, including the four
        // action buttons at the end.
        if (listH < 40) return;

        gfx.blit(g, gfx.roundRect(w, listH, 8, Ui.INSET, Ui.CARD_LINE), x, listY, w, listH);
        text(g, T.t("profiles.changes") + (cachedChanges.isEmpty() ? "" : "  (" + cachedChanges.size() + ")"),
                x + 12, listY + 8, 0.75f, Ui.MUTED);

        if (cachedChanges.isEmpty()) {
            text(g, T.t("profiles.nochanges"), x + 12, listY + 22, 1f, Ui.SOFT);
        } else {
            int rowH = 11;
            // Rows fit below the box's 22 px title area, and on overflow the last fitting row is
            // used for the "more" line. For listH 100, most = 70 / 11 = 6, so 9 changes show 5
            // rows plus "4 more".
            int most = Math.max(1, (listH - 30) / rowH);
            boolean hasOverflow = cachedChanges.size() > most;
            int shown = hasOverflow ? most - 1 : cachedChanges.size();
            for (int i = 0; i < shown; i++) {
                SettingsProfiles.Change c = cachedChanges.get(i);
                int ry = listY + 22 + i * rowH;
                // A key_ prefix is stripped for display only, e.g. key_jump shows as jump.
                String key = c.key().startsWith("key_") ? c.key().substring(4) : c.key();
                // The key column is at most 150 px and at most half the width. The rest is split
                // into equal current and profile columns around the arrow.
                int kw = Math.min(w / 2 - 12, 150);
                text(g, fit(key, kw, 0.9f), x + 12, ry, 0.9f, Ui.SOFT);
                text(g, fit(c.current(), (w - 24 - kw) / 2 - 12, 0.9f)
                        + "  →  " + fit(c.profile(), (w - 24 - kw) / 2 - 12, 0.9f), x + 12 + kw + 8, ry, 0.9f, Ui.TEXT);
            }
            if (hasOverflow) {
                text(g, T.t("profiles.more", cachedChanges.size() - shown), x + 12, listY + 22 + shown * rowH,
                        0.9f, Ui.MUTED);
            }
        }

        drawButton(g, applyBtn, T.t("profiles.apply"), PRIMARY);
        drawButton(g, updateBtn, T.t("profiles.update"), SECONDARY);
        drawButton(g, renameBtn, T.t("profiles.rename"), SECONDARY);
        drawButton(g, deleteBtn, T.t("delete"), DANGER_KIND);
    }

    private void stat(GuiGraphicsExtractor g, int x, int y, int w, String label, String value) {
        // Stat cards are 44 px high, the same height drawWindow() adds before placing the change
        // list.
        gfx.blit(g, gfx.roundRect(w, 44, 8, Ui.CARD, Ui.CARD_LINE), x, y, w, 44);
        text(g, label, x + 12, y + 9, 0.75f, Ui.MUTED);
        text(g, fit(value, w - 24, 1.1f), x + 12, y + 23, 1.1f, Ui.TEXT);
    }

}
