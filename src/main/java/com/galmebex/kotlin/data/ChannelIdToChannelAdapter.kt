/*
 * Maps a JSON array of channel ids to Channel objects taken from the cached channel list, and maps
 * them back to ids on output.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.galmebex.jinfm.JinFMApplication
import app.common.getFavoriteChannels
import app.common.loadChannelsCache

class ChannelIdToChannelAdapter {
    @FromJson
    fun fromJson(channelIdList: List<Int>): List<Channel> {
        val channelsCache = loadChannelsCache()

        val channels = mutableListOf<Channel>()
        val favorites = getFavoriteChannels()
        // Output follows the order of the ids. Ids missing from the cache are dropped, and each
        // cached match takes isFavorite from the favorite with the same id.
        channelIdList.forEach { channelId ->
            channelsCache.forEach {
                if (channelId == it.id) {
                    favorites.forEach { favorite ->
                        if (it.id == favorite.id) {
                            it.isFavorite = favorite.isFavorite
                        }
                    }
                    channels.add(it)
                }
            }
        }
        return channels
    }

    @ToJson
    fun toJson(channels: List<Channel>): List<Int> = channels.map { it.id }.toList()
}
