package de.lanviria.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bounded, thread-safe history of notifications, keeping the last {@code MAX}
 * entries across screen instances.
 */
final class NotificationHistory {

    record Entry(String title, String message, long time) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static final int MAX = 40;

    private NotificationHistory() {}

    static synchronized void add(String title, String message) {
        // A null or blank title is dropped.
        if (title == null || title.isBlank()) return;
        long now = System.currentTimeMillis();
        // Collapse rapid repeats of the exact same event into the first occurrence.
        if (!ENTRIES.isEmpty()) {
            Entry last = ENTRIES.get(ENTRIES.size() - 1);
            if (last.title().equals(title) && last.message().equals(message == null ? "" : message)
                    && now - last.time() < 3_000) {
                // The stored time is not refreshed, so the 3-second window runs from the first
                // occurrence, and a steady repeat is recorded again once per window.
                return;
            }
        }
        // The oldest entries are dropped once the count exceeds MAX.
        ENTRIES.add(new Entry(title, message == null ? "" : message, now));
        while (ENTRIES.size() > MAX) ENTRIES.remove(0);
    }

    /** Newest first, for the history panel. */
    static synchronized List<Entry> snapshot() {
        // Callers get a reversed copy and can iterate it without holding the lock.
        List<Entry> copy = new ArrayList<>(ENTRIES);
        Collections.reverse(copy);
        return copy;
    }

    static synchronized void clear() {
        ENTRIES.clear();
    }
}
