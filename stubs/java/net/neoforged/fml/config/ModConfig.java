// Stand-in for the host class net.neoforged.fml.config.ModConfig: holder of the config type enum.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    /** Which side a config belongs to; it also names the file: <modid>-<type>.toml. */
    public enum Type {
        CLIENT
    }
}
