package dev.ide.lsp.lsp4j

/**
 * The result of [FileOperationMatcher.matchFilters].
 */
enum class FileOperationMatch { NO_MATCH, EXPENSIVE_MATCH_NEEDED, MATCH }
