/*
 * Retrofit calls for a separate member service: checkUdnBinding reads the binding state, and
 * bindUdn sends um2 and udn_id as query parameters; both return raw bodies.
 */
package com.galmebex.kotlin.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface MemberApiService {
    @GET("v1/check_udnbinding")
    suspend fun checkUdnBinding(@Header("Authorization") authorization: String): Response<ResponseBody>

    @POST("v1/bind_udn")
    suspend fun bindUdn(
        @Header("Authorization") authorization: String,
        @Query("um2") um2: String,
        @Query("udn_id") udnId: String
    ): Response<ResponseBody>
}
