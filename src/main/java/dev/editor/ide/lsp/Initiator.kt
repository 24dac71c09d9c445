package dev.editor.ide.lsp

/**
 * Which side created a progress token.
 */
enum class Initiator { ClientInitiated, ServerInitiated }
