/*
 * Drives the profiles feature through one booted client whose game folder is the shared temporary
 * directory. The first test clicks through the profiles screen to save a profile, changes two
 * settings, reads the diff, applies the profile and undoes it. The other tests call
 * SettingsProfiles directly for id, name and diff rules, or open ProfilesScreen for scrolling and
 * the name prompt. The client and the profile folder persist across tests, so profiles created in
 * one test are still listed in later ones. Input goes through TestHost at fixed GUI coordinates,
 * and the current screen is checked by its type.
 */
package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The profiles job (save, diff, apply, undo) and the rules it rests on. */
class ProfilesTest {
    /**
     * Shared by every test: the booted client reads options.txt and rootappmenu_profiles from this
     * folder.
     */
    @TempDir
    static Path dir;
    static Minecraft mc;

    /**
     * Boots once for the whole class, so every test runs against the same client and settings.
     */
    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
    }

    @Test
    void savesShowsDiffAppliesAndUndoes() throws Exception {
        mc.gui.setScreen(new TitleScreen());
        TestHost.click(412, 346); // profiles icon in the title bar
        assertInstanceOf(ProfilesScreen.class, TestHost.screen());
        TestHost.click(80, 308); // + New profile
        assertInstanceOf(TextPromptScreen.class, TestHost.screen());
        TestHost.type("Far");
        TestHost.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(ProfilesScreen.class, TestHost.screen());
        // The profile's folder id is the typed name lower-cased, so "Far" is stored as "far".
        Path saved = dir.resolve("rootappmenu_profiles/far");
        // These are the live values at save time; the expected diff below compares against them.
        assertTrue(Files.readString(saved.resolve("options.txt")).contains("renderDistance:12"));
        assertTrue(Files.readString(saved.resolve("rootapp.properties")).contains("accent=blue"));
        assertTrue(Files.readString(saved.resolve("meta.properties")).contains("name=Far"));

        // Settings change after the save, as the option pages would leave them.
        mc.options.renderDistance().set(5);
        // Writes options.txt, so the file on disk matches the changed live value before the
        // profile is applied.
        mc.options.save();
        RootAppConfig.setAccent("green");
        // Looks the profile up by id because the list also holds profiles created by other tests.
        SettingsProfiles.Profile far = SettingsProfiles.list().stream().filter(p -> p.id().equals("far")).findFirst().orElseThrow();
        // Each Change is key, current value, profile value; config settings carry a "rootapp."
        // prefix to keep them apart from options.txt keys.
        assertEquals(List.of(new SettingsProfiles.Change("renderDistance", "5", "12"),
                new SettingsProfiles.Change("rootapp.accent", "green", "blue")), SettingsProfiles.changes(far));

        // Applying makes the live settings equal the profile's, so the diff becomes empty.
        TestHost.click(245, 280); // Apply
        assertEquals(12, mc.options.renderDistance().get());
        assertEquals("blue", RootAppConfig.accent());
        assertEquals(List.of(), SettingsProfiles.changes(far));

        // Undo restores the values from before the apply and writes them back to options.txt.
        TestHost.click(480, 346); // Undo in the bottom bar
        assertEquals(5, mc.options.renderDistance().get());
        assertEquals("green", RootAppConfig.accent());
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("renderDistance:5"));
    }

    @Test
    void uniqueIdNeverReusesAFolderOrTheUndoFolder() throws Exception {
        // "My Profile!" becomes "my-profile": lower case, the space turned into a hyphen, the "!"
        // dropped; a second profile with the same slug gets "-2".
        assertEquals("my-profile", SettingsProfiles.create("My Profile!").id());
        assertEquals("my-profile-2", SettingsProfiles.create("my-profile").id());
        // A plain folder named "profile" takes that id even though it holds no profile.
        Files.createDirectories(SettingsProfiles.root().resolve("profile")); // a folder that is not a profile
        // "_UNDO" must not reuse the undo folder; it falls back to the "profile" stem, which is
        // taken, so a suffix is added.
        String undo = SettingsProfiles.create("_UNDO").id();
        assertTrue(undo.startsWith("profile-"), undo);
        // "???" leaves no usable characters and also falls back, yet must still get an id of its
        // own.
        assertNotEquals(undo, SettingsProfiles.create("???").id());
    }

    @Test
    void nameTakenIgnoresCaseAndTheProfileItself() throws Exception {
        String id = SettingsProfiles.create("Alpha Beta").id();
        // The second argument names the profile being renamed, whose own name does not count; null
        // excludes none. Names are compared trimmed and case-insensitively.
        assertTrue(SettingsProfiles.nameTaken("alpha beta", null));
        assertTrue(SettingsProfiles.nameTaken(" ALPHA BETA ", "someone-else"));
        assertFalse(SettingsProfiles.nameTaken("Alpha Beta", id));
        // A prefix of a taken name does not count as taken.
        assertFalse(SettingsProfiles.nameTaken("Alpha", null));
    }

    @Test
    void volatileOptionKeysAreLeftOutOfTheDiff() throws Exception {
        SettingsProfiles.Profile p = SettingsProfiles.create("Session");
        Path options = p.dir().resolve("options.txt");
        // lastServer, version and startedCleanly get values that differ from the live ones, yet
        // only fov shows up in the diff.
        Files.writeString(options, Files.readString(options)
                + "lastServer:127.0.0.1:25570\nversion:9999\nstartedCleanly:false\nfov:90\n");
        assertEquals(List.of(new SettingsProfiles.Change("fov", "–", "90")), SettingsProfiles.changes(p));
    }

    @Test
    void theWheelScrollsTheListAwayFromTheSelectedRow() throws Exception {
        // Eight new profiles; the last one created becomes the active, selected row.
        for (int i = 0; i < 8; i++) SettingsProfiles.create("Wheel " + i); // the last one made is active
        mc.gui.setScreen(new ProfilesScreen(null));
        // A selected row in view draws its name twice: once in the list and once in the detail
        // pane.
        assertEquals(2, Collections.frequency(TestHost.drawn(), "Wheel 7")); // selected: its row and the detail
        // Twenty notches scroll further than needed, so the list ends at its top and the selected
        // row falls outside the six visible rows.
        for (int i = 0; i < 20; i++) mc.mouseScrolled(80, 100, 0, 1); // up to the top; six rows fit
        assertEquals(1, Collections.frequency(TestHost.drawn(), "Wheel 7"));
    }

    @Test
    void promptRefusesBlankAndTakenNames() throws Exception {
        SettingsProfiles.create("Taken");
        mc.gui.setScreen(new ProfilesScreen(null));
        TestHost.click(80, 308); // + New profile
        // Enter on an empty field and then on "   " both leave the prompt open without drawing an
        // error.
        TestHost.key(GLFW.GLFW_KEY_ENTER);
        TestHost.type("   ");
        TestHost.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(TextPromptScreen.class, TestHost.screen());
        assertEquals(0, errorPixels());

        // The field now holds "   tAKEN", which trims to a case-insensitive match for "Taken", so
        // both Enter and Save are refused with an error line.
        TestHost.type("tAKEN");
        TestHost.key(GLFW.GLFW_KEY_ENTER);
        TestHost.click(405, 223); // Save
        assertInstanceOf(TextPromptScreen.class, TestHost.screen());
        assertTrue(errorPixels() > 20);

        // "   tAKEN2" is free; the error disappears as soon as the text changes, and Save is
        // accepted.
        TestHost.type("2");
        assertEquals(0, errorPixels());
        TestHost.click(405, 223);
        assertInstanceOf(ProfilesScreen.class, TestHost.screen());
        assertTrue(SettingsProfiles.nameTaken("taken2", null));
    }

    /** Red text pixels on the prompt's error line. */
    private static int errorPixels() {
        // The frame is sampled at twice GUI scale, so the GUI band x 170..490, y 186..200 is
        // doubled here. A pixel counts as red when its red channel is above 180 and its green
        // channel is below 120; blue is ignored.
        BufferedImage image = TestHost.frame(0, 0);
        int n = 0;
        for (int y = 2 * 186; y < 2 * 200; y++) {
            for (int x = 2 * 170; x < 2 * 490; x++) {
                int rgb = image.getRGB(x, y);
                if ((rgb >> 16 & 0xFF) > 180 && (rgb >> 8 & 0xFF) < 120) n++;
            }
        }
        return n;
    }
}
