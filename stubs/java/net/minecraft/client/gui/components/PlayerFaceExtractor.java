// Stand-in for the host class net.minecraft.client.gui.components.PlayerFaceExtractor: draws a player head as a placeholder square.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ResolvableProfile;

/** Player faces are not rendered by the stand-in; a skin-coloured square takes their place. */
public final class PlayerFaceExtractor {
    private static final int FACE = 0xFFB58A6A;

    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, ResolvableProfile profile, int x, int y, int size) {
        graphics.placeholder(x, y, size, size, FACE);
    }

    /** The last argument is an ARGB tint; its alpha fades the square. */
    public static void extractRenderState(GuiGraphicsExtractor graphics, Identifier skin, int x, int y, int size,
            boolean hat, boolean upsideDown, int argb) {
        graphics.placeholder(x, y, size, size, (argb & 0xFF000000) | (FACE & 0xFFFFFF));
    }
}
