/*
 * Main tabs keyed by index 0 to 4; from() falls back to HOME for any other value.
 */
package app.channel.views

enum class MainTab(val value: Int) {
    HOME(0),
    MY_LISTEN(1),
    SUBSCRIPTION(2),
    CLIENT(3),
    SETTING(4);

    companion object {
        @JvmStatic
        fun from(value: Int): MainTab {
            return entries.find { it.value == value } ?: HOME
        }
    }
}
