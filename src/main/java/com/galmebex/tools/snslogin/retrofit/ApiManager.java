/*
 * Wraps a Retrofit service for the member API's form POSTs. Callers split a full URL with
 * getUrlDomain and getUrlPath, build a Load with an optional OkHttpClient, call initRetrofit with
 * the domain as base URL, and then request Observables whose subscription executes a fresh copy of
 * the call synchronously. Responses of any HTTP status are emitted as Response objects, while
 * exceptions thrown by the call, such as an IOException, reach onError.
 */
package com.galmebex.tools.snslogin.retrofit;

import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberBindResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberChkEmailResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberRegBindResultData;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import java.net.URI;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit access to the member API (FBLogin, MemberBind, MemberRegBind, MemberChkEmail). Each
 * request is a form POST and is handed out as an Observable of the Response, which runs the call
 * when subscribed.
 */
public class ApiManager {

    /** Form POSTs of the member API; the path is the one from getUrlPath. */
    public interface MemberApiService {
        @FormUrlEncoded
        @POST
        Call<FBLoginResultData> fbLogin(@Url String path,
                                        @Field("access_token") String accessToken,
                                        @Field("site") String site);

        @FormUrlEncoded
        @POST
        Call<MemberChkEmailResultData> memberChkEmail(@Url String path,
                                                      @Field("app") String app,
                                                      @Field("handle") String handle,
                                                      @Field("udid") String udid);

        @FormUrlEncoded
        @POST
        Call<MemberBindResultData> memberBind(@Url String path,
                                              @Field("handler") String handler,
                                              @Field("handler_unlock_key") String handlerUnlockKey,
                                              @Field("site") String site,
                                              @Field("source") String source,
                                              @Field("openid") String openId);

        /**
         * The three memberRegBind overloads send different field sets and are told apart by
         * argument count: six with the path, four, and eight.
         */
        @FormUrlEncoded
        @POST
        Call<MemberRegBindResultData> memberRegBind(@Url String path,
                                                    @Field("ui_alias") String uiAlias,
                                                    @Field("site") String site,
                                                    @Field("password") String password,
                                                    @Field("mail") String mail,
                                                    @Field("udid") String udid);

        @FormUrlEncoded
        @POST
        Call<MemberRegBindResultData> memberRegBind(@Url String path,
                                                    @Field("site") String site,
                                                    @Field("email") String email,
                                                    @Field("password") String password);

        @FormUrlEncoded
        @POST
        Call<MemberRegBindResultData> memberRegBind(@Url String path,
                                                    @Field("email") String email,
                                                    @Field("password") String password,
                                                    @Field("source") String source,
                                                    @Field("site") String site,
                                                    @Field("openid") String openId,
                                                    @Field("acctoken") String accToken,
                                                    @Field("ui_alias") String uiAlias);
    }

    /** "https://host/" of a URL (scheme, host and port), or "" when it cannot be parsed. */
    public static String getUrlDomain(String url) {
        try {
            URI uri = new URI(url);
            // A URL without a scheme, such as "h/x", parses as a relative URI with no host, so it
            // also gives "".
            if (uri.getScheme() == null || uri.getHost() == null) return "";
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/";
        } catch (Exception e) {
            return "";
        }
    }

    /** The path and query of a URL without the leading '/', or "" when it cannot be parsed. */
    public static String getUrlPath(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (path.startsWith("/")) path = path.substring(1);
            // Raw forms keep percent-encoding as sent, so the query is not decoded and re-encoded.
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
            return path;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Loader: setHttpClient, then initRetrofit with the domain, then one of the get...Obe calls.
     */
    public static class Load {
        /**
         * Read only by initRetrofit; setting it afterwards does not change a service already
         * built.
         */
        private OkHttpClient client;
        /**
         * Null until initRetrofit runs; every get...Obe call dereferences it, so calling one first
         * throws NullPointerException.
         */
        private MemberApiService service;

        public Load setHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Load initRetrofit(String urlDomain) {
            // Lenient Gson accepts slightly malformed JSON, such as unquoted names, in result
            // bodies. An empty base URL, or one not ending in '/', makes Retrofit's baseUrl throw
            // IllegalArgumentException.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(urlDomain)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
            // Without a client Retrofit builds its own default OkHttpClient, so cookie and auth
            // interceptors apply only when one is set first.
            if (client != null) {
                builder.client(client);
            }
            service = builder.build().create(MemberApiService.class);
            return this;
        }

        private static <T> Observable<Response<T>> toObservable(final Call<T> call) {
            // defer postpones the network call until subscription, and clone gives each subscriber
            // a fresh Call, because a Retrofit Call can be executed only once. execute blocks the
            // subscribing thread, so subscribe on a background scheduler; on Android the main
            // thread would throw NetworkOnMainThreadException.
            return Observable.defer(() -> Observable.just(call.clone().execute()));
        }

        public Observable<Response<FBLoginResultData>> getFBLoginResultObe(String urlPath, String accessToken, String site) {
            return toObservable(service.fbLogin(urlPath, accessToken, site));
        }

        public Observable<Response<MemberChkEmailResultData>> getMemberChkEmailResultObe(String urlPath, String app, String handle, String udid) {
            return toObservable(service.memberChkEmail(urlPath, app, handle, udid));
        }

        public Observable<Response<MemberBindResultData>> getMemberBindResultObe(String urlPath, String handler, String handlerUnlockKey,
                                                                                 String site, String source, String openId) {
            return toObservable(service.memberBind(urlPath, handler, handlerUnlockKey, site, source, openId));
        }

        public Observable<Response<MemberRegBindResultData>> getMemberRegBindResultObe(String urlPath, String uiAlias, String site,
                                                                                       String password, String mail, String udid) {
            return toObservable(service.memberRegBind(urlPath, uiAlias, site, password, mail, udid));
        }

        public Observable<Response<MemberRegBindResultData>> getMemberRegBindResultObe(String urlPath, String site, String email, String password) {
            return toObservable(service.memberRegBind(urlPath, site, email, password));
        }

        public Observable<Response<MemberRegBindResultData>> getMemberRegBindResultObe(String urlPath, String email, String password, String source,
                                                                                       String site, String openId, String accToken, String uiAlias) {
            return toObservable(service.memberRegBind(urlPath, email, password, source, site, openId, accToken, uiAlias));
        }
    }
}
