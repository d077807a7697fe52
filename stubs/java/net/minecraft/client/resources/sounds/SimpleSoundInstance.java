// Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance: one request to play a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound to play with a pitch. */
public record SimpleSoundInstance(SoundEvent sound, float pitch) {

    /** A user-interface sound (not positioned in the world). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}
