// Stand-in for the host interface net.neoforged.neoforge.client.gui.IConfigScreenFactory: a mod's config screen, registered on its container.
package net.neoforged.neoforge.client.gui;

import java.util.Optional;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen parent);

    /** The factory the mod's container registered, if any. */
    static Optional<IConfigScreenFactory> getForMod(IModInfo mod) {
        return ModList.get().getModContainerById(mod.getModId())
                .flatMap(c -> c.getExtensionPoint(IConfigScreenFactory.class));
    }
}
