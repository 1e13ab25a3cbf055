/*
 * Converts PlayHistory to and from JSON with Moshi while keeping syncTime's constructor default.
 * fromJson uses bit 0 of a mask to record whether latest_sync_time appeared, requires play_history
 * and skips other keys. If the key appeared, the normal constructor runs. Otherwise the Kotlin
 * default-argument constructor is found once by reflection, cached and passed the mask, so it
 * fills syncTime with 0.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [PlayHistory].
 */
internal class PlayHistoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlayHistory>() {
  private val options: JsonReader.Options = JsonReader.Options.of("latest_sync_time", "play_history")

  /**
   * Uses the boxed Integer type, so a JSON null is read as null instead of failing, which matches
   * the nullable syncTime.
   */
  private val syncTimeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "syncTime")

  private val playHistoryAdapter: JsonAdapter<MutableList<HistoryChannel>> =
      moshi.adapter<MutableList<HistoryChannel>>(Types.newParameterizedType(MutableList::class.java,
      HistoryChannel::class.java), emptySet(), "playHistory")

  @Volatile
  private var constructorRef: Constructor<PlayHistory>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "PlayHistory" + ")"

  override fun fromJson(reader: JsonReader): PlayHistory {
    var syncTime: Int? = null
    var playHistory: MutableList<HistoryChannel>? = null
    // -1 sets every bit, meaning each defaulted parameter still needs its default. Only bit 0, for
    // syncTime, is used here.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          syncTime = syncTimeAdapter.fromJson(reader)
          // Marks syncTime as present so its default is not applied.
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        1 -> playHistory = (playHistoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playHistory", "play_history", reader))
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"latest_sync_time":null,"play_history":[]} clears bit 0 and takes this branch, so
    // syncTime stays null. Leaving out the key keeps mask0 at -1 and goes to the default
    // constructor, which gives 0.
    return if (mask0 == 0xFFFFFFFE.toInt()) {
      PlayHistory(
          syncTime = syncTime,
          playHistory = playHistory ?: throw Util.missingProperty("playHistory", "play_history", reader)
      )
    } else {
      @Suppress("DEPRECATION")
      val localConstructor: Constructor<PlayHistory> = this.constructorRef ?:
          PlayHistory::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          MutableList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          syncTime,
          playHistory ?: throw Util.missingProperty("playHistory", "play_history", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PlayHistory?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latest_sync_time")
    syncTimeAdapter.toJson(writer, value.syncTime)
    writer.name("play_history")
    playHistoryAdapter.toJson(writer, value.playHistory)
    writer.endObject()
  }
}
