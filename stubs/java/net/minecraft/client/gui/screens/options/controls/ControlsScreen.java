// Stand-in for the host class net.minecraft.client.gui.screens.options.controls.ControlsScreen: a plain controls page, bound to the render distance.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends OptionsSubScreen {
    public ControlsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.title"));
    }

    @Override
    protected void addOptions() {
        addRenderableWidget(renderDistanceSlider(0));
    }
}
