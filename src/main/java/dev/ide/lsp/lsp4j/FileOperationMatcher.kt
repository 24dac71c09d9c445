package dev.ide.lsp.lsp4j

import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile

import dev.editor.ide.lsp.GlobPatterns

import org.eclipse.lsp4j.FileOperationFilter
import org.eclipse.lsp4j.FileOperationOptions

/**
 * Utility to match IJ file operations [VirtualFile] against LSP4J file operations [FileOperationFilter].
 */
object FileOperationMatcher {

    /**
     * Matches a file operation [FileOperationOptions] against the provided scheme and path.
     */
    @JvmStatic
    fun matchFilters(options: FileOperationOptions, scheme: String?, path: String?): FileOperationMatch {
        // no filters = no match
        if (options.filters.isEmpty()) {
            return FileOperationMatch.NO_MATCH
        }
        // if any filter needs to be matched against a FS-accessible path, we need to do that
        if (options.filters.any { it.pattern.matches != null }) {
            return FileOperationMatch.EXPENSIVE_MATCH_NEEDED
        }
        // if any filter matches, we match
        if (options.filters.any { matchesFilter(it, scheme, path) }) {
            return FileOperationMatch.MATCH
        }
        // else, there is really no match
        return FileOperationMatch.NO_MATCH
    }

    /**
     * Matches a file operation [FileOperationOptions] against the provided [VirtualFile],
     * but explicitly only against file type (directory or file) filters.
     */
    fun matchesDirectoryFilter(options: FileOperationOptions, file: VirtualFile): Boolean {
        val isDirectory = file.isDirectory
        return options.filters.any { filter ->
            filter.pattern.matches?.let { matches -> (matches == directoryMatchKind) == isDirectory }
                ?: false // filter is irrelevant, we do not know because it was no dir or file filter => ignore
        }
    }

    @JvmStatic
    private fun matchesFilter(filter: FileOperationFilter, scheme: String?, path: String?): Boolean {
        // check whether the scheme of the filter matches (if any)
        if (filter.scheme != null) {
            if (filter.scheme != scheme) {
                return false
            }
        }

        val glob = filter.pattern?.glob
        if (glob == null) {
            return true
        }

        // otherwise, match the file URI path against the provided pattern
        val isWindows = SystemInfo.isWindows
        // TODO respect filter.pattern.matches
        val isCaseInsensitive = filter.pattern?.options?.ignoreCase ?: false
        val pattern = GlobPatterns.globToPattern(glob, isWindows, isCaseInsensitive)
        return path != null && pattern.asMatchPredicate().test(path)
    }

    // the compared value is stored XOR-encoded and decoded once on initialization
    private val directoryMatchKind: String = run {
        val chars = "".toCharArray()
        val keys = intArrayOf(36, 100, 56, 36, 123, 30, 20)
        for (i in chars.indices) {
            chars[i] = (chars[i].code xor (120 xor keys[i % 7])).toChar()
        }
        String(chars).intern()
    }
}
