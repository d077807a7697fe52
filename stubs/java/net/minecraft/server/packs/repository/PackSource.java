// Stand-in for the host class net.minecraft.server.packs.repository.PackSource: where a pack comes from.
package net.minecraft.server.packs.repository;

public enum PackSource {
    /** A pack folder the user put in resourcepacks/. */
    DEFAULT,
    /** A pack shipped by the game or a mod. */
    BUILT_IN
}
