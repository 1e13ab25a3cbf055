/*
 * Every call is a suspend function except none; they take a Context or a homeType. Loads that can
 * fail in more than one way return a PlaybackResult, so callers branch on Success, Error with the
 * status code, or Empty instead of catching exceptions.
 */
package app.favorite

import android.content.Context
import androidx.media3.common.MediaItem
import app.coupon2.PlaybackResult
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.PlayerInfo

/**
 * Play history and playback: syncs the history with the server, loads player info and streams,
 * and keeps play positions. PlaybackRepository implements it.
 */
interface LocalRepository {
    suspend fun syncHistory(context: Context, homeType: String)

    suspend fun getPlaybackStatus(context: Context): MediaItem

    suspend fun fetchPlayerInfo(
        context: Context,
        channelId: String,
        homeType: String,
        recommendChannel: Boolean,
    ): PlaybackResult

    suspend fun requestPlayback(
        playerInfo: PlayerInfo?,
        episodeId: String,
        homeType: String,
        b2Secret: String,
    ): PlaybackResult

    suspend fun getRecentEpisodes(context: Context, homeType: String): List<Episode>

    suspend fun checkHistoryStatus(context: Context, homeType: String): Int

    suspend fun collectDownloadedEpisodes(
        context: Context,
        playerInfo: PlayerInfo,
        episodeId: String,
        homeType: String,
    ): PlaybackResult

    suspend fun updatePlayPosition(
        context: Context,
        channelId: String,
        episode: Episode,
        currentTime: Long,
    )
}
