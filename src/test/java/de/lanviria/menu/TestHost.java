package de.lanviria.menu;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/** Starts the program off-screen the way the start class does, and drives it through the host's input path. */
final class TestHost {
    private TestHost() {
    }

    /** One boot per test JVM: the event bus is static, so surefire forks a JVM per test class. */
    static Minecraft boot(Path gameDir) throws Exception {
        Files.createDirectories(gameDir);
        return Main.boot(gameDir, "Tester");
    }

    static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    static void click(double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        mc.mouseMoved(x, y);
        mc.mousePressed(x, y, 0);
        mc.mouseReleased(x, y, 0);
    }

    static void key(int key) {
        Minecraft.getInstance().keyPressed(key, 0, 0);
        Minecraft.getInstance().keyReleased(key, 0, 0);
    }

    static void type(String text) {
        text.codePoints().forEach(c -> Minecraft.getInstance().charTyped(c, 0));
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Minecraft.getInstance().runTick();
    }

    /** Ticks (and waits for background work) until the condition holds; fails after about ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Minecraft.getInstance().runTick();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached; screen: " + screen());
    }

    /** Draws one frame, as the window loop does, into an off-screen 1280x720 image. */
    static BufferedImage frame(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB);
        Minecraft.getInstance().extractFrame(new GuiGraphicsExtractor(image, 2), mouseX, mouseY);
        return image;
    }

    /** The strings one frame draws, in order. */
    static List<String> drawn() {
        List<String> out = new ArrayList<>();
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB);
        Minecraft.getInstance().extractFrame(new GuiGraphicsExtractor(image, 2) {
            @Override
            public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
                out.add(text);
                super.text(font, text, x, y, argb, shadow);
            }
        }, 0, 0);
        return out;
    }
}
