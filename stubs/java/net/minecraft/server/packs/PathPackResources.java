// Stand-in for the host class net.minecraft.server.packs.PathPackResources: a pack whose files sit under a directory.
package net.minecraft.server.packs;

import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;

public class PathPackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this.root = root;
    }

    /** The pack's root directory (pack.mcmeta, assets/...). */
    public Path root() {
        return root;
    }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path root;

        public PathResourcesSupplier(Path root) {
            this.root = root;
        }

        @Override
        public PathPackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(root);
        }
    }
}
