package app.common

import android.net.Uri

/**
 * Splits a deep link into the segments of its path, e.g. "https://host/channel/list/12" gives
 * [channel, list, 12]: the link type first, then its ids. Empty segments are left out.
 */
object LinkParser {

    @JvmStatic
    fun parse(link: String): List<String> = Uri.parse(link.trim()).pathSegments.filter { it.isNotEmpty() }
}
