/*
 * Reads and writes HistoryChannel JSON objects keyed channel_id, channel_title, channel_image,
 * tap_from and episodes. fromJson collects values by options index into nullable locals and skips
 * unknown keys. It then checks that the required keys arrived before building the object, and
 * toJson writes all five keys in that same order. The episodes list goes through a
 * List<HistoryEpisode> adapter obtained from moshi, so each element is handled by whatever adapter
 * moshi supplies for HistoryEpisode.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class HistoryChannelJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryChannel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "channel_title", "channel_image", "tap_from", "episodes")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * The list type is built with Types because a class literal cannot carry the element type.
     */
    private val episodesAdapter: JsonAdapter<List<HistoryEpisode>> = moshi.adapter(Types.newParameterizedType(List::class.java, HistoryEpisode::class.java), emptySet(), "episodes")

    /**
     * The capacity 36 equals the length of the produced text.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HistoryChannel").append(')')
    }

    override fun fromJson(reader: JsonReader): HistoryChannel {
        var id: Int? = null
        var title: String? = null
        var coverImage: String? = null
        var homeType: String? = null
        var episodes: List<HistoryEpisode>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            when (index) {
                0 -> id = (intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "channel_id", reader))
                1 -> title = (stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "channel_title", reader))
                2 -> coverImage = (stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coverImage", "channel_image", reader))
                // tap_from may be missing but not null: an explicit null throws here instead of
                // taking the default.
                3 -> homeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("homeType", "tap_from", reader)
                4 -> episodes = (episodesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodes", "episodes", reader))
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id, title, coverImage or episodes throws missingProperty. homeType falls back
        // to "2C", a copy of the data class default that must be changed alongside it.
        return HistoryChannel(
            id ?: throw Util.missingProperty("id", "channel_id", reader),
            title ?: throw Util.missingProperty("title", "channel_title", reader),
            coverImage ?: throw Util.missingProperty("coverImage", "channel_image", reader),
            homeType ?: "2C",
            episodes ?: throw Util.missingProperty("episodes", "episodes", reader)
        )
    }

    /**
     * A null value throws before anything is written.
     */
    override fun toJson(writer: JsonWriter, value_: HistoryChannel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("channel_id")
            intAdapter.toJson(writer, value_.id)
            writer.name("channel_title")
            stringAdapter.toJson(writer, value_.title)
            writer.name("channel_image")
            stringAdapter.toJson(writer, value_.coverImage)
            writer.name("tap_from")
            stringAdapter.toJson(writer, value_.homeType)
            writer.name("episodes")
            episodesAdapter.toJson(writer, value_.episodes)
            writer.endObject()
        }
    }
}
