package dev.ide.lsp.lsp4j

import dev.editor.ide.lsp.GlobPatterns
import java.net.URI

/**
 * One filter of a document selector. A null field accepts any value.
 */
data class DocumentSelectorEntry(val language: String?, val scheme: String?, val pattern: String?) {
    /**
     * Compiled once per entry. Matching is case-sensitive, only `/` separates segments, and the
     * URI's decoded path is what gets matched.
     */
    private val compiledPattern = pattern?.let { GlobPatterns.globToPattern(it, false, false) }

    /**
     * Whether the file of [uri], in the language [languageId], matches; the pattern is matched against the URI's path.
     */
    fun matches(uri: URI, languageId: String?): Boolean =
        (language == null || language == languageId) &&
            (scheme == null || scheme == uri.scheme) &&
            (compiledPattern == null || compiledPattern.matcher(uri.path).matches())
}
