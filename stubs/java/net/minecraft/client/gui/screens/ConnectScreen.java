// Stand-in for the host class net.minecraft.client.gui.screens.ConnectScreen: joins a server off the client thread.
package net.minecraft.client.gui.screens;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import static net.minecraft.server.Main.packet;
import static net.minecraft.server.Main.readVarInt;
import static net.minecraft.server.Main.send;
import static net.minecraft.server.Main.writeString;
import static net.minecraft.server.Main.writeVarInt;

/**
 * "Connecting to the server...": opens a socket to the address on its own thread, sends the
 * handshake (next state login) and a login-start packet with the user name, and waits for the
 * server's login-success packet. Then, on the client thread, the game is entered with that socket;
 * on any failure {@link DisconnectedScreen} shows the reason and leads back to the parent.
 */
public class ConnectScreen extends Screen {
    /** The protocol number the mod's status ping sends too. */
    private static final int PROTOCOL = 776;

    private final Screen parent;
    private volatile Component status = Component.translatable("connect.connecting");
    private volatile boolean cancelled;
    private volatile Socket socket;

    private ConnectScreen(Screen parent) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
    }

    /** Shows the screen and starts connecting; {@code quickPlay} and {@code transfer} are not used. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, TransferState transfer) {
        ConnectScreen screen = new ConnectScreen(parent);
        minecraft.gui.setScreen(screen);
        Thread t = new Thread(() -> screen.connect(minecraft, address, data), "Server Connector");
        t.setDaemon(true);
        t.start();
    }

    private void connect(Minecraft mc, ServerAddress address, ServerData data) {
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(address.getHost(), address.getPort()), 5000);
            s.setSoTimeout(10_000);
            status = Component.translatable("connect.joining");
            String name = mc.getUser().getName();
            long start = System.nanoTime();
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            send(out, handshake(address));
            send(out, loginStart(name, mc.getUser().getProfileId()));

            int id = readVarInt(packet(new DataInputStream(s.getInputStream())));
            if (id != 0x02) throw new IOException("Unexpected packet " + id + " during login");
            int latency = (int) ((System.nanoTime() - start) / 1_000_000);
            s.setSoTimeout(0);
            mc.execute(() -> {
                if (cancelled) {
                    close(s);
                } else {
                    mc.enterGame(null, data, new ClientPacketListener(mc, s, latency));
                }
            });
        } catch (IOException | RuntimeException e) {
            fail(mc, Component.literal(e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    private void fail(Minecraft mc, Component reason) {
        close(socket);
        if (cancelled) return;
        mc.execute(() -> {
            if (!cancelled) {
                mc.gui.setScreen(new DisconnectedScreen(parent, Component.translatable("connect.failed"),
                        new DisconnectionDetails(reason)));
            }
        });
    }

    private static byte[] handshake(ServerAddress address) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        writeVarInt(d, 0x00);
        writeVarInt(d, PROTOCOL);
        writeString(d, address.getHost());
        d.writeShort(address.getPort());
        writeVarInt(d, 2);
        return buf.toByteArray();
    }

    private static byte[] loginStart(String name, UUID id) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        writeVarInt(d, 0x00);
        writeString(d, name);
        d.writeLong(id.getMostSignificantBits());
        d.writeLong(id.getLeastSignificantBits());
        return buf.toByteArray();
    }

    private static void close(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(width / 2 - 100, height / 2 + 30, 200, 20).build());
    }

    /** Cancel: drops the connection attempt and returns to the parent. */
    @Override
    public void onClose() {
        cancelled = true;
        close(socket);
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, status, width / 2, height / 2 - 20, 0xFFFFFFFF);
    }
}
