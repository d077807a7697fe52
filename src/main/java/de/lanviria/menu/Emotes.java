/*
 * Rewrites a chat component tree so that emote codes and emoji characters in its plain text become
 * single glyphs in a separate emote font. apply walks the component and its siblings recursively.
 * split cuts each nonempty plain-text run around matches of one regex, which is built once from
 * EmojiPack's tables. lookup maps each matched text back to a glyph character. Nothing changes
 * until EmojiPack.ready is set, and the cached pattern keeps the tables as they were at first use.
 */
package de.lanviria.menu;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.Identifier;

/**
 * Replaces emote codes and emoji characters in chat components with glyphs from the
 * {@code rootappmenu:emojis} font.
 */
final class Emotes {

    private static final FontDescription FONT =
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("rootappmenu", "emojis"));

    /** Lazily built matcher for colon codes, standalone word codes and emoji code points. */
    private static Pattern pattern;

    private Emotes() {}

    private static Pattern pattern() {
        if (pattern == null) {
            StringBuilder colons = new StringBuilder();
            StringBuilder words = new StringBuilder();
            StringBuilder codepoints = new StringBuilder();
            for (String code : EmojiPack.CODES.keySet()) {
                // Only codes longer than three characters and wrapped in colons are colon codes,
                // so a code like ":a:" falls into the word group and needs whitespace around it.
                boolean colonCode = code.length() > 3 && code.startsWith(":") && code.endsWith(":");
                StringBuilder target = colonCode ? colons : words;
                if (!target.isEmpty()) {
                    target.append('|');
                }
                target.append(Pattern.quote(code));
            }
            for (int codePoint : EmojiPack.BY_CODEPOINT.keySet()) {
                if (!codepoints.isEmpty()) {
                    codepoints.append('|');
                }
                // The optional U+FE0F variation selector lets the emoji match with or without it;
                // lookup strips it again.
                codepoints.append(Pattern.quote(new String(Character.toChars(codePoint)))).append("\\uFE0F?");
            }

            // Word codes only match when surrounded by whitespace (or followed by punctuation)
            pattern = Pattern.compile(
                    "(" + colons + ")|"
                            + "(?<![^\\s])(" + words + ")(?![^\\s.,!?])|"
                            + "(" + codepoints + ")",
                    Pattern.CASE_INSENSITIVE);
        }
        return pattern;
    }

    /** Returns {@code component} with every emote run turned into an emote-font glyph. */
    static Component apply(Component component) {
        if (!EmojiPack.ready) {
            return component;
        }

        MutableComponent out;
        if (component.getContents() instanceof PlainTextContents text && !text.text().isEmpty()) {
            out = split(text.text(), component);
        } else {
            // Only contents and style are copied here, because the loop below re-adds the siblings
            // after processing them.
            out = MutableComponent.create(component.getContents()).setStyle(component.getStyle());
        }
        for (Component sibling : component.getSiblings()) {
            out.append(apply(sibling));
        }
        return out;
    }

    private static MutableComponent split(String text, Component owner) {
        Matcher matcher = pattern().matcher(text);
        if (!matcher.find()) {
            // With no match, the text comes back as one styled literal without a wrapper
            // component.
            return Component.literal(text).setStyle(owner.getStyle());
        }

        // Pieces inherit the owner's style from this parent, and glyphs add only the font.
        MutableComponent parent = Component.empty().setStyle(owner.getStyle());
        int cursor = 0;
        do {
            Character emote = lookup(matcher.group());
            if (emote == null) {
                // Inside do-while, continue jumps to find() without moving cursor, so an unmapped
                // match stays in the next plain-text gap.
                continue;
            }
            if (matcher.start() > cursor) {
                parent.append(Component.literal(text.substring(cursor, matcher.start())));
            }
            parent.append(Component.literal(String.valueOf(emote))
                    .withStyle(style -> style.withFont(FONT)));
            cursor = matcher.end();
        } while (matcher.find());

        if (cursor < text.length()) {
            parent.append(Component.literal(text.substring(cursor)));
        }
        return parent;
    }

    private static Character lookup(String code) {
        Character emote = EmojiPack.CODES.get(code);
        if (emote != null) {
            return emote;
        }
        // When several keys differ only in case, the first one in the map's iteration order wins.
        for (Map.Entry<String, Character> entry : EmojiPack.CODES.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(code)) {
                return entry.getValue();
            }
        }
        // An emoji followed by U+FE0F is reduced to its first code point before the code-point
        // lookup.
        String stripped = code.replace("\uFE0F", "");
        return stripped.isEmpty() ? null : EmojiPack.BY_CODEPOINT.get(stripped.codePointAt(0));
    }
}
