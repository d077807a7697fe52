package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Options hub, the mod's settings screen and the resource packs (theme and emoji pack). */
class OptionsHubTest {
    @TempDir
    static Path dir;
    static Minecraft mc;

    // At 640x360 the rail rows are 24 px apart from y 60; the content window starts at (174, 14).
    private static final int WX = 174, WY = 14;

    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
    }

    /** Opens the hub from the title screen's Options card and selects a rail row. */
    private static OptionsHubScreen openHub(int row) {
        mc.gui.setScreen(new RootAppTitleScreen());
        TestHost.click(480, 200);
        OptionsHubScreen hub = assertInstanceOf(OptionsHubScreen.class, TestHost.screen());
        TestHost.click(80, 60 + row * 24 + 10);
        return hub;
    }

    @Test
    void railRowEmbedsPageAndClickReachesIt() throws Exception {
        OptionsHubScreen hub = openHub(8);
        assertEquals("Accessibility Settings", hub.sectionSubtitle());
        // The accessibility page's opacity slider, 200 px wide at page (126, 32): click its right end.
        TestHost.click(WX + 126 + 196, WY + 32 + 10);
        assertEquals(1.0, mc.options.textBackgroundOpacity().get());
        TestHost.click(80, 60 + 10); // General: leaving the page saves options.txt
        assertEquals("Options", hub.sectionSubtitle());
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("textBackgroundOpacity:1.0"));
    }

    @Test
    void checkboxClickWritesConfig() throws Exception {
        openHub(10);
        Path toml = dir.resolve("config/rootappmenu-client.toml");
        assertTrue(Files.readString(toml).contains("emotes = true"));
        // Settings page at 452x304: left column x 20, first row y 82, emotes is the fourth row.
        TestHost.click(WX + 20 + 8, WY + 82 + 78 + 8);
        assertTrue(Files.readString(toml).contains("emotes = false"));
        assertEquals(false, RootAppConfig.emotes());
    }

    @Test
    void accentButtonRecoloursAndSwapsThemePack() throws Exception {
        openHub(10);
        int before = Ui.ACCENT;
        String accent = RootAppConfig.accent();
        TestHost.click(WX + 232 + 100, WY + 82 + 26 + 10);
        String next = RootAppConfig.accent();
        assertNotEquals(accent, next);
        assertNotEquals(before, Ui.ACCENT);
        assertTrue(Files.readString(dir.resolve("config/rootappmenu-client.toml")).contains("accent = \"" + next + "\""));
        TestHost.click(600, 360 - 14); // the hub's Back button leaves the page and the hub
        assertInstanceOf(RootAppTitleScreen.class, TestHost.screen());
        assertEquals("theme_" + RootAppConfig.design() + "_" + next, themeFolder());
    }

    @Test
    void emojiPackFolderHoldsItsFiles() {
        Path pack = dir.resolve("rootappmenu_cache/emoji_pack");
        assertTrue(Files.isRegularFile(pack.resolve("pack.mcmeta")));
        assertTrue(Files.isRegularFile(pack.resolve("assets/rootappmenu/textures/font/emojis.png")));
        assertTrue(Files.isRegularFile(pack.resolve("assets/rootappmenu/font/emojis.json")));
        assertTrue(mc.getResourcePackRepository().getSelectedIds().contains("mod/rootappmenu_emojis"));
    }

    /** ThemePacks reads the config line by line on every rescan: the last line wins, unknown values fall back. */
    @Test
    void themeChoiceFromHandWrittenConfig() throws Exception {
        Path toml = FMLPaths.CONFIGDIR.get().resolve("rootappmenu-client.toml");
        String saved = Files.readString(toml);
        try {
            Files.writeString(toml, "# accent = \"red\"\naccent = \"green\"\ndesign = \"black\"\naccent = \"pink\"\n");
            mc.getResourcePackRepository().reload();
            assertEquals("theme_black_pink", themeFolder());
            Files.writeString(toml, "accent = \"purple\"\ndesign = \"white\"\n");
            mc.getResourcePackRepository().reload();
            assertEquals("theme_dark_blue", themeFolder());
        } finally {
            Files.writeString(toml, saved);
        }
    }

    private static String themeFolder() {
        Pack theme = mc.getResourcePackRepository().getPack("mod/rootappmenu_theme");
        return theme.open().root().getFileName().toString();
    }
}
