/*
 * Reads and writes OrderEpisodes as a JSON object through Moshi, using one String adapter for both
 * fields. fromJson gathers id and title into nullable locals while scanning names, and skips
 * unknown keys together with their values. It builds the record after endObject, throwing if
 * either field is absent or explicitly null. toJson emits id and then title, and refuses a null
 * value.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderEpisodesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderEpisodes>() {
  /**
   * selectName returns 0 for id and 1 for title, and these are the indices used by the when in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun fromJson(reader: JsonReader): OrderEpisodes {
    var id: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OrderEpisodes(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OrderEpisodes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }

  /**
   * 35 is the exact output length: 21 prefix characters, 13 for the name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("OrderEpisodes").append(')')
    }
}
