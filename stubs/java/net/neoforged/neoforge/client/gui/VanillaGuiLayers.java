// Stand-in for the host class net.neoforged.neoforge.client.gui.VanillaGuiLayers: names of the vanilla HUD layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier CHAT = Identifier.fromNamespaceAndPath("minecraft", "chat");

    private VanillaGuiLayers() {
    }
}
