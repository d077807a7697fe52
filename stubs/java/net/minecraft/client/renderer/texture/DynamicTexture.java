// Stand-in for the host class net.minecraft.client.renderer.texture.DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture whose pixels are the given image; the label only names it. */
public class DynamicTexture {
    private final NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.image = image;
    }

    public NativeImage image() {
        return image;
    }
}
