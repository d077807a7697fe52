// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel: the joined world, reduced to difficulty and dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;

/** The stand-in world is always the overworld on normal difficulty. */
public class ClientLevel {
    private final ResourceKey dimension = new ResourceKey(Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    public ResourceKey dimension() {
        return dimension;
    }
}
