package de.lanviria.menu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;

/**
 * Queries Minecraft servers over the server-list protocol (Server List Ping) off the render thread and
 * caches the result: player count, MOTD and version. A lookup can take seconds, so results are delivered
 * asynchronously and a refresh is triggered in the background whenever an entry is older than
 * {@link #REFRESH_MS}.
 */
final class ServerStatusCache {
    enum State { PENDING, ONLINE, OFFLINE }

    /**
     * Snapshot of a single server.
     *
     * @param state    connection state
     * @param online   players online
     * @param max      max players
     * @param time     when the snapshot was taken (ms)
     * @param pingMs   ping in ms, -1 if unknown
     * @param version  reported version string
     * @param motd     MOTD component (legacy § codes painted in)
     */
    record Status(State state, int online, int max, long time, int pingMs, String version, Component motd) {
        static Status pending() {
            return new Status(State.PENDING, 0, 0, 0, -1, "", Component.empty());
        }
    }

    /** A fresh snapshot is requested after this much time. */
    private static final long REFRESH_MS = 8_000;
    private static final Pattern ADDRESS = Pattern.compile("^(.*):(\\d+)$");
    /** Largest packet the protocol can frame (length prefix is at most a 3-byte VarInt). */
    private static final int MAX_PACKET = (1 << 21) - 1;

    private static final Map<String, Status> RESULTS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> IN_FLIGHT = new ConcurrentHashMap<>();
    /** Resolved HOST:PORT per address (SRV applied for bare hostnames) - so it is not looked up again on every refresh. */
    private static final Map<String, String[]> SRV_CACHE = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "RootApp-ServerPing");
        t.setDaemon(true);
        return t;
    });

    private ServerStatusCache() {}

    /** Current snapshot; requests a refresh when data is missing or older than {@link #REFRESH_MS}. */
    static Status get(String addr) {
        Status cur = RESULTS.get(addr);
        long now = System.currentTimeMillis();
        // putIfAbsent lets only one refresh per address run at a time; callers arriving meanwhile
        // get the old snapshot and start nothing.
        if ((cur == null || now - cur.time() > REFRESH_MS)
                && IN_FLIGHT.putIfAbsent(addr, Boolean.TRUE) == null) {
            POOL.submit(() -> {
                try {
                    RESULTS.put(addr, query(addr));
                } finally {
                    IN_FLIGHT.remove(addr);
                }
            });
        }
        // The stale snapshot is served while a refresh runs; PENDING appears only before the first
        // result for an address exists.
        return cur != null ? cur : Status.pending();
    }

    private static Status query(String addr) {
        String host = addr;
        Integer fixedPort = null;
        Matcher m = ADDRESS.matcher(addr);
        // An address starting with "[" is never split at its last colon and goes to resolve()
        // whole, with no explicit port.
        if (m.matches() && !addr.startsWith("[")) {
            host = m.group(1);
            fixedPort = Integer.parseInt(m.group(2));
        }
        String[] dest = resolve(host, fixedPort);
        String target = dest[0];
        int port = Integer.parseInt(dest[1]);

        long ts = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            // Connect and each read are capped at 3 s, so an unresponsive server ends as OFFLINE
            // rather than holding a pool thread indefinitely.
            socket.connect(new InetSocketAddress(target, port), 3_000);
            socket.setSoTimeout(3_000);

            // Handshake packet: id 0x00, protocol version, host, port, next state 1 (status).
            ByteArrayOutputStream bodyBuf = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(bodyBuf);
            body.writeByte(0x00);
            writeVarInt(body, 776); // protocol version
            // The handshake carries the name as entered, not the SRV target, so the server sees
            // the address the player used.
            byte[] hostBytes = host.getBytes(StandardCharsets.UTF_8);
            writeVarInt(body, hostBytes.length);
            body.write(hostBytes);
            // writeShort keeps only the low 16 bits, which is enough for any TCP port from 0 to
            // 65535.
            body.writeShort(port);
            writeVarInt(body, 1);

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The length prefix counts the packet id plus all fields, not itself.
            writeVarInt(out, bodyBuf.size());
            out.write(bodyBuf.toByteArray());
            // Ping runs from just before the status request until the whole JSON is read, so a
            // large reply adds transfer time.
            long pingStart = System.nanoTime();

            // Status request (id 0x00, empty body).
            out.write(new byte[] {0x01, 0x00});
            // The handshake and status request leave together in this single flush.
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            int packetLength = readVarInt(in); // packet length
            // A length above the 3-byte VarInt limit (2,097,151) or a negative one is rejected
            // before anything is allocated.
            if (packetLength < 0 || packetLength > MAX_PACKET) return offline(ts);
            if (readVarInt(in) != 0x00) return offline(ts);
            int jsonLength = readVarInt(in);
            // The string length cannot exceed its enclosing packet, so a bogus value cannot
            // trigger a huge allocation.
            if (jsonLength < 0 || jsonLength > packetLength) return offline(ts);
            byte[] json = new byte[jsonLength];
            in.readFully(json);
            int ping = (int) ((System.nanoTime() - pingStart) / 1_000_000);

            // A reply that is not a JSON object throws here and ends up as OFFLINE via the catch.
            JsonObject root = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            int online = 0;
            int max = 0;
            if (root.has("players") && root.get("players").isJsonObject()) {
                JsonObject players = root.getAsJsonObject("players");
                online = players.has("online") ? players.get("online").getAsInt() : 0;
                max = players.has("max") ? players.get("max").getAsInt() : 0;
            }
            String version = "";
            if (root.has("version") && root.get("version").isJsonObject()
                    && root.getAsJsonObject("version").has("name")) {
                version = root.getAsJsonObject("version").get("name").getAsString();
            }
            // The description may be a plain string or a full text component; parseMotd handles
            // both.
            Component motd = root.has("description") ? parseMotd(root.get("description")) : Component.empty();
            return new Status(State.ONLINE, online, max, ts, ping, version, motd);
        } catch (Exception e) {
            return offline(ts);
        }
    }

    /**
     * The timestamp marks an offline result as fresh too, so a down server is retried every
     * REFRESH_MS, not every frame.
     */
    private static Status offline(long ts) {
        return new Status(State.OFFLINE, 0, 0, ts, -1, "", Component.empty());
    }

    /** MOTD description to a {@link Component} with legacy § codes already interpreted. */
    private static Component parseMotd(JsonElement desc) {
        try {
            // Parsing uses an empty registry context; if it fails or yields nothing, the flat-text
            // fallback below is used.
            Component c = ComponentSerialization.CODEC
                    .parse(RegistryAccess.EMPTY.createSerializationContext(JsonOps.INSTANCE), desc)
                    .result().orElse(null);
            if (c != null) return legacy(c);
        } catch (RuntimeException | LinkageError ignored) {
            // fall through to the flat fallback
        }
        return legacy(Component.literal(flatten(desc)));
    }

    /**
     * Turns legacy {@code §} formatting inside text components into real styles (some servers send the whole
     * MOTD as one literal). A component without any {@code §} passes through untouched.
     */
    static Component legacy(Component c) {
        MutableComponent copy;
        if (c.getContents() instanceof PlainTextContents tc && tc.text().indexOf('§') >= 0) {
            copy = Component.empty().setStyle(c.getStyle());
            String text = tc.text();
            Style style = Style.EMPTY;
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // A trailing § or a § followed by an unknown code stays in the text as literal
                // characters.
                ChatFormatting f = ch == '§' && i + 1 < text.length()
                        ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
                if (f == null) {
                    buf.append(ch);
                    continue;
                }
                if (!buf.isEmpty()) {
                    copy.append(Component.literal(buf.toString()).setStyle(style));
                    buf.setLength(0);
                }
                // RESET clears the style, any other code is layered onto the current one.
                style = f == ChatFormatting.RESET ? Style.EMPTY : style.applyLegacyFormat(f);
                // Skips the code character that was just consumed.
                i++;
            }
            if (!buf.isEmpty()) copy.append(Component.literal(buf.toString()).setStyle(style));
        } else {
            // Siblings are left off this copy because the loop below appends their converted
            // versions.
            copy = MutableComponent.create(c.getContents()).setStyle(c.getStyle());
        }
        for (Component child : c.getSiblings()) copy.append(legacy(child));
        return copy;
    }

    /** Concatenates all string fragments of a text component (for a color-free fallback). */
    private static String flatten(JsonElement el) {
        if (el == null || el.isJsonNull()) return "";
        if (el.isJsonPrimitive()) return el.getAsString();
        StringBuilder out = new StringBuilder();
        if (el.isJsonArray()) {
            for (JsonElement child : el.getAsJsonArray()) out.append(flatten(child));
        } else if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            // Only "text" and "extra" are read; other content kinds, such as translations,
            // contribute nothing.
            if (o.has("text")) out.append(o.get("text").getAsString());
            if (o.has("extra")) out.append(flatten(o.get("extra")));
        }
        return out.toString();
    }

    /**
     * Resolves the connection target of an address: an explicit port stays as is, a bare hostname is looked up
     * through its SRV record, with the fallback {@code host:25565}.
     */
    private static String[] resolve(String host, Integer fixedPort) {
        // An explicit port skips both the SRV lookup and the cache.
        if (fixedPort != null) return new String[] {host, String.valueOf(fixedPort)};
        String[] cached = SRV_CACHE.get(host);
        if (cached != null) return cached;
        String[] dest = new String[] {host, "25565"};
        try {
            Hashtable<String, String> env = new Hashtable<>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
            env.put(Context.PROVIDER_URL, "dns:");
            env.put("com.sun.jndi.dns.timeout.initial", "2000");
            env.put("com.sun.jndi.dns.timeout.retries", "1");
            DirContext dns = new InitialDirContext(env);
            Attribute srv;
            try {
                // For "example.org" the query name is "_minecraft._tcp.example.org".
                srv = dns.getAttributes("_minecraft._tcp." + host, new String[] {"SRV"}).get("srv");
            } finally {
                dns.close();
            }
            if (srv != null && srv.size() > 0) {
                // SRV record format: "priority weight port target" (trailing dot).
                String[] parts = srv.get(0).toString().split(" ");
                // Only the first record is used, with priority and weight ignored; "0 5 25566
                // mc.example.org." gives mc.example.org:25566.
                if (parts.length >= 4) {
                    String target = parts[3];
                    if (target.endsWith(".")) target = target.substring(0, target.length() - 1);
                    dest = new String[] {target, parts[2]};
                }
            }
        } catch (Exception ignored) {
            // No SRV record or DNS error: plain host:25565 it is.
        }
        // The 25565 fallback is cached as well, and entries never expire, so a host is looked up
        // at most once per run.
        SRV_CACHE.put(host, dest);
        return dest;
    }

    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        // The unsigned shift ends the loop for negative values too, after 5 bytes; 300 is written
        // as 0xAC 0x02.
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    private static int readVarInt(DataInputStream in) throws IOException {
        int result = 0;
        int shift = 0;
        while (true) {
            int b = in.readUnsignedByte();
            // Bits from a fifth byte can set the sign bit, so callers must check for negative
            // results.
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
            shift += 7;
            // Bounds the loop so an endless run of continuation bytes throws instead of reading
            // forever.
            if (shift > 35) throw new IOException("VarInt too big");
        }
    }
}
