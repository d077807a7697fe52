package de.lanviria.menu;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;

/** Render and input layer for the RootApp chat. */
final class RootChat {
    /**
     * Width in pixels the chat is shifted right by. Player cards reach left to x = -24, so this
     * room holds the sender head, and redirectClick subtracts the same amount from clicks.
     */
    static final int GUTTER = 28;
    /**
     * Rejects every message. It is installed while the vanilla chat draws, so only the card-styled
     * history from render stays visible.
     */
    private static final java.util.function.Predicate<GuiMessage> HIDE_ALL = message -> false;

    /**
     * Once set, this stays set: render draws the plain vanilla chat, and the other hooks return
     * early.
     */
    private static boolean broken;
    private static boolean ready;
    private static Method extractMethod;
    private static Method insertionMethod;
    private static Field trimmedField;
    private static Field scrollField;
    private static Field filterField;
    private static Field modeField;
    private static Field suggestionsField;
    private static Constructor<?> focusedCtor;
    private static Constructor<?> backgroundCtor;

    private static Gfx gfx;
    private static int gfxScale;

    private static java.util.function.Predicate<GuiMessage> savedFilter;
    private static boolean hidden;

    /** Cached chat background opacity; read once per frame. */
    private static double vanillaTextBackground = 0.5;

    private RootChat() {}

    /**
     * Resolves every reflective handle once. If any lookup throws, ready stays false and the
     * caller's catch marks the chat broken.
     */
    private static void init() throws ReflectiveOperationException {
        if (ready) {
            return;
        }
        extractMethod = ChatComponent.class.getDeclaredMethod("extractRenderState",
                ChatComponent.ChatGraphicsAccess.class, int.class, int.class, ChatComponent.DisplayMode.class);
        extractMethod.setAccessible(true);
        trimmedField = ChatComponent.class.getDeclaredField("trimmedMessages");
        trimmedField.setAccessible(true);
        scrollField = ChatComponent.class.getDeclaredField("chatScrollbarPos");
        scrollField.setAccessible(true);
        filterField = ChatComponent.class.getDeclaredField("visibleMessageFilter");
        filterField.setAccessible(true);
        modeField = ChatScreen.class.getDeclaredField("displayMode");
        modeField.setAccessible(true);
        insertionMethod = ChatScreen.class.getDeclaredMethod("insertionClickMode");
        insertionMethod.setAccessible(true);
        suggestionsField = ChatScreen.class.getDeclaredField("commandSuggestions");
        suggestionsField.setAccessible(true);
        focusedCtor = Class.forName("net.minecraft.client.gui.components.ChatComponent$DrawingFocusedGraphicsAccess")
                .getDeclaredConstructor(GuiGraphicsExtractor.class, net.minecraft.client.gui.Font.class, int.class, int.class, boolean.class);
        focusedCtor.setAccessible(true);
        backgroundCtor = Class.forName("net.minecraft.client.gui.components.ChatComponent$DrawingBackgroundGraphicsAccess")
                .getDeclaredConstructor(GuiGraphicsExtractor.class);
        backgroundCtor.setAccessible(true);
        ready = true;
    }

    /**
     * The failure is permanent for the session, so a missing member costs one stack trace instead
     * of one per frame.
     */
    private static void fail(Throwable e) {
        broken = true;
        System.err.println("[rootappmenu] chat styling disabled, using the vanilla chat: " + e);
        e.printStackTrace();
    }

    /** Draws the history in each message card's vanilla alpha and sender avatar. */
    static void render(GuiGraphicsExtractor extractor, net.minecraft.client.gui.Font font, int ticks, int mouseX,
                       int mouseY, ChatComponent.DisplayMode mode, boolean insertionMode) {
        Minecraft mc = Minecraft.getInstance();
        ChatComponent chat = mc.gui.hud.getChat();
        if (broken) {
            chat.extractRenderState(extractor, font, ticks, mouseX, mouseY, mode, insertionMode);
            return;
        }
        // Only pop a matrix this call actually pushed, so an exception before pushMatrix leaves
        // the pose stack balanced.
        boolean shifted = false;
        try {
            init();
            // Recreate the Gfx cache when the GUI scale changes.
            int scale = Math.max(1, mc.getWindow().getGuiScale());
            // The old cache is released before it is replaced.
            if (gfx == null || gfxScale != scale) {
                if (gfx != null) {
                    gfx.release();
                }
                gfx = new Gfx();
                gfxScale = scale;
            }
            // This is read here, before silenceVanillaInputBar zeroes the option later in the same
            // frame, so drawCard sees the user's real opacity.
            vanillaTextBackground = mc.options.textBackgroundOpacity().get();

            // The foreground access takes the mouse position and insertion mode for hover and
            // click handling. The background access only needs the extractor.
            Object access = mode.foreground
                    ? focusedCtor.newInstance(extractor, font, mouseX, mouseY, insertionMode)
                    : backgroundCtor.newInstance(extractor);
            @SuppressWarnings("unchecked")
            var trimmed = (java.util.List<GuiMessage.Line>) trimmedField.get(chat);
            // flush maps each pending background row back to trimmed lines starting from this
            // offset.
            int scroll = scrollField.getInt(chat);
            CardAccess wrapper = new CardAccess(extractor, font,
                    (ChatComponent.ChatGraphicsAccess) access, trimmed, scroll);

            extractor.pose().pushMatrix();
            shifted = true;
            extractor.pose().translate(GUTTER, 0);
            // Vanilla draws through the wrapper, so its background fills are collected and turned
            // into cards.
            extractMethod.invoke(chat, wrapper, extractor.guiHeight(), ticks, mode);
            // Draws any rows collected after the last handle* call.
            wrapper.flush();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
        } finally {
            if (shifted) {
                extractor.pose().popMatrix();
            }
        }
    }

    /** Called before the vanilla chat draw. */
    static void beforeChatScreen(Screen screen, GuiGraphicsExtractor extractor, int mouseX, int mouseY) {
        if (broken || !RootAppConfig.rootChat()) {
            return;
        }
        try {
            init();
            Minecraft mc = Minecraft.getInstance();
            Object mode = modeField.get(screen);
            boolean insertionMode = (boolean) insertionMethod.invoke(screen);
            render(extractor, mc.font, mc.gui.hud.getGuiTicks(), mouseX, mouseY, (ChatComponent.DisplayMode) mode,
                    insertionMode);
            // render may have just called fail. In that case vanilla's lines must stay visible and
            // its input bar must stay untouched.
            if (!broken) {
                // Order matters here: history is hidden and the bar silenced only after our own
                // draw. Both are undone in afterChatScreen.
                hideVanillaLines();
                silenceVanillaInputBar();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }
    }

    /** Called after the vanilla chat draw: draws the input bar and the emoji picker. */
    static void afterChatScreen(Screen screen, GuiGraphicsExtractor extractor, int mouseX, int mouseY) {
        // Undo the history hiding and the input background change from beforeChatScreen.
        restoreVanillaLines();
        // Both restores run before the broken and config checks, so a state change between the two
        // hooks cannot leave the filter or the option altered.
        restoreInputBar();
        if (broken || gfx == null || !RootAppConfig.rootChat()) {
            return;
        }
        // Bottom strip of the screen, 14 px tall. redirectClick leaves the lowest 16 rows
        // unshifted for the same reason.
        int baseY = screen.height - 15;
        int inputW = screen.width - 2;
        // Rounded accent bar behind the input field.
        var bar = gfx.roundRect(inputW, 14, 5, -267382765, Ui.ACCENT);
        gfx.blit(extractor, bar, 1, baseY, inputW, 14);
        try {
            Field f = ChatScreen.class.getDeclaredField("input");
            f.setAccessible(true);
            EditBox box = (EditBox) f.get(screen);
            // The edit box is drawn on top of the accent bar, with the vanilla background
            // suppressed.
            box.extractRenderState(extractor, mouseX, mouseY, 0);
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }

        // Drawn last so the picker lies above the input bar.
        EmojiPicker.draw(screen, extractor, gfx, mouseX, mouseY);
    }

    /** Redirects clicks in the chat area past the gutter; returns true when handled. */
    static boolean redirectClick(Screen screen, double mouseX, double mouseY, MouseButtonEvent event, boolean doubleClick) {
        // The emoji picker takes clicks first.
        if (!broken && EmojiPicker.click(screen, mouseX, mouseY)) {
            return true;
        }
        // Command suggestions get the click first; otherwise it is shifted left by the gutter.
        if (broken || !RootAppConfig.rootChat() || !(screen instanceof ChatScreen)) {
            return false;
        }
        // Clicks in the gutter or on the input bar keep their original coordinates.
        if (mouseX < GUTTER || mouseY >= screen.height - 16) {
            return false;
        }
        try {
            init();
            // The suggestion popup is hit-tested with the unshifted event, because it is not drawn
            // inside the translated pose.
            Object popup = suggestionsField.get(screen);
            if (popup != null) {
                Method click = popup.getClass().getMethod("mouseClicked", MouseButtonEvent.class);
                if ((boolean) click.invoke(popup, event)) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
            return false;
        }
        // Returning true tells the caller the original click is consumed, so it is not handled
        // twice.
        screen.mouseClicked(new MouseButtonEvent(mouseX - GUTTER, mouseY, event.buttonInfo()), doubleClick);
        return true;
    }

    /** Hides vanilla's history lines while the screen is open. */
    private static void hideVanillaLines() {
        try {
            init();
            ChatComponent chat = Minecraft.getInstance().gui.hud.getChat();
            // Saved so restoreVanillaLines can reinstall vanilla's own filter.
            savedFilter = (java.util.function.Predicate<GuiMessage>) filterField.get(chat);
            chat.setVisibleMessageFilter(HIDE_ALL);
            // Set only after the filter is swapped, so a failed lookup leaves nothing to restore.
            hidden = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }
    }

    private static Field optionValueField;
    private static Object savedOptionValue;

    /** Temporarily zero the chat background-opacity value backing the text-field background. */
    private static void silenceVanillaInputBar() {
        try {
            OptionInstance<Double> opt = Minecraft.getInstance().options.textBackgroundOpacity();
            if (optionValueField == null) {
                // Writes the backing field directly, without the option's setter.
                optionValueField = opt.getClass().getDeclaredField("value");
                optionValueField.setAccessible(true);
            }
            savedOptionValue = optionValueField.get(opt);
            optionValueField.set(opt, 0.0);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A null value makes restoreInputBar a no-op, so it never writes back a half-read
            // value.
            savedOptionValue = null;
        }
    }

    private static void restoreInputBar() {
        if (savedOptionValue == null) {
            return;
        }
        try {
            optionValueField.set(Minecraft.getInstance().options.textBackgroundOpacity(), savedOptionValue);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // If restoring fails, leave the bar where it is rather than crash.
        }
        // Cleared even when the write fails, so the next frame does not retry with a stale value.
        savedOptionValue = null;
    }

    /** Puts vanilla's message filter back. */
    private static void restoreVanillaLines() {
        if (!hidden) {
            return;
        }
        // Cleared before restoring, so a throwing restore cannot repeat on later frames.
        hidden = false;
        Minecraft.getInstance().gui.hud.getChat().setVisibleMessageFilter(savedFilter);
        savedFilter = null;
    }

    // The sender name is the first translation arg.

    /** Sender name of a player chat message, or null. */
    private static String senderName(GuiMessage message) {
        // Only player-sourced lines have a sender. The first translation argument of our keys and
        // of chat.type* keys is the name.
        if (message.source() != GuiMessageSource.PLAYER) {
            return null;
        }
        Object content = message.content().getContents();
        if (!(content instanceof TranslatableContents tc) || tc.getArgs().length == 0) {
            return null;
        }
        String key = tc.getKey();
        if (!(key.equals("rootappmenu.chat.message") || key.equals("rootappmenu.chat.mention")
                || key.startsWith("chat.type"))) {
            return null;
        }
        Object raw = tc.getArgs()[0];
        // Arguments can be components or plain objects. Both are reduced to their plain text.
        return raw instanceof Component c ? c.getString() : String.valueOf(raw);
    }

    /** Checks whether a message uses the mention message key. */
    private static boolean isMention(GuiMessage message) {
        // Null-safe, so lines with no parent message count as non-mentions.
        Object content = message == null ? null : message.content().getContents();
        return content instanceof TranslatableContents tc && tc.getKey().equals("rootappmenu.chat.mention");
    }

    // Palette for player names without a colour of their own, picked by name hash.
    private static final int[] NAME_COLORS = {
            0xF5B73E, 0x5BC0EB, 0x9BE564, 0xE76F9A, 0xB28DFF, 0xFF8A5C, 0x4ADE9B, 0xE0E0E8
    };

    /**
     * Rewrites a vanilla player message from {@code chat.type.text} into the card layout: bold
     * coloured name, a local time stamp and the message body. Messages that mention the local
     * player use the mention key and may play a sound.
     */
    static void restyle(ClientChatReceivedEvent event) {
        Component message = event.getMessage();
        if (!RootAppConfig.rootChat() || event.isSystem()) {
            return;
        }
        // Only plain player chat with exactly sender and body is rewritten. System messages and
        // every other key pass through unchanged.
        if (!(message.getContents() instanceof TranslatableContents tc)
                || !tc.getKey().equals("chat.type.text") || tc.getArgs().length != 2) {
            return;
        }
        Object senderArg = tc.getArgs()[0];
        Object bodyArg = tc.getArgs()[1];
        // copy() keeps the style changes below off the incoming argument.
        MutableComponent nameBase = senderArg instanceof Component c ? c.copy()
                : Component.literal(String.valueOf(senderArg));
        String plainName = nameBase.getString();
        // Names the server already coloured keep their colour; others get a stable hashed one.
        if (nameBase.getStyle().getColor() == null) {
            // Taking the remainder first keeps the index in -7..7 before abs. For example, a hash
            // of -13 gives -13 % 8 = -5, which becomes index 5. The same name always gets the same
            // colour.
            int color = NAME_COLORS[Math.abs(plainName.hashCode() % NAME_COLORS.length)];
            nameBase = nameBase.withStyle(style -> style.withColor(color));
        }
        MutableComponent senderName = nameBase.withStyle(style -> style.withBold(true));

        String stamp = LocalTime.now().format(CLOCK);
        MutableComponent timestamp = Component.literal(T.t("chat.today", stamp))
                .withStyle(style -> style.withColor(0x6E6E78));

        Component body = bodyArg instanceof Component c ? c : Component.literal(String.valueOf(bodyArg));
        boolean mention = false;
        // Our own messages never count as mentions unless rootapp.testMentions is set.
        String selfName = Minecraft.getInstance().getUser().getName();
        boolean mentionTest = Boolean.getBoolean("rootapp.testMentions");
        // The sender is compared case-insensitively with the local user name.
        if (RootAppConfig.highlightMentions() && (mentionTest || !plainName.equalsIgnoreCase(selfName))) {
            // Matches the name, with an optional leading @, when no letter, digit or underscore
            // touches it. For the name Steve, "hi @steve!" matches, but "steves" and "x_steve" do
            // not. quote() keeps regex characters in the name literal.
            Pattern myName = Pattern.compile(
                    "(?<![A-Za-z0-9_])@?" + Pattern.quote(selfName) + "(?![A-Za-z0-9_])",
                    Pattern.CASE_INSENSITIVE);
            if (myName.matcher(body.getString()).find()) {
                mention = true;
                if (RootAppConfig.mentionSound()) {
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.NOTE_BLOCK_PLING, 1.35f));
                }
            }
        }

        // Emotes are applied after mention detection, so detection sees the original body text.
        if (RootAppConfig.emotes()) {
            body = Emotes.apply(body);
        }
        // A mentioned line uses the mention message key so Root Chat paints it on the card.
        event.setMessage(Component.translatable(
                mention ? "rootappmenu.chat.mention" : "rootappmenu.chat.message",
                senderName, timestamp, body));
    }

    /** 24-hour clock ("HH:mm"). */
    private static final java.time.format.DateTimeFormatter CLOCK =
            java.time.format.DateTimeFormatter.ofPattern("HH:mm");

    /** Live player info for the message sender, or null when they are not on the tab list. */
    private static net.minecraft.client.multiplayer.PlayerInfo senderInfo(GuiMessage message) {
        String name = senderName(message);
        net.minecraft.client.multiplayer.ClientPacketListener conn =
                Minecraft.getInstance().getConnection();
        if (name == null || conn == null) {
            return null;
        }
        net.minecraft.client.multiplayer.PlayerInfo info = conn.getPlayerInfo(name);
        if (info == null) {
            // The chat name may carry a prefix. Resolve it by the last word.
            String[] parts = name.strip().split("\\s+");
            info = conn.getPlayerInfo(parts[parts.length - 1]);
        }
        return info;
    }

    /**
     * Wraps vanilla's chat graphics access: collects the background fills at x = -4, merges the
     * rows of one message and draws them as one card, with the sender's head on player messages.
     * Every other call is forwarded untouched.
     */
    private static final class CardAccess implements ChatComponent.ChatGraphicsAccess {
        private final GuiGraphicsExtractor g;
        private final net.minecraft.client.gui.Font font;
        private final ChatComponent.ChatGraphicsAccess delegate;
        private final java.util.List<GuiMessage.Line> lines;
        private final int scroll;
        private final java.util.List<int[]> pending = new ArrayList<>();

        CardAccess(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font,
                   ChatComponent.ChatGraphicsAccess delegate,
                   java.util.List<GuiMessage.Line> lines, int scroll) {
            this.g = g;
            this.font = font;
            this.delegate = delegate;
            this.lines = lines;
            this.scroll = scroll;
        }

        @Override
        public void updatePose(java.util.function.Consumer<org.joml.Matrix3x2f> action) {
            delegate.updatePose(action);
        }

        @Override
        public void fill(int x0, int y0, int x1, int y1, int color) {
            // Vanilla's per-line background fills start at x = -4. Every other fill is drawn
            // straight away.
            if (x0 == -4) {
                pending.add(new int[] {x0, y0, x1, y1, color});
            } else {
                delegate.fill(x0, y0, x1, y1, color);
            }
        }

        /** Merges consecutive rows of one message into a card, then draws them. */
        void flush() {
            // The index mapping assumes the rows in pending are all visible background fills from
            // the top down, collected before a handle* call flushes them.
            int n = pending.size();
            int[] card = null;
            GuiMessage cardMessage = null;
            for (int k = 0; k < n; k++) {
                int[] q = pending.get(k);
                // Pending fills run from the top visible line down; map each to its trimmed line.
                int lineIndex = scroll + (n - 1 - k);
                GuiMessage message = lineIndex >= 0 && lineIndex < lines.size()
                        ? lines.get(lineIndex).parent() : null;
                // A row with no resolvable message always closes the current card and starts a
                // card of its own.
                if (card != null && (message == null || message != cardMessage)) {
                    drawCard(card, cardMessage);
                    card = null;
                }
                if (card == null) {
                    // Copy so merging does not change the pending quad.
                    card = q.clone();
                    cardMessage = message;
                } else {
                    card[1] = Math.min(card[1], q[1]);
                    card[3] = Math.max(card[3], q[3]);
                    // Use the colour of the last merged row.
                    card[4] = q[4];
                }
            }
            if (card != null) {
                drawCard(card, cardMessage);
            }
            pending.clear();
        }

        private void drawCard(int[] m, GuiMessage message) {
            double bgOpacity = RootChat.vanillaTextBackground;
            // Turns the row's fill alpha back into vanilla's fade factor. For example, with
            // opacity 0.5 a row alpha of 64 gives 64 / 127.5 ≈ 0.5, which becomes card alpha 128
            // at full chat opacity. A near-zero opacity yields 0 and skips the card.
            float fade = bgOpacity < 0.01 ? 0f
                    : Math.min(1f, (m[4] >>> 24) / (float) (bgOpacity * 255.0));
            int cardAlpha = Math.round(255f * fade * RootAppConfig.chatOpacity());
            int h = m[3] - m[1];
            // Cards under 4 px leave no room for the stripe, whose height is h - 2.
            if (h < 4 || cardAlpha <= 0) {
                return;
            }
            boolean nonPlayer = message == null || message.source() != GuiMessageSource.PLAYER;
            if (nonPlayer) {
                // Non-player lines get a card with a thin stripe and no head.
                int left = -6;
                int width = m[2] - left - 1;
                // The border tint keeps 85 % of the card alpha with white RGB.
                int border = Math.round(cardAlpha * 0.85f) << 24 | 0xFFFFFF;
                gfx.blitTint(g, gfx.roundRect(width, h + 1, 3, Ui.cardDark(), 0),
                        left, m[1] - 1, width, h + 1, border);
                gfx.blitTint(g, gfx.roundRect(2, h - 2, 1, -11908522, 0), // 0xFF4A4A56
                        left + 1, m[1] + 1, 2, h - 2, border);
                return;
            }
            boolean mention = isMention(message);
            // Player cards reach further left to make room for the head.
            int left = -24;
            int width = m[2] - left - 1;
            // The tint carries the card's fading alpha.
            int tint = cardAlpha << 24 | 0xFFFFFF;
            int cardBase = mention ? -14016240 : Ui.cardDark();       // 0xFF2A2110 for mentions
            // Mentions get a highlighted fill, border and stripe.
            int borderColor = mention ? -9743328 : 0;                     // 0xFF6B5420
            gfx.blitTint(g, gfx.roundRect(width, h + 1, 3, cardBase, borderColor), left,
                    m[1] - 1, width, h + 1, tint);
            if (mention) {
                gfx.blitTint(g, gfx.roundRect(2, h - 2, 1, -673986, 0), // 0xFFF5B73E
                        left + 1, m[1] + 1, 2, h - 2, tint);
            }
            net.minecraft.client.multiplayer.PlayerInfo info = senderInfo(message);
            // Known players get their face, other named senders an initial badge, the rest a dot.
            boolean named = senderName(message) != null;
            // The head is 16 px when the card is at least 18 px tall, otherwise 8 px.
            int avatar = h >= 18 ? 2 * 8 : 8;
            // Mention cards shift the head 2 px right, past the stripe at left + 1.
            int avatarX = left + 4 + (mention ? 2 : 0);
            // Centres the head vertically. For example, h = 19 with a 16 px head gives an offset
            // of 1.
            int avatarY = m[1] + (h - 1 - avatar) / 2;
            if (info != null) {
                net.minecraft.client.gui.components.PlayerFaceExtractor.extractRenderState(g, info.getSkin().body().texturePath(),
                        avatarX, avatarY, avatar, true, false, tint);
                // Mask the square skin corners against the card fill.
                gfx.blitTint(g, gfx.avatarMask(avatar, cardBase), avatarX, avatarY, avatar, avatar, tint);
            } else if (named) {
                // Senders missing from the tab list get their initial on an accent disc.
                gfx.blitTint(g, gfx.dot(avatar, Ui.accent()), avatarX, avatarY, avatar, avatar, tint);
                String raw = senderName(message);
                String initial = raw.isEmpty() ? "?" : raw.substring(0, 1).toUpperCase();
                int tw = font.width(initial);
                // The initial's colour carries the card alpha so it fades with the card.
                g.text(font, initial, avatarX + (avatar - tw) / 2, avatarY + (avatar - 8) / 2,
                        cardAlpha << 24 | 0xFFFFFF, false);
            } else {
                int dot = 5;
                // The dot is placed near the card's top edge instead of centred.
                gfx.blitTint(g, gfx.dot(dot, Ui.accent()), avatarX + (avatar - dot) / 2,
                        m[1] + 2, dot, dot, tint);
            }
        }

        @Override
        public boolean handleMessage(int y, float textOpacity, net.minecraft.util.FormattedCharSequence text) {
            // Cards collected so far are drawn before the text or tag that follows, so they stay
            // underneath it.
            flush();
            return delegate.handleMessage(y, textOpacity, text);
        }

        @Override
        public void handleTag(int x0, int y0, int x1, int y1, float textOpacity, GuiMessageTag tag) {
            flush();
            delegate.handleTag(x0, y0, x1, y1, textOpacity, tag);
        }

        @Override
        public void handleTagIcon(int x, int y, boolean addSpacing, GuiMessageTag tag, GuiMessageTag.Icon icon) {
            flush();
            delegate.handleTagIcon(x, y, addSpacing, tag, icon);
        }
    }
}
