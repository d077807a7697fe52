// Stand-in for the host class net.minecraft.client.gui.screens.TitleScreen: an empty title screen, replaced by the mod.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }
}
