// Stand-in for the host class net.minecraft.client.multiplayer.MultiPlayerGameMode: the local player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType mode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return mode;
    }

    public void setLocalMode(GameType mode) {
        this.mode = mode;
    }
}
