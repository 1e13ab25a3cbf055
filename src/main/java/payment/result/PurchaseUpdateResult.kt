/*
 * Immutable outcome record with optional serial identifiers and a required info code.
 */
package payment.result

data class PurchaseUpdateResult(
    val result: String,
    val description: String,
    val serialId: String? = "",
    val serialNumber: String? = "",
    val infoCode: Int
)
