// Stand-in for the host class net.minecraft.client.Gui: the current screen, the toasts and the HUD.
package net.minecraft.client;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Owns the shown screen and opens screens through ScreenEvent.Opening. */
public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    private final ToastManager toastManager;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
        this.toastManager = new ToastManager(minecraft);
    }

    public Screen screen() {
        return screen;
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /**
     * Opens {@code next}: null means back to the game in a world, elsewhere the title screen. Posts
     * ScreenEvent.Opening (cancel keeps the current screen, a new screen replaces next), then removed()
     * on the old screen, init at the GUI size, ScreenEvent.Init.Post and added().
     */
    public void setScreen(Screen next) {
        if (next == null && minecraft.level == null) next = new TitleScreen();
        Screen current = screen;
        ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(current, next));
        if (opening.isCanceled()) return;
        next = opening.getNewScreen();
        if (current != null && current != next) current.removed();
        screen = next;
        if (next == null) return;
        next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(next));
        next.added();
    }
}
