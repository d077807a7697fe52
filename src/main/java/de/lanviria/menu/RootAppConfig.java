/*
 * Declares the RootApp client options on a NeoForge ModConfigSpec built once in the static block,
 * and wraps each value in static getters and setters. Getters catch the IllegalStateException
 * raised when a value is read before the config has been loaded and return hard-coded fallbacks.
 * Those fallbacks repeat the defaults passed to define() and must be kept equal to them. Setters
 * write the value and call save() at once, with no such fallback.
 */
package de.lanviria.menu;

import net.neoforged.neoforge.common.ModConfigSpec;

/** RootApp configuration: chat style, mention highlighting and sound, emotes,
 * chat opacity, accent colour, design and the update check. */
final class RootAppConfig {

    /**
     * The built spec; the value handles below give real values only once a config for this spec
     * has been loaded.
     */
    static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue ROOT_CHAT;
    private static final ModConfigSpec.BooleanValue MENTIONS;
    private static final ModConfigSpec.BooleanValue MENTION_SOUND;
    private static final ModConfigSpec.BooleanValue EMOTES;
    private static final ModConfigSpec.BooleanValue UPDATE_CHECK;
    private static final ModConfigSpec.DoubleValue CHAT_OPACITY;
    private static final ModConfigSpec.ConfigValue<String> ACCENT;
    private static final ModConfigSpec.ConfigValue<String> DESIGN;

    static {
        // The text passed to comment() is written above each entry in the config file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ROOT_CHAT = b.comment("true: chat messages as cards with avatar, name and time. false: the original Minecraft chat layout.")
                .define("rootChat", true);
        // Range 0.0..1.0 with default 0.85, the same value chatOpacity() returns before loading.
        CHAT_OPACITY = b.comment("Opacity of the chat message cards (0 = invisible, 1 = solid). Only used by the RootApp chat style.")
                .defineInRange("chatBackgroundOpacity", 0.85, 0.0, 1.0);
        MENTIONS = b.comment("Highlight chat messages that contain your name.")
                .define("highlightMentions", true);
        MENTION_SOUND = b.comment("Play a short sound when your name is mentioned in the chat.")
                .define("mentionSound", true);
        EMOTES = b.comment("Show :smile: style emotes (and :) :D <3 ...) as small pictures in the chat.")
                .define("emotes", true);
        ACCENT = b.comment("Accent colour: blue, green, violet, orange, pink, red. Changing it reloads the resource packs.")
                .define("accent", "blue");
        DESIGN = b.comment("Design: dark, graphite or black. Changing it reloads the resource packs.")
                .define("design", "dark");
        UPDATE_CHECK = b.comment("Check for a new version of this mod when the game starts (needs the update URL of the mod).")
                .define("checkForUpdates", true);
        SPEC = b.build();
    }

    private RootAppConfig() {}

    static boolean rootChat() {
        return bool(ROOT_CHAT, true);
    }

    static boolean highlightMentions() {
        return bool(MENTIONS, true);
    }

    static boolean mentionSound() {
        return bool(MENTION_SOUND, true);
    }

    static boolean emotes() {
        return bool(EMOTES, true);
    }

    static boolean checkForUpdates() {
        return bool(UPDATE_CHECK, true);
    }

    static float chatOpacity() {
        try {
            return CHAT_OPACITY.get().floatValue();
        } catch (IllegalStateException e) {
            return 0.85f; // before the config has been loaded
        }
    }

    static String accent() {
        return str(ACCENT, "blue");
    }

    static String design() {
        return str(DESIGN, "dark");
    }

    /**
     * Shared by the boolean getters; the fallback covers any read that happens before the config
     * is loaded.
     */
    private static boolean bool(ModConfigSpec.BooleanValue v, boolean fallback) {
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return fallback;
        }
    }

    private static String str(ModConfigSpec.ConfigValue<String> v, String fallback) {
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return fallback;
        }
    }

    /**
     * Each setter updates the in-memory value and then saves it to the config file. Unlike the
     * getters, none of them catch IllegalStateException.
     */
    static void setRootChat(boolean value) {
        ROOT_CHAT.set(value);
        ROOT_CHAT.save();
    }

    static void setHighlightMentions(boolean value) {
        MENTIONS.set(value);
        MENTIONS.save();
    }

    static void setMentionSound(boolean value) {
        MENTION_SOUND.set(value);
        MENTION_SOUND.save();
    }

    static void setEmotes(boolean value) {
        EMOTES.set(value);
        EMOTES.save();
    }

    static void setCheckForUpdates(boolean value) {
        UPDATE_CHECK.set(value);
        UPDATE_CHECK.save();
    }

    static void setChatOpacity(double value) {
        // Clamped to the declared range first, e.g. 1.4 is stored as 1.0 and -0.2 as 0.0.
        CHAT_OPACITY.set(Math.max(0.0, Math.min(1.0, value)));
        CHAT_OPACITY.save();
    }

    static void setAccent(String value) {
        ACCENT.set(value);
        ACCENT.save();
    }

    static void setDesign(String value) {
        DESIGN.set(value);
        DESIGN.save();
    }
}
