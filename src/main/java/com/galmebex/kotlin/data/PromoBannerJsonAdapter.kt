/*
 * Maps the single JSON key android to PromoBanner.bannerItem and hands the value to Moshi's Banner
 * adapter. fromJson uses a one-bit mask to record whether the key appeared, and picks the direct
 * or the reflective defaults constructor from it.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PromoBannerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PromoBanner>() {
  /**
   * The JSON name differs from the property name; index 0 is the only known key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("android")

  private val bannerItemAdapter: JsonAdapter<Banner?> =
    moshi.adapter(Banner::class.java, emptySet(), "bannerItem")

  @Volatile
  private var constructorRef: Constructor<PromoBanner>? = null

  override fun fromJson(reader: JsonReader): PromoBanner {
    var bannerItem: Banner? = null
    var result = -1

    with(reader) {
      beginObject()
      while (hasNext()) {
        when (selectName(options)) {
          0 -> {
            bannerItem = bannerItemAdapter.fromJson(this)
            result = result and 1.inv()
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

    // -1 with bit 0 cleared is -2. If android is absent, the mask stays -1 and the defaults
    // constructor supplies bannerItem's default of null. An explicit null gives the same value
    // through the direct path.
    return if (result == -2) {
      // All parameters with defaults are set, invoke the constructor directly
      PromoBanner(bannerItem)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PromoBanner> =
        this.constructorRef ?: PromoBanner::class.java.getDeclaredConstructor(
            Banner::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

      localConstructor.newInstance(
          bannerItem,
          result,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PromoBanner?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    with(writer) {
      beginObject()
      name("android")
      bannerItemAdapter.toJson(this, value_.bannerItem)
      endObject()
    }
  }

  /**
   * 33 is the length of GeneratedJsonAdapter(PromoBanner): 21 + 11 + 1.
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("PromoBanner").append(')')
  }
}
