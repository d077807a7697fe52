// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.WorldSelectionList: holds the screen whose world entries run the join/edit/recreate/delete flows.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

/** Not drawn here; each flow returns to {@link #screen} when it ends without entering a world. */
public class WorldSelectionList {
    private final Minecraft minecraft;
    private final Screen screen;

    private WorldSelectionList(Minecraft minecraft, Screen screen) {
        this.minecraft = minecraft;
        this.screen = screen;
    }

    private void returnToScreen() {
        minecraft.gui.setScreen(screen);
    }

    public static class Builder {
        private final Minecraft minecraft;
        private final Screen screen;

        public Builder(Minecraft minecraft, Screen screen) {
            this.minecraft = minecraft;
            this.screen = screen;
        }

        public WorldSelectionList build() {
            return new WorldSelectionList(minecraft, screen);
        }
    }

    public class WorldListEntry {
        private final LevelSummary summary;

        public WorldListEntry(WorldSelectionList list, LevelSummary summary) {
            this.summary = summary;
        }

        public LevelSummary getLevelSummary() {
            return summary;
        }

        public void joinWorld() {
            if (!summary.primaryActionActive()) return;
            minecraft.createWorldOpenFlows().openWorld(summary.getLevelId(), WorldSelectionList.this::returnToScreen);
        }

        public void editWorld() {
            minecraft.gui.setScreen(new EditWorldScreen(summary, WorldSelectionList.this::returnToScreen));
        }

        /** Opens world creation prefilled with this world's name and game mode. */
        public void recreateWorld() {
            minecraft.gui.setScreen(new CreateWorldScreen(summary.getLevelName(), summary.getGameMode(),
                    summary.isHardcore(), WorldSelectionList.this::returnToScreen));
        }

        /** Asks first; on yes the world folder is deleted. Either way the list screen comes back. */
        public void deleteWorld() {
            minecraft.gui.setScreen(new ConfirmScreen(yes -> {
                if (yes) {
                    try {
                        minecraft.getLevelSource().deleteLevel(summary.getLevelId());
                    } catch (IOException e) {
                        System.err.println("[saves] cannot delete " + summary.getLevelId() + ": " + e);
                    }
                }
                returnToScreen();
            }, Component.translatable("selectWorld.deleteQuestion"),
                    Component.translatable("selectWorld.deleteWarning", summary.getLevelName())));
        }

        /** Nothing is held per entry (the icon is read by the caller), so there is nothing to release. */
        public void close() {
        }
    }
}
