// Stand-in for the host class net.minecraft.client.multiplayer.chat.GuiMessageTag: a marker beside a chat message (coloured bar, optional icon).
package net.minecraft.client.multiplayer.chat;

/** A chat message marker: the RGB colour of its indicator bar and an optional icon. */
public record GuiMessageTag(int indicatorColor, Icon icon) {

    /** Icons a tag can show, drawn as placeholder squares. */
    public enum Icon {
        CHAT_MODIFIED
    }
}
