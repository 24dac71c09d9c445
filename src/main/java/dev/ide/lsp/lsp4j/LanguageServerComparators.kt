package dev.ide.lsp.lsp4j

import dev.j_a.ide.lsp.api.lsp4j.Ranges

import org.eclipse.lsp4j.Location

/**
 * A number of comparators for LSP4J types.
 */
object LanguageServerComparators {
    /**
     * A comparator that sorts a list of locations.
     * I.e. null last, then by URI, ascending, then by range (see [Ranges.compareTo]),
     */
    object LocationComparator : Comparator<Location> {
        override fun compare(location1: Location?, location2: Location?): Int {
            if (location1 === location2) {
                return 0
            }
            if (location1 == null) {
                return 1
            }
            if (location2 == null) {
                return -1
            }

            val uriRes = location1.uri.compareTo(location2.uri)
            return if (uriRes == 0) {
                Ranges.compareTo(location1.range, location2.range)
            } else uriRes
        }
    }
}
