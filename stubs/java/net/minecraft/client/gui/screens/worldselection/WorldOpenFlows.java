// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.WorldOpenFlows: opens a world folder through the loading screen into the game.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource levelSource;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource levelSource) {
        this.minecraft = minecraft;
        this.levelSource = levelSource;
    }

    /**
     * Shows the loading screen; when it completes, the world's last-played time is written and the game is
     * entered in the world's game mode. A missing, unreadable or unplayable world runs {@code onCancel} instead.
     */
    public void openWorld(String levelId, Runnable onCancel) {
        LevelSummary summary = levelSource.readSummary(levelId);
        if (summary == null || !summary.primaryActionActive()) {
            onCancel.run();
            return;
        }
        minecraft.gui.setScreen(new LevelLoadingScreen(LevelLoadingScreen.Reason.OTHER, () -> {
            try {
                levelSource.markPlayed(levelId);
            } catch (IOException e) {
                System.err.println("[saves] cannot mark " + levelId + " as played: " + e);
                onCancel.run();
                return;
            }
            minecraft.enterGame(new IntegratedServer(summary.getLevelName()), null,
                    new ClientPacketListener(minecraft, null));
            minecraft.gameMode.setLocalMode(summary.getGameMode());
        }));
    }
}
