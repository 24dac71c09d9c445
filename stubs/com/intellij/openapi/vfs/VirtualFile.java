// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A file of the local file system.
 */
public class VirtualFile {
    private final Path path;

    public VirtualFile(Path path) {
        this.path = path;
    }

    /**
     * The path with '/' as separator.
     */
    public String getPath() {
        return path.toString().replace(File.separatorChar, '/');
    }

    public boolean isDirectory() {
        return Files.isDirectory(path);
    }
}
