// Stand-in for the host enum net.minecraft.world.Difficulty: the four difficulties.
package net.minecraft.world;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    /** The translated name, e.g. "Normal". */
    public Component getDisplayName() {
        return Component.translatable("options.difficulty." + name().toLowerCase(Locale.ROOT));
    }
}
