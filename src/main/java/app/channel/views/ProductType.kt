/*
 * Product kinds with integer codes; from() maps unknown codes to PURCHASE rather than failing.
 */
package app.channel.views

enum class ProductType(val value: Int) {
    PURCHASE(0), // 購買
    RENTAL(1), // 租賃
    SUBSCRIPTION(2), // 訂閱
    FAVORITE(3); // 收藏

    companion object {
        @JvmStatic
        fun from(value: Int): ProductType {
            return entries.find { it.value == value } ?: PURCHASE
        }
    }
}
