// Stand-in for the host class net.minecraft.client.gui.screens.ConfirmLinkScreen: asks before a web link is opened.
package net.minecraft.client.gui.screens;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Shows the URL with Open, Copy and Cancel. Open answers true (the caller opens the link), Copy puts
 * the URL on the clipboard and answers false, Cancel answers false.
 */
public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(callback, Component.translatable(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"),
                Component.literal(url));
        this.url = url;
    }

    @Override
    protected void addButtons(int y) {
        addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), b -> callback.accept(true))
                .bounds(width / 2 - 155, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("chat.copy"), b -> {
            copyToClipboard();
            callback.accept(false);
        }).bounds(width / 2 - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> callback.accept(false))
                .bounds(width / 2 + 55, y, 100, 20).build());
    }

    private void copyToClipboard() {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
            System.out.println("[clipboard] " + url);
        } catch (RuntimeException | java.awt.AWTError e) {
            System.out.println("[clipboard] unavailable: " + e);
        }
    }
}
