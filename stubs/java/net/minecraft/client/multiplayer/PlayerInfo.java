// Stand-in for the host class net.minecraft.client.multiplayer.PlayerInfo: a tab-list entry.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** Name, id, latency and skin of a player on the connection. */
public class PlayerInfo {
    /** The skin every player has in the stand-in. */
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));

    private final String name;
    private final UUID id;
    private final int latency;

    public PlayerInfo(String name, UUID id, int latency) {
        this.name = name;
        this.id = id;
        this.latency = latency;
    }

    public String getName() {
        return name;
    }

    public UUID getId() {
        return id;
    }

    /** Round-trip time in milliseconds. */
    public int getLatency() {
        return latency;
    }

    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }
}
