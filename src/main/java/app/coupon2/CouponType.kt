/*
 * Maps integer coupon-type codes 1 to 10 to CouponType values.
 */
package app.coupon2

enum class CouponType(val value: Int) {
    PURCHASE_PRODUCT(1),
    PURCHASE_POINT(2),
    PUBLIC_RELATION(3),
    GROUP_BUYING(4),
    MARKETING(5),
    AUTHOR_PB(6),
    PRESENT_GIFT(7),
    PRESENT_POINT(8),
    PRESENT_LIMITED_MEMBER(9),
    PRESENT_EXTERNAL_ACCESS(10),
    DEFAULT(-1);
    companion object {
        @JvmStatic
        fun from(findValue: Int): CouponType {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            // The lookup is a linear scan, so any code outside 1 to 10, including 0, yields
            // DEFAULT instead of throwing.
            return DEFAULT
        }
    }
}
