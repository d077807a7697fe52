// Stand-in for the host class net.minecraft.client.gui.GuiGraphicsExtractor: paints the frame with Java2D into a BufferedImage.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * The per-frame draw target. Everything is painted at once (so later calls lie above earlier ones)
 * into {@code target}, in GUI coordinates mapped through {@link #pose()} and then the GUI scale.
 */
public class GuiGraphicsExtractor {

    private static final int TOOLTIP_WIDTH = 200;

    private final BufferedImage target;
    private final int guiScale;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
    /** Scissor rectangles in device pixels; the top one is active. */
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private CursorType cursor;
    private Font tooltipFont;
    private Component tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(BufferedImage target, int guiScale) {
        this.target = target;
        this.guiScale = guiScale;
        this.g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return target.getWidth() / guiScale;
    }

    public int guiHeight() {
        return target.getHeight() / guiScale;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a layer above everything drawn so far; painting is immediate, so nothing to do. */
    public void nextStratum() {
    }

    /** Sets the clip from the scissor stack, then the GUI scale times the current pose. */
    private void prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.scale(guiScale, guiScale);
        g.transform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if ((argb >>> 24) == 0) {
            return;
        }
        prepare();
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0)));
    }

    /** Clips later drawing to a rectangle in screen GUI coordinates (the pose does not apply). */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rectangle r = new Rectangle(x0 * guiScale, y0 * guiScale, Math.max(0, x1 - x0) * guiScale,
                Math.max(0, y1 - y0) * guiScale);
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? r : outer.intersection(r));
    }

    public void disableScissor() {
        scissors.poll();
    }

    // ------------------------------------------------------------------ text

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, argb, shadow);
    }

    /**
     * Draws the characters left to right from {@code (x, y)}, the top of the line. A style colour
     * replaces the RGB of {@code argb} but keeps its alpha; the shadow is the same at 1/4 brightness,
     * one pixel down and right.
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        if ((argb >>> 24) == 0) {
            return;
        }
        if (shadow) {
            glyphs(font, text, x + 1, y + 1, argb, true);
        }
        glyphs(font, text, x, y, argb, false);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    private void glyphs(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        prepare();
        g.setFont(font.awtFont());
        int alpha = argb & 0xFF000000;
        int[] cx = {x};
        text.accept((index, style, cp) -> {
            int rgb = style != null && style.getColor() != null ? style.getColor().getValue() : argb;
            if (shadow) {
                rgb = (rgb >> 2) & 0x3F3F3F;
            }
            int color = alpha | (rgb & 0xFFFFFF);
            g.setColor(new Color(color, true));
            Font.BitmapGlyph glyph = font.bitmapGlyph(cp, style);
            if (glyph != null) {
                // A pack's bitmap glyph: its image tinted by the text colour, like the blit tint.
                g.drawImage(tinted(glyph.image(), color), cx[0], y + Font.BASELINE - glyph.ascent(), glyph.advance() - 1,
                        glyph.height(), null);
            } else if (!Character.isWhitespace(cp)) {
                String s = new String(Character.toChars(cp));
                g.drawString(s, (float) cx[0], (float) (y + Font.BASELINE));
                if (style != null && style.isBold()) {
                    g.drawString(s, (float) cx[0] + 1, (float) (y + Font.BASELINE));
                }
            }
            cx[0] += font.advance(cp, style);
            return true;
        });
    }

    // ------------------------------------------------------------------ textures

    /**
     * Draws the region ({@code u}, {@code v}, {@code regionW} x {@code regionH}) of a texture that is
     * {@code texW} x {@code texH} in texture units into the rectangle {@code (x, y, w, h)}.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, regionW, regionH, texW, texH, 0xFFFFFFFF);
    }

    /** As the 12-argument blit, with every channel multiplied by the ARGB {@code tint}. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int texW, int texH, int tint) {
        DynamicTexture tex = Minecraft.getInstance().getTextureManager().getTexture(texture);
        if (tex == null) {
            placeholder(x, y, w, h, 0xFFFF00FF);
            return;
        }
        BufferedImage img = tex.image().image();
        float sx = img.getWidth() / (float) texW;
        float sy = img.getHeight() / (float) texH;
        int u0 = clamp(Math.round(u * sx), img.getWidth());
        int v0 = clamp(Math.round(v * sy), img.getHeight());
        int u1 = clamp(Math.round((u + regionW) * sx), img.getWidth());
        int v1 = clamp(Math.round((v + regionH) * sy), img.getHeight());
        if (u1 <= u0 || v1 <= v0 || (tint >>> 24) == 0) {
            return;
        }
        BufferedImage src = img.getSubimage(u0, v0, u1 - u0, v1 - v0);
        if (tint != 0xFFFFFFFF) {
            src = tinted(src, tint);
        }
        prepare();
        g.drawImage(src, x, y, w, h, null);
    }

    /** A copy of {@code image} with every channel multiplied by the ARGB {@code tint}. */
    private static BufferedImage tinted(BufferedImage image, int tint) {
        float[] scales = {(tint >> 16 & 0xFF) / 255f, (tint >> 8 & 0xFF) / 255f, (tint & 0xFF) / 255f,
                (tint >>> 24) / 255f};
        return new RescaleOp(scales, new float[4], null).filter(image, null);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /** A 16 px item: drawn as a plain placeholder square. */
    public void item(ItemStack stack, int x, int y) {
        placeholder(x, y, 16, 16, 0xFF8B8B8B);
    }

    /** A plain square with a darker one-pixel edge, for anything the stand-in cannot render. */
    public void placeholder(int x, int y, int w, int h, int argb) {
        int edge = argb & 0xFF000000 | (argb >> 1 & 0x7F7F7F);
        fill(x, y, x + w, y + h, edge);
        fill(x + 1, y + 1, x + w - 1, y + h - 1, argb);
    }

    // ------------------------------------------------------------------ cursor and tooltip

    public void requestCursor(CursorType type) {
        cursor = type;
    }

    /** The cursor requested during this frame, or null for the default arrow. */
    public CursorType requestedCursor() {
        return cursor;
    }

    /** Remembers a tooltip, drawn by {@link #extractDeferredTooltip()} on top at the end of the frame. */
    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        tooltipFont = font;
        tooltip = text;
        tooltipX = mouseX;
        tooltipY = mouseY;
    }

    /** Draws the pending tooltip beside the mouse, kept inside the screen, and clears it. */
    public void extractDeferredTooltip() {
        if (tooltip == null) {
            return;
        }
        Font font = tooltipFont;
        List<FormattedCharSequence> lines = font.split(tooltip, TOOLTIP_WIDTH);
        tooltip = null;
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (FormattedCharSequence line : lines) {
            w = Math.max(w, font.width(line));
        }
        int h = lines.size() * 10 - 2;
        int x = tooltipX + 12;
        int y = tooltipY - 12;
        if (x + w + 4 > guiWidth()) {
            x = Math.max(4, tooltipX - 16 - w);
        }
        y = Math.max(4, Math.min(y, guiHeight() - h - 4));
        Deque<Rectangle> savedScissors = new ArrayDeque<>(scissors);
        scissors.clear();
        pose.pushMatrix().identity();
        fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0xFF28007F);
        fill(x - 3, y - 2, x - 2, y + h + 2, 0xFF3C00BF);
        fill(x + w + 2, y - 2, x + w + 3, y + h + 2, 0xFF3C00BF);
        for (int i = 0; i < lines.size(); i++) {
            text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        }
        pose.popMatrix();
        scissors.addAll(savedScissors);
    }
}
