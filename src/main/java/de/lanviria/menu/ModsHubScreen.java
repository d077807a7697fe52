/*
 * Mods page of the shell. It lists every loaded mod, sorted by lowercase display name and narrowed
 * by a search box, in a scrollable left column. The window area shows the selected mod's logo, id,
 * status, version, author, license and wrapped description. The mod list is read once in the
 * constructor. shown, scroll and selectedId are the state shared by layout, the search responder,
 * mouse scrolling and drawing. The row buttons are rebuilt whenever the filter or scroll changes,
 * while the config, website and update buttons stay in place and get their enabled state from the
 * selection.
 */
package de.lanviria.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/** Browse and inspect loaded mods, open their config screen or website. */
final class ModsHubScreen extends ShellScreen {
    private final List<IModInfo> all = new ArrayList<>();
    /**
     * Logo cache keyed by mod id. An empty array marks a mod without a readable logo, so a failed
     * read is not retried.
     */
    private final Map<String, byte[]> logos = new HashMap<>();
    private List<IModInfo> shown = new ArrayList<>();
    private String filter = "";
    /**
     * The selection is held by id, not index, so it survives filtering and scrolling. selected()
     * searches all, so a selection hidden by the filter still shows in the window.
     */
    private String selectedId;
    private int scroll;
    private EditBox search;
    private UiScreen.Btn configBtn;
    private UiScreen.Btn siteBtn;
    private UiScreen.Btn updateBtn;

    ModsHubScreen(Screen parent) {
        super(Component.literal("Mods"), parent);
        all.addAll(ModList.get().getMods());
        all.sort(Comparator.comparing(m -> m.getDisplayName().toLowerCase(Locale.ROOT)));
        applyFilter();
        // With no mods at all, selectedId stays null and the window shows the placeholder text.
        if (!shown.isEmpty()) selectedId = shown.get(0).getModId();
    }

    @Override protected String sectionTitle() { return "Mods"; }
    @Override protected String sectionSubtitle() {
        int n = all.size();
        // The singular key is used only when exactly one mod is loaded.
        return T.t(n == 1 ? "mods.count.one" : "mods.count", n);
    }

    private void applyFilter() {
        // Display names are lowercased before matching, but mod ids are matched as they are. For
        // example, typing "JEI" becomes "jei" and matches a mod whose id is "jei".
        String f = filter.toLowerCase(Locale.ROOT).strip();
        shown = new ArrayList<>();
        for (IModInfo m : all) {
            if (f.isEmpty()
                    || m.getDisplayName().toLowerCase(Locale.ROOT).contains(f)
                    || m.getModId().contains(f)) {
                shown.add(m);
            }
        }
    }

    private IModInfo selected() {
        for (IModInfo m : all) if (m.getModId().equals(selectedId)) return m;
        return null;
    }

    /** Logo bytes from the owning jar (cached, empty when none). */
    private byte[] logo(IModInfo mod) {
        // Any exception while reading the jar yields an empty array, and that result is cached
        // like any other.
        return logos.computeIfAbsent(mod.getModId(), id -> {
            try {
                IModFile file = mod.getOwningFile().getFile();
                String name = mod.getLogoFile().orElse(null);
                if (name == null) return new byte[0];
                JarContents contents = file.getContents();
                return contents.containsFile(name) ? contents.readFile(name) : new byte[0];
            } catch (Exception e) {
                return new byte[0];
            }
        });
    }

    /** Logo bytes, or null when the mod has none. */
    private byte[] logoOrNull(IModInfo mod) {
        byte[] b = logo(mod);
        // Turns the cache's empty marker into null for the icon builder.
        return b.length == 0 ? null : b;
    }

    private static final int LIST_TOP = 60;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 5;

    private int visibleRows() {
        int avail = height - Ui.BAR_H - 46 - LIST_TOP; // list area between header and search field
        // One gap is added because the last row needs none. For example, avail 200 gives
        // (200+5)/35 = 5 rows, which take 5*30+4*5 = 170 px. The result is never below 1.
        return Math.max(1, (avail + ROW_GAP) / (ROW_H + ROW_GAP));
    }

    @Override
    protected void layout() {
        clearWidgets();
        // layout clears all widgets, so the search box is recreated here and refilled with the
        // current filter.
        search = new EditBox(font, 8, height - Ui.BAR_H - 34, 144, 22, Component.literal(T.t("search")));
        search.setHint(Component.literal(T.t("mods.search")));
        search.setValue(filter);
        // The responder resets the scroll and moves the selection to the first match when the old
        // one is filtered out. It then rebuilds only the row buttons, so the EditBox being typed
        // into is not replaced. When nothing matches, the old selection is kept.
        search.setResponder(value -> {
            filter = value;
            applyFilter();
            scroll = 0;
            if (!shown.isEmpty() && shown.stream().noneMatch(m -> m.getModId().equals(selectedId))) {
                selectedId = shown.get(0).getModId();
            }
            rebuildAfterFilter();
        });
        addRenderableWidget(search);

        int visible = visibleRows();
        int sel = indexInShown();
        // Scroll is clamped to 0..size-visible and then moved so that the selected row is in view.
        // For example, with 20 mods, 5 visible rows and selection 12, a scroll of 0 becomes 8.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - visible)));
        if (sel >= 0) {
            if (sel < scroll) scroll = sel;
            else if (sel >= scroll + visible) scroll = sel - visible + 1;
        }
        // List index i goes to slot i - scroll. Each click lambda looks up idx in shown, so the
        // row buttons must be rebuilt whenever shown changes.
        for (int i = scroll; i < Math.min(shown.size(), scroll + visible); i++) {
            final int idx = i;
            add(new UiScreen.Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP),
                    144, ROW_H), () -> selectedId = shown.get(idx).getModId(), null);
        }
        UiScreen.Rect w = window();
        int btnY = w.y() + w.h() - 24 - 28;
        configBtn = add(new UiScreen.Rect(w.x() + 24, btnY, 128, 28), this::openConfig, null,
                () -> configFactory(selected()) != null);
        // The update button takes the width left after the config and site buttons and their gaps,
        // up to 150 px.
        int uw = Math.min(150, w.w() - 48 - 128 - 100 - 16);
        updateBtn = add(new UiScreen.Rect(w.x() + 24 + 128 + 8 + 100 + 8, w.y() + w.h() - 24 - 28, uw, 28),
                () -> Util.getPlatform().openUri("https://www.curseforge.com/projects/1744371"), null,
                () -> selected() != null && isSelf(selected()) && UpdateHint.outdated());
        siteBtn = add(new UiScreen.Rect(w.x() + 24 + 136, btnY, 100, 28), this::openSite, null,
                () -> selected() != null && selected().getModURL().isPresent());
    }

    private void rebuildAfterFilter() {
        // keep the fixed buttons, drop the old row buttons and add the visible rows again
        buttons.removeIf(b -> b != backBtn && b != configBtn && b != siteBtn && b != updateBtn);
        int visible = visibleRows();
        // The row geometry must match layout and drawContent, because hover drawing compares the
        // hovered button's rect with a recomputed one.
        for (int i = scroll; i < Math.min(shown.size(), scroll + visible); i++) {
            final int idx = i;
            add(new UiScreen.Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP),
                    144, ROW_H), () -> selectedId = shown.get(idx).getModId(), null);
        }
    }

    private int indexInShown() {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getModId().equals(selectedId)) return i;
        }
        return -1;
    }

    private IConfigScreenFactory configFactory(IModInfo mod) {
        return mod == null ? null : IConfigScreenFactory.getForMod(mod).orElse(null);
    }

    private void openConfig() {
        IModInfo mod = selected();
        IConfigScreenFactory factory = configFactory(mod);
        Optional<? extends ModContainer> container = mod == null
                ? Optional.empty() : ModList.get().getModContainerById(mod.getModId());
        if (factory != null && container.isPresent()) {
            Screen screen = factory.createScreen(container.get(), this);
            if (screen != null) minecraft.gui.setScreen(screen);
        }
    }

    private void openSite() {
        IModInfo mod = selected();
        if (mod != null && mod.getModURL().isPresent()) {
            Util.getPlatform().openUri(mod.getModURL().get().toString());
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Handled only over the sidebar and only when the list overflows. The event is consumed
        // even at either end.
        if (mx < Ui.SIDEBAR_W && shown.size() > visibleRows()) {
            int next = (int) Math.max(0, Math.min(shown.size() - visibleRows(),
                    scroll - Math.signum(sy)));
            if (next != scroll) {
                scroll = next;
                rebuildAfterFilter();
            }
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float pt) {
        text(g, "MODS", 14, 49, 0.8F, Ui.MUTED);
        // --- list ---
        int visible = visibleRows();
        for (int i = scroll; i < Math.min(shown.size(), scroll + visible); i++) {
            IModInfo mod = shown.get(i);
            UiScreen.Rect r = new UiScreen.Rect(8, LIST_TOP + (i - scroll) * (ROW_H + ROW_GAP), 144, ROW_H);
            boolean sel = mod.getModId().equals(selectedId);
            gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, sel ? Ui.SEL : Ui.CARD, sel ? Ui.ACCENT : 0),
                    r.x(), r.y(), r.w(), r.h());
            // A row gets the hover overlay when the hovered button's rect equals this row's rect.
            // The selected row is skipped, since it is already highlighted.
            if (!sel && hovered != null && hovered.rect().equals(r)) {
                gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
            }
            gfx.blit(g, gfx.serverIcon(logoOrNull(mod), 24), r.x() + 5, r.y() + 3, 24, 24);
            text(g, fit(mod.getDisplayName(), r.w() - 40, 1.0F), r.x() + 35, r.y() + 5, 1.0F, Ui.TEXT);
            text(g, fit(mod.getVersion().toString(), r.w() - 40, 0.85F), r.x() + 35, r.y() + 17, 0.85F, Ui.MUTED);
        }
        if (shown.size() > visible) {
            // The track spans the visible rows without the trailing gap, and the thumb is
            // proportional but at least 12 px. For example, 20 mods, 5 visible rows and scroll 15
            // give barH 170, thumb 42 and thumbY 188, which puts the thumb's end at the track's
            // end.
            int barH = visible * (ROW_H + ROW_GAP) - ROW_GAP;
            int thumb = Math.max(12, barH * visible / shown.size());
            int thumbY = LIST_TOP + (barH - thumb) * scroll / Math.max(1, shown.size() - visible);
            g.fill(155, thumbY, 157, thumbY + thumb, 0xFF3A3A45);
        }
        if (shown.isEmpty()) text(g, T.t("no.results"), 14, 64, 0.95F, Ui.MUTED);
        search.extractRenderState(g, mx, my, pt);

        drawWindow(g);
    }

    private void drawWindow(GuiGraphicsExtractor g) {
        UiScreen.Rect w = window();
        gfx.blit(g, gfx.roundRect(w.w(), w.h(), 10, Ui.WINDOW, Ui.CARD_LINE), w.x(), w.y(), w.w(), w.h());
        IModInfo mod = selected();
        // Without a selection only the placeholder heading is drawn, and none of the buttons are.
        if (mod == null) {
            text(g, T.t("mods.none"), w.x() + 28, w.y() + 28, 1.3F, Ui.TEXT);
            return;
        }
        int px = w.x() + 24;
        int py = w.y() + 24;
        int pw = w.w() - 48;
        gfx.blit(g, gfx.serverIcon(logoOrNull(mod), 64), px, py, 64, 64);
        text(g, fit(mod.getDisplayName(), pw - 80, 1.6F), px + 80, py + 4, 1.6F, Ui.TEXT);
        text(g, fit(mod.getModId(), pw - 80, 1.0F), px + 80, py + 28, 1.0F, Ui.MUTED);
        gfx.blit(g, gfx.dot(8, Ui.GREEN), px + 80, py + 48, 8, 8);
        // The update notice replaces the loaded status only for this mod itself when UpdateHint
        // reports it outdated.
        if (isSelf(mod) && UpdateHint.outdated()) {
            text(g, T.t("update.available", UpdateHint.target()), px + 94, py + 48, 1.0F, Ui.ACCENT_HI);
        } else {
            text(g, T.t("loaded"), px + 94, py + 48, 1.0F, Ui.GREEN);
        }

        int cy = py + 76;
        // Three equal stat cards with 8 px gaps. For example, pw 300 gives three 94 px cards.
        int cw = (pw - 16) / 3;
        stat(g, px, cy, cw, "VERSION", mod.getVersion().toString());
        stat(g, px + cw + 8, cy, cw, T.t("stat.author"), author(mod));
        stat(g, px + 2 * (cw + 8), cy, cw, T.t("stat.license"), mod.getOwningFile().getLicense());

        int bottom = w.y() + w.h() - 24 - 28;
        int descY = cy + 44 + 12;
        // The description box fills the space between the stat cards and the buttons, and is never
        // less than 40 px high.
        int descH = Math.max(40, bottom - 12 - descY);
        gfx.blit(g, gfx.roundRect(pw, descH, 8, Ui.INSET, Ui.CARD_LINE), px, descY, pw, descH);
        text(g, T.t("description"), px + 12, descY + 8, 0.75F, Ui.MUTED);
        // 30 px is kept for the label and padding, and each line takes 11 px. For example, descH
        // 96 allows 6 lines.
        int maxLines = Math.max(1, (descH - 30) / 11);
        List<String> desc = wrap(mod.getDescription().strip(), pw - 24, maxLines);
        for (int i = 0; i < desc.size(); i++) {
            text(g, desc.get(i), px + 12, descY + 22 + i * 11, 1.0F, Ui.SOFT);
        }

        drawButton(g, configBtn, T.t("config"), PRIMARY);
        drawButton(g, siteBtn, T.t("website"), SECONDARY);
        // Same condition as the update button's enable check, so the button is drawn only when it
        // can act.
        if (selected() != null && isSelf(selected()) && UpdateHint.outdated()) {
            drawButton(g, updateBtn, T.t("update.download"), PRIMARY);
        }
    }

    private static boolean isSelf(IModInfo mod) {
        return "rootappmenu".equals(mod.getModId());
    }

    private static String author(IModInfo mod) {
        try {
            // Uses the mod's authors entry. A blank value, a missing value or an exception from
            // the lookup falls back to the jar file name.
            Optional<Object> authors = mod.getConfig().getConfigElement("authors");
            if (authors.isPresent() && !authors.get().toString().isBlank()) {
                return authors.get().toString();
            }
        } catch (RuntimeException ignored) {
        }
        return fileName(mod);
    }

    private static String fileName(IModInfo mod) {
        try {
            return mod.getOwningFile().getFile().getFileName();
        } catch (Exception e) {
            // An en dash stands in when the file name cannot be read.
            return "\u2013";
        }
    }

    private void stat(GuiGraphicsExtractor g, int x, int y, int w, String label, String value) {
        gfx.blit(g, gfx.roundRect(w, 44, 8, Ui.CARD, Ui.CARD_LINE), x, y, w, 44);
        text(g, label, x + 12, y + 9, 0.75F, Ui.MUTED);
        String shown = value == null || value.isBlank() ? "\u2013" : value;
        // Text that fits at 1.1 is drawn at 1.1. Otherwise it is drawn at 0.85, trimmed by fit,
        // and moved down 2 px to sit in the card's middle.
        float scale = font.width(shown) * 1.1F > w - 24 ? 0.85F : 1.1F;
        text(g, fit(shown, w - 24, scale), x + 12, y + 23 + (scale < 1.0F ? 2 : 0),
                scale, Ui.TEXT);
    }

    private List<String> wrap(String text, int maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        // Each source line is wrapped separately by greedy word packing. A single word wider than
        // maxWidth stays unbroken on its own line, and a blank source line produces an empty line.
        for (String raw : text.split("\\R")) {
            StringBuilder line = new StringBuilder();
            for (String word : raw.strip().split("\\s+")) {
                if (word.isEmpty()) continue;
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (font.width(candidate) > maxWidth && !line.isEmpty()) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
        // Overflow is cut to maxLines, and the last kept line gets an ellipsis, trimmed by fit to
        // maxWidth.
        if (lines.size() > maxLines) {
            lines = new ArrayList<>(lines.subList(0, maxLines));
            lines.set(maxLines - 1, fit(lines.get(maxLines - 1) + "\u2026", maxWidth, 1.0F));
        }
        return lines;
    }
}
