// Stand-in for the host class net.minecraft.client.gui.screens.options.SkinCustomizationScreen: a plain skin page, bound to the text background opacity.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SkinCustomizationScreen extends OptionsSubScreen {
    public SkinCustomizationScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.skinCustomisation.title"));
    }

    @Override
    protected void addOptions() {
        addRenderableWidget(textBackgroundOpacitySlider(0));
    }
}
