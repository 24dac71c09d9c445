/*
 * Maps each progress token to one PendingTask in a concurrent map and routes the RequestHandler
 * calls to that task. getOrCreateTask builds a task whose completion action removes its entry and,
 * only for server-initiated tokens, passes the token to the callback. Finishing or cancelling
 * removes the entry before finishing the task.
 */
package dev.editor.ide.lsp;

import com.intellij.openapi.project.Project;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Tracks client- and server-initiated progress tasks by their token and notifies the
 * callback when a server-initiated task completes.
 */
public final class RequestTracker implements RequestHandler {

    private final Project project;
    private final Function1<Either<String, Integer>, Unit> callback;

    private final ConcurrentHashMap<Either<String, Integer>, PendingTask> pendingTasks;

    @SuppressWarnings("unchecked")
    public RequestTracker(Project project, Function1<? super Either<String, Integer>, Unit> callback) {
        this.project = project;
        this.callback = (Function1<Either<String, Integer>, Unit>) (Function1) callback;
        this.pendingTasks = new ConcurrentHashMap<>();
    }

    public Project getProject() {
        return project;
    }

    public Function1<Either<String, Integer>, Unit> getCallback() {
        return callback;
    }

    public boolean isIdle() {
        return pendingTasks.isEmpty();
    }

    public int pendingCount() {
        return pendingTasks.size();
    }

    @Override
    public void completeServerRequest(Either<String, Integer> token) {
        // Only registers the token; an existing task for it keeps its original initiator and
        // completion action.
        getOrCreateTask(token, Initiator.ServerInitiated);
    }

    @Override
    public void startClientRequest(
        Either<String, Integer> token,
        String heading,
        String title,
        boolean cancellable,
        Integer totalWork
    ) {
        final PendingTask pendingTask = getOrCreateTask(token, Initiator.ClientInitiated);
        // A token already registered by completeServerRequest reuses that task, so its completion
        // still invokes the callback.
        pendingTask.start(project, heading, title, cancellable, totalWork);
    }

    @Override
    public void updateProgress(
        Either<String, Integer> token,
        String title,
        boolean indeterminate,
        Integer totalWork
    ) {
        PendingTask task = pendingTasks.get(token);
        // Updates for unknown or already removed tokens are ignored.
        if (task != null) task.update(title, totalWork);
    }

    @Override
    public void finishRequest(Either<String, Integer> token, String result) {
        removeTask(token, /*failed*/ false);
    }

    @Override
    public void cancelRequest(Either<String, Integer> token) {
        removeTask(token, /*failed*/ true);
    }

    @Override
    public void cancelAll() {
        try {
            // The finally block empties the map even if finishing one task throws; tasks here are
            // finished as not failed.
            pendingTasks.values().forEach(t -> t.finish(false));
        } finally {
            pendingTasks.clear();
        }
    }

    private PendingTask getOrCreateTask(Either<String, Integer> token, Initiator initiator) {
        // computeIfAbsent creates at most one task per token even under concurrent calls.
        return pendingTasks.computeIfAbsent(token, tok ->
            new PendingTask(() -> {
                removeTask(tok, /*failed*/ false);
                if (initiator == Initiator.ServerInitiated) {
                    callback.invoke(tok);
                }
                return Unit.INSTANCE;
            }));
    }

    /**
     * The task is finished only by the caller whose remove returned it, so repeating finish or
     * cancel for a token does nothing.
     */
    private void removeTask(Either<String, Integer> token, boolean failed) {
        PendingTask task = pendingTasks.remove(token);
        if (task != null) {
            task.finish(failed);
        }
    }
}
