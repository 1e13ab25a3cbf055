/*
 * Declares a closable unit of work whose execute takes a flag, a two-argument function and a
 * continuation.
 */
package session;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

public interface Transaction extends AutoCloseable {
    Object execute(boolean z, Function2 coroutineScope, Continuation continuation);

    @Override
    void close();
}
