/*
 * Maps Style to and from a JSON object with the keys id, title and isChoose. fromJson keeps a
 * three-bit mask of the keys it saw. It builds the result directly when all three arrived, and
 * otherwise through the cached reflective defaults constructor. Only id rejects a JSON null; title
 * and isChoose accept null and keep it. toJson writes the three keys in order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StyleJsonAdapter(moshi: Moshi) : JsonAdapter<Style>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "isChoose")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Uses the boxed Boolean type, so the adapter can carry null for isChoose.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isChoose")

  @Volatile
  private var constructor: Constructor<Style>? = null

  override fun fromJson(reader: JsonReader): Style {
    var id: Int? = 0
    var title: String? = null
    // Starts as null rather than false; when the key is absent, the mask bit, not this value,
    // decides the result.
    var isChoose: Boolean? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit null is kept as null, unlike an absent key, which yields the default empty
          // string.
          title = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          isChoose = booleanAdapter.fromJson(reader)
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
    // For example, {"id":3,"title":null} leaves 0xfffffffc. Bit 2 remains set, so isChoose takes
    // false while title stays null.
    return if (mask == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      Style(
          id = id!!,
          title = title,
          isChoose = isChoose
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Style> = this.constructor ?:
          Style::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructor = it
      }
      // The mask follows the three fields, with null for the marker parameter.
      localConstructor.newInstance(
          id,
          title,
          isChoose,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Style?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("isChoose")
    booleanAdapter.toJson(writer, value_.isChoose)
    writer.endObject()
  }

  /**
   * Capacity 27 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Style").append(')')
  }
}
