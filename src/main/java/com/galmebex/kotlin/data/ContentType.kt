package com.galmebex.kotlin.data

/**
 * from() matches on value, so each code must stay unique.
 */
enum class ContentType(val value: Int) {
    /** 單次課程購買 */
    PRODUCT(1),

    /** 課程訂閱 */
    SUBSCRIBE(2),

    /** 獎勵系統 */
    REWARD(3),

    /** 套餐 */
    COMPILATION(4),

    /** 單集 */
    EPISODE(5),

    /** 課程租看 */
    RENT(6),

    /** 未知 ID */
    DEFAULT(-1);

    companion object {
        /** Unknown values fall back to [DEFAULT]. */
        @JvmStatic
        fun from(value: Int): ContentType = entries.firstOrNull { it.value == value } ?: DEFAULT
    }
}
