/*
 * Reads and writes Product as a JSON object through Moshi, mapping snake_case keys such as
 * view_points onto the class's properties. fromJson walks the object key by key, hands each value
 * to one of three shared adapters, and clears one bit of a mask for each key it sees. If all seven
 * keys were seen, it calls Product's constructor directly. Otherwise it calls the synthetic
 * defaults constructor reflectively with that mask and caches the Constructor in a volatile field.
 * toJson writes the seven keys back in a fixed order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Product>() {
  /**
   * selectName returns the index of a name in this list, so the order must match the when branches
   * in fromJson; any name not listed returns -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "title",
      "productType",
      "points",
      "view_points",
      "rental_days",
      "rental_viewing_limited"
  )

  /**
   * Shared by id, productType, points and view_points, which are all non-null Int. A JSON null
   * reaches the elvis and throws through Util.unexpectedNull, naming the property and its JSON
   * key.
   */
  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

  /**
   * Nullable, so a JSON null title is stored as null and still counts as present in the mask.
   */
  private val titleAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * Serves both rental_days and rental_viewing_limited; it is a boxed Int, so null passes through
   * without an error.
   */
  private val rentalDaysAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "rentalDays")

  @Volatile
  private var constructorRef: Constructor<Product>? = null

  override fun fromJson(reader: JsonReader): Product {
    // Mask of parameters not yet read, starting with every bit set. Key n clears bit n, so seeing
    // all seven keys leaves -1 and not 127, which is -128.
    var result = -1
    var resultId: Int = 0
    var title: String? = null
    var resultProductType: Int = 0
    var points: Int = 0
    var viewPoints: Int = 0
    var rentalDays: Int? = null
    var rentalViewingLimited: Int? = null

    with(reader) {
      beginObject()
      while (hasNext()) {
        when (selectName(options)) {
          0 -> {
            resultId =
                idAdapter.fromJson(this) ?: throw Util.unexpectedNull("id", "id", this)
            result = result and 1.inv()
          }
          1 -> {
            title = titleAdapter.fromJson(this)
            result = result and 2.inv()
          }
          2 -> {
            resultProductType =
                idAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                    "productType", "productType", this
                )
            result = result and 4.inv()
          }
          3 -> {
            points =
                idAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                    "points", "points", this
                )
            result = result and 8.inv()
          }
          4 -> {
            viewPoints =
                idAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                    "viewPoints", "view_points", this
                )
            result = result and 16.inv()
          }
          5 -> {
            rentalDays = rentalDaysAdapter.fromJson(this)
            result = result and 32.inv()
          }
          6 -> {
            rentalViewingLimited = rentalDaysAdapter.fromJson(this)
            result = result and 64.inv()
          }
          -1 -> {
            // Unknown name, skip it.
            skipName()
            skipValue()
          }
        }
      }
      endObject()
    }

    // Example: JSON with only id and title clears bits 0 and 1, giving -4, so the reflective
    // branch runs with bits 2 to 6 still set. A repeated key only overwrites its variable, because
    // its bit is already clear.
    return if (result == -128) {
      // All parameters with defaults are set, invoke the constructor directly
      Product(
          id = resultId,
          title = title,
          productType = resultProductType,
          points = points,
          viewPoints = viewPoints,
          rentalDays = rentalDays,
          rentalViewingLimited = rentalViewingLimited
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val constructor = this.constructorRef ?: Product::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaObjectType,
          Int::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }

      // Arguments follow the parameter types looked up above: the seven values, then the mask,
      // whose set bits mark the parameters that take their defaults, then null for the marker.
      val instance = constructor.newInstance(
          resultId,
          title,
          resultProductType,
          points,
          viewPoints,
          rentalDays,
          rentalViewingLimited,
          result,
          null
      )
      instance
    }
  }

  override fun toJson(writer: JsonWriter, value_: Product?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    with(writer) {
      beginObject()
      name("id")
      idAdapter.toJson(this, value_.id)
      name("title")
      titleAdapter.toJson(this, value_.title)
      name("productType")
      idAdapter.toJson(this, value_.productType)
      name("points")
      idAdapter.toJson(this, value_.points)
      name("view_points")
      idAdapter.toJson(this, value_.viewPoints)
      name("rental_days")
      rentalDaysAdapter.toJson(this, value_.rentalDays)
      name("rental_viewing_limited")
      rentalDaysAdapter.toJson(this, value_.rentalViewingLimited)
      endObject()
    }
  }

  /**
   * Capacity 29 is exactly the length of GeneratedJsonAdapter(Product): 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("Product").append(')')
  }
}
