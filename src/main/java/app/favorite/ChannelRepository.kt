package app.favorite

import com.galmebex.jinfm.model.Category
import com.galmebex.kotlin.data.DecryptMedia
import retrofit2.Response

/**
 * Channel content: a cover media, the channel ids found by a search, the home categories and the
 * values of the environment. MediaRepositoryImpl implements it.
 */
interface ChannelRepository {
    suspend fun fetchCoverMedia(id: Int, type: String): DecryptMedia?

    suspend fun searchChannels(key: String?, id: Int): Response<List<Int>>

    fun getCategoryList(): List<Category>

    suspend fun readEnvironmentValue(name: String?): String
}
