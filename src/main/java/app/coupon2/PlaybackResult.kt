package app.coupon2

/**
 * The result of a playback load (player info, an episode's stream, the downloaded episodes):
 * Success with the value, Error with the server's status code, or Empty when nothing came back.
 */
sealed class PlaybackResult {
    data class Success(val value: Any?) : PlaybackResult()

    data class Error(val code: Int, val value: Any?) : PlaybackResult()

    data class Empty(val value: Any?) : PlaybackResult()
}
