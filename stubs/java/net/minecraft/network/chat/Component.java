// Stand-in for the host class net.minecraft.network.chat.Component: a node of styled text with child siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text tree: a node shows its contents and then its siblings; a sibling's unset style parts come
 * from its parent.
 */
public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** Plain text of the whole tree, translations resolved through the current language. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        getVisualOrderText().accept((i, style, cp) -> {
            b.appendCodePoint(cp);
            return true;
        });
        return b.toString();
    }

    /** The whole tree as code points with their merged styles. */
    default FormattedCharSequence getVisualOrderText() {
        return visualText(Style.EMPTY);
    }

    /** Stand-in internal: the tree's text with this node's style laid over {@code parent}. */
    default FormattedCharSequence visualText(Style parent) {
        Style style = getStyle().applyTo(parent);
        List<FormattedCharSequence> parts = new ArrayList<>();
        parts.add(getContents().visualText(style));
        for (Component sibling : getSiblings()) parts.add(sibling.visualText(style));
        return FormattedCharSequence.composite(parts);
    }

    /** A new node with the same contents and style and a new list of the same siblings. */
    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) c.append(sibling);
        return c;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
