/*
 * Maps an editor to the virtual file backing its document, using the platform's shared document
 * manager instance.
 */
package dev.ide.lsp.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

public final class EditorFiles {

  public final static VirtualFile getEditorFile(final Editor editor) {

    return FileDocumentManager.getInstance().getFile(editor.getDocument());
  }

}
