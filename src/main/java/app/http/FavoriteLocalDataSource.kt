package app.http

import android.content.Context
import app.coupon2.CollectionType
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.Favorite
import com.galmebex.kotlin.data.PlayerInfo
import androidx.media3.datasource.cache.Cache
import retrofit2.Response
import java.io.File

/**
 * The device side of the repositories: the cached favorites of the user, the recent list and play
 * positions in the database, the cached player info and the downloaded media. HttpConfigImpl
 * implements it.
 */
interface FavoriteLocalDataSource {
    fun syncFavorite(context: Context)

    fun updateFavorite(id: Int, channelId: Int, element: CollectionType)

    fun deleteFavorite(id: Int, element: CollectionType)

    fun getCachedFavorites(): List<Favorite>

    fun saveFavoriteList(favorites: List<Favorite>)

    fun reloadFavorites(element: CollectionType): List<Channel>

    fun loadLocalEpisodes(context: Context, homeType: String): List<Episode>

    fun removeEpisode(context: Context, episode: Episode)

    fun insertHistory(context: Context, episodes: List<Episode>)

    fun savePosition(context: Context, episode: Episode, position: Long)

    fun getPlaybackEpisode(context: Context): Episode?

    fun loadLocalPlayerInfo(
        context: Context,
        channelId: String,
        recommendChannel: Boolean,
        homeType: String,
    ): Response<PlayerInfo>

    fun updateHistoryStatus(context: Context)

    fun cacheEpisodeMedia(context: Context, episodeId: Int, dir: File): Cache
}
