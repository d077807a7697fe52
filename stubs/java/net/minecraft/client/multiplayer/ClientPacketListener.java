// Stand-in for the host class net.minecraft.client.multiplayer.ClientPacketListener: the game connection (local player only, chat echo).
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The connection while in game. The socket (null for a local world) is only held open. The tab list
 * is the local player alone, and a sent chat line comes straight back as that player's message, in
 * place of a server.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Socket socket;
    private final int latency;

    public ClientPacketListener(Minecraft minecraft, Socket socket) {
        this(minecraft, socket, 0);
    }

    /** Stand-in internal: {@code latency} is the login round trip in ms, shown as the player's ping. */
    public ClientPacketListener(Minecraft minecraft, Socket socket, int latency) {
        this.minecraft = minecraft;
        this.socket = socket;
        this.latency = latency;
    }

    /** Delivers the line back as player chat: ClientChatReceivedEvent, then the chat unless cancelled. */
    public void sendChat(String line) {
        Component message = Component.translatable("chat.type.text",
                Component.literal(minecraft.getUser().getName()), Component.literal(line));
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(message, false);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            minecraft.gui.hud.getChat().addMessage(event.getMessage(), GuiMessageSource.PLAYER);
        }
    }

    /** Every player on the connection: just the local one. */
    public List<PlayerInfo> getOnlinePlayers() {
        return List.of(self());
    }

    /** The entry for a profile name, or null. */
    public PlayerInfo getPlayerInfo(String name) {
        PlayerInfo me = self();
        return me.getName().equals(name) ? me : null;
    }

    /** The entry for a player id, or null. */
    public PlayerInfo getPlayerInfo(UUID id) {
        PlayerInfo me = self();
        return me.getId().equals(id) ? me : null;
    }

    private PlayerInfo self() {
        String name = minecraft.getUser().getName();
        UUID id = minecraft.player != null ? minecraft.player.getUUID() : minecraft.getUser().getProfileId();
        return new PlayerInfo(name, id, latency);
    }

    /** Closes the socket, if any. */
    public void close() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already gone
        }
    }
}
