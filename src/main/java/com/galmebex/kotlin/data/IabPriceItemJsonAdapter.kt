/*
 * Converts IabPriceItem to and from JSON for Moshi. fromJson reads keys in any order into nullable
 * locals, throws for the five required fields when they are null or absent, and tracks in a
 * bitmask whether currency and period appeared. When both appeared it calls the constructor
 * directly; otherwise it uses Kotlin's synthetic defaults constructor, looked up by reflection and
 * cached in constructorRef. toJson writes all seven keys in a fixed order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IabPriceItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IabPriceItem>() {
  /**
   * Key order fixes the indices selectName returns, which the when branches in fromJson match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "payment_id",
      "points", "currency", "period", "productType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "currency")

  @Volatile
  private var constructorRef: Constructor<IabPriceItem>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("IabPriceItem").append(')') }

  override fun fromJson(reader: JsonReader): IabPriceItem {
    var id: Int? = null
    var title: String? = null
    var paymentId: String? = null
    var points: Int? = null
    var currency: String? = null
    var period: String? = null
    var productType: Int? = null
    // All bits start set, and a set bit tells the defaults constructor to use the declared
    // default; bit 4 (0x10) stands for currency and bit 5 (0x20) for period, matching their
    // parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader)
          // An explicit JSON null is rejected here; an absent key is caught after the loop by
          // missingProperty.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        2 -> {
          paymentId = stringAdapter.fromJson(reader)
          if (paymentId == null) {
            throw Util.unexpectedNull("paymentId", "payment_id", reader)
          }
        }
        3 -> {
          points = intAdapter.fromJson(reader)
          if (points == null) {
            throw Util.unexpectedNull("points", "points", reader)
          }
        }
        4 -> {
          currency = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so {"currency": null} yields a null
          // currency rather than TWD.
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          period = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          productType = intAdapter.fromJson(reader)
          if (productType == null) {
            throw Util.unexpectedNull("productType", "productType", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both name and value are consumed so the reader stays aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffcf is -1 with only bits 4 and 5 cleared, so this holds only when both keys were
    // seen; input lacking period leaves 0xffffffef and takes the reflective branch.
    if (mask0 == 0xffffffcf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return IabPriceItem(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          paymentId = paymentId ?: throw Util.missingProperty("paymentId", "payment_id", reader),
          points = points ?: throw Util.missingProperty("points", "points", reader),
          currency = currency,
          period = period,
          productType = productType ?: throw Util.missingProperty("productType", "productType",
              reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, using a local cache
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<IabPriceItem>? = this.constructorRef
      // The signature lists the seven parameter types, then the Int mask and the marker class, as
      // Kotlin's defaults constructor declares them.
      if (localConstructor == null) {
        @Suppress("DEPRECATION")
        localConstructor = IabPriceItem::class.java.getDeclaredConstructor(
            Int::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Required fields still throw if absent; the mask makes the constructor substitute TWD or an
      // empty string for each missing optional value.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          paymentId ?: throw Util.missingProperty("paymentId", "payment_id", reader),
          points ?: throw Util.missingProperty("points", "points", reader),
          currency,
          period,
          productType ?: throw Util.missingProperty("productType", "productType", reader),
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value: IabPriceItem?) {
      // Null input is refused; a nullSafe wrapper is needed to write null.
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      writer.beginObject()
      writer.name("id")
      intAdapter.toJson(writer, value.id)
      writer.name("title")
      stringAdapter.toJson(writer, value.title)
      writer.name("payment_id")
      stringAdapter.toJson(writer, value.paymentId)
      writer.name("points")
      intAdapter.toJson(writer, value.points)
      writer.name("currency")
      nullableStringAdapter.toJson(writer, value.currency)
      writer.name("period")
      nullableStringAdapter.toJson(writer, value.period)
      writer.name("productType")
      intAdapter.toJson(writer, value.productType)
      writer.endObject()
  }
}
