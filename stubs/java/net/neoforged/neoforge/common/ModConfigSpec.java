// Stand-in for the host class net.neoforged.neoforge.common.ModConfigSpec: a mod's config keys and values, kept in a TOML file of key = value lines.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Values are unavailable (get() throws IllegalStateException) until the container binds the spec to its
 * file; binding reads existing lines, takes defaults for the rest and writes the whole file; save() rewrites it.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads {@code path} if it exists, then writes it with every key. */
    public void bind(Path path) {
        Map<String, String> read = new HashMap<>();
        try {
            if (Files.isRegularFile(path)) {
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    String entry = line.strip();
                    int eq = entry.indexOf('=');
                    if (entry.startsWith("#") || eq < 0) continue;
                    read.put(entry.substring(0, eq).strip(), entry.substring(eq + 1).strip());
                }
            }
        } catch (IOException e) {
            System.err.println("[config] cannot read " + path + ": " + e);
        }
        for (ConfigValue<?> v : values) v.load(read.get(v.key));
        file = path;
        save();
    }

    /** Writes every key with its comment. */
    synchronized void save() {
        if (file == null) throw new IllegalStateException("Config not loaded");
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> v : values) {
            if (out.length() > 0) out.append('\n');
            if (v.comment != null) v.comment.lines().forEach(c -> out.append("# ").append(c).append('\n'));
            out.append(v.key).append(" = ").append(v.text()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[config] cannot write " + file + ": " + e);
        }
    }

    /** Collects the keys in order; a comment applies to the next define. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public ConfigValue<String> define(String key, String defaultValue) {
            return add(new ConfigValue<>(key, defaultValue, ModConfigSpec::unquote));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    /** One key; strings are written quoted. */
    public static class ConfigValue<T> {
        final String key;
        final T defaultValue;
        private final Function<String, T> parser;
        String comment;
        ModConfigSpec spec;
        private T value;
        private boolean loaded;

        ConfigValue(String key, T defaultValue, Function<String, T> parser) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.parser = parser;
        }

        public T get() {
            if (!loaded) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }

        public void set(T value) {
            if (!loaded) throw new IllegalStateException("Cannot set config value before config is loaded");
            this.value = value;
        }

        /** Writes the whole file now. */
        public void save() {
            spec.save();
        }

        /** Takes the file's text, or the default when it is missing or unreadable. */
        void load(String text) {
            T parsed = null;
            try {
                if (text != null) parsed = parser.apply(text);
            } catch (RuntimeException ignored) {
            }
            value = parsed != null ? parsed : defaultValue;
            loaded = true;
        }

        String text() {
            return value instanceof String s ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue, t -> t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : null);
        }
    }

    /** A number kept inside [min, max]; out-of-range file values fall back to the default. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue, t -> {
                double d = Double.parseDouble(t);
                return d >= min && d <= max ? d : null;
            });
        }
    }

    private static String unquote(String text) {
        if (text.length() < 2 || !text.startsWith("\"") || !text.endsWith("\"")) return null;
        return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
