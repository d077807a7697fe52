/*
 * Drives the booted client's toast manager, screens and keys to check that toasts of every kind
 * are redrawn as the menu's own cards, that system toasts are recorded in a notification history,
 * and that several standard screens are replaced by dialog cards. The tests share one client and
 * one ToastManager, so quiet() runs before each to let earlier toasts run out. Assertions read
 * what a frame draws: frame() records each string with its position after the pose transform, and
 * find(), texts() and cross() work on that list. steps() advances ticks and frames together so
 * toasts move through their animation as they would in the window loop.
 */
package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.FriendToast;
import net.minecraft.client.gui.components.toasts.RecipeToast;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.components.toasts.TutorialToast;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import org.joml.Vector2f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Toasts, the notification history, the now-playing toast and dialog cards, through the host's own paths. */
class ToastTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    /**
     * The client's single manager; every test adds to it and reads visibleToasts() from it.
     */
    static ToastManager toasts;

    /** A text the frame drew, with its top-left in GUI coordinates. */
    record Drawn(String text, float x, float y) {
    }

    @BeforeAll
    static void boot() throws Exception {
        mc = TestHost.boot(dir);
        toasts = mc.gui.toastManager();
    }

    /** Lets every toast left by an earlier test run out, on the title screen. */
    @BeforeEach
    void quiet() {
        // Closes whatever screen a test left open, then runs up to 200 tick-and-frame steps until
        // no toast is visible; the assertion stops the test early if a toast outlives that.
        mc.gui.setScreen(null);
        for (int i = 0; i < 200 && !toasts.visibleToasts().isEmpty(); i++) step();
        assertTrue(toasts.visibleToasts().isEmpty(), "toasts left: " + toasts.visibleToasts());
    }

    @Test
    void systemToastShowsAsStyledCardAndLandsInHistory() {
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal("Profile saved"), Component.literal("Saved 3 files"));
        // Six steps are used throughout as enough for a queued toast to be taken into the visible
        // list and drawn.
        steps(6);
        assertInstanceOf(RootToast.class, toasts.visibleToasts().get(0));
        assertEquals(1, toasts.visibleToasts().size());
        // The GUI is 640x360 (a 1280x720 image at scale 2), so x above 400 and y above 250 put the
        // title in the lower right.
        Drawn title = find(frame(0, 0), "Profile saved");
        // bottom right of the 640x360 GUI
        assertTrue(title.x() > 400 && title.y() > 250, title.toString());
        find(frame(0, 0), "Saved 3 files");
        // Index 0 is the newest entry, as the history test below shows with Note 44 first.
        NotificationHistory.Entry last = NotificationHistory.snapshot().get(0);
        assertEquals("Profile saved", last.title());
        assertEquals("Saved 3 files", last.message());
    }

    @Test
    void repeatWithAnotherNumberUpdatesInPlace() {
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal("Upload"), Component.literal("Uploading 42%"));
        steps(6);
        // Keeps the card object so the repeat can be checked against the same instance.
        Toast card = toasts.visibleToasts().get(0);
        int recorded = NotificationHistory.snapshot().size();
        // Same id and title, only the number in the message differs: the existing card is expected
        // to take the new text instead of a second card appearing.
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal("Upload"), Component.literal("Uploading 57%"));
        steps(2);
        assertEquals(List.of(card), toasts.visibleToasts());
        List<String> texts = texts(frame(0, 0));
        assertTrue(texts.contains("Uploading 57%"), texts.toString());
        assertFalse(texts.contains("Uploading 42%"), texts.toString());
        // Updating in place must not add a second history entry.
        assertEquals(recorded, NotificationHistory.snapshot().size());
    }

    @Test
    void clickOnTheCrossClosesTheToastAndGoesNoFurther() {
        int[] clicks = {0};
        // The probe screen counts every click that reaches it and reports each as handled.
        Screen probe = new Screen(Component.literal("probe")) {
            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                clicks[0]++;
                return true;
            }
        };
        mc.gui.setScreen(probe);
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal("Closable"), Component.literal("Click the cross"));
        steps(6);
        double[] cross = cross(frame(0, 0));
        TestHost.click(cross[0], cross[1]);
        // The click on the cross is consumed by the toast and never reaches the screen.
        assertEquals(0, clicks[0]);
        steps(6);
        assertTrue(toasts.visibleToasts().isEmpty());
        // With the toast gone, the same point now reaches the screen, so the count becomes 1.
        TestHost.click(cross[0], cross[1]);
        assertEquals(1, clicks[0]);
    }

    @Test
    void eachOtherToastKindShowsItsTitleStackedUpward() {
        // A TutorialToast stays until hide() is called, which the finally block does so it does
        // not block the next test's quiet loop.
        TutorialToast tutorial = new TutorialToast(TutorialToast.Icons.MOUSE, Component.literal("Look around"),
                Component.literal("Use your mouse"), true);
        toasts.addToast(new AdvancementToast(new AdvancementHolder(new Advancement(Optional.of(new DisplayInfo(
                new ItemStack("minecraft:stone", 1), Component.literal("Stone Age"), Component.literal("Mine stone"),
                AdvancementType.TASK))))));
        toasts.addToast(new RecipeToast(List.of(new ItemStack("minecraft:torch", 1))));
        toasts.addToast(tutorial);
        toasts.addToast(new FriendToast(new ResolvableProfile("Alex"), Component.literal("Alex is online"),
                Component.literal("Say hi")));
        // This toast shows for its first 5000 ms and draws its own text at its local (0, 0), which
        // the card is expected to place inside itself.
        toasts.addToast(new Toast() { // a kind the mod does not know draws itself inside the card
            private long now;

            public Visibility getWantedVisibility() {
                return now < 5000 ? Visibility.SHOW : Visibility.HIDE;
            }

            public void update(ToastManager manager, long now) {
                this.now = now;
            }

            public void extractRenderState(GuiGraphicsExtractor g, Font font, long now) {
                g.text(font, "Custom toast", 0, 0, -1, false);
            }
        });
        try {
            steps(6);
            List<Drawn> drawn = frame(0, 0);
            // Titles in the order the toasts were added; each later one must have a smaller y, so
            // the first added sits lowest and the stack grows upward.
            float[] ys = {find(drawn, "Stone Age").y(), find(drawn, "New Recipes Unlocked!").y(),
                    find(drawn, "Look around").y(), find(drawn, "Alex is online").y(), find(drawn, "Custom toast").y()};
            for (int i = 1; i < ys.length; i++) assertTrue(ys[i] < ys[i - 1], "not stacked upward: " + drawn);
            // the card's own subtitles: the content was read, not left to the vanilla toast
            assertTrue(texts(drawn).containsAll(List.of("Advancement Made!", "now", "Tutorial", "Friends")),
                    texts(drawn).toString());
            // Every one of the five, the unknown kind included, must be shown as a RootToast.
            toasts.visibleToasts().forEach(t -> assertInstanceOf(RootToast.class, t));
        } finally {
            tutorial.hide();
        }
    }

    @Test
    void historyScreenFromTheKeyListsNewestFirstAndClearEmptiesIt() {
        // Cleared first so the history holds only the two entries added here.
        NotificationHistory.clear();
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("Older"), null);
        // quiet() is called directly so that Older runs out before Newer is added.
        quiet();
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("Newer"), null);
        // The history key is pressed with a world entered on a local server; leaveGame() in the
        // finally block returns the client to the menu for later tests.
        mc.enterGame(new IntegratedServer("World"), null, new ClientPacketListener(mc, null));
        try {
            TestHost.key(GLFW.GLFW_KEY_N);
            // One tick is run before the screen is checked, so the key is expected to have taken
            // effect by then.
            TestHost.ticks(1);
            assertInstanceOf(NotificationHistoryScreen.class, TestHost.screen());
            List<String> texts = texts(frame(0, 0));
            // Newer must be drawn, and drawn before Older, which is newest-first order.
            assertTrue(texts.indexOf("Newer") >= 0 && texts.indexOf("Newer") < texts.indexOf("Older"), texts.toString());
            Drawn clear = find(frame(0, 0), T.t("history.clear"));
            // Two GUI units inside the label's top-left corner, so the click lands on the clear
            // button.
            TestHost.click(clear.x() + 2, clear.y() + 2);
            assertTrue(NotificationHistory.snapshot().isEmpty());
            assertTrue(texts(frame(0, 0)).contains(T.t("history.empty")));
            TestHost.key(GLFW.GLFW_KEY_ESCAPE);
            // Escape from the history screen leaves no screen open.
            assertNull(TestHost.screen());
        } finally {
            mc.leaveGame();
        }
    }

    @Test
    void installSwapsTheNowPlayingToast() {
        // The label must appear in the upper right: x above 400, y below 20 in the 640x360 GUI.
        toasts.showNowPlayingToast();
        steps(6);
        List<Drawn> drawn = frame(0, 0);
        Drawn label = find(drawn, T.t("music.label"));
        find(drawn, "Now Playing: Stand-in Tune");
        assertTrue(label.x() > 400 && label.y() < 20, label.toString());
    }

    @Test
    void confirmScreenShowsAsDialogCardWhoseButtonAnswers() {
        // Holds the value the confirm callback receives; it stays null until a button is pressed.
        AtomicReference<Boolean> answer = new AtomicReference<>();
        mc.gui.setScreen(new ConfirmScreen(answer::set, Component.literal("Delete world?"),
                Component.literal("It will be lost forever")));
        // The ConfirmScreen is replaced by a dialog card, which still draws its title, message and
        // buttons and calls the same callback.
        assertInstanceOf(DialogCardScreen.class, TestHost.screen());
        List<Drawn> drawn = frame(0, 0);
        find(drawn, "Delete world?");
        find(drawn, "It will be lost forever");
        Drawn yes = find(drawn, "Yes");
        TestHost.click(yes.x() + 2, yes.y() + 2);
        assertEquals(Boolean.TRUE, answer.get());
    }

    // ----- rules ------------------------------------------------------------------------

    @Test
    void historyKeepsTheLastFortyAndCollapsesRepeatsWithinThreeSeconds() throws InterruptedException {
        NotificationHistory.clear();
        // Forty-five entries with 40 kept: the newest, Note 44, is first and the oldest kept is
        // Note 5, so Notes 0 to 4 are dropped.
        for (int i = 0; i < 45; i++) NotificationHistory.add("Note " + i, "");
        List<NotificationHistory.Entry> all = NotificationHistory.snapshot();
        assertEquals(40, all.size());
        assertEquals("Note 44", all.get(0).title());
        assertEquals("Note 5", all.get(39).title());

        NotificationHistory.clear();
        NotificationHistory.add("Same", "text");
        // The same title and message again within three seconds collapse into one entry.
        NotificationHistory.add("Same", "text");
        // A title of only spaces is dropped, so the count stays at 1.
        NotificationHistory.add(" ", "blank titles are dropped");
        assertEquals(1, NotificationHistory.snapshot().size());
        // A different message is a new entry even with the same title and within the window.
        NotificationHistory.add("Same", "other text");
        assertEquals(2, NotificationHistory.snapshot().size());
        // Just over three seconds, so the same pair counts again.
        Thread.sleep(3_050);
        NotificationHistory.add("Same", "other text");
        assertEquals(3, NotificationHistory.snapshot().size());
    }

    @Test
    void onlyAVisibleSystemToastAbsorbsARepeat() {
        // Two equal tutorial toasts both show, so a repeat is only absorbed by a system toast.
        TutorialToast first = new TutorialToast(TutorialToast.Icons.MOUSE, Component.literal("Hint"), null, false);
        TutorialToast second = new TutorialToast(TutorialToast.Icons.MOUSE, Component.literal("Hint"), null, false);
        toasts.addToast(first);
        toasts.addToast(second);
        steps(6);
        assertEquals(2, toasts.visibleToasts().size());
        first.hide();
        second.hide();
        quiet();

        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("Saved"), null);
        steps(6);
        double[] cross = cross(frame(0, 0));
        // Closes the Saved toast; one step later it is still in the visible list, yet the repeat
        // must get a card of its own, giving two.
        TestHost.click(cross[0], cross[1]);
        SystemToast.add(toasts, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("Saved"), null);
        steps(1);
        assertEquals(2, toasts.visibleToasts().size());
    }

    @Test
    void dialogCardsReadTheOtherScreensAndFollowTheirEscape() {
        // Title, stage and percentage are set before the screen is shown so the card can read
        // them.
        ProgressScreen progress = new ProgressScreen(true);
        progress.progressStartNoAbort(Component.literal("Optimizing world"));
        progress.progressStage(Component.literal("Upgrading chunks"));
        progress.progressStagePercentage(40);
        mc.gui.setScreen(progress);
        assertInstanceOf(DialogCardScreen.class, TestHost.screen());
        List<String> texts = texts(frame(0, 0));
        assertTrue(texts.containsAll(List.of("Optimizing world", "Upgrading chunks")), texts.toString());

        // The message screen is also replaced by a card showing its text, and Escape leaves a
        // dialog card in place.
        mc.gui.setScreen(new GenericMessageScreen(Component.literal("Saving world")));
        assertTrue(texts(frame(0, 0)).contains("Saving world"));
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(DialogCardScreen.class, TestHost.screen());

        boolean[] closed = {false};
        // The alert's callback sets the flag, so Escape on its card must act like its Done button.
        mc.gui.setScreen(new AlertScreen(() -> closed[0] = true, Component.literal("Heads up"),
                Component.literal("The pack is outdated")));
        texts = texts(frame(0, 0));
        assertTrue(texts.containsAll(List.of("Heads up", "The pack is outdated", "Done")), texts.toString());
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(closed[0]);
    }

    // ----- helpers ----------------------------------------------------------------------

    /** One tick and one frame, as the window loop does. */
    private static void step() {
        TestHost.ticks(1);
        // The drawn frame is thrown away; drawing is what advances the toast animation.
        frame(0, 0);
    }

    private static void steps(int n) {
        for (int i = 0; i < n; i++) step();
    }

    /** Draws a frame the way the window loop does and records every text with its GUI position. */
    private static List<Drawn> frame(int mouseX, int mouseY) {
        List<Drawn> drawn = new ArrayList<>();
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB);
        // The same 1280x720 image at scale 2 as TestHost.frame, but the overridden text method
        // records each string as well as drawing it.
        mc.extractFrame(new GuiGraphicsExtractor(image, 2) {
            @Override
            public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
                StringBuilder s = new StringBuilder();
                // Collects the code points of the formatted text into a plain string, keeping
                // going to the end.
                text.accept((i, style, cp) -> {
                    s.appendCodePoint(cp);
                    return true;
                });
                // Maps the local (x, y) through the current pose, so text drawn inside a
                // translated toast reports its place in GUI coordinates.
                Vector2f at = pose().transformPosition(x, y, new Vector2f());
                drawn.add(new Drawn(s.toString(), at.x, at.y));
                super.text(font, text, x, y, argb, shadow);
            }
        }, mouseX, mouseY);
        return drawn;
    }

    private static List<String> texts(List<Drawn> drawn) {
        return drawn.stream().map(Drawn::text).toList();
    }

    private static Drawn find(List<Drawn> drawn, String text) {
        // a text cut to fit ends in "…"
        return drawn.stream().filter(d -> d.text().equals(text)
                        || d.text().endsWith("…") && text.startsWith(d.text().substring(0, d.text().length() - 1)))
                .findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + text + " in " + texts(drawn)));
    }

    /** The middle of the close cross of the lowest toast: at the right end of its "MINECRAFT" header line. */
    private static double[] cross(List<Drawn> drawn) {
        // Several toasts may draw a header; the one with the largest y is the lowest card, the
        // toast stacked first.
        Drawn header = drawn.stream().filter(d -> d.text().equals("MINECRAFT"))
                .max((a, b) -> Float.compare(a.y(), b.y())).orElseThrow();
        // The card's top-left is rebuilt from the header's offsets inside the card, and the cross
        // centre lies 7 units inside the right margin and 7 below the top margin.
        float cardLeft = header.x() - RootToast.MARGIN - 20;
        float cardTop = header.y() - RootToast.MARGIN - 3;
        return new double[] {cardLeft + RootToast.W - RootToast.MARGIN - 7, cardTop + RootToast.MARGIN + 7};
    }
}
