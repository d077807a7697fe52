// Stand-in for the host class net.minecraft.server.packs.repository.RepositorySource: feeds packs into a repository on each scan.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
