// Stand-in for the host class net.minecraft.client.gui.screens.PauseScreen: the in-game menu buttons and the save-and-quit flow.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PauseScreen extends Screen {
    /** Ticks the "saving" message stays up before the game is left. */
    private static final int QUIT_TICKS = 10;
    private static int quitCountdown = -1;
    private static boolean tickerAdded;

    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int x = width / 2 - 102;
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose())
                .bounds(x, y, 204, 20).build());
        // These are inactive buttons that do nothing in this stub; in Minecraft they open their
        // screens.
        addRenderableWidget(disabled(Component.translatable("gui.advancements"), x, y + 24));
        addRenderableWidget(disabled(Component.translatable("gui.stats"), x + 106, y + 24));
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options, true)))
                .bounds(x, y + 48, 98, 20).build());
        addRenderableWidget(disabled(Component.translatable("menu.shareToLan"), x + 106, y + 48));
        String quitKey = minecraft.isLocalServer() ? "menu.returnToMenu" : "menu.disconnect";
        addRenderableWidget(Button.builder(Component.translatable(quitKey), b -> {
            b.active = false;
            saveAndQuit();
        }).bounds(x, y + 72, 204, 20).build());
    }

    private static Button disabled(Component message, int x, int y) {
        Button button = Button.builder(message, b -> { }).bounds(x, y, 98, 20).build();
        button.active = false;
        return button;
    }

    /** Shows "Saving world", then a few client ticks later leaves the game for the title screen. */
    private void saveAndQuit() {
        minecraft.gui.setScreen(new GenericMessageScreen(Component.translatable("menu.savingLevel")));
        if (!tickerAdded) {
            tickerAdded = true;
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tickQuit());
        }
        // Here the game is left ten client ticks later, whereas Minecraft leaves the world during
        // the click itself.
        quitCountdown = QUIT_TICKS;
    }

    private static void tickQuit() {
        if (quitCountdown < 0) return;
        if (quitCountdown-- > 0) return;
        Minecraft mc = Minecraft.getInstance();
        mc.leaveGame();
        // This stub always goes to the title screen; Minecraft goes to the server list after
        // leaving a remote server.
        mc.gui.setScreen(new TitleScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
