package app.auth

/**
 * Source types.
 * UNRECOGNIZED: 0
 * LIBRARY: 3
 */
internal enum class SourceType(val value: Int) {
  LIBRARY(3),
  UNRECOGNIZED(0);

  companion object {
    /**
     * Converts from the integer representation to the [SourceType] enumeration value.
     */
    @JvmStatic
    fun from(value: Int): SourceType {
      // Only 3 maps to LIBRARY. For example, from(1) returns UNRECOGNIZED.
      return entries.firstOrNull { it.value == value } ?: UNRECOGNIZED
    }
  }
}
