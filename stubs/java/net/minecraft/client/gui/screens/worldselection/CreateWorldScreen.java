// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.CreateWorldScreen: name and game mode of a new world, then it is created and opened.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/**
 * Only a name and a game mode are offered here, and Create writes the level straight through the
 * level source, with none of the game's tabs for world type, seed or game rules.
 */
public class CreateWorldScreen extends Screen {
    private final Runnable onClose;
    private String name;
    private GameType mode;
    private boolean hardcore;

    CreateWorldScreen(String name, GameType mode, boolean hardcore, Runnable onClose) {
        super(Component.translatable("selectWorld.create"));
        this.name = name;
        this.mode = mode;
        this.hardcore = hardcore;
        this.onClose = onClose;
    }

    /** Opens an empty creation page; {@code onClose} runs when it is left without creating. */
    public static void openFresh(Minecraft minecraft, Runnable onClose) {
        minecraft.gui.setScreen(new CreateWorldScreen(
                Component.translatable("selectWorld.newWorld").getString(), GameType.SURVIVAL, false, onClose));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100;
        EditBox box = new EditBox(font, x, height / 4 + 10, 200, 20, Component.translatable("selectWorld.enterName"));
        box.setMaxLength(32);
        box.setValue(name);
        box.setResponder(value -> name = value);
        setFocused(addRenderableWidget(box));
        addRenderableWidget(Button.builder(modeLabel(), b -> {
            cycleMode();
            b.setMessage(modeLabel());
        }).bounds(x, height / 4 + 40, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), b -> create())
                .bounds(x, height / 4 + 70, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(x + 102, height / 4 + 70, 98, 20).build());
    }

    /** Survival, Hardcore, then the other game modes in order. */
    private void cycleMode() {
        if (mode == GameType.SURVIVAL && !hardcore) {
            hardcore = true;
            return;
        }
        hardcore = false;
        // Every GameType is cycled, so Adventure and Spectator appear too, whereas the game's
        // button offers neither.
        GameType[] modes = GameType.values();
        mode = modes[(mode.ordinal() + 1) % modes.length];
    }

    private Component modeLabel() {
        Component value = hardcore ? Component.translatable("gameMode.hardcore") : mode.getShortDisplayName();
        return Component.literal(Component.translatable("selectWorld.gameMode").getString() + ": " + value.getString());
    }

    private void create() {
        String worldName = name.isBlank() ? Component.translatable("selectWorld.newWorld").getString() : name.strip();
        String id;
        try {
            id = minecraft.getLevelSource().createLevel(worldName, mode, hardcore);
        } catch (IOException e) {
            System.err.println("[saves] cannot create " + worldName + ": " + e);
            onClose.run();
            return;
        }
        minecraft.createWorldOpenFlows().openWorld(id, onClose);
    }

    @Override
    public void onClose() {
        onClose.run();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        g.text(font, Component.translatable("selectWorld.enterName"), width / 2 - 100, height / 4, 0xFFA0A0A0, false);
    }
}
