/*
 * Defines the requests whose capabilities the registry keeps, each as a ServerRequest that carries
 * its method, its registration options class and a reader that pulls the static capability out of
 * a capabilities object. The two private builders differ only in the object they accept. server
 * reads from ServerCapabilities and workspace from WorkspaceServerCapabilities. Through the safe
 * cast, each gives null for any other object, and also when its field is null. allRegistered
 * gathers the requests of both nested objects into one list.
 */
package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.*

private fun <D> server(method: String, type: Class<D>, read: (ServerCapabilities) -> Any?) =
    ServerRequest(method, type) { (it as? ServerCapabilities)?.let(read) }

/**
 * Takes a nullable options type, so a request whose registration carries no options, such as
 * workspaceFolders below, can still be built here.
 */
private fun <D> workspace(method: String, type: Class<D>?, read: (WorkspaceServerCapabilities) -> Any?) =
    ServerRequest(method, type) { (it as? WorkspaceServerCapabilities)?.let(read) }

/**
 * The requests whose capabilities the registry keeps.
 */
object ServerRequests {
    /**
     * Requests of the textDocument namespace, built with server. Each reader gets
     * ServerCapabilities and returns its provider field unconverted, whatever form that field
     * holds.
     */
    object TextDocument {
        val completion = server("textDocument/completion", CompletionRegistrationOptions::class.java) { it.completionProvider }
        val hover = server("textDocument/hover", HoverRegistrationOptions::class.java) { it.hoverProvider }
        val signatureHelp = server("textDocument/signatureHelp", SignatureHelpRegistrationOptions::class.java) { it.signatureHelpProvider }
        val declaration = server("textDocument/declaration", DeclarationRegistrationOptions::class.java) { it.declarationProvider }
        val definition = server("textDocument/definition", DefinitionRegistrationOptions::class.java) { it.definitionProvider }
        val typeDefinition = server("textDocument/typeDefinition", TypeDefinitionRegistrationOptions::class.java) { it.typeDefinitionProvider }
        val implementation = server("textDocument/implementation", ImplementationRegistrationOptions::class.java) { it.implementationProvider }
        val references = server("textDocument/references", ReferenceRegistrationOptions::class.java) { it.referencesProvider }
        val documentHighlight = server("textDocument/documentHighlight", DocumentHighlightRegistrationOptions::class.java) { it.documentHighlightProvider }
        val documentSymbol = server("textDocument/documentSymbol", DocumentSymbolRegistrationOptions::class.java) { it.documentSymbolProvider }
        val codeAction = server("textDocument/codeAction", CodeActionRegistrationOptions::class.java) { it.codeActionProvider }
        val codeLens = server("textDocument/codeLens", CodeLensRegistrationOptions::class.java) { it.codeLensProvider }
        val documentLink = server("textDocument/documentLink", DocumentLinkRegistrationOptions::class.java) { it.documentLinkProvider }
        /**
         * The method says formatting but the field read is documentFormattingProvider. Several
         * entries here pair a method with a differently named field, so a new entry needs both
         * names checked.
         */
        val formatting = server("textDocument/formatting", DocumentFormattingRegistrationOptions::class.java) { it.documentFormattingProvider }
        val rangeFormatting = server("textDocument/rangeFormatting", DocumentRangeFormattingRegistrationOptions::class.java) { it.documentRangeFormattingProvider }
        val onTypeFormatting = server("textDocument/onTypeFormatting", DocumentOnTypeFormattingRegistrationOptions::class.java) { it.documentOnTypeFormattingProvider }
        val selectionRange = server("textDocument/selectionRange", SelectionRangeRegistrationOptions::class.java) { it.selectionRangeProvider }
        val linkedEditingRange = server("textDocument/linkedEditingRange", LinkedEditingRangeRegistrationOptions::class.java) { it.linkedEditingRangeProvider }
        /**
         * Keyed by the prepare method while reading callHierarchyProvider; prepareTypeHierarchy
         * below pairs with typeHierarchyProvider the same way.
         */
        val prepareCallHierarchy = server("textDocument/prepareCallHierarchy", CallHierarchyRegistrationOptions::class.java) { it.callHierarchyProvider }
        val prepareTypeHierarchy = server("textDocument/prepareTypeHierarchy", TypeHierarchyRegistrationOptions::class.java) { it.typeHierarchyProvider }

        /** Registers as textDocument/semanticTokens, as LSP says. */
        val semanticTokens = ServerRequest(
            "textDocument/semanticTokens/full",
            SemanticTokensWithRegistrationOptions::class.java,
            "textDocument/semanticTokens",
        ) { (it as? ServerCapabilities)?.semanticTokensProvider }
        val moniker = server("textDocument/moniker", MonikerRegistrationOptions::class.java) { it.monikerProvider }
        val inlayHint = server("textDocument/inlayHint", InlayHintRegistrationOptions::class.java) { it.inlayHintProvider }
        val inlineValue = server("textDocument/inlineValue", InlineValueRegistrationOptions::class.java) { it.inlineValueProvider }
        val diagnostic = server("textDocument/diagnostic", DiagnosticRegistrationOptions::class.java) { it.diagnosticProvider }
    }

    /**
     * Requests of the workspace namespace. symbol and executeCommand still use server, because
     * their providers sit on ServerCapabilities itself rather than on its workspace part.
     */
    object Workspace {
        val symbol = server("workspace/symbol", WorkspaceSymbolRegistrationOptions::class.java) { it.workspaceSymbolProvider }
        val executeCommand = server("workspace/executeCommand", ExecuteCommandRegistrationOptions::class.java) { it.executeCommandProvider }
        /**
         * Built without a reader, so the default lambda gives null and this request can exist only
         * through a dynamic registration.
         */
        val didChangeWatchedFiles = ServerRequest("workspace/didChangeWatchedFiles", DidChangeWatchedFilesRegistrationOptions::class.java)
        /**
         * The reader hands over the workspace folders options. In the registry test, their
         * changeNotifications string becomes the id under which didChangeWorkspaceFolders is later
         * unregistered.
         */
        val workspaceFolders = workspace<Any?>("workspace/workspaceFolders", null) { it.workspaceFolders }

        /** Has no static capability: the registry registers it for the workspace folders' change notifications. */
        val didChangeWorkspaceFolders = ServerRequest<Any?>("workspace/didChangeWorkspaceFolders", null)
        /**
         * The six file-operation requests each read their own field of fileOperations. The safe
         * call gives null when the server sent no fileOperations at all, and all six share
         * FileOperationOptions as their registration type.
         */
        val didCreateFiles = workspace("workspace/didCreateFiles", FileOperationOptions::class.java) { it.fileOperations?.didCreate }
        val willCreateFiles = workspace("workspace/willCreateFiles", FileOperationOptions::class.java) { it.fileOperations?.willCreate }
        val didRenameFiles = workspace("workspace/didRenameFiles", FileOperationOptions::class.java) { it.fileOperations?.didRename }
        val willRenameFiles = workspace("workspace/willRenameFiles", FileOperationOptions::class.java) { it.fileOperations?.willRename }
        val didDeleteFiles = workspace("workspace/didDeleteFiles", FileOperationOptions::class.java) { it.fileOperations?.didDelete }
        val willDeleteFiles = workspace("workspace/willDeleteFiles", FileOperationOptions::class.java) { it.fileOperations?.willDelete }
    }

    /**
     * Built once, when the object is first used. The with blocks let the names go unqualified, and
     * + joins 25 textDocument requests and then 11 workspace requests, which is every request
     * declared in the two nested objects. A request added to either object stays out of this list
     * until it is named here too.
     */
    val allRegistered: List<ServerRequest<*>> = with(TextDocument) {
        listOf(
            completion, hover, signatureHelp, declaration, definition, typeDefinition, implementation,
            references, documentHighlight, documentSymbol, codeAction, codeLens, documentLink, formatting,
            rangeFormatting, onTypeFormatting, selectionRange, linkedEditingRange, prepareCallHierarchy,
            prepareTypeHierarchy, semanticTokens, moniker, inlayHint, inlineValue, diagnostic,
        )
    } + with(Workspace) {
        listOf(
            symbol, executeCommand, didChangeWatchedFiles, workspaceFolders, didChangeWorkspaceFolders,
            didCreateFiles, willCreateFiles, didRenameFiles, willRenameFiles, didDeleteFiles, willDeleteFiles,
        )
    }
}
