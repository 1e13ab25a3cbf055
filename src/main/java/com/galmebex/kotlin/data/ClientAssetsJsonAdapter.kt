/*
 * Converts ClientAssets to and from JSON with Moshi. fromJson reads the four integer keys into
 * nullable locals and skips unknown keys. It then builds the object and throws if any key was
 * absent. Because the class has no defaults, no bitmask or reflective constructor is needed.
 * toJson writes all four keys in a fixed order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A `JsonAdapter` for [ClientAssets] with Moshi.
 */
@Suppress("unused")
class ClientAssetsJsonAdapter(moshi: Moshi) : JsonAdapter<ClientAssets>() {

  /**
   * Each name's index selects the matching branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "channel_id",
      "total_copy",
      "borrow_records_count")

  /**
   * All four fields are Int, so one adapter serves all of them.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  override fun fromJson(reader: JsonReader): ClientAssets {
    // Null here means the key has not been seen yet. An explicit JSON null is rejected earlier,
    // when the value is read.
    var id: Int? = null
    var channelId: Int? = null
    var totalCopy: Int? = null
    var borrowRecordCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // If a key repeats, the later value overwrites the earlier one.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          channelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
              "channel_id", reader)
        }
        2 -> {
          totalCopy = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCopy",
              "total_copy", reader)
        }
        3 -> {
          borrowRecordCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "borrowRecordCount", "borrow_records_count", reader)
        }
      }
    }
    reader.endObject()
    // Each missing key raises missingProperty with both names. For example, an object without
    // total_copy fails here even after the other three keys were read.
    return ClientAssets(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        channelId = channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
        totalCopy = totalCopy ?: throw Util.missingProperty("totalCopy", "total_copy", reader),
        borrowRecordCount = borrowRecordCount ?: throw Util.missingProperty("borrowRecordCount",
            "borrow_records_count", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ClientAssets?) {
    // Null input throws; wrap the adapter with nullSafe() to write null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("channel_id")
    intAdapter.toJson(writer, value.channelId)
    writer.name("total_copy")
    intAdapter.toJson(writer, value.totalCopy)
    writer.name("borrow_records_count")
    intAdapter.toJson(writer, value.borrowRecordCount)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("ClientAssets").append(')')
  }
}
