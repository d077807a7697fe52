// Stand-in for the host class net.minecraft.client.gui.screens.ConfirmScreen: a yes/no question that hands the answer to a callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Title, message and Yes/No buttons. Yes calls the callback with true, No and Escape with false;
 * the callback decides which screen comes next.
 */
public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        addButtons(height / 6 + 96);
    }

    /** Adds the answer buttons in one row at {@code y}. */
    protected void addButtons(int y) {
        addRenderableWidget(Button.builder(CommonComponents.GUI_YES, b -> callback.accept(true))
                .bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_NO, b -> callback.accept(false))
                .bounds(width / 2 + 5, y, 150, 20).build());
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractTitleAndMessage(graphics, font, title, message, width);
    }

    /** The title centred at y 70, then the message wrapped and centred from y 90 (also AlertScreen's layout). */
    static void extractTitleAndMessage(GuiGraphicsExtractor graphics, Font font, Component title, Component message,
                                       int width) {
        graphics.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : font.split(message, width - 50)) {
            graphics.text(font, line, (width - font.width(line)) / 2, y, 0xFFFFFFFF, true);
            y += font.lineHeight;
        }
    }
}
