package app.network

import com.galmebex.kotlin.data.api.MemberApiService
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

/**
 * RemoteDataSource over MemberApiService. "Bundle_API_Test" selects the test host, any other
 * environment the production host, as the member tasks do.
 */
class RemoteDataSourceImpl(apiEnvironment: String) : RemoteDataSource {

    private val service: MemberApiService = Retrofit.Builder()
        .baseUrl(
            if (apiEnvironment == "Bundle_API_Test") "https://test.member.example/ear/public/api/mobile/"
            else "https://prod.member.example/ear/public/api/mobile/"
        )
        .build()
        .create(MemberApiService::class.java)

    override suspend fun checkUdnBinding(idToken: String): Response<ResponseBody>? =
        service.checkUdnBinding("Bearer $idToken")

    override suspend fun bindUdn(idToken: String, um2: String, udnId: String): Response<ResponseBody>? =
        service.bindUdn("Bearer $idToken", um2, udnId)
}
