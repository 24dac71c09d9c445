// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.util;

public final class SystemInfo {
    public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");

    private SystemInfo() {
    }
}
