package app.auth

/**
 * Definitions of the LoginType integer constants.
 *
 *  Unrecognized: 0
 *  FACEBOOK: 1
 *  GOOGLE: 2
 *  PHONE: 3
 *  UDN: 4
 *  Device: 5
 *  China: 9999
 *
 */
internal enum class LoginType(val value: Int) {
  FACEBOOK(1),
  GOOGLE(2),
  PHONE(3),
  UDN(4),
  DEVICE(5),
  UNRECOGNIZED(0),
  CHINA(9999);

  companion object {
    /**
     * Converts from the integer representation of the login type
     * to the [LoginType] enumeration value.
     */
    @JvmStatic
    fun from(value: Int): LoginType {
      // Matching is by value, not declaration order. Unknown integers, such as from(6), return
      // UNRECOGNIZED.
      return entries.firstOrNull { it.value == value } ?: UNRECOGNIZED
    }
  }
}
