/*
 * Serves a Media3 media library to browsing controllers and turns their selections into playable
 * items. Browsing starts at a fixed root and lists three folders: home channels, recent episodes
 * and owned channels. Under a home channel, it fetches that channel's episodes from the network.
 * The private episodes list is shared state: browsing and onSetMediaItems fill it, and
 * loadEpisodeStream looks up episode metadata in it, so an episode must be cached before its
 * stream can be built. loadEpisodeStream requests the episode's media endpoint, decrypts the
 * response and builds a source whose item carries the stream URL and a cookie in its request
 * extras.
 */
package app.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession

import app.api.RetrofitProvider
import app.auth.AwsKmsCipher
import app.common.formatDuration
import app.common.getApplication
import app.common.loadProperties
import app.coupon2.MediaType2
import app.db.EpisodeStore
import app.favorite.toMediaItem

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.galmebex.jinfm.ApiService
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.kotlin.data.Episode
import com.galmebex.jinfm.utils.LocalCacheStore
import com.galmebex.jinfm.utils.ResponseParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Network and database work runs inside runBlocking, so each browse or set callback waits for it
 * and then returns a future that is already completed.
 */
class MediaLibraryCallback(private val context: Context) : MediaLibraryService.MediaLibrarySession.Callback {

    /**
     * Builds a metadata-only item with no playback URI. The same subtitle value fills both the
     * subtitle and the display title, so a null subtitle leaves both unset.
     */
    private fun buildMediaItem(
        mediaId: String,
        title: String,
        subtitle: String?,
        uri: Uri?,
        isPlayable: Boolean,
        isBrowsable: Boolean,
        mediaType: Int
    ): MediaItem {
        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setDisplayTitle(subtitle)
                    .setSubtitle(subtitle)
                    .setArtworkUri(uri)
                    .setIsPlayable(isPlayable)
                    .setIsBrowsable(isBrowsable)
                    .setMediaType(mediaType)
                    .build()
            )
            .build()
    }

    /**
     * Builds a playable source for one episode item. The mediaId must have at least two
     * "/"-separated segments: the second is the channel id and the last is the episode id. For
     * "x/12/345" that gives channelId "12" and id "345". Returns null when the request fails, the
     * status is not accepted, anything throws, or no cached episode matches.
     */
    private fun loadEpisodeStream(mediaItem: MediaItem): MediaSource? {
        val id = mediaItem.mediaId.split("/").last()
        // Indexing [1] throws when the mediaId has no slash. This split and the request building
        // above run outside the try, so such an exception reaches the caller instead of turning
        // into null.
        val channelId = mediaItem.mediaId.split("/")[1]
        val url = "https://prod.audio-service.example/ear/public/api/mobile/v1/episodes/{episode_id}/media"
            .replace("{episode_id}", id)

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        val user = JinFMApplication.getCurrentUser()
        // Without a signed-in user, the request is sent with no Authorization header.
        if (user != null) {
            val accessToken = user.getIdToken()
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }
        val request = requestBuilder.get().build()

        try {
            // A new client is built on every call, and the call runs synchronously on the calling
            // thread. Both callers invoke this from runBlocking(Dispatchers.IO).
            val client = OkHttpClient()
            val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
            // Both 200 and 410 are treated as a usable body. Any other status closes the response
            // and falls through to null.
            if (response.code == 200 || response.code == 410) {
                val body = response.body?.string() ?: ""
                val root = JSONObject(body)

                val cipher = AwsKmsCipher(
                    JinFMApplication.getInstance(),
                    "Bundle_API_Prod",
                    "Aws_Old_Identity_Id_Environment"
                )
                // The payload sits encrypted in the data field. The decrypted text must itself be
                // a JSON object holding url and a cookie object; otherwise the JSON parsing throws
                // into the catch below and null is returned.
                val data = root.optString("data")
                val plain = cipher.decrypt(data)
                val mediaJson = JSONObject(plain)

                val bundle = Bundle()
                val app = getApplication()
                // The three signed-cookie fields fill the placeholders of the str_cookie format
                // string in the order key-pair id, signature, policy. A missing key contributes an
                // empty string through optString.
                val cookie = app.getString(
                    R.string.str_cookie,
                    mediaJson.getJSONObject("cookie").optString("CloudFront-Key-Pair-Id"),
                    mediaJson.getJSONObject("cookie").optString("CloudFront-Signature"),
                    mediaJson.getJSONObject("cookie").optString("CloudFront-Policy")
                )
                // The cookie travels in the request metadata extras under the key COOKIE, next to
                // the media URI.
                bundle.putString("COOKIE", cookie)

                // Matches on both channel id and episode id. Because the cache can hold
                // duplicates, find returns the first entry appended, which may carry an older
                // position. With no match the whole result is null, even though the stream was
                // fetched and decrypted.
                val episode = episodes.find { it.channelId == channelId && it.id.toString() == id }
                val mediaItemUpdate = episode?.let {
                    // The decrypted url becomes both the item URI and the request media URI. The
                    // subtitle is the formatted position, a fullwidth solidus (U+FF0F), then the
                    // formatted length, for example position text followed by that slash and the
                    // length text.
                    mediaItem.buildUpon().setUri(mediaJson.optString("url"))
                        .setMediaMetadata(
                            MediaMetadata.Builder()
                                .setTitle(episode.title)
                                .setSubtitle(
                                    formatDuration(episode.timePosition) + "\uFF0F" +
                                            formatDuration(episode.timeLength)
                                )
                                .setDisplayTitle(
                                    formatDuration(episode.timePosition) + "\uFF0F" +
                                            formatDuration(episode.timeLength)
                                )
                                .setArtworkUri(Uri.parse(episode.channelImgCover))
                                .setIsPlayable(true)
                                .setIsBrowsable(false)
                                .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
                                .build()
                        )
                        .setRequestMetadata(
                            MediaItem.RequestMetadata.Builder()
                                .setMediaUri(Uri.parse(mediaJson.optString("url")))
                                .setExtras(bundle)
                                .build()
                        )
                        .build()
                }

                // The source is created from the updated item, so its mediaItem, with URI and
                // cookie extras, is what onSetMediaItems hands back to the session.
                return mediaItemUpdate?.let { MediaSourceFactories.getMediaSourceFactory().createMediaSource(it) }
            }
            response.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Shared episode cache read by loadEpisodeStream. The RECENT browse replaces it, while the
     * channel browse and the HOME playback path append to it, so it can hold duplicates.
     */
    private var episodes: MutableList<Episode> = mutableListOf()

    /**
     * Returns the same root, with the ROOT id and fresh empty library params, regardless of which
     * browser asks or what params it sends.
     */
    override fun onGetLibraryRoot(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<MediaItem>> {
        val rootItem = MediaItem.Builder()
            .setMediaId(BrowseId.ROOT.value)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setIsPlayable(false)
                    .setIsBrowsable(false)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)
                    .build()
            )
            .build()

        return Futures.immediateFuture(
            LibraryResult.ofItem(rootItem, MediaLibraryService.LibraryParams.Builder().build())
        )
    }

    /**
     * parentId selects the branch: the root, one of the three fixed folders, or a path that starts
     * with the home id followed by a slash and a channel id. Any other id yields an empty list.
     */
    override fun onGetChildren(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        val mediaItems = when (parentId) {
            BrowseId.ROOT.value -> {
                // These three folders are browsable and not playable. Their ids are the top-level
                // ids the branches below expand, and their icons are addressed as android.resource
                // URIs built by resourceUri.
                listOf(
                    buildMediaItem(
                        BrowseId.HOME.value,
                        "首頁",
                        null,
                        resourceUri(R.drawable.host),
                        false,
                        true,
                        MediaMetadata.MEDIA_TYPE_FOLDER_MIXED
                    ),
                    buildMediaItem(
                        BrowseId.RECENT.value,
                        "最近播放",
                        null,
                        resourceUri(R.drawable.ic_history),
                        false,
                        true,
                        MediaMetadata.MEDIA_TYPE_FOLDER_MIXED
                    ),
                    buildMediaItem(
                        BrowseId.MYLIST.value,
                        "我的聽單",
                        null,
                        resourceUri(R.drawable.myplan),
                        false,
                        true,
                        MediaMetadata.MEDIA_TYPE_FOLDER_MIXED
                    )
                )
            }

            BrowseId.HOME.value -> {
                // Home channels come from the locally cached main response, not from the network.
                // Cache content that is not a JSON object makes JSONObject throw out of this
                // callback.
                val mainData = ResponseParser.parseHomeData(
                    getApplication(),
                    JSONObject(LocalCacheStore().loadMainCache(getApplication()))
                )
                // Only channels whose isOwn is exactly false are listed, so null is excluded. Each
                // becomes a folder whose id is the home id, a slash and the channel id, which the
                // else branch later expands. Blocks without channels add nothing.
                mainData.blocks.flatMap { block ->
                    block.channels?.filter { it.isOwn == false }?.map { item ->
                        buildMediaItem(
                            "${BrowseId.HOME.value}/${item.id}",
                            item.title,
                            item.author?.title ?: "",
                            item.author?.imgAvatar?.let { imgAvatar -> Uri.parse(imgAvatar) },
                            false,
                            true,
                            MediaMetadata.MEDIA_TYPE_FOLDER_MIXED
                        )
                    } ?: emptyList()
                }
            }

            BrowseId.RECENT.value -> {
                // The callback thread blocks until the repository returns. The result replaces the
                // shared episode cache, so loadEpisodeStream can later find these recent episodes
                // by channel id and episode id.
                runBlocking {
                    episodes = getApplication().localRepository.getRecentEpisodes(context, "2C").toMutableList()

                    episodes.map {
                        it.toMediaItem(BrowseId.RECENT)
                    }
                }
            }

            BrowseId.MYLIST.value -> {
                // The conditions are checked in order, first no user and then no properties. Each
                // of these states yields a single notice item that is neither browsable nor
                // playable.
                when {
                    JinFMApplication.getCurrentUser() == null -> {
                        listOf(
                            buildMediaItem(
                                "${BrowseId.MYLIST.value}/Not_Logged_In",
                                "尚未登入",
                                "請先在手機 App 上進行登入",
                                resourceUri(R.drawable.ic_me),
                                false,
                                false,
                                MediaMetadata.MEDIA_TYPE_MIXED
                            )
                        )
                    }

                    loadProperties() == null -> {
                        listOf(
                            buildMediaItem(
                                "${BrowseId.MYLIST.value}/No_Property",
                                "尚未購買任何課程",
                                "請至手機 App 或官網進行選購",
                                resourceUri(R.drawable.ic_me),
                                false,
                                false,
                                MediaMetadata.MEDIA_TYPE_MIXED
                            )
                        )
                    }

                    else -> {
                        // loadProperties is called a second time here. A null channels list gives
                        // an empty folder.
                        loadProperties()?.channels?.map {
                            buildMediaItem(
                                "${BrowseId.MYLIST.value}/${it.id}",
                                it.title,
                                it.author?.title ?: "",
                                it.author?.imgAvatar?.let { imgAvatar -> Uri.parse(imgAvatar) },
                                false,
                                true,
                                MediaMetadata.MEDIA_TYPE_FOLDER_AUDIO_BOOKS
                            )
                        } ?: emptyList()
                    }
                }
            }

            else -> {
                when {
                    parentId.startsWith("${BrowseId.HOME.value}/") -> {
                        // For a parentId of the home id followed by /12, this gives "12". The
                        // toInt in find throws NumberFormatException for a non-numeric id whenever
                        // there is at least one cached channel to compare.
                        val channelId = parentId.split("/")[1]
                        val cachedHomeData = JSONObject(LocalCacheStore().loadMainCache(getApplication()))
                        val mainData = ResponseParser.parseHomeData(getApplication(), cachedHomeData)
                        val channels = mainData.blocks.flatMap { it.channels ?: emptyList() }
                        // channelItem only supplies artwork. When the channel is missing from the
                        // cache, its episodes are listed without artwork.
                        val channelItem = channels.find { item -> item.id == channelId.toInt() }

                        runBlocking {
                            try {
                            // IO and JSON errors are printed and swallowed, so whatever episodes
                            // of this channel are already cached are still listed below.
                            fetchPlayerResponse(channelId)?.let { playerJson ->
                                val episodesArray = JSONObject(playerJson).getJSONArray("episodes")
                                for (i in 0 until episodesArray.length()) {
                                    val episodeObject = episodesArray.getJSONObject(i)
                                    episodeObject?.let {
                                        // Each fetched episode is appended and never replaces an
                                        // earlier entry. Its saved position comes from
                                        // EpisodeStore, while the channel title and cover come
                                        // from the top-level player JSON.
                                        episodes.add(
                                            Episode(
                                                channelId,
                                                JSONObject(playerJson).optString("title"),
                                                JSONObject(playerJson).optString("imgCover"),
                                                it.optInt("id"),
                                                it.optString("title"),
                                                it.optLong("timeLength"),
                                                EpisodeStore(getApplication()).getPositionByEpisodeId(
                                                    it.optInt("id"),
                                                    "2C"
                                                ),
                                                "",
                                                "2C",
                                                MediaType2.EPISODE.value,
                                                false,
                                                0L,
                                                "",
                                                null
                                            )
                                        )
                                    }
                                }
                            }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            // Only entries of this channel are listed under this parent, once
                            // per episode id, with the latest fetch's position.
                            episodes.filter { it.channelId == channelId }.associateBy { it.id }.values.map {
                                // Each id is parentId plus the episode id, for example parentId
                                // followed by /345. This three-segment layout is what
                                // loadEpisodeStream and the HOME path of onSetMediaItems split
                                // apart.
                                buildMediaItem(
                                    "$parentId/${it.id}",
                                    it.title,
                                    formatDuration(it.timePosition) + "\uFF0F" + formatDuration(it.timeLength),
                                    channelItem?.imgCover?.let { image -> Uri.parse(image) },
                                    true,
                                    false,
                                    MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER
                                )
                            }
                        }
                    }

                    parentId.startsWith("\$${BrowseId.RECENT.value}/") -> emptyList()
                    parentId.startsWith("\$${BrowseId.MYLIST.value}/") -> emptyList()
                    else -> emptyList()
                }
            }
        }

        // The requester's params are passed back unchanged alongside the list.
        return Futures.immediateFuture(
            LibraryResult.ofItemList(mediaItems, params)
        )
    }

    /**
     * Chooses a path from the first segment of the first item's mediaId. The remaining items are
     * resolved along the same path without checking their own prefix.
     */
    override fun onSetMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val metaResult : List<MediaItem> = when(mediaItems.firstOrNull()?.mediaId?.split("/")?.firstOrNull()) {
            BrowseId.RECENT.value -> {
                val result = mutableListOf<MediaItem>()

                // Items are resolved one after another on an IO thread while the caller blocks. An
                // item whose stream fails to resolve is dropped from the result.
                runBlocking(Dispatchers.IO) {
                    for (item in mediaItems) {
                        val mediaSource = loadEpisodeStream(item)
                        mediaSource?.mediaItem?.let { result.add(it) }
                    }
                }
                result
            }
            BrowseId.HOME.value -> {
                // The mediaId needs a second segment; otherwise channelId is null and the !! below
                // throws.
                val channelId = mediaItems.firstOrNull()?.mediaId?.split("/")?.get(1)
                // The channel's episodes are fetched and cached first, so loadEpisodeStream can
                // find their metadata. A fetch error still lets the stream lookups run against the
                // existing cache.
                val result = runBlocking(Dispatchers.IO) {
                     try {
                     fetchPlayerResponse(channelId!!)?.let { playerJson ->
                        val episodesArray = JSONObject(playerJson).getJSONArray("episodes")
                        for (i in 0 until episodesArray.length()) {
                            val episodeObject = episodesArray.getJSONObject(i)
                            episodeObject?.let {
                                episodes.add(
                                    Episode(
                                        channelId,
                                        JSONObject(playerJson).optString("title"),
                                        JSONObject(playerJson).optString("imgCover"),
                                        it.optInt("id"),
                                        it.optString("title"),
                                        it.optLong("timeLength"),
                                        EpisodeStore(getApplication()).getPositionByEpisodeId(
                                            it.optInt("id"),
                                            "2C"
                                        ),
                                        "",
                                        "2C",
                                        MediaType2.EPISODE.value,
                                        false,
                                        0L,
                                        "",
                                        null
                                    )
                                )
                            }
                        }
                     }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    mutableListOf<MediaItem>().apply {
                        for (item in mediaItems) {
                            val mediaSource = loadEpisodeStream(item)
                            mediaSource?.mediaItem?.let { add(it) }
                        }
                    }
                }
                result
            }

            BrowseId.APP_PLAYBACK.value -> {
                // Items are passed through unchanged. When the session player is an ExoPlayer,
                // each item is set as its only source and prepared, so with several items the last
                // one is the one left loaded.
                val list = mediaItems.map { item ->
                    (mediaSession.player as? ExoPlayer)?.setMediaSource(
                        MediaSourceFactories.getMediaSourceFactory().createMediaSource(item)
                    )
                    (mediaSession.player as? ExoPlayer)?.prepare()
                    item
                }

                list.toMutableList()
            }

            else -> emptyList()
        }

        // When items were dropped, startIndex is remapped by mediaId. For example, a request for
        // index 2 of [a, b, c] with b dropped gives [a, c] and index 1. If the start item was
        // itself dropped, or startIndex is out of range, indexOfFirst gives -1.
        return Futures.immediateFuture(
            MediaSession.MediaItemsWithStartPosition(
                metaResult,
                if (metaResult.size == mediaItems.size) startIndex
                else metaResult.indexOfFirst { it.mediaId == mediaItems.getOrNull(startIndex)?.mediaId },
                startPositionMs
            )
        )
    }

    /**
     * Resumption offers nothing: an empty list at index 0 and position 0.
     */
    override fun onPlaybackResumption(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        return Futures.immediateFuture(
            MediaSession.MediaItemsWithStartPosition(
                emptyList(),
                0,           // startIndex
                0L           // startPositionMs
            )
        )
    }

    private fun resourceUri(id: Int): Uri {
        val resources = context.resources
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(id))
            .appendPath(resources.getResourceTypeName(id))
            .appendPath(resources.getResourceEntryName(id))
            .build()
    }

    private suspend fun fetchPlayerResponse(channelId: String): String? {
        // Without a signed-in user, an empty string is passed as the token.
        val accessToken = if (JinFMApplication.getCurrentUser() != null)
            "Bearer ${JinFMApplication.getCurrentUser().getIdToken()}"
        else
            ""

        val retrofitBuilder = RetrofitProvider.create("")
        val dataService = retrofitBuilder.create(ApiService.ApiReference::class.java)
        // getPlayer receives the full URL with the channel id substituted, with the token as its
        // second argument.
        val request = dataService.getPlayer(
            "https://prod.audio-service.example/ear/public/api/mobile/v1/channels/{channel_id}/players"
                .replace("{channel_id}", channelId),
            accessToken
        )

        // The synchronous execute runs on Dispatchers.IO. In Retrofit a non-success response has
        // no body here, so it yields null, while a network failure throws IOException, which both
        // callers catch.
        return withContext(Dispatchers.IO) {
            request.execute().body()?.string()
        }
    }
}
