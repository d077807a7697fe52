/*
 * Client-only mod entry point: it registers a client config, a key mapping and many NeoForge
 * listeners that swap vanilla screens, toasts and the chat HUD for the mod's own versions. The
 * constructor returns before any of this when the Minecraft client class cannot be loaded.
 * onScreenOpening sees every screen change and decides, in a fixed order of checks, whether to let
 * it pass, redirect it to an owning hub or wrap it in a hub screen with the current screen as
 * parent. The other listeners mostly hand the event to RootChat, RootToast, EmojiPicker,
 * RootNowPlayingToast or RootAppState and cancel it when those report they handled it.
 */
package de.lanviria.menu;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ToastAddEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod("rootappmenu")
public class RootAppMenu {

    /**
     * Mod-lifecycle registrations (theme packs, key mapping) go on the mod bus passed in;
     * everything that reacts during play goes on NeoForge.EVENT_BUS.
     */
    public RootAppMenu(IEventBus modBus, ModContainer container) {
        // Keep AWT in headless mode.
        System.setProperty("java.awt.headless", "true");
        // Returning here skips the config and every listener, so no client class is referenced on
        // a dedicated server.
        if (!isClient()) {
            return; // Server/data/common contexts must not touch client classes.
        }
        container.registerConfig(ModConfig.Type.CLIENT, RootAppConfig.SPEC);
        modBus.addListener(ThemePacks::register);
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(HistoryKey.KEY));
        // The while loop drains every queued press of the history key each tick; the history
        // screen opens only when no screen is showing.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            while (HistoryKey.KEY.consumeClick()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.gui.screen() == null) mc.gui.setScreen(new NotificationHistoryScreen(null));
            }
        });
        // The mod's config button opens our own settings screen.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mc, parent) -> new RootAppSettingsScreen(parent));

        // From here on each listener only delegates; the per-screen logic lives in the static
        // methods below.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Opening.class, RootAppMenu::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(ToastAddEvent.class, RootAppMenu::onToast);
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, RootAppMenu::onJoined);
        NeoForge.EVENT_BUS.addListener(RenderGuiLayerEvent.Pre.class, RootAppMenu::onGuiLayer);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Pre.class, RootAppMenu::onScreenRenderPre);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Post.class, RootAppMenu::onScreenRenderPost);
        NeoForge.EVENT_BUS.addListener(ClientChatReceivedEvent.class, RootChat::restyle);
        // Outgoing messages the player sends are tallied for the emoji usage counts, not incoming
        // ones.
        NeoForge.EVENT_BUS.addListener(ClientChatEvent.class, e -> RootAppState.get().countEmojis(e.getMessage()));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class, e -> {
            if (e.getScreen() instanceof ChatScreen) EmojiPicker.onInit(e.getScreen());
        });
        // Escape closes the emoji picker first and is canceled, so the chat screen underneath
        // stays open on that press.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Pre.class, e -> {
            if (EmojiPicker.isOpen() && e.getKeyCode() == GLFW.GLFW_KEY_ESCAPE) {
                EmojiPicker.close();
                e.setCanceled(true);
            }
        });
        // install is called on every client tick and again before every HUD render, not once at
        // startup.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> RootNowPlayingToast.install());
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Pre.class, e -> RootNowPlayingToast.install());
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, RootAppMenu::onMousePressed);
    }

    /**
     * Order matters: the options-hub capture runs first, then the null check, then owner
     * redirection, and only then the class-based wrapping.
     */
    private static void onScreenOpening(ScreenEvent.Opening event) {
        Screen current = event.getCurrentScreen();
        Screen next = event.getNewScreen();

        // The options hub may take over a screen it opens itself → cancel the vanilla opening.
        if (current instanceof OptionsHubScreen hub && hub.captureOpening(next)) {
            event.setCanceled(true);
            return;
        }

        // A null new screen means the current screen is closing; there is nothing to wrap.
        if (next == null) return;

        // A screen owned by a pause hub is redirected to that hub; if the hub is already current,
        // the opening is left alone so its child can appear.
        PauseHubScreen ownHub = PauseHubScreen.ownerOf(next);
        if (ownHub != null) {
            if (ownHub != current) event.setNewScreen(ownHub);
            return;
        }

        // Exact class comparison means subclasses pass through unwrapped. The pause screen is
        // wrapped only when it shows its menu and a level is loaded.
        if (next.getClass() == PauseScreen.class && ((PauseScreen) next).showsPauseMenu()
                && Minecraft.getInstance().level != null) {
            // Wrap the in-game pause menu.
            event.setNewScreen(new PauseHubScreen((PauseScreen) next));
        } else if (next.getClass() == JoinMultiplayerScreen.class) {
            // The hub's parent is the current screen only if it is the mod's title screen,
            // otherwise a fresh one, so backing out always lands on the mod's title.
            event.setNewScreen(new MultiplayerHubScreen(current instanceof RootAppTitleScreen
                    ? current : new RootAppTitleScreen()));
        } else if (next.getClass() == SelectWorldScreen.class) {
            event.setNewScreen(new SingleplayerHubScreen(current instanceof RootAppTitleScreen
                    ? current : new RootAppTitleScreen()));
        } else if (next.getClass() == ModListScreen.class && current != null) {
            event.setNewScreen(new ModsHubScreen(current));
        } else if (next.getClass() == CreateWorldScreen.class) {
            // Create and edit world screens are embedded in an options hub with their own title
            // key and icon name.
            event.setNewScreen(new OptionsHubScreen(current, T.t("world.create"), "plus", next));
        } else if (next.getClass() == EditWorldScreen.class) {
            event.setNewScreen(new OptionsHubScreen(current, T.t("world.edit"), "gear", next));
        } else if (DialogCardScreen.handles(next)) {
            event.setNewScreen(new DialogCardScreen(next));
        } else if (next.getClass() == TitleScreen.class) {
            event.setNewScreen(new RootAppTitleScreen());
        } else if (next.getClass() == OptionsScreen.class && current != null
                && !(current instanceof OptionsHubScreen)) {
            event.setNewScreen(new OptionsHubScreen(current, "general"));
        }
    }

    /**
     * Replaces the vanilla chat HUD layer only while a player exists, chat is not focused and the
     * root chat option is on; with chat open the vanilla layer still draws.
     */
    private static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) return;
        Minecraft mc = Minecraft.getInstance();
        ChatComponent chat = mc.gui.hud.getChat();
        if (mc.player == null || chat.isChatFocused() || !RootAppConfig.rootChat()) return;
        event.setCanceled(true);
        GuiGraphicsExtractor g = event.getGuiGraphics();
        Window window = mc.getWindow();
        // Mouse position is taken in GUI-scaled coordinates and floored to whole pixels for hit
        // testing in RootChat.render.
        int mouseX = Mth.floor(mc.mouseHandler.getScaledXPos(window));
        int mouseY = Mth.floor(mc.mouseHandler.getScaledYPos(window));
        // The push/pop pair keeps any transform RootChat applies from leaking into later HUD
        // layers.
        g.pose().pushMatrix();
        g.nextStratum(); // draw above the earlier HUD layers
        RootChat.render(g, mc.font, mc.gui.hud.getGuiTicks(),
                mouseX, mouseY, ChatComponent.DisplayMode.BACKGROUND, false);
        g.pose().popMatrix();
    }

    private static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        if (event.getScreen() instanceof ChatScreen)
            RootChat.beforeChatScreen(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
    }

    private static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // Drawn after the loading screen has rendered, so the cover sits on top of it.
        if (event.getScreen() instanceof LevelLoadingScreen loading)
            LoadingCover.draw(loading, event.getGuiGraphics());
        if (event.getScreen() instanceof ChatScreen)
            RootChat.afterChatScreen(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
    }

    private static void onJoined(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft mc = Minecraft.getInstance();
        ServerData data = mc.getCurrentServer();
        // Only remote servers with a non-blank address are remembered; singleplayer worlds and
        // missing server data are skipped.
        if (data != null && !mc.isLocalServer() && data.ip != null && !data.ip.isBlank())
            RootAppState.get().rememberServer(data.name, data.ip);
    }

    private static void onToast(ToastAddEvent event) {
        // Every toast that isn't already ours is replaced by a RootToast.
        Toast vanilla = event.getToast();
        // A RootToast added below passes through this same event; this check lets it through
        // instead of wrapping it again.
        if (vanilla instanceof RootToast) return;
        event.setCanceled(true);
        // When tryUpdate groups the toast into an existing one, no new toast is added.
        if (RootToast.tryUpdate(vanilla)) return; // grouped into an existing "+N" toast
        Minecraft.getInstance().gui.toastManager().addToast(new RootToast(vanilla));
    }

    private static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Button 0 is the left button; a toast click wins, and the chat redirect is tried only if
        // no toast took it.
        if (event.getButton() == 0 && RootToast.click(event.getMouseX(), event.getMouseY())) {
            event.setCanceled(true); // toast grabbed — leftover widgets must not see this click
        } else if (RootChat.redirectClick(event.getScreen(), event.getMouseX(), event.getMouseY(),
                event.getMouseButtonEvent(), event.isDoubleClick())) {
            event.setCanceled(true); // click already delivered to the chat component — no double-fire
        }
    }

    private static boolean isClient() {
        try {
            // The second argument false loads the class without initializing it, and catching
            // Throwable also covers linkage errors.
            Class.forName("net.minecraft.client.Minecraft", false,
                    RootAppMenu.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
