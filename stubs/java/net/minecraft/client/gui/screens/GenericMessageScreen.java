// Stand-in for the host class net.minecraft.client.gui.screens.GenericMessageScreen: a centred message while something runs (e.g. saving).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Shows its title in the middle; it cannot be closed with Escape. */
public class GenericMessageScreen extends Screen {

    public GenericMessageScreen(Component title) {
        super(title);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
    }
}
