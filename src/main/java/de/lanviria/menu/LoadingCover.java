/*
 * Draws a full-screen cover over the world-loading screen on every frame. It reads the screen's
 * private progress and reason fields by reflection, picks a headline from the reason, and passes
 * everything to a private draw method. That method paints a centered card with a badge, headline,
 * hint, progress bar, percentage and three animated dots. The reflection handles and the drawing
 * helper are cached in static fields across frames. The helper is replaced only when the GUI scale
 * changes, and reflection is abandoned for good after its first failure.
 */
package de.lanviria.menu;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;

/**
 * Custom world-loading cover: a card with a headline chosen by the loading reason,
 * a hint line, a progress bar fed by the screen's smoothed progress (read via
 * reflection) and pulsing activity dots.
 */
final class LoadingCover {
    /**
     * Shared drawing helper. It is valid only for the GUI scale held in gfxScale; on a mismatch
     * the old one is released before a new one is built.
     */
    private static Gfx gfx;
    private static int gfxScale;
    private static Field progressField;
    private static Field reasonField;
    /**
     * Once set, every later frame skips reflection and shows 0 % with the default world headline.
     */
    private static boolean broken;

    private LoadingCover() {
    }

    static void draw(LevelLoadingScreen screen, GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        float progress = 0.0F;
        String headline = T.t("loading.world");
        if (!broken) {
            try {
                // Both fields are looked up together on the first frame only. If the second lookup
                // throws, broken blocks any use of the half-initialized pair.
                if (progressField == null) {
                    progressField = LevelLoadingScreen.class.getDeclaredField("smoothedProgress");
                    progressField.setAccessible(true);
                    reasonField = LevelLoadingScreen.class.getDeclaredField("reason");
                    reasonField.setAccessible(true);
                }
                // Clamped to 0..1 so the bar width and percentage stay in range. For example, a
                // read of 1.03 shows 100 %.
                progress = Math.max(0.0F, Math.min(1.0F, progressField.getFloat(screen)));
                Object reason = reasonField.get(screen);
                if (reason != null) {
                    // Matched on the reason's string form. Any other value keeps the default
                    // headline.
                    headline = switch (reason.toString()) {
                        case "NETHER_PORTAL" -> T.t("loading.nether");
                        case "END_PORTAL" -> T.t("loading.end");
                        default -> headline;
                    };
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                broken = true; // stop reflecting after the first failure, keep the defaults
            }
        }
        draw(g, mc.font, screen.width, screen.height, progress, headline, T.t("loading.hint"));
    }

    private static void draw(GuiGraphicsExtractor g, Font font, int w, int h, float p, String headline, String sub) {
        int scale = Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
        // A GUI scale change forces a new helper, so the shapes it builds match the current scale.
        if (gfx == null || gfxScale != scale) {
            if (gfx != null) gfx.release();
            gfx = new Gfx();
            gfxScale = scale;
        }
        g.nextStratum();
        g.fill(0, 0, w, h, Ui.BG);
        // The card keeps 20 px of margin on each side and is capped at 340. For example, a 300 px
        // wide screen gives a 260 px card.
        int cw = Math.min(340, w - 40);
        int ch = 104;
        int cx = (w - cw) / 2;
        int cy = (h - ch) / 2;
        gfx.blit(g, gfx.roundRect(cw, ch, 12, Ui.WINDOW, Ui.CARD_LINE), cx, cy, cw, ch);

        int px = cx + 22;
        int py = cy + 20;
        gfx.blit(g, gfx.roundRect(24, 24, 7, Ui.ACCENT, 0), px, py, 24, 24);
        text(g, font, "M", px + 8, py + 8, 1.1F, 0xFFFFFFFF);
        text(g, font, headline, px + 34, py + 4, 1.25F, Ui.TEXT);
        text(g, font, sub, px + 34, py + 19, 0.85F, Ui.MUTED);

        int barW = cw - 44;
        int barY = cy + ch - 34;
        gfx.blit(g, gfx.roundRect(barW, 6, 3, Ui.TRACK, 0), px, barY, barW, 6);
        // The fill is at least 6 px wide, so its 3 px rounded ends still show at 0 %. For example,
        // barW 296 at p 0.5 fills 148 px.
        int fillW = Math.max(6, (int)(barW * p));
        gfx.blit(g, gfx.roundRect(fillW, 6, 3, Ui.ACCENT, 0), px, barY, fillW, 6);
        String pct = Math.round(p * 100.0F) + " %";
        text(g, font, pct, px + barW - font.width(pct), barY + 12, 0.9F, Ui.SOFT);

        // Pulsing dots as activity signal, cycling every 280 ms.
        long phase = (Util.getMillis() / 280L) % 3;
        for (int i = 0; i < 3; i++) {
            // Each dot's color depends on its distance from phase. At phase 1, dot 1 is full
            // accent, dot 0 is dimmed and dot 2 is track color, so the bright dot moves one slot
            // right every 280 ms.
            int dot = (phase + 3 - i) % 3 == 0 ? Ui.ACCENT : (phase + 3 - i) % 3 == 1 ? Ui.ACCENT_DIM : Ui.TRACK;
            gfx.blit(g, gfx.dot(6, dot), px + i * 10, barY + 13, 6, 6);
        }
    }

    private static void text(GuiGraphicsExtractor g, Font font, String s, int x, int y, float scale, int color) {
        Matrix3x2fStack pose = g.pose();
        // The push and pop keep this translate and scale from leaking into later drawing. The text
        // is drawn at the origin, so x and y stay unscaled while the glyphs are scaled.
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        g.text(font, s, 0, 0, color, false);
        pose.popMatrix();
    }
}
