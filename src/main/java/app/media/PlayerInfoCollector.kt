/*
 * Handles the result of loading player info. On success it stores the info, settles which episode
 * to play, and collects that episode's stream flow into a ResultCollector. Any non-Success result
 * goes to permission-denied handling.
 */
package app.media

import app.coupon2.PlaybackResult
import com.galmebex.kotlin.data.PlayerInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerInfoCollector(
    private val scope: CoroutineScope,
    private val controller: PlaybackController,
    private val episodeId: String,
    private val mediaType: String,
) : FlowCollector<PlaybackResult> {

    override suspend fun emit(value: PlaybackResult) {
        if (value is PlaybackResult.Success) {
            // A Success that carries null is reported as error 003 and is not stored.
            val info = value.value as PlayerInfo?
            if (info != null) {
                controller.setPlayerInfo(info)
                var targetEpisodeId = episodeId
                // "-1" means no episode was chosen, so the first free episode in the stored info
                // is used. If none is free, error 001 is shown, but the stream load still runs
                // with "-1".
                if (targetEpisodeId == "-1") {
                    val freeEpisode = controller.playerInfo?.episodes?.firstOrNull { it.isFree }
                    if (freeEpisode != null) {
                        targetEpisodeId = freeEpisode.id.toString()
                    } else {
                        controller.showPermissionError("播放權限判斷", "001")
                    }
                }

                val episodesFlow = controller.loadStreamFlowForEpisode(
                    playerInfo = info,
                    episodeId = targetEpisodeId,
                    mediaType = mediaType
                )

                episodesFlow.collect(
                    ResultCollector(
                        controller = controller,
                        episodeId = targetEpisodeId,
                        mediaType = mediaType,
                    )
                )
            } else {
                controller.showPermissionError("播放權限判斷", "003")
            }
        } else {
            controller.handlePermissionDenied()
        }
    }
}
