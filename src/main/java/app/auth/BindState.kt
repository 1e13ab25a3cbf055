package app.auth

/**
 * Used for bind or unbind Social provider.
 *
 * UNBIND: value = 0
 * BIND: value = 1
 */
internal enum class BindState(val value: Int) {
  UNBIND(0),
  BIND(1);

  companion object {
    /**
     * Converts from the integer representation of the binding state
     * to the [BindState] enumeration value.
     */
    @JvmStatic
    fun from(value: Int): BindState {
      // Any unknown integer maps to UNBIND. For example, from(7) returns UNBIND.
      return entries.firstOrNull { it.value == value } ?: UNBIND
    }
  }
}
