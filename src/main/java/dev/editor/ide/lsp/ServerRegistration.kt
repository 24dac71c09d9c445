package dev.editor.ide.lsp

import dev.ide.lsp.lsp4j.DocumentSelectorEntry

/**
 * One registration of a request, static or dynamic; [id] is null where the server gave none.
 */
internal data class ServerRegistration(val id: String?, val options: RegistrationOptions)

/**
 * The options of a registration, and the document selector that limits it; an empty selector accepts every file.
 */
internal data class RegistrationOptions(val value: Any?, val selector: List<DocumentSelectorEntry>)
