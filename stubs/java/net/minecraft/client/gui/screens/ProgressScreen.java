// Stand-in for the host class net.minecraft.client.gui.screens.ProgressScreen: a header, the current stage and a percentage for a long task.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Progress of a task, fed through the progress* methods; {@link #stop()} may close it. */
public class ProgressScreen extends Screen {
    private final boolean clearScreenAfterStop;
    private Component header;
    private Component stage;
    private int progress;

    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.empty());
        this.clearScreenAfterStop = clearScreenAfterStop;
    }

    public void progressStartNoAbort(Component header) {
        this.header = header;
    }

    public void progressStage(Component stage) {
        this.stage = stage;
        this.progress = 0;
    }

    /** Sets the progress in percent, 0..100. */
    public void progressStagePercentage(int progress) {
        this.progress = progress;
    }

    /** The task is done: closes the screen if it was made to clear itself. */
    public void stop() {
        if (clearScreenAfterStop) {
            minecraft.gui.setScreen(null);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (header != null) {
            graphics.centeredText(font, header, width / 2, 70, 0xFFFFFFFF);
        }
        if (stage != null && progress > 0) {
            graphics.centeredText(font, Component.literal(stage.getString() + " " + progress + "%"), width / 2, 90, 0xFFFFFFFF);
        } else if (stage != null) {
            graphics.centeredText(font, stage, width / 2, 90, 0xFFFFFFFF);
        }
    }
}
