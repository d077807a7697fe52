// Stand-in for the host class net.minecraft.sounds.SoundEvent: a sound, named by its identifier.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound event; the stand-in plays nothing and only logs the location. */
public record SoundEvent(Identifier location) {
}
