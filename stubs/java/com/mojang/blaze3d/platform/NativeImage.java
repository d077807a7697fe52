// Stand-in for the host class com.mojang.blaze3d.platform.NativeImage: a decoded image, held as an ARGB BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory (TYPE_INT_ARGB). */
public class NativeImage {
    private final BufferedImage image;

    public NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** Decodes PNG or JPEG bytes; anything ImageIO cannot read is an IOException. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        BufferedImage argb = new BufferedImage(decoded.getWidth(), decoded.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(decoded, 0, 0, null);
        return new NativeImage(argb);
    }

    public BufferedImage image() {
        return image;
    }
}
