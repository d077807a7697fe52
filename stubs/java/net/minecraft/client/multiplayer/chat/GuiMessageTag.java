// Stand-in for the host class net.minecraft.client.multiplayer.chat.GuiMessageTag: a marker beside a chat message; only named in ChatGraphicsAccess, no stand-in message carries one.
package net.minecraft.client.multiplayer.chat;

/** A chat message marker; the stand-in never makes one. */
public final class GuiMessageTag {
    private GuiMessageTag() {
    }

    /** Icons a tag can show; only named in ChatGraphicsAccess. */
    public enum Icon {
    }
}
