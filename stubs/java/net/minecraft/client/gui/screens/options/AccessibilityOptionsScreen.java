// Stand-in for the host class net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen: a plain accessibility page, bound to the text background opacity.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AccessibilityOptionsScreen extends OptionsSubScreen {
    public AccessibilityOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.accessibility.title"));
    }

    @Override
    protected void addOptions() {
        addRenderableWidget(textBackgroundOpacitySlider(0));
    }
}
