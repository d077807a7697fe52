package de.lanviria.menu;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Saveable settings profiles, each holding the vanilla options and RootApp's own settings.
 *
 * <p>Each profile is a directory under {@code <game>/rootappmenu_profiles/<id>/} containing a copy of the
 * live {@code options.txt}, a RootApp settings snapshot and {@code meta.properties} with the display name and
 * the creation and update dates.
 *
 * <p>All IO is synchronous.
 */
final class SettingsProfiles {
    /** One saved profile, read on demand from its directory. */
    record Profile(String id, String name, long created, long updated, Path dir) {}

    /** A profile's differences against the current settings: both values in display form. */
    record Change(String key, String current, String profile) {}

    /** Directory holding the settings backup taken before the last profile was applied - not a profile of its own. */
    private static final String UNDO = "_undo";

    /** Options keys left out of the diff: they describe the session, not the settings. */
    private static final Set<String> VOLATILE = Set.of("lastServer", "tutorialStep", "joinedFirstServer",
            "onboardAccessibility", "version", "skipMultiplayerWarning", "hideBundleTutorial", "startedCleanly");

    private SettingsProfiles() {}

    static Path root() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("rootappmenu_profiles");
    }

    private static Path optionsFile() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("options.txt");
    }

    /** All saved profiles, sorted by name. */
    static List<Profile> list() {
        List<Profile> out = new ArrayList<>();
        // A missing profiles directory means no profiles, not an error.
        if (!Files.isDirectory(root())) return out;
        try (Stream<Path> s = Files.list(root())) {
            for (Path d : (Iterable<Path>) s::iterator) {
                String id = d.getFileName().toString();
                // Folders without options.txt are skipped, as is the undo backup.
                if (id.equals(UNDO) || !Files.isRegularFile(d.resolve("options.txt"))) continue;
                Properties meta = props(d.resolve("meta.properties"));
                // A missing or malformed date becomes 0; "updated" falls back to "created" and the
                // name to the directory id.
                long created = parseLong(meta.getProperty("created"), 0L);
                out.add(new Profile(id, meta.getProperty("name", id), created,
                        parseLong(meta.getProperty("updated"), created), d));
            }
        } catch (IOException ignored) {
        }
        // Locale.ROOT keeps the case-insensitive order independent of the system language.
        out.sort(Comparator.comparing(p -> p.name().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** Whether an undo backup from the last applied profile exists. */
    static boolean hasUndo() {
        return Files.isRegularFile(root().resolve(UNDO).resolve("options.txt"));
    }

    /** The undo backup as a pseudo profile, so it can be compared and re-applied like any other. */
    static Profile undoProfile() {
        return new Profile(UNDO, "undo", 0L, 0L, root().resolve(UNDO));
    }

    /** Whether an existing profile (other than {@code selfId}) already uses this name, case-insensitive. */
    static boolean nameTaken(String name, String selfId) {
        for (Profile p : list()) {
            // Stored names are already stripped by create and rename, so only the query side is
            // stripped here.
            if (p.name().equalsIgnoreCase(name.strip()) && !p.id().equals(selfId)) return true;
        }
        return false;
    }

    /** The vanilla options of a profile as key-value pairs (sorted). */
    static Map<String, String> options(Path dir) {
        return parseOptions(dir.resolve("options.txt"));
    }

    /** A profile's RootApp settings block. */
    static Properties rootApp(Path dir) {
        return props(dir.resolve("rootapp.properties"));
    }

    /** Differences of a profile against the current settings, both sides in display form. */
    static List<Change> changes(Profile profile) {
        Map<String, String> current = parseOptions(optionsFile());
        Map<String, String> other = options(profile.dir());
        List<Change> out = new ArrayList<>();
        for (Map.Entry<String, String> e : other.entrySet()) {
            String cur = current.get(e.getKey());
            // Only keys present in the profile are compared; keys found only in the current
            // options are not reported. A key missing from the current options shows as "–".
            if (!VOLATILE.contains(e.getKey()) && !e.getValue().equals(cur)) {
                out.add(new Change(e.getKey(), cur == null ? "–" : cur, e.getValue()));
            }
        }
        Properties otherApp = rootApp(profile.dir());
        Properties currentApp = current();
        // The TreeMap copy gives a key-sorted order; Properties keys are Objects, hence the
        // toString.
        for (String k : new TreeMap<>(otherApp).keySet().stream().map(Object::toString).toList()) {
            if (!otherApp.getProperty(k).equals(currentApp.getProperty(k))) {
                out.add(new Change("rootapp." + k, currentApp.getProperty(k, "–"), otherApp.getProperty(k)));
            }
        }
        return out;
    }

    /** Saves the current settings as a new profile and makes it the active one. */
    static Profile create(String name) throws IOException {
        // uniqueId picks a directory name that does not exist yet, so a new profile never
        // overwrites another.
        Path dir = root().resolve(uniqueId(name));
        long now = System.currentTimeMillis();
        snapshot(dir, name.strip(), now, now);
        RootAppState.get().activeProfile = dir.getFileName().toString();
        RootAppState.get().save();
        return new Profile(dir.getFileName().toString(), name.strip(), now, now, dir);
    }

    /** Writes the current settings back into an existing profile (keeps its name, bumps the date). */
    static void update(Profile profile) throws IOException {
        snapshot(profile.dir(), profile.name(), profile.created(), System.currentTimeMillis());
        RootAppState.get().activeProfile = profile.id();
        RootAppState.get().save();
    }

    /** Renames a profile; the directory id stays, so the active profile keeps pointing at it. */
    static void rename(Profile profile, String newName) throws IOException {
        // Only meta.properties is rewritten; the saved settings and the dates stay as they were.
        writeMeta(profile.dir(), newName.strip(), profile.created(), profile.updated());
    }

    /** Deletes a profile directory. Deleting the active profile clears the active marker. */
    static void delete(Profile profile) throws IOException {
        try (Stream<Path> s = Files.walk(profile.dir())) {
            // Reverse order deletes files before their parent directories, because Files.delete
            // fails on a non-empty directory. If a delete fails, the active marker is left
            // unchanged.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
        RootAppState st = RootAppState.get();
        if (profile.id().equals(st.activeProfile)) {
            st.activeProfile = "";
            st.save();
        }
    }

    /**
     * Overwrites the live settings with a profile's and reloads keybinds and language. The current settings are
     * saved as hidden {@value #UNDO} first (except when that is {@code profile} itself). Returns whether the
     * resource packs, the language or the accent/design changed (a resource reload is then done).
     */
    static boolean apply(Profile profile) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        // Flushes in-memory options to disk first, so both the "before" map and the undo backup
        // reflect the live state.
        mc.options.save();
        // Resource reload required? Only when the packs, the language or the accent/design effectively change.
        Map<String, String> before = parseOptions(optionsFile());

        // Snapshot the current state as the undo target - unless we are undoing right now.
        String accentDesign = RootAppConfig.accent() + "/" + RootAppConfig.design();
        String prevActive = RootAppState.get().activeProfile;
        // Applying the undo backup must not overwrite it, so undoing twice restores the same
        // state.
        if (!profile.id().equals(UNDO)) {
            snapshot(root().resolve(UNDO), "undo", System.currentTimeMillis(), System.currentTimeMillis());
            // The undo backup remembers which profile was active, so undoing restores the marker too.
            Properties undoMeta = props(root().resolve(UNDO).resolve("meta.properties"));
            // prevActive is read before anything changes, so the backup records the profile that
            // was active before this apply.
            undoMeta.setProperty("active", prevActive);
            try (Writer w = Files.newBufferedWriter(root().resolve(UNDO).resolve("meta.properties"), StandardCharsets.UTF_8)) {
                undoMeta.store(w, "RootApp Menu profile");
            }
        }

        // The file is copied first because load() reads the options from disk.
        Files.copy(profile.dir().resolve("options.txt"), optionsFile(), StandardCopyOption.REPLACE_EXISTING);
        mc.options.load();
        // Rebuilds the key lookup after load() replaced the bindings.
        KeyMapping.resetMapping();
        mc.getLanguageManager().setSelected(mc.options.languageCode);

        Properties rootApp = rootApp(profile.dir());
        // A profile without rootapp.properties leaves RootApp's settings as they are.
        if (!rootApp.isEmpty()) applyRootApp(rootApp);
        Ui.sync();

        Map<String, String> after = parseOptions(optionsFile());
        boolean needsReload = !eq(before, after, "resourcePacks") || !eq(before, after, "incompatibleResourcePacks")
                || !eq(before, after, "lang")
                || !accentDesign.equals(RootAppConfig.accent() + "/" + RootAppConfig.design());
        // The repository is rescanned, the selection is taken from the new options and only then
        // are packs reloaded; this order matters.
        if (needsReload) {
            PackRepository repository = mc.getResourcePackRepository();
            repository.reload();
            mc.options.loadSelectedResourcePacks(repository);
            mc.reloadResourcePacks();
        }
        RootAppState st = RootAppState.get();
        // Undo restores the active marker saved in the backup's meta, or none if it was not
        // recorded.
        st.activeProfile = profile.id().equals(UNDO)
                ? props(profile.dir().resolve("meta.properties")).getProperty("active", "") : profile.id();
        st.save();
        return needsReload;
    }

    /** Writes the current state into {@code dir}: options.txt, rootapp.properties and meta.properties. */
    private static void snapshot(Path dir, String name, long created, long updated) throws IOException {
        // Saves first so the copied options.txt matches what is currently in memory.
        Minecraft.getInstance().options.save();
        Files.createDirectories(dir);
        Files.copy(optionsFile(), dir.resolve("options.txt"), StandardCopyOption.REPLACE_EXISTING);
        try (Writer w = Files.newBufferedWriter(dir.resolve("rootapp.properties"), StandardCharsets.UTF_8)) {
            current().store(w, "RootApp Menu settings");
        }
        writeMeta(dir, name, created, updated);
    }

    private static void writeMeta(Path dir, String name, long created, long updated) throws IOException {
        Properties p = new Properties();
        p.setProperty("name", name);
        p.setProperty("created", String.valueOf(created));
        p.setProperty("updated", String.valueOf(updated));
        try (Writer w = Files.newBufferedWriter(dir.resolve("meta.properties"), StandardCharsets.UTF_8)) {
            p.store(w, "RootApp Menu profile");
        }
    }

    /** RootApp's own settings as a {@link Properties} block (shared by snapshots and the diff). */
    private static Properties current() {
        Properties p = new Properties();
        p.setProperty("accent", RootAppConfig.accent());
        p.setProperty("design", RootAppConfig.design());
        p.setProperty("rootChat", String.valueOf(RootAppConfig.rootChat()));
        // Rounds to two decimals, for example 0.456 to 0.46, so float noise does not show up as a
        // difference.
        p.setProperty("chatOpacity", String.valueOf(Math.round(RootAppConfig.chatOpacity() * 100) / 100.0));
        p.setProperty("mentions", String.valueOf(RootAppConfig.highlightMentions()));
        p.setProperty("mentionSound", String.valueOf(RootAppConfig.mentionSound()));
        p.setProperty("emotes", String.valueOf(RootAppConfig.emotes()));
        return p;
    }

    private static void applyRootApp(Properties p) {
        // Unknown accent or design values are ignored rather than applied.
        if (p.containsKey("accent") && ThemePacks.ACCENTS.contains(p.getProperty("accent")))
            RootAppConfig.setAccent(p.getProperty("accent"));
        if (p.containsKey("design") && ThemePacks.DESIGNS.contains(p.getProperty("design")))
            RootAppConfig.setDesign(p.getProperty("design"));
        if (p.containsKey("rootChat")) RootAppConfig.setRootChat(Boolean.parseBoolean(p.getProperty("rootChat")));
        if (p.containsKey("chatOpacity"))
            RootAppConfig.setChatOpacity(parseDouble(p.getProperty("chatOpacity"), RootAppConfig.chatOpacity()));
        if (p.containsKey("mentions")) RootAppConfig.setHighlightMentions(Boolean.parseBoolean(p.getProperty("mentions")));
        if (p.containsKey("mentionSound")) RootAppConfig.setMentionSound(Boolean.parseBoolean(p.getProperty("mentionSound")));
        if (p.containsKey("emotes")) RootAppConfig.setEmotes(Boolean.parseBoolean(p.getProperty("emotes")));
    }

    private static String uniqueId(String name) {
        // "My Profile!" becomes "my-profile": runs of other characters turn into one dash, and
        // dashes are trimmed at both ends.
        String base = name.strip().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "-").replaceAll("^-+|-+$", "");
        // "_undo" survives the filter unchanged, so it is replaced to keep profiles out of the
        // backup directory.
        if (base.isEmpty() || base.equals(UNDO)) base = "profile";
        String id = base;
        int n = 2;
        while (Files.exists(root().resolve(id))) id = base + "-" + n++;
        return id;
    }

    private static boolean eq(Map<String, String> a, Map<String, String> b, String key) {
        return Objects.equals(a.get(key), b.get(key));
    }

    private static Map<String, String> parseOptions(Path file) {
        Map<String, String> out = new TreeMap<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int i = line.indexOf(':');
                // Lines are split at the first colon so values may contain colons; lines without a
                // key are skipped and a repeated key keeps its last value.
                if (i > 0) out.put(line.substring(0, i), line.substring(i + 1));
            }
        } catch (IOException ignored) {
            // An unreadable file yields an empty map, so every profile key then counts as changed.
            return out;
        }
        return out;
    }

    private static Properties props(Path file) {
        Properties p = new Properties();
        // A missing file gives empty Properties, and callers rely on their defaults.
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (IOException ignored) {
            }
        }
        return p;
    }

    private static long parseLong(String v, long fallback) {
        try {
            return Long.parseLong(v);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parseDouble(String v, double fallback) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
