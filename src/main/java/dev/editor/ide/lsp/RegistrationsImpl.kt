/*
 * Wraps the options of one request's registrations: all returns every stored value cast to D, and
 * forFile keeps only those whose selector accepts the file's URI and language.
 */
package dev.editor.ide.lsp

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.serverCapabilities.Registrations
import dev.j_a.ide.lsp.api.uri.DocumentUriProvider

@Suppress("UNCHECKED_CAST")
internal class RegistrationsImpl<D>(
    private val uriProvider: DocumentUriProvider,
    private val options: List<RegistrationOptions>,
) : Registrations<D> {
    override val all: List<D>
        get() = options.map { it.value as D }

    override fun forFile(file: VirtualFile, languageId: String?): List<D> {
        val uri = uriProvider.getUri(file)
        // A single matching selector entry is enough to keep a registration.
        return options
            .filter { option -> option.selector.isEmpty() || option.selector.any { it.matches(uri, languageId) } }
            .map { it.value as D }
    }
}
