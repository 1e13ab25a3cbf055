/*
 * Describes one playable episode or channel item, combining catalogue fields with mutable playback
 * state such as position, play and pause flags, download status and an attached media3 MediaSource
 * or Downloader. Every property has a default, and the two secondary constructors fill the rest
 * positionally.
 */
package com.galmebex.kotlin.data

import androidx.media3.exoplayer.source.MediaSource
import app.coupon2.MediaType2
import com.squareup.moshi.JsonClass
import java.io.Serializable
import androidx.media3.exoplayer.offline.Downloader

@JsonClass(generateAdapter = true)
data class Media(
    val channelId: Int = 0,
    val episodeId: Int = 0,
    val channelTitle: String = "",
    val url: String = "",
    val title: String = "",
    val author: String = "",
    val imgCover: String = "",
    val timeLength: Long = 0L, // 全長
    var timePosition: Long = 0L,
    val publishedTime: String = "",
    val isFree: Boolean = false,
    var homeType: String = "2C",
    var formatType: Int = MediaType2.EPISODE.value,
    val mediaDownloader: Downloader? = null,
    var isHasSubTitle: Boolean = false,
    var isHasVideoTrackType: Boolean = false,
    var isPlaying: Boolean = false,
    var isPausing: Boolean = false,
    var isDownload: Boolean = false,
    var encryptData: String? = "",
    var mediaSource: MediaSource? = null,
    var systemTime: Long = 0L
) : Serializable {

    /**
     * Builds an item without url, author or publish time; mediaDownloader and mediaSource stay
     * null and the remaining flags false.
     */
    constructor(
        channelId: Int,
        episodeId: Int,
        channelTitle: String,
        title: String,
        imgCover: String,
        timeLength: Long,
        timePosition: Long,
        homeType: String,
        formatType: Int,
        isDownload: Boolean,
        systemTime: Long): this(
            channelId, episodeId, channelTitle, "", title, "", imgCover, timeLength, timePosition, "",
            false, homeType, formatType, null, false, false, false, false, isDownload, "", null, systemTime)

    /**
     * Passes 21 of the 22 arguments, so systemTime falls back to its default of 0, while
     * formatType is fixed to the episode value.
     */
    constructor(
        episodeId: Int,
        url: String,
        mediaDownloader: Downloader,
        homeType: String): this(
            0, episodeId, "", url, "", "", "", 0L, 0L, "", false, homeType, MediaType2.EPISODE.value,
            mediaDownloader, false, false, false, false, false, "", null)
}
