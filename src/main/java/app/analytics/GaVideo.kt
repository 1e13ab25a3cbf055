/*
 * Packs one video playback report into analytics parameters and drops any field holding an empty
 * string, so only filled values reach the Bundle.
 */
package app.analytics

import android.os.Bundle

data class GaVideo(
    private val videoUrl: String,
    private val videoId: String,
    private val videoCategory: String,
    private val videoCurrentTime: String,
    private val videoDuration: String,
    private val videoPercentage: String
) {
    /**
     * Constant and non-empty, so filterValid always keeps video_provider in the Bundle.
     */
    private val videoProvider = "AUDIOAPP"

    fun toBundle(): Bundle {
        val map: Map<String, Any> = mapOf(
            "video_provider" to videoProvider,
            "video_url" to videoUrl,
            "video_id" to videoId,
            "video_category" to videoCategory,
            "video_current_time" to videoCurrentTime,
            "video_duration" to videoDuration,
            "video_percent" to videoPercentage
        ).filterValid()
        return map.toBundle()
    }
}
