// Stand-in for the host class net.minecraft.util.Util: a millisecond clock and the platform's "open" actions (logged only).
package net.minecraft.util;

import java.nio.file.Path;

public final class Util {
    private static final Platform PLATFORM = new Platform();

    private Util() {
    }

    /** Monotonic milliseconds. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static Platform getPlatform() {
        return PLATFORM;
    }

    /** Opens links and files with the desktop; the stand-in only logs {@code [open] ...}. */
    public static final class Platform {
        private Platform() {
        }

        public void openUri(String uri) {
            System.out.println("[open] " + uri);
        }

        public void openPath(Path path) {
            System.out.println("[open] " + path);
        }
    }
}
