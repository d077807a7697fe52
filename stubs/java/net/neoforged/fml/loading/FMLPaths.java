// Stand-in for the host enum net.neoforged.fml.loading.FMLPaths: the game and config directories.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** GAMEDIR is set by the host (the Minecraft constructor); CONFIGDIR is its config/ folder, created on use. */
public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static Path gameDir = Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        if (this == GAMEDIR) return gameDir;
        Path config = gameDir.resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
