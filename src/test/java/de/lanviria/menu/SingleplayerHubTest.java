/*
 * Exercises the singleplayer hub on world folders made of level.properties files under the shared
 * game folder's saves directory, and the loading screen's headline. Before each test, any open
 * world is left, saves is deleted and a vanilla TitleScreen is set; openHub then expects
 * RootAppTitleScreen, so that call shows the mod's title screen. world writes one folder's name,
 * mode, hardcore flag, lastPlayed and version; meta and lastPlayed read them back. Tests click
 * rows and the detail window's action buttons at fixed GUI coordinates, check drawn strings or
 * frame pixels through TestHost, and wait with TestHost.until because worlds load asynchronously.
 */
package de.lanviria.menu;

import static de.lanviria.menu.TestHost.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The singleplayer hub and its world flows on world folders written here; the loading cover. */
class SingleplayerHubTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    /**
     * Resolved once; the folder itself may be missing until a test writes a world.
     */
    static Path saves;

    // GUI coordinates at 640x360: rows at x 8..152 from y 60 every 35; the detail window's
    // action buttons (95 wide) at y 266; New world at (8, 294).
    static final int ROW_X = 80, PLAY_X = 245, EDIT_X = 348, RECREATE_X = 451, DELETE_X = 554, ACTION_Y = 280;

    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
        saves = dir.resolve("saves");
    }

    @BeforeEach
    void backToTitle() throws Exception {
        // Leaves any world first, so no open world is using a folder about to be deleted.
        if (mc.level != null) mc.leaveGame();
        if (Files.exists(saves)) {
            try (Stream<Path> walk = Files.walk(saves)) {
                // Reverse order deletes files before their parent directories, since Files.delete
                // fails on a non-empty directory.
                for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        mc.gui.setScreen(new TitleScreen());
    }

    @Test
    void listsWorldFoldersWithDetailAndReloadsWhenShownAgain() throws Exception {
        Screen hub = openHub();
        // Waits until the empty list has been loaded, so folders written afterwards can only
        // appear through the reload checked below.
        TestHost.until(() -> drawn().contains("No worlds yet"));

        world("alpha", "Alpha", "CREATIVE", false, 1_000_000_000_000L, "1.21.10");
        BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) icon.setRGB(x, y, 0xFF0000);
        ImageIO.write(icon, "png", saves.resolve("alpha/icon.png").toFile());
        // Beta's lastPlayed is larger, so it sorts first and is the selected row.
        world("beta", "Beta", "SURVIVAL", true, 1_700_000_000_000L, "1.21.10");

        TestHost.click(600, 346); // Back to the title screen, then the hub again: it reloads.
        assertInstanceOf(RootAppTitleScreen.class, TestHost.screen());
        // Opening the hub again builds a new screen, which rescans the saves folder.
        assertNotEquals(hub, openHub());
        TestHost.until(() -> drawn().contains("Alpha"));
        // Newest first: Beta is selected and shown in detail.
        List<String> text = drawn();
        // The detail shows the folder id "beta", the "ready" status and "Hardcore"; the list
        // footer counts two worlds.
        assertTrue(text.containsAll(List.of("Beta", "beta", "ready", "Hardcore", "2 worlds")), text.toString());
        // Alpha's row shows its icon.png (red) at the row's icon square.
        assertEquals(0xFF0000, TestHost.frame(0, 0).getRGB(2 * 25, 2 * (60 + 35 + 15)) & 0xFFFFFF);

        TestHost.click(ROW_X, 60 + 35 + 15);
        text = drawn();
        assertTrue(text.containsAll(List.of("alpha", "Creative Mode", "Creative Mode, 1.21.10", "1.21.10")),
                text.toString());
    }

    @Test
    void playReachesTheGameAndMarksTheWorldPlayed() throws Exception {
        world("alpha", "Alpha", "CREATIVE", false, 1000, "1.21.10");
        openHub();
        TestHost.until(() -> drawn().contains("Alpha"));

        TestHost.click(PLAY_X, ACTION_Y);
        LevelLoadingScreen loading = assertInstanceOf(LevelLoadingScreen.class, TestHost.screen());
        // The loading cover starts at "0 %" and should reach "50 %" after 20 ticks.
        assertTrue(drawn().contains("0 %"));
        TestHost.ticks(20);
        assertTrue(drawn().contains("50 %"), drawn().toString());
        TestHost.until(() -> mc.level != null && TestHost.screen() == null);
        assertNotEquals(loading, TestHost.screen());
        // Playing rewrites lastPlayed beyond the 1000 written here.
        assertTrue(lastPlayed("alpha") > 1000);

        // The title screen's Continue card names the world just played.
        mc.leaveGame();
        mc.gui.setScreen(new TitleScreen());
        TestHost.until(() -> drawn().contains("Alpha"));
    }

    @Test
    void deleteRemovesTheFolderAfterTheConfirmCard() throws Exception {
        world("doomed", "Doomed", "SURVIVAL", false, 1000, "1.21.10");
        Screen hub = openHub();
        TestHost.until(() -> drawn().contains("Doomed"));

        // Delete only opens a confirm card; the folder stays until Yes is chosen.
        TestHost.click(DELETE_X, ACTION_Y);
        DialogCardScreen card = assertInstanceOf(DialogCardScreen.class, TestHost.screen());
        List<String> text = drawn();
        assertTrue(text.containsAll(List.of("Are you sure you want to delete this world?", "Yes", "No")), text.toString());
        assertTrue(String.join(" ", text).contains("'Doomed' will be lost forever!"), text.toString());
        assertTrue(Files.isDirectory(saves.resolve("doomed")));

        // Yes is the card's first button; clicking 5 px inside its rect avoids the edge.
        UiScreen.Rect yes = card.buttons.get(0).rect();
        TestHost.click(yes.x() + 5, yes.y() + 5);
        // Confirming returns to the same hub instance, whose list then reloads as empty.
        assertSame(hub, TestHost.screen());
        assertFalse(Files.exists(saves.resolve("doomed")));
        TestHost.until(() -> drawn().contains("No worlds yet"));
    }

    @Test
    void newWorldAddsAFolderTheHubLists() throws Exception {
        openHub();
        TestHost.until(() -> drawn().contains("No worlds yet"));

        // New world at GUI (8, 294) opens the options hub on its world creation page.
        TestHost.click(80, 308);
        assertInstanceOf(OptionsHubScreen.class, TestHost.screen());
        // Backspaces once per character of the prefilled "New World" (nine) to empty the name
        // field.
        for (int i = 0; i < "New World".length(); i++) TestHost.key(259); // backspace
        TestHost.type("Gamma");
        // The page sits in the window (174, 14, 452x304); its Create button at (126, 146) inside.
        TestHost.click(174 + 126 + 40, 14 + 146 + 10);
        TestHost.until(() -> mc.level != null);
        // The new folder is named after the typed world name, "Gamma".
        assertEquals("Gamma", meta("Gamma").getProperty("name"));

        mc.leaveGame();
        mc.gui.setScreen(new TitleScreen());
        openHub();
        TestHost.until(() -> drawn().contains("Gamma"));
    }

    @Test
    void doubleClickWithin400msPlaysWhileASingleClickOnlySelects() throws Exception {
        world("alpha", "Alpha", "SURVIVAL", false, 2000, "1.21.10");
        world("beta", "Beta", "SURVIVAL", false, 1000, "1.21.10");
        Screen hub = openHub();
        TestHost.until(() -> drawn().contains("Beta"));

        TestHost.click(ROW_X, 60 + 35 + 15); // Beta
        assertTrue(drawn().contains("beta"));
        // A second click within the window on a different row only changes the selection.
        TestHost.click(ROW_X, 60 + 15); // Alpha at once: another row, so it only selects
        assertTrue(drawn().contains("alpha"));
        // 450 ms is longer than the 400 ms double-click window, so the next click begins a new
        // pair.
        Thread.sleep(450);
        TestHost.click(ROW_X, 60 + 15); // too late for a double click
        assertSame(hub, TestHost.screen());
        // Second click on the same row inside the window plays that world.
        TestHost.click(ROW_X, 60 + 15);
        assertInstanceOf(LevelLoadingScreen.class, TestHost.screen());
        TestHost.until(() -> mc.level != null);
        assertTrue(lastPlayed("alpha") > 2000);
        // Beta keeps the lastPlayed written here because only Alpha was played.
        assertEquals(1000, lastPlayed("beta"));
    }

    @Test
    void aLockedWorldHasItsButtonsDisabled() throws Exception {
        world("busy", "Busy", "SURVIVAL", false, 1000, "1.21.10");
        // A session.lock file in the folder makes the hub show the world as locked.
        Files.createFile(saves.resolve("busy/session.lock"));
        Screen hub = openHub();
        TestHost.until(() -> drawn().contains("Busy"));
        assertTrue(drawn().containsAll(List.of("locked", "Locked by another running instance")));

        // No action button reacts to a locked world; the hub stays and the folder remains.
        for (int x : new int[] {PLAY_X, EDIT_X, RECREATE_X, DELETE_X}) {
            TestHost.click(x, ACTION_Y);
            assertSame(hub, TestHost.screen());
        }
        // A double click on the locked row does not play either.
        TestHost.click(ROW_X, 60 + 15);
        TestHost.click(ROW_X, 60 + 15);
        assertSame(hub, TestHost.screen());
        assertTrue(Files.isDirectory(saves.resolve("busy")));
        assertNull(mc.level);
    }

    @Test
    void theWheelScrollsTheListAwayFromTheSelectedRow() throws Exception {
        // lastPlayed runs from 9000 down to 8993, so w0 comes first and is selected.
        for (int i = 0; i < 8; i++) world("w" + i, "World " + i, "SURVIVAL", false, 9000 - i, "1.21.10");
        openHub();
        TestHost.until(() -> drawn().contains("World 0"));
        assertFalse(drawn().contains("World 7")); // six rows fit; the first one is selected
        // Each downward notch scrolls the list by one row: after two, rows World 2 to World 7 are
        // shown.
        mc.mouseScrolled(ROW_X, 100, 0, -1);
        mc.mouseScrolled(ROW_X, 100, 0, -1);
        assertTrue(drawn().contains("World 7"), drawn().toString());
        TestHost.click(ROW_X, 60 + 15); // the top row is now World 2
        assertTrue(drawn().contains("w2"));
    }

    @Test
    void loadingCoverHeadlineFollowsTheReason() {
        String[] expected = {"Loading world", "Entering the Nether", "Entering the End"};
        LevelLoadingScreen.Reason[] reasons = LevelLoadingScreen.Reason.values();
        // Expects exactly three reasons, matched to the headlines by declaration order.
        assertEquals(expected.length, reasons.length);
        for (int i = 0; i < reasons.length; i++) {
            mc.gui.setScreen(new LevelLoadingScreen(reasons[i], () -> { }));
            List<String> text = drawn();
            assertTrue(text.contains(expected[i]), reasons[i] + ": " + text);
            // Each reason must draw only its own headline and none of the other two.
            for (String other : expected) if (!other.equals(expected[i])) assertFalse(text.contains(other));
        }
    }

    /** Clicks the title screen's Singleplayer card; returns the hub it opens. */
    private static Screen openHub() {
        assertInstanceOf(RootAppTitleScreen.class, TestHost.screen());
        // Clicks the Singleplayer card on the title screen.
        TestHost.click(322, 131);
        return assertInstanceOf(SingleplayerHubScreen.class, TestHost.screen());
    }

    private static void world(String id, String name, String mode, boolean hardcore, long lastPlayed,
            String version) throws Exception {
        Files.createDirectories(saves.resolve(id));
        // Writes key=value lines; values go in verbatim, so meta reads back what was written.
        Files.writeString(saves.resolve(id).resolve("level.properties"), "name=" + name + "\ngameMode=" + mode
                + "\nhardcore=" + hardcore + "\nlastPlayed=" + lastPlayed + "\nversion=" + version + "\n");
    }

    private static Properties meta(String id) throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(saves.resolve(id).resolve("level.properties"))) {
            p.load(r);
        }
        return p;
    }

    private static long lastPlayed(String id) throws Exception {
        // Fails with a parse error if the file has no lastPlayed entry.
        return Long.parseLong(meta(id).getProperty("lastPlayed"));
    }
}
