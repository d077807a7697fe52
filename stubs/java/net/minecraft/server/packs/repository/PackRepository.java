// Stand-in for the host class net.minecraft.server.packs.repository.PackRepository: the known packs and which of them are selected.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

/**
 * Packs come from the added sources and from the folders with a pack.mcmeta in the pack directory (id
 * {@code file/<folder>}). Required packs are always selected, on top of the list.
 */
public class PackRepository {
    private final Path packDir;
    private final List<RepositorySource> sources = new ArrayList<>();
    private Map<String, Pack> available = new TreeMap<>();
    /** Selected ids, bottom first; may name packs not scanned yet until the next reload. */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();

    public PackRepository(Path packDir) {
        this.packDir = packDir;
    }

    public void addSource(RepositorySource source) {
        sources.add(source);
    }

    /** Rescans every source and the pack directory; selected ids that no longer exist are dropped. */
    public void reload() {
        Map<String, Pack> found = new TreeMap<>();
        for (RepositorySource source : sources) {
            source.loadPacks(pack -> {
                if (pack != null) found.put(pack.getId(), pack);
            });
        }
        if (Files.isDirectory(packDir)) {
            try (Stream<Path> dirs = Files.list(packDir)) {
                for (Path dir : dirs.filter(d -> Files.isRegularFile(d.resolve("pack.mcmeta"))).sorted().toList()) {
                    String name = dir.getFileName().toString();
                    Pack pack = Pack.readMetaAndCreate(
                            new PackLocationInfo("file/" + name, Component.literal(name), PackSource.DEFAULT, Optional.empty()),
                            new PathPackResources.PathResourcesSupplier(dir), PackType.CLIENT_RESOURCES,
                            new PackSelectionConfig(false, Pack.Position.TOP, false));
                    if (pack != null) found.put(pack.getId(), pack);
                }
            } catch (IOException e) {
                System.err.println("[packs] cannot list " + packDir + ": " + e);
            }
        }
        available = found;
        selected.retainAll(found.keySet());
    }

    public Collection<Pack> getAvailablePacks() {
        return List.copyOf(available.values());
    }

    public Pack getPack(String id) {
        return available.get(id);
    }

    /** Replaces the selection (ids bottom first); unknown ids are ignored when read. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }

    /** The selected ids that exist, plus every required pack, bottom first. */
    public Collection<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (String id : selected) {
            if (available.containsKey(id)) ids.add(id);
        }
        for (Pack pack : available.values()) {
            if (pack.isRequired() && !ids.contains(pack.getId())) ids.add(pack.getId());
        }
        return ids;
    }

    public Collection<Pack> getSelectedPacks() {
        return getSelectedIds().stream().map(available::get).toList();
    }
}
