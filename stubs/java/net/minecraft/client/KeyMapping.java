// Stand-in for the host class net.minecraft.client.KeyMapping: a named key binding that counts presses of its key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registered mappings are looked up by key code; each press of the key queues one click. */
public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private static final Map<Integer, KeyMapping> BY_KEY = new HashMap<>();

    private final String name;
    private int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode;
    }

    /** Adds a mapping to the key lookup (done by RegisterKeyMappingsEvent.register). */
    public static void register(KeyMapping mapping) {
        if (!REGISTERED.contains(mapping)) REGISTERED.add(mapping);
        resetMapping();
    }

    /** Every registered mapping. */
    public static List<KeyMapping> all() {
        return List.copyOf(REGISTERED);
    }

    /** Rebuilds the key lookup from the registered mappings' current keys. */
    public static void resetMapping() {
        BY_KEY.clear();
        for (KeyMapping m : REGISTERED) BY_KEY.put(m.key, m);
    }

    /** Queues a click on the mapping bound to {@code keyCode}, if any. */
    public static void click(int keyCode) {
        KeyMapping m = BY_KEY.get(keyCode);
        if (m != null) m.clickCount++;
    }

    /** True once per queued press. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /** The group a mapping is listed under. */
    public enum Category {
        MISC
    }
}
