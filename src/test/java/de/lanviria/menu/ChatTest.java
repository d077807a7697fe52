/*
 * Drives the chat of one booted client that sits in a world. send() opens the chat the way the
 * window would, types, presses Enter and reads the newest GuiMessage back out of the chat
 * component, so each test sees what the restyling produced. Other tests call RootChat.restyle,
 * Emotes.apply or RootAppState.countEmojis directly on built text, or render frames and read
 * pixels. The client, its sound log, chat history and state file are shared by every test, so
 * counts are read before an action and compared after it.
 */
package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The chat jobs: sending with the stand-in echo, restyle with mentions and emotes, message cards, the emoji picker. */
class ChatTest {
    /**
     * Glyph counting recognises emote glyphs only by this font; any character styled with it
     * counts, and no other character does.
     */
    private static final FontDescription EMOJIS =
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("rootappmenu", "emojis"));

    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void inGame() throws Exception {
        // Booted once for the class; messages, sounds and emoji counts from earlier tests stay in
        // place for later ones.
        mc = TestHost.boot(dir);
        mc.enterGame(new IntegratedServer("Chat World"), null, new ClientPacketListener(mc, null));
    }

    @Test
    void sentLineArrivesRestyledWithBoldColouredSender() {
        // The arguments of the restyled key are read by position: 0 is the sender, 1 the time and
        // 2 the body.
        TranslatableContents tc = contents(send("hello there"));
        assertEquals("rootappmenu.chat.message", tc.getKey());
        Component sender = (Component) tc.getArgs()[0];
        assertEquals("Tester", sender.getString());
        assertTrue(sender.getStyle().isBold());
        assertNotNull(sender.getStyle().getColor());
        // The time must be two digits, a colon and two digits, as in "09:05".
        assertTrue(((Component) tc.getArgs()[1]).getString().matches("\\d\\d:\\d\\d"));
        // The T press that opened the chat typed nothing into the input.
        assertEquals("hello there", ((Component) tc.getArgs()[2]).getString());
    }

    @Test
    void lineNamingTheUserArrivesAsMentionAndPlaysTheSound() {
        // The sound log grows across tests, so only the sounds played after this point are
        // checked.
        int before = mc.getSoundManager().played().size();
        // The switch lets one's own line count as a mention; the finally clears it even if the
        // assertion fails, so the last check below runs without it.
        System.setProperty("rootapp.testMentions", "true");
        try {
            assertEquals("rootappmenu.chat.mention", contents(send("look @tester!")).getKey());
        } finally {
            System.clearProperty("rootapp.testMentions");
        }
        var played = mc.getSoundManager().played();
        // Exactly one new sound, found at index before, and it is the pling.
        assertEquals(before + 1, played.size());
        assertEquals("block.note_block.pling", played.get(before).sound().location().getPath());
        // One's own lines are no mentions without the test switch.
        assertEquals("rootappmenu.chat.message", contents(send("me, tester")).getKey());
    }

    @Test
    void emoteCodesArriveAsGlyphsAndAreCounted() throws Exception {
        assertTrue(EmojiPack.ready, "emoji pack generated");
        assertTrue(Files.isRegularFile(dir.resolve("rootappmenu_cache/emoji_pack/assets/rootappmenu/font/emojis.json")));
        // Both ":smile:" and the short "<3" at the end of the line become glyphs, so the body
        // holds two.
        Component body = (Component) contents(send(":smile: hi <3")).getArgs()[2];
        assertEquals(2, glyphs(body));
        assertTrue(body.getString().contains(" hi "));
        String state = Files.readString(dir.resolve("config/rootappmenu-state.json"));
        // The check relies on the state JSON writing a space after each colon; each emote from
        // this one message is counted once.
        assertTrue(state.contains("\":smile:\": 1") && state.contains("\":heart:\": 1"), state);
    }

    @Test
    void hudAndOpenChatDrawMessagesAsCards() {
        send("card line");
        assertNull(TestHost.screen());
        // The first frame is taken with no screen open, which shows the HUD chat.
        BufferedImage hud = TestHost.frame(0, 0);
        // The newest line is the row ending at guiHeight - 40. Vanilla fills it from x = 0 and writes
        // from x = 4; the card path shifts it by the gutter and puts the card with its head left of the text.
        int y = (360 - 44) * 2;
        assertEquals(0, hud.getRGB(2, y) >>> 24, "vanilla's row background is not drawn");
        // Some pixel between GUI x 8 and 27 (image x 16 to 55) on that row must have alpha above
        // 100.
        assertTrue(opaque(hud, 8 * 2, 28 * 2, y), "card and head left of the text column");

        TestHost.key(GLFW.GLFW_KEY_T);
        BufferedImage open = TestHost.frame(0, 0);
        assertEquals(0, open.getRGB(2, y) >>> 24);
        assertTrue(opaque(open, 8 * 2, 28 * 2, y));
        // The input lies on the rounded accent bar: its lower edge shows through the input box.
        assertEquals(Ui.accent() & 0xFFFFFF, open.getRGB(300 * 2, 359 * 2 - 1) & 0xFFFFFF);
        // Leaves with no screen open, as the next test expects.
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    void pickerClickInsertsCodeAndEscClosesOnlyThePicker() throws Exception {
        TestHost.key(GLFW.GLFW_KEY_T);
        ChatScreen chat = assertInstanceOf(ChatScreen.class, TestHost.screen());
        // 640 - 4 - 18 = 618, which leaves room at the input's right for the picker button clicked
        // next.
        assertEquals(640 - 4 - 18, input(chat).getWidth());
        TestHost.click(640 - 20 + 8, 360 - 15 + 7);           // the picker button right of the input
        assertTrue(EmojiPicker.isOpen());
        TestHost.frame(0, 0);
        // First cell of the "all" grid: panel 178 wide at the right, 20 above the bottom.
        int panelH = 8 + 12 + 18 + 6 + 12 + (EmojiPack.ORDER.size() + 8) / 9 * 18 + 8;
        // x = 640 - 4 - 178 + 8 + 9 = 475 hits the middle of the first 18-pixel cell; with a
        // 172-high panel y = 360 - 20 - 172 + 56 + 9 = 233.
        TestHost.click(640 - 4 - 178 + 8 + 9, 360 - 20 - panelH + 56 + 9);
        assertFalse(EmojiPicker.isOpen());
        // A click inserts the first emote's primary text plus a space and closes the picker.
        assertEquals(EmojiPack.PRIMARY.get(EmojiPack.ORDER.get(0)) + " ", input(chat).getValue());

        // The picker is opened twice more to check both other ways of closing it.
        TestHost.click(640 - 20 + 8, 360 - 15 + 7);
        TestHost.click(100, 100);                               // outside the panel
        assertFalse(EmojiPicker.isOpen());
        TestHost.click(640 - 20 + 8, 360 - 15 + 7);
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(EmojiPicker.isOpen());
        // Identity check: the same ChatScreen instance must still be open.
        assertTrue(TestHost.screen() == chat, "Esc closed only the picker");
        TestHost.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(TestHost.screen());
    }

    @Test
    void mentionIsTheWholeNameWithOptionalAtInAnyCase() {
        for (String body : List.of("hi tester", "@Tester!", "ok,TESTER's turn")) {
            // The name matches as a whole word, in any case, with or without a leading @ and with
            // punctuation or 's after it.
            assertEquals("rootappmenu.chat.mention", contents(restyle("Alex", body)).getKey(), body);
        }
        for (String body : List.of("testers", "x_tester", "tester2", "mytester", "@@ test er")) {
            // No match when the name is part of a longer word, touches an underscore or digit, or
            // is split up.
            assertEquals("rootappmenu.chat.message", contents(restyle("Alex", body)).getKey(), body);
        }
    }

    @Test
    void shortCodesOnlyBetweenSpacesLongCodesAnywhere() {
        // Three of the five short codes touch a letter (x:), y<3, :)z), and the count expected is
        // two.
        assertEquals(2, glyphs(Emotes.apply(Component.literal("x:) :) <3! y<3 :)z"))));
        // A long code counts even when letters touch both its colons.
        assertEquals(1, glyphs(Emotes.apply(Component.literal("a:smile:b"))));
    }

    @Test
    void countEmojisCountsEachEmoteOncePerMessage() {
        RootAppState state = RootAppState.get();
        int fire = state.emojiUse.getOrDefault(":fire:", 0);
        int grin = state.emojiUse.getOrDefault(":grin:", 0);
        // However many times fire appears in this one message, its count rises by one; "a:D" has a
        // letter before the code and leaves grin unchanged.
        state.countEmojis(":fire: :FIRE: \uD83D\uDD25 a:D");
        assertEquals(fire + 1, state.emojiUse.get(":fire:"));
        assertEquals(grin, state.emojiUse.getOrDefault(":grin:", 0));
        // A lone ":D" is counted as grin.
        state.countEmojis(":D");
        assertEquals(grin + 1, state.emojiUse.get(":grin:"));
    }

    /** Opens the chat with T as the window delivers it (press, the typed 't', release), types the line, sends it. */
    @SuppressWarnings("unchecked")
    private static GuiMessage send(String line) {
        // Press, typed character and release in the window's order; a chat input that took the 't'
        // would start every body with it.
        mc.keyPressed(GLFW.GLFW_KEY_T, 0, 0);
        mc.charTyped('t', 0);
        mc.keyReleased(GLFW.GLFW_KEY_T, 0, 0);
        TestHost.type(line);
        TestHost.key(GLFW.GLFW_KEY_ENTER);
        try {
            // trimmedMessages is private; index 0 is its newest line and parent() gives the whole
            // message that wrapped line belongs to.
            Field trimmed = ChatComponent.class.getDeclaredField("trimmedMessages");
            trimmed.setAccessible(true);
            return ((List<GuiMessage.Line>) trimmed.get(mc.gui.hud.getChat())).get(0).parent();
        } catch (ReflectiveOperationException e) {
            // Reflection failures fail the test instead of being declared.
            throw new AssertionError(e);
        }
    }

    private static Component restyle(String sender, String body) {
        // Builds a vanilla chat line with sender and body as the arguments of chat.type.text,
        // without sending it.
        var event = new ClientChatReceivedEvent(Component.translatable("chat.type.text",
                Component.literal(sender), Component.literal(body)), false);
        // restyle puts its result into the event, which is read back with getMessage.
        RootChat.restyle(event);
        return event.getMessage();
    }

    private static TranslatableContents contents(GuiMessage message) {
        return contents(message.content());
    }

    private static TranslatableContents contents(Component message) {
        // Checks and casts in one step, failing the test when the message is not translatable.
        return assertInstanceOf(TranslatableContents.class, message.getContents());
    }

    private static int glyphs(Component text) {
        // A one-element array, since the lambda cannot assign a local variable.
        int[] n = {0};
        text.getVisualOrderText().accept((index, style, cp) -> {
            if (style.getFont().equals(EMOJIS)) n[0]++;
            // Returning true keeps the walk going to the last character.
            return true;
        });
        return n[0];
    }

    private static EditBox input(ChatScreen chat) throws ReflectiveOperationException {
        Field f = ChatScreen.class.getDeclaredField("input");
        f.setAccessible(true);
        return (EditBox) f.get(chat);
    }

    /**
     * Scans image x0 to x1 - 1 on row y; alpha above 100 counts, so a nearly transparent pixel
     * does not.
     */
    private static boolean opaque(BufferedImage image, int x0, int x1, int y) {
        for (int x = x0; x < x1; x++) {
            if (image.getRGB(x, y) >>> 24 > 100) return true;
        }
        return false;
    }
}
