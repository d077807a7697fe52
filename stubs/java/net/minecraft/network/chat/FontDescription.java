// Stand-in for the host class net.minecraft.network.chat.FontDescription: which font a piece of text uses.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** A font choice; the only kind here is a font resource named by an id. */
public interface FontDescription {
    /** The game's default font, minecraft:default. */
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** The font defined by assets/<ns>/font/<path>.json. */
    record Resource(Identifier id) implements FontDescription {
    }
}
