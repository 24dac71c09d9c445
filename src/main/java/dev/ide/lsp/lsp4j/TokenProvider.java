/*
 * Supplies tokens one at a time, each either a string or an integer.
 */
package dev.ide.lsp.lsp4j;

import org.eclipse.lsp4j.jsonrpc.messages.Either;

public interface TokenProvider {

  Either<String, Integer> nextToken();

}
