/*
 * Converts AnnouncementCategory to and from a JSON object with the keys id and title. fromJson
 * walks the object's names through the options table, decodes each known value with the Int or
 * String delegate, and skips anything else. It builds the object only after the closing brace.
 * toJson writes both keys in a fixed order and refuses a null value.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnnouncementCategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AnnouncementCategory>() {
  /**
   * Index order here sets the when branches: 0 is id and 1 is title, while selectName returns -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AnnouncementCategory").append(')')
  }

  override fun fromJson(reader: JsonReader): AnnouncementCategory {
    var id: Int? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            id = intAdapter.fromJson(reader)
            // An explicit JSON null for id fails at once, while a key that never appears is caught
            // later by missingProperty.
            if (id == null) {
                throw Util.unexpectedNull("id", "id", reader)
            }
        }

        1 -> {
            title = stringAdapter.fromJson(reader)
            if (title == null) {
                throw Util.unexpectedNull("title", "title", reader)
            }
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key repeats, the last value read wins, because each branch simply overwrites its local.
    return AnnouncementCategory(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )

  }

  override fun toJson(writer: JsonWriter, value_: AnnouncementCategory?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
