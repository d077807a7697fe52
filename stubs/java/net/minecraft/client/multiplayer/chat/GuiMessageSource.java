// Stand-in for the host class net.minecraft.client.multiplayer.chat.GuiMessageSource: where a chat message came from.
package net.minecraft.client.multiplayer.chat;

/** Origin of a chat message. */
public enum GuiMessageSource {
    PLAYER,
    SYSTEM
}
