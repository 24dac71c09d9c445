/*
 * Builds a file's URI by turning its path string into a Path and asking that Path for its URI.
 */
package dev.editor.ide.lsp

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUriProvider
import java.net.URI
import java.nio.file.Path

/**
 * Gives a local file's file: URI.
 */
object DefaultUriProvider : DocumentUriProvider {
    override fun getUri(file: VirtualFile): URI = Path.of(file.path).toUri()
}
