// Stand-in for the host class net.minecraft.network.chat.ComponentContents: the own text of one component node.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** What a component shows itself, before its siblings. */
public interface ComponentContents {
    /** Stand-in internal: this content's text, drawn in {@code style} (the node's merged style). */
    FormattedCharSequence visualText(Style style);
}
