// Stand-in for the host type net.neoforged.neoforgespi.locating.IModFile: a mod file (jar or directory) and its contents.
package net.neoforged.neoforgespi.locating;

import net.neoforged.fml.jarcontents.JarContents;

public class IModFile {
    private final JarContents contents;
    private final String fileName;

    public IModFile(JarContents contents, String fileName) {
        this.contents = contents;
        this.fileName = fileName;
    }

    public JarContents getContents() {
        return contents;
    }

    public String getFileName() {
        return fileName;
    }
}
