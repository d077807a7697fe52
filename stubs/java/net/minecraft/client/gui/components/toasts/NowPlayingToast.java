// Stand-in for the host class net.minecraft.client.gui.components.toasts.NowPlayingToast: the "now playing" card shown when the stand-in music starts.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Shows the current song for a few seconds; the ToastManager keeps it outside the normal stack. */
public class NowPlayingToast implements Toast {
    private static final long DISPLAY_MS = 5000;

    /** The song the stand-in music is playing, set by {@link ToastManager#showNowPlayingToast()}. */
    static String currentSong;

    private long visibleTime;

    public NowPlayingToast() {
    }

    private static String getCurrentSongName() {
        return currentSong == null ? "" : currentSong;
    }

    private static Component getNowPlayingString(String song) {
        return Component.translatable("record.nowPlaying", song);
    }

    @Override
    public Visibility getWantedVisibility() {
        return visibleTime < DISPLAY_MS ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void update(ToastManager manager, long now) {
        visibleTime = now;
    }

    @Override
    public int width() {
        return 30 + Minecraft.getInstance().font.width(getNowPlayingString(getCurrentSongName()));
    }

    @Override
    public int height() {
        return 24;
    }

    @Override
    public float xPos(int screenWidth, float visibility) {
        return screenWidth - width() * visibility;
    }

    @Override
    public float yPos(int slot) {
        return 4;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now) {
        graphics.fill(0, 0, width(), height(), 0xE0202024);
        graphics.fill(6, 6, 18, 18, 0xFF55AA55);
        graphics.text(font, getNowPlayingString(getCurrentSongName()), 24, 8, 0xFFFFFFFF, false);
    }

    @Override
    public void onFinishedRendering() {
        visibleTime = 0;
    }
}
