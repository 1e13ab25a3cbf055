/*
 * Reads and writes SalesRegion as a JSON object with the keys id, description and nation_codes,
 * using Moshi adapters for Int, String and List<String>. fromJson tracks the keys it has seen in a
 * three-bit mask. When all three are present it calls the SalesRegion constructor directly.
 * Otherwise it calls the reflective defaults constructor, cached after its first lookup, so
 * missing keys take SalesRegion's defaults. toJson writes all three keys in the same order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SalesRegionJsonAdapter(moshi: Moshi) : JsonAdapter<SalesRegion>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "description",
      "nation_codes")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "description")

  /**
   * Built from a parameterized List<String> type, so list elements are read and written as
   * strings.
   */
  private val listAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "nationCodes")

  @Volatile
  private var constructor: Constructor<SalesRegion>? = null

  override fun fromJson(reader: JsonReader): SalesRegion {
    var id: Int? = 0
    var description: String? = null
    var nationCodes: List<String>? = null
    // Bits 0, 1 and 2 stand for id, description and nationCodes, and each key present in the body
    // clears its bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          // A null list is rejected, so an empty list can only come from the JSON itself or from
          // the default.
          nationCodes = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nationCodes",
              "nation_codes", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, a body holding only description clears bit 1 and leaves 0xfffffffd. Bits 0 and
    // 2 stay set, so id becomes 0 and nationCodes becomes an empty list.
    return if (mask == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      SalesRegion(
          id = id!!,
          description = description!!,
          nationCodes = nationCodes!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SalesRegion> = this.constructor ?:
          SalesRegion::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructor = it
      }
      // The mask follows the three fields, and null fills the trailing marker parameter.
      localConstructor.newInstance(
          id,
          description,
          nationCodes,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SalesRegion?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("nation_codes")
    listAdapter.toJson(writer, value_.nationCodes)
    writer.endObject()
  }

  /**
   * Capacity 33 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("SalesRegion").append(')')
  }
}
