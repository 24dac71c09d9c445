/*
 * Copies the language, scheme and pattern of an LSP4J DocumentFilter, unchanged, into a new
 * DocumentSelectorEntry for each call.
 */
package dev.ide.lsp.lsp4j

import org.eclipse.lsp4j.DocumentFilter

/**
 * Converts a LSP4J [DocumentFilter] to a [DocumentSelectorEntry].
 */
internal object DocumentFilterConverter {

    fun toSelector(filter: DocumentFilter): DocumentSelectorEntry {
        return DocumentSelectorEntry(
            language = filter.language,
            scheme = filter.scheme,
            pattern = filter.pattern
        )
    }
}
