// Stand-in for the host class net.minecraft.client.gui.screens.ProgressScreen: a header, the current stage and a percentage for a long task.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Progress of a task, fed through the progress* methods. The mod always shows it as its own dialog
 * card, which reads header, stage and progress, so this screen draws nothing of its own.
 */
public class ProgressScreen extends Screen {
    private Component header;
    private Component stage;
    private int progress;

    /** {@code clearScreenAfterStop} only matters to the host's stop(), which nothing here calls. */
    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.empty());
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

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
