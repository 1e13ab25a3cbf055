/*
 * On a true emission, loads the stream for the stored player info and this episode, and passes
 * each result to a SessionUpdateCollector that updates the player.
 */
package app.media

import androidx.media3.session.MediaController
import com.galmebex.jinfm.JinFMApplication
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerLoadCollector(
    private val controller: PlaybackController,
    private val episodeId: String,
    private val mediaType: String,
    private val replaceCurrent: Boolean,
    private val player: MediaController,
    private val resetPlayback: Boolean,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!value) return

        // setPlayerInfo must have run before this, because a null playerInfo throws here.
        val info = controller.playerInfo!!
        // Media types containing "2B" send the account ID as the access token and others send an
        // empty one. homeType falls back to "2C".
        controller.loadStreamFlow(
            playerInfo = info,
            episodeId = episodeId,
            homeType = controller.playerInfo?.homeType ?: "2C",
            accessToken = (if (mediaType.contains("2B")) {
                JinFMApplication.getAccountIdValue()
            } else {
                ""
            })!!,
        ).collect(
            SessionUpdateCollector(
                replaceCurrent = replaceCurrent,
                player = player,
                resetPlayback = resetPlayback,
                controller = controller,
            )
        )
    }
}
