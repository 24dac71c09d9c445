// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoreProgressManager {
    private static final List<ProgressIndicator> currentIndicators = new CopyOnWriteArrayList<>();

    private CoreProgressManager() {
    }

    /**
     * The indicators of the tasks that run now, as the status bar shows them.
     */
    public static List<ProgressIndicator> getCurrentIndicators() {
        return List.copyOf(currentIndicators);
    }

    /**
     * Runs the task on a background thread with a fresh indicator.
     */
    public static void runInBackground(Task task) {
        ProgressIndicator indicator = new ProgressIndicatorBase();
        currentIndicators.add(indicator);
        Thread thread = new Thread(() -> {
            try {
                task.run(indicator);
            } catch (ProcessCanceledException ignored) {
                // the indicator is cancelled, handled below
            } finally {
                currentIndicators.remove(indicator);
            }
            // onCancel runs on this thread, not on the UI thread as in the platform.
            if (indicator.isCanceled()) task.onCancel();
        }, "Background task");
        thread.setDaemon(true);
        thread.start();
    }
}
