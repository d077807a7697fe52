// Stand-in for the host class net.minecraft.core.RegistryAccess: registry lookups for codecs (none here).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

/** No registries: the serialization context is the plain format itself. */
public final class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    private RegistryAccess() {
    }

    public <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
        return ops;
    }
}
