// Stand-in for the host class net.minecraft.network.DisconnectionDetails: why a connection ended.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

/** The reason shown to the player. */
public record DisconnectionDetails(Component reason) {
}
