// Stand-in for the host class net.neoforged.fml.ModContainer: one loaded mod with its configs and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** Loads the spec from CONFIGDIR/<modid>-<type>.toml (writing the file at once) and keeps it bound there. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        String file = modInfo.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        spec.bind(FMLPaths.CONFIGDIR.get().resolve(file));
    }

    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensionPoints.put(type, extension);
    }

    /** The extension registered for {@code type}, if any. */
    public <T> Optional<T> getExtensionPoint(Class<T> type) {
        return Optional.ofNullable(type.cast(extensionPoints.get(type)));
    }
}
