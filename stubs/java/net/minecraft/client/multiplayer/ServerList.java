// Stand-in for the host class net.minecraft.client.multiplayer.ServerList: the saved servers in <gameDirectory>/servers.dat.
package net.minecraft.client.multiplayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * The saved server list. servers.dat is UTF-8 text, one server per line: name, address and the
 * base64 PNG icon (or nothing), separated by tabs. Nothing is read or written until load()/save().
 */
public class ServerList {
    private final File file;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.file = new File(minecraft.gameDirectory, "servers.dat");
    }

    /** Replaces the entries with those in the file; a missing file gives an empty list. */
    public void load() {
        servers.clear();
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank()) continue;
                String[] f = line.split("\t", -1);
                ServerData sd = new ServerData(f[0], f.length > 1 ? f[1] : "", ServerData.Type.OTHER);
                if (f.length > 2 && !f[2].isEmpty()) sd.setIconBytes(Base64.getDecoder().decode(f[2].strip()));
                servers.add(sd);
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[servers] could not read " + file + ": " + e);
        }
    }

    /** Writes every entry, in list order. */
    public void save() {
        List<String> lines = new ArrayList<>();
        for (ServerData sd : servers) {
            byte[] icon = sd.getIconBytes();
            lines.add(clean(sd.name) + "\t" + clean(sd.ip) + "\t"
                    + (icon == null ? "" : Base64.getEncoder().encodeToString(icon)));
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[servers] could not write " + file + ": " + e);
        }
    }

    /** Tabs and line breaks would break the line format. */
    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("[\\t\\r\\n]", " ");
    }

    public int size() {
        return servers.size();
    }

    /** The live entry at {@code index}. */
    public ServerData get(int index) {
        return servers.get(index);
    }

    /** Appends the entry at the end; the flag is not used by the stand-in. */
    public void add(ServerData server, boolean hidden) {
        servers.add(server);
    }

    public void remove(ServerData server) {
        servers.remove(server);
    }

    public void swap(int a, int b) {
        Collections.swap(servers, a, b);
    }
}
