/*
 * Applies an episode-list result on the main thread. Success hands the episode ID and list to
 * updateQueue, while Error and Empty both end in permission-denied handling.
 */
package app.media

import app.coupon2.PlaybackResult
import com.galmebex.kotlin.data.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class ResultCollector(
    private val controller: PlaybackController,
    private val episodeId: String,
    private val mediaType: String,
) : FlowCollector<PlaybackResult> {

    /**
     * Every branch runs on Dispatchers.Main, whatever dispatcher the flow emits on.
     */
    override suspend fun emit(value: PlaybackResult) = withContext(Dispatchers.Main) {
        when (value) {
            is PlaybackResult.Success -> {
                controller.updateQueue(episodeId, value.value as List<Episode>)
            }

            is PlaybackResult.Error,
            is PlaybackResult.Empty -> {
                // Only Error shows a dialog. Empty still goes through permission-denied
                // handling.
                if (value is PlaybackResult.Error) {
                    controller.showErrorDialog(value.code, mediaType)
                }
                controller.handlePermissionDenied()
            }
        }
    }
}
