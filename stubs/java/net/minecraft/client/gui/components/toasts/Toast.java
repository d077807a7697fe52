// Stand-in for the host class net.minecraft.client.gui.components.toasts.Toast: a pop-up card the ToastManager slides in at the right edge.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundEvent;

/**
 * A toast. Each frame the manager calls {@link #update}, then {@link #getWantedVisibility}; it
 * translates the pose to ({@link #xPos}, {@link #yPos}) and calls {@link #extractRenderState}, so
 * (0, 0) is the toast's top-left. A toast that wants {@link Visibility#HIDE} slides out, is removed
 * and gets {@link #onFinishedRendering()} once.
 */
public interface Toast {
    /** Token of toasts that belong to no group. */
    Object NO_TOKEN = new Object();

    enum Visibility {
        SHOW,
        HIDE
    }

    Visibility getWantedVisibility();

    /** {@code now}: milliseconds since the toast was shown. */
    void update(ToastManager manager, long now);

    /** Played once when the toast is shown; null plays nothing. */
    default SoundEvent getSoundEvent() {
        return null;
    }

    /** Equal tokens (other than NO_TOKEN) mark toasts of the same kind. */
    default Object getToken() {
        return NO_TOKEN;
    }

    default void onFinishedRendering() {
    }

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    /** Draws the toast with its top-left at (0, 0). */
    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now);

    /** Left edge: just past the right screen edge at visibility 0, fully in at 1. */
    default float xPos(int screenWidth, float visibility) {
        return screenWidth - width() * visibility;
    }

    /** Top edge for the toast whose first slot is {@code slot} (32 px per slot). */
    default float yPos(int slot) {
        return slot * 32;
    }

    /** Number of 32 px slots the toast takes. */
    default int slotCount() {
        return Math.max(1, (height() + 31) / 32);
    }
}
