package app.auth

/**
 * Used for Social provider bind subscription.
 *
 * @property value the string represents the identity of the provider.
 */
internal enum class SocialProvider(val value: String) {
  FACEBOOK("Facebook"),
  GOOGLE("Google"),
  UDN("udn"),
  LINE("LINE"),
  UNRECOGNIZED("Unrecognized");

  companion object {
    /**
     * Converts from the string representation to the [SocialProvider] enumeration value.
     */
    @JvmStatic
    fun from(findValue: String): SocialProvider {
      // Matching is case-sensitive. from("udn") returns UDN, but from("UDN") returns UNRECOGNIZED.
      return entries.firstOrNull { it.value == findValue } ?: UNRECOGNIZED
    }
  }
}
