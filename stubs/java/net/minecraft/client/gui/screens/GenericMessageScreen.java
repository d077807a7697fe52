// Stand-in for the host class net.minecraft.client.gui.screens.GenericMessageScreen: a message while something runs (e.g. saving), shown by the mod as a dialog card.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Its title is the message; it cannot be closed with Escape. The mod always draws it as its own dialog card. */
public class GenericMessageScreen extends Screen {

    public GenericMessageScreen(Component title) {
        super(title);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
