/*
 * Applies a stream-load result to the session player on the main thread. replaceCurrent chooses
 * between replacing the playlist and inserting at the front. resetPlayback decides whether
 * playback starts on success and whether listeners are told it stopped on failure.
 */
package app.media

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import app.coupon2.PlaybackResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * 處理串流載入結果：成功後將 MediaItem 插入佇列，
 * 若 resetPlayback 則透過 [MediaController] 觸發播放。
 */
internal class SessionUpdateCollector(
    private val replaceCurrent: Boolean,
    private val player: MediaController,
    private val resetPlayback: Boolean,
    private val controller: PlaybackController,
) : FlowCollector<PlaybackResult> {

    /**
     * withContext keeps these MediaController calls on the main thread, the thread the controller
     * is used from.
     */
    override suspend fun emit(value: PlaybackResult) =
        withContext(Dispatchers.Main) {
            when (value) {
                is PlaybackResult.Success -> {
                    val mediaItem = value.value as MediaItem
                    // With replaceCurrent the item replaces the playlist. Otherwise it is inserted at
                    // index 0.
                    if (replaceCurrent) {
                        player.setMediaItem(mediaItem)
                    } else {
                        player.addMediaItem(0, mediaItem)
                    }
                    if (resetPlayback) {
                        if (replaceCurrent) {
                            // A replaced playlist is prepared before it plays. An inserted item
                            // sits at index 0, so seeking to that index's default position moves
                            // playback onto it.
                            player.prepare()
                        } else {
                            player.seekToDefaultPosition(0)
                        }
                        // Both branches start playback as soon as the player is ready.
                        player.setPlayWhenReady(true)
                    }
                }

                is PlaybackResult.Error,
                is PlaybackResult.Empty -> {
                    // Error and Empty are handled alike. Listeners hear onPlaybackStopped only
                    // when a reset was requested.
                    if (resetPlayback) {
                        for (listener in controller.listeners) {
                            listener.onPlaybackStopped()
                        }
                    }
                }
            }
        }
}
