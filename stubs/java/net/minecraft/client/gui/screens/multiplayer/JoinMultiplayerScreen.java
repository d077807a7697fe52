// Stand-in for the host class net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: vanilla's server list (the mod replaces it).
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A plain titled page; the mod opens its own hub in its place, so it is never shown. */
public class JoinMultiplayerScreen extends Screen {
    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
    }
}
