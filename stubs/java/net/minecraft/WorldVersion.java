// Stand-in for the host type net.minecraft.WorldVersion: a game version, identified by its id string.
package net.minecraft;

/** {@code id} is the version string as release lists give it, e.g. 1.21.10. */
public record WorldVersion(String id) {
}
