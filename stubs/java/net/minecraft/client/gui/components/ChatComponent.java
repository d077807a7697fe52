// Stand-in for the host class net.minecraft.client.gui.components.ChatComponent: the chat history, wrapped into lines and drawn above the hotbar area.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/**
 * Chat history. Messages are wrapped to {@value #WIDTH} px; {@code trimmedMessages} holds the
 * wrapped lines newest first, and {@code chatScrollbarPos} is the index of the bottom visible line.
 * Unfocused, the 10 newest lines show and fade out 10 s after they arrived; focused, 20 lines show
 * at full opacity. The bottom line ends at guiHeight - 40.
 */
public class ChatComponent {
    private static final int WIDTH = 320;
    private static final int LINE_HEIGHT = 9;
    private static final int MAX_LINES = 100;
    private static final int SHOW_TICKS = 200;
    private static final int FADE_TICKS = 20;

    private final Minecraft minecraft;
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;
    private Predicate<GuiMessage> visibleMessageFilter = message -> true;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Wraps the message into lines and puts them at the newest end of the history. */
    public void addMessage(Component message, GuiMessageSource source) {
        GuiMessage parent = new GuiMessage(minecraft.gui.hud.getGuiTicks(), message, source);
        List<FormattedCharSequence> wrapped = minecraft.font.split(message, WIDTH);
        if (wrapped.isEmpty()) {
            wrapped = List.of(FormattedCharSequence.EMPTY);
        }
        for (FormattedCharSequence line : wrapped) {
            trimmedMessages.add(0, new GuiMessage.Line(parent, line));
        }
        if (chatScrollbarPos > 0) {
            chatScrollbarPos += wrapped.size();   // a scrolled-up view stays where it is
        }
        while (trimmedMessages.size() > MAX_LINES) {
            trimmedMessages.remove(trimmedMessages.size() - 1);
        }
        chatScrollbarPos = Math.min(chatScrollbarPos, Math.max(0, trimmedMessages.size() - 1));
        System.out.println("[chat] " + message.getString());
    }

    /** Scrolls by {@code lines} (positive = older lines). */
    public void scrollChat(int lines) {
        chatScrollbarPos = Math.max(0, Math.min(chatScrollbarPos + lines, trimmedMessages.size() - 20));
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    public boolean isChatFocused() {
        return minecraft.gui.screen() instanceof ChatScreen;
    }

    public void setVisibleMessageFilter(Predicate<GuiMessage> filter) {
        this.visibleMessageFilter = filter;
    }

    /** Draws the chat into {@code graphics}: focused with mouse hover, or as the HUD background. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int ticks, int mouseX, int mouseY,
                                   DisplayMode mode, boolean insertionMode) {
        ChatGraphicsAccess access = mode.foreground
                ? new DrawingFocusedGraphicsAccess(graphics, font, mouseX, mouseY, insertionMode)
                : new DrawingBackgroundGraphicsAccess(graphics);
        graphics.pose().pushMatrix();
        extractRenderState(access, graphics.guiHeight(), ticks, mode);
        graphics.pose().popMatrix();
    }

    /**
     * Draws the visible lines through {@code access}: first one background fill per line from
     * x = -4, top line first, with alpha textBackgroundOpacity * 255 * fade; then each line's text.
     * No stand-in message carries a tag, so handleTag and handleTagIcon are never called.
     */
    private void extractRenderState(ChatGraphicsAccess access, int guiHeight, int ticks, DisplayMode mode) {
        int maxLines = mode.foreground ? 20 : 10;
        double opacity = minecraft.options.textBackgroundOpacity().get();
        List<GuiMessage.Line> shown = new ArrayList<>();   // bottom line first
        List<Float> fades = new ArrayList<>();
        for (int i = chatScrollbarPos; i < trimmedMessages.size() && shown.size() < maxLines; i++) {
            GuiMessage.Line line = trimmedMessages.get(i);
            GuiMessage parent = line.parent();
            if (!visibleMessageFilter.test(parent)) {
                continue;
            }
            float fade = mode.foreground ? 1f : fade(ticks - parent.addedTime());
            if (fade <= 0f) {
                break;                              // every older line has faded too
            }
            shown.add(line);
            fades.add(fade);
        }
        int n = shown.size();
        if (n == 0) {
            return;
        }
        access.updatePose(pose -> pose.translate(4, 0));
        int bottom = guiHeight - 40;
        for (int row = n - 1; row >= 0; row--) {
            int y1 = bottom - row * LINE_HEIGHT;
            int alpha = (int) (opacity * 255 * fades.get(row));
            access.fill(-4, y1 - LINE_HEIGHT, WIDTH + 4, y1, alpha << 24);
        }
        for (int row = n - 1; row >= 0; row--) {
            int y0 = bottom - (row + 1) * LINE_HEIGHT;
            access.handleMessage(y0 + 1, fades.get(row), shown.get(row).content());
        }
    }

    /** 1 for the first 9 s of a line's life, then down to 0 over the next second. */
    private static float fade(int age) {
        return Math.max(0f, Math.min(1f, (SHOW_TICKS - age) / (float) FADE_TICKS));
    }

    /** How the chat is shown: on the HUD or focused in the chat screen. */
    public enum DisplayMode {
        BACKGROUND(false),
        FOREGROUND(true);

        public final boolean foreground;

        DisplayMode(boolean foreground) {
            this.foreground = foreground;
        }
    }

    /** Where the chat's draw calls go; y values are relative to the current pose. */
    public interface ChatGraphicsAccess {
        void updatePose(Consumer<Matrix3x2f> action);

        void fill(int x0, int y0, int x1, int y1, int color);

        /** Draws one line; returns whether the mouse is over it. */
        boolean handleMessage(int y, float textOpacity, FormattedCharSequence text);

        void handleTag(int x0, int y0, int x1, int y1, float textOpacity, GuiMessageTag tag);

        void handleTagIcon(int x, int y, boolean addSpacing, GuiMessageTag tag, GuiMessageTag.Icon icon);
    }

    /** Draws straight into the extractor; used for the HUD chat. */
    private static class DrawingBackgroundGraphicsAccess implements ChatGraphicsAccess {
        protected final GuiGraphicsExtractor graphics;
        protected final Font font;

        DrawingBackgroundGraphicsAccess(GuiGraphicsExtractor graphics) {
            this(graphics, Minecraft.getInstance().font);
        }

        DrawingBackgroundGraphicsAccess(GuiGraphicsExtractor graphics, Font font) {
            this.graphics = graphics;
            this.font = font;
        }

        @Override
        public void updatePose(Consumer<Matrix3x2f> action) {
            action.accept(graphics.pose());
        }

        @Override
        public void fill(int x0, int y0, int x1, int y1, int color) {
            graphics.fill(x0, y0, x1, y1, color);
        }

        @Override
        public boolean handleMessage(int y, float textOpacity, FormattedCharSequence text) {
            graphics.text(font, text, 0, y, alpha(textOpacity) | 0xFFFFFF, true);
            return false;
        }

        /** Never called: no stand-in message is tagged. */
        @Override
        public void handleTag(int x0, int y0, int x1, int y1, float textOpacity, GuiMessageTag tag) {
        }

        /** Never called: no stand-in message is tagged. */
        @Override
        public void handleTagIcon(int x, int y, boolean addSpacing, GuiMessageTag tag, GuiMessageTag.Icon icon) {
        }

        static int alpha(float opacity) {
            return Math.round(Math.max(0f, Math.min(1f, opacity)) * 255) << 24;
        }
    }

    /** Draws like the background access and also reports which line the mouse is over. */
    private static final class DrawingFocusedGraphicsAccess extends DrawingBackgroundGraphicsAccess {
        private final int mouseX;
        private final int mouseY;

        /** {@code insertionMode} only matters for clicks, which the stand-in chat does not act on. */
        DrawingFocusedGraphicsAccess(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY,
                                     boolean insertionMode) {
            super(graphics, font);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        @Override
        public boolean handleMessage(int y, float textOpacity, FormattedCharSequence text) {
            super.handleMessage(y, textOpacity, text);
            Vector2f local = new Matrix3x2f(graphics.pose()).invert().transformPosition(new Vector2f(mouseX, mouseY));
            return local.y >= y - 1 && local.y < y + LINE_HEIGHT - 1 && local.x >= 0 && local.x < font.width(text);
        }
    }
}
