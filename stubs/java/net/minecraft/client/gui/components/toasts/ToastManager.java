// Stand-in for the host class net.minecraft.client.gui.components.toasts.ToastManager: keeps the live toasts, slides them in and out and draws them each frame.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.client.event.ToastAddEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix3x2fStack;

/**
 * The toast stack. Time runs on client ticks: {@link #tick()} advances the clock by 50 ms, and the
 * per-frame {@link #extractRenderState} updates, slides and draws every live toast, so a toast
 * slides in over 250 ms (5 ticks) and, for example, a system toast hides after 100 ticks.
 */
public class ToastManager {
    private static final long SLIDE_MS = 250;
    /** Name of the stand-in music that starts once after start-up. */
    private static final String SONG = "Stand-in Tune";

    private final Minecraft minecraft;
    private final List<ToastInstance> toasts = new ArrayList<>();
    /** The now-playing toast; kept outside the queue and shown while the stand-in music starts. */
    private final ToastInstance nowPlayingToast = new ToastInstance(new NowPlayingToast(), 0);
    private boolean nowPlayingShown;
    private long time;

    public ToastManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Posts {@link ToastAddEvent}; unless a listener cancels it, the toast joins the stack. */
    public void addToast(Toast toast) {
        ToastAddEvent event = NeoForge.EVENT_BUS.post(new ToastAddEvent(toast));
        if (event.isCanceled()) {
            return;
        }
        toasts.add(new ToastInstance(toast, time));
        SoundEvent sound = toast.getSoundEvent();
        if (sound != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0f));
        }
    }

    /** Advances the toast clock by one client tick. */
    public void tick() {
        time += 50;
    }

    /** Starts the stand-in music and shows the now-playing toast for it. */
    public void showNowPlayingToast() {
        NowPlayingToast.currentSong = SONG;
        System.out.println("[music] " + SONG);
        nowPlayingToast.shownAt = time;
        nowPlayingToast.lastTime = time;
        nowPlayingShown = true;
    }

    /** The toasts in the stack, in draw order (for tests). */
    public List<Toast> visibleToasts() {
        List<Toast> out = new ArrayList<>();
        for (ToastInstance in : toasts) {
            out.add(in.toast);
        }
        return out;
    }

    /** Updates, slides and draws every live toast, then the now-playing toast. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int slot = 0;
        for (ToastInstance in : List.copyOf(toasts)) {
            Toast toast = in.toast;
            if (step(in)) {
                toasts.remove(in);
                toast.onFinishedRendering();
                continue;
            }
            draw(graphics, in, slot);
            slot += toast.slotCount();
        }
        if (nowPlayingShown) {
            if (step(nowPlayingToast)) {
                nowPlayingShown = false;
                nowPlayingToast.toast.onFinishedRendering();
            } else {
                draw(graphics, nowPlayingToast, 0);
            }
        }
    }

    /** Runs update and getWantedVisibility and moves the slide; true once fully slid out. */
    private boolean step(ToastInstance in) {
        in.toast.update(this, time - in.shownAt);
        boolean show = in.toast.getWantedVisibility() == Toast.Visibility.SHOW;
        float delta = (time - in.lastTime) / (float) SLIDE_MS;
        in.lastTime = time;
        in.visibility = Math.max(0f, Math.min(1f, in.visibility + (show ? delta : -delta)));
        return !show && in.visibility <= 0f;
    }

    private void draw(GuiGraphicsExtractor graphics, ToastInstance in, int slot) {
        Toast toast = in.toast;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(toast.xPos(graphics.guiWidth(), in.visibility), toast.yPos(slot));
        toast.extractRenderState(graphics, minecraft.font, time - in.shownAt);
        pose.popMatrix();
    }

    /** A toast on screen: when it was shown and how far it has slid in. */
    private static final class ToastInstance {
        private Toast toast;
        private long shownAt;
        private long lastTime;
        private float visibility;

        private ToastInstance(Toast toast, long now) {
            this.toast = toast;
            this.shownAt = now;
            this.lastTime = now;
        }
    }
}
