// Stand-in for the host class net.minecraft.client.gui.screens.options.OnlineOptionsScreen: the online options page and the friends-list consent step (granted at once here).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OnlineOptionsScreen extends OptionsSubScreen {
    public OnlineOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.online.title"));
    }

    @Override
    protected void addOptions() {
        addRenderableWidget(renderDistanceSlider(0));
    }

    /** The stand-in has no friends-list consent to ask for, so the action runs at once. */
    public static void confirmFriendsListEnabled(Minecraft minecraft, Runnable onEnabled, Screen lastScreen) {
        onEnabled.run();
    }
}
