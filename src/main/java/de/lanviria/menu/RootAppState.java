/*
 * Lazily loaded singleton stored as pretty-printed JSON in the config directory through Gson.
 * get() reads the file once, falls back to defaults when it is missing or fails to read or parse,
 * and restores defaults for any list, map or string that came back null. Every mutator writes the
 * whole object back at once, and write errors are ignored.
 */
package de.lanviria.menu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/** Our own small state file (config dir): favorites, sorting, last server and emote usage. */
final class RootAppState {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get().
     */
    private static RootAppState instance;

    /** Lowercased, stripped favorite keys. */
    List<String> favorites = new ArrayList<>();
    /** Sort mode, "custom" by default. */
    String sort = "custom";
    /** The last multiplayer server joined. */
    String lastServerName = "";
    String lastServerIp = "";
    long lastServerTime;
    /** The active profile ("" by default). */
    String activeProfile = "";
    /** Usage tally per chat emote key; feeds topEmojis. */
    Map<String, Integer> emojiUse = new HashMap<>();

    private RootAppState() {
    }

    /**
     * Synchronized so only one caller loads the file and creates the instance.
     */
    static synchronized RootAppState get() {
        if (instance == null) {
            RootAppState loaded = null;
            try {
                Path file = file();
                // A missing file keeps the defaults.
                if (Files.isRegularFile(file)) {
                    loaded = GSON.fromJson(Files.readString(file), RootAppState.class);
                }
            } catch (Exception ignored) {
            }
            instance = loaded != null ? loaded : new RootAppState();
            // JSON can set these to null explicitly; the checks restore the defaults.
            if (instance.favorites == null) instance.favorites = new ArrayList<>();
            if (instance.emojiUse == null) instance.emojiUse = new HashMap<>();
            if (instance.activeProfile == null) instance.activeProfile = "";
            if (instance.sort == null) instance.sort = "custom";
        }
        return instance;
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("rootappmenu-state.json");
    }

    /**
     * Overwrites the whole file with the current state.
     */
    synchronized void save() {
        try {
            Files.writeString(file(), GSON.toJson(this));
        } catch (Exception ignored) {
        }
    }

    private static String key(String s) {
        // Null becomes ""; other ids are stripped and lowercased, so "  MyWorld " and "myworld"
        // are the same favorite.
        return s == null ? "" : s.strip().toLowerCase(Locale.ROOT);
    }

    boolean isFavorite(String id) {
        return favorites.contains(key(id));
    }

    void toggleFavorite(String id) {
        String k = key(id);
        // remove returns false when absent, so the key is added; toggling twice restores the
        // original state.
        if (!favorites.remove(k)) favorites.add(k);
        save();
    }

    void setSort(String s) {
        sort = s;
        save();
    }

    void rememberServer(String name, String ip) {
        lastServerName = name == null ? "" : name;
        lastServerIp = ip == null ? "" : ip;
        // Stored as epoch milliseconds.
        lastServerTime = System.currentTimeMillis();
        save();
    }

    /** Tally a sent message's emotes (emoji chars and text codes). */
    synchronized void countEmojis(String message) {
        // Nothing is counted until the emoji pack is ready.
        if (!EmojiPack.ready || message == null) return;
        Set<Character> found = new HashSet<>();
        String lower = message.toLowerCase(Locale.ROOT);
        for (var entry : EmojiPack.CODES.entrySet()) {
            // Only the first occurrence of each code is examined.
            int idx = lower.indexOf(entry.getKey().toLowerCase(Locale.ROOT));
            if (idx < 0) continue;
            // Short codes (up to three chars) count only at the start or after whitespace.
            if (entry.getKey().length() <= 3 && idx != 0
                    && !Character.isWhitespace(message.charAt(idx - 1))) continue;
            found.add(entry.getValue());
        }
        message.codePoints().forEach(cp -> {
            Character canonical = EmojiPack.BY_CODEPOINT.get(cp);
            if (canonical != null) found.add(canonical);
        });
        if (found.isEmpty()) return;
        // Tallies are keyed by the PRIMARY mapping of each found character.
        for (char c : found) emojiUse.merge(EmojiPack.PRIMARY.get(c), 1, Integer::sum);
        save();
    }

    /** Top emojis by use count. */
    synchronized List<Character> topEmojis(int max) {
        var entries = new ArrayList<>(emojiUse.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        var out = new ArrayList<Character>();
        for (var e : entries) for (var p : EmojiPack.PRIMARY.entrySet())
            if (p.getValue().equals(e.getKey()) && out.size() < max) out.add(p.getKey());
        return out;
    }
}
