package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pause hub over vanilla's pause screen, in a world opened from a folder written here. */
class PauseHubTest {
    @TempDir
    static Path dir;

    @Test
    void rowsComeFromTheVanillaPauseButtonsAndFireThem() throws Exception {
        Minecraft mc = TestHost.boot(dir);
        Path world = Files.createDirectories(dir.resolve("saves/pausy"));
        Files.writeString(world.resolve("level.properties"), "name=Pausy\ngameMode=CREATIVE\nversion=1.21.10\n");
        mc.createWorldOpenFlows().openWorld("pausy", () -> { });
        TestHost.until(() -> mc.level != null);

        TestHost.key(256); // Esc
        Screen hub = assertInstanceOf(PauseHubScreen.class, TestHost.screen());
        Map<String, Integer> text = drawn();
        // Vanilla's buttons in reading order, the quit row in the danger colour.
        List<String> keys = List.copyOf(text.keySet());
        int first = keys.indexOf("Back to Game");
        assertEquals(List.of("Back to Game", "Advancements", "Statistics", "Options", "Open to LAN",
                "Save and Quit to Title"), keys.subList(first, first + 6));
        assertEquals(0xFFE5484D, text.get("Save and Quit to Title"));
        assertEquals(0xFFF2F2F5, text.get("Back to Game"));
        assertTrue(text.keySet().containsAll(List.of("Pausy", "singleplayer", "Creative Mode", "Normal",
                "Overworld", "0, 64, 0", "1")), text.toString());

        row(0); // Back to Game
        assertNull(TestHost.screen());

        TestHost.key(256);
        hub = assertInstanceOf(PauseHubScreen.class, TestHost.screen());
        row(1); // Advancements: disabled in vanilla, so the row does nothing
        assertSame(hub, TestHost.screen());
        row(3); // Options opens the options hub, whose Back returns to this pause hub
        assertInstanceOf(OptionsHubScreen.class, TestHost.screen());
        TestHost.click(590, 346);
        assertSame(hub, TestHost.screen());
        TestHost.click(530, 346); // gallery icon
        assertInstanceOf(ScreenshotGalleryScreen.class, TestHost.screen());
        TestHost.click(590, 346);
        TestHost.click(506, 346); // profiles icon
        assertInstanceOf(ProfilesScreen.class, TestHost.screen());
        TestHost.click(590, 346);
        assertSame(hub, TestHost.screen());

        row(5); // Save and Quit: "Saving world" as a dialog card, then the title screen
        assertInstanceOf(DialogCardScreen.class, TestHost.screen());
        assertTrue(drawn().containsKey("Saving world"));
        TestHost.until(() -> TestHost.screen() instanceof RootAppTitleScreen);
        assertNull(mc.level);

        // Once closed, the hub and the vanilla screen it wraps can be collected.
        WeakReference<Screen> closed = new WeakReference<>(hub);
        hub = null;
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(closed.get());
    }

    /** Rows are 30 px apart from y 60 at 640x360 (six rows). */
    private static void row(int i) {
        TestHost.click(80, 60 + i * 30 + 13);
    }

    /** The strings one frame draws, in order, with their colours. */
    private static Map<String, Integer> drawn() {
        Map<String, Integer> out = new LinkedHashMap<>();
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB);
        Minecraft.getInstance().extractFrame(new GuiGraphicsExtractor(image, 2) {
            @Override
            public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
                out.putIfAbsent(text, argb);
                super.text(font, text, x, y, argb, shadow);
            }
        }, 0, 0);
        return out;
    }
}
