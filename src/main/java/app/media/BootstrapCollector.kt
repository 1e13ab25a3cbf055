/*
 * Chains two loads: a true emission collects the episode-list flow into a PlayerInfoCollector with
 * the same scope, episode and media type, while a false emission does nothing.
 */
package app.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class BootstrapCollector(
    private val controller: PlaybackController,
    private val listId: String,
    private val mediaType: String,
    private val replaceCurrent: Boolean,
    private val scope: CoroutineScope,
    private val episodeId: String,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!value) return

        controller.loadEpisodesFlow(listId, mediaType, replaceCurrent).collect(
            PlayerInfoCollector(
                scope = scope,
                controller = controller,
                episodeId = episodeId,
                mediaType = mediaType,
            )
        )
    }
}
