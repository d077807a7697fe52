// Stand-in for the host class net.minecraft.client.sounds.SoundManager: "plays" sounds by logging and recording them.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Logs each played sound as {@code [sound] <id>} and keeps the list. */
public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        synchronized (played) {
            played.add(sound);
        }
        System.out.println("[sound] " + sound.sound().location());
    }

    /** Every sound played so far, oldest first. */
    public List<SimpleSoundInstance> played() {
        synchronized (played) {
            return List.copyOf(played);
        }
    }
}
