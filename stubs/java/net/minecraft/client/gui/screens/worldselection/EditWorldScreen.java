// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.EditWorldScreen: renames a world.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

public class EditWorldScreen extends Screen {
    private final LevelSummary summary;
    private final Runnable onDone;
    private String name;

    /** {@code onDone} runs after Save or Cancel. */
    public EditWorldScreen(LevelSummary summary, Runnable onDone) {
        super(Component.translatable("selectWorld.edit.title"));
        this.summary = summary;
        this.onDone = onDone;
        this.name = summary.getLevelName();
    }

    @Override
    protected void init() {
        // Only renaming is offered in this stub; the game's edit screen also has actions such as
        // making a backup and opening the world folder.
        int x = width / 2 - 100;
        EditBox box = new EditBox(font, x, height / 4 + 10, 200, 20, Component.translatable("selectWorld.enterName"));
        box.setMaxLength(32);
        box.setValue(name);
        box.setResponder(value -> name = value);
        setFocused(addRenderableWidget(box));
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.edit.save"), b -> save())
                .bounds(x, height / 4 + 40, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(x + 102, height / 4 + 40, 98, 20).build());
    }

    private void save() {
        // A blank name makes Save do nothing here, whereas the game greys out its Save button
        // instead.
        if (name.isBlank()) return;
        try {
            minecraft.getLevelSource().renameLevel(summary.getLevelId(), name.strip());
        } catch (IOException e) {
            System.err.println("[saves] cannot rename " + summary.getLevelId() + ": " + e);
        }
        onDone.run();
    }

    @Override
    public void onClose() {
        onDone.run();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        g.text(font, Component.translatable("selectWorld.enterName"), width / 2 - 100, height / 4, 0xFFA0A0A0, false);
    }
}
