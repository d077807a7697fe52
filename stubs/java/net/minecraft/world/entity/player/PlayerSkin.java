// Stand-in for the host class net.minecraft.world.entity.player.PlayerSkin: a player's skin textures.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

/** The body texture of a skin. */
public record PlayerSkin(ClientAsset.Texture body) {
}
