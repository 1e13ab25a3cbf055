package app.player2;

/**
 * Told by AreaLoader when a load has finished, whether it succeeded or not; offline, right after
 * the cache is read.
 */
public interface LoadCallback {
    void onLoadFinished();
}
