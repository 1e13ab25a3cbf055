/*
 * Holds one episode's metadata and playback state as a Serializable data class, with a Moshi JSON
 * adapter generated for it. Callers change the var fields in place, such as timePosition,
 * isListened, isDownload and isExpanded. The two secondary constructors build partial episodes and
 * fill every field they don't take with fixed defaults. Java serialization skips mediaCache and
 * isFirstOfRange, so a deserialized copy has null and false there and callers must set them again.
 */
package com.galmebex.kotlin.data

import app.coupon2.MediaType2
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import androidx.media3.datasource.cache.Cache
import java.io.Serializable

/**
 * Episode is Serializable; mediaCache is transient, so it is not written with the object.
 */
@JsonClass(generateAdapter = true)
data class Episode(val id: Int = -1
                   ,val title: String
                   ,val timeLength: Long
                   ,val isFree: Boolean
                   ,val size: Double?
                   ,val format: Int = MediaType2.EPISODE.value
                   ,val publishedTime: String
                   ,val updateAt: String
                   ,val hasEpisodeScript: Boolean = true
                   ,var episodeOrder: String? //集数
                   ,var timePosition: Long = 0 //已播时长
                   ,val url: String?
                   ,var isListened: Boolean = false

                   ,var isDownloading: Boolean = false
                   ,var isDownload: Boolean = false

                   ,val isOwnAudio: Boolean = false //是否為個人音訊
                   ,var isOwnProperty: Boolean = false
                   ,val systemTime: Long = 0
                   ,val isChapter: Boolean = false
                   ,val chapterIndex: Int
                   ,var isExpanded: Boolean = false
                   ,var homeType : String
                   ,val channelId: String = ""
                   ,val channelTotal: Int = 0
                   ,val episodes: List<Int>? = listOf()
                   ,val createdAt: String = ""
                   ,val channelTitle: String = ""
                   ,val channelImgCover: String = ""
                   ,val authorTitle: String = ""
                   ,@Transient var mediaCache: Cache? = null
) : Serializable{
    /** Set by the episode list on the first episode of each range; not part of the JSON. */
    @Transient
    var isFirstOfRange: Boolean = false

    // Builds a channel-summary episode from a string id. id.toInt() turns "42" into 42 but throws
    // NumberFormatException on an empty or non-numeric id. The other fields get fixed blank
    // values, such as title "", url "", chapterIndex 0, homeType "2C" and mediaCache null. Only
    // channelId, channelTotal, episodes and createdAt carry real data.
    constructor(
        id: String
        , @Json(name = "channel_id") channelId: String
        , @Json(name = "channel_total") channelTotal: Int
        , episodes: List<Int>
        , @Json(name = "created_at") createdAt: String
    ): this(id.toInt()
        , ""
        , 0
        , false
        , 0.0
        , MediaType2.EPISODE.value
        , ""
        , ""
        , true
        , ""
        , 0
        , ""
        , false
        , false
        , false
        , false
        , false
        , 0
        , false
        , 0
        , false
        , "2C"
        , channelId
        , channelTotal
        , episodes
        , createdAt
        , ""
        , ""
        , ""
        , null
    )

    // Builds an episode for playback from channel and track details. The arguments are passed by
    // position in primary-constructor order, so reordering primary parameters of the same type
    // would silently shift them. isFree is false, size is 0.0, channelTotal is 0, episodes is an
    // empty list, and createdAt, publishedTime and updateAt are blank. mediaCache is passed by
    // name after the positional arguments.
    constructor(
        channelId: String,
        channelTitle:String,
        channelImgCover:String,
        id: Int,
        title: String,
        timeLength: Long,
        timePosition: Long,
        url: String,
        homeType: String,
        format: Int,
        isDownload: Boolean,
        systemTime: Long,
        authorTitle: String,
        mediaCache: Cache?
    ): this(id
        , title
        , timeLength
        , false
        , 0.0
        , format
        , ""
        , ""
        , true //hasEpisodeScript
        , ""
        , timePosition // playTime
        , url
        , false
        , false
        , isDownload
        , false
        , false
        , systemTime
        , false
        , 0
        , false
        , homeType
        , channelId
        , 0
        , listOf()
        , ""
        , channelTitle
        , channelImgCover
        , authorTitle
        , mediaCache = mediaCache
    )
}
