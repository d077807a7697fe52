/*
 * Checks the update hint against a local HTTP server that always answers with one fixed file-list
 * feed, and the version rules behind it. The boot step starts the server on a free port, counts
 * each request and passes the feed address to the program through a system property before the
 * client boots, so the title screen's check reads it. One test waits for the resulting system
 * toast and asserts it is shown once from one request; the other two call UpdateHint.compare and
 * newestRelease directly on literal inputs.
 */
package de.lanviria.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ToastAddEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check against a file-list feed served on 127.0.0.1, and the rules it rests on. */
class UpdateHintTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static HttpServer server;
    /**
     * Counts feed requests across the whole class; the toast test expects exactly one.
     */
    static final AtomicInteger requests = new AtomicInteger();

    /**
     * Of the four files, only 1.2.0 and 1.1.0 are stable and list 1.21.10, so 1.2.0 is the newest
     * release for that game version; the 1.3.0 beta and the 2.0.0 file for 1.21.11 are skipped.
     */
    private static final String FEED = """
            {"data": [
              {"fileName": "rootappmenu-1.3.0-beta.jar", "releaseType": 2, "gameVersions": ["1.21.10"]},
              {"fileName": "rootappmenu-2.0.0.jar", "releaseType": 1, "gameVersions": ["1.21.11"]},
              {"fileName": "rootappmenu-1.2.0.jar", "releaseType": 1, "gameVersions": ["NeoForge", "1.21.10"]},
              {"fileName": "rootappmenu-1.1.0.jar", "releaseType": 1, "gameVersions": ["1.21.10"]}
            ]}""";

    @BeforeAll
    static void boot() throws Exception {
        // Port 0 lets the system choose a free port, read back below for the feed address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files", exchange -> {
            requests.incrementAndGet();
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before boot so the client's first update check goes to this server.
        System.setProperty("rootapp.testFeed", "http://127.0.0.1:" + server.getAddress().getPort() + "/files");
        mc = TestHost.boot(dir);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void titleScreenCheckFindsNewerVersionAndToastsOnce() throws Exception {
        AtomicInteger toasts = new AtomicInteger();
        // Counts every SystemToast passed to addToast, at the highest priority so the count is
        // taken before other listeners act.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ToastAddEvent.class, e -> {
            if (e.getToast() instanceof SystemToast) toasts.incrementAndGet();
        });
        // Ticks until the check's background work has produced its toast.
        TestHost.until(() -> toasts.get() > 0);
        assertTrue(UpdateHint.outdated());
        assertEquals("1.2.0", UpdateHint.target());
        // The hint may be announced again on later rounds, but the toast count, request count and
        // visible cards must all stay at one.
        TestHost.ticks(120); // three more announce rounds on the title screen
        assertEquals(1, toasts.get());
        assertEquals(1, requests.get());
        assertEquals(1, mc.gui.toastManager().visibleToasts().stream().filter(t -> t instanceof RootToast).count());
    }

    /** Only digit runs count; missing segments are 0 and suffixes are ignored. */
    @Test
    void compareVersions() {
        // Segments compare as numbers, so 10 beats 9; "1.2" equals "1.2.0" because the missing
        // segment is 0, and "-beta" is ignored.
        assertTrue(UpdateHint.compare("1.10.2", "1.9") > 0);
        assertTrue(UpdateHint.compare("1.0.0", "1.0.1") < 0);
        assertEquals(0, UpdateHint.compare("1.2", "1.2.0"));
        assertEquals(0, UpdateHint.compare("1.2.0-beta", "1.2.0"));
    }

    /** Stable files only, the running game version must be listed (no list matches any), the name must fit. */
    @Test
    void newestReleaseFiltersFiles() {
        assertEquals("1.2.0", UpdateHint.newestRelease(FEED, "1.21.10"));
        assertEquals("2.0.0", UpdateHint.newestRelease(FEED, "1.21.11"));
        assertEquals("", UpdateHint.newestRelease(FEED, "1.20.1"));
        // A second feed shape with other keys: the name prefix matches without regard to case, an
        // empty version list matches any game version, and the beta, the other project's file and
        // the name without a version are all skipped.
        assertEquals("1.5", UpdateHint.newestRelease("""
                {"files": [
                  {"name": "RootAppMenu-1.5.jar", "type": "release", "versions": []},
                  {"name": "rootappmenu-1.9.jar", "type": "beta"},
                  {"name": "otherMod-3.0.jar"},
                  {"name": "rootappmenu-sources.jar"}
                ]}""", "1.21.10"));
        // An empty list has no candidate, so the result is an empty string.
        assertEquals("", UpdateHint.newestRelease("[]", "1.21.10"));
    }
}
