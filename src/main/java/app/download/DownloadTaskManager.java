package app.download;

import android.content.Context;

import app.api.MediaLoadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the episode downloads (MediaLoadTask) one after another on its own thread. MainActivity
 * creates it on start and releases it on destroy; the download queue (PlaybackHintController)
 * hands each task to the manager that is alive.
 */
public class DownloadTaskManager {

    private static DownloadTaskManager current;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<MediaLoadTask> tasks = new ArrayList<>();

    public DownloadTaskManager(Context context) {
        this.context = context.getApplicationContext();
        current = this;
    }

    /**
     * The manager created last that is not released yet, or null.
     */
    public static DownloadTaskManager getInstance() {
        return current;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Starts the task behind the ones already running. A released manager runs nothing.
     */
    public void run(MediaLoadTask task) {
        if (executor.isShutdown()) {
            return;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
        task.executeOnExecutor(executor);
    }

    /**
     * Called when a task has ended (completed, failed or cancelled).
     */
    public void finished(MediaLoadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /**
     * Cancels every task not finished yet and stops the thread.
     */
    public void release() {
        synchronized (tasks) {
            for (MediaLoadTask task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }
}
