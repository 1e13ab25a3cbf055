/*
 * Maps integer codes to block modes; from() returns BLOCK for any unknown code.
 */
package app.common

enum class BlockMode(val value: Int) {
    BLOCK(1003),
    SEEALL(1004),
    BLOCK2B(1005),
    BLOCK2P(1006);

    companion object {
        @JvmStatic
        fun from(value: Int) = entries.firstOrNull { it.value == value } ?: BLOCK
    }
}
