// Stand-in for the host class net.minecraft.core.ClientAsset: a client-side asset such as a texture.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** Client assets; only textures here. */
public interface ClientAsset {
    /** A texture by the id it is drawn with. */
    record Texture(Identifier texturePath) implements ClientAsset {
    }
}
