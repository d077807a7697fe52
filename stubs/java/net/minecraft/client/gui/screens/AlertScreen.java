// Stand-in for the host class net.minecraft.client.gui.screens.AlertScreen: a notice with one button that runs a close action.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Title, message and a Done button; the button and Escape run {@code onClose}. */
public class AlertScreen extends Screen {
    private final Runnable onClose;
    private final Component messageText;

    public AlertScreen(Runnable onClose, Component title, Component messageText) {
        super(title);
        this.onClose = onClose;
        this.messageText = messageText;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose.run())
                .bounds(width / 2 - 100, height / 6 + 168, 200, 20).build());
    }

    @Override
    public void onClose() {
        onClose.run();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        ConfirmScreen.extractTitleAndMessage(graphics, font, title, messageText, width);
    }
}
