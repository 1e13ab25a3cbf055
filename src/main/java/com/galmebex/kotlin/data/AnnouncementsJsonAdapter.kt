/*
 * Reads and writes Announcements as a JSON object with six keys, delegating ints, strings and the
 * nested category to adapters fetched once from Moshi when this adapter is built. fromJson keeps
 * one nullable local per property and fills them as names are matched, in whatever order they
 * arrive. It skips unknown names and constructs the object only after endObject. A missing key or
 * an explicit null throws an error that names both the Kotlin property and the JSON key.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnnouncementsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Announcements>() {
  /**
   * Positions 0 to 5 in this list are the branch numbers in fromJson. Keys must stay in the JSON
   * spelling, such as starts_at, not the Kotlin property names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "title", "content", "overview", "starts_at", "announcement_category")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  /**
   * One String delegate is shared by title, content, overview and starts_at.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * The nested category is decoded inside this object's stream, so its own missing or null fields
   * fail the whole announcement.
   */
  private val announcementCategoryAdapter: JsonAdapter<AnnouncementCategory> =
      moshi.adapter(AnnouncementCategory::class.java, emptySet(),
      "announcementCategory")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("Announcements").append(')') }

  /**
   * Locals start as null so that "never seen" can be told apart from a real value once the loop
   * ends.
   */
  override fun fromJson(reader: JsonReader): Announcements {
    var id: Int? = null
    var title: String? = null
    var content: String? = null
    var overview: String? = null
    var startAt: String? = null
    var announcementCategory: AnnouncementCategory? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            id = intAdapter.fromJson(reader)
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

        2 -> {
            content = stringAdapter.fromJson(reader)
            if (content == null) {
                throw Util.unexpectedNull("content", "content", reader)
            }
        }

        3 -> {
            overview = stringAdapter.fromJson(reader)
            if (overview == null) {
                throw Util.unexpectedNull("overview", "overview", reader)
            }
        }

        // starts_at is kept as an unparsed string, and the error reports the property startAt
        // against the JSON key starts_at.
        4 -> {
            startAt = stringAdapter.fromJson(reader)
            if (startAt == null) {
                throw Util.unexpectedNull("startAt", "starts_at", reader)
            }
        }

        5 -> {
            announcementCategory = announcementCategoryAdapter.fromJson(reader)
            if (announcementCategory == null) {
                throw Util.unexpectedNull("announcementCategory",
                "announcement_category", reader)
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
    // Each ?: throw turns a key that was never seen into a missing-property error. For example, an
    // object lacking starts_at fails here naming startAt and starts_at, even though every other
    // field was read.
    return Announcements(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title",
            reader),
        content = content ?: throw Util.missingProperty("content",
            "content", reader),
        overview = overview ?: throw Util.missingProperty("overview",
            "overview", reader),
        startAt = startAt ?: throw Util.missingProperty("startAt",
            "starts_at", reader),
        announcementCategory = announcementCategory ?: throw
            Util.missingProperty("announcementCategory",
        "announcement_category", reader)
    )

  }

  /**
   * Keys are written in the same order and spelling as the options table, so the output parses
   * back through fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: Announcements?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("overview")
    stringAdapter.toJson(writer, value_.overview)
    writer.name("starts_at")
    stringAdapter.toJson(writer, value_.startAt)
    writer.name("announcement_category")
    announcementCategoryAdapter.toJson(writer,
        value_.announcementCategory)
    writer.endObject()
  }
}
