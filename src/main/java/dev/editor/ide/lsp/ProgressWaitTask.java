package dev.editor.ide.lsp;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.util.concurrent.TimeUnit;

/**
 * Helper task which installs a progress indicator and blocks (inside
 * {@link #run(ProgressIndicator)}) until the matching request completes.
 */
public final class ProgressWaitTask extends Task.Backgroundable {

    final PendingTask pendingTask;
    final Integer totalWork;
    final String title;

    ProgressWaitTask(
        Project project,
        String heading,
        boolean cancellable,
        PendingTask pendingTask,
        Integer totalWork,
        String title
    ) {
        super(project, heading, cancellable);
        this.pendingTask = pendingTask;
        this.totalWork = totalWork;
        this.title = title;
    }

    @Override
    public void onCancel() {
        pendingTask.getOnCancel().invoke();
    }

    @Override
    public void run(ProgressIndicator indicator) {
        // Without a known total there is nothing to measure against, so the bar stays
        // indeterminate.
        indicator.setIndeterminate(totalWork == null);
        PendingTask.setIndicator(pendingTask, indicator);
        pendingTask.update(title, totalWork);

        // Poll until the task completes or the project is disposed
        while (true) {
            // Throws ProcessCanceledException when the user cancels, which ends the loop and lets
            // the platform call onCancel.
            indicator.checkCanceled();
            try {
                // The short timeout keeps cancellation and disposal checks responsive while
                // waiting for the latch.
                if (PendingTask.getLatch(pendingTask).await(15L, TimeUnit.MILLISECONDS)) return;
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
            // A disposed project ends the wait even if the request never completes.
            if (this.myProject != null && this.myProject.isDisposed()) return;
        }
    }

    // Rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
