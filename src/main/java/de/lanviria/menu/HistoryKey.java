package de.lanviria.menu;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/** The history key (keybind {@code key.rootappmenu.history}, default N). */
final class HistoryKey {

    /**
     * Registration with the key mapping list is handled elsewhere.
     */
    static final KeyMapping KEY = new KeyMapping(
            "key.rootappmenu.history", InputConstants.Type.KEYSYM, InputConstants.KEY_N, KeyMapping.Category.MISC);

    /**
     * Holder for the constant only; never instantiated.
     */
    private HistoryKey() {
    }
}
