package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforgespi.language.IModInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The mods hub: the loaded mods, the search filter and the Config button. */
class ModsHubTest {
    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
    }

    /** Opens the hub from the title screen's Mods card. */
    private static ModsHubScreen openHub() {
        mc.gui.setScreen(new RootAppTitleScreen());
        TestHost.click(320, 200);
        return assertInstanceOf(ModsHubScreen.class, TestHost.screen());
    }

    @Test
    void listsModsAndConfigOpensSettings() {
        ModsHubScreen hub = openHub();
        assertEquals(List.of("minecraft", "neoforge", "rootappmenu"), shownIds(hub));
        TestHost.click(80, 60 + 10); // Minecraft registered no config screen: Config is disabled
        TestHost.click(174 + 24 + 60, 266 + 14); // Config, bottom left of the detail window
        assertSame(hub, TestHost.screen());
        TestHost.click(80, 60 + 2 * 35 + 10); // the third row: RootApp Menu
        TestHost.click(174 + 24 + 60, 266 + 14);
        assertInstanceOf(RootAppSettingsScreen.class, TestHost.screen());
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(hub, TestHost.screen());
    }

    /** Name matches ignore case, id matches use the lower-cased filter, blanks around it are dropped. */
    @Test
    void searchFiltersByNameOrId() {
        ModsHubScreen hub = openHub();
        TestHost.click(80, 360 - 62 + 10); // the search field
        assertEquals(List.of("minecraft"), search(hub, "MINE"));
        assertEquals(List.of("rootappmenu"), search(hub, "AppMenu"));
        assertEquals(List.of("neoforge"), search(hub, " Forge "));
        assertEquals(List.of(), search(hub, "zzz"));
        assertEquals(3, search(hub, "").size());
    }

    private static List<String> search(ModsHubScreen hub, String text) {
        for (int i = 0; i < 12; i++) TestHost.key(GLFW.GLFW_KEY_BACKSPACE);
        TestHost.type(text);
        return shownIds(hub);
    }

    @SuppressWarnings("unchecked")
    private static List<String> shownIds(ModsHubScreen hub) {
        try {
            var field = ModsHubScreen.class.getDeclaredField("shown");
            field.setAccessible(true);
            return ((List<IModInfo>) field.get(hub)).stream().map(IModInfo::getModId).toList();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
