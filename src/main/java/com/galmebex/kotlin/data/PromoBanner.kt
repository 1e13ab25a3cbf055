package com.galmebex.kotlin.data

import com.squareup.moshi.JsonClass

/**
 * 看板大廣告 [Banner] 型別容器
 */
@JsonClass(generateAdapter = true)
data class PromoBanner(
  val bannerItem: Banner? = null
)
