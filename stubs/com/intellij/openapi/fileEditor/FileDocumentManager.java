// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileDocumentManager {
    private static final FileDocumentManager instance = new FileDocumentManager();

    private FileDocumentManager() {
    }

    public static FileDocumentManager getInstance() {
        return instance;
    }

    /**
     * Loads a document of the file's text, bound to the file, or null if the file can't be read.
     */
    public Document getDocument(VirtualFile file) {
        try {
            // This makes a new document on each call; the platform reuses one per file.
            return new FileDocument(Files.readString(Path.of(file.getPath())), file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file behind the document, or null for a document that no file backs.
     */
    public VirtualFile getFile(Document document) {
        return document instanceof FileDocument ? ((FileDocument) document).file : null;
    }

    private record FileDocument(String text, VirtualFile file) implements Document {
        @Override
        public String getText() {
            return text;
        }
    }
}
