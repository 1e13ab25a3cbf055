/*
 * Describes one course as analytics parameters: toBundle maps each field to a fixed snake_case
 * key, passes the map through filterValid and converts the result into an Android Bundle.
 */
package app.analytics

import android.os.Bundle

data class GaCourse @JvmOverloads constructor(
    private val courseType: String,
    private val courseForm: String,
    private val courseId: String,
    private val courseTitle: String,
    private val contentAuthor: String,
    private val storyTitle: String? = "",
    private val videoTitle: String? = "",
    private val audioCategory: String? = "",
) {
    fun toBundle(): Bundle {
        return (
            mapOf(
                "course_type" to courseType,
                "course_form" to courseForm,
                "course_id" to courseId,
                "course_title" to courseTitle,
                "content_author" to contentAuthor,
                "story_title" to storyTitle,
                "video_title" to videoTitle,
                "audio_category" to audioCategory,
            )
        ).filterValid().toBundle()
    }
}
