/*
 * Immutable outcome record whose optional strings default to empty and are null only when null is
 * passed.
 */
package payment.result

import util.ListUtils

data class PurchaseEpisodeResult(
    val result: String,
    val description: String,
    val customerUid: String? = "",
    val episodesList: List<String>? = ListUtils.emptyList(),
    val channelId: String? = "",
    val propertiesId: String? = "",
    val infoCode: Int
)
