/*
 * Tests FileOperationMatcher.matchFilters through options holding at most one filter, and tests
 * GlobPatterns.globToPattern directly, with one glob rule per assertion.
 */
package dev.ide.lsp.lsp4j

import dev.editor.ide.lsp.GlobPatterns
import org.eclipse.lsp4j.FileOperationFilter
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.FileOperationPattern
import org.eclipse.lsp4j.FileOperationPatternKind
import org.eclipse.lsp4j.FileOperationPatternOptions
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class FileOperationMatcherTest {
    /**
     * listOfNotNull turns a null filter into options with no filters, which the matcher answers
     * with NO_MATCH.
     */
    private fun match(filter: FileOperationFilter?, scheme: String, path: String?) =
        FileOperationMatcher.matchFilters(FileOperationOptions(listOfNotNull(filter)), scheme, path)

    @Test
    fun `matchFilters by kind, scheme and glob`() {
        val kotlinFiles = FileOperationFilter(FileOperationPattern("**/*.kt"), "file")
        assertEquals(FileOperationMatch.MATCH, match(kotlinFiles, "file", "/src/A.kt"))
        assertEquals(FileOperationMatch.NO_MATCH, match(kotlinFiles, "file", "/src/A.java"))
        // A null path does not match a filter that has a glob.
        assertEquals(FileOperationMatch.NO_MATCH, match(kotlinFiles, "file", null))
        // The scheme must equal the filter's, so jar fails a file filter.
        assertEquals(FileOperationMatch.NO_MATCH, match(kotlinFiles, "jar", "/src/A.kt"))
        assertEquals(FileOperationMatch.NO_MATCH, match(null, "file", "/src/A.kt"))
        // A pattern built with no glob, in a filter with no scheme, accepts jar:/x.
        assertEquals(FileOperationMatch.MATCH, match(FileOperationFilter(FileOperationPattern()), "jar", "/x"))

        val files = FileOperationPattern("**").apply { matches = FileOperationPatternKind.File }
        // A pattern limited to files answers EXPENSIVE_MATCH_NEEDED instead of MATCH, even for a
        // path the glob accepts.
        assertEquals(FileOperationMatch.EXPENSIVE_MATCH_NEEDED, match(FileOperationFilter(files), "file", "/src"))

        val anyCase = FileOperationPattern("**/*.kt").apply { options = FileOperationPatternOptions(true) }
        assertEquals(FileOperationMatch.MATCH, match(FileOperationFilter(anyCase), "file", "/src/A.KT"))
        assertEquals(FileOperationMatch.NO_MATCH, match(kotlinFiles, "file", "/src/A.KT"))
    }

    private fun glob(glob: String, path: String, isWindows: Boolean = false, caseInsensitive: Boolean = false) =
        GlobPatterns.globToPattern(glob, isWindows, caseInsensitive).matcher(path).matches()

    @Test
    fun `glob rules`() {
        assertTrue(glob("src/*.kt", "src/A.kt"))
        assertFalse(glob("src/*.kt", "src/a/A.kt"))
        assertTrue(glob("**/A.kt", "A.kt"))
        // Here the optional group takes /x/y/ and the rest matches A.kt.
        assertTrue(glob("**/A.kt", "/x/y/A.kt"))
        assertTrue(glob("src/**", "src/a/b"))
        assertTrue(glob("?.kt", "A.kt"))
        // ? never stands for a separator.
        assertFalse(glob("?.kt", "/.kt"))
        assertTrue(glob("*.{kt,kts}", "b.kts"))
        assertFalse(glob("*.{kt,kts}", "b.java"))
        // An unclosed brace is closed at the end of the glob, so *.{kt,kts behaves like
        // *.{kt,kts}.
        assertTrue(glob("*.{kt,kts", "b.kts"))
        assertTrue(glob("v[0-9].txt", "v7.txt"))
        assertFalse(glob("v[!0-9].txt", "v7.txt"))
        assertTrue(glob("v[!0-9].txt", "vx.txt"))
        // +, ( and ) are escaped, so they match only themselves.
        assertTrue(glob("a+(b).txt", "a+(b).txt"))
        // The dot is escaped, so it does not stand for any character.
        assertFalse(glob("a.txt", "abtxt"))
        assertTrue(glob("src/*.kt", "src\\A.kt", isWindows = true))
        // Without isWindows the backslash is a literal, so it cannot take the place of the / after
        // src.
        assertFalse(glob("src/*.kt", "src\\A.kt"))
        assertTrue(glob("*.KT", "a.kt", caseInsensitive = true))
    }
}
