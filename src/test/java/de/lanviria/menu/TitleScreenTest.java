package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The title screen's server sidebar: entries from servers.dat, favourites first, a click joins. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleScreenTest {
    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/rootappmenu-state.json"), "{\"favorites\":[\"127.0.0.1:4\"]}");
        // Written before boot so the first title screen reads these four; each line is name, tab,
        // address, tab.
        servers("Alpha\t127.0.0.1:1\t", "Beta\t127.0.0.1:2\t", "Gamma\t127.0.0.1:3\t", "Delta\t127.0.0.1:4\t");
        mc = TestHost.boot(dir);
    }

    @BeforeEach
    void title() {
        // A fresh TitleScreen for each test; sidebar() reads a RootAppTitleScreen field from
        // whatever screen is current, so the reflective read fails if that swap does not happen.
        mc.gui.setScreen(new TitleScreen());
    }

    @Test
    @Order(1)
    void sidebarShowsThreeServersFavouriteFirstAndJoinsOnClick() throws Exception {
        // Four servers but only three names: favourite Delta first, then Alpha and Beta in file
        // order, and Gamma falls off.
        assertEquals(List.of("Delta", "Alpha", "Beta"), sidebar());
        TestHost.frame(0, 0);

        // The point (80, 79) in GUI units is taken as the top sidebar row, Delta, whose port has
        // nothing listening.
        TestHost.click(80, 64 + 15);
        // ConnectScreen, shown inside the mod's dialog card.
        assertInstanceOf(DialogCardScreen.class, TestHost.screen());
        // The expected title comes from the translation key, so the check does not depend on the
        // language loaded.
        String connecting = Component.translatable("connect.connecting").getString();
        assertEquals(connecting, TestHost.screen().getTitle().getString());
        // The port is closed, so the attempt ends on the disconnected screen.
        TestHost.until(() -> !TestHost.screen().getTitle().getString().equals(connecting));
    }

    @Test
    @Order(2)
    void editedServersFileReloadsWithFavouritesInFileOrderAndBlankAddressesSkipped() throws Exception {
        RootAppState.get().toggleFavorite(" 127.0.0.1:7 ");
        RootAppState.get().toggleFavorite("localhost:9");
        servers("Empty\t \t", "Five\t127.0.0.1:5\t", "Six\t127.0.0.1:6\t", "Seven\t127.0.0.1:7\t", "Nine\tLocalHost:9\t");
        // Twenty ticks are taken as long enough for at least one poll of the file's modification
        // time.
        TestHost.ticks(20); // the file's time is polled once a second

        // The favourites Seven and Nine come first in file order, then Five; Six is cut by the
        // three-row limit.
        assertEquals(List.of("Seven", "Nine", "Five"), sidebar());
    }

    /**
     * Each call replaces the whole file, with a newline after the last line too.
     */
    private static void servers(String... lines) throws Exception {
        Files.writeString(dir.resolve("servers.dat"), String.join("\n", lines) + "\n");
    }

    /** The names in the title screen's sidebar, top to bottom. */
    @SuppressWarnings("unchecked")
    private static List<String> sidebar() throws ReflectiveOperationException {
        // The private list's order is the sidebar's order, top to bottom; only the names are
        // compared.
        Field f = RootAppTitleScreen.class.getDeclaredField("servers");
        f.setAccessible(true);
        return ((List<ServerData>) f.get(TestHost.screen())).stream().map(s -> s.name).toList();
    }
}
