/*
 * Maps stored integer codes to listen kinds; from() returns RECENT_LISTEN for any unmatched code.
 */
package app.channel.views

/**
 *  0:最近的收聽
 */
enum class ListenType(val value: Int) {
    RECENT_LISTEN(0),
    PROPERTY(1);

    companion object {
        @JvmStatic
        fun from(value: Int): ListenType {
            return entries.find { it.value == value } ?: RECENT_LISTEN
        }
    }
}
