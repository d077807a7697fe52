package de.lanviria.menu;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.joml.Matrix3x2fStack;

/** Shared framework for RootApp menu screens: clickable areas, hover, buttons. */
abstract class UiScreen extends Screen
{
    /** Button weight. */
    static final int SECONDARY = 0, PRIMARY = 1, DANGER_KIND = 2;

    /** Drawing helper of the current screen; recreated by {@link #resetUi}. */
    protected Gfx gfx;

    /** All clickable areas of the current frame (cleared by {@link #resetUi}). */
    protected final List<Btn> buttons = new ArrayList<>();
    /** The button currently under the mouse — updated by {@link #updateHover} per frame. */
    protected Btn hovered;

    protected UiScreen(Component title) { super(title); }

    // ---- Gfx housekeeping -------------------------------------------------

    protected void resetUi()
    {
        // Releases the old Gfx before replacing it, and drops last layout's areas so stale
        // rectangles stop taking hover and clicks.
        releaseUi();
        gfx = new Gfx();
        buttons.clear();
    }

    protected void releaseUi()
    {
        // The null check makes release safe to call more than once, e.g. from removed() after a
        // manual release.
        if (gfx != null)
        {
            gfx.release();
            gfx = null;
        }
    }

    @Override
    public void removed() { releaseUi(); }

    /** Intentionally empty: no vanilla background is drawn. */
    public void extractBackground(GuiGraphicsExtractor extractor, int mx, int my, float delta)
    {
    }

    // ---- Areas & hover ----------------------------------------------------

    /** Screen rectangle. */
    record Rect(int x, int y, int w, int h)
    {
        /**
         * Half-open on the right and bottom edges: x=10, w=20 covers 10..29. Adjacent rectangles
         * therefore never share a pixel.
         */
        boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /** A clickable area. Disabled buttons no longer respond but still take space. */
    record Btn(Rect rect, Runnable action, String tooltip, BooleanSupplier enabled)
    {
        /**
         * A null supplier means always enabled. The supplier is re-evaluated on every hover and
         * click check.
         */
        boolean active() { return enabled == null || enabled.getAsBoolean(); }
    }

    protected Btn add(Rect rect, Runnable action, String tooltip) { return add(rect, action, tooltip, null); }

    protected Btn add(Rect rect, Runnable action, String tooltip, BooleanSupplier enabled)
    {
        Btn b = new Btn(rect, action, tooltip, enabled);
        buttons.add(b);
        return b;
    }

    /** Find the button under the mouse for this frame. */
    protected void updateHover(int mx, int my)
    {
        hovered = null;
        for (Btn b : buttons)
        {
            // The first active match in insertion order wins, so with overlapping areas the
            // earlier-added button takes precedence. Disabled buttons are skipped, so one beneath
            // them can get the hover.
            if (b.active() && b.rect().contains(mx, my)) { hovered = b; break; }
        }
    }

    /** End of the render frame: set the cursor and the tooltip of the hovered button. */
    protected void finishFrame(GuiGraphicsExtractor extractor, int mx, int my)
    {
        if (hovered != null)
        {
            extractor.requestCursor(CursorTypes.POINTING_HAND);
            if (hovered.tooltip() != null) extractor.setTooltipForNextFrame(font, Component.literal(hovered.tooltip()), mx, my);
        }
    }

    /** Left click on a button; returns true when one fired. */
    protected boolean clickButtons(MouseButtonEvent click)
    {
        // Only the left button (0) fires areas. Other buttons go straight to the vanilla handling.
        if (click.button() != 0) return false;
        int mx = (int) click.x(), my = (int) click.y();
        for (Btn b : buttons)
        {
            // Uses the same matching rule as updateHover, so the hovered button is the one that
            // fires. At most one action runs per click, and the sound plays before it.
            if (b.active() && b.rect().contains(mx, my)) { playClick(); b.action().run(); return true; }
        }
        return false;
    }

    protected void playClick()
    {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled)
    {
        // Vanilla handling only runs when no area consumed the click.
        if (clickButtons(click)) return true;
        return super.mouseClicked(click, doubled);
    }

    // ---- Buttons & text ---------------------------------------------------

    /** Draw a solid button: colour by kind and hover, label centred. */
    protected void drawButton(GuiGraphicsExtractor extractor, Btn btn, String label, int kind)
    {
        Rect r = btn.rect();
        boolean enabled = btn.active(), hover = enabled && hovered == btn;
        int fill, stroke = 0;
        switch (kind)
        {
            case PRIMARY     -> fill = hover ? Ui.ACCENT_HI : Ui.ACCENT;
            case DANGER_KIND -> fill = hover ? Ui.DANGER_HI : Ui.DANGER;
            // Any kind other than PRIMARY or DANGER_KIND is drawn as secondary.
            default          -> { fill = hover ? Ui.CARD_HI : Ui.CARD; stroke = hover ? Ui.ACCENT : Ui.CARD_LINE; }
        }
        // Disabled colours override every kind and the hover state.
        if (!enabled) { fill = -15592938; stroke = -14935006; }
        gfx.blit(extractor, gfx.roundRect(r.w(), r.h(), 5, fill, stroke), r.x(), r.y(), r.w(), r.h());
        int color = !enabled ? Ui.DISABLED : kind == SECONDARY ? Ui.TEXT : 0xFFFFFFFF;
        // Vertical centring assumes text 8 px high at scale 1: h=20 gives y+6.
        text(extractor, label, r.x() + (r.w() - font.width(label)) / 2, r.y() + (r.h() - 8) / 2, 1f, color);
    }

    /** Draw a square icon button around the procedural glyph. */
    protected void drawIconButton(GuiGraphicsExtractor extractor, Btn btn, String glyph)
    {
        Rect r = btn.rect();
        boolean enabled = btn.active(), hover = enabled && hovered == btn;
        gfx.blit(extractor, gfx.roundRect(r.w(), r.h(), 5, hover ? Ui.CARD_HI : Ui.CARD,
                hover ? Ui.ACCENT : Ui.CARD_LINE), r.x(), r.y(), r.w(), r.h());
        // Leaves a 5 px margin on each side of the smaller dimension: a 24x20 rect gives a 10 px
        // glyph.
        int size = Math.min(r.w(), r.h()) - 10;
        gfx.blit(extractor, gfx.glyph(glyph, size, enabled ? Ui.SOFT : Ui.DISABLED),
                r.x() + (r.w() - size) / 2, r.y() + (r.h() - size) / 2, size, size);
    }

    /** Draw a string with {@code scale} at a sub-pixel position. */
    protected void text(GuiGraphicsExtractor extractor, String s, int x, int y, float scale, int color)
    {
        Matrix3x2fStack pose = extractor.pose();
        // Push and pop keep the translate and scale from leaking into later draws.
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        extractor.text(font, s, 0, 0, color, false);
        pose.popMatrix();
    }

    /** Shorten a string to {@code maxWidth} at {@code scale} (ellipsis). */
    protected String fit(String s, int maxWidth, float scale)
    {
        // Converts the on-screen width to unscaled font units: maxWidth 100 at scale 0.5 allows
        // 200.
        int limit = (int) (maxWidth / scale);
        if (font.width(s) <= limit) return s;
        // Reserves room for the ellipsis. The max keeps the width non-negative when the limit is
        // narrower than the ellipsis itself.
        return font.plainSubstrByWidth(s, Math.max(0, limit - font.width("…"))) + "…";
    }
}
