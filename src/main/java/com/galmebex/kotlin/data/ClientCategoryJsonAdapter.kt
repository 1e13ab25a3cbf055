/*
 * Converts ClientCategory to and from a JSON object keyed id, name and weight. fromJson reads each
 * known key into a local, skips unknown keys, and builds the object only after the closing brace.
 * toJson writes the three keys in a fixed order. The Moshi instance passed in supplies the
 * per-type adapters, which are looked up once at construction and reused on every call.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientCategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClientCategory>() {
  /**
   * Key order fixes the indexes selectName returns: 0 for id, 1 for name and 2 for weight. Any
   * other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "weight")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "weight")

  override fun fromJson(reader: JsonReader): ClientCategory {
    var id: Int? = null
    var name: String? = null
    var weight: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id fails here at once. A missing id fails later, after endObject, with
        // Util.missingProperty instead.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        // Both an explicit null and an absent weight leave weight null, so neither case is an
        // error.
        2 -> weight = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ClientCategory(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        weight = weight)
  }

  override fun toJson(writer: JsonWriter, value: ClientCategory?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("weight")
    nullableIntAdapter.toJson(writer, value.weight)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ClientCategory").append(')') }
}
