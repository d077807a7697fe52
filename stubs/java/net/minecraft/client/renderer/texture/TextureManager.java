// Stand-in for the host class net.minecraft.client.renderer.texture.TextureManager: textures by id, for blit.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** Maps texture ids to registered textures. */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    /** The texture registered under {@code id}, or null. */
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
