/*
 * Maps integer media codes to EPISODE or VIDEO.
 */
package app.coupon2

enum class MediaType2(val value: Int) {
    EPISODE(1),
    VIDEO(2);

    companion object {
        @JvmStatic
        fun from(findValue: Int): MediaType2 {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            return EPISODE
        }
        @JvmStatic
        fun transform(findValue: Int): MediaType2 {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            return EPISODE
        }
    }
}
