/*
 * A Moshi-serializable product whose properties all have defaults, so any subset of keys decodes;
 * three of the keys use snake_case JSON names.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Product(
  val id: Int = 0,
  val title: String? = "",
  val productType: Int = ContentType.PRODUCT.value,// 產品種類
  val points: Int = 0,
  @Json(name = "view_points")
  val viewPoints: Int = 0,
  @Json(name = "rental_days")
  val rentalDays: Int? = 0,
  @Json(name = "rental_viewing_limited")
  val rentalViewingLimited: Int? = 0
) {
  /**
   * Has no backing field and is recomputed from productType through ContentType.from on every
   * read.
   */
  val productKind: ContentType
    get() = ContentType.from(productType)
}
