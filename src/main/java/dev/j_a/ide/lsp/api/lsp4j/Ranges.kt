package dev.j_a.ide.lsp.api.lsp4j

import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

object Ranges {
    private val positionOrder = compareBy<Position>({ it.line }, { it.character })

    /**
     * Orders ranges by their start, then by their end; positions by line, then by character.
     */
    fun compareTo(range1: Range, range2: Range): Int {
        val start = positionOrder.compare(range1.start, range2.start)
        // Equal starts fall back to the ends, so 1:0–1:4 sorts before 1:0–1:5.
        return if (start != 0) start else positionOrder.compare(range1.end, range2.end)
    }
}
