/*
 * Tests ServerCapabilitiesRegistry with lsp4j objects. Static capabilities are passed to init, and
 * dynamic ones are added and removed by id and method. Lookups go through get, both for all
 * registrations and for those of one file. The files are VirtualFiles on paths that need not
 * exist, so matching depends only on their URI and the given language id.
 */
package dev.editor.ide.lsp

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests.TextDocument
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests.Workspace
import java.nio.file.Path
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ServerCapabilitiesRegistryTest {
    private val registry = ServerCapabilitiesRegistry(Gson(), DefaultUriProvider)
    /**
     * JUnit creates a new instance for each test, so the registry and this list start empty every
     * time.
     */
    private val changes = mutableListOf<String>()

    @Test
    fun `static and dynamic registrations, per file, with listeners`() {
        // Listens on semanticTokens, whose registration method is textDocument/semanticTokens, so
        // that name, not the request method, is what the listener receives.
        registry.addListener(TextDocument.semanticTokens) { _, method -> changes += method }
        registry.init(ServerCapabilities().apply {
            setHoverProvider(true)
            setDefinitionProvider(false)
            codeLensProvider = CodeLensOptions()
            // The static declaration capability is an Either holding registration options with a
            // Kotlin-only selector, so it is limited to Kotlin files like a dynamic registration
            // would be.
            declarationProvider = Either.forRight(DeclarationRegistrationOptions().apply {
                documentSelector = listOf(DocumentFilter("kotlin", null, null))
            })
        })
        assertTrue(registry.get(TextDocument.declaration).forFile(VirtualFile(Path.of("/p/A.java")), "java").isEmpty())
        // true gives one registration, while false and an unset provider give none. An options
        // object such as CodeLensOptions comes back as the registration options type.
        assertEquals(1, registry.get(TextDocument.hover).all.size)
        assertInstanceOf(CodeLensRegistrationOptions::class.java, registry.get(TextDocument.codeLens).all.single())
        assertTrue(registry.get(TextDocument.definition).all.isEmpty())
        assertTrue(registry.get(TextDocument.completion).all.isEmpty())

        val options = SemanticTokensWithRegistrationOptions().apply {
            documentSelector = listOf(DocumentFilter("kotlin", "file", "**/src/*.kt"))
        }
        // Registered under the registration method rather than the request method
        // textDocument/semanticTokens/full.
        registry.register("tokens", "textDocument/semanticTokens", options)
        val tokens = registry.get(TextDocument.semanticTokens)
        // Expects the very object that was passed in to come back.
        assertSame(options, tokens.all.single())
        assertEquals(1, tokens.forFile(VirtualFile(Path.of("/p/src/A.kt")), "kotlin").size)
        assertTrue(tokens.forFile(VirtualFile(Path.of("/p/src/A.kt")), "java").isEmpty())
        assertTrue(tokens.forFile(VirtualFile(Path.of("/p/test/A.kt")), "kotlin").isEmpty())

        registry.unregister("tokens", "textDocument/semanticTokens")
        assertTrue(registry.get(TextDocument.semanticTokens).all.isEmpty())
        // The register and the unregister each add one entry.
        assertEquals(listOf("textDocument/semanticTokens", "textDocument/semanticTokens"), changes)
    }

    @Test
    fun `options as JSON or none, unknown methods and workspace folders`() {
        registry.register("x", "textDocument/unknown", null)
        // An unknown method is dropped, so the registry stays empty.
        assertTrue(registry.isEmpty)

        // Options can arrive as parsed JSON; they come back as typed CompletionRegistrationOptions
        // whose trigger characters can be read.
        registry.register("c", "textDocument/completion", JsonParser.parseString("""{"triggerCharacters": ["."]}"""))
        val completion = registry.get(TextDocument.completion).all.single()
        assertEquals(listOf("."), completion.triggerCharacters)

        registry.register("f", "textDocument/formatting", null)
        val formatting = registry.get(TextDocument.formatting)
        assertInstanceOf(DocumentFormattingRegistrationOptions::class.java, formatting.all.single())
        // A registration with no options still counts, and with no selector it accepts any file,
        // even with a null language.
        assertEquals(1, formatting.forFile(VirtualFile(Path.of("/any.txt")), null).size)

        val folders = WorkspaceFoldersOptions().apply { setChangeNotifications("folders-id") }
        registry.init(ServerCapabilities().apply { workspace = WorkspaceServerCapabilities(folders) })
        assertEquals(1, registry.get(Workspace.didChangeWorkspaceFolders).all.size)
        // The changeNotifications string became the registration id, so unregistering under it
        // removes the workspace-folders registration.
        registry.unregister("folders-id", "workspace/didChangeWorkspaceFolders")
        assertTrue(registry.get(Workspace.didChangeWorkspaceFolders).all.isEmpty())
    }
}
