// Stand-in for the host class net.minecraft.world.item.component.ResolvableProfile: the player profile whose face a friend toast shows.
package net.minecraft.world.item.component;

/** A player profile, by name. */
public record ResolvableProfile(String name) {
}
