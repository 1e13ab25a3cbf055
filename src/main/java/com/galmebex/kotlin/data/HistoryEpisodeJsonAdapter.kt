/*
 * Reads and writes HistoryEpisode JSON objects. fromJson starts the optional properties at the
 * data class defaults rather than null. A missing key therefore just leaves the default in place,
 * and the object is built with one constructor call, with no mask or reflection. Only id, title
 * and timePosition are checked for presence, and toJson writes all six keys in the options order.
 */
package com.galmebex.kotlin.data

import app.coupon2.MediaType2
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class HistoryEpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryEpisode>() {
    private val options: JsonReader.Options = JsonReader.Options.of("episode_id", "episode_title", "episode_length", "format", "episode_position", "system_time")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * The only nullable adapter here, used just for episode_length; the other numbers go through
     * intAdapter and reject JSON null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "timeLength")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HistoryEpisode").append(')')
    }

    override fun fromJson(reader: JsonReader): HistoryEpisode {
        var id: Int? = null
        var title: String? = null
        // These three initial values repeat the data class defaults and must change with them.
        var timeLength: Int? = 0
        var formatType: Int = MediaType2.EPISODE.value
        var timePosition: Int? = null
        var systemTime: Int = 0

        reader.beginObject()
        while(reader.hasNext()) {
            val index = reader.selectName(options)
            when (index) {
                0 -> {
                    id = (intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "episode_id", reader))
                }
                1 -> {
                    title = (stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "episode_title", reader))
                }
                2 -> {
                    // An explicit null replaces the default 0, so a decoded timeLength can be
                    // null.
                    timeLength = (integerAdapter.fromJson(reader))
                }
                3 -> {
                    // Unlike episode_length, a null format throws instead of keeping the default;
                    // the same is true for system_time.
                    formatType = (intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formatType", "format", reader))
                }
                4 -> {
                    timePosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timePosition", "episode_position", reader)
                }
                5 -> {
                    systemTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime", "system_time", reader)
                }
                -1 -> {
                    // Unknown keys are consumed together with their values, so parsing continues
                    // at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"episode_id":5,"episode_title":"A","episode_position":30} yields id 5,
        // title A, timeLength 0, formatType MediaType2.EPISODE.value, timePosition 30 and
        // systemTime 0.
        return HistoryEpisode(
            id ?: throw Util.missingProperty("id", "episode_id", reader),
            title ?: throw Util.missingProperty("title", "episode_title", reader),
            timeLength,
            formatType,
            timePosition ?: throw Util.missingProperty("timePosition", "episode_position", reader),
            systemTime
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: HistoryEpisode?
    )
    {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("episode_id")
        intAdapter.toJson(writer, value_.id)
        writer.name("episode_title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("episode_length")
        integerAdapter.toJson(writer, value_.timeLength)
        writer.name("format")
        intAdapter.toJson(writer, value_.formatType)
        writer.name("episode_position")
        intAdapter.toJson(writer, value_.timePosition)
        writer.name("system_time")
        intAdapter.toJson(writer, value_.systemTime)
        writer.endObject()
    }
}
