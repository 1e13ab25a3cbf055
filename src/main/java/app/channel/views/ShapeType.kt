/*
 * Maps stored integer codes to shapes, and from() returns DEFAULT for any code other than 101 or
 * 102.
 */
package app.channel.views

enum class ShapeType(val value: Int) {
    CIRCLE(101),
    SQUARE(102),
    DEFAULT(-1);

    companion object {
        @JvmStatic
        fun from(value: Int): ShapeType {
            return findByValue(value)
        }

        private fun findByValue(value: Int): ShapeType {
            return entries.find { it.value == value } ?: DEFAULT
        }
    }
}
