/*
 * Runs the multiplayer hub end to end against game servers started inside this JVM on loopback
 * ports. boot starts two servers and reserves a third port nothing listens on; reset then rewrites
 * servers.dat with three entries in a fixed order (charlie on A with a red icon, Bravo on B, alpha
 * on C), puts the sort back to custom, clears favourites and opens the hub from the title screen.
 * Tests click and type through TestHost, then check a Frame, which records each text draw with its
 * posed position and per-character colours, plus servers.dat and the state JSON on disk. The
 * coordinates are tied to the 640x360 layout, where list rows sit 35 GUI pixels apart.
 */
package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.util.FormattedCharSequence;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The multiplayer hub through the real screens: the list, the form modes, search, sort, favourites,
 * moving, delete, joining (with the stand-in game server on 127.0.0.1) and LAN rows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiplayerHubTest {
    /**
     * The client's game folder; servers.dat and config/rootappmenu-state.json are read and written
     * here.
     */
    @TempDir
    static Path dir;
    static Minecraft mc;
    static int portA, portB, portC; // A: 3 online, B: closed, C: 7 online
    /**
     * Base64 of a 64x64 all-red PNG, stored as charlie's icon field so row and detail icon pixels
     * can be checked for pure red.
     */
    static String iconB64;

    // Hub geometry at 640x360 (GUI pixels).
    static final int SEARCH_X = 80, SEARCH_Y = 72, SORT_X = 117, SORT_Y = 52, ADD_Y = 276, DIRECT_Y = 308;
    /**
     * Join, Edit, Delete, Up and Down share the row at ACTION_Y below the detail panel.
     */
    static final int JOIN_X = 250, EDIT_X = 363, DELETE_X = 476, UP_X = 552, DOWN_X = 588, ACTION_Y = 280;
    static final int STAR_X = 588, STAR_Y = 52;

    /** One text draw: the characters, their position after the pose, and each character's colour. */
    record Drawn(String text, int x, int y, int[] rgb) {
    }

    /** Records every text draw of a frame while painting it as usual. */
    static final class Frame extends GuiGraphicsExtractor {
        /**
         * Kept so pixels can be sampled after the frame is drawn.
         */
        final BufferedImage image;
        final List<Drawn> texts = new ArrayList<>();

        Frame(BufferedImage image) {
            // Scale 2: the 1280x720 image holds the 640x360 GUI.
            super(image, 2);
            this.image = image;
        }

        @Override
        public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
            StringBuilder sb = new StringBuilder();
            List<Integer> rgb = new ArrayList<>();
            // Each character gets its style's colour when it has one, otherwise the draw colour
            // without alpha, so coloured MOTD parts keep their own colours.
            text.accept((i, style, cp) -> {
                sb.appendCodePoint(cp);
                rgb.add(style.getColor() != null ? style.getColor().getValue() : argb & 0xFFFFFF);
                return true;
            });
            // Adding the pose translation turns local coordinates into absolute GUI positions even
            // when the screen draws inside a translated pose.
            texts.add(new Drawn(sb.toString(), Math.round(x + pose().m20), Math.round(y + pose().m21),
                    rgb.stream().mapToInt(Integer::intValue).toArray()));
            // Still paints the text, so pixel checks see it.
            super.text(font, text, x, y, argb, shadow);
        }

        boolean has(String s) {
            return texts.stream().anyMatch(d -> d.text().equals(s));
        }

        Drawn find(String s) {
            // The failure message lists every text drawn, which shows what was there instead.
            return texts.stream().filter(d -> d.text().equals(s)).findFirst().orElseThrow(() -> new AssertionError(s + " not drawn in " + texts.stream().map(Drawn::text).toList()));
        }

        /** Names of the visible list rows, top to bottom. */
        List<String> rows() {
            // Row names start at x 43 and y 93 with a 35 pitch below 240, which allows y 93, 128,
            // 163, 198 and 233, so at most five rows.
            return texts.stream().filter(d -> d.x() == 43 && d.y() >= 93 && d.y() < 240 && (d.y() - 93) % 35 == 0)
                    .map(Drawn::text).toList();
        }

        int rgb(int guiX, int guiY) {
            // GUI coordinates are doubled into image pixels; alpha is masked off.
            return image.getRGB(guiX * 2, guiY * 2) & 0xFFFFFF;
        }
    }

    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
        // A's MOTD has two lines with colour codes, which the list test checks character by
        // character.
        portA = serve("--motd", "§aHello §fthere\n§eSecond line", "--version", "1.21.10", "--online", "3");
        // freePort closes its socket before returning, so connections to B are refused.
        portB = freePort();
        portC = serve("--motd", "C", "--online", "7");
        BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) red.setRGB(x, y, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        iconB64 = Base64.getEncoder().encodeToString(png.toByteArray());
    }

    @BeforeEach
    void reset() throws Exception {
        // A test that joined a server leaves a world behind; it is left so the hub opens from a
        // menu.
        if (mc.level != null) mc.leaveGame();
        // One tab-separated line per server: name, address, icon; only charlie has an icon, the
        // others end with an empty field.
        Files.writeString(dir.resolve("servers.dat"), "charlie\t" + a() + "\t" + iconB64 + "\nBravo\t" + b() + "\t\nalpha\t" + c() + "\t\n");
        RootAppState.get().sort = "custom";
        RootAppState.get().favorites.clear();
        // Saved so the hub, which reads this state, starts in custom order with no favourites.
        RootAppState.get().save();
        mc.gui.setScreen(new TitleScreen());
        // The vanilla title screen is swapped for this menu, whose Multiplayer card opens the hub.
        TestHost.click(478, 130); // the title screen's Multiplayer card
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
    }

    @Test
    @Order(1)
    void listShowsIconsStatusAndDetails() throws Exception {
        // Opening vanilla's server list also lands on the hub.
        mc.gui.setScreen(new JoinMultiplayerScreen(TestHost.screen()));
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
        // Status pings run in the background; this waits until A's second MOTD line, B's offline
        // state and C's count are all drawn.
        TestHost.until(() -> frame().has("Second line") && frame().has("offline") && frame().has("· 7/20"));
        Frame f = frame();
        assertEquals(List.of("charlie", "Bravo", "alpha"), f.rows());
        assertTrue(f.has("· 3/20"), "row status of charlie");
        // GUI (25, 103) lies in charlie's row icon, (230, 70) in the detail icon.
        assertEquals(0xFF0000, f.rgb(25, 103), "row icon");
        assertEquals(0xFF0000, f.rgb(230, 70), "detail icon");
        // The dots of charlie and Bravo sit one 35-pixel row apart, at y 111 and 146.
        assertEquals(0x3FB950, f.rgb(46, 111), "green row dot");
        assertEquals(0xE5484D, f.rgb(46, 146), "red row dot");
        Drawn first = f.find("Hello there");
        // "Hello " has six characters, so index 0 is the green 'H' and index 6 the white 't' after
        // the colour switch.
        assertEquals(0x55FF55, first.rgb()[0], "MOTD keeps its colours");
        assertEquals(0xFFFFFF, first.rgb()[6]);
        assertEquals(0xFFFF55, f.find("Second line").rgb()[0]);
        assertTrue(f.has(a()) && f.has("online") && f.has("3 / 20") && f.has("1.21.10"));
        assertTrue(f.texts.stream().anyMatch(d -> d.text().matches("\\d+ ms")), "ping");

        TestHost.click(80, 138); // Bravo, the closed port
        f = frame();
        // Bravo shows offline twice: once in its row and once in the detail panel.
        assertTrue(f.has(b()) && f.has("unreachable") && f.texts.stream().filter(d -> d.text().equals("offline")).count() == 2);
        // Players, ping and version each show a dash for an unreachable server.
        assertEquals(3, f.texts.stream().filter(d -> d.text().equals("–")).count(), "no players, ping or version");
    }

    @Test
    void addAppendsToServersDat() throws Exception {
        TestHost.click(80, ADD_Y);
        assertInstanceOf(ServerEditScreen.class, TestHost.screen());
        TestHost.type("Delta"); // the empty name box has the focus
        TestHost.click(320, 199);
        TestHost.type(" " + a() + " ");
        TestHost.click(405, 242);
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
        // The spaces typed around the address are dropped and the new entry, with an empty icon
        // field, becomes the fourth line.
        assertEquals("Delta\t" + a() + "\t", servers().get(3));
        Frame f = frame();
        assertEquals(List.of("charlie", "Bravo", "alpha", "Delta"), f.rows());
        assertEquals("Delta", selected(f), "the new server is selected");
    }

    @Test
    void editRewritesTheEntry() throws Exception {
        TestHost.click(80, 138);
        TestHost.click(EDIT_X, ACTION_Y);
        assertInstanceOf(ServerEditScreen.class, TestHost.screen());
        // The key is pressed once per character of Bravo's address before C's address is typed in.
        for (int i = 0; i < b().length(); i++) TestHost.key(259); // the address box has the focus
        TestHost.type(c());
        TestHost.click(320, 155);
        // Typing into the name box appends to "Bravo", giving "Bravo2".
        TestHost.type("2");
        TestHost.click(405, 242);
        // Bravo's line is rewritten in place; the other two lines are unchanged.
        assertEquals(List.of("charlie\t" + a() + "\t" + iconB64, "Bravo2\t" + c() + "\t", "alpha\t" + c() + "\t"), servers());
        assertEquals("Bravo2", selected(frame()), "the edited server stays selected");
    }

    @Test
    void directConnectsWithoutSaving() throws Exception {
        List<String> before = servers();
        TestHost.click(80, DIRECT_Y);
        assertInstanceOf(ServerEditScreen.class, TestHost.screen());
        TestHost.type(c());
        TestHost.key(257);
        // Direct connect enters the world yet leaves servers.dat exactly as before.
        TestHost.until(() -> mc.level != null && TestHost.screen() == null);
        assertEquals(c(), mc.getCurrentServer().ip);
        assertEquals(before, servers());
    }

    @Test
    void blankAddressIsRefusedAndBlankNameIsDefaulted() throws Exception {
        TestHost.click(80, ADD_Y);
        TestHost.type("Only a name");
        TestHost.click(320, 199);
        TestHost.type("   ");
        // With a spaces-only address the Add label is drawn in the disabled colour.
        assertEquals(Ui.DISABLED & 0xFFFFFF, frame().find("Add").rgb()[0], "OK is disabled");
        TestHost.click(405, 242);
        TestHost.key(257); // Enter does nothing
        assertInstanceOf(ServerEditScreen.class, TestHost.screen());
        assertEquals(3, servers().size());
        TestHost.type(a());
        TestHost.click(320, 155);
        // "Only a name" has 11 characters, one press each, before two spaces are typed as the
        // name.
        for (int i = 0; i < 11; i++) TestHost.key(259);
        TestHost.type("  ");
        TestHost.key(257);
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
        // A blank name is saved as "Minecraft Server".
        assertEquals("Minecraft Server\t" + a() + "\t", servers().get(3));
    }

    @Test
    void deleteAsksThenRemoves() throws Exception {
        TestHost.click(80, 138);
        TestHost.click(DELETE_X, ACTION_Y);
        assertInstanceOf(ConfirmScreen.class, TestHost.screen());
        assertTrue(frame().has("Remove Bravo from your server list?"));
        // Cancel keeps all three entries; the second Delete click then confirms on the card's
        // other button.
        TestHost.click(257, 213); // cancel
        assertEquals(3, servers().size());
        TestHost.click(DELETE_X, ACTION_Y);
        TestHost.click(370, 213);
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
        assertEquals(List.of("charlie\t" + a() + "\t" + iconB64, "alpha\t" + c() + "\t"), servers());
    }

    @Test
    void searchMatchesNameOrAddress() {
        TestHost.click(SEARCH_X, SEARCH_Y);
        // The search ignores case: "ALP" finds alpha only.
        TestHost.type("ALP");
        assertEquals(List.of("alpha"), frame().rows());
        for (int i = 0; i < 3; i++) TestHost.key(259);
        // Bravo's port with its colon matches Bravo's address and no other.
        TestHost.type(":" + portB);
        assertEquals(List.of("Bravo"), frame().rows());
        TestHost.type("zz");
        Frame f = frame();
        assertEquals(List.of(), f.rows());
        assertTrue(f.has("No results"));
    }

    @Test
    void sortCyclesIsKeptAndSurvivesRestart() throws Exception {
        // The players sort uses the fetched counts, so all three statuses must be known first or
        // the order would depend on ping timing.
        TestHost.until(() -> ServerStatusCache.get(a()).online() == 3 && ServerStatusCache.get(c()).online() == 7
                && ServerStatusCache.get(b()).state() == ServerStatusCache.State.OFFLINE);
        TestHost.click(SORT_X, SORT_Y);
        // Name order ignores case, so alpha comes before Bravo.
        assertEquals(List.of("alpha", "Bravo", "charlie"), frame().rows());
        assertTrue(state().contains("\"sort\": \"name\""), state());
        TestHost.click(SORT_X, SORT_Y);
        // Players order: alpha with 7, charlie with 3, then the offline Bravo.
        assertEquals(List.of("alpha", "charlie", "Bravo"), frame().rows());
        assertTrue(state().contains("\"sort\": \"players\""), state());
        TestHost.click(SORT_X, SORT_Y);
        // The third click is back in custom order; the fourth leaves the sort on name for the
        // restart below.
        assertEquals(List.of("charlie", "Bravo", "alpha"), frame().rows());
        TestHost.click(SORT_X, SORT_Y);

        // A restart reads the state file again.
        var instance = RootAppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next RootAppState.get read the state file again.
        instance.set(null, null);
        mc.gui.setScreen(new JoinMultiplayerScreen(new TitleScreen()));
        Frame f = frame();
        assertEquals(List.of("alpha", "Bravo", "charlie"), f.rows());
        // The sort button's label shows the restored mode.
        assertTrue(f.has("Name"));
    }

    @Test
    void starPinsAndMoveStaysInsideItsGroup() throws Exception {
        TestHost.click(80, 173); // alpha
        TestHost.click(STAR_X, STAR_Y);
        // The favourite is stored by address, here C's.
        assertTrue(state().contains("\"" + c() + "\""), state());
        // Favourites are listed first, so alpha moves to the top.
        assertEquals(List.of("alpha", "charlie", "Bravo"), frame().rows());
        List<String> before = servers();

        // Moves across the boundary between favourites and the rest are refused, leaving
        // servers.dat unchanged.
        TestHost.click(DOWN_X, ACTION_Y); // alpha cannot leave the favourites
        TestHost.click(80, 138); // charlie
        TestHost.click(UP_X, ACTION_Y); // nor can charlie join them
        assertEquals(before, servers());

        TestHost.click(SEARCH_X, SEARCH_Y);
        TestHost.type("a"); // charlie stays selected
        // Moving is refused while a search filter is active.
        TestHost.click(DOWN_X, ACTION_Y); // refused while filtered
        assertEquals(before, servers());

        TestHost.key(259);
        TestHost.click(DOWN_X, ACTION_Y); // charlie moves below Bravo
        // Only servers.dat order changes; in the list alpha stays first as the favourite.
        assertEquals(List.of("Bravo\t" + b() + "\t", "charlie\t" + a() + "\t" + iconB64, "alpha\t" + c() + "\t"), servers());
        assertEquals(List.of("alpha", "Bravo", "charlie"), frame().rows());
    }

    @Test
    void joinEntersTheGameAndContinueNamesTheServer() throws Exception {
        TestHost.click(80, 103);
        // Two clicks on the same spot count as a double click, which joins.
        TestHost.click(80, 103); // double click on charlie
        assertInstanceOf(DialogCardScreen.class, TestHost.screen());
        assertTrue(frame().has("Connecting"));
        TestHost.until(() -> mc.level != null && TestHost.screen() == null);
        // The joined server's name is kept in the state file for the title screen.
        assertEquals("charlie", mc.getCurrentServer().name);
        assertTrue(state().contains("\"lastServerName\": \"charlie\""), state());

        mc.leaveGame();
        mc.gui.setScreen(new TitleScreen());
        // The title screen's Continue card draws the last server's name at x 298.
        Drawn name = frame().texts.stream().filter(d -> d.text().equals("charlie") && d.x() == 298).findFirst().orElseThrow();
        assertEquals(260, name.y());
        TestHost.click(400, 265); // the Continue card
        TestHost.until(() -> mc.level != null);
        // Continue connects to the address saved with that name.
        assertEquals(a(), mc.getCurrentServer().ip);
    }

    @Test
    void closedPortEndsInDisconnectedCardThatLeadsBack() throws Exception {
        TestHost.click(80, 138);
        TestHost.click(JOIN_X, ACTION_Y);
        TestHost.until(() -> frame().has("Failed to connect to the server"));
        Frame f = frame();
        // The card gives the reason, which for a closed port mentions a refused connection.
        assertTrue(f.texts.stream().anyMatch(d -> d.text().contains("refused")), "the reason");
        assertNull(mc.level);
        // The first button of the failure card leads back; the click lands 5 pixels inside its
        // rectangle.
        UiScreen.Rect back = ((UiScreen) TestHost.screen()).buttons.get(0).rect();
        assertTrue(f.has("Back to server list"));
        TestHost.click(back.x() + 5, back.y() + 5);
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
    }

    /** Needs a network namespace with only loopback and the route 224.0.0.0/4 on lo (as CI runs). */
    @Test
    void lanAnnouncementAddsARowAfterTheSavedServers() throws Exception {
        // Skipped unless every network interface is loopback.
        Assumptions.assumeTrue(Collections.list(NetworkInterface.getNetworkInterfaces()).stream().allMatch(n -> {
            try {
                return n.isLoopback();
            } catch (IOException e) {
                return false;
            }
        }), "only inside a loopback-only namespace");
        // The announcement format vanilla's LAN discovery parses: the MOTD and the advertised port
        // in tags.
        byte[] ad = "[MOTD]LAN World[/MOTD][AD]25999[/AD]".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket out = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Sent again on every poll, since the listener may not be ready for the first packet.
            TestHost.until(() -> {
                try {
                    // The multicast group and port vanilla's LAN discovery listens on.
                    out.send(new DatagramPacket(ad, ad.length, InetAddress.getByName("224.0.2.60"), 4445));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                return frame().rows().contains("LAN World");
            });
        }
        // The LAN row follows the three saved servers.
        assertEquals(List.of("charlie", "Bravo", "alpha", "LAN World"), frame().rows());
        TestHost.click(80, 208);
        Frame f = frame();
        // The address joins the sender's IP to the advertised port.
        assertTrue(f.has("127.0.0.1:25999") && f.has("LAN game"));
        TestHost.click(EDIT_X, ACTION_Y); // LAN rows cannot be edited
        // The Edit click on a LAN row leaves the hub open.
        assertInstanceOf(MultiplayerHubScreen.class, TestHost.screen());
    }

    // ── helpers ──

    static String a() {
        return "127.0.0.1:" + portA;
    }

    static String b() {
        return "127.0.0.1:" + portB;
    }

    static String c() {
        return "127.0.0.1:" + portC;
    }

    static Frame frame() {
        Frame f = new Frame(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB));
        // The mouse is placed at (-100, -100), outside the screen, so no hover state changes the
        // frame.
        mc.extractFrame(f, -100, -100);
        return f;
    }

    /** The name in the detail panel's heading. */
    static String selected(Frame f) {
        // The detail heading is the text drawn at GUI (278, 42); null when nothing is drawn there.
        return f.texts.stream().filter(d -> d.x() == 278 && d.y() == 42).map(Drawn::text).findFirst().orElse(null);
    }

    static List<String> servers() throws IOException {
        return Files.readAllLines(dir.resolve("servers.dat"));
    }

    static String state() throws IOException {
        return Files.readString(dir.resolve("config/rootappmenu-state.json"));
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free loopback port; the socket is closed on return,
        // freeing the port for the caller.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Starts the stand-in game server in this JVM and waits until it accepts connections. */
    static int serve(String... args) throws Exception {
        int port = freePort();
        List<String> all = new ArrayList<>(List.of("--port", String.valueOf(port)));
        all.addAll(List.of(args));
        Thread t = new Thread(() -> {
            try {
                // The server runs on its own thread because main does not return while it serves.
                net.minecraft.server.Main.main(all.toArray(String[]::new));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, "stand-in server");
        // Daemon, so the running servers do not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // Polls every 50 ms and rethrows after the 102nd refused attempt, about five seconds.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return port;
            } catch (IOException e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
    }
}
