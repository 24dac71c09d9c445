package dev.j_a.ide.lsp.api.serverCapabilities

/**
 * Told when the registrations of a request change.
 */
fun interface ServerCapabilitiesListener {
    /**
     * For semantic tokens, [method] arrives as textDocument/semanticTokens, its registration
     * method.
     */
    fun serverCapabilitiesChanged(store: ServerCapabilitiesStore, method: String)
}
