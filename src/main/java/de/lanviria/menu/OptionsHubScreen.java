package de.lanviria.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.ChatOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OnlineOptionsScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.SkinCustomizationScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

/**
 * Settings hub: the option categories go down a left rail, and the selected category's vanilla
 * screen is embedded in the content window. Screens opened from an embedded page are stacked
 * inside the window as well, except for transition and error screens.
 */
final class OptionsHubScreen extends ShellScreen {

    /**
     * The factory is called on every selection, so each visit builds a new page unless the factory
     * returns a fixed instance.
     */
    private record Nav(String id, String label, String glyph, Supplier<Screen> factory) {}

    private final List<Nav> navs = new ArrayList<>();
    private int selected;
    private String customTitle;   // standalone wrapper title; null in the columns hub

    private final List<Screen> stack = new ArrayList<>();  // the embedded page chain, top last
    private int epoch;            // bumped whenever the embedded page changes
    private boolean left;         // set once this hub is removed

    OptionsHubScreen(final Screen parent, final String selectedId) {
        super(Component.literal(T.t("settings.title")), parent);
        nav("general", "options.title", "gear",
                () -> new OptionsScreen(parent, minecraft.options, minecraft.level != null));
        nav("video", "options.video", "video", () -> new VideoSettingsScreen(parent, minecraft, minecraft.options));
        nav("sound", "options.sounds", "sound", () -> new SoundOptionsScreen(parent, minecraft.options));
        nav("controls", "options.controls", "controls", () -> new ControlsScreen(parent, minecraft.options));
        nav("chat", "options.chat", "chat", () -> new ChatOptionsScreen(parent, minecraft.options));
        nav("skin", "options.skinCustomisation", "person",
                () -> new SkinCustomizationScreen(parent, minecraft.options));
        nav("language", "options.language", "language",
                () -> new LanguageSelectScreen(parent, minecraft.options, minecraft.getLanguageManager()));
        nav("packs", "options.resourcepack", "packs",
                () -> new PackSelectionScreen(
                        minecraft.getResourcePackRepository(), repository -> {
                            minecraft.options.updateResourcePacks(repository);
                            reopenCategory();
                        }, minecraft.getResourcePackDirectory(), Component.translatable("resourcePack.title")));
        nav("access", "options.accessibility", "access",
                () -> new AccessibilityOptionsScreen(parent, minecraft.options));
        nav("online", "options.online", "globe", () -> new OnlineOptionsScreen(parent, minecraft.options));
        // Our own settings share the rail.
        navs.add(new Nav("rootapp", T.t("nav.rootapp"), "chat", () -> new RootAppSettingsScreen(parent)));

        // An unknown id leaves the first category selected.
        for (int i = 0; i < navs.size(); i++)
            if (navs.get(i).id().equals(selectedId)) selected = i;
    }

    // Standalone wrapper around a single page.
    OptionsHubScreen(final Screen parent, final String title, final String glyph, final Screen subPage) {
        super(Component.literal(title), parent);
        customTitle = title;
        // The factory hands back the same subPage every time, so reselecting reuses that instance.
        navs.add(new Nav("page", subPage.getTitle().getString(), glyph, () -> subPage));
    }

    private void nav(final String id, final String labelKey, final String glyph,
            final Supplier<Screen> factory) {
        // Drop vanilla's trailing ellipsis from the label.
        final String label = Component.translatable(labelKey).getString()
                .replaceAll("(\\.\\.\\.|…)$", "").strip();
        navs.add(new Nav(id, label, glyph, factory));
    }

    @Override protected String sectionTitle() { return customTitle != null ? customTitle : T.t("settings.title"); }
    @Override protected String sectionSubtitle() { return navs.get(selected).label(); }

    // Rows shrink between 16 and 26 px so the whole category list fits.
    private int rowHeight() { return Math.max(16, Math.min(26, (height - Ui.BAR_H - 60 - 8) / navs.size())); }

    @Override
    protected void layout() {
        // Cleared here because onClose checks this flag and the hub can be laid out again after
        // removal.
        left = false;
        final int rowH = rowHeight();
        for (int i = 0; i < navs.size(); i++) {
            final int idx = i;
            // These rects must equal the ones built in drawContent, because rail hover is found by
            // rect equality.
            add(new Rect(8, 60 + i * rowH, 144, rowH - 2), () -> select(idx), null);
        }
        // The first layout builds the page; later ones only resize the open page.
        if (stack.isEmpty()) {
            // A later layout resizes the open page instead of rebuilding it, so its state survives
            // a window resize.
            createChild();
        } else {
            final Rect w = window();
            top().resize(w.w(), w.h());
        }
    }

    // --- Embedded page & tab switching --------------------------------------------------------

    private Screen top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

    private void select(final int idx) {
        // Clicking the selected category with only its root page open does nothing. With a
        // sub-page stacked, the click rebuilds the category's root page.
        if (idx == selected && !stack.isEmpty() && stack.size() == 1) return;
        destroyChild();
        selected = idx;
        createChild();
    }

    private void createChild() {
        final Rect w = window();
        final Screen s = navs.get(selected).factory().get();
        // A new page replaces the whole chain.
        stack.clear();
        stack.add(s);
        // The page is sized to the content window, not the whole screen, and init runs before
        // added.
        s.init(w.w(), w.h());
        s.added();
        // onClose compares this counter to see whether the page switched during its own close.
        epoch++;
    }

    // Best effort: a failed save must not break navigation.
    private void saveOptions() {
        try { minecraft.options.save(); } catch (final RuntimeException ignore) {}
    }

    private void destroyChild() {
        // Before a page is left, its pending edits go to options.txt.
        saveOptions();
        final Screen s = top();
        if (s != null) { s.removed(); saveOptions(); }
        stack.clear();
        epoch++;
    }

    // Rebuild the current category's page (e.g. after the resource pack selection changes).
    private void reopenCategory() {
        destroyChild();
        createChild();
    }

    /**
     * Shows a screen opened from the embedded page inside the window instead of replacing the hub.
     * Returns false for screens the hub does not take over, such as transition and error screens.
     */
    boolean captureOpening(final Screen opening) {
        // The hub's own screens, its parent and itself open normally, and nothing is captured
        // while no page is embedded.
        if (opening == null || opening == parent || opening == this || opening instanceof UiScreen
                || stack.isEmpty()) return false;
        if (opening instanceof GenericMessageScreen
                || opening instanceof ProgressScreen
                || opening instanceof LevelLoadingScreen
                || opening instanceof ConnectScreen
                || opening instanceof DisconnectedScreen
                || opening instanceof TitleScreen) return false;
        // Pending edits are saved before the page changes, as in destroyChild.
        saveOptions();
        final Rect w = window();
        final int existing = stack.indexOf(opening);
        final Screen prev = top();
        // Pages above the target are dropped and the old top is removed. If the target is the
        // current top, it is removed and then initialized again.
        if (existing >= 0) {                      // returning to a page already in the chain
            while (stack.size() - 1 > existing) {
                stack.remove(stack.size() - 1);
            }
            prev.removed();
        } else {                                  // a new page goes on top
            prev.removed();
            stack.add(opening);
        }
        final Screen nxt = top();
        // The newly shown page is initialized at the content window's size.
        nxt.init(w.w(), w.h());
        nxt.added();
        epoch++;
        return true;
    }

    // Let the page close itself first; close the hub only if the page didn't change anything.
    @Override public void onClose() {
        final Screen c = top();
        if (c == null) { super.onClose(); return; }
        // If the page's own close changed the embedded page or removed this hub, the hub stays as
        // it is.
        final int e = epoch;
        c.onClose();
        if (epoch != e || left) return;
        super.onClose();
    }

    @Override public void removed() {
        // Set first so that an onClose still on the stack sees the hub has gone.
        left = true;
        destroyChild();
        super.removed();
    }

    @Override public void tick() {
        final Screen s = top();
        if (s != null) s.tick();
    }

    // --- Rendering ----------------------------------------------------------------------------

    @Override
    protected void drawContent(final GuiGraphicsExtractor g, final int mx, final int my, final float pt) {
        if (customTitle == null)
            text(g, T.t("label.categories"), 14, 49, 0.8f, Ui.MUTED);

        // The category rail
        final int rowH = rowHeight();
        for (int i = 0; i < navs.size(); i++) {
            final Nav nv = navs.get(i);
            final Rect r = new Rect(8, 60 + i * rowH, 144, rowH - 2);
            final boolean sel = i == selected;
            if (sel)
                gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.SEL, Ui.ACCENT), r.x(), r.y(), r.w(), r.h());
            else if (hovered != null && hovered.rect().equals(r))
                gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
            final int gs = Math.min(14, r.h() - 6);
            gfx.blit(g, gfx.glyph(nv.glyph(), gs, sel ? Ui.ACCENT_TEXT : Ui.SOFT),
                    r.x() + 10, r.y() + (r.h() - gs) / 2, gs, gs);
            text(g, fit(nv.label(), r.w() - 38, 1f), r.x() + 32, r.y() + (r.h() - 8) / 2,
                    1f, sel ? Ui.TEXT : Ui.SOFT);
        }

        // The window background
        final Rect w = window();
        gfx.blit(g, gfx.roundRect(w.w(), w.h(), 10, Ui.WINDOW, Ui.CARD_LINE), w.x(), w.y(), w.w(), w.h());
        // The open page, clipped and translated into the window
        final Screen s = top();
        if (s != null) {
            // The scissor uses screen coordinates. After the translate the page draws from its own
            // origin, and the mouse position is shifted into that space.
            g.enableScissor(w.x(), w.y(), w.x() + w.w(), w.y() + w.h());
            final Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(w.x(), w.y());
            s.extractRenderState(g, mx - w.x(), my - w.y(), pt);
            pose.popMatrix();
            g.disableScissor();
        }
        // Rounded frame drawn over the page's corners
        gfx.blit(g, gfx.frame(w.w(), w.h(), 10, Ui.BG, Ui.CARD_LINE), w.x(), w.y(), w.w(), w.h());
    }

    // --- Input routing (screen-local coordinates into the child) ------------------------------

    private boolean inWindow(final double x, final double y) { return window().contains((int) x, (int) y); }
    // Copy of the event in the page's local coordinates
    private MouseButtonEvent local(final MouseButtonEvent e) {
        final Rect w = window();
        return new MouseButtonEvent(e.x() - w.x(), e.y() - w.y(), e.buttonInfo());
    }

    @Override public boolean mouseClicked(final MouseButtonEvent e, final boolean dbl) {
        final Screen s = top();
        // Only clicks inside the window reach the page. The rest go to the rail buttons.
        if (s != null && inWindow(e.x(), e.y())) return s.mouseClicked(local(e), dbl);
        return super.mouseClicked(e, dbl);
    }

    @Override public boolean mouseReleased(final MouseButtonEvent e) {
        final Screen s = top();
        // Releases are forwarded wherever they happen, so a drag that ends outside the window
        // still finishes in the page.
        if (s != null) s.mouseReleased(local(e));
        return super.mouseReleased(e);
    }

    @Override public boolean mouseDragged(final MouseButtonEvent e, final double dx, final double dy) {
        final Screen s = top();
        // Drags reach the page even after leaving the window.
        if (s != null && s.mouseDragged(local(e), dx, dy)) return true;
        return super.mouseDragged(e, dx, dy);
    }

    @Override public boolean mouseScrolled(final double mx, final double my, final double sx, final double sy) {
        final Screen s = top();
        if (s != null && inWindow(mx, my)) {
            final Rect w = window();
            return s.mouseScrolled(mx - w.x(), my - w.y(), sx, sy);
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override public void mouseMoved(final double mx, final double my) {
        final Screen s = top();
        if (s != null) { final Rect w = window(); s.mouseMoved(mx - w.x(), my - w.y()); }
        super.mouseMoved(mx, my);
    }

    // Keys go to the open page first.
    @Override public boolean keyPressed(final KeyEvent e) {
        final Screen s = top();
        // A key the page doesn't consume falls through to the hub.
        if (s != null && s.keyPressed(e)) return true;
        return super.keyPressed(e);
    }

    @Override public boolean keyReleased(final KeyEvent e) {
        final Screen s = top();
        if (s != null && s.keyReleased(e)) return true;
        return super.keyReleased(e);
    }

    @Override public boolean charTyped(final CharacterEvent e) {
        final Screen s = top();
        if (s != null && s.charTyped(e)) return true;
        return super.charTyped(e);
    }

}
