/*
 * Runs each helper once as a plain program and prints what it gives. The progress part starts,
 * updates and finishes a tracked progress and reads it back through CoreProgressManager's current
 * indicators. It polls with waitFor because the progress is queued and its indicator appears and
 * changes later than the call. The later parts feed a temp Kotlin file and small lsp4j objects to
 * the registry, the matcher, the comparator and the other helpers.
 */
package dev.editor.ide.lsp

import com.google.gson.Gson
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.lsp4j.FileOperationMatcher
import dev.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.ide.lsp.lsp4j.LanguageServerComparators
import dev.ide.lsp.util.EditorFiles
import dev.ide.lsp.util.countAnnotatedMembers
import dev.ide.lsp.util.invokeNoArgMethod
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import java.nio.file.Files
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Uses the library's jobs once each, doing the host's part with the IntelliJ Platform stand-in.
 */
fun main() {
    // 1. work-done progress
    val tracker = RequestTracker(Project { false }) { token -> println("server progress cancelled: $token") }
    val token = Either.forRight<String, Int>(7)
    // The title becomes the indicator text, and the percentage 25 shows as fraction 0.25, so the
    // next print reads 25%.
    tracker.startClientRequest(token, "Indexing", "Reading files", true, 25)
    // Takes the first indicator that has any text, waiting until the queued progress shows one.
    var indicator = waitFor { CoreProgressManager.getCurrentIndicators().firstOrNull { it.text != null } }
    println("1. progress '${indicator.text}' at ${(indicator.fraction * 100).toInt()}%")
    tracker.updateProgress(token, "Parsing files", false, 80)
    indicator = waitFor { indicator.takeIf { it.text == "Parsing files" } }
    println("   progress '${indicator.text}' at ${(indicator.fraction * 100).toInt()}%")
    // Finishing with null ends the progress normally; the tracker test shows such an indicator
    // ends uncancelled and leaves the tracker idle.
    tracker.finishRequest(token, null)
    waitFor { CoreProgressManager.getCurrentIndicators().isEmpty() }
    println("   finished; tracker idle: ${tracker.isIdle}")

    // 2. server capabilities
    val registry = ServerCapabilitiesRegistry(Gson(), DefaultUriProvider)
    registry.addListener(ServerRequests.TextDocument.formatting) { _, method -> println("2. changed: $method") }
    // A hover provider set to true counts as one registration, so the hover print below shows 1.
    registry.init(ServerCapabilities().apply { setHoverProvider(true) })
    val kotlinOnly = DocumentFormattingRegistrationOptions().apply {
        // DocumentFilter takes language, scheme and pattern in that order. The kotlin language is
        // what makes the Java lookup below give 0.
        documentSelector = listOf(DocumentFilter("kotlin", "file", "**/*.kt"))
    }
    registry.register("format-1", "textDocument/formatting", kotlinOnly)
    val file = VirtualFile(Files.writeString(Files.createTempFile("example", ".kt").also { it.toFile().deleteOnExit() }, "fun main() {}\n"))
    val formatting = registry.get(ServerRequests.TextDocument.formatting)
    println("   hover registrations: ${registry.get(ServerRequests.TextDocument.hover).all.size}")
    // Same file both times: language kotlin passes the filter and gives 1, while java fails it and
    // gives 0.
    println("   formatting for a Kotlin file: ${formatting.forFile(file, "kotlin").size}, for Java: ${formatting.forFile(file, "java").size}")

    // 3. file operation filters
    val options = FileOperationOptions(listOf(FileOperationFilter(FileOperationPattern("**/*.kt"), "file")))
    println("3. /src/Main.kt: ${FileOperationMatcher.matchFilters(options, "file", "/src/Main.kt")}, " +
        "/src/notes.md: ${FileOperationMatcher.matchFilters(options, "file", "/src/notes.md")}")

    // 4. location ordering
    fun location(uri: String, line: Int) = Location(uri, Range(Position(line, 0), Position(line, 4)))
    val locations = listOf(location("file:///b.kt", 0), null, location("file:///a.kt", 9), location("file:///a.kt", 2))
    // The comparator puts null last and orders the rest by URI, then by start, so this prints
    // a.kt:2, a.kt:9, b.kt:0 and then null.
    println("4. " + locations.sortedWith(LanguageServerComparators.LocationComparator::compare).map { it?.let { "${it.uri}:${it.range.start.line}" } })

    // 5. work-done tokens
    val tokens = IntWorkDoneSequence()
    // The sequence counts up from zero, so this prints 0, 1 and 2; right unwraps the Int side of
    // each token.
    println("5. tokens: " + List(3) { tokens.nextToken().right })

    // 6. the file of an editor
    val document = FileDocumentManager.getInstance().getDocument(file)
    // The first lambda hands over the temp file's document, so that file's path prints. The second
    // hands over a Document made here with no file behind it.
    println("6. editor file: ${EditorFiles.getEditorFile { document }.path}; in-memory document: ${EditorFiles.getEditorFile { Document { "" } }}")

    // 7. reflection helpers
    println("7. getUri of a location: ${invokeNoArgMethod<String>(Location::class.java, locations[0], "getUri")}; " +
        "JSON requests of LanguageServer: ${countAnnotatedMembers(LanguageServer::class.java, JsonRequest::class.java)}")
}
