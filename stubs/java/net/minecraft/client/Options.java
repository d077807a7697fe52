// Stand-in for the host class net.minecraft.client.Options: the client options, kept in <gameDir>/options.txt as key:value lines.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.repository.PackRepository;

/** Known options are parsed into fields; unknown keys are kept and written back unchanged. */
public class Options {
    private static final Gson GSON = new Gson();

    public String languageCode = "en_us";
    public List<String> resourcePacks = new ArrayList<>(List.of("vanilla"));
    public List<String> incompatibleResourcePacks = new ArrayList<>();

    private final Minecraft minecraft;
    private final Path file;
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12, Integer::valueOf);
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5, Double::valueOf);
    private final Map<String, String> other = new LinkedHashMap<>();

    public Options(Minecraft minecraft, File gameDirectory) {
        this.minecraft = minecraft;
        this.file = gameDirectory.toPath().resolve("options.txt");
        load();
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Double> textBackgroundOpacity() {
        return textBackgroundOpacity;
    }

    /** Reads options.txt (a missing file keeps the current values) and applies key_ bindings to the registered mappings. */
    public void load() {
        if (!Files.isRegularFile(file)) return;
        try {
            other.clear();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int i = line.indexOf(':');
                if (i <= 0) continue;
                String key = line.substring(0, i);
                String value = line.substring(i + 1);
                switch (key) {
                    case "lang" -> languageCode = value;
                    case "resourcePacks" -> resourcePacks = readList(value);
                    case "incompatibleResourcePacks" -> incompatibleResourcePacks = readList(value);
                    case "renderDistance" -> renderDistance.parse(value);
                    case "textBackgroundOpacity" -> textBackgroundOpacity.parse(value);
                    default -> other.put(key, value);
                }
            }
            for (KeyMapping m : KeyMapping.all()) {
                String code = other.get("key_" + m.getName());
                // Bindings are read as integer key codes in this stub; the game writes them as
                // names such as key.keyboard.t, so a game-written binding makes parseInt throw and
                // the catch below only logs it.
                if (code != null) m.setKey(Integer.parseInt(code.strip()));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[options] cannot read " + file + ": " + e);
        }
    }

    /** Writes every option to options.txt. */
    public void save() {
        // Unlike the game, no version line is written at the top of the file.
        Map<String, String> out = new LinkedHashMap<>();
        out.put("lang", languageCode);
        out.put("resourcePacks", GSON.toJson(resourcePacks));
        out.put("incompatibleResourcePacks", GSON.toJson(incompatibleResourcePacks));
        out.put("renderDistance", String.valueOf(renderDistance.get()));
        out.put("textBackgroundOpacity", String.valueOf(textBackgroundOpacity.get()));
        for (KeyMapping m : KeyMapping.all()) other.put("key_" + m.getName(), String.valueOf(m.getKey()));
        out.putAll(other);
        List<String> lines = new ArrayList<>();
        out.forEach((k, v) -> lines.add(k + ":" + v));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[options] cannot write " + file + ": " + e);
        }
    }

    /** Takes the repository's selection into resourcePacks; if it changed, saves and reloads the packs. */
    public void updateResourcePacks(PackRepository repository) {
        List<String> selected = new ArrayList<>(repository.getSelectedIds());
        if (selected.equals(resourcePacks)) return;
        resourcePacks = selected;
        save();
        minecraft.reloadResourcePacks();
    }

    /** Selects the packs named in resourcePacks in the repository. */
    public void loadSelectedResourcePacks(PackRepository repository) {
        repository.setSelected(resourcePacks);
    }

    private static List<String> readList(String json) {
        List<String> list = GSON.fromJson(json, new TypeToken<List<String>>() { }.getType());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
