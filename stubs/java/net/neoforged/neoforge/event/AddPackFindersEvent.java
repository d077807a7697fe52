// Stand-in for the host class net.neoforged.neoforge.event.AddPackFindersEvent: mod-bus event to add pack sources for one pack type.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> sources) {
        this.packType = packType;
        this.sources = sources;
    }

    public PackType getPackType() {
        return packType;
    }

    /** The source is asked for its packs on every scan of the repository. */
    public void addRepositorySource(RepositorySource source) {
        sources.accept(source);
    }
}
