// Stand-in for the host class net.minecraft.client.gui.components.toasts.TutorialToast: a hint with an icon and an optional progress bar, shown until hidden.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A tutorial hint: the title line, then the message lines; stays until {@link #hide()}. */
public class TutorialToast implements Toast {
    private final Icons icon;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private final boolean progressable;
    private float progress;
    private float smoothedProgress;
    private Visibility visibility = Visibility.SHOW;

    public TutorialToast(Icons icon, Component title, Component message, boolean progressable) {
        Font font = Minecraft.getInstance().font;
        this.icon = icon;
        this.progressable = progressable;
        lines.addAll(font.split(title, 126));
        if (message != null) {
            lines.addAll(font.split(message, 126));
        }
    }

    /** Sets the progress (0..1) the bar moves towards. */
    public void updateProgress(float progress) {
        this.progress = progress;
    }

    public void hide() {
        visibility = Visibility.HIDE;
    }

    @Override
    public Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long now) {
        smoothedProgress += (progress - smoothedProgress) * 0.25f;
    }

    @Override
    public int height() {
        return Math.max(32, 8 + 10 * lines.size() + (progressable ? 6 : 0));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now) {
        graphics.fill(0, 0, width(), height(), 0xE0202024);
        icon.extractRenderState(graphics, 6, 6);
        int y = 7;
        for (FormattedCharSequence line : lines) {
            graphics.text(font, line, 30, y, 0xFFFFFFFF, false);
            y += 10;
        }
        if (progressable) {
            graphics.fill(3, height() - 4, width() - 3, height() - 3, 0xFF505050);
            graphics.fill(3, height() - 4, 3 + (int) ((width() - 6) * smoothedProgress), height() - 3, 0xFF55FF55);
        }
    }

    /** Tutorial icons, drawn as coloured 20 px placeholder squares. */
    public enum Icons {
        MOVEMENT_KEYS(0xFF5577FF),
        MOUSE(0xFFAAAAAA),
        RECIPE_BOOK(0xFFAA7744),
        SOCIAL_INTERACTIONS(0xFF55AA55);

        private final int color;

        Icons(int color) {
            this.color = color;
        }

        public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y) {
            graphics.fill(x, y, x + 20, y + 20, color);
        }
    }
}
