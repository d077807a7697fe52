// Stand-in for the host class net.minecraft.client.gui.screens.LevelLoadingScreen: fakes world loading over 40 ticks, then runs a callback.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    private static final int LOAD_TICKS = 40;

    /** 0..1, read by reflection. */
    private float smoothedProgress;
    /** Why the level is loading, read by reflection. */
    private final Reason reason;
    private final Runnable whenLoaded;
    private int ticks;

    /** {@code whenLoaded} runs once, on the tick the progress reaches 1. */
    public LevelLoadingScreen(Reason reason, Runnable whenLoaded) {
        super(Component.translatable("connect.joining"));
        this.reason = reason;
        this.whenLoaded = whenLoaded;
    }

    @Override
    public void tick() {
        if (ticks >= LOAD_TICKS) return;
        ticks++;
        smoothedProgress = ticks / (float) LOAD_TICKS;
        if (ticks == LOAD_TICKS) whenLoaded.run();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    public enum Reason {
        OTHER, NETHER_PORTAL, END_PORTAL
    }
}
