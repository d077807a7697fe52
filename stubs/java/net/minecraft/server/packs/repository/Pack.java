// Stand-in for the host class net.minecraft.server.packs.repository.Pack: a pack read from its pack.mcmeta.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.selectionConfig = selectionConfig;
    }

    /** Reads {@code pack.mcmeta} from the pack's root. Returns null when it is missing or has no "pack" object. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        Path meta = resources.openPrimary(location).root().resolve("pack.mcmeta");
        try {
            // Unlike the game, this stub ignores the pack type and checks no pack format or
            // description. Any pack.mcmeta whose JSON has a "pack" object is accepted.
            JsonObject pack = JsonParser.parseString(Files.readString(meta)).getAsJsonObject().getAsJsonObject("pack");
            if (pack == null) return null;
            return new Pack(location, resources, selectionConfig);
        } catch (Exception e) {
            System.err.println("[packs] no valid pack.mcmeta for " + location.id() + ": " + e);
            return null;
        }
    }

    public String getId() { return location.id(); }
    public Component getTitle() { return location.title(); }
    public boolean isRequired() { return selectionConfig.required(); }

    /** The pack's files. */
    public PathPackResources open() {
        return resources.openPrimary(location);
    }

    public enum Position {
        TOP
    }

    public interface ResourcesSupplier {
        PathPackResources openPrimary(PackLocationInfo location);
    }
}
