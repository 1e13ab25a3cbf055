/*
 * Wraps an Executor so that commands pass straight through to it, while release hands that same
 * executor to the supplied Consumer, which decides how it is shut down.
 */
package app.executor;

import java.util.concurrent.Executor;

import androidx.media3.common.util.Consumer;

public interface ReleasableExecutor extends Executor {
    void release();

    static ReleasableExecutor withRelease(Executor realExecutor, Consumer<Executor> action) {
        return new ReleasableExecutor() {
            @Override
            public void execute(Runnable command) { realExecutor.execute(command); }
            @Override
            public void release() { action.accept(realExecutor); }
        };
    }
}
