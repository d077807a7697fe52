// Stand-in for the host's in-game HUD (a type the mod never names): the chat component and the GUI tick counter.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The HUD drawn in game when no screen is shown; its only layer is the chat. */
public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private int guiTicks;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    void tick() {
        guiTicks++;
    }

    /** RenderGuiEvent.Pre, then the chat layer unless its RenderGuiLayerEvent.Pre is cancelled. */
    void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre());
        if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.CHAT, g)).isCanceled()) {
            chat.extractRenderState(g, minecraft.font, guiTicks, mouseX, mouseY, ChatComponent.DisplayMode.BACKGROUND, false);
        }
    }
}
