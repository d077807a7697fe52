// Stand-in for the host class net.minecraft.client.gui.components.toasts.SystemToast: a title/message notice shown for five seconds.
package net.minecraft.client.gui.components.toasts;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A system notice; its token is its id, so notices with the same id count as one kind. */
public class SystemToast implements Toast {
    private static final long DISPLAY_MS = 5000;
    private static final int TEXT_WIDTH = 160 - 18;

    private final SystemToastId id;
    private final List<FormattedCharSequence> titleLines;
    private final List<FormattedCharSequence> messageLines;
    /** The {@code now} of the first update; the five seconds count from there. */
    private long firstNow = -1;
    private long lastNow;

    public SystemToast(SystemToastId id, Component title, Component message) {
        Font font = Minecraft.getInstance().font;
        this.id = id;
        this.titleLines = font.split(title, TEXT_WIDTH);
        this.messageLines = message == null ? List.of() : font.split(message, TEXT_WIDTH);
    }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    @Override
    public Visibility getWantedVisibility() {
        // The time counts from the first update and is fixed at five seconds here. The real
        // SystemToast scales its display time by the notification time option.
        return firstNow < 0 || lastNow - firstNow < DISPLAY_MS ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void update(ToastManager manager, long now) {
        if (firstNow < 0) {
            firstNow = now;
        }
        lastNow = now;
    }

    @Override
    public Object getToken() {
        return id;
    }

    @Override
    public int height() {
        return 8 + 10 * (titleLines.size() + messageLines.size()) + 4;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now) {
        graphics.fill(0, 0, width(), height(), 0xE0202024);
        int y = 7;
        for (FormattedCharSequence line : titleLines) {
            graphics.text(font, line, 9, y, 0xFFFFFF55, false);
            y += 10;
        }
        for (FormattedCharSequence line : messageLines) {
            graphics.text(font, line, 9, y, 0xFFFFFFFF, false);
            y += 10;
        }
    }

    /** Kinds of system notices. */
    public static final class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();

        private SystemToastId() {
        }
    }
}
