package app.media

import androidx.media3.session.I_2
import coupon2.LoadResult
import i0.z_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * 處理串流載入結果：成功後將 MediaItem 插入佇列，
 * 若 resetPlayback 則透過 [I_2] 觸發播放。
 */
internal class SessionUpdateCollector(
    private val replaceCurrent: Boolean,
    private val player: I_2,
    private val resetPlayback: Boolean,
    private val controller: PlaybackController,
) : FlowCollector<LoadResult<*>> {

    /**
     * Every player call below runs on Dispatchers.Main.
     */
    override suspend fun emit(value: LoadResult<*>) =
        withContext(Dispatchers.Main) {
            when (value) {
                is LoadResult.Success -> {
                    val mediaItem = value.value as z_2
                    // With replaceCurrent the item goes through O0. Otherwise it is inserted at
                    // index 0 through N0.
                    if (replaceCurrent) {
                        player.O0(mediaItem)
                    } else {
                        player.N0(0, mediaItem)
                    }
                    // Playback is started only when resetPlayback is set. Without it the item is
                    // queued but nothing is started.
                    if (resetPlayback) {
                        if (replaceCurrent) {
                            player.A()
                        } else {
                            player.l()
                        }
                        player.z(true)
                    }
                }

                is LoadResult.Failure,
                is LoadResult.Loading -> {
                    // Failure and Loading are handled alike. Listeners hear onPlaybackStopped only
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
