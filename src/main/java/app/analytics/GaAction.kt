package app.analytics

import android.os.Bundle

/**
 * The audio parameters of a player action event: what was done, where in the audio, its length and
 * the stream URL. Empty and null values are left out.
 */
data class GaAction(
    private val audioAction: String?,
    private val audioCurrentTime: String?,
    private val audioDuration: String?,
    private val audioUrl: String?,
) {
    private val audioProvider = "AUDIOAPP"

    fun toBundle(): Bundle {
        return (
            mapOf(
                "audio_provider" to audioProvider,
                "audio_action" to audioAction,
                "audio_current_time" to audioCurrentTime,
                "audio_duration" to audioDuration,
                "audio_url" to audioUrl,
            )
        ).filterValid().toBundle()
    }
}
