// Stand-in for the host class net.minecraft.client.player.LocalPlayer: the local player, reduced to id and position.
package net.minecraft.client.player;

import java.util.UUID;

/** Stands at the world spawn (0.5, 64, 0.5); nothing moves it. */
public class LocalPlayer {
    private final UUID uuid;
    private final double x = 0.5;
    private final double y = 64;
    private final double z = 0.5;

    public LocalPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
