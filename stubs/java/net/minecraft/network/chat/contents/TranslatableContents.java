// Stand-in for the host class net.minecraft.network.chat.contents.TranslatableContents: a language key with arguments.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A key looked up in the current {@link Language} when the text is needed. The pattern's {@code %s}
 * takes the next argument, {@code %2$s} the second, {@code %%} is a percent sign. Arguments may be
 * components (drawn in their own style over this one) or any other object (its {@code toString()}).
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public FormattedCharSequence visualText(Style style) {
        String pattern = Language.getInstance().getOrDefault(key);
        List<FormattedCharSequence> parts = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int end = c == '%' ? placeholderEnd(pattern, i) : -1;
            if (end < 0) {
                text.append(c);
                continue;
            }
            String spec = pattern.substring(i + 1, end + 1);
            i = end;
            if (spec.equals("%")) {
                text.append('%');
                continue;
            }
            int index = spec.equals("s") ? next++ : Integer.parseInt(spec.substring(0, spec.indexOf('$'))) - 1;
            if (!text.isEmpty()) {
                parts.add(FormattedCharSequence.forward(text.toString(), style));
                text.setLength(0);
            }
            if (index < 0 || index >= args.length) {
                // No such argument: the placeholder stays visible.
                parts.add(FormattedCharSequence.forward("%" + spec, style));
            } else if (args[index] instanceof Component arg) {
                parts.add(arg.visualText(style));
            } else {
                parts.add(FormattedCharSequence.forward(String.valueOf(args[index]), style));
            }
        }
        if (!text.isEmpty()) parts.add(FormattedCharSequence.forward(text.toString(), style));
        return FormattedCharSequence.composite(parts);
    }

    /** End index of a placeholder ({@code %%}, {@code %s} or {@code %N$s}) starting at {@code start}, else -1. */
    private static int placeholderEnd(String p, int start) {
        int i = start + 1;
        if (i < p.length() && (p.charAt(i) == '%' || p.charAt(i) == 's')) return i;
        int digits = i;
        while (i < p.length() && Character.isDigit(p.charAt(i))) i++;
        if (i > digits && i + 1 < p.length() && p.charAt(i) == '$' && p.charAt(i + 1) == 's') return i + 1;
        return -1;
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
