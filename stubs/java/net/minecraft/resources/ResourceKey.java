// Stand-in for the host class net.minecraft.resources.ResourceKey: a registry key, here only its identifier.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {
}
