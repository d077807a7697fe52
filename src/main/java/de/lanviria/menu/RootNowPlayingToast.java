/*
 * Swaps the toast manager's now-playing toast for a restyled subclass, all by reflection.
 * install() reaches the wrapper that holds the toast, copies the toast's state into a new instance
 * and puts that instance back in its place. Any reflective failure there sets broken, and later
 * calls then return at once. Drawing reads the song name and its label through cached private
 * static methods, falling back to empty or literal text. The Gfx cache is built on the first draw
 * and released when rendering finishes.
 */
package de.lanviria.menu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.NowPlayingToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

/** Styled replacement for the vanilla now-playing toast. */
final class RootNowPlayingToast extends NowPlayingToast {
    /**
     * Reflective handles cached once by install() and shared by every instance; song() and line()
     * rely on songMethod and stringMethod being set there.
     */
    private static Field managerField;
    private static Field instanceToastField;
    private static Method songMethod;
    private static Method stringMethod;
    /**
     * Set on the first reflective failure so install() stops retrying on every call.
     */
    private static boolean broken;

    private final Minecraft mc = Minecraft.getInstance();
    private Gfx gfx;

    /**
     * Replaces the toast manager's vanilla now-playing toast with an instance of this class,
     * copying over all of its instance fields.
     */
    static void install() {
        if (broken) {
            return;
        }
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.gui == null) {
                return;
            }
            ToastManager toasts = mc.gui.toastManager();
            // The three handles are looked up together, so checking managerField alone decides
            // whether the lookup has run.
            if (managerField == null) {
                managerField = ToastManager.class.getDeclaredField("nowPlayingToast");
                managerField.setAccessible(true);
                songMethod = NowPlayingToast.class.getDeclaredMethod("getCurrentSongName");
                songMethod.setAccessible(true);
                stringMethod = NowPlayingToast.class.getDeclaredMethod("getNowPlayingString", String.class);
                stringMethod.setAccessible(true);
            }
            Object wrapper = managerField.get(toasts);
            if (wrapper == null) {
                return;
            }
            // The wrapper's class is only known at runtime, so this field is looked up from the
            // instance.
            if (instanceToastField == null) {
                instanceToastField = wrapper.getClass().getDeclaredField("toast");
                instanceToastField.setAccessible(true);
            }
            Object vanilla = instanceToastField.get(wrapper);
            // Skipping a toast that is already ours makes repeated install() calls harmless.
            if (vanilla == null || vanilla instanceof RootNowPlayingToast) {
                return;
            }
            RootNowPlayingToast ours = new RootNowPlayingToast();
            // Copying each instance field declared on NowPlayingToast carries the current toast
            // state over before the swap.
            for (Field field : NowPlayingToast.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(ours, field.get(vanilla));
            }
            instanceToastField.set(wrapper, ours);
        } catch (ReflectiveOperationException | RuntimeException e) {
            broken = true;
            System.err.println("[rootappmenu] music hint styling disabled: " + e);
        }
    }

    private String song() {
        try {
            // The method is static, so it is invoked with a null receiver; any failure, including
            // a handle install() never set, yields an empty name.
            return (String) songMethod.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    private Component line(String song) {
        try {
            return (Component) stringMethod.invoke(null, song);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Component.literal(song);
        }
    }

    public int width() {
        // The text width plus 46 px for the icon and padding, never under 110; text 80 px wide
        // gives 126.
        return Math.max(110, mc.font.width(line(song())) + 46);
    }

    public int height() {
        return 28;
    }

    public float xPos(int screenWidth, float fullness) {
        // At fullness 1 the toast sits 8 px from the right edge; at 0 it starts at screenWidth,
        // off screen.
        return screenWidth - (width() + 8) * fullness;
    }

    public float yPos(int screenHeight) {
        return 8;
    }

    public void extractRenderState(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, long visibilityTime) {
        if (gfx == null) {
            gfx = new Gfx();
        }
        int w = width();
        int h = height();
        gfx.blit(g, gfx.roundRect(w, h, 9, Ui.WINDOW, Ui.CARD_LINE), 0, 0, w, h);
        // Accent square with the music glyph.
        gfx.blit(g, gfx.roundRect(18, 18, 6, Ui.ACCENT, 0), 8, 5, 18, 18);
        gfx.blit(g, gfx.glyph("music", 12, -1), 11, 8, 12, 12);
        Matrix3x2fStack stack = g.pose();
        stack.pushMatrix();
        // The label is drawn at 80% size from (34, 6); the push and pop keep that scale off the
        // song line at y 15.
        stack.translate(34, 6);
        stack.scale(0.8f, 0.8f);
        g.text(font, T.t("music.label"), 0, 0, Ui.MUTED, false);
        stack.popMatrix();
        g.text(font, line(song()), 34, 15, Ui.TEXT, false);
    }

    @Override
    public void onFinishedRendering() {
        // Releasing the textures here means the next display builds a fresh Gfx.
        super.onFinishedRendering();
        if (gfx != null) {
            gfx.release();
            gfx = null;
        }
    }
}
