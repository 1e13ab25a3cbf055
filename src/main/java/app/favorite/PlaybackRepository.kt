/*
 * Keeps an episode play history and serves playback media, choosing between the remote source and
 * the local source from the current user and AppState's signal state. syncHistory merges local and
 * server history, uploading local entries that are newer and deleting ones older than the server's
 * syncTime. Playback requests fetch encrypted media and pass it through decryptMedia before
 * building a MediaItem. Offline, collectDownloadedEpisodes rebuilds items from a cached episode
 * directory instead. History type codes are converted between one-letter local codes and the
 * server's "2"-prefixed codes.
 */
package app.favorite

import android.content.Context
import android.util.Log
import app.auth.AwsKmsCipher
import app.common.AppState
import app.common.getEpisodeDir
import app.common.SignalState
import app.coupon2.PlaybackResult
import app.db.EpisodeStore
import app.http.FavoriteLocalDataSource
import app.media.BrowseId
import app.network.FavoriteRemoteDataSource
import com.squareup.moshi.Moshi
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.utils.ResponseParser
import com.galmebex.kotlin.data.DecryptMedia
import com.galmebex.kotlin.data.EncryptMedia
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.HistoryChannel
import com.galmebex.kotlin.data.HistoryEpisode
import com.galmebex.kotlin.data.PlayerInfo
import com.galmebex.kotlin.data.PostHistory
import androidx.media3.common.MediaItem
import org.json.JSONObject
import retrofit2.Response

/**
 * If the input is null, decryption throws, or decryption returns null, an empty string goes on to
 * the JSON parse instead of stopping here, so every failure ends in the same parse step.
 */
internal fun decryptMedia(encryptedData: String?): DecryptMedia? {
    val raw = encryptedData?.let {
        try {
            AwsKmsCipher(
                JinFMApplication.getInstance(),
                "Bundle_API_Prod",
                "Aws_Old_Identity_Id_Environment",
            ).decrypt(it)
        } catch (e: Exception) {
            Log.d("KMSManager", "Decrypt Data: $e")
            ""
        } ?: ""
    } ?: ""

    // Any parse exception is caught and turned into null, which requestPlayback reports as
    // PlaybackResult.Empty.
    return try {
        Moshi.Builder()
            .build()
            .adapter(DecryptMedia::class.java)
            .fromJson(raw)
    } catch (e: Exception) {
        Log.d("JsonDecoder", "Moshi Json Decode: $e")
        null
    }
}

/**
 * Implements LocalRepository over the two data sources and performs no network call while the
 * signal state rules it out.
 */
class PlaybackRepository(
    private val localSource: FavoriteLocalDataSource,
    private val remoteSource: FavoriteRemoteDataSource,
) : LocalRepository {

    /**
     * Maps local codes to server codes, and any unrecognised code falls back to "2C"; for example
     * "B" gives "2B" and "X" gives "2C".
     */
    private fun toApiType(type: String): String = when (type) {
        "P" -> "2P"
        "B" -> "2B"
        else -> "2C"
    }

    /**
     * Matches by prefix, so a server code with a suffix, such as "2B1", still maps to "B";
     * anything else becomes "C".
     */
    private fun toLocalType(type: String): String = when {
        type.startsWith("2P") -> "P"
        type.startsWith("2B") -> "B"
        else -> "C"
    }

    /**
     * channelId must be numeric, or Integer.parseInt throws and the whole upload fails. toInt
     * narrows the Long position and time values to Int.
     */
    private fun toPostHistories(episodes: List<Episode>): List<PostHistory> = episodes.map { episode ->
        PostHistory(
            Integer.parseInt(episode.channelId),
            episode.id,
            episode.timePosition.toInt(),
            toLocalType(episode.homeType),
            episode.systemTime.toInt(),
        )
    }

    /**
     * Builds a local Episode from a server channel and episode pair, converting the channel's
     * homeType with toApiType. A missing timeLength is stored as 0.
     */
    private fun buildEpisode(channel: HistoryChannel, episode: HistoryEpisode): Episode = Episode(
        channel.id.toString(),
        channel.title,
        channel.coverImage,
        episode.id,
        episode.title,
        episode.timeLength?.toLong() ?: 0L,
        episode.timePosition.toLong(),
        "",
        toApiType(channel.homeType),
        episode.formatType,
        false,
        episode.systemTime.toLong(),
        "",
        null,
    )

    /**
     * Returns 404 without a network call only when a user is signed in and the signal is
     * Unavailable. In every other case it returns the HTTP code from addPlayHistories.
     */
    suspend fun uploadHistory(histories: List<PostHistory>): Int = if (JinFMApplication.getCurrentUser() != null &&
        AppState.instance.signalState == SignalState.Unavailable
    ) 404 else remoteSource.addPlayHistories(histories).code()

    /**
     * Runs only for a signed-in user with an Available or WeakSignalStrength signal.
     * needDeleteList starts as a copy of every local episode, and entries are removed from it as
     * they are handled. Whatever is left is settled against syncTime after the when. postHistory
     * collects entries that are all uploaded in one call at the end.
     */
    override suspend fun syncHistory(context: Context, homeType: String) {
        if (JinFMApplication.getCurrentUser() != null) {
            val state = AppState.instance.signalState
            if (state == SignalState.Available || state == SignalState.WeakSignalStrength) {
                val localEpisodes = localSource.loadLocalEpisodes(context, homeType)
                val remoteHistory = remoteSource.fetchPlayHistory(homeType).body()
                val syncTime = remoteHistory?.syncTime
                val needDeleteList = localEpisodes.toMutableList()
                val postHistory = mutableListOf<Episode>()

                when {
                    // Without a server response or a syncTime, every local entry is uploaded. The
                    // method then returns early, because the leftover pass needs syncTime.
                    remoteHistory == null || syncTime == null -> {
                        localEpisodes.takeIf { it.isNotEmpty() }?.forEach { local ->
                            local.timePosition = local.timePosition
                            postHistory.add(local)
                        }
                        if (postHistory.isNotEmpty()) {
                            uploadHistory(toPostHistories(postHistory))
                        }
                        return
                    }

                    // Server has no history: local entries newer than syncTime are uploaded, older
                    // ones deleted. Each is taken out of needDeleteList so it is not handled twice.
                    remoteHistory.playHistory.isEmpty() -> {
                        localEpisodes.takeIf { it.isNotEmpty() }?.forEach { local ->
                            if (local.systemTime > syncTime) {
                                postHistory.add(local)
                            } else {
                                localSource.removeEpisode(context, local)
                            }
                            needDeleteList.remove(local)
                        }
                    }

                    // No local entries, so every server episode is inserted and needDeleteList
                    // stays empty.
                    localEpisodes.isEmpty() -> {
                        remoteHistory.playHistory.flatMap { channel ->
                            channel.episodes.map { episode -> buildEpisode(channel, episode) }
                        }.let { localSource.insertHistory(context, it) }
                    }

                    else -> {
                        // For each server episode, every local entry is scanned. When channel and
                        // episode ids match, a newer server time overwrites the local position, a
                        // different local time queues the local entry for upload, and equal times
                        // leave it as is. The matched entry is then dropped from needDeleteList.
                        remoteHistory.playHistory.forEach { channel ->
                            channel.episodes.forEach { episode ->
                                localEpisodes.forEach { local ->
                                    if (channel.id.toString() == local.channelId && episode.id == local.id) {
                                        when {
                                            episode.systemTime > local.systemTime -> {
                                                localSource.savePosition(
                                                    context,
                                                    buildEpisode(channel, episode),
                                                    episode.timePosition.toLong(),
                                                )
                                            }

                                            // The branch above has already taken the case where
                                            // the server time is newer, so a time that still
                                            // differs here means the local copy is newer.
                                            episode.systemTime.toLong() != local.systemTime -> {
                                                postHistory.add(local)
                                            }
                                        }
                                        needDeleteList.remove(local)
                                    } else if (local === localEpisodes.last() &&
                                        localEpisodes.none { it.channelId == channel.id.toString() && it.id == episode.id }
                                    ) {
                                        localSource.savePosition(
                                            context,
                                            buildEpisode(channel, episode),
                                            episode.timePosition.toLong(),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Local entries that matched no server episode are removed if older than syncTime
                // and uploaded otherwise. With syncTime 1000, an entry at 900 is removed and
                // entries at 1000 or 1200 are uploaded.
                needDeleteList.forEach { item ->
                    if (syncTime > item.systemTime) {
                        localSource.removeEpisode(context, item)
                    } else {
                        postHistory.add(item)
                    }
                }

                // The status code from the upload is not checked here.
                if (postHistory.isNotEmpty()) {
                    uploadHistory(toPostHistories(postHistory))
                }
            }
        }
    }

    override suspend fun getPlaybackStatus(context: Context): MediaItem {
        val episode = localSource.getPlaybackEpisode(context)
        // With no stored playback episode, MediaItem.EMPTY is returned instead of null.
        return episode?.let { it.toMediaItem(BrowseId.APP_PLAYBACK) } ?: MediaItem.EMPTY
    }

    /**
     * Uses the server when the signal is Available or WeakSignalStrength and the response is
     * successful. A null body passes a null JSONObject on to ResponseParser.
     */
    override suspend fun fetchPlayerInfo(
        context: Context,
        channelId: String,
        homeType: String,
        recommendChannel: Boolean,
    ): PlaybackResult {
        val state = AppState.instance.signalState
        if (state == SignalState.Available || state == SignalState.WeakSignalStrength) {
            val remote = remoteSource.fetchPlayers(channelId)
            if (remote.isSuccessful()) {
                val json = remote.body()?.string()?.let(::JSONObject)
                return PlaybackResult.Success(
                    ResponseParser.parsePlayerInfo(context, recommendChannel, json, homeType),
                )
            }
        }

        // Reached when offline or when the remote call is unsuccessful. The local result is always
        // wrapped as Success, even if its body is null.
        val local = localSource.loadLocalPlayerInfo(context, channelId, recommendChannel, homeType)
        return PlaybackResult.Success(local.body())
    }

    /**
     * Returns Empty when playerInfo is null or when no episode in it has the requested id, before
     * any network call is made.
     */
    override suspend fun requestPlayback(
        playerInfo: PlayerInfo?,
        episodeId: String,
        homeType: String,
        b2Secret: String,
    ): PlaybackResult {
        if (playerInfo == null) {
            return PlaybackResult.Empty(null)
        }

        val episode = playerInfo.episodes.firstOrNull { it.id.toString() == episodeId }
            ?: return PlaybackResult.Empty(null)

        val response: Response<EncryptMedia>
        val ok: Boolean
        if (homeType.startsWith("2B")) {
            // For "2B" types, b2Secret is sent with the episode id as an Int, so a non-numeric
            // episodeId throws here.
            response = remoteSource.fetchMediaByType(b2Secret, episodeId.toInt())
            ok = response.isSuccessful()
        } else {
            response = remoteSource.fetchMedia(episodeId, homeType)
            // Other types treat both 200 and 410 as usable, and the body is decrypted in either
            // case.
            ok = response.code() == 200 || response.code() == 410
        }

        return if (ok) {
            val decrypted = decryptMedia(response.body()?.data)
            if (decrypted != null) {
                PlaybackResult.Success(
                    episode.toMediaItemWithCookies(BrowseId.APP_PLAYBACK, playerInfo, decrypted),
                )
            } else {
                PlaybackResult.Empty(null)
            }
        } else {
            // Carries the HTTP status code with MediaItem.EMPTY as the value.
            PlaybackResult.Error(response.code(), MediaItem.EMPTY)
        }
    }

    override suspend fun getRecentEpisodes(context: Context, homeType: String): List<Episode> = localSource.loadLocalEpisodes(context, homeType)

    /**
     * For a signed-in user with usable signal, the server history is deleted and
     * updateHistoryStatus runs only if the server returns 200. A signed-in user without signal
     * gets 404 and no local change. With no user, only the local update runs and 200 is returned.
     */
    override suspend fun checkHistoryStatus(context: Context, homeType: String): Int {
        if (JinFMApplication.getCurrentUser() != null) {
            val state = AppState.instance.signalState
            return if (state == SignalState.Available || state == SignalState.WeakSignalStrength) {
                val code = remoteSource.deletePlayHistory(homeType).code()
                if (code == 200) {
                    localSource.updateHistoryStatus(context)
                }
                code
            } else {
                404
            }
        }

        localSource.updateHistoryStatus(context)
        return 200
    }

    override suspend fun collectDownloadedEpisodes(
        context: Context,
        playerInfo: PlayerInfo,
        episodeId: String,
        homeType: String,
    ): PlaybackResult {
        val mediaItems = mutableListOf<MediaItem>()

        // Unlike the other methods, this path is taken for any signal state except Unavailable.
        if (AppState.instance.signalState != SignalState.Unavailable) {
            playerInfo.episodes.forEach { episode ->
                if (episode.id.toString() == episodeId) {
                    // Only "2B" types send the account token as the secret; other types pass an
                    // empty key.
                    val key = if (homeType.startsWith("2B")) JinFMApplication.getAccountTokenValue() else ""
                    when (val result = requestPlayback(playerInfo, episode.id.toString(), homeType, key)) {
                        is PlaybackResult.Success -> mediaItems.add(result.value as MediaItem)
                        is PlaybackResult.Error -> return PlaybackResult.Error(result.code, emptyList<Any>())
                        else -> return PlaybackResult.Empty(null)
                    }
                }
            }
            // If no episode in playerInfo matches episodeId, the result is a Success holding an
            // empty list.
            return PlaybackResult.Success(mediaItems)
        }

        // The downloaded size is looked up with playerInfo.homeType, while the directory and
        // episode list below use the homeType parameter.
        val downloadedSize = EpisodeStore(context).getDownloadedSize(episodeId, playerInfo.homeType)
        // A size of 0 or less is treated as no downloaded record, giving an empty success.
        if (downloadedSize <= 0L) {
            return PlaybackResult.Success(mediaItems)
        }

        val mediaCache = getEpisodeDir(
            homeType,
            true,
            episodeId,
        )
        // A positive size without an existing episode directory still gives an empty Success.
        if (!mediaCache.exists()) {
            return PlaybackResult.Success(mediaItems)
        }

        // forEach returns Unit, so the elvis return only runs when buildEpisodeList returns null;
        // both endings give the same result.
        EpisodeStore(context).buildEpisodeList(context, homeType, playerInfo.id)?.filterIsInstance<Episode>()?.forEach { episode ->
            if (episode.id.toString() == episodeId) {
                // The cached media is attached to the episode before it is turned into a MediaItem
                // with a stream key.
                episode.mediaCache = localSource.cacheEpisodeMedia(context, episodeId.toInt(), mediaCache)
                mediaItems.add(episode.toMediaItemWithStreamKey(BrowseId.APP_PLAYBACK))
            }
        } ?: return PlaybackResult.Success(mediaItems)

        return PlaybackResult.Success(mediaItems)
    }

    override suspend fun updatePlayPosition(
        context: Context,
        channelId: String,
        episode: Episode,
        currentTime: Long,
    ) {
        // Positions within 3 seconds of the end are stored as the full length.
        var timePosition = episode.timeLength
        val currentSeconds = currentTime / 1000
        // For example, with timeLength 300 and currentTime 296500 ms the value is 296 s and 300 -
        // 296 = 4, so 296 is stored. At 298000 ms the difference is 2, so 300 is stored.
        if (timePosition - currentSeconds >= 3) {
            timePosition = currentSeconds
        }

        // The local save happens on every call, whatever the user or signal state.
        localSource.savePosition(context, episode, timePosition)

        if (JinFMApplication.getCurrentUser() != null) {
            val state = AppState.instance.signalState
            // Only signed-in users with usable signal and a "2C" homeType send the position to the
            // server, and the returned code is not used.
            if ((state == SignalState.Available || state == SignalState.WeakSignalStrength) &&
                episode.homeType == "2C"
            ) {
                remoteSource.addPlayHistory(episode, timePosition, channelId).code()
            }
        }
    }
}
