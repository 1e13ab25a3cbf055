package app.http

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import app.common.addFavorite
import app.common.getFavoriteChannels
import app.common.loadFavorites
import app.common.removeFavorite
import app.common.saveFavorites
import app.coupon2.CollectionType
import app.db.EpisodeStore
import com.galmebex.jinfm.utils.LocalCacheStore
import com.galmebex.jinfm.utils.ResponseParser
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.PlayerInfo
import androidx.media3.datasource.cache.Cache
import retrofit2.Response
import java.io.File

/**
 * Favorites live in the user's favorite cache file; the recent list and positions in the episode
 * database; a downloaded episode's media in a media3 cache over its episode folder.
 */
class HttpConfigImpl : FavoriteLocalDataSource {

    /** Folder path to the cache opened over it here. */
    private val mediaCaches = HashMap<String, SimpleCache>()

    /** The account's favorites are gone with the account, so the cached list is emptied. */
    override fun syncFavorite(context: Context) = saveFavorites(emptyList())

    override fun updateFavorite(id: Int, channelId: Int, element: CollectionType) =
        addFavorite(Favorite(id, channelId, "", 0, 0, 0, element))

    override fun deleteFavorite(id: Int, element: CollectionType) = removeFavorite(id)

    override fun getCachedFavorites(): List<Favorite> = loadFavorites()

    override fun saveFavoriteList(favorites: List<Favorite>) = saveFavorites(favorites)

    override fun reloadFavorites(element: CollectionType): List<Channel> = getFavoriteChannels()

    /** The recent episodes whose home type starts with homeType, newest first. */
    override fun loadLocalEpisodes(context: Context, homeType: String): List<Episode> =
        EpisodeStore(context).recentEpisodes.filterIsInstance<Episode>()
            .filter { it.homeType.startsWith(homeType) }

    override fun removeEpisode(context: Context, episode: Episode) = EpisodeStore(context).deleteRecent(episode)

    override fun insertHistory(context: Context, episodes: List<Episode>) = EpisodeStore(context).savePositions(episodes)

    override fun savePosition(context: Context, episode: Episode, position: Long) =
        EpisodeStore(context).saveEpisodePosition(episode, position)

    override fun getPlaybackEpisode(context: Context): Episode? = EpisodeStore(context).latestEpisode

    override fun loadLocalPlayerInfo(
        context: Context,
        channelId: String,
        recommendChannel: Boolean,
        homeType: String,
    ): Response<PlayerInfo> =
        Response.success(ResponseParser.buildPlayerInfoFromChannel(context, recommendChannel, channelId, homeType))

    override fun updateHistoryStatus(context: Context) = EpisodeStore(context).clearRecent()

    /**
     * The cache a download of this media opened (LocalCacheStore keeps it under the media id) is
     * reused, since media3 allows one cache per folder; otherwise the folder is opened here once.
     */
    override fun cacheEpisodeMedia(context: Context, episodeId: Int, dir: File): Cache = synchronized(mediaCaches) {
        LocalCacheStore.getCached(episodeId) ?: mediaCaches.getOrPut(dir.absolutePath) {
            SimpleCache(dir, NoOpCacheEvictor(), StandaloneDatabaseProvider(context))
        }
    }
}
