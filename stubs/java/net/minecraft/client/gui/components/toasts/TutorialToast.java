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
    /** The bar's fill (0..1); nothing in the stand-in advances a tutorial, so it stays empty. */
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

    public void hide() {
        visibility = Visibility.HIDE;
    }

    @Override
    public Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long now) {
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
        }
    }

    /** Tutorial icons, drawn as a grey 20 px placeholder square. */
    public enum Icons {
        MOUSE;

        public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y) {
            graphics.fill(x, y, x + 20, y + 20, 0xFFAAAAAA);
        }
    }
}
