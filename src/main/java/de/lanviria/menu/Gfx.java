/*
 * Rasters GUI shapes, stroke icons, server icons and adopted images with Java2D into ARGB images
 * at the GUI scale, turns each into a registered dynamic texture and draws it back at logical
 * size. Each shape method builds a string key from every parameter that changes its pixels and
 * passes a painting lambda to cached. On a cache miss only, cached runs the lambda, round-trips
 * the image through PNG bytes into a NativeImage, registers it under a fresh numbered identifier,
 * and records it in both the cache and the owned list. blit and blitTint then map the whole scaled
 * texture onto the logical rectangle. The cache and the owned list live per instance and are
 * emptied only by release, after which the instance is finished.
 */
package de.lanviria.menu;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Render-texture factory.
 *
 * <p>Shapes (rounded rectangles, ellipses, arcs, paths) are drawn anti-aliased with Java2D into a
 * {@code BufferedImage} at the GUI scale, converted to a Minecraft texture and drawn with
 * {@code GuiGraphicsExtractor#blit}. An optional multiplied tint colors it afterwards.
 *
 * <p>All textures are built once (lazily), cached and freed again on {@link #release()}.
 */
final class Gfx {

    /**
     * Static and shared by every Gfx instance, so each texture registered in a process run gets
     * the next number, even across instances.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /**
     * Client handle used for the window's GUI scale and for registering and releasing textures.
     */
    private final Minecraft mc;
    /**
     * Texture pixels per logical pixel, at least 1; every canvas size and shape coordinate is
     * multiplied by it.
     */
    private final int scale;
    /**
     * Maps a parameter key to its registered identifier; equal parameters therefore share one
     * texture instead of registering a new one.
     */
    private final Map<String, Identifier> cache = new HashMap<>();
    /**
     * Every identifier this instance registered, in registration order; release frees each of
     * them.
     */
    private final List<Identifier> owned = new ArrayList<>();

    Gfx() {
        this.mc = Minecraft.getInstance();
        Ui.sync();
        // The GUI scale is fixed at construction; textures are rastered at this factor, so a GUI scale
        // change needs a new Gfx.
        this.scale = Math.max(1, mc.getWindow().getGuiScale());
    }

    // ------------------------------------------------------------------ draw

    /** Draws a texture into the rect at {@code (x, y)} with logical {@code w}×{@code h} pixels. */
    void blit(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h) {
        // The source region and the texture size are both w*scale by h*scale, so the full texture
        // is squeezed into w by h logical units; with w=20 and scale=3, 60 texture pixels fill 20
        // logical ones. The caller must pass the same w and h the texture was built with, because
        // the texture size is derived from them here.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0f, 0f, w, h, w * scale, h * scale, w * scale, h * scale);
    }

    /** Like {@link #blit}, but with a multiplied tint (ARGB). */
    void blitTint(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h, int argb) {
        // The ARGB value multiplies each texel, so a texture painted in opaque white takes exactly
        // the tint color, while darker texels stay darker.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0f, 0f, w, h, w * scale, h * scale, w * scale, h * scale, argb);
    }

    // ------------------------------------------------------- shapes (vector)

    /** Rounded rectangle, optionally outlined — fill and border share one texture. */
    Identifier roundRect(int w, int h, int radius, int fillArgb, int borderArgb) {
        // The letters between the numbers keep the fields apart, so for example width 1 and height
        // 23 cannot merge with width 12 and height 3.
        String key = "rr" + w + "x" + h + "r" + radius + "f" + fillArgb + "l" + borderArgb;
        return cached(key, () -> {
            var img = canvas(w, h);
            var g = graphics(img);
            // A border value of 0 means no border; then only the single fill shape is painted.
            if (borderArgb != 0) {
                g.setColor(new Color(borderArgb, true));
                // The border color fills the full shape first; the fill painted over it is inset
                // by one logical pixel, so the border shows only as a one-pixel ring. Arc sizes
                // are diameters, hence radius * 2.
                g.fill(new RoundRectangle2D.Float(0, 0, w * scale, h * scale, radius * 2f * scale, radius * 2f * scale));
                g.setColor(new Color(fillArgb, true));
                // One logical pixel expressed in texture pixels.
                float in = 1f * scale;
                // Example with w=40, h=20, radius=6 and scale=2: the outer shape is 80×40 with arc
                // 24, and the inner one sits at (2,2), 76×36 with arc 20. The max() keeps the arc
                // at 0 when the radius is smaller than one logical pixel. A fill with alpha below
                // 255 blends over the border color.
                g.fill(new RoundRectangle2D.Float(in, in, w * scale - 2f * in, h * scale - 2f * in,
                        Math.max(radius * 2f * scale - 2 * in, 0), Math.max(radius * 2f * scale - 2 * in, 0)));
            } else {
                g.setColor(new Color(fillArgb, true));
                g.fill(new RoundRectangle2D.Float(0, 0, w * scale, h * scale, radius * 2f * scale, radius * 2f * scale));
            }
            g.dispose();
            return img;
        });
    }

    /** Square filled with {@code background} and a transparent circle cut out of it. */
    Identifier avatarMask(int size, int background) {
        // Both the size and the background color are part of the key.
        return cached("am" + size + "o" + background, () -> {
            var img = canvas(size, size);
            var g = graphics(img);
            g.setColor(new Color(background, true));
            g.fillRect(0, 0, size * scale, size * scale);
            // Clear sets every pixel under the ellipse to fully transparent, whatever the color.
            // Only the four corners keep the background, and anti-aliasing leaves their inner edge
            // partly transparent.
            g.setComposite(AlphaComposite.Clear);
            g.fill(new Ellipse2D.Float(0, 0, size * scale, size * scale));
            g.dispose();
            return img;
        });
    }

    /** Filled circle. */
    Identifier dot(int size, int argb) {
        // The ellipse spans the whole canvas, so size is the circle's diameter in logical pixels.
        return cached("dot" + size + "c" + argb, () -> {
            var img = canvas(size, size);
            var g = graphics(img);
            g.setColor(new Color(argb, true));
            g.fill(new Ellipse2D.Float(0, 0, size * scale, size * scale));
            g.dispose();
            return img;
        });
    }

    /**
     * Server icon clipped to a rounded square; a built-in tile is drawn when no bytes are given or they
     * cannot be decoded.
     */
    Identifier serverIcon(byte[] pngBytes, int size) {
        // The key uses the array's identity hash and its length, not its content. Reusing the same
        // array reuses the texture, while an equal copy gets its own texture. Every null call
        // shares the "default" entry.
        String key = "srv" + size + (pngBytes == null ? "default" : System.identityHashCode(pngBytes) + ":" + pngBytes.length);
        return cached(key, () -> {
            int px = size * scale;
            var img = canvas(size, size);
            var g = graphics(img);
            // The corner arc is 40% of the side, so a 64-pixel icon has an arc of 25.6; both the
            // decoded image and the builtin tile are cut to this shape.
            g.setClip(new RoundRectangle2D.Float(0, 0, px, px, px * 0.40f, px * 0.40f));
            BufferedImage drawn = null;
            if (pngBytes != null) {
                try {
                    // ImageIO.read returns null when no reader recognises the data. A thrown
                    // exception also leaves drawn null, so both cases fall through to the builtin
                    // tile.
                    drawn = ImageIO.read(new ByteArrayInputStream(pngBytes));
                } catch (Exception ignored) {
                    // broken image => builtin
                }
            }
            if (drawn != null) {
                // Scales the decoded image to px by px, whatever its own size; bicubic
                // interpolation comes from graphics().
                g.drawImage(drawn, 0, 0, px, px, null);
            } else {
                // Builtin: dark tile (0xFF26262D) with a rounded square mark in the middle.
                g.setColor(new Color(0xFF26262D, true));
                g.fillRect(0, 0, px, px);
                // The clip is dropped before the mark is drawn; the mark still stays inside the
                // tile because it spans 27% to 73% of the side.
                g.setClip(null);
                g.setColor(new Color(0xFF3B6EF5, true));
                // The mark is 46% of the side wide, and 27% + 46% + 27% = 100%, so it sits exactly
                // centered.
                g.fill(new RoundRectangle2D.Float(px * 0.27f, px * 0.27f, px * 0.46f, px * 0.46f, px * 0.10f, px * 0.10f));
            }
            g.dispose();
            return img;
        });
    }

    /** Registers an already painted image in the Gfx cache (owned and freed on release()). */
    Identifier adopt(String key, BufferedImage img) {
        // The lambda just returns the given image. If the key is already cached, the new image is
        // ignored and the first identifier is returned. The "ad" prefix keeps adopted keys apart
        // from generated shapes.
        return cached("ad" + key, () -> img);
    }

    /** Is an image adopted under {@code key} already in the cache? */
    boolean has(String key) {
        // Checks the same prefixed key that adopt stores, so keys from shape methods are never
        // matched here.
        return cache.containsKey("ad" + key);
    }

    /** GUI-scale factor this Gfx rasters at. */
    int scale() {
        return scale;
    }

    // --------------------------------------------------------- glyphs (Java2D)

    /**
     * Stroke icon, vector-drawn: {@code name} selects the motif; unknown names give an empty texture.
     * The glyph paints in {@code argb}.
     */
    Identifier glyph(String name, int px, int argb) {
        // The key holds the name, the logical size and the color.
        return cached("gl" + name + px + "c" + argb, () -> {
            var img = canvas(px, px);
            var g = graphics(img);
            g.setColor(new Color(argb, true));
            // s is the side in texture pixels; every coordinate below is a fraction of s, so each
            // motif scales with both px and the GUI scale.
            float s = px * scale;
            // For example, px=16 at scale 2 gives s=32 and a stroke of 2.4; for small icons the
            // width never drops below 1.4 texture pixels.
            float t = Math.max(1.4f, s * 0.075f); // stroke width
            g.setStroke(new BasicStroke(t, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // A name with no case falls to the empty default branch and leaves the canvas fully
            // transparent.
            switch (name) {
                case "person" -> {
                    g.fill(new Ellipse2D.Float(s * 0.34f, s * 0.12f, s * 0.32f, s * 0.32f));
                    g.fill(new RoundRectangle2D.Float(s * 0.18f, s * 0.52f, s * 0.64f, s * 0.40f, s * 0.44f, s * 0.44f));
                }
                case "people" -> {
                    g.fill(new Ellipse2D.Float(s * 0.12f, s * 0.16f, s * 0.28f, s * 0.28f));
                    g.fill(new RoundRectangle2D.Float(s * 0.04f, s * 0.50f, s * 0.44f, s * 0.38f, s * 0.36f, s * 0.36f));
                    g.fill(new Ellipse2D.Float(s * 0.52f, s * 0.16f, s * 0.28f, s * 0.28f));
                    g.fill(new RoundRectangle2D.Float(s * 0.44f, s * 0.50f, s * 0.52f, s * 0.38f, s * 0.36f, s * 0.36f));
                }
                case "globe" -> {
                    g.draw(new Ellipse2D.Float(s * 0.14f, s * 0.14f, s * 0.72f, s * 0.72f));
                    g.draw(new Ellipse2D.Float(s * 0.33f, s * 0.14f, s * 0.34f, s * 0.72f));
                    // drawLine takes ints, so coordinates are truncated; at s=32, 0.14*32 = 4.48
                    // becomes 4.
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.14f), (int) (s * 0.50f), (int) (s * 0.86f));
                    g.drawLine((int) (s * 0.14f), (int) (s * 0.50f), (int) (s * 0.86f), (int) (s * 0.50f));
                }
                case "cube" -> {
                    var outline = new Path2D.Float();
                    outline.moveTo(s * 0.50f, s * 0.10f);
                    outline.lineTo(s * 0.86f, s * 0.30f);
                    outline.lineTo(s * 0.86f, s * 0.70f);
                    outline.lineTo(s * 0.50f, s * 0.90f);
                    outline.lineTo(s * 0.14f, s * 0.70f);
                    outline.lineTo(s * 0.14f, s * 0.30f);
                    outline.closePath();
                    g.draw(outline);
                    g.drawLine((int) (s * 0.14f), (int) (s * 0.30f), (int) (s * 0.50f), (int) (s * 0.50f));
                    g.drawLine((int) (s * 0.86f), (int) (s * 0.30f), (int) (s * 0.50f), (int) (s * 0.50f));
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.50f), (int) (s * 0.50f), (int) (s * 0.90f));
                }
                case "gear" -> {
                    // Eight cogs around a disc; the hub hole is cleared with the Clear composite.
                    for (int i = 0; i < 8; i++) {
                        // Cog centers are 45° apart on a circle of radius 0.33s around the middle.
                        double ang = Math.toRadians(i * 45);
                        float cx = (float) (s * 0.5f + Math.cos(ang) * s * 0.33f);
                        float cy = (float) (s * 0.5f + Math.sin(ang) * s * 0.33f);
                        g.fill(new Ellipse2D.Float(cx - s * 0.09f, cy - s * 0.09f, s * 0.18f, s * 0.18f));
                    }
                    // This disc of diameter 0.6s covers the inner halves of the cogs and joins
                    // them into one body.
                    g.fill(new Ellipse2D.Float(s * 0.20f, s * 0.20f, s * 0.60f, s * 0.60f));
                    // The Clear composite stays in effect until dispose; only the hub circle is
                    // drawn after it, so it becomes a transparent hole.
                    g.setComposite(AlphaComposite.Clear);
                    g.fill(new Ellipse2D.Float(s * 0.38f, s * 0.38f, s * 0.24f, s * 0.24f));
                }
                case "plus" -> {
                    // Replaces the shared stroke with a thicker one, 12% of the side, for this
                    // motif only.
                    g.setStroke(new BasicStroke(s * 0.12f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.20f), (int) (s * 0.50f), (int) (s * 0.80f));
                    g.drawLine((int) (s * 0.20f), (int) (s * 0.50f), (int) (s * 0.80f), (int) (s * 0.50f));
                }
                case "language" -> { // globe with meridian and two latitude lines
                    g.draw(new Ellipse2D.Float(s * 0.14f, s * 0.14f, s * 0.72f, s * 0.72f));
                    // With arc width and height equal to the shape's own width and height, the
                    // rounded rectangle becomes a narrow ellipse 0.28s wide and 0.72s tall.
                    g.draw(new RoundRectangle2D.Float(s * 0.36f, s * 0.14f, s * 0.28f, s * 0.72f, s * 0.28f, s * 0.72f));
                    g.drawLine((int) (s * 0.16f), (int) (s * 0.38f), (int) (s * 0.84f), (int) (s * 0.38f));
                    g.drawLine((int) (s * 0.16f), (int) (s * 0.62f), (int) (s * 0.84f), (int) (s * 0.62f));
                }
                case "access" -> { // accessibility: ring + figure
                    g.draw(new Ellipse2D.Float(s * 0.12f, s * 0.12f, s * 0.76f, s * 0.76f));
                    g.fill(new Ellipse2D.Float(s * 0.43f, s * 0.22f, s * 0.14f, s * 0.14f));
                    g.drawLine((int) (s * 0.28f), (int) (s * 0.42f), (int) (s * 0.72f), (int) (s * 0.42f));
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.42f), (int) (s * 0.50f), (int) (s * 0.60f));
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.60f), (int) (s * 0.38f), (int) (s * 0.78f));
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.60f), (int) (s * 0.62f), (int) (s * 0.78f));
                }
                case "video" -> { // monitor on a stand
                    g.draw(new RoundRectangle2D.Float(s * 0.12f, s * 0.18f, s * 0.76f, s * 0.52f, s * 0.14f, s * 0.14f));
                    g.drawLine((int) (s * 0.50f), (int) (s * 0.70f), (int) (s * 0.50f), (int) (s * 0.84f));
                    g.drawLine((int) (s * 0.32f), (int) (s * 0.84f), (int) (s * 0.68f), (int) (s * 0.84f));
                }
                case "controls" -> { // game controller
                    g.draw(new RoundRectangle2D.Float(s * 0.08f, s * 0.30f, s * 0.84f, s * 0.44f, s * 0.34f, s * 0.34f));
                    g.drawLine((int) (s * 0.28f), (int) (s * 0.42f), (int) (s * 0.28f), (int) (s * 0.62f));
                    g.drawLine((int) (s * 0.18f), (int) (s * 0.52f), (int) (s * 0.38f), (int) (s * 0.52f));
                    g.fill(new Ellipse2D.Float(s * 0.62f, s * 0.40f, s * 0.08f, s * 0.08f));
                    g.fill(new Ellipse2D.Float(s * 0.72f, s * 0.52f, s * 0.08f, s * 0.08f));
                }
                case "sound" -> { // speaker with two waves
                    var cone = new Path2D.Float();
                    cone.moveTo(s * 0.18f, s * 0.40f);
                    cone.lineTo(s * 0.34f, s * 0.40f);
                    cone.lineTo(s * 0.54f, s * 0.22f);
                    cone.lineTo(s * 0.54f, s * 0.78f);
                    cone.lineTo(s * 0.34f, s * 0.60f);
                    cone.lineTo(s * 0.18f, s * 0.60f);
                    cone.closePath();
                    g.fill(cone);
                    // Each arc runs from -55° to +55° around the 3 o'clock direction, so both open
                    // curves bulge to the right of the cone; the second one is larger and sits
                    // further out.
                    g.draw(new Arc2D.Float(s * 0.40f, s * 0.30f, s * 0.36f, s * 0.40f, -55, 110, Arc2D.OPEN));
                    g.draw(new Arc2D.Float(s * 0.46f, s * 0.18f, s * 0.44f, s * 0.64f, -55, 110, Arc2D.OPEN));
                }
                case "chat" -> { // chat bubble
                    g.draw(new RoundRectangle2D.Float(s * 0.12f, s * 0.18f, s * 0.76f, s * 0.50f, s * 0.22f, s * 0.22f));
                    var tail = new Path2D.Float();
                    tail.moveTo(s * 0.30f, s * 0.66f);
                    tail.lineTo(s * 0.30f, s * 0.86f);
                    tail.lineTo(s * 0.52f, s * 0.66f);
                    tail.closePath();
                    g.fill(tail);
                }
                case "packs" -> { // stacked diamonds
                    for (int i = 0; i < 3; i++) {
                        // Each diamond is shifted down by 0.2s, so three overlapping outlines span
                        // from 0.12s for the top one to 0.88s for the bottom one.
                        float yy = i * s * 0.20f;
                        var diamond = new Path2D.Float();
                        diamond.moveTo(s * 0.12f, s * 0.30f + yy);
                        diamond.lineTo(s * 0.50f, s * 0.12f + yy);
                        diamond.lineTo(s * 0.88f, s * 0.30f + yy);
                        diamond.lineTo(s * 0.50f, s * 0.48f + yy);
                        diamond.closePath();
                        g.draw(diamond);
                    }
                }
                case "image" -> { // picture frame
                    g.draw(new RoundRectangle2D.Float(s * 0.10f, s * 0.18f, s * 0.80f, s * 0.64f, s * 0.14f, s * 0.14f));
                    g.fill(new Ellipse2D.Float(s * 0.30f, s * 0.30f, s * 0.14f, s * 0.14f));
                    var land = new Path2D.Float();
                    land.moveTo(s * 0.14f, s * 0.74f);
                    land.lineTo(s * 0.38f, s * 0.52f);
                    land.lineTo(s * 0.54f, s * 0.66f);
                    land.lineTo(s * 0.70f, s * 0.50f);
                    land.lineTo(s * 0.86f, s * 0.70f);
                    g.draw(land);
                }
                case "sliders" -> { // slider rows with round knobs
                    float[] rows = {0.26f, 0.50f, 0.74f};
                    float[] knobs = {0.62f, 0.30f, 0.70f};
                    for (int i = 0; i < 3; i++) {
                        g.drawLine((int) (s * 0.14f), (int) (s * rows[i]), (int) (s * 0.86f), (int) (s * rows[i]));
                        g.setColor(new Color(argb, true));
                        // Each knob is centered on its row's line at its own x fraction, with
                        // diameter 0.18s.
                        g.fill(new Ellipse2D.Float(s * knobs[i] - s * 0.09f, s * rows[i] - s * 0.09f, s * 0.18f, s * 0.18f));
                    }
                }
                case "folder" -> { // folder outline
                    var folder = new Path2D.Float();
                    folder.moveTo(s * 0.10f, s * 0.76f);
                    folder.lineTo(s * 0.10f, s * 0.24f);
                    folder.lineTo(s * 0.38f, s * 0.24f);
                    folder.lineTo(s * 0.46f, s * 0.34f);
                    folder.lineTo(s * 0.90f, s * 0.34f);
                    folder.lineTo(s * 0.90f, s * 0.76f);
                    folder.closePath();
                    g.draw(folder);
                }
                case "chevleft", "chevright" -> { // horizontal chevrons
                    // Only the x values depend on the name; the tip sits at 0.36s for left and
                    // 0.64s for right, with the open ends on the other side.
                    boolean left = name.equals("chevleft");
                    var chev = new Path2D.Float();
                    chev.moveTo(left ? s * 0.62f : s * 0.38f, s * 0.25f);
                    chev.lineTo(left ? s * 0.36f : s * 0.64f, s * 0.50f);
                    chev.lineTo(left ? s * 0.62f : s * 0.38f, s * 0.75f);
                    g.draw(chev);
                }
                case "chevup", "chevdown" -> {
                    boolean up = name.equals("chevup");
                    var chev = new Path2D.Float();
                    chev.moveTo(s * 0.25f, up ? s * 0.62f : s * 0.38f);
                    chev.lineTo(s * 0.50f, up ? s * 0.36f : s * 0.64f);
                    chev.lineTo(s * 0.75f, up ? s * 0.62f : s * 0.38f);
                    g.draw(chev);
                }
                case "bell" -> { // bell
                    var bell = new Path2D.Float();
                    bell.moveTo(s * 0.22f, s * 0.72f);
                    // Four cubic segments trace the bell: up the left flank to the dome at (0.5s,
                    // 0.2s) and down the right flank; closePath then draws the rim line.
                    bell.curveTo(s * 0.30f, s * 0.62f, s * 0.30f, s * 0.52f, s * 0.30f, s * 0.42f);
                    bell.curveTo(s * 0.30f, s * 0.26f, s * 0.40f, s * 0.20f, s * 0.50f, s * 0.20f);
                    bell.curveTo(s * 0.60f, s * 0.20f, s * 0.70f, s * 0.26f, s * 0.70f, s * 0.42f);
                    bell.curveTo(s * 0.70f, s * 0.52f, s * 0.70f, s * 0.62f, s * 0.78f, s * 0.72f);
                    bell.closePath();
                    g.draw(bell);
                    g.drawLine((int) (s * 0.44f), (int) (s * 0.82f), (int) (s * 0.56f), (int) (s * 0.82f));
                }
                case "star", "star_on" -> { // star (outline / filled)
                    var star = new Path2D.Float();
                    for (int i = 0; i < 10; i++) {
                        // Ten vertices 36° apart, starting straight up at -90°, alternate between
                        // an outer radius of 0.44s and an inner one of 0.19s. The center sits at
                        // 0.54s, a little below the middle.
                        double ang = -Math.PI / 2 + i * Math.PI / 5;
                        double rr = (i % 2 == 0 ? 0.44 : 0.19) * s;
                        double x = s * 0.50 + Math.cos(ang) * rr;
                        double y = s * 0.54 + Math.sin(ang) * rr;
                        if (i == 0) star.moveTo(x, y);
                        else star.lineTo(x, y);
                    }
                    star.closePath();
                    // The filled variant is also stroked afterwards, so its outline has the same
                    // rounded width as the plain star.
                    if (name.equals("star_on")) g.fill(star);
                    g.draw(star);
                }
                case "music" -> { // double eighth note
                    // Two note heads as ellipses, with stems at 0.40s and 0.82s rising from them
                    // and a slanted beam joining the stem tops.
                    g.fill(new Ellipse2D.Float(s * 0.16f, s * 0.62f, s * 0.26f, s * 0.20f));
                    g.fill(new Ellipse2D.Float(s * 0.58f, s * 0.52f, s * 0.26f, s * 0.20f));
                    g.drawLine((int) (s * 0.40f), (int) (s * 0.72f), (int) (s * 0.40f), (int) (s * 0.20f));
                    g.drawLine((int) (s * 0.82f), (int) (s * 0.62f), (int) (s * 0.82f), (int) (s * 0.10f));
                    g.drawLine((int) (s * 0.40f), (int) (s * 0.20f), (int) (s * 0.82f), (int) (s * 0.10f));
                }
                case "close" -> { // X cross
                    g.drawLine((int) (s * 0.28f), (int) (s * 0.28f), (int) (s * 0.72f), (int) (s * 0.72f));
                    g.drawLine((int) (s * 0.72f), (int) (s * 0.28f), (int) (s * 0.28f), (int) (s * 0.72f));
                }
                case "back" -> { // arrow left
                    g.drawLine((int) (s * 0.80f), (int) (s * 0.50f), (int) (s * 0.22f), (int) (s * 0.50f));
                    var arrow = new Path2D.Float();
                    arrow.moveTo(s * 0.42f, s * 0.28f);
                    arrow.lineTo(s * 0.22f, s * 0.50f);
                    arrow.lineTo(s * 0.42f, s * 0.72f);
                    g.draw(arrow);
                }
                default -> {
                }
            }
            // Disposing releases the context and drops any composite change made by a motif.
            g.dispose();
            return img;
        });
    }

    // ------------------------------------------------------------- frame

    /** Rounded rectangle whose **center** stays transparent: outer corners filled, plus a ring along the edge. */
    Identifier frame(int w, int h, int radius, int outerArgb, int ringArgb) {
        // Same key layout as roundRect, with a different prefix so a frame and a rounded rectangle
        // with equal numbers stay apart.
        String key = "fr" + w + "x" + h + "r" + radius + "o" + outerArgb + "l" + ringArgb;
        return cached(key, () -> {
            var img = canvas(w, h);
            var g = graphics(img);
            g.setColor(new Color(outerArgb, true));
            // The whole canvas is filled with the outer color first.
            g.fillRect(0, 0, w * scale, h * scale);
            // Punch out the center.
            g.setComposite(AlphaComposite.Clear);
            // Clearing the rounded rectangle leaves the outer color only in the four corners
            // outside the arcs.
            g.fill(new RoundRectangle2D.Float(0, 0, w * scale, h * scale, radius * 2f * scale, radius * 2f * scale));
            // Switches back to normal blending so the ring is painted over the cleared area
            // instead of clearing it too.
            g.setComposite(AlphaComposite.SrcOver);
            g.setColor(new Color(ringArgb, true));
            g.setStroke(new BasicStroke(1f * scale));
            // A stroke is centered on its path, so the path is inset by half the stroke. With w=40
            // and scale=2, the path starts at 1 with width 78, and the 2-pixel stroke covers
            // texture pixels 0 to 80.
            g.draw(new RoundRectangle2D.Float(0.5f * scale, 0.5f * scale, w * scale - scale, h * scale - scale,
                    radius * 2f * scale - scale, radius * 2f * scale - scale));
            g.dispose();
            return img;
        });
    }

    // ------------------------------------------------------------- cache

    /** Frees all textures; after that this instance must not be used anymore. */
    void release() {
        // Only identifiers this instance registered are released, each once.
        for (Identifier id : owned) {
            mc.getTextureManager().release(id);
        }
        // Both collections are emptied so identifiers of freed textures are never handed out again
        // from this cache.
        owned.clear();
        cache.clear();
    }

    private BufferedImage canvas(int w, int h) {
        // max(1, ...) turns a zero or negative logical size into a 1×1 canvas, because
        // BufferedImage rejects non-positive dimensions.
        return new BufferedImage(Math.max(1, w * scale), Math.max(1, h * scale), BufferedImage.TYPE_INT_ARGB);
    }

    private static Graphics2D graphics(BufferedImage img) {
        var g = img.createGraphics();
        // Anti-aliasing smooths shape edges, bicubic interpolation affects scaled drawImage calls
        // such as the server icon, and pure stroke control keeps sub-pixel coordinates
        // unnormalized.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        return g;
    }

    private Identifier cached(String key, Painter painter) {
        // On a hit the painter never runs, so painting happens only on the first request for a
        // key.
        Identifier id = cache.get(key);
        if (id != null) return id;
        try {
            var bytes = new ByteArrayOutputStream();
            // The PNG round trip converts the Java2D image into a NativeImage through its PNG
            // reader.
            ImageIO.write(painter.paint(), "png", bytes);
            NativeImage img = NativeImage.read(new ByteArrayInputStream(bytes.toByteArray()));
            // Each texture gets its own path under the rootappmenu namespace, numbered by the
            // shared counter.
            id = Identifier.fromNamespaceAndPath("rootappmenu", "dyn/" + COUNTER.incrementAndGet());
            // The supplied label includes the cache key.
            mc.getTextureManager().register(id, new DynamicTexture(() -> "rootappmenu " + key, img));
            // The identifier is recorded only after registration succeeds.
            owned.add(id);
            cache.put(key, id);
            return id;
        } catch (Exception e) {
            // Any failure in painting, encoding, decoding or registering is rethrown with the key.
            // Nothing is added to owned or cache in that case, so a later call with the same key
            // tries again.
            throw new IllegalStateException("RootApp menu: could not create texture " + key, e);
        }
    }

    /**
     * Produces the image lazily; cached calls it only on a cache miss.
     */
    @FunctionalInterface
    private interface Painter {
        BufferedImage paint();
    }
}
