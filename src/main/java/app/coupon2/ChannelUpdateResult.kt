package app.coupon2

import java.io.Serializable

/**
 * The outcome of a favorite change for one list row: the channel, the favorite state it now has,
 * whether the change reached the server (isUpToDate) and the row position to redraw.
 */
data class ChannelUpdateResult(
    val channelId: Int,
    val isFavorite: Boolean,
    val isUpToDate: Boolean,
    val position: Int,
) : Serializable
