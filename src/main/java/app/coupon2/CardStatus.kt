/*
 * Maps stored integer codes to card states; from scans the entries in order and returns DEFAULT
 * (-1) for any code with no match.
 */
package app.coupon2

enum class CardStatus(val value: Int) {
    NORMAL(0),
    EXTENSION(1),
    USED(2),
    USED_AND_EXTENSION(3),
    EXPIRED(4),
    EXPIRED_AND_EXTENSION(5),
    DEFAULT(-1);
    companion object {
        @JvmStatic
        fun from(findValue: Int): CardStatus {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            return DEFAULT
        }
    }
}
