package dev.editor.ide.lsp

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import java.util.concurrent.CountDownLatch

/**
 * A tracked progress: [ProgressWaitTask] shows it until [finish] releases the latch.
 * [onCancel] runs when the user cancels the progress.
 */
class PendingTask(val onCancel: () -> Unit) {
    /**
     * One count, so only the first finish has any effect.
     */
    private val latch = CountDownLatch(1)

    /**
     * Set from the progress task's thread; until then update does nothing.
     */
    @Volatile
    private var indicator: ProgressIndicator? = null

    @Volatile
    private var failed = false

    fun start(project: Project, heading: String, title: String?, cancellable: Boolean, totalWork: Int?) {
        ProgressWaitTask(project, heading, cancellable, this, totalWork, title).queue()
    }

    /**
     * Shows [title] and, when given, [totalWork] as a percentage, once the indicator is there.
     */
    fun update(title: String?, totalWork: Int?) {
        val indicator = indicator ?: return
        indicator.text = title
        // A totalWork of 25 shows as fraction 0.25.
        if (totalWork != null) indicator.fraction = totalWork / 100.0
    }

    /**
     * Ends the progress; a [failed] one ends as cancelled.
     */
    fun finish(failed: Boolean) {
        if (failed) {
            // Set before indicator is read, so a setIndicator running at the same time still sees
            // it and cancels.
            this.failed = true
            indicator?.cancel()
        }
        latch.countDown()
    }

    companion object {
        @JvmStatic
        fun getLatch(task: PendingTask): CountDownLatch = task.latch

        @JvmStatic
        fun setIndicator(task: PendingTask, indicator: ProgressIndicator) {
            task.indicator = indicator
            // a failed finish that came before the indicator still cancels it
            if (task.failed) indicator.cancel()
        }
    }
}
