// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.diagnostic;

/**
 * Writes to standard error.
 */
public final class Logger {
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void debug(String message) {
        debug(message, null);
    }

    /**
     * Debug always prints here; the platform prints it only when enabled.
     */
    public void debug(String message, Throwable t) {
        log("DEBUG", message, t);
    }

    private void log(String level, String message, Throwable t) {
        System.err.println(level + " [" + category + "] " + message);
        if (t != null) t.printStackTrace();
    }
}
