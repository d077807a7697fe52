// Stand-in for the host class net.minecraft.client.multiplayer.chat.GuiMessage: one chat message as the chat history keeps it.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A chat message: the GUI tick it arrived at, its text and where it came from. */
public record GuiMessage(int addedTime, Component content, GuiMessageSource source) {

    /** One wrapped display line of {@code parent}; all lines of a message share the same parent object. */
    public record Line(GuiMessage parent, FormattedCharSequence content) {
    }
}
