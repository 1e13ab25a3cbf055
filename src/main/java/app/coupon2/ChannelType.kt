/*
 * Maps integer channel-scope codes to ChannelType; from returns the entry whose value matches,
 * else DEFAULT.
 */
package app.coupon2

enum class ChannelType(val value: Int) {
    UN_SPECIFY(0),
    SPECIFY(1),
    EXCLUDE(2),
    DEFAULT(-1);

    companion object {
        @JvmStatic
        fun from(findValue: Int): ChannelType {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            return DEFAULT
        }
    }
}
