package session;

import D5.p_2;

import u5.f_2;

/**
 * close() declares no checked exception, so try-with-resources needs no catch.
 */
public interface Transaction extends AutoCloseable {
    Object execute(boolean z, p_2 coroutineScope, f_2 continuation);

    @Override
    void close();
}
