// Stand-in for the host type net.neoforged.neoforgespi.language.IModFileInfo: one mod file's metadata and its mods.
package net.neoforged.neoforgespi.language;

import java.util.List;
import java.util.Map;

import net.neoforged.neoforgespi.locating.IModFile;

public class IModFileInfo {
    private final IModFile file;
    private final String license;
    private final List<IModInfo> mods;

    /** {@code modTables} holds one key/value map per [[mods]] table of the file. */
    public IModFileInfo(IModFile file, String license, List<Map<String, String>> modTables) {
        this.file = file;
        this.license = license;
        this.mods = modTables.stream().map(t -> new IModInfo(this, t)).toList();
    }

    public IModFile getFile() {
        return file;
    }

    public String getLicense() {
        return license;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
