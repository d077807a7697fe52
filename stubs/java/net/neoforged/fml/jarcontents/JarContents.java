// Stand-in for the host class net.neoforged.fml.jarcontents.JarContents: read access to a mod file's contents.
package net.neoforged.fml.jarcontents;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The content root is a directory or a jar file; names are relative to it, with '/' separators. */
public class JarContents {
    private final Path root;

    public JarContents(Path root) {
        this.root = root;
    }

    public List<Path> getContentRoots() {
        return List.of(root);
    }

    public boolean containsFile(String name) {
        try {
            if (Files.isDirectory(root)) return Files.isRegularFile(root.resolve(name));
            try (FileSystem jar = FileSystems.newFileSystem(root)) {
                return Files.isRegularFile(jar.getPath(name));
            }
        } catch (IOException e) {
            return false;
        }
    }

    public byte[] readFile(String name) throws IOException {
        if (Files.isDirectory(root)) return Files.readAllBytes(root.resolve(name));
        try (FileSystem jar = FileSystems.newFileSystem(root)) {
            return Files.readAllBytes(jar.getPath(name));
        }
    }
}
