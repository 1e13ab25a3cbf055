/*
 * Reads and writes PostHistory JSON through Moshi, using one shared Int adapter and one String
 * adapter. fromJson tracks in a bitmask which of the three keys with defaults appeared. channel_id
 * and episode_id get no bit because they have no default, and their presence is checked only after
 * the whole object is consumed. When all three optional keys appear it calls the constructor
 * directly; otherwise a cached constructor found by reflection applies the Kotlin defaults for the
 * missing ones.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PostHistoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PostHistory>() {
  /**
   * Each name's index is the number its when branch in fromJson matches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "episode_id",
      "episode_position", "tap_from", "system_time")

  /**
   * Shared by channelId, episodeId, timePosition and systemTime.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "channelId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "homeType")

  @Volatile
  private var cachedConstructor: Constructor<PostHistory>? = null

  override fun fromJson(reader: JsonReader): PostHistory? {
    // channelId and episodeId start as null so their absence can be detected after parsing; the
    // optional fields rely on the mask for that instead.
    var channelId: Int? = null
    var episodeId: Int? = null
    var timePosition: Int? = 0
    var homeType: String? = null
    var systemTime: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // No mask bit is cleared here because this parameter has no default.
        0 -> {
          channelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
              "channel_id", reader)
        }
        1 -> {
          episodeId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodeId",
              "episode_id", reader)
        }
        2 -> {
          timePosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timePosition",
              "episode_position", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          homeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("homeType",
              "tap_from", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          systemTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime",
              "system_time", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 has only bits 2, 3 and 4 cleared, so it matches when episode_position, tap_from
    // and system_time were all present; bits 0 and 1 are never touched. For example, a missing
    // tap_from leaves 0xffffffeb, and the other branch then gives homeType its default "2C".
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with reflection defaults are non-nullable, we can call the
      // constructor directly
      return PostHistory(
          channelId = channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),
          episodeId = episodeId ?: throw Util.missingProperty("episodeId", "episode_id", reader),
          timePosition = timePosition as Int,
          homeType = homeType as String,
          systemTime = systemTime as Int
      )
    } else {
      // We use the "defaults" constructor as a way to create instances using Kotlin default
      // parameter values where available.
      // We use a local variable to reduce synchronization overhead.
      val constructor = this.cachedConstructor
          ?: PostHistory::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // A missing channel_id or episode_id throws missingProperty while the arguments are
      // evaluated, before the constructor runs. homeType may still be null here; the constructor
      // replaces it with the default because its bit 3 is set.
      return constructor.newInstance(
          channelId ?: throw Util.missingProperty("channelId", "channel_id", reader),// channelId: kotlin.Int
          episodeId ?: throw Util.missingProperty("episodeId", "episode_id", reader),// episodeId: kotlin.Int
          timePosition,                            // timePosition: kotlin.Int
          homeType,                                // homeType: kotlin.String
          systemTime,                              // systemTime: kotlin.Int
          mask0,                                   // mask0
          null                                     // constructorMarker: kotlin.jvm.internal.DefaultConstructorMarker
      )
    }
  }

  /**
   * A null value is refused rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: PostHistory?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all five keys every time, default values included.
    writer.beginObject()
    writer.name("channel_id")
    intAdapter.toJson(writer, value_.channelId)
    writer.name("episode_id")
    intAdapter.toJson(writer, value_.episodeId)
    writer.name("episode_position")
    intAdapter.toJson(writer, value_.timePosition)
    writer.name("tap_from")
    stringAdapter.toJson(writer, value_.homeType)
    writer.name("system_time")
    intAdapter.toJson(writer, value_.systemTime)
    writer.endObject()
  }

  /**
   * The capacity of 33 is exactly the length of GeneratedJsonAdapter(PostHistory).
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("PostHistory").append(')')
  }
}
