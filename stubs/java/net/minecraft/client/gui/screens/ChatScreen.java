// Stand-in for the host class net.minecraft.client.gui.screens.ChatScreen: the in-game chat input line over the focused chat history.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Chat screen: an input line along the bottom 12 px and the chat history drawn focused above it.
 * Enter posts {@link ClientChatEvent} and sends the line through the connection, then closes; the
 * wheel scrolls the history; Shift switches clicks to insertion mode.
 */
public class ChatScreen extends Screen {
    private static final int KEY_ENTER = 257;
    private static final int KEY_KP_ENTER = 335;
    private static final int KEY_LEFT_SHIFT = 340;
    private static final int KEY_RIGHT_SHIFT = 344;

    private final String initial;
    private EditBox input;
    private final ChatComponent.DisplayMode displayMode = ChatComponent.DisplayMode.FOREGROUND;
    private final CommandSuggestions commandSuggestions = new CommandSuggestions();
    private boolean shiftDown;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        String text = input == null ? initial : input.getValue();
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);   // the screen's own translucent fill is the input's background
        input.setValue(text);
        addRenderableWidget(input);
        setFocused(input);
    }

    /** Puts text into the input: replaces it when {@code override}, else inserts at the cursor. */
    public void insertText(String text, boolean override) {
        if (override) {
            input.setValue(text);
        } else {
            input.insertText(text);
        }
    }

    /** Shift held: a click on a chat line would insert its text instead of acting on it. */
    private boolean insertionClickMode() {
        return shiftDown;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        minecraft.gui.hud.getChat().resetChatScroll();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_LEFT_SHIFT || event.key() == KEY_RIGHT_SHIFT) {
            shiftDown = true;
        }
        if (event.key() == KEY_ENTER || event.key() == KEY_KP_ENTER) {
            handleChatInput(input.getValue().trim());
            minecraft.gui.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (event.key() == KEY_LEFT_SHIFT || event.key() == KEY_RIGHT_SHIFT) {
            shiftDown = false;
        }
        return super.keyReleased(event);
    }

    /** Posts the line as ClientChatEvent and, unless cancelled, sends it. */
    private void handleChatInput(String line) {
        if (line.isEmpty()) {
            return;
        }
        ClientChatEvent event = NeoForge.EVENT_BUS.post(new ClientChatEvent(line));
        if (event.isCanceled()) {
            return;
        }
        ClientPacketListener connection = minecraft.getConnection();
        if (connection != null) {
            connection.sendChat(event.getMessage());
        }
    }

    /** Suggestions first, then the widgets; chat lines themselves take no clicks here. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return commandSuggestions.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        minecraft.gui.hud.getChat().scrollChat((int) Math.signum(scrollY));
        return true;
    }

    /** Input background (textBackgroundOpacity), the focused chat, then the widgets. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int alpha = (int) (minecraft.options.textBackgroundOpacity().get() * 255);
        graphics.fill(2, height - 14, width - 2, height - 2, alpha << 24);
        minecraft.gui.hud.getChat().extractRenderState(graphics, font, minecraft.gui.hud.getGuiTicks(),
                mouseX, mouseY, displayMode, insertionClickMode());
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The world shows through: no backdrop. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Command suggestions for lines starting with '/'; the stand-in knows no commands, so it offers none. */
    public static class CommandSuggestions {
        public boolean mouseClicked(MouseButtonEvent event) {
            return false;
        }
    }
}
