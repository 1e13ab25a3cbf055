/*
 * Serves channel data from three places: a remote source for searches and cover media, a local
 * cache store for categories, and an AwsKmsCipher for decrypting named values.
 */
package app.favorite

import app.auth.AwsKmsCipher
import app.http.FavoriteLocalDataSource
import app.network.FavoriteRemoteDataSource
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.model.Category
import com.galmebex.kotlin.data.DecryptMedia
import retrofit2.Response
import com.galmebex.jinfm.utils.LocalCacheStore

class MediaRepositoryImpl(
    private val localDataSource: FavoriteLocalDataSource,
    private val remoteDataSource: FavoriteRemoteDataSource
) : ChannelRepository {
    /**
     * The cover media decrypted; null when the request fails or the media does not decrypt.
     */
    override suspend fun fetchCoverMedia(id: Int, type: String): DecryptMedia? {
        val response = remoteDataSource.fetchCoverMedia(id, type)
        // A failed response returns null before any decryption is attempted, while a successful
        // one passes its possibly null data on to decryptMedia.
        return if (response.isSuccessful) decryptMedia(response.body()?.data) else null
    }
    override suspend fun searchChannels(key: String?, id: Int): Response<List<Int>> = remoteDataSource.fetchSearchList(key, id)
    override fun getCategoryList(): List<Category> = LocalCacheStore().loadMainCategories(JinFMApplication.getInstance())
    override suspend fun readEnvironmentValue(name: String?): String {
        // A new cipher is built on every call, even when name is null and the cipher goes unused.
        val awsKmsCipher = AwsKmsCipher(JinFMApplication.getInstance(), "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment")
        return if (name != null) awsKmsCipher.decrypt(name) else ""
    }
}
