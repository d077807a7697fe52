// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: an empty world-select screen, replaced by the mod.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    public SelectWorldScreen() {
        super(Component.translatable("selectWorld.title"));
    }
}
