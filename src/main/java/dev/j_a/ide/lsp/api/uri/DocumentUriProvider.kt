package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.vfs.VirtualFile
import java.net.URI

/**
 * Provides the URI by which a language server knows a file.
 */
interface DocumentUriProvider {
    /**
     * The scheme and path of this URI are what each document selector entry is matched against.
     */
    fun getUri(file: VirtualFile): URI
}
