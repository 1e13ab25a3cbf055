/*
 * Immutable outcome record whose properties are only the result, the description and the info
 * code.
 */
package payment.result

data class SubscriptionResult(
    val result: String,
    val description: String,
    val infoCode: Int
) {

    /**
     * Passes only result, description and infoCode to the primary constructor, so equals, hashCode
     * and copy see just those three values.
     */
    constructor(result: String, description: String,
                customerUid: String,
                customerSubsPropertiesUid: String,
                getPropertiesId: String,
                totalPoints: Int, infoCode: Int) : this(result, description, infoCode)
}
