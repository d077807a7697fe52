// Stand-in for the host type net.minecraft.world.level.storage.WorldData: the open world's saved settings, here its name.
package net.minecraft.world.level.storage;

public class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
