package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The start job: the program starts as the start class does, shows, draws and takes input. */
class StartTest {
    // Title screen cards at 640x360: left = 640/2 - 152 + 80, top = 360/2 - 130; the cards sit 46 below top.
    private static final int SINGLE_X = 248, SINGLE_Y = 96, SINGLE_W = 148, SINGLE_H = 70;
    private static final int OPTIONS_X = 404, OPTIONS_Y = 176;
    // The shell screens' Back button: (width - 92, height - 24, 84, 20).
    private static final int BACK_X = 590, BACK_Y = 346;

    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
    }

    @BeforeEach
    void title() {
        mc.gui.setScreen(new TitleScreen());
    }

    @Test
    void titleClickSingleplayerAndBack() throws Exception {
        Screen title = TestHost.screen();
        assertInstanceOf(RootAppTitleScreen.class, title);
        assertTrue(accentShare(TestHost.frame(0, 0)) > 0.5, "Singleplayer card in the accent colour");

        TestHost.click(SINGLE_X + SINGLE_W / 2, SINGLE_Y + SINGLE_H / 2);
        SingleplayerHubScreen hub = assertInstanceOf(SingleplayerHubScreen.class, TestHost.screen());
        // The world scan hands its result back through Minecraft.execute, run by the tick.
        TestHost.until(() -> !hub.sectionSubtitle().equals(T.t("loading")));

        TestHost.click(BACK_X, BACK_Y);
        assertSame(title, TestHost.screen());
        // Removed on leaving, initialised again on return: the card is drawn again.
        assertTrue(accentShare(TestHost.frame(0, 0)) > 0.5);
    }

    @Test
    void escClosesOnlyScreensThatAllowIt() {
        Screen title = TestHost.screen();
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(title, TestHost.screen());

        TestHost.click(SINGLE_X + 10, SINGLE_Y + 10);
        assertInstanceOf(SingleplayerHubScreen.class, TestHost.screen());
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(title, TestHost.screen());
    }

    @Test
    void cancelledOpeningKeepsTheScreen() {
        TestHost.click(OPTIONS_X + 10, OPTIONS_Y + 10);
        OptionsHubScreen hub = assertInstanceOf(OptionsHubScreen.class, TestHost.screen());

        // A page embedded in the options hub opens another one: the hub cancels the opening and shows it inside.
        SoundOptionsScreen sound = new SoundOptionsScreen(hub, mc.options);
        mc.gui.setScreen(sound);
        assertSame(hub, TestHost.screen());
        assertEquals(hub.window().w(), sound.width);
    }

    /** Share of the Singleplayer card's device pixels that have exactly the accent colour. */
    private static double accentShare(BufferedImage frame) {
        int hits = 0;
        for (int y = SINGLE_Y * 2; y < (SINGLE_Y + SINGLE_H) * 2; y++) {
            for (int x = SINGLE_X * 2; x < (SINGLE_X + SINGLE_W) * 2; x++) {
                if ((frame.getRGB(x, y) & 0xFFFFFF) == (Ui.ACCENT & 0xFFFFFF)) hits++;
            }
        }
        return hits / (4.0 * SINGLE_W * SINGLE_H);
    }
}
