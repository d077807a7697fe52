// Stand-in for the host class net.minecraft.world.level.storage.LevelSummary: what the world list shows about one world folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/** Natural order: most recently played first, then by name. */
public class LevelSummary implements Comparable<LevelSummary> {
    private final String levelId;
    private final String levelName;
    private final long lastPlayed;
    private final GameType gameMode;
    private final boolean hardcore;
    private final String version;
    private final boolean locked;
    private final boolean requiresConversion;
    private final boolean incompatible;
    private final Path icon;

    LevelSummary(String levelId, String levelName, long lastPlayed, GameType gameMode, boolean hardcore,
            String version, boolean locked, boolean requiresConversion, boolean incompatible, Path icon) {
        this.levelId = levelId;
        this.levelName = levelName;
        this.lastPlayed = lastPlayed;
        this.gameMode = gameMode;
        this.hardcore = hardcore;
        this.version = version;
        this.locked = locked;
        this.requiresConversion = requiresConversion;
        this.incompatible = incompatible;
        this.icon = icon;
    }

    public String getLevelId() { return levelId; }
    public String getLevelName() { return levelName; }
    public long getLastPlayed() { return lastPlayed; }
    public GameType getGameMode() { return gameMode; }
    public boolean isHardcore() { return hardcore; }
    /** The icon file; it may not exist. */
    public Path getIcon() { return icon; }

    public boolean isLocked() { return locked; }
    public boolean requiresManualConversion() { return requiresConversion; }
    public boolean isCompatible() { return !incompatible; }
    /** Locked worlds and worlds needing conversion cannot be used at all. */
    public boolean isDisabled() { return locked || requiresConversion; }
    public boolean primaryActionActive() { return !isDisabled() && isCompatible(); }
    public boolean canEdit() { return !isDisabled(); }
    public boolean canRecreate() { return !isDisabled(); }
    public boolean canDelete() { return !locked; }

    public Component getWorldVersionName() {
        return version.isBlank() ? Component.translatable("selectWorld.versionUnknown") : Component.literal(version);
    }

    /** One line: the status problem if there is one, otherwise game mode and version. */
    public Component getInfo() {
        if (locked) return Component.translatable("selectWorld.locked");
        if (requiresConversion) return Component.translatable("selectWorld.conversion");
        if (incompatible) return Component.translatable("selectWorld.incompatible.info", getWorldVersionName());
        String mode = hardcore ? Component.translatable("gameMode.hardcore").getString()
                : gameMode.getShortDisplayName().getString();
        return Component.literal(mode + ", " + getWorldVersionName().getString());
    }

    /** A world last saved by a newer game version than the running one should be backed up first. */
    public BackupStatus backupStatus() {
        // The game compares numeric data versions and also has a status for upgrading into a
        // snapshot. This stub only compares version name strings, so it yields DOWNGRADE or NONE,
        // and a blank version always gives NONE.
        return !version.isBlank() && compareVersions(version, SharedConstants.getCurrentVersion().id()) > 0
                ? BackupStatus.DOWNGRADE : BackupStatus.NONE;
    }

    /** Compares dotted version strings number by number ("1.21.10" > "1.21.9"). */
    private static int compareVersions(String a, String b) {
        // Splitting on runs of non-digits keeps only the numbers: "1.21.10" gives 1, 21, 10 and
        // "1.21.9" gives 1, 21, 9, so the third part decides. A missing or empty part counts as 0,
        // which makes "1.21" equal to "1.21.0".
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    @Override
    public int compareTo(LevelSummary other) {
        if (lastPlayed != other.lastPlayed) return Long.compare(other.lastPlayed, lastPlayed);
        return levelName.compareToIgnoreCase(other.levelName);
    }

    public enum BackupStatus {
        NONE(false, ""),
        DOWNGRADE(true, "selectWorld.backupWarning.downgrade");

        private final boolean shouldBackup;
        private final String translationKey;

        BackupStatus(boolean shouldBackup, String translationKey) {
            this.shouldBackup = shouldBackup;
            this.translationKey = translationKey;
        }

        public boolean shouldBackup() { return shouldBackup; }
        public String getTranslationKey() { return translationKey; }
    }
}
