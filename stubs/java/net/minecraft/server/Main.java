// Stand-in for the host class net.minecraft.server.Main: a tiny game server on 127.0.0.1 for the status ping and logins.
package net.minecraft.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Usage: {@code --port 25570 --motd "§aHello" --version 1.21 --online 3 --max 20}. Listens on
 * 127.0.0.1. A status connection (handshake next state 1) gets one status packet per request
 * ({"version":{name,protocol},"players":{online,max},"description":…}) and pings are echoed. A login
 * connection (next state 2) gets a login-success packet and is held open until the client closes it;
 * while it lasts it counts as one more player online. A MOTD starting with { or [ is sent as a JSON
 * text component, otherwise as {"text": motd}.
 */
public final class Main {
    private static final AtomicInteger LOGGED_IN = new AtomicInteger();

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        int port = 25565;
        String motd = "A Minecraft Server";
        String version = "1.21";
        int online = 0;
        int max = 20;
        // The MOTD, version and player counts come only from these flags; the real server reads
        // its MOTD and player limit from server.properties.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--motd" -> motd = args[i + 1];
                case "--version" -> version = args[i + 1];
                case "--online" -> online = Integer.parseInt(args[i + 1]);
                case "--max" -> max = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        JsonElement description = motd.startsWith("{") || motd.startsWith("[")
                ? JsonParser.parseString(motd) : text(motd);
        // Listens on the loopback address only, while the real server binds its configured
        // server-ip, or every address when that is empty.
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("[server] listening on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                Socket client = server.accept();
                String v = version;
                int on = online;
                int mx = max;
                Thread t = new Thread(() -> serve(client, v, on, mx, description), "server-conn");
                t.setDaemon(true);
                t.start();
            }
        }
    }

    private static JsonObject text(String s) {
        JsonObject o = new JsonObject();
        o.add("text", new JsonPrimitive(s));
        return o;
    }

    private static void serve(Socket socket, String version, int online, int max, JsonElement description) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream hs = packet(in);
            if (readVarInt(hs) != 0x00) return;
            int protocol = readVarInt(hs);
            readString(hs);
            hs.readUnsignedShort();
            int next = readVarInt(hs);
            if (next == 1) {
                status(in, out, version, protocol, online, max, description);
            } else if (next == 2) {
                login(in, out);
            }
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static void status(DataInputStream in, DataOutputStream out, String version, int protocol, int online,
            int max, JsonElement description) throws IOException {
        // Answers requests until the client closes, whereas the real server disconnects right
        // after sending the pong.
        while (true) {
            DataInputStream p;
            try {
                p = packet(in);
            } catch (EOFException e) {
                return;
            }
            int id = readVarInt(p);
            if (id == 0x00) {
                JsonObject v = new JsonObject();
                v.addProperty("name", version);
                // Echoes the client's own handshake protocol, so every client sees a matching
                // version; the real server reports its own protocol number.
                v.addProperty("protocol", protocol);
                JsonObject players = new JsonObject();
                players.addProperty("online", online + LOGGED_IN.get());
                players.addProperty("max", max);
                JsonObject root = new JsonObject();
                root.add("version", v);
                root.add("players", players);
                root.add("description", description);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(buf);
                writeVarInt(d, 0x00);
                writeString(d, root.toString());
                send(out, buf.toByteArray());
            } else if (id == 0x01) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(buf);
                writeVarInt(d, 0x01);
                d.writeLong(p.readLong());
                send(out, buf.toByteArray());
            }
        }
    }

    private static void login(DataInputStream in, DataOutputStream out) throws IOException {
        DataInputStream p = packet(in);
        if (readVarInt(p) != 0x00) return;
        String name = readString(p);
        UUID id = new UUID(p.readLong(), p.readLong());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        // Login success goes out at once, with no encryption, authentication or compression step
        // as on the real server, and it carries the client's UUID rather than one the server
        // derives.
        writeVarInt(d, 0x02);
        d.writeLong(id.getMostSignificantBits());
        d.writeLong(id.getLeastSignificantBits());
        writeString(d, name);
        writeVarInt(d, 0);
        send(out, buf.toByteArray());
        LOGGED_IN.incrementAndGet();
        System.out.println("[server] " + name + " joined");
        try {
            while (in.read() >= 0) {
                // hold the connection; anything sent is ignored
            }
        } finally {
            LOGGED_IN.decrementAndGet();
            System.out.println("[server] " + name + " left");
        }
    }

    /** Reads one length-framed packet; these wire helpers serve the stand-in ConnectScreen too. */
    public static DataInputStream packet(DataInputStream in) throws IOException {
        int length = readVarInt(in);
        if (length < 0 || length > (1 << 21)) throw new IOException("bad packet length " + length);
        byte[] data = new byte[length];
        in.readFully(data);
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static void send(DataOutputStream out, byte[] packet) throws IOException {
        writeVarInt(out, packet.length);
        out.write(packet);
        out.flush();
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[readVarInt(in)];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, b.length);
        out.write(b);
    }

    public static void writeVarInt(DataOutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    public static int readVarInt(DataInputStream in) throws IOException {
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.readUnsignedByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IOException("VarInt too big");
    }
}
