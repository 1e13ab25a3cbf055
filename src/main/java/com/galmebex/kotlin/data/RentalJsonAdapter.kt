/*
 * Converts Rental objects to and from JSON objects with Moshi, mapping nine JSON keys to
 * constructor parameters. fromJson reads keys in any order and records which ones were seen in a
 * bitmask. When all nine appeared it calls the plain constructor; otherwise it calls the Kotlin
 * defaults constructor, found by reflection and cached. toJson writes the same nine keys in a
 * fixed order. Both directions reuse per-type adapters obtained once from the Moshi instance.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RentalJsonAdapter(moshi: Moshi) : JsonAdapter<Rental>() {
  /**
   * Key order here fixes the index that selectName returns, which the when branches and the mask
   * bit positions rely on: index 0 is bit 0, and index 8 is bit 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "channel_id",
      "startServiceTime", "lastServiceTime", "startLookingTime", "endLookingTime",
      "looking_period", "isExpired", "created_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "channelId")

  /**
   * Used only for the two looking-time keys, where a JSON null is accepted and kept instead of
   * raising an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "startLookingTime")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isExpired")

  /**
   * Looked up when the first partial object is read and reused afterwards; volatile so a value
   * written by one thread is visible to others.
   */
  @Volatile
  private var constructor: Constructor<Rental>? = null

  override fun fromJson(reader: JsonReader): Rental {
    var id: String? = null
    // Primitive slots start at 0 or false as placeholders; if the key never arrives, the defaults
    // constructor ignores this value because the key's mask bit is still set.
    var channelId: Int? = 0
    var startServiceTime: String? = null
    var lastServiceTime: String? = null
    var startLookingTime: String? = null
    var endLookingTime: String? = null
    var lookingPeriod: Int? = 0
    var isExpired: Boolean? = false
    var createdAt: String? = null
    // All bits start set, and each recognized key clears its own bit, so a bit still set marks a
    // parameter that must take its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a non-null field stops parsing with an error naming both the property
          // and its JSON key; a repeated key simply overwrites the earlier value.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          channelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
              "channel_id", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          startServiceTime = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("startServiceTime", "startServiceTime", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          lastServiceTime = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("lastServiceTime", "lastServiceTime", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          // A JSON null here is stored and still clears the bit, so the null replaces the default
          // instead of triggering it.
          startLookingTime = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          endLookingTime = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          lookingPeriod = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lookingPeriod",
              "looking_period", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          isExpired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isExpired",
              "isExpired", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "created_at", reader)
          mask = mask and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Nine keys clear bits 0 to 8, leaving exactly 0xfffffe00. For example, a body missing only
    // created_at leaves bit 8 set, giving 0xffffff00, so the reflective branch runs and createdAt
    // gets its default.
    if (mask == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Rental(
          id = id!!,
          channelId = channelId!!,
          startServiceTime = startServiceTime!!,
          lastServiceTime = lastServiceTime!!,
          startLookingTime = startLookingTime,
          endLookingTime = endLookingTime,
          lookingPeriod = lookingPeriod!!,
          isExpired = isExpired!!,
          createdAt = createdAt!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Rental> = this.constructor ?:
          Rental::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Cached for later calls; if two threads race here, each looks the constructor up and the
        // last write is kept.
        this.constructor = it
      }
      // Arguments follow the parameter order, then the mask, then null for the marker parameter;
      // absent fields pass their placeholder, which the mask tells the constructor to ignore.
      return localConstructor.newInstance(
          id,
          channelId,
          startServiceTime,
          lastServiceTime,
          startLookingTime,
          endLookingTime,
          lookingPeriod,
          isExpired,
          createdAt,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Rental?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Key names match those accepted by fromJson, so output from this method can be read back
    // through the same adapter.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("channel_id")
    intAdapter.toJson(writer, value_.channelId)
    writer.name("startServiceTime")
    stringAdapter.toJson(writer, value_.startServiceTime)
    writer.name("lastServiceTime")
    stringAdapter.toJson(writer, value_.lastServiceTime)
    writer.name("startLookingTime")
    nullableStringAdapter.toJson(writer, value_.startLookingTime)
    writer.name("endLookingTime")
    nullableStringAdapter.toJson(writer, value_.endLookingTime)
    writer.name("looking_period")
    intAdapter.toJson(writer, value_.lookingPeriod)
    writer.name("isExpired")
    booleanAdapter.toJson(writer, value_.isExpired)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }

  /**
   * Capacity 28 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(28) {
    append("GeneratedJsonAdapter(").append("Rental").append(')')
  }
}
