// Stand-in for the host class net.minecraft.client.gui.screens.packs.PackSelectionScreen: a toggle per available pack; Done hands the repository back.
package net.minecraft.client.gui.screens.packs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.util.Util;

/**
 * One toggle per pack replaces the game's two lists, so there is no reordering: a pack switched on
 * goes to the end of the selection, the top of the stack, and the pack folder is not watched for
 * new files.
 */
public class PackSelectionScreen extends Screen {
    private final PackRepository repository;
    private final Consumer<PackRepository> output;
    private final Path packDir;
    /** The selection being edited, bottom first; written to the repository on Done. */
    private final List<String> selection;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Path packDir, Component title) {
        super(title);
        this.repository = repository;
        this.output = output;
        this.packDir = packDir;
        this.selection = new ArrayList<>(repository.getSelectedIds());
    }

    @Override
    protected void init() {
        int x = width / 2 - 150;
        int y = 32;
        for (Pack pack : repository.getAvailablePacks()) {
            boolean on = selection.contains(pack.getId());
            Button toggle = Button.builder(label(pack, on), b -> {
                if (!selection.remove(pack.getId())) selection.add(pack.getId());
                b.setMessage(label(pack, selection.contains(pack.getId())));
            }).bounds(x, y, 300, 20).build();
            toggle.active = !pack.isRequired();
            addRenderableWidget(toggle);
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("pack.openFolder"),
                b -> Util.getPlatform().openPath(packDir)).bounds(x, height - 27, 148, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(x + 152, height - 27, 148, 20).build());
    }

    private static Component label(Pack pack, boolean on) {
        return Component.literal((on ? "[x] " : "[ ] ") + pack.getTitle().getString());
    }

    /** Done and Esc apply the selection and hand the repository to the output. */
    @Override
    public void onClose() {
        repository.setSelected(selection);
        output.accept(repository);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }
}
