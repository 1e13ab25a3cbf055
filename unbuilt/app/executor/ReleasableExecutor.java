package app.executor;

import java.util.concurrent.Executor;

import app.util.ReleaseAction;

public interface ReleasableExecutor extends Executor {
    void release();

    /**
     * Wraps an executor so execute() just forwards, while release() passes that same executor to
     * the given action.
     */
    static ReleasableExecutor withRelease(Executor realExecutor, ReleaseAction action) {
        return new ReleasableExecutor() {
            @Override
            public void execute(Runnable command) { realExecutor.execute(command); }
            @Override
            public void release() { action.accept(realExecutor); }
        };
    }
}
