package dev.editor.ide.lsp

/**
 * Polls [value] until it is neither null nor false, for at most five seconds.
 */
fun <T : Any> waitFor(value: () -> T?): T {
    val deadline = System.nanoTime() + 5_000_000_000L
    while (System.nanoTime() < deadline) {
        // A false result counts as not met, so Boolean conditions can be polled.
        value()?.takeIf { it != false }?.let { return it }
        Thread.sleep(5)
    }
    throw AssertionError("condition not met in time")
}
