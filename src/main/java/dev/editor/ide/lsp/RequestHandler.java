/*
 * Declares the operations that manage progress work keyed by a token that is either a string or an
 * integer: starting, updating, finishing or cancelling one, or cancelling all.
 */
package dev.editor.ide.lsp;

import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Handles progress notifications keyed by their progress token.
 */
public interface RequestHandler {
   void completeServerRequest(Either<String, Integer> token);

   void startClientRequest(Either<String, Integer> token, String heading, String title, boolean cancellable, Integer totalWork);

   void updateProgress(Either<String, Integer> token, String title, boolean indeterminate, Integer totalWork);

   void finishRequest(Either<String, Integer> token, String result);

   void cancelRequest(Either<String, Integer> token);

   void cancelAll();
}
