package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The load job: the host constructs the mod, posts the mod-bus events and opens the vanilla title screen. */
class LoadTest {
    @TempDir
    static Path dir;

    @Test
    void loadsConfigKeyAndTitleScreen() throws Exception {
        Minecraft mc = TestHost.boot(dir);

        String toml = Files.readString(dir.resolve("config/rootappmenu-client.toml"));
        assertTrue(toml.contains("rootChat = true"), toml);
        assertTrue(toml.contains("accent = \"blue\""), toml);
        assertTrue(toml.contains("design = \"dark\""), toml);
        assertTrue(KeyMapping.all().contains(HistoryKey.KEY));
        assertInstanceOf(RootAppTitleScreen.class, TestHost.screen());

        // Any later opening of vanilla's title screen is swapped again.
        mc.gui.setScreen(new TitleScreen());
        assertInstanceOf(RootAppTitleScreen.class, TestHost.screen());
        assertEquals(640, TestHost.screen().width);
    }
}
