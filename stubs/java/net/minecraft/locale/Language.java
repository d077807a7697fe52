// Stand-in for the host class net.minecraft.locale.Language: the translation table of the selected language.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Keys from assets/&lt;namespace&gt;/lang/&lt;code&gt;.json of every classpath folder: en_us first, the
 * selected language over it. An unknown key translates to itself.
 */
public final class Language {
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            select("en_us");
            l = instance;
        }
        return l;
    }

    /** Loads the tables for {@code code} (with en_us under it) and makes them current. */
    public static void select(String code) {
        Map<String, String> table = new HashMap<>();
        load("en_us", table);
        if (!code.equals("en_us")) load(code, table);
        instance = new Language(Map.copyOf(table));
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    private static void load(String code, Map<String, String> into) {
        String file = code + ".json";
        try {
            ClassLoader loader = Language.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            for (URL root : Collections.list(roots)) {
                // The stand-in runs from class folders (build output and tests); it reads no jars.
                if (!root.getProtocol().equals("file")) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path ns : namespaces.toList()) {
                        Path lang = ns.resolve("lang").resolve(file);
                        if (Files.isRegularFile(lang)) {
                            try (InputStream in = Files.newInputStream(lang)) {
                                read(in, into);
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException | RuntimeException e) {
            System.err.println("[lang] could not load " + code + ": " + e);
        }
    }

    private static void read(InputStream in, Map<String, String> into) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
