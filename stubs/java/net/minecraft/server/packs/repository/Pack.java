// Stand-in for the host class net.minecraft.server.packs.repository.Pack: a pack read from its pack.mcmeta.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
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
    private final Component description;
    private final PackType type;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, Component description, PackType type,
            PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.description = description;
        this.type = type;
        this.selectionConfig = selectionConfig;
    }

    /**
     * Reads {@code pack.mcmeta} from the pack's root. Returns null when it is missing or has no "pack"
     * object; the description may be a string or a text object with "text".
     */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        Path meta = resources.openPrimary(location).root().resolve("pack.mcmeta");
        try {
            JsonObject pack = JsonParser.parseString(Files.readString(meta)).getAsJsonObject().getAsJsonObject("pack");
            if (pack == null) return null;
            JsonElement desc = pack.get("description");
            String text = desc == null ? ""
                    : desc.isJsonPrimitive() ? desc.getAsString()
                    : desc.isJsonObject() && desc.getAsJsonObject().has("text")
                            ? desc.getAsJsonObject().get("text").getAsString() : desc.toString();
            return new Pack(location, resources, Component.literal(text), type, selectionConfig);
        } catch (Exception e) {
            System.err.println("[packs] no valid pack.mcmeta for " + location.id() + ": " + e);
            return null;
        }
    }

    public String getId() { return location.id(); }
    public Component getTitle() { return location.title(); }
    public Component getDescription() { return description; }
    public PackLocationInfo location() { return location; }
    public PackType getType() { return type; }
    public boolean isRequired() { return selectionConfig.required(); }
    public Position getDefaultPosition() { return selectionConfig.defaultPosition(); }

    /** The pack's files. */
    public PathPackResources open() {
        return resources.openPrimary(location);
    }

    public enum Position {
        TOP, BOTTOM
    }

    public interface ResourcesSupplier {
        PathPackResources openPrimary(PackLocationInfo location);
    }
}
