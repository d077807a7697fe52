package de.lanviria.menu;

import net.minecraft.network.chat.Component;

/** Translation helper: lang keys live under the mod's {@code rootappmenu.*} namespace. */
final class T {
    private T() {
    }

    /**
     * Prefixes the key with rootappmenu. and resolves it to a plain string at once.
     */
    static String t(String key, Object... args) {
        return Component.translatable("rootappmenu." + key, args).getString();
    }
}
