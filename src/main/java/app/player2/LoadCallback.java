package app.player2;

/**
 * Told by AreaLoader when a network load has finished, whether it succeeded or not.
 */
public interface LoadCallback {
    void onLoadFinished();
}
