/*
 * Converts ClientAsset to and from JSON with Moshi. fromJson matches each key against options by
 * index and reads the value with the matching sub-adapter. It records in a bitmask which of the
 * seven fields appeared. When all of them are present it calls the constructor directly. Otherwise
 * it calls the synthetic defaults constructor by reflection, so missing fields get their Kotlin
 * defaults. toJson always writes all seven keys in a fixed order.
 */
package com.galmebex.kotlin.data

import app.coupon2.GroupingType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

/**
 * A `JsonAdapter` for [ClientAsset] with Moshi.
 */
@Suppress("unused")
class ClientAssetJsonAdapter(moshi: Moshi) : JsonAdapter<ClientAsset>() {

  /**
   * The position of each name is the index that selectName returns, so this order must match
   * branches 0 to 6 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "channel_id",
      "starts_at",
      "ends_at",
      "title",
      "imgCover",
      "grouping")

  /**
   * This single Int adapter also reads and writes channel_id.
   */
  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "startAt")

  private val groupingAdapter: JsonAdapter<GroupingType> =
      moshi.adapter(GroupingType::class.java, emptySet(), "grouping")

  /**
   * The reflective constructor lookup is done once and reused, and Volatile publishes it to other
   * threads. A race only repeats the lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<ClientAsset>? = null

  override fun fromJson(reader: JsonReader): ClientAsset {
    // These start at 0 instead of null, but the mask, not these values, decides whether a default
    // applies.
    var id: Int? = 0
    var channelId: Int? = 0
    var startAt: String? = null
    var endAt: String? = null
    var title: String? = null
    var imgCover: String? = null
    var grouping: GroupingType? = null
    // The mask starts with all bits set (-1). Bits 0 to 6 stand for id through grouping, and each
    // bit is cleared when its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, so extra server fields do not
          // fail parsing.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here rather than falling back to the default.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x000001.inv()
        }
        1 -> {
          channelId = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
              "channel_id", reader)
          mask0 = mask0 and 0x000002.inv()
        }
        2 -> {
          startAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAt",
              "starts_at", reader)
          mask0 = mask0 and 0x000004.inv()
        }
        3 -> {
          endAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endAt", "ends_at",
              reader)
          mask0 = mask0 and 0x000008.inv()
        }
        4 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0x000010.inv()
        }
        5 -> {
          imgCover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imgCover",
              "imgCover", reader)
          mask0 = mask0 and 0x000020.inv()
        }
        6 -> {
          grouping = groupingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("grouping",
              "grouping", reader)
          mask0 = mask0 and 0x000040.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared, meaning every key was seen. For example,
    // JSON with only id and title leaves the mask at 0xffffffee, which takes the reflective
    // branch.
    return if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      ClientAsset(
          id = id!!,
          channelId = channelId!!,
          startAt = startAt!!,
          endAt = endAt!!,
          title = title!!,
          imgCover = imgCover!!,
          grouping = grouping!!)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = this.cachedConstructor ?: ClientAsset::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          GroupingType::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.cachedConstructor = it }
      // The mask tells the synthetic constructor which parameters to replace with defaults. The 0
      // and null values passed in those slots are ignored, and the trailing null fills the marker
      // parameter.
      localConstructor.newInstance(
          id ?: 0,
          channelId ?: 0,
          startAt,
          endAt,
          title,
          imgCover,
          grouping,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ClientAsset?) {
    // Null is rejected; callers wanting null output must use nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Defaults are written like any other value, and the key names match options, so the output
    // reads back into an equal object.
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("channel_id")
    idAdapter.toJson(writer, value.channelId)
    writer.name("starts_at")
    stringAdapter.toJson(writer, value.startAt)
    writer.name("ends_at")
    stringAdapter.toJson(writer, value.endAt)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("imgCover")
    stringAdapter.toJson(writer, value.imgCover)
    writer.name("grouping")
    groupingAdapter.toJson(writer, value.grouping)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("ClientAsset").append(')')
  }
}
