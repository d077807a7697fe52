// Stand-in for the host enum net.minecraft.world.level.GameType: the four game modes.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** The translated mode name, e.g. "Survival". */
    public Component getShortDisplayName() {
        return Component.translatable("gameMode." + name().toLowerCase(Locale.ROOT));
    }
}
