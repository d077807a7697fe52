// Stand-in for the host class net.minecraft.client.Minecraft: the client singleton holding the GUI, options, world state and input routing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/** Holds the client state; input arrives in GUI coordinates from the start class or from tests. */
public class Minecraft {
    private static Minecraft instance;

    public final Gui gui;
    public final Font font;
    public final Options options;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public final MouseHandler mouseHandler;
    public final File gameDirectory;

    /**
     * The size and GUI scale are fixed at 1280 by 720 with scale 2 in this stub, whereas the game
     * takes them from the real window and the GUI scale option.
     */
    private final Window window = new Window(1280, 720, 2);
    private final User user;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager;
    private final LevelStorageSource levelSource;
    private final PackRepository resourcePackRepository;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private ClientPacketListener connection;
    private int lastClickButton = -1;
    private long lastClickTime;
    /** Set when T opened the chat: the character that same press types is not for the new input. */
    private boolean dropTypedChar;

    public Minecraft(File gameDirectory, String userName) {
        instance = this;
        this.gameDirectory = gameDirectory;
        FMLPaths.setGameDir(gameDirectory.toPath());
        this.user = new User(userName);
        this.font = new Font();
        this.options = new Options(this, gameDirectory);
        this.languageManager = new LanguageManager(options.languageCode);
        this.mouseHandler = new MouseHandler();
        this.levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
        this.resourcePackRepository = new PackRepository(getResourcePackDirectory());
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public User getUser() {
        return user;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this, levelSource);
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public Path getResourcePackDirectory() {
        return gameDirectory.toPath().resolve("resourcepacks");
    }

    /** Applies the repository's current selection; the stand-in has no resources to rebuild, so it only logs it. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // No resources are rebuilt here: the selection is only printed and an already completed
        // future is returned, while the game reloads its resources in the background and completes
        // the future when that is done.
        System.out.println("[resources] reloaded with " + resourcePackRepository.getSelectedIds());
        return CompletableFuture.completedFuture(null);
    }

    public boolean allowsMultiplayer() {
        // In this stub multiplayer is allowed unless the system property standin.multiplayer is
        // false; the game decides from the account's settings instead.
        return Boolean.parseBoolean(System.getProperty("standin.multiplayer", "true"));
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs the task on the client thread during the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Joins a world: sets the world state, leaves any screen and posts LoggingIn. */
    public void enterGame(IntegratedServer server, ServerData currentServer, ClientPacketListener connection) {
        this.singleplayerServer = server;
        this.currentServer = currentServer;
        this.connection = connection;
        this.level = new ClientLevel();
        this.player = new LocalPlayer(user.getProfileId());
        this.gameMode = new MultiPlayerGameMode();
        gui.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Leaves the world and closes the connection. */
    public void leaveGame() {
        if (connection != null) connection.close();
        singleplayerServer = null;
        currentServer = null;
        connection = null;
        level = null;
        player = null;
        gameMode = null;
    }

    /** One client tick: queued tasks, ClientTickEvent.Post, the screen's tick and the toasts. */
    public void runTick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        gui.hud.tick();
        if (gui.screen() != null) gui.screen().tick();
        gui.toastManager().tick();
    }

    /** Draws one frame: the screen (or the HUD in game), then toasts, then the pending tooltip. */
    public void extractFrame(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Screen screen = gui.screen();
        if (screen != null) {
            // The partial tick is always 0 in this stub, so nothing is interpolated between ticks
            // as the game would.
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mouseX, mouseY, 0f));
            screen.extractRenderState(g, mouseX, mouseY, 0f);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 0f));
        } else if (level != null) {
            gui.hud.extractRenderState(g, mouseX, mouseY);
        }
        gui.toastManager().extractRenderState(g);
        g.extractDeferredTooltip();
    }

    public void mousePressed(double x, double y, int button) {
        Screen screen = gui.screen();
        long now = System.currentTimeMillis();
        boolean doubleClick = button == lastClickButton && now - lastClickTime < 250;
        lastClickButton = button;
        lastClickTime = now;
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, event, doubleClick)).isCanceled()) return;
        screen.mouseClicked(event, doubleClick);
    }

    public void mouseReleased(double x, double y, int button) {
        if (gui.screen() != null) gui.screen().mouseReleased(new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0)));
    }

    public void mouseDragged(double x, double y, int button, double dx, double dy) {
        mouseMoved(x, y);
        if (gui.screen() != null) gui.screen().mouseDragged(new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0)), dx, dy);
    }

    public void mouseScrolled(double x, double y, double sx, double sy) {
        if (gui.screen() != null) gui.screen().mouseScrolled(x, y, sx, sy);
    }

    public void mouseMoved(double x, double y) {
        mouseHandler.setPos(x * window.getGuiScale(), y * window.getGuiScale());
        if (gui.screen() != null) gui.screen().mouseMoved(x, y);
    }

    /** Key press: KeyPressed.Pre then the screen (which closes itself on Esc); without a screen the key mappings, and in game Esc pauses and T opens chat. */
    public void keyPressed(int key, int scancode, int modifiers) {
        Screen screen = gui.screen();
        if (screen != null) {
            KeyEvent event = new KeyEvent(key, scancode, modifiers);
            if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) return;
            screen.keyPressed(event);
            return;
        }
        KeyMapping.click(key);
        if (level == null) return;
        // Esc and T are fixed keys in this stub; the game opens the chat through the chat key
        // binding, which the player can change.
        if (key == GLFW.GLFW_KEY_ESCAPE) gui.setScreen(new PauseScreen(true));
        else if (key == GLFW.GLFW_KEY_T) {
            gui.setScreen(new ChatScreen(""));
            dropTypedChar = true;
        }
    }

    public void keyReleased(int key, int scancode, int modifiers) {
        dropTypedChar = false;
        if (gui.screen() != null) gui.screen().keyReleased(new KeyEvent(key, scancode, modifiers));
    }

    public void charTyped(int codePoint, int modifiers) {
        if (dropTypedChar) {
            dropTypedChar = false;
            return;
        }
        if (gui.screen() != null) gui.screen().charTyped(new CharacterEvent(codePoint, modifiers));
    }
}
