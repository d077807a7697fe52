// Stand-in for the host class net.minecraft.client.gui.screens.options.LanguageSelectScreen: one button per language file on the classpath.
package net.minecraft.client.gui.screens.options;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's page, which lists the languages its language manager knows and applies the
 * choice on Done with a resource reload, this stub builds the list from lang files on the
 * classpath and sets a clicked language at once, with no reload.
 */
public class LanguageSelectScreen extends OptionsSubScreen {
    private static final String LANG_DIR = "assets/minecraft/lang";

    private final LanguageManager languageManager;

    public LanguageSelectScreen(Screen lastScreen, Options options, LanguageManager languageManager) {
        super(lastScreen, options, Component.translatable("options.language.title"));
        this.languageManager = languageManager;
    }

    /** The selected language is marked; a click selects another one at once. */
    @Override
    protected void addOptions() {
        int i = 0;
        for (String code : languageCodes()) {
            String label = code.equals(options.languageCode) ? "> " + code + " <" : code;
            addRenderableWidget(Button.builder(Component.literal(label), b -> select(code))
                    .bounds(rowX() + (i % 2) * 102, rowY(i / 2), 98, 20).build());
            i++;
        }
    }

    private void select(String code) {
        options.languageCode = code;
        languageManager.setSelected(code);
        rebuildWidgets();
    }

    /** en_us, the current language, and every {@code <code>.json} in assets/minecraft/lang on the classpath. */
    private TreeSet<String> languageCodes() {
        TreeSet<String> codes = new TreeSet<>();
        codes.add("en_us");
        if (options.languageCode != null) codes.add(options.languageCode);
        try {
            Enumeration<URL> dirs = LanguageSelectScreen.class.getClassLoader().getResources(LANG_DIR);
            while (dirs.hasMoreElements()) {
                URI uri = dirs.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    addCodes(fs.getPath(LANG_DIR), codes);
                } else {
                    addCodes(Path.of(uri), codes);
                }
            }
        } catch (Exception e) {
            System.err.println("[lang] cannot list languages: " + e);
        }
        return codes;
    }

    private static void addCodes(Path dir, TreeSet<String> codes) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            files.map(p -> p.getFileName().toString())
                    .filter(name -> name.endsWith(".json"))
                    .forEach(name -> codes.add(name.substring(0, name.length() - 5)));
        }
    }
}
