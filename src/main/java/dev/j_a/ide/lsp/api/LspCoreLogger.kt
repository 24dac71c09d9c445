package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger

/**
 * The logger of the library's core.
 */
val lspCoreLogger: Logger = Logger.getInstance("#dev.j_a.ide.lsp")
