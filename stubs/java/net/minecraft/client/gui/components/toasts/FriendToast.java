// Stand-in for the host class net.minecraft.client.gui.components.toasts.FriendToast: a friend notice with the friend's face, shown for five seconds.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.component.ResolvableProfile;

/** A friend notice: the title line, then the message lines, beside the friend's face. */
public class FriendToast implements Toast {
    private static final long DISPLAY_MS = 5000;

    private final ResolvableProfile skinProfile;
    private final List<FormattedCharSequence> messageLines = new ArrayList<>();
    private long now;

    public FriendToast(ResolvableProfile skinProfile, Component title, Component message) {
        Font font = Minecraft.getInstance().font;
        this.skinProfile = skinProfile;
        messageLines.addAll(font.split(title, 126));
        messageLines.addAll(font.split(message, 126));
    }

    @Override
    public Visibility getWantedVisibility() {
        return now < DISPLAY_MS ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void update(ToastManager manager, long now) {
        this.now = now;
    }

    @Override
    public int height() {
        return Math.max(32, 8 + 10 * messageLines.size());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now) {
        graphics.fill(0, 0, width(), height(), 0xE0202024);
        PlayerFaceExtractor.extractRenderState(graphics, skinProfile, 6, 6, 20);
        int y = 7;
        for (FormattedCharSequence line : messageLines) {
            graphics.text(font, line, 30, y, 0xFFFFFFFF, false);
            y += 10;
        }
    }
}
