package app.favorite

import app.auth.AwsKmsCipher
import app.local.FavoriteLocalDataSource
import app.network.FavoriteRemoteDataSource
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.utils.LocalCacheStore

class MediaRepositoryImpl(
    private val localDataSource: FavoriteLocalDataSource,
    private val remoteDataSource: FavoriteRemoteDataSource
) : ChannelRepository {
    override suspend fun fetchContent(id: Int, key: String?): BaseReportEntity? = remoteDataSource.fetchContent(id, key)
    override suspend fun fetchContentByKey(key: String?, id: Int): BaseReportEntity? = remoteDataSource.fetchContentByKey(key, id)
    /**
     * Reads categories from the local cache store, not from either data source.
     */
    override fun getHomeCategories(): List<MainCategory> = LocalCacheStore().readHomeCategoryContentList(JinFMApplication.getInstance())
    override suspend fun readEnvironmentValue(name: String?): String {
        val awsKmsCipher = AwsKmsCipher(JinFMApplication.getInstance(), "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment")
        // A null name returns an empty string. Decryption runs only for non-null names, though a
        // cipher is built on every call.
        return if (name != null) awsKmsCipher.decrypt(name) else ""
    }
}
