// Stand-in for the host class net.minecraft.server.packs.PackType: the kind of pack a finder event is for (only client resources here).
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
