/*
 * Runs a queue of episode downloads in which at most one MediaLoadTask is handed to
 * DownloadTaskManager at a time. enqueue builds a task and parks it in pending, and start moves
 * the oldest pending task into running. The task's TaskListener then finishes it and calls start
 * again, so the queue drains one task after another. cancel, cancelAll, remove and the listener
 * callbacks share pending, episodes, running and runningId. Callers must call start after enqueue,
 * since enqueue alone starts nothing.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;

import app.api.MediaLoadTask;
import app.download.DownloadTaskManager;

import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The download queue behind the hint bar ("completed / total"): episodes are queued with enqueue,
 * downloaded one at a time by MediaLoadTask through the DownloadTaskManager, and every step is
 * reported to the Listener on the main thread.
 */
public class PlaybackHintController {

    public interface Listener {
        void onQueued(int id);

        void onError(String message, int code, int id);

        void onFailed(int id);

        void onCompleted(int id, boolean success);

        void onCancelled(boolean all, int id);
    }

    private Listener listener;
    /**
     * Insertion order is kept, so start always takes the task queued earliest.
     */
    private final Map<Integer, MediaLoadTask> pending = new LinkedHashMap<>();
    /**
     * Holds each queued or running episode until its result is handled, so its downloading flag
     * can be reset. A failed episode stays here until remove is called.
     */
    private final Map<Integer, Episode> episodes = new LinkedHashMap<>();
    private MediaLoadTask running;
    /**
     * -1 while nothing runs.
     */
    private int runningId = -1;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Queues the download of episode; an episode already queued or downloading is not queued again.
     * index is the episode's position in the channel's list.
     */
    public void enqueue(String channelId, int index, Episode episode) {
        int id = episode.getId();
        if (contains(id)) {
            return;
        }
        // channelId must parse as an int; otherwise parseInt throws before anything is queued.
        MediaLoadTask task = new MediaLoadTask(episode.getHomeType(), Integer.parseInt(channelId), episode);
        task.setListener(new TaskListener(id));
        episode.setDownloading(true);
        pending.put(id, task);
        episodes.put(id, episode);
        if (listener != null) {
            listener.onQueued(id);
        }
    }

    /**
     * Starts the next queued download unless one is running.
     */
    public void start() {
        if (running != null || pending.isEmpty()) {
            return;
        }
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        // Without a manager the queue is left as it is, and a later start can try again.
        if (manager == null) {
            return;
        }
        Map.Entry<Integer, MediaLoadTask> next = pending.entrySet().iterator().next();
        pending.remove(next.getKey());
        runningId = next.getKey();
        running = next.getValue();
        manager.run(running);
    }

    public boolean hasTasks() {
        return running != null || !pending.isEmpty();
    }

    public boolean contains(int id) {
        return runningId == id || pending.containsKey(id);
    }

    /**
     * Forgets the download of id (its result has been handled).
     */
    public void remove(int id) {
        pending.remove(id);
        Episode episode = episodes.remove(id);
        if (episode != null) {
            episode.setDownloading(false);
        }
    }

    public void cancel(int id) {
        MediaLoadTask task = pending.remove(id);
        // An id that is not pending may be the running task. That task is released from the
        // manager first, so the start below can run the next one.
        if (task == null && runningId == id) {
            task = running;
            finishRunning();
        }
        if (task == null) {
            return;
        }
        task.cancel(true);
        remove(id);
        if (listener != null) {
            listener.onCancelled(false, id);
        }
        start();
    }

    public void cancelAll() {
        // Copied first because the maps are cleared after the tasks are cancelled.
        List<MediaLoadTask> tasks = new ArrayList<>(pending.values());
        if (running != null) {
            tasks.add(running);
        }
        for (MediaLoadTask task : tasks) {
            task.cancel(true);
        }
        pending.clear();
        finishRunning();
        for (Episode episode : episodes.values()) {
            episode.setDownloading(false);
        }
        episodes.clear();
        if (listener != null) {
            listener.onCancelled(true, -1);
        }
    }

    private void finishRunning() {
        if (running != null && DownloadTaskManager.getInstance() != null) {
            DownloadTaskManager.getInstance().finished(running);
        }
        running = null;
        runningId = -1;
    }

    /**
     * Reports one task's results under the id it was queued with, then starts the next one.
     */
    private class TaskListener implements MediaLoadTask.MediaLoadListener {
        private final int id;
        // Every result is handled on the main thread.
        private final Handler main = new Handler(Looper.getMainLooper());

        TaskListener(int id) {
            this.id = id;
        }

        /**
         * A task that was cancelled or has already finished no longer matches runningId, so its
         * late results are dropped.
         */
        private boolean isCurrent() {
            return runningId == id;
        }

        /**
         * An HTTP error is only reported; the task stays running until onFailure or onComplete.
         */
        @Override
        public void onHttpError(String episodeKey, int errorCode, int episodeId) {
            main.post(() -> {
                if (listener != null) {
                    listener.onError(episodeKey, errorCode, id);
                }
            });
        }

        @Override
        public void onFailure(int episodeId) {
            main.post(this::failed);
        }

        private void failed() {
            if (!isCurrent()) {
                return;
            }
            finishRunning();
            if (listener != null) {
                listener.onFailed(id);
            }
            start();
        }

        @Override
        public void onComplete(int episodeId) {
            if (!isCurrent()) {
                return;
            }
            finishRunning();
            Episode episode = episodes.remove(id);
            // Success means the task reported the same episode it was queued for. Queued as 42 and
            // completed with 42 gives true; any other id gives false.
            boolean success = episodeId == id;
            if (episode != null) {
                episode.setDownloading(false);
                episode.setDownload(success);
            }
            if (listener != null) {
                listener.onCompleted(id, success);
            }
            start();
        }

        /**
         * Start and progress are not passed on to the Listener.
         */
        @Override
        public void onStart(int episodeId) {
        }

        @Override
        public void onProgress(Media media) {
        }
    }
}
