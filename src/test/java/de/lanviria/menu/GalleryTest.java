package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The gallery job: files in screenshots/ counted by modification time, the viewer, delete through the confirm card. */
class GalleryTest {
    @TempDir
    static Path dir;

    private static final long DAY = 86_400_000L;

    @Test
    void filtersByTimeStepsAndDeletes() throws Exception {
        Minecraft mc = TestHost.boot(dir);
        long now = System.currentTimeMillis();
        Path shots = Files.createDirectories(dir.resolve("screenshots"));
        Path today = shot(shots, "today.png", now);
        Path days = shot(shots, "days.png", now - 3 * DAY);
        Path month = shot(shots, "month.jpg", now - 30 * DAY);
        shot(shots, "year.png", now - 365 * DAY);
        Files.writeString(shots.resolve("notes.txt"), "not a shot");

        TestHost.click(436, 346); // gallery icon in the title bar
        assertInstanceOf(ScreenshotGalleryScreen.class, TestHost.screen());
        int[] expected = {4, 1, 2, 2}; // All, Today, This week, Older
        for (int i = 0; i < 4; i++) {
            TestHost.click(80, 75 + 35 * i);
            assertEquals(expected[i], cells(mc), "filter " + i);
        }

        // This week, newest first: the first cell opens today.png, Right steps to days.png.
        TestHost.click(80, 145);
        TestHost.click(255, 65);
        assertEquals("[open] " + today, opened());
        TestHost.key(GLFW.GLFW_KEY_RIGHT);
        assertEquals("[open] " + days, opened());

        TestHost.key(GLFW.GLFW_KEY_DELETE);
        assertInstanceOf(ConfirmScreen.class, TestHost.screen());
        TestHost.click(410, 213); // the card's Delete button
        assertInstanceOf(ScreenshotGalleryScreen.class, TestHost.screen());
        assertFalse(Files.exists(days));
        assertTrue(Files.exists(month));
        TestHost.key(GLFW.GLFW_KEY_ESCAPE); // viewer back to the grid
        assertEquals(1, cells(mc));
        TestHost.click(80, 75);
        assertEquals(3, cells(mc));
    }

    private static Path shot(Path folder, String name, long time) throws Exception {
        Path file = folder.resolve(name);
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), name.endsWith(".jpg") ? "jpg" : "png",
                file.toFile());
        Files.setLastModifiedTime(file, FileTime.fromMillis(time));
        return file;
    }

    /** How many of the six grid cells answer the mouse with the pointing hand. */
    private static int cells(Minecraft mc) {
        int n = 0;
        for (int i = 0; i < 6; i++) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB), 2);
            mc.extractFrame(g, 255 + 142 * (i % 3), 65 + 99 * (i / 3));
            if (g.requestedCursor() == CursorTypes.POINTING_HAND) n++;
        }
        return n;
    }

    /** Clicks the viewer's Open button and returns the path the platform was asked to open. */
    private static String opened() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            TestHost.click(331, 290);
        } finally {
            System.setOut(old);
        }
        String log = out.toString().strip();
        return log.substring(log.lastIndexOf('\n') + 1);
    }
}
