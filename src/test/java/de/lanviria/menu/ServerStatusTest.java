/*
 * Runs ServerStatusCache's status ping against a local ServerSocket that plays the server.
 * status() starts a daemon thread that, for each connection, reads two VarInt length-prefixed
 * packets (handshake, then status request), writes a prepared reply and waits for the client to
 * close. await polls the cache until the state leaves PENDING. packet builds the reply as a VarInt
 * length, a VarInt id, a VarInt string length and the UTF-8 JSON; its length argument can override
 * the length prefix to produce malformed frames. A valid reply yields ONLINE with counts, version
 * and a styled MOTD; malformed replies and refused connections yield OFFLINE.
 */
package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;

/** The status ping against a server socket on 127.0.0.1 that answers with the given reply bytes. */
class ServerStatusTest {
    /**
     * The MOTD mixes section-sign codes (§a green, §l bold) in the text with a JSON "extra" part
     * coloured gold; plain text is "Hi you!".
     */
    private static final String JSON = "{\"version\":{\"name\":\"1.21.10\",\"protocol\":776},"
            + "\"players\":{\"online\":3,\"max\":20},"
            + "\"description\":{\"text\":\"§aHi §lyou\",\"extra\":[{\"text\":\"!\",\"color\":\"gold\"}]}}";

    @Test
    void onlineWithCountsVersionAndStyledMotdAndOfflineForClosedPort() throws Exception {
        byte[] json = JSON.getBytes(StandardCharsets.UTF_8);
        ServerStatusCache.Status st = status(packet(-1, 0x00, json));
        assertEquals(ServerStatusCache.State.ONLINE, st.state());
        assertEquals(3, st.online());
        assertEquals(20, st.max());
        assertEquals("1.21.10", st.version());
        assertEquals("Hi you!", st.motd().getString());
        // Indexes 0, 3 and 6 are 'H', 'y' and '!': green plain, green bold (§l keeps the earlier
        // colour), and gold from the extra part.
        assertEquals("55ff55 false|55ff55 true|ffaa00 false", styles(st.motd(), 0, 3, 6));

        // Binds an ephemeral port and closes it at once, leaving a port with nothing listening, so
        // the ping is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        assertEquals(ServerStatusCache.State.OFFLINE, await("127.0.0.1:" + closed).state());
    }

    @Test
    void replyWithWrongLengthOrIdIsOffline() throws Exception {
        byte[] json = JSON.getBytes(StandardCharsets.UTF_8);
        // Each reply is whole and readable; only the named field is wrong.
        assertEquals(ServerStatusCache.State.OFFLINE, status(packet(-1, 0x01, json)).state()); // id
        // A length prefix of 10 is shorter than the body, so the string length inside runs past
        // the end of the packet.
        assertEquals(ServerStatusCache.State.OFFLINE, status(packet(10, 0x00, json)).state()); // string longer than packet
        assertEquals(ServerStatusCache.State.OFFLINE, status(packet(1 << 21, 0x00, json)).state()); // above 2^21 - 1
    }

    /** Serves {@code reply} after reading the handshake and the status request, and polls the cache. */
    private static ServerStatusCache.Status status(byte[] reply) throws Exception {
        // Backlog 5 on loopback only; try-with-resources closes the socket after await returns,
        // which makes accept throw and ends the loop.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        InputStream in = s.getInputStream();
                        in.readNBytes(readVarInt(in)); // handshake
                        in.readNBytes(readVarInt(in)); // status request
                        s.getOutputStream().write(reply);
                        s.getOutputStream().flush();
                        // Blocks until the client closes, so the server side does not cut the
                        // connection before the reply has been read.
                        in.read(); // until the client closes
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // Daemon, so a thread still blocked here cannot keep the JVM alive.
            t.setDaemon(true);
            t.start();
            return await("127.0.0.1:" + server.getLocalPort());
        }
    }

    private static ServerStatusCache.Status await(String addr) throws InterruptedException {
        // 500 polls at 20 ms each allow about 10 seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            ServerStatusCache.Status st = ServerStatusCache.get(addr);
            if (st.state() != ServerStatusCache.State.PENDING) return st;
            Thread.sleep(20);
        }
        throw new AssertionError("no status for " + addr);
    }

    /** Length prefix ({@code length}, or the true one when -1), packet id, string length and the string. */
    private static byte[] packet(int length, int id, byte[] string) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeVarInt(body, id);
        writeVarInt(body, string.length);
        body.writeBytes(string);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeVarInt(out, length < 0 ? body.size() : length);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /**
     * Writes 7 bits per byte, low bits first, setting the high bit while more follow; the unsigned
     * shift makes negative values end after five bytes. Example: 300 gives 0xAC, 0x02.
     */
    private static void writeVarInt(ByteArrayOutputStream out, int v) {
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    /**
     * Reverses writeVarInt without a cap on the byte count; end of stream mid-number throws.
     */
    private static int readVarInt(InputStream in) throws IOException {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) throw new IOException("eof");
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** "rrggbb bold" of the characters at the given indexes, joined with "|". */
    private static String styles(net.minecraft.network.chat.Component c, int... indexes) {
        // Assumes the visual-order walk visits each char of getString() exactly once, in order, so
        // visit i is char i; each requested index must have a colour set.
        Style[] at = new Style[c.getString().length()];
        int[] n = {0};
        c.getVisualOrderText().accept((i, style, cp) -> {
            at[n[0]++] = style;
            return true;
        });
        StringBuilder b = new StringBuilder();
        for (int i : indexes) {
            if (!b.isEmpty()) b.append('|');
            b.append(String.format("%06x %s", at[i].getColor().getValue(), at[i].isBold()));
        }
        return b.toString();
    }
}
