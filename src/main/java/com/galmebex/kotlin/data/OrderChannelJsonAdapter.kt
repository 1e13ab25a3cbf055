/*
 * Converts OrderChannel to and from JSON under the keys id and title. fromJson requires id and
 * tracks title in a one-bit mask. It calls the constructor directly when title was present and the
 * cached defaults constructor otherwise, so an absent title becomes an empty string while an
 * explicit null stays null.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OrderChannelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OrderChannel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("OrderChannel").append(')') }

  @Volatile
  private var `constructorRef`: Constructor<OrderChannel>? = null

  override fun fromJson(reader: JsonReader): OrderChannel {
    var id: Int? = null
    var title: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id fails immediately; an absent id fails with missingProperty after the
        // object is read.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          // Unlike OrderArea's adapter, this one stores a JSON null rather than rejecting it, and
          // the null still clears bit 1.
          title = nullableStringAdapter.fromJson(reader)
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
    // For an object with id 5 and a null title, the mask is 0xfffffffd and title stays null. With
    // id 5 alone, the mask stays -1 and the defaults constructor sets title to an empty string.
    if (mask0 == 0xfffffffd.toInt()) {
      // Every parameter with a default was read, so we can construct the instance directly
      return OrderChannel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title
      )
    } else {
      // Reflectively get the defaults constructor of OrderChannel and cache it.
      val localConstructorRef = this.constructorRef
      val constructor: Constructor<OrderChannel> = if (localConstructorRef === null) {
        // Same shape as OrderArea's lookup: id, title, the Int mask and the
        // DefaultConstructorMarker.
        val newConstructor = OrderChannel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = newConstructor
        newConstructor
      } else {
        localConstructorRef
      }
      // Call the synthetic constructor with the arguments array and mask.
      return constructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader), title,
          mask0, null)
    }
  }

  /**
   * A null title is passed on to the delegate, so whether the title key appears then depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: OrderChannel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
