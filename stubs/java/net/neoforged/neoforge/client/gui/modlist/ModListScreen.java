// Stand-in for the host class net.neoforged.neoforge.client.gui.modlist.ModListScreen: the mod list screen (plain; the mod replaces it).
package net.neoforged.neoforge.client.gui.modlist;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    private final Screen parent;

    public ModListScreen(Screen parent) {
        super(Component.translatable("fml.menu.mods.title"));
        this.parent = parent;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
