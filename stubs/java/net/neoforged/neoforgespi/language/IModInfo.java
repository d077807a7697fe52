// Stand-in for the host type net.neoforged.neoforgespi.language.IModInfo: one mod's [[mods]] entry.
package net.neoforged.neoforgespi.language;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Optional;

/**
 * A concrete class backed by an immutable copy of the entry map, whereas NeoForge's real IModInfo
 * is an interface that the loader implements.
 */
public class IModInfo {
    private final IModFileInfo owningFile;
    private final Map<String, String> table;

    public IModInfo(IModFileInfo owningFile, Map<String, String> table) {
        this.owningFile = owningFile;
        this.table = Map.copyOf(table);
    }

    public String getModId() {
        return table.get("modId");
    }

    public String getDisplayName() {
        return table.getOrDefault("displayName", getModId());
    }

    public String getDescription() {
        return table.getOrDefault("description", "");
    }

    public String getVersion() {
        return table.getOrDefault("version", "0");
    }

    public Optional<String> getLogoFile() {
        return Optional.ofNullable(table.get("logoFile"));
    }

    /** displayURL, when it is a valid URL. */
    public Optional<URL> getModURL() {
        try {
            String url = table.get("displayURL");
            return url == null ? Optional.empty() : Optional.of(URI.create(url).toURL());
        } catch (MalformedURLException | IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    public IModFileInfo getOwningFile() {
        return owningFile;
    }

    /** The raw entries of the mod's table. */
    public IConfigurable getConfig() {
        return new IConfigurable(table);
    }
}
