package dev.ide.lsp.lsp4j

import java.util.concurrent.atomic.AtomicInteger

import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Simple and fast thread-safe WorkDoneProgress token provider that only generates integer tokens.
 */
class IntWorkDoneSequence : TokenProvider {
    private val counter = AtomicInteger(0)

    override fun nextToken(): Either<String?, Int?> {
        return Either.forRight(counter.getAndIncrement())
    }
}
