// Stand-in for the host class net.minecraft.client.gui.screens.DisconnectedScreen: says why a connection failed or ended.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

/** Title, the reason, and a button back to the parent screen. */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final DisconnectionDetails details;

    public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details) {
        super(title);
        this.parent = parent;
        this.details = details;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.toMenu"), b -> onClose())
                .bounds(width / 2 - 100, height / 2 + 30, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, height / 2 - 30, 0xFFAAAAAA);
        // The reason is drawn here as one unwrapped line, whereas Minecraft wraps a long reason
        // over several lines.
        g.centeredText(font, details.reason(), width / 2, height / 2 - 10, 0xFFFFFFFF);
    }
}
