package app.coupon2

/**
 * Maps integer gift codes 1000 to 1003 to GiftType values.
 */
enum class GiftType(val value: Int) {
    NORMAL(1000),

    /**
     * 一般贈送
     */
    GIFT(1001),

    /**
     * 受贈方
     */
    PRESENT_GIFT_RECEIVE(1002),

    /**
     * 赠送方
     */
    PRESENT_GIFT_GIVER(1003),

    DEFAULT(-1);

    companion object {
        @JvmStatic
        fun from(findValue: Int): GiftType {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            // Any other code, including 0 and negatives, resolves to DEFAULT, so callers never get
            // null.
            return DEFAULT
        }
    }
}
