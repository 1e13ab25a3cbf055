package app.media

import androidx.media3.session.MediaController
import kotlinx.coroutines.delay

internal suspend fun loadingPollLoop(player: MediaController, controller: PlaybackController) {
    // Returns at once unless isLoading or isPlaying is true.
    if (!player.isLoading && !player.isPlaying) return
    delay(1000L)
    while (true) {
        controller.notifyAllListenersProgress()

        // Only the first pass that finds the flag false preloads adjacent episodes. The flag then
        // stays set.
        if (!controller.isAdjacentPreloaded) {
            controller.isAdjacentPreloaded = true
            controller.preloadAdjacentEpisodes()
        }

        val currentEpisode = controller.currentEpisode
        val progressText = controller.getEpisodeProgressLabel(currentEpisode)

        if (progressText.isNotEmpty()) {
            controller.reportProgress(currentEpisode, progressText)
        }

        // Polls once a second until both isLoading and isPlaying are false.
        if (player.isLoading || player.isPlaying) {
            delay(1000L)
        } else {
            break
        }
    }
}
