// Stand-in for the host class net.minecraft.client.gui.screens.friends.FriendsOverlayScreen: the friends page, here an empty list with a Back button.
package net.minecraft.client.gui.screens.friends;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** The stand-in has no friends service, so the page says so; Back and Escape return to the parent. */
public class FriendsOverlayScreen extends Screen {
    private final Screen parent;

    public FriendsOverlayScreen(Screen parent) {
        super(Component.literal("Friends"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, b -> onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal("No friends service in the stand-in."), width / 2, height / 2, 0xFFA0A0A0);
    }
}
