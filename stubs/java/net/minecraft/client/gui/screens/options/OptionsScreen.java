// Stand-in for the host class net.minecraft.client.gui.screens.options.OptionsScreen: the general page with the render distance and buttons to the other pages.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

import java.util.function.Supplier;

/**
 * The inGame flag is ignored, and the page opens with a render distance slider; the game's page
 * has a field-of-view slider and buttons that depend on whether a world is open.
 */
public class OptionsScreen extends OptionsSubScreen {
    public OptionsScreen(Screen lastScreen, Options options, boolean inGame) {
        super(lastScreen, options, Component.translatable("options.title"));
    }

    @Override
    protected void addOptions() {
        addRenderableWidget(renderDistanceSlider(0));
        page(0, "options.video", () -> new VideoSettingsScreen(this, minecraft, options));
        page(1, "options.sounds", () -> new SoundOptionsScreen(this, options));
        page(2, "options.controls", () -> new ControlsScreen(this, options));
        page(3, "options.chat", () -> new ChatOptionsScreen(this, options));
        page(4, "options.skinCustomisation", () -> new SkinCustomizationScreen(this, options));
        page(5, "options.language", () -> new LanguageSelectScreen(this, options, minecraft.getLanguageManager()));
        page(6, "options.resourcepack", () -> new PackSelectionScreen(minecraft.getResourcePackRepository(),
                this::applyPacks, minecraft.getResourcePackDirectory(), Component.translatable("resourcePack.title")));
        page(7, "options.accessibility", () -> new AccessibilityOptionsScreen(this, options));
        page(8, "options.online", () -> new OnlineOptionsScreen(this, options));
    }

    /** Page buttons in two columns below the slider. */
    private void page(int index, String key, Supplier<Screen> page) {
        addRenderableWidget(Button.builder(Component.translatable(key), b -> minecraft.gui.setScreen(page.get()))
                .bounds(rowX() + (index % 2) * 102, rowY(1 + index / 2), 98, 20).build());
    }

    private void applyPacks(PackRepository repository) {
        options.updateResourcePacks(repository);
        minecraft.gui.setScreen(this);
    }
}
