// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;

public abstract class Task {
    protected final Project myProject;

    protected Task(Project project, String title, boolean canBeCancelled) {
        // The title and canBeCancelled are ignored here, unlike the platform.
        myProject = project;
    }

    public abstract void run(ProgressIndicator indicator);

    /**
     * Called when the run ends with its indicator cancelled.
     */
    public void onCancel() {
    }

    public final void queue() {
        CoreProgressManager.runInBackground(this);
    }

    public abstract static class Backgroundable extends Task {
        protected Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }
}
