/*
 * Adds two client resource packs when the pack finder event fires for client resources: an emoji
 * pack generated into the game directory and a theme pack chosen from the client config. Each pack
 * is offered through a repository source callback that builds a built-in, required, top-positioned
 * pack from a folder; failures are printed to standard error and that pack is left out. The theme
 * choice is read from the config file line by line, checked against ACCENTS and DESIGNS, and
 * mapped to a folder inside the mod's contents, reached through a cached file system when the mod
 * is a jar.
 */
package de.lanviria.menu;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registers the RootApp Menu client resource packs: the generated emoji pack
 * and the chosen theme pack.
 *
 * Chosen preset = config {@code accent} + {@code design}. The matching folder
 * {@code theme_<design>_<accent>/} in the mod's {@code resourcepacks/} is
 * registered as a built-in pack. Only the chosen theme pack is registered.
 */
final class ThemePacks {
    /**
     * These lists are the only values accepted from the config; any other value falls back to blue
     * or dark.
     */
    static final List<String> ACCENTS = List.of("blue", "green", "violet", "orange", "pink", "red");
    static final List<String> DESIGNS = List.of("dark", "graphite", "black");
    /**
     * Opened on first use for a jar file and reused by later modRoot calls.
     */
    private static FileSystem jarFs;

    private ThemePacks() {
    }

    static void register(AddPackFindersEvent event) {
        // Any pack type other than client resources is ignored.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        registerEmojis(event);
        event.addRepositorySource(consumer -> {
            try {
                // The choice is read inside the callback, so it reflects the config when sources
                // are scanned, not when the event fired.
                String[] choice = readChoice();
                // choice holds {accent, design}, so accent green with design graphite gives
                // theme_graphite_green.
                String folder = "theme_" + choice[1] + "_" + choice[0];
                Path root = modRoot().resolve("resourcepacks").resolve(folder);
                if (!Files.isDirectory(root)) {
                    System.err.println("[rootappmenu] theme folder missing: " + root);
                    return;
                }
                var info = new PackLocationInfo(
                        "mod/rootappmenu_theme",
                        Component.literal("RootApp Menu theme (" + choice[1] + ", " + choice[0] + ")"),
                        PackSource.BUILT_IN,
                        Optional.empty());
                // The selection config marks the pack as required, places it at the top so it
                // overrides packs below it, and does not fix its position.
                var pack = Pack.readMetaAndCreate(info,
                        new PathPackResources.PathResourcesSupplier(root),
                        PackType.CLIENT_RESOURCES,
                        new PackSelectionConfig(true, Pack.Position.TOP, false));
                consumer.accept(pack);
            } catch (Exception exception) {
                System.err.println("[rootappmenu] theme pack not loaded: " + exception);
            }
        });
    }

    /**
     * Generates the emoji textures into gamedir/rootappmenu_cache/emoji_pack
     * and registers that folder as a built-in pack.
     */
    private static void registerEmojis(AddPackFindersEvent event) {
        try {
            Path root = FMLPaths.GAMEDIR.get().resolve("rootappmenu_cache").resolve("emoji_pack");
            // When generation returns null, no emoji source is added at all.
            if (EmojiPack.generate(root) == null) return;
            event.addRepositorySource(consumer -> {
                try {
                    var info = new PackLocationInfo(
                            "mod/rootappmenu_emojis",
                            Component.literal("RootApp Menu emojis"),
                            PackSource.BUILT_IN,
                            Optional.empty());
                    var built = Pack.readMetaAndCreate(info,
                            new PathPackResources.PathResourcesSupplier(root),
                            PackType.CLIENT_RESOURCES,
                            new PackSelectionConfig(true, Pack.Position.TOP, false));
                    consumer.accept(built);
                } catch (Exception exception) {
                    System.err.println("[rootappmenu] emoji pack not loaded: " + exception);
                }
            });
        } catch (Exception | LinkageError error) {
            System.err.println("[rootappmenu] emojis disabled: " + error);
        }
    }

    /** The mod's content root: a jar is opened as a file system, a directory is used as is. */
    private static Path modRoot() throws IOException {
        // Uses the first content root of the mod's file.
        Path file = ModList.get().getModFileById("rootappmenu").getFile().getContents()
                .getContentRoots().iterator().next();
        // A path that is not a regular file, such as an unpacked directory, is used as it is.
        if (!Files.isRegularFile(file)) return file;
        if (jarFs == null) jarFs = FileSystems.newFileSystem(file);
        return jarFs.getPath("/");
    }

    /** Reads accent/design from the menu config; validates, falls back. */
    private static String[] readChoice() {
        String accent = "blue";
        String design = "dark";
        try {
            Path config = FMLPaths.CONFIGDIR.get().resolve("rootappmenu-client.toml");
            if (Files.isRegularFile(config)) {
                // Scans plain lines instead of parsing TOML: a line starting with accent or design
                // sets that value, and the last matching line wins.
                for (String line : Files.readAllLines(config)) {
                    String entry = line.strip();
                    if (entry.startsWith("accent")) accent = value(entry, accent);
                    else if (entry.startsWith("design")) design = value(entry, design);
                }
            }
        } catch (Exception ignored) {
        }
        if (!ACCENTS.contains(accent)) accent = "blue";
        if (!DESIGNS.contains(design)) design = "dark";
        return new String[]{accent, design};
    }

    /**
     * Takes everything after the first '=', removes double quotes and strips whitespace; for
     * example, accent = "violet" gives violet, and a line without '=' keeps the fallback.
     */
    private static String value(String entry, String fallback) {
        int eq = entry.indexOf('=');
        if (eq < 0) return fallback;
        return entry.substring(eq + 1).replace("\"", "").strip();
    }

    /** Every bundled accent. */
    static Set<String> all() {
        // Set.copyOf returns an unmodifiable set of the accents.
        return Set.copyOf(ACCENTS);
    }
}
