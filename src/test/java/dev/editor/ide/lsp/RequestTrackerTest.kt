/*
 * Tests RequestTracker against the platform's progress manager. Each test starts progresses by
 * token and finds their indicators by title among CoreProgressManager's current indicators.
 * Because the tasks are queued, it polls until those indicators show or end. The tracker's
 * callback records each token whose progress the user cancelled, so the tests can check which
 * cancels reach it.
 */
package dev.editor.ide.lsp

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RequestTrackerTest {
    /**
     * A copy-on-write list, because the callback may fill it from a thread other than the test
     * thread that polls it.
     */
    private val cancelledByUser = CopyOnWriteArrayList<Either<String, Int>>()
    private val tracker = RequestTracker(Project { false }) { cancelledByUser += it }

    private fun token(id: Int) = Either.forRight<String, Int>(id)

    /**
     * Finds the indicator by its text, so each progress in a test needs a distinct title.
     */
    private fun shown(title: String): ProgressIndicator =
        waitFor { CoreProgressManager.getCurrentIndicators().find { it.text == title } }

    private fun awaitEnded(indicator: ProgressIndicator) =
        waitFor { indicator !in CoreProgressManager.getCurrentIndicators() }

    @Test
    fun `a progress shows its title and percentage, updates and finishes`() {
        tracker.startClientRequest(token(1), "Build", "Compiling", true, 30)
        val indicator = shown("Compiling")
        // 30 percent shows as fraction 0.3, and the assertion allows a small tolerance for the
        // division.
        assertEquals(0.3, indicator.fraction, 1e-9)
        assertFalse(indicator.isIndeterminate)

        tracker.updateProgress(token(1), "Linking", false, 90)
        assertEquals(0.9, shown("Linking").fraction, 1e-9)

        tracker.finishRequest(token(1), null)
        awaitEnded(indicator)
        assertFalse(indicator.isCanceled)
        assertTrue(tracker.isIdle)
    }

    @Test
    fun `the user's cancel reaches the callback only for a server-created token`() {
        // Marks token 2 as created by the server before its progress starts, which is the case in
        // which a user cancel reaches the callback.
        tracker.completeServerRequest(token(2))
        tracker.startClientRequest(token(2), "Server", "Server work", true, null)
        val serverIndicator = shown("Server work")
        // No percentage was given, so the indicator stays indeterminate.
        assertTrue(serverIndicator.isIndeterminate)
        serverIndicator.cancel()
        waitFor { cancelledByUser.isNotEmpty() }
        assertEquals(listOf(token(2)), cancelledByUser)

        tracker.startClientRequest(token(3), "Client", "Client work", true, null)
        shown("Client work").cancel()
        waitFor { tracker.isIdle }
        awaitEnded(serverIndicator)
        // Cancelling the client-created token 3 also ends its progress, but the list still holds
        // only token 2.
        assertEquals(listOf(token(2)), cancelledByUser)
    }

    @Test
    fun `cancelRequest and cancelAll end progresses, unknown tokens change nothing`() {
        tracker.startClientRequest(token(4), "A", "First", true, 10)
        tracker.startClientRequest(token(5), "B", "Second", true, 10)
        val first = shown("First")
        val second = shown("Second")
        // Token 99 was never started, so finishing or cancelling it leaves both progresses
        // pending.
        tracker.finishRequest(token(99), null)
        tracker.cancelRequest(token(99))
        assertEquals(2, tracker.pendingCount())

        tracker.cancelRequest(token(4))
        awaitEnded(first)
        // cancelRequest ends the progress as cancelled, unlike finishRequest with null.
        assertTrue(first.isCanceled)
        assertEquals(1, tracker.pendingCount())

        tracker.startClientRequest(token(6), "C", "Third", true, 10)
        val third = shown("Third")
        tracker.cancelAll()
        // cancelAll leaves the tracker idle at once, without polling, while the indicators
        // themselves end later.
        assertTrue(tracker.isIdle)
        awaitEnded(second)
        awaitEnded(third)
        // None of these tokens came from the server, so the callback was never called.
        assertTrue(cancelledByUser.isEmpty())
    }
}
