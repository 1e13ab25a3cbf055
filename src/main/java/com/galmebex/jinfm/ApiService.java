/*
 * Declares the Retrofit calls for the app's plain endpoints, all in the nested ApiReference
 * interface. Each call receives its whole address from the caller and returns the raw ResponseBody
 * for the caller to read and parse. ClientDetailFragment, for example, builds the interface with
 * RetrofitProvider.create("") and fetches a client's home through get2BId.
 */
package com.galmebex.jinfm;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Holds the Retrofit interface of the app's plain endpoints.
 */
public interface ApiService {

    interface ApiReference {


        @GET
        Call<ResponseBody> getHome(@Url String url);

        @GET
        Call<ResponseBody> getAreaHome(@Url String url);

        @GET
        Call<ResponseBody> getArea(@Url String url);

        @GET
        Call<ResponseBody> getSearch(@Url String url);

        /**
         * ClientDetailFragment passes its client home address here, with {client_id} replaced by
         * the client's numeric id.
         */
        @GET
        Call<ResponseBody> get2BId(@Url String url);

        @GET
        Call<ResponseBody> getClients(@Url String url);

        /**
         * The Authorization header carries accessToken exactly as given, and no scheme is added
         * here.
         */
        @GET
        Call<ResponseBody> getDocument(@Url String url, @Header("Authorization") String accessToken);

        /**
         * Sends the device id as a second header next to the token.
         */
        @GET
        Call<ResponseBody> getCredential(@Url String url, @Header("Authorization") String accessToken, @Header("Device-id") String device_id);

        @GET
        Call<ResponseBody> getPlayer(@Url String url, @Header("Authorization") String accessToken);

        @GET
        Call<ResponseBody> getClientAssets(@Url String url);

        /**
         * Despite its name, this is a POST that sends infoBody as the request body.
         */
        @POST
        Call<ResponseBody> getCouponInfo(@Url String url, @Header("Authorization") String accessToken, @Body RequestBody infoBody);

        /**
         * Retrofit adds channel_id to the given address as a query parameter.
         */
        @GET
        Call<ResponseBody> getCouponWithChannelId(@Url String url, @Header("Authorization") String accessToken, @Query("channel_id") int channel_id);

        @GET
        Call<ResponseBody> getCoupon(@Url String url, @Header("Authorization") String accessToken);

        @GET
        Call<ResponseBody> getAnnouncement(@Url String url);

        /**
         * A PATCH with no request body.
         */
        @PATCH
        Call<ResponseBody> patchBorrowReturn(@Url String url, @Header("Authorization") String accessToken);

        @POST
        Call<ResponseBody> postBorrowRecords(@Url String url, @Header("Authorization") String accessToken, @Body RequestBody json);

        @GET
        Call<ResponseBody> getBorrowRecords(@Url String url, @Header("Authorization") String accessToken);

        @GET
        Call<ResponseBody> getBorrowNum(@Url String url);

        @GET
        Call<ResponseBody> getProduct(@Url String url, @Header("Authorization") String accessToken);

        @GET
        Call<ResponseBody> getProperty(@Url String url, @Header("Authorization") String accessToken);

        @POST
        Call<ResponseBody> postLogoutToB(@Url String url, @Header("Authorization") String accessToken);

        @POST
        Call<ResponseBody> presentGiftMessage(@Url String url, @Header("Authorization") String accessToken, @Body RequestBody json);

        @POST
        Call<ResponseBody> receiveGiftMessage(@Url String url, @Header("Authorization") String accessToken, @Body RequestBody json);
    }
}
