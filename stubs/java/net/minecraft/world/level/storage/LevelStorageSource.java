// Stand-in for the host class net.minecraft.world.level.storage.LevelStorageSource: the saves/ folder, one sub-folder with a level.properties per world.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.SharedConstants;
import net.minecraft.world.level.GameType;

/**
 * Each world is a folder {@code <saves>/<id>/} holding {@code level.properties} (name, gameMode, hardcore,
 * lastPlayed, version, and optionally locked, requiresConversion, incompatible) and optionally icon.png.
 * A {@code session.lock} file in the folder marks the world as in use.
 */
public class LevelStorageSource {
    static final String META = "level.properties";

    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    /** The world folders that hold a metadata file, in folder-name order. */
    public LevelCandidates findLevelCandidates() {
        List<Path> dirs = new ArrayList<>();
        if (Files.isDirectory(baseDir)) {
            try (Stream<Path> list = Files.list(baseDir)) {
                list.filter(dir -> Files.isRegularFile(dir.resolve(META)))
                        .sorted(Comparator.comparing(Path::toString))
                        .forEach(dirs::add);
            } catch (IOException e) {
                System.err.println("[saves] cannot list " + baseDir + ": " + e);
            }
        }
        return new LevelCandidates(dirs);
    }

    /** Reads every candidate off the calling thread; unreadable worlds are left out. */
    public CompletableFuture<List<LevelSummary>> loadLevelSummaries(LevelCandidates candidates) {
        return CompletableFuture.supplyAsync(() -> {
            List<LevelSummary> out = new ArrayList<>();
            for (Path dir : candidates.levels()) {
                LevelSummary summary = readSummary(dir.getFileName().toString());
                if (summary != null) out.add(summary);
            }
            return out;
        });
    }

    /** The summary of one world, or null when its folder or metadata is missing or unreadable. */
    public LevelSummary readSummary(String id) {
        Path dir = baseDir.resolve(id);
        Properties p = readMeta(id);
        if (p == null) return null;
        GameType mode;
        try {
            mode = GameType.valueOf(p.getProperty("gameMode", "SURVIVAL").trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            mode = GameType.SURVIVAL;
        }
        long lastPlayed;
        try {
            lastPlayed = Long.parseLong(p.getProperty("lastPlayed", "0").trim());
        } catch (NumberFormatException e) {
            lastPlayed = 0;
        }
        boolean locked = Files.exists(dir.resolve("session.lock")) || flag(p, "locked");
        return new LevelSummary(id, p.getProperty("name", id), lastPlayed, mode, flag(p, "hardcore"),
                p.getProperty("version", ""), locked, flag(p, "requiresConversion"), flag(p, "incompatible"),
                dir.resolve("icon.png"));
    }

    /** Creates a new world folder named after {@code name} (made unique) and returns its id. */
    public String createLevel(String name, GameType mode, boolean hardcore) throws IOException {
        String base = name.replaceAll("[^A-Za-z0-9 _.-]", "_").trim();
        if (base.isEmpty() || base.startsWith(".")) base = "World";
        String id = base;
        for (int n = 2; Files.exists(baseDir.resolve(id)); n++) id = base + " (" + n + ")";
        Files.createDirectories(baseDir.resolve(id));
        Properties p = new Properties();
        p.setProperty("name", name);
        p.setProperty("gameMode", mode.name());
        p.setProperty("hardcore", String.valueOf(hardcore));
        p.setProperty("lastPlayed", "0");
        p.setProperty("version", SharedConstants.getCurrentVersion().id());
        writeMeta(id, p);
        return id;
    }

    /** Changes the display name of a world. */
    public void renameLevel(String id, String name) throws IOException {
        Properties p = readMeta(id);
        if (p == null) throw new IOException("no world " + id);
        p.setProperty("name", name);
        writeMeta(id, p);
    }

    /** Records now as the world's last-played time. */
    public void markPlayed(String id) throws IOException {
        Properties p = readMeta(id);
        if (p == null) throw new IOException("no world " + id);
        p.setProperty("lastPlayed", String.valueOf(System.currentTimeMillis()));
        writeMeta(id, p);
    }

    /** Deletes the world folder with everything in it. */
    public void deleteLevel(String id) throws IOException {
        Path dir = baseDir.resolve(id);
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }

    private Properties readMeta(String id) {
        Path file = baseDir.resolve(id).resolve(META);
        if (!Files.isRegularFile(file)) return null;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
            return p;
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[saves] cannot read " + file + ": " + e);
            return null;
        }
    }

    private void writeMeta(String id, Properties p) throws IOException {
        try (Writer w = Files.newBufferedWriter(baseDir.resolve(id).resolve(META), StandardCharsets.UTF_8)) {
            p.store(w, "world metadata");
        }
    }

    private static boolean flag(Properties p, String key) {
        return Boolean.parseBoolean(p.getProperty(key, "false").trim());
    }

    /** The world folders found by {@link #findLevelCandidates()}. */
    public record LevelCandidates(List<Path> levels) {
    }
}
