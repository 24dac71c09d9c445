/*
 * Tests the location comparator and the integer work-done token sequence.
 */
package dev.ide.lsp.lsp4j

import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class Lsp4jHelpersTest {
    @Test
    fun `locations sort null last, then by URI, start and end`() {
        fun at(uri: String, line: Int, char: Int, endChar: Int) =
            Location(uri, Range(Position(line, char), Position(line, endChar)))
        // Written in the expected order: (2,0,4) comes before (2,1,2) because the start decides
        // before the end, and null goes last.
        val expected = listOf(at("a", 1, 5, 6), at("a", 2, 0, 3), at("a", 2, 0, 4), at("a", 2, 1, 2), at("b", 0, 0, 1), null)
        // With six entries, reversing moves every one of them, so the sort has to place each
        // entry.
        val sorted = expected.reversed().sortedWith(LanguageServerComparators.LocationComparator::compare)
        assertEquals(expected, sorted)
    }

    @Test
    fun `work-done tokens count up from zero`() {
        val tokens: TokenProvider = IntWorkDoneSequence()
        // Three calls give the Int-side tokens 0, 1 and 2.
        assertEquals(List(3) { Either.forRight<String, Int>(it) }, List(3) { tokens.nextToken() })
    }
}
