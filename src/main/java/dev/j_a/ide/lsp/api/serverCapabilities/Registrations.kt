package dev.j_a.ide.lsp.api.serverCapabilities

import com.intellij.openapi.vfs.VirtualFile

/**
 * The registrations of one request, as their options.
 */
interface Registrations<D> {
    /**
     * The options of every registration.
     */
    val all: List<D>

    /**
     * The options of the registrations whose document selector accepts the file.
     * A registration without a selector accepts every file.
     */
    fun forFile(file: VirtualFile, languageId: String?): List<D>
}
