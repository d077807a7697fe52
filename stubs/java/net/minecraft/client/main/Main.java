// Stand-in for the host class net.minecraft.client.main.Main: starts the client, loads the mod and runs the window loop.
package net.minecraft.client.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;

import de.lanviria.menu.RootAppMenu;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Properties: standin.gameDir (default run), standin.user (default Player). The window shows the GUI at scale 2;
 * AWT input is queued and handed to Minecraft on the loop thread.
 */
public final class Main {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    /**
     * The GUI scale is fixed at 2 in this stub, unlike the game, where it follows the options and
     * the window size.
     */
    private static final int SCALE = 2;

    private Main() {
    }

    /**
     * The command-line arguments are ignored here, unlike the game's Main, which parses options
     * such as the game directory and user name. This stub reads system properties instead and
     * draws into a fixed-size Swing window rather than a GLFW one.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(System.getProperty("standin.gameDir", "run"));
        String user = System.getProperty("standin.user", "Player");
        Queue<Consumer<Minecraft>> input = new ConcurrentLinkedQueue<>();
        BufferedImage[] buffers = {image(), image()};
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                synchronized (buffers) {
                    g.drawImage(buffers[0], 0, 0, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        panel.setFocusTraversalKeysEnabled(false);
        panel.setFocusable(true);
        listen(panel, input);
        // The window exists before the mod is constructed, so its headless property no longer matters.
        JFrame frame = new JFrame("Minecraft (stand-in)");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                input.add(Minecraft::stop);
            }
        });
        frame.add(panel);
        // The window cannot be resized here, unlike the game's window.
        frame.setResizable(false);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        panel.requestFocusInWindow();

        Minecraft mc = boot(gameDir, user);
        long nextTick = System.nanoTime();
        while (mc.isRunning()) {
            for (Consumer<Minecraft> event; (event = input.poll()) != null; ) event.accept(mc);
            while (System.nanoTime() >= nextTick) {
                mc.runTick();
                nextTick += 50_000_000L;
            }
            BufferedImage back = buffers[1];
            Graphics clear = back.getGraphics();
            clear.setColor(Color.BLACK);
            clear.fillRect(0, 0, WIDTH, HEIGHT);
            clear.dispose();
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(back, SCALE);
            int mx = (int) mc.mouseHandler.getScaledXPos(mc.getWindow());
            int my = (int) mc.mouseHandler.getScaledYPos(mc.getWindow());
            mc.extractFrame(g, mx, my);
            synchronized (buffers) {
                buffers[1] = buffers[0];
                buffers[0] = back;
            }
            Cursor cursor = Cursor.getPredefinedCursor(g.requestedCursor() != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR);
            if (panel.getCursor() != cursor) panel.setCursor(cursor);
            panel.repaint();
            Thread.sleep(15);
        }
        frame.dispose();
        System.exit(0);
    }

    /**
     * Creates the client for {@code gameDir}, constructs the mod as the loader does, posts the mod-bus
     * events, scans the resource packs, starts the music toast and opens the title screen.
     */
    public static Minecraft boot(Path gameDir, String user) throws IOException {
        Files.createDirectories(gameDir);
        Minecraft mc = new Minecraft(gameDir.toFile(), user);
        IEventBus modBus = BusBuilder.builder().build();
        // The mod is constructed directly on a fresh event bus here, instead of being discovered
        // and loaded by the mod loader.
        new RootAppMenu(modBus, ModList.get().getModContainerById("rootappmenu").orElseThrow());
        modBus.post(new RegisterKeyMappingsEvent(KeyMapping::register));
        PackRepository packs = mc.getResourcePackRepository();
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, packs::addSource));
        packs.reload();
        mc.options.loadSelectedResourcePacks(packs);
        mc.reloadResourcePacks();
        mc.gui.toastManager().showNowPlayingToast();
        mc.gui.setScreen(new TitleScreen());
        return mc;
    }

    private static BufferedImage image() {
        return new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    }

    /** Turns AWT events into queued calls of Minecraft's input methods, in GUI coordinates. */
    private static void listen(JPanel panel, Queue<Consumer<Minecraft>> input) {
        MouseAdapter mouse = new MouseAdapter() {
            private double lastX;
            private double lastY;

            @Override
            public void mousePressed(MouseEvent e) {
                panel.requestFocusInWindow();
                double x = gui(e.getX());
                double y = gui(e.getY());
                int button = button(e);
                input.add(mc -> mc.mousePressed(x, y, button));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                double x = gui(e.getX());
                double y = gui(e.getY());
                int button = button(e);
                input.add(mc -> mc.mouseReleased(x, y, button));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                lastX = gui(e.getX());
                lastY = gui(e.getY());
                double x = lastX;
                double y = lastY;
                input.add(mc -> mc.mouseMoved(x, y));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                double x = gui(e.getX());
                double y = gui(e.getY());
                double dx = x - lastX;
                double dy = y - lastY;
                lastX = x;
                lastY = y;
                int button = button(e);
                input.add(mc -> mc.mouseDragged(x, y, button, dx, dy));
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                double x = gui(e.getX());
                double y = gui(e.getY());
                double amount = -e.getPreciseWheelRotation();
                boolean horizontal = e.isShiftDown();
                input.add(mc -> mc.mouseScrolled(x, y, horizontal ? amount : 0, horizontal ? 0 : amount));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = glfwKey(e.getKeyCode());
                int mods = mods(e);
                // Only the keys mapped in glfwKey reach the game in this stub. The AWT key code is
                // passed where GLFW gives a platform scancode.
                if (key != GLFW.GLFW_KEY_UNKNOWN) input.add(mc -> mc.keyPressed(key, e.getKeyCode(), mods));
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int key = glfwKey(e.getKeyCode());
                int mods = mods(e);
                if (key != GLFW.GLFW_KEY_UNKNOWN) input.add(mc -> mc.keyReleased(key, e.getKeyCode(), mods));
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                int mods = mods(e);
                if (c >= ' ' && c != KeyEvent.VK_DELETE && c != KeyEvent.CHAR_UNDEFINED && !e.isControlDown()) {
                    input.add(mc -> mc.charTyped(c, mods));
                }
            }
        });
    }

    private static double gui(int devicePixels) {
        return devicePixels / (double) SCALE;
    }

    /** GLFW numbering: 0 left, 1 right, 2 middle. */
    private static int button(MouseEvent e) {
        // Mouse buttons other than the right and middle ones all become 0 here, whereas GLFW
        // reports extra buttons with their own numbers.
        return switch (e.getButton()) {
            case MouseEvent.BUTTON3 -> 1;
            case MouseEvent.BUTTON2 -> 2;
            default -> 0;
        };
    }

    private static int mods(InputEvent e) {
        return (e.isShiftDown() ? GLFW.GLFW_MOD_SHIFT : 0) | (e.isControlDown() ? GLFW.GLFW_MOD_CONTROL : 0)
                | (e.isAltDown() ? GLFW.GLFW_MOD_ALT : 0);
    }

    /** AWT key code to GLFW key code; letters, digits and space share their codes. */
    private static int glfwKey(int awt) {
        if (awt >= KeyEvent.VK_A && awt <= KeyEvent.VK_Z || awt >= KeyEvent.VK_0 && awt <= KeyEvent.VK_9 || awt == KeyEvent.VK_SPACE) {
            return awt;
        }
        return switch (awt) {
            case KeyEvent.VK_ENTER -> GLFW.GLFW_KEY_ENTER;
            case KeyEvent.VK_ESCAPE -> GLFW.GLFW_KEY_ESCAPE;
            case KeyEvent.VK_BACK_SPACE -> GLFW.GLFW_KEY_BACKSPACE;
            case KeyEvent.VK_DELETE -> GLFW.GLFW_KEY_DELETE;
            case KeyEvent.VK_TAB -> GLFW.GLFW_KEY_TAB;
            case KeyEvent.VK_RIGHT -> GLFW.GLFW_KEY_RIGHT;
            case KeyEvent.VK_LEFT -> GLFW.GLFW_KEY_LEFT;
            case KeyEvent.VK_DOWN -> GLFW.GLFW_KEY_DOWN;
            case KeyEvent.VK_UP -> GLFW.GLFW_KEY_UP;
            case KeyEvent.VK_HOME -> GLFW.GLFW_KEY_HOME;
            case KeyEvent.VK_END -> GLFW.GLFW_KEY_END;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }
}
