/*
 * Converts OrderArea to and from JSON, mapping displayName to the key display_name. fromJson
 * requires id and tracks only displayName in its mask. When display_name is absent, it builds the
 * object through the cached defaults constructor so the empty-string default applies; otherwise it
 * calls the constructor directly.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OrderAreaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OrderArea>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "display_name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayName")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("OrderArea").append(')') }

  @Volatile
  private var `constructorRef`: Constructor<OrderArea>? = null

  override fun fromJson(reader: JsonReader): OrderArea {
    var id: Int? = null
    var displayName: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id has no default, so it clears no mask bit. A JSON null fails here, and a missing key
        // fails later with missingProperty.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          displayName = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("displayName", "display_name", reader)
          // Bit 1 matches displayName's position as the second constructor parameter; a JSON null
          // is rejected because displayName is non-null.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 1 can be cleared, so 0xfffffffd means display_name was read. For an object holding
    // only id, the mask stays -1 and the defaults constructor fills in the empty string.
    if (mask0 == 0xfffffffd.toInt()) {
      // Every parameter with a default was read, so we can construct the instance directly
      return OrderArea(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        displayName = displayName as String
      )
    } else {
      // Reflectively get the defaults constructor of OrderArea and cache it.
      val localConstructorRef = this.constructorRef
      val constructor: Constructor<OrderArea> = if (localConstructorRef === null) {
        // Parameter types are id, displayName, the Int mask and the DefaultConstructorMarker,
        // matching the mask0 and null passed to newInstance.
        val newConstructor = OrderArea::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = newConstructor
        newConstructor
      } else {
        localConstructorRef
      }
      // Call the synthetic constructor with the arguments array and mask.
      return constructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
          displayName, mask0, null)
    }
  }

  /**
   * Always writes both keys, with displayName under display_name, so output read back by fromJson
   * takes the direct constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: OrderArea?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("display_name")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.endObject()
  }
}
