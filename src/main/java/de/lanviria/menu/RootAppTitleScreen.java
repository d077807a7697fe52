/*
 * Renders a custom title screen and turns mouse clicks into the game's own actions: opening
 * worlds, connecting to servers, opening option screens, following a link, or quitting. init loads
 * up to three saved servers and the most recent play session, then buildButtons lays out hit
 * rectangles from the current width and height. Rendering and click handling both walk the same
 * buttons list, where the first rectangle that contains the point wins. tick polls servers.dat
 * once per second and rebuilds the sidebar when the file changes. The Gfx texture helper lives
 * from init until removed.
 */
package de.lanviria.menu;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.friends.FriendsOverlayScreen;
import net.minecraft.client.gui.screens.options.OnlineOptionsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;
import net.neoforged.fml.ModList;

import org.joml.Matrix3x2fStack;

/**
 * RootApp title screen: server sidebar, main content (single/multi + quick
 * access), and a bottom bar with user info, Quit button and game version.
 * Controls are custom-rendered and mapped to the native actions.
 */
public class RootAppTitleScreen extends Screen {

    /**
     * Sidebar holds at most this many servers, with favorites placed first.
     */
    private static final int MAX_SERVERS = 3;
    /**
     * Slot i sits at y = 64 + i * (30 + 5), so the three slots start at 64, 99 and 134.
     */
    private static final int LIST_TOP = 64;
    private static final int SLOT_H = 30;
    private static final int SLOT_GAP = 5;
    private static final int CARD_W = 148;
    private static final int GAP = 8;

    // Rounded-card, glyph and icon textures. Created in init, released in removed.
    private Gfx gfx;

    /**
     * Hit test is half-open: a 10-wide rectangle at x = 8 covers x from 8 to 17 and excludes 18.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Tooltip may be null, and then hovering shows no tooltip.
     */
    private record Btn(Rect rect, Runnable action, String tooltip) {
    }

    /**
     * Indexes match serverButtons one to one, because buildButtons creates a button for each
     * server in the same loop; drawSidebar relies on this.
     */
    private final List<ServerData> servers = new ArrayList<>();
    /**
     * Order decides hit testing: server slots come first and friendsBtn last, and the first match
     * handles both hover and click.
     */
    private final List<Btn> buttons = new ArrayList<>();
    private final List<Btn> serverButtons = new ArrayList<>();
    private Btn manageBtn, quitBtn, languageBtn, accessBtn, friendsBtn, dachBtn;
    private Btn singleBtn, multiBtn, modsBtn, optionsBtn, continueBtn, bellBtn, galleryBtn, profilesBtn;

    /** Most recent played world/server, null if nothing was ever played. */
    private Recent recent;
    /** True while a background world-summary scan is running. */
    private boolean recentLoading;

    /** Most recent play session (world or server), resolved for the Continue card. */
    private record Recent(boolean world, String id, String name, String ip, long time, byte[] icon) {
    }

    /**
     * The value -1 means servers.dat could not be read on the last load.
     */
    private long serversMtime = -1;
    private int tickCount;
    /**
     * Resolved once at construction; "?" when the mod is missing or the mod list cannot be read.
     */
    private final String vMinecraft = modVersion("minecraft");
    private final String vNeoForge = modVersion("neoforge");

    private static final String DACH_URL = "https://rootapp.gg/INVITE_CODE_PLACEHOLDER";

    public RootAppTitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        // init runs again on each resize while a Gfx still exists, so the old textures are
        // released before new ones are made.
        if (gfx != null) {
            gfx.release();
        }
        gfx = new Gfx();
        loadServers();
        loadRecent();
        buildButtons();
    }

    /**
     * Resolves the most recently played world (off the main thread) and the most
     * recent server, keeping whichever the user played last. Two entries
     * compete; the newer timestamp wins.
     */
    private void loadRecent() {
        // The server candidate is built at once, so the Continue card has data before the world
        // scan finishes.
        RootAppState st = RootAppState.get();
        Recent fromServer = null;
        if (!st.lastServerIp.isBlank()) {
            byte[] icon = null;
            ServerList sl = new ServerList(minecraft);
            sl.load();
            for (int i = 0; i < sl.size(); i++) {
                // There is no break, so if the same IP is saved more than once, the icon of the
                // last match is kept.
                if (st.lastServerIp.equalsIgnoreCase(sl.get(i).ip)) {
                    icon = sl.get(i).getIconBytes();
                }
            }
            fromServer = new Recent(false, st.lastServerIp, st.lastServerName, st.lastServerIp, st.lastServerTime, icon);
        }
        recent = fromServer;
        // If a scan is already running, only the server candidate is refreshed; the pending scan
        // still decides the final value when it completes.
        if (recentLoading) {
            return;
        }
        recentLoading = true;
        try {
            LevelStorageSource source = minecraft.getLevelSource();
            Recent serverRef = fromServer;
            source.loadLevelSummaries(source.findLevelCandidates())
                    .whenComplete((list, error) -> minecraft.execute(() -> {
                        recentLoading = false;
                        // On a failed scan the server candidate set above stays in place.
                        if (error != null || list == null) {
                            return;
                        }
                        LevelSummary newest = null;
                        for (LevelSummary s : list) {
                            // Only summaries whose primary action is active are considered, and
                            // the one with the largest last-played time wins.
                            if (s.primaryActionActive() && (newest == null || s.getLastPlayed() > newest.getLastPlayed())) {
                                newest = s;
                            }
                        }
                        // The comparison uses >=, so a world played at the same millisecond as the
                        // server beats it.
                        if (newest != null && (serverRef == null || newest.getLastPlayed() >= serverRef.time())) {
                            byte[] icon = null;
                            try {
                                // If the icon cannot be read, it stays null and the card is still
                                // shown.
                                if (newest.getIcon() != null && Files.isRegularFile(newest.getIcon())) {
                                    icon = Files.readAllBytes(newest.getIcon());
                                }
                            } catch (Exception ignored) {
                            }
                            recent = new Recent(true, newest.getLevelId(), newest.getLevelName(), null, newest.getLastPlayed(), icon);
                        } else {
                            recent = serverRef;
                        }
                        // Buttons are rebuilt only if this screen is still showing, because the
                        // Continue card appears or disappears with recent.
                        if (minecraft.gui.screen() == this) {
                            buildButtons();
                        }
                    }));
        } catch (Exception ignored) {
            recentLoading = false;
        }
    }

    /** Continue card: open the recent world, or join the recent server. */
    private void continueRecent() {
        Recent r = this.recent;
        if (r == null) {
            return;
        }
        if (r.world()) {
            // The second argument brings the user back to this screen if opening the world is
            // cancelled.
            minecraft.createWorldOpenFlows().openWorld(r.id(), () -> minecraft.gui.setScreen(this));
        } else {
            // A blank saved name falls back to the IP as the display name.
            ServerData data = new ServerData(r.name().isBlank() ? r.ip() : r.name(), r.ip(), ServerData.Type.OTHER);
            ConnectScreen.startConnecting(this, minecraft,
                    ServerAddress.parseString(r.ip()), data, false, null);
        }
    }

    /** Short relative-time label ("now", "5 min", "3 h", ...). */
    private static String ago(long time) {
        // Future timestamps clamp to 0 and show as "now". For example, 150 minutes ago gives the
        // hour label with 2, and 2880 minutes gives the day label with 2.
        long min = Math.max(0, (System.currentTimeMillis() - time) / 60_000L);
        if (min < 1) {
            return T.t("ago.now");
        }
        if (min < 60) {
            return T.t("ago.min", min);
        }
        if (min < 48 * 60) {
            return T.t("ago.hour", min / 60);
        }
        return T.t("ago.day", min / (60 * 24));
    }

    @Override
    public void removed() {
        if (gfx != null) {
            gfx.release();
            gfx = null;
        }
    }

    @Override
    public void tick() {
        // Checked before the increment, so the hint is announced on the first tick and then every
        // 40 ticks.
        if (tickCount % 40 == 0) {
            UpdateHint.announceOnce();
        }
        // At 20 ticks per second this checks the servers file about once a second, starting on the
        // 20th tick.
        if (++tickCount % 20 == 0 && serversFileChanged()) {
            loadServers();
            buildButtons();
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Explicit: the only way out of the title screen is the Quit button.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partials) {
    }

    private Path serversFile() {
        return minecraft.gameDirectory.toPath().resolve("servers.dat");
    }

    private boolean serversFileChanged() {
        try {
            // Any change in modification time counts, earlier or later; a file that cannot be read
            // reports no change, so the list is not cleared.
            return Files.getLastModifiedTime(serversFile()).toMillis() != serversMtime;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadServers() {
        servers.clear();
        try {
            // The time is taken before the list is loaded, so a write during loading still differs
            // on the next poll.
            serversMtime = Files.getLastModifiedTime(serversFile()).toMillis();
        } catch (Exception e) {
            serversMtime = -1;
        }
        ServerList list = new ServerList(minecraft);
        list.load();
        // Favorites sort to the front (stable), capped at MAX_SERVERS.
        RootAppState st = RootAppState.get();
        // Pass 0 takes favorites and pass 1 the rest, each in file order. For example, [A, B(fav),
        // C, D(fav)] gives [B, D, A].
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.size() && servers.size() < MAX_SERVERS; i++) {
                ServerData s = list.get(i);
                // Entries with a null or blank IP are skipped, and the contains check stops an
                // entry from being added in both passes.
                if (s.ip != null && !s.ip.isBlank() && st.isFavorite(s.ip) == (pass == 0) && !servers.contains(s)) {
                    servers.add(s);
                }
            }
        }
    }

    private void buildButtons() {
        buttons.clear();
        serverButtons.clear();
        for (int i = 0; i < servers.size(); i++) {
            ServerData s = servers.get(i);
            // Each slot is inset 8 pixels on both sides of the sidebar and joins the server it
            // shows; its tooltip is the IP.
            Btn b = new Btn(new Rect(8, LIST_TOP + i * (SLOT_H + SLOT_GAP), Ui.SIDEBAR_W - 16, SLOT_H), () -> join(s), s.ip);
            serverButtons.add(b);
            buttons.add(b);
        }
        // Placed 38 pixels above the bottom bar, so it moves with the screen height rather than
        // with the server count.
        manageBtn = add(new Rect(8, height - Ui.BAR_H - 38, Ui.SIDEBAR_W - 16, 28), this::addServer, null);

        // Main content cards.
        int left = mainLeft();
        int top = mainTop();
        // Cards form a 2x2 grid: both columns are 148 wide with an 8-pixel gap, and the rows start
        // 46 and 126 pixels below the welcome text.
        singleBtn = add(new Rect(left, top + 46, CARD_W, 70), () -> open(new SingleplayerHubScreen(this)), null);
        multiBtn = add(new Rect(left + CARD_W + GAP, top + 46, CARD_W, 70), () -> {
            // When multiplayer is not allowed the click still plays a sound but opens nothing;
            // drawMain draws this card as disabled.
            if (minecraft.allowsMultiplayer()) open(new MultiplayerHubScreen(this));
        }, null);
        modsBtn = add(new Rect(left, top + 126, CARD_W, 56), () -> open(new ModsHubScreen(this)), null);
        optionsBtn = add(new Rect(left + CARD_W + GAP, top + 126, CARD_W, 56), () -> open(new OptionsHubScreen(this, "general")), null);

        // Bottom bar: Quit + quick-access icons + friends.
        int by = height - Ui.BAR_H + 4;
        // Bottom bar icons are spaced 24 pixels apart to the left of Quit: language at width-118,
        // access -142, friends -166, bell -190, gallery -214 and profiles -238.
        quitBtn = add(new Rect(width - 92, by, 84, 20), () -> minecraft.stop(), null);
        languageBtn = add(new Rect(width - 118, by, 20, 20), () -> open(new OptionsHubScreen(this, "language")), T.t("tip.language"));
        accessBtn = add(new Rect(width - 142, by, 20, 20), () -> open(new OptionsHubScreen(this, "access")), T.t("tip.access"));
        bellBtn = add(new Rect(width - 190, by, 20, 20), () -> open(new NotificationHistoryScreen(this)), T.t("history.title"));
        galleryBtn = add(new Rect(width - 214, by, 20, 20), () -> open(new ScreenshotGalleryScreen(this)), T.t("gallery.title"));
        profilesBtn = add(new Rect(width - 238, by, 20, 20), () -> open(new ProfilesScreen(this)), T.t("profiles.title"));
        // The rootapp.gg button widens with the translated label, while the
        // shortcut icons keep a fixed width.
        int dachW = Math.max(112, (int) (font.width(T.t("join.dach")) * 0.9f) + 36);
        // Right-aligned 8 pixels to the left of the profiles icon.
        dachBtn = add(new Rect(width - 238 - 8 - dachW, by, dachW, 20), this::openDach, "rootapp.gg");

        // Continue card: only when a recent play session exists (world or server).
        continueBtn = recent != null ? add(new Rect(left, top + 192, 304, 46), this::continueRecent, null) : null;

        friendsBtn = add(new Rect(width - 166, by, 20, 20), () -> {
            // The friends overlay opens only through this confirmation, which receives this screen
            // as its parent.
            OnlineOptionsScreen.confirmFriendsListEnabled(
                    minecraft, () -> open(new FriendsOverlayScreen(this)), this);
        }, T.t("friends"));
    }

    private Btn add(Rect r, Runnable action, String tip) {
        Btn b = new Btn(r, action, tip);
        buttons.add(b);
        return b;
    }

    private void openDach() {
        // Either answer returns to this screen; the link opens only after confirmation.
        minecraft.gui.setScreen(new ConfirmLinkScreen(confirmed -> {
            if (confirmed) Util.getPlatform().openUri(DACH_URL);
            minecraft.gui.setScreen(this);
        }, DACH_URL, true));
    }

    private void open(Screen screen) {
        minecraft.gui.setScreen(screen);
    }

    private void addServer() {
        ServerList list = new ServerList(minecraft);
        list.load();
        // Index -1 with ADD mode means a new entry, with this screen as parent.
        open(new ServerEditScreen(this, list, -1, ServerEditScreen.Mode.ADD, null));
    }

    private void join(ServerData data) {
        ConnectScreen.startConnecting(this, minecraft,
                ServerAddress.parseString(data.ip), data, false, null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent evt, boolean doubleClick) {
        // Only button 0 is handled here; other buttons and clicks outside every rectangle go to
        // the base Screen.
        if (evt.button() == 0) {
            int mx = (int) evt.x(), my = (int) evt.y();
            for (Btn b : buttons) {
                if (b.rect().contains(mx, my)) {
                    // The sound plays before the action, so it is heard even when the action
                    // replaces this screen.
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    b.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(evt, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // After removed the textures are gone and gfx is null, so nothing is drawn.
        if (gfx == null) {
            return;
        }
        Btn hovered = null;
        for (Btn b : buttons) {
            if (b.rect().contains(mouseX, mouseY)) {
                hovered = b;
                break;
            }
        }

        // The full-screen fill takes the place of the background, which is why extractBackground
        // is empty.
        g.fill(0, 0, width, height, Ui.BG);
        drawSidebar(g, hovered);
        drawMain(g, hovered);
        drawBar(g, hovered);

        if (hovered != null) {
            g.requestCursor(CursorTypes.POINTING_HAND);
            // The pointing-hand cursor shows for every hovered button; a tooltip shows only when
            // one was given.
            if (hovered.tooltip() != null) {
                g.setTooltipForNextFrame(font, Component.literal(hovered.tooltip()), mouseX, mouseY);
            }
        }
    }

    private void drawSidebar(GuiGraphicsExtractor g, Btn hovered) {
        g.fill(0, 0, Ui.SIDEBAR_W, height, Ui.SIDE);
        g.fill(Ui.SIDEBAR_W, 0, Ui.SIDEBAR_W + 1, height, Ui.LINE);

        // Logo mark: an accent-color block with an "M".
        gfx.blit(g, gfx.roundRect(24, 24, 7, Ui.ACCENT, 0), 12, 11, 24, 24);
        text(g, "M", 20, 19, 1.1f, 0xFFFFFFFF);
        text(g, "Minecraft", 44, 12, 1.15f, Ui.TEXT);
        text(g, vMinecraft + " · NeoForge", 44, 24, 0.85f, Ui.MUTED);
        g.fill(12, 44, Ui.SIDEBAR_W - 12, 45, Ui.LINE);

        text(g, T.t("label.servers"), 14, 52, 0.8f, Ui.MUTED);

        for (int i = 0; i < servers.size(); i++) {
            ServerData s = servers.get(i);
            // Takes the rectangle from the paired button, so drawing always matches the click
            // area.
            Rect r = serverButtons.get(i).rect();
            gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.CARD, 0), r.x(), r.y(), r.w(), r.h());
            // The hover tint is blended over the base card instead of replacing it.
            if (hovered == serverButtons.get(i)) {
                gfx.blit(g, gfx.roundRect(r.w(), r.h(), 6, Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
            }
            gfx.blit(g, gfx.serverIcon(s.getIconBytes(), 24), r.x() + 5, r.y() + 3, 24, 24);
            // A null or blank name falls back to the IP.
            String name = s.name == null || s.name.isBlank() ? s.ip : s.name;
            text(g, fit(name, r.w() - 40, 1.0f), r.x() + 35, r.y() + 5, 1.0f, Ui.TEXT);
            ServerStatusCache.Status st = ServerStatusCache.get(s.ip);
            // Any state other than online or offline gets the muted color and the "connecting"
            // label.
            int dot = switch (st.state()) {
                case ONLINE -> Ui.GREEN;
                case OFFLINE -> Ui.DANGER;
                default -> Ui.MUTED;
            };
            gfx.blit(g, gfx.dot(7, dot), r.x() + 35, r.y() + 18, 7, 7);
            int tx = r.x() + 46, ty = r.y() + 17;
            switch (st.state()) {
                case ONLINE -> {
                    text(g, T.t("status.online"), tx, ty, 0.85f, Ui.GREEN);
                    // The count is placed after the online label plus a space, measured at 0.85
                    // scale so it lines up with the scaled text.
                    text(g, "· " + st.online() + "/" + st.max(), tx + (int) (font.width(T.t("status.online") + " ") * 0.85f), ty, 0.85f, Ui.MUTED);
                }
                case OFFLINE -> text(g, T.t("status.offline"), tx, ty, 0.85f, Ui.DANGER);
                default -> text(g, T.t("status.connecting"), tx, ty, 0.85f, Ui.MUTED);
            }
        }

        Rect m = manageBtn.rect();
        gfx.blit(g, gfx.roundRect(m.w(), m.h(), 6, 0x9917171B, 0), m.x(), m.y(), m.w(), m.h());
        if (hovered == manageBtn) {
            gfx.blit(g, gfx.roundRect(m.w(), m.h(), 6, Ui.HOVER, 0), m.x(), m.y(), m.w(), m.h());
        }
        gfx.blit(g, gfx.glyph("plus", 10, Ui.SOFT), m.x() + 10, m.y() + 9, 10, 10);
        text(g, T.t("server.add"), m.x() + 28, m.y() + 10, 0.9f, Ui.MUTED);
    }

    private void drawMain(GuiGraphicsExtractor g, Btn hovered) {
        int left = mainLeft(), top = mainTop();
        text(g, T.t("welcome", minecraft.getUser().getName()), left, top, 1.5f, Ui.TEXT);
        text(g, T.t("welcome.sub"), left, top + 22, 1.0f, Ui.MUTED);

        card(g, singleBtn, hovered, T.t("sp.title"), T.t("sp.sub"), "person", true, true);
        card(g, multiBtn, hovered, T.t("mp.title"), minecraft.allowsMultiplayer() ? T.t("mp.sub") : T.t("mp.unavailable"), "globe", false, minecraft.allowsMultiplayer());
        card(g, modsBtn, hovered, "Mods", T.t("mods.loaded", ModList.get().size()), "cube", false, true);
        card(g, optionsBtn, hovered, T.t("options.card"), T.t("settings.title"), "gear", false, true);

        int w = CARD_W * 2 + GAP;
        int y = top + 192;
        // Both are checked because continueBtn and recent can be out of step until the next
        // buildButtons. Without a session, a version and memory line is shown instead.
        if (continueBtn != null && recent != null) {
            drawContinue(g, hovered, left, y, w);
        } else {
            gfx.blit(g, gfx.roundRect(w, 40, 8, Ui.CARD, Ui.CARD_LINE), left, y, w, 40);
            Runtime runtime = Runtime.getRuntime();
            // Used heap is total minus free, as a share of max heap. For example, 512 MB used of
            // 2048 MB max gives 25.
            int ramPct = (int) (100.0 * (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory());
            text(g, "NeoForge " + vNeoForge + "   ·   Java " + System.getProperty("java.version") + "   ·   RAM " + ramPct + "%", left + 16, y + 15, 0.9f, Ui.MUTED);
        }
    }

    /** Continue card: icon + last world/server + relative time, with a Play button. */
    private void drawContinue(GuiGraphicsExtractor g, Btn hovered, int left, int y, int w) {
        Recent r = this.recent;
        boolean h = hovered == continueBtn;
        // Hovering brightens the fill and switches the border to the accent color.
        gfx.blit(g, gfx.roundRect(w, 46, 8, h ? Ui.CARD_HI : Ui.CARD, h ? Ui.ACCENT : Ui.CARD_LINE), left, y, w, 46);
        gfx.blit(g, gfx.serverIcon(r.icon(), 30), left + 10, y + 8, 30, 30);
        text(g, T.t("continue.label"), left + 50, y + 8, 0.75f, Ui.ACCENT);
        String name = r.name() == null || r.name().isBlank() ? r.id() : r.name();
        // Text width excludes the 50-pixel icon column and 84 pixels for the Play button. With w =
        // 304 this leaves 170.
        text(g, fit(name, w - 50 - 84, 1.1f), left + 50, y + 18, 1.1f, Ui.TEXT);
        String sub;
        if (r.world()) {
            sub = T.t("continue.world") + " · " + ago(r.time());
        } else {
            ServerStatusCache.Status st = ServerStatusCache.get(r.ip());
            String status = switch (st.state()) {
                case ONLINE -> T.t("status.online") + " · " + st.online() + "/" + st.max();
                case OFFLINE -> T.t("status.offline");
                default -> T.t("status.connecting");
            };
            sub = T.t("continue.server") + " · " + status + " · " + ago(r.time());
        }
        text(g, fit(sub, w - 50 - 84, 0.85f), left + 50, y + 31, 0.85f, Ui.MUTED);
        // Play button.
        int pw = 64;
        // Right-aligned 12 pixels inside the card; with w = 304 this gives left + 228.
        int px = left + w - pw - 12;
        gfx.blit(g, gfx.roundRect(pw, 22, 6, h ? Ui.ACCENT_HI : Ui.ACCENT, 0), px, y + 12, pw, 22);
        String playTxt = T.t("play");
        // Centered with unscaled font width, which matches the 1.0 scale used here.
        text(g, playTxt, px + (pw - font.width(playTxt)) / 2, y + 19, 1.0f, 0xFFFFFFFF);
    }

    private void card(GuiGraphicsExtractor g, Btn btn, Btn hovered, String title, String sub, String icon, boolean primary, boolean enabled) {
        Rect r = btn.rect();
        // Primary cards are filled with the accent color and have no border; the others use the
        // card fill and border.
        gfx.blit(g, gfx.roundRect(r.w(), r.h(), 8, primary ? Ui.ACCENT : Ui.CARD, primary ? 0 : Ui.CARD_LINE), r.x(), r.y(), r.w(), r.h());
        // Disabled cards get no hover tint, though the click area stays active.
        if (enabled && hovered == btn) {
            gfx.blit(g, gfx.roundRect(r.w(), r.h(), 8, Ui.HOVER, 0), r.x(), r.y(), r.w(), r.h());
        }
        int iconTint = enabled ? (primary ? Ui.ACCENT_TEXT : Ui.SOFT) : Ui.DISABLED;
        // Vertically centered: a 70-tall card puts the 24-pixel glyph 23 pixels down.
        gfx.blit(g, gfx.glyph(icon, 24, iconTint), r.x() + 12, r.y() + (r.h() - 24) / 2, 24, 24);
        text(g, title, r.x() + 44, r.y() + r.h() / 2 - 12, 1.1f, enabled ? Ui.TEXT : Ui.MUTED);
        text(g, sub, r.x() + 44, r.y() + r.h() / 2 + 2, 0.9f, primary ? Ui.ACCENT_TEXT : Ui.MUTED);
    }

    private void drawBar(GuiGraphicsExtractor g, Btn hovered) {
        int y = height - Ui.BAR_H;
        g.fill(0, y, width, height, Ui.BAR);
        g.fill(0, y, width, y + 1, Ui.LINE);

        // The green dot is fixed and does not reflect any state.
        gfx.blit(g, gfx.dot(8, Ui.GREEN), 12, y + 10, 8, 8);
        text(g, fit(minecraft.getUser().getName(), 120, 0.95f), 26, y + 10, 0.95f, Ui.TEXT);
        text(g, "Minecraft " + vMinecraft, 172, y + 10, 0.9f, Ui.MUTED);

        Rect q = quitBtn.rect();
        gfx.blit(g, gfx.roundRect(q.w(), q.h(), 6, hovered == quitBtn ? Ui.DANGER_HI : Ui.DANGER, 0), q.x(), q.y(), q.w(), q.h());
        String quitTxt = T.t("quit");
        text(g, quitTxt, q.x() + (q.w() - font.width(quitTxt)) / 2, q.y() + 6, 1.0f, 0xFFFFFFFF);

        // rootapp.gg community button.
        Rect d = dachBtn.rect();
        gfx.blit(g, gfx.roundRect(d.w(), d.h(), 6, hovered == dachBtn ? Ui.SEL_HI : Ui.SEL, Ui.ACCENT), d.x(), d.y(), d.w(), d.h());
        gfx.blit(g, gfx.glyph("people", 12, Ui.ACCENT_TEXT), d.x() + 7, d.y() + 4, 12, 12);
        text(g, T.t("join.dach"), d.x() + 24, d.y() + 6, 0.9f, Ui.ACCENT_TEXT);

        iconButton(g, bellBtn, hovered, "bell");
        iconButton(g, galleryBtn, hovered, "image");
        iconButton(g, profilesBtn, hovered, "sliders");
        iconButton(g, languageBtn, hovered, "language");
        iconButton(g, accessBtn, hovered, "access");
        iconButton(g, friendsBtn, hovered, "people");
    }

    private void iconButton(GuiGraphicsExtractor g, Btn btn, Btn hovered, String icon) {
        Rect r = btn.rect();
        gfx.blit(g, gfx.roundRect(r.w(), r.h(), 5, hovered == btn ? Ui.CARD_HI : Ui.CARD, hovered == btn ? Ui.ACCENT : Ui.CARD_LINE), r.x(), r.y(), r.w(), r.h());
        gfx.blit(g, gfx.glyph(icon, 12, Ui.SOFT), r.x() + 4, r.y() + 4, 12, 12);
    }

    private void text(GuiGraphicsExtractor g, String s, int x, int y, float scale, int color) {
        Matrix3x2fStack pose = g.pose();
        // Push and pop keep the translation and scale for this one string, so later draws are not
        // shifted or scaled.
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        g.text(font, s, 0, 0, color, false);
        pose.popMatrix();
    }

    private int mainLeft() {
        // Centers the 304-pixel card block and shifts it 80 pixels right. For example, width 640
        // gives 320 - 152 + 80 = 248.
        return width / 2 - (CARD_W * 2 + GAP) / 2 + 80;
    }

    private int mainTop() {
        // Places the content 130 pixels above the middle and never less than 8. For example,
        // height 480 gives 110.
        return Math.max(8, height / 2 - 130);
    }

    private String fit(String s, int width, float scale) {
        // Converts the target width into unscaled font units. For example, 100 pixels at scale 1.1
        // gives 90.
        int max = (int) (width / scale);
        if (font.width(s) <= max) {
            return s;
        }
        // The cut leaves room for the ellipsis, so the result still fits within max.
        return font.plainSubstrByWidth(s, max - font.width("…")) + "…";
    }

    private static String modVersion(String id) {
        try {
            return ModList.get().getModContainerById(id)
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("?");
        } catch (Throwable t) {
            return "?";
        }
    }

}
