/*
 * Converts OrderWebDetail to and from a JSON object with Moshi. fromJson matches each key against
 * options by index, reads the value with the shared String or Int adapter and skips unknown keys.
 * After the object closes, all six properties must have been seen, or a missing-property error is
 * thrown. toJson writes the same six keys in a fixed order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [OrderWebDetail].
 */
internal class OrderWebDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OrderWebDetail>() {
  /**
   * The position of each name here is the branch number in fromJson's when, so reordering these
   * strings without renumbering the branches would send values to the wrong property. The keys mix
   * snake_case and camelCase and must match the JSON exactly.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("created_at",
      "title", "points_payment", "points_promote", "orderNumber", "statusCode")

  /**
   * Shared by createdAt, title and orderNumber.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "createdAt")

  /**
   * Shared by pointsPayment, pointsPromote and statusCode.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "pointsPayment")

  override fun toString(): String = "GeneratedJsonAdapter(" + "OrderWebDetail" + ")"

  override fun fromJson(reader: JsonReader): OrderWebDetail {
    reader.beginObject()
    // The locals start as null so that a null after the loop means the key never appeared, because
    // a JSON null is rejected inside the loop.
    var createdAt: String? = null
    var title: String? = null
    var pointsPayment: Int? = null
    var pointsPromote: Int? = null
    var orderNumber: String? = null
    var statusCode: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with an unexpected-null error. A key that appears twice
        // overwrites the earlier value.
        0 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
            "created_at", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> pointsPayment = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pointsPayment",
            "points_payment", reader)
        3 -> pointsPromote = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pointsPromote",
            "points_promote", reader)
        4 -> orderNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderNumber",
            "orderNumber", reader)
        5 -> statusCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
            "statusCode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the next hasNext or selectName would
          // land on the leftover value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object without statusCode reads the other five keys and then throws a
    // missing-property error that names statusCode and its JSON key.
    return OrderWebDetail(
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        pointsPayment = pointsPayment ?: throw Util.missingProperty("pointsPayment", "points_payment", reader),
        pointsPromote = pointsPromote ?: throw Util.missingProperty("pointsPromote", "points_promote", reader),
        orderNumber = orderNumber ?: throw Util.missingProperty("orderNumber", "orderNumber", reader),
        statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: OrderWebDetail?) {
    if (value == null) {
      // The adapter itself is not null-safe, so callers that may pass null have to wrap it with
      // nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("created_at")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("points_payment")
    intAdapter.toJson(writer, value.pointsPayment)
    writer.name("points_promote")
    intAdapter.toJson(writer, value.pointsPromote)
    writer.name("orderNumber")
    stringAdapter.toJson(writer, value.orderNumber)
    writer.name("statusCode")
    intAdapter.toJson(writer, value.statusCode)
    writer.endObject()
  }
}
