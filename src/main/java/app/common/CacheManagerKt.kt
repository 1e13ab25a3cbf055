/*
 * Keeps per-user app state in JSON files under the app's files directory: favorites, the cached
 * "property" record of owned channels, rentals and subscriptions, plus shared channel and
 * subscription-area caches. All file access goes through readCacheFile and writeCacheFile, and
 * favorites are serialized with Moshi list adapters from createListAdapter. Most ownership checks
 * re-read the property file through loadProperties on each call, unless the caller passes an
 * already loaded Property, which applyPropertyToChannel and applyAccessToPlayerInfo do to share
 * one parse across isChannelFree, getRentalStatus, getEpisodeCount and markPlayedEpisodes.
 * Favorites are written by rewriting the whole file after each change.
 */
@file:JvmName("CacheManagerKt")

package app.common

import android.util.Log
import app.coupon2.CollectionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.utils.PropertiesReader
import com.galmebex.jinfm.utils.ResponseParser
import com.galmebex.kotlin.data.Areas
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.ChannelAdapter
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.PlayerInfo
import com.galmebex.kotlin.data.Property
import com.galmebex.kotlin.data.Rental
import com.galmebex.kotlin.data.Subscription
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import org.json.JSONObject

/**
 * Application instance whose filesDir roots every cache path used here.
 */
private val application:JinFMApplication = JinFMApplication.getInstance()

/**
 * Read, edit, rewrite: the stored list is loaded, changed in memory and written back in full.
 */
fun addFavorite(newItem: Favorite) {
    // Drops the first stored entry with the same channelId so re-adding a channel does not add a
    // second copy of that entry.
    val favList = loadFavoritesWithout(newItem.channelId, false)
    val favorite = Favorite(newItem.id, newItem.channelId, "", 0, 0, 0, CollectionType.Favorite)
    // Inserting at index 0 keeps the favorites newest first.
    favList.add(0, favorite)
    writeCacheFile(
        "/." + JinFMApplication.getCurrentUserNo(), "FavoriteCache.json",
        createListAdapter(Favorite::class.java).toJson(favList)
    )
}

/**
 * Decides and stores channel.isOwn in place, also returning the same object. The order of checks
 * matters: free channels win, then rentals, then per-episode ownership.
 */
fun applyPropertyToChannel(channel: Channel, offset:Int): Channel {
    val prop = loadProperties()
    val freeChannel = isChannelFree(prop, channel.id)
    if (freeChannel) {
        channel.isOwn = true
    } else {
        val status = getRentalStatus(prop, channel.id)
        // A rental that is still valid grants ownership only when the channel has at most one
        // product.
        if (status.first) {
            // Elvis binds tighter than <=, so a null products list counts as size 0 and yields
            // true.
            channel.isOwn = channel.products?.size ?: 0 <= 1
            channel.rentalProperty = attachRentals(prop, listOf(channel))[0].rentalProperty
        } else {
            // episodeIdList size from the property record, i.e. how many episodes are owned.
            val epCount = getEpisodeCount(prop, channel.id)
            channel.episodes = markPlayedEpisodes(prop, channel.id, channel.episodes ?: emptyList())
            // Owned only when every counted episode is owned. For example, 12 episodes, offset 1
            // and 1 non-audio episode leave 10, so an epCount of 10 sets isOwn.
            if (epCount > 0 && epCount == (channel.episodes?.size ?: 0) - offset - (channel.nonAudioEpisodeCount?:0)) {
                channel.isOwn = channel.products?.size ?: 0 <= 1
            } else {
                channel.isOwn = false
            }
        }
    }
    return channel
}


/**
 * Joins each stored subscription with its area from the subscription-area cache to get a display
 * name and cover image. Subscriptions whose area cannot be found are left out.
 */
fun buildSubscriptionList(): List<Subscription> {
    val subList = ArrayList<Subscription>()
    val member = loadProperties()
    if (member != null && member.subscriptions != null) {
        for (index in 0 until member.subscriptions!!.size) {
            // The area cache is read again from disk on every pass of this loop.
            val areas = loadSubscriptions()
            val area = ResponseParser.findArea(areas, member.subscriptions!![index].areaId)
            if (area != null) {
                val image = area.imgCover ?: ""
                subList.add(
                    Subscription(
                        member.subscriptions!![index].id,
                        member.subscriptions!![index].areaId,
                        member.subscriptions!![index].subscriptionType,
                        member.subscriptions!![index].autoRenew,
                        member.subscriptions!![index].startServiceTime,
                        member.subscriptions!![index].lastServiceTime,
                        member.subscriptions!![index].createdAt,
                        area.displayName,
                        image
                    )
                )
            }
        }
    }
    return subList
}

fun getRentalChannels(): List<Channel> {
    return ResponseParser.buildRentalChannels(loadProperties())
}

/**
 * Sets isOwnProperty on each episode whose id appears in the channel's episodeIdList. The passed
 * list's elements are changed in place and the same list is returned. Channels missing from the
 * property record leave the episodes untouched.
 */
fun markPlayedEpisodes(
    prop: Property?,
    channelId: Int,
    checkEpisodes: List<Episode>
): List<Episode> {
    var check = checkEpisodes
    // A null prop makes the function load the property record itself.
    val curProp = prop ?: loadProperties()
    if (curProp != null) {
        val index = curProp.channels?.indexOfFirst { x -> x.id == channelId } ?: -1
        if (index >= 0) {
            curProp.channels?.let {
                val c = it[index]
                val epList = c.episodeIdList
                if (epList != null) {
                    for (e in epList.indices) {
                        for (p in checkEpisodes.indices) {
                            // Ids are stored as values converted with toInt() before comparing
                            // with the numeric episode id.
                            if (epList[e].toInt() == checkEpisodes[p].id) check[p].isOwnProperty = true
                        }
                    }
                }
            }
        }
    }
    return check
}


/**
 * Loads the current user's favorites and removes the first entry whose id (matchById) or channelId
 * equals id. An empty or missing file, or JSON that decodes to null, gives an empty mutable list.
 */
private fun loadFavoritesWithout(id: Int, matchById: Boolean): MutableList<Favorite> {
    val info = readCacheFile(
        "/." + JinFMApplication.getCurrentUserNo(), "FavoriteCache.json"
    )
    val list =
        if (info.isNotEmpty()) createListAdapter(Favorite::class.java).fromJson(info) else emptyList()
    val favList: MutableList<Favorite>? =
        if (list != null) list.toMutableList() else null

    if (favList != null && favList.isNotEmpty()) {
        for (index in 0 until favList.size) {
            if (matchById) {
                if (id == favList[index].id) {
                    // Breaking right after removeAt is what keeps the index loop within bounds;
                    // only one match is removed.
                    favList.removeAt(index)
                    break
                }

            } else {
                if (id == favList[index].channelId) {
                    favList.removeAt(index)
                    break
                }
            }
        }
    }
    return favList ?: ArrayList()
}

/**
 * path is appended directly to filesDir, so it must start with "/" or be empty. Returns "" when
 * the file is missing or reading fails.
 */
private fun readCacheFile(path: String, file: String): String {
    val dir = File(application.filesDir.toString() + path)
    val cacheFile = File(dir.absoluteFile, file)
    var text = ""
    if (cacheFile.exists()) {
        try {
            FileInputStream(cacheFile).use { fis ->
                BufferedReader(
                    InputStreamReader(fis, Charsets.UTF_8), DEFAULT_BUFFER_SIZE
                ).use { input -> text = input.readText() }
            }
        } catch (e: Exception) {
            // Read errors are only logged; callers see an empty string and treat it as no cached
            // data.
            Log.i("ReadCacheData", "File Not Found: $e")
        }
    }
    return text
}

/**
 * Replaces the file's content with text, creating parent directories as needed.
 */
private fun writeCacheFile(path: String, file: String, text: String) {
    val cacheFile = File(application.filesDir.toString() + path + "/" + file)
    cacheFile.parentFile?.mkdirs()
    // Deleting and recreating means the append-mode stream below starts on an empty file, so the
    // result is an overwrite rather than an append.
    if (!cacheFile.exists()) cacheFile.createNewFile()
    else {
        cacheFile.delete()
        cacheFile.createNewFile()
    }

    FileOutputStream(cacheFile, true).use { fos ->
        val writer = OutputStreamWriter(fos)
        writer.write(text)
        writer.close()
    }
}

/**
 * True when any rental for the channel has both look times set to something other than empty or
 * the string "null". The rental's expiry is not checked. channelId is compared as text against the
 * rental's channelId.toString().
 */
fun isChannelRented(channelId: String): Boolean {
    var rental = false
    val property = loadProperties()
    if (property != null && property.rentals != null) {
        for (index in 0 until property.rentals!!.size) {
            if (property.rentals!![index].channelId.toString() == channelId && !property.rentals!![index].startLookingTime.isNullOrEmpty() && property.rentals!![index].startLookingTime != "null" &&
                !property.rentals!![index].endLookingTime.isNullOrEmpty() && property.rentals!![index].endLookingTime != "null"
            ) {
                rental = true
            }
        }
    }
    return rental
}
/**
 * Like applyPropertyToChannel but for the player, and it also records whether the rental's viewing
 * period has started. Any rental that is still valid grants ownership here, whatever the product
 * count.
 */
fun applyAccessToPlayerInfo(playerInfo: PlayerInfo,offset:Int): PlayerInfo {
    val prop = loadProperties()
    val freeChannel = isChannelFree(prop, playerInfo.id)
    if (freeChannel) {
        playerInfo.isOwn = true
    } else {
        val status = getRentalStatus(prop, playerInfo.id)
        playerInfo.isRentalOpened = status.second
        if (status.first) {
            playerInfo.isOwn = true
        } else {
            // An offset of -1 skips the per-episode check, so isOwn keeps its incoming value.
            if (offset != -1) {
                val epCount = getEpisodeCount(prop, playerInfo.id)
                if (epCount > 0) {
                    // mark the owned episodes
                    playerInfo.episodes = markPlayedEpisodes(prop, playerInfo.id, playerInfo.episodes)
                    // Same count rule as in applyPropertyToChannel: owned episodes must equal the
                    // episode count minus offset minus the non-audio episodes.
                    val index = epCount == (playerInfo.episodes.size - offset - playerInfo.nonAudioEpisodeCount)
                    if (index) playerInfo.isOwn = true
                }
            }
        }
    }
    return playerInfo
}

/**
 * A channel absent from the property record is not free; only a listed channel with no
 * owned-episode ids is.
 */
fun isChannelFree(prop: Property?, channelId: Int): Boolean {
    var freeChannel = false
    val curProp = prop ?: loadProperties()
    if (curProp != null && curProp.channels != null) {
        for (c in 0 until curProp.channels!!.size) {
            if (curProp.channels!![c].id == channelId) {
                val epIdList = curProp.channels!![c].episodeIdList
                freeChannel = epIdList == null || epIdList.isEmpty()  // episodeIdList is null/empty => free
                break
            }
        }
    }
    return freeChannel
}

// first: the rental is still valid, second: the viewing period has been started
fun getRentalStatus(prop: Property?, channelId: Int): Pair<Boolean, Boolean> {
    // Only the first rental matching channelId is considered.
    var active = false
    var rentalOpened = false
    val curProp = prop ?: loadProperties()
    if (curProp != null && curProp.rentals != null) {
        for (r in curProp.rentals!!.indices) {
            if (curProp.rentals!![r].channelId == channelId) {
                // With no end of viewing yet (empty or the string "null"), validity is judged by
                // lastServiceTime.
                if(curProp.rentals!![r].endLookingTime.isNullOrEmpty() || curProp.rentals!![r].endLookingTime == "null") {
                    active = !isPast(curProp.rentals!![r].lastServiceTime)
                }else {
                    // An end time means viewing has started, so rentalOpened becomes true and
                    // validity follows endLookingTime.
                    active=curProp.rentals!![r].endLookingTime?.let{ rentalOpened = true; !isPast(it) }?:false
                }
                break
            }
        }
    }
    return Pair(active, rentalOpened)
}

/**
 * True if any subscription for the area has a lastServiceTime that isPast reports as not passed;
 * several matching subscriptions are fine.
 */
fun isSubscribed(areaId: Int): Boolean {
    var result = false
    val subscriptions = loadProperties()
    if (subscriptions != null && subscriptions.subscriptions != null) {
        val subsList = subscriptions.subscriptions!!
        for (index in 0 until subsList.size) {
            if (subsList[index].areaId == areaId && !isPast(subsList[index].lastServiceTime)) {
                result = true
            }
        }
    }
    return result
}
fun isFavorite(channelId: Int): Boolean {
    var isFavorite = false
    // For this user number no favorites file is read and the answer is always false.
    if (JinFMApplication.getCurrentUserNo() == "00000") return false
    val info = readCacheFile(
        "/." + JinFMApplication.getCurrentUserNo(), "FavoriteCache.json"
    )

    val favList = if (info.isNotEmpty()) createListAdapter(Favorite::class.java).fromJson(info) else emptyList()
    if (favList != null && favList.isNotEmpty()) {
        for (index in 0 until favList.size) {
            if (channelId == favList[index].channelId) {
                isFavorite = true
            }
        }
    }
    return isFavorite
}

/**
 * Walks the channel cache in its own order, marks matching channels as favorites in place and
 * collects them. A channel appears once for each favorite entry sharing its channelId.
 */
fun getFavoriteChannels(): List<Channel> {
    val channelsList = loadChannelsCache()
    val favList = loadFavorites()
    val favoriteChannels = ArrayList<Channel>()
    for (channel in channelsList) {
        for (favorite in favList) {
            if (favorite.channelId == channel.id) {
                channel.isFavorite = true
                favoriteChannels.add(channel)
            }
        }
    }
    return favoriteChannels
}

/**
 * Matches the favorite's own id, unlike addFavorite, which matches by channelId.
 */
fun removeFavorite(id: Int) {
    val favList = loadFavoritesWithout(id, true)
    writeCacheFile(
        "/." + JinFMApplication.getCurrentUserNo(), "FavoriteCache.json",
        createListAdapter(Favorite::class.java).toJson(favList)
    )
}
/**
 * Builds a new Moshi instance on each call. nullSafe lets a JSON null decode to null, and lenient
 * accepts loosely formed JSON.
 */
private fun <T> createListAdapter(elementClass: Class<T>): JsonAdapter<List<T>> {
    val listType = Types.newParameterizedType(MutableList::class.java, elementClass)
    return Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<T>>(listType).nullSafe().lenient()
}
/**
 * Number of owned-episode ids for the channel; 0 when the channel or its list is absent.
 */
fun getEpisodeCount(prop: Property?, channelId: Int): Int {
    var count = 0
    val curProp = prop ?: loadProperties()
    if (curProp != null && curProp.channels != null) {
        val index = curProp.channels!!.indexOfFirst { x -> x.id == channelId }
        if (index >= 0) {
            curProp.channels?.let {
                val c = it[index]
                c.episodeIdList?.let { list -> count = list.size }
            }
        }
    }
    return count
}
/**
 * The channel cache lives directly in filesDir and is shared by all users.
 */
fun loadChannelsCache(): List<Channel> {
    val info = readCacheFile("", "ChannelsCache.json")
    val listType = Types.newParameterizedType(MutableList::class.java, Channel::class.java)
    val adapter = Moshi.Builder().add(ChannelAdapter()).build().adapter<List<Channel>>(listType).nullSafe().lenient()
    // the JSON follows a prefix that ends with the first underscore
    val index = info.indexOf("_")
    // With no underscore, indexOf gives -1 and the whole text is parsed. For "x_[...]" only
    // "[...]" is parsed.
    val text: String = info.substring(index + 1)
    return  if (text.isNotEmpty()) adapter.fromJson(text) ?: emptyList() else emptyList()
}

fun loadFavorites(): List<Favorite> {
    val info = readCacheFile(
            "/." + JinFMApplication.getCurrentUserNo(), "FavoriteCache.json")
    return   if (info.isNotEmpty()) createListAdapter(Favorite::class.java).fromJson(info) ?: emptyList() else emptyList()
}

/**
 * The stored text is passed through PropertiesReader.read before JSON parsing. An empty result
 * gives null, which every caller here treats as owning nothing.
 */
fun loadProperties(): Property? {
    val info = readCacheFile("/." + JinFMApplication.getCurrentUserNo(), "PropertiesCache.json")
    var text = PropertiesReader(application).read(info)!!
    // drop a leading "null" before parsing
    if (text.startsWith("null")) text = text.substring(4)

    // For example, stored text "null{...}" has its first four characters removed, leaving "{...}"
    // to parse.
    return if (text.length > 0) ResponseParser.parseProperty(JSONObject(text))
    else null
}

/**
 * Sets rentalProperty on each channel with a rental of the same id, comparing both ids as text. If
 * several rentals match, the last one wins. The channels are changed in place and the same list is
 * returned.
 */
fun attachRentals(prop: Property?, channelList: List<Channel>): List<Channel> {
    val rentList = (prop ?: loadProperties())?.rentals
    if (rentList != null) {
        for (c in channelList.indices) {
            for (r in rentList.indices) {
                if (rentList[r].channelId.toString() == channelList[c].id.toString()) {
                    channelList[c].rentalProperty = rentList[r]
                }
            }
        }
    }
    return channelList
}

/**
 * Returns the first rental whose channelId as text equals channelId, or null.
 */
fun findRental(channelId: String): Rental? {
    val prop = loadProperties()

    if (prop != null && prop.rentals != null) {
        for (r in prop.rentals!!.indices) {
            if (prop.rentals!![r].channelId.toString() == channelId) {
                return prop.rentals!![r]
            }
        }
    }
    return null
}

/**
 * Reads the subscription-area cache, which is shared across users; an empty file gives null.
 */
fun loadSubscriptions(): Areas? {
    val info = readCacheFile("/Subscription", "SubsListCache.json")
    return if (info.isNotEmpty()) ResponseParser.parseAreas(JSONObject(info))
    else null
}

/**
 * Overwrites the current user's favorites with the given list in the given order.
 */
fun saveFavorites(favorites: List<Favorite>) {
    writeCacheFile("/." + JinFMApplication.getCurrentUserNo(), "FavoriteCache.json",
         createListAdapter(Favorite::class.java).toJson(favorites))
}

/**
 * Stores the raw text as given, with no validation; loadProperties parses it on read.
 */
fun saveProperties(property: String) {
    writeCacheFile("/." + JinFMApplication.getCurrentUserNo(), "PropertiesCache.json", property)
}
