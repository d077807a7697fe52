// Stand-in for the host class net.minecraft.client.OptionInstance: one option value stored in options.txt.
package net.minecraft.client;

import java.util.function.Function;

/** A value Options reads from and writes to options.txt; {@code value} is the live backing field. */
public class OptionInstance<T> {
    private final Function<String, T> parser;
    private T value;

    public OptionInstance(T initial, Function<String, T> parser) {
        this.value = initial;
        this.parser = parser;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /** Reads the value from its options.txt text; unreadable text keeps the current value. */
    void parse(String text) {
        try {
            value = parser.apply(text);
        } catch (RuntimeException ignored) {
        }
    }
}
