/*
 * Builds the request Observable for the member email-check API. The endpoint comes from siteName
 * and isOfficial. The HTTP client is always set to save cookies and may carry the caller's
 * interceptors plus, for one site outside official mode, basic auth. The handle and udid are sent
 * after a fixed first argument "Y".
 */
package com.galmebex.tools.snslogin.retrofit.model;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import com.galmebex.tools.snslogin.MemberNativeApiConnection;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.ApiManager;
import com.galmebex.tools.snslogin.retrofit.BasicAuthInterceptor;
import com.galmebex.tools.snslogin.retrofit.data.MemberChkEmailResultData;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Response;

/**
 * MemberChkEmailModel is retrofit
 * data separate processing, you can
 * define method request.<br>
 * <br>
 * */
public class MemberChkEmailModel implements BaseModel {
    private final static String TAG = "MemberChkEmailModel";

    public final static String UDN_HAS_EMAIL = "200";
    public final static String UDN_HAS_NOT_EMAIL = "001";

    // async Base
    private Disposable disposable;

    // Json result
    private String result = "";

    @Override
    public void onDestory() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The cookie-saving client is built here, but the HTTP call itself starts only when the caller
     * subscribes.
     */
    public Observable<Response<MemberChkEmailResultData>> loadMemberChkEmailJson(final String siteName,
                                                                          final boolean isOfficial,
                                                                          final String handle,
                                                                          final String udid,
                                                                          final Interceptor... interceptors) {

        // The URL is split into a Retrofit base domain and a request path.
        final String API = MemberNativeApiConnection.MEMBER_CHK_EMAIL(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);
        OkHttpClient client;
        // Basic auth is added only for "app_money_edn" when isOfficial is false.
        if (siteName.equals("app_money_edn") && !isOfficial) {
            BasicAuthInterceptor basicAuthInterceptor = new BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
            // The caller interceptors keep their indices and basic auth goes last; for example,
            // [a, b] becomes [a, b, basicAuth].
            Interceptor[] myInterceptors = new Interceptor[interceptors.length+1];
            for (int i=0; i<myInterceptors.length; i++) {
                if (i == myInterceptors.length-1) {
                    myInterceptors[i] = basicAuthInterceptor;
                } else {
                    myInterceptors[i] = interceptors[i];
                }
            }
            // Every branch sets COOKIE_TYPE_SAVE, so adding or dropping interceptors never changes
            // it.
            client = new ApiHelper.ClinetBuild()
                    .setCookieType(ApiHelper.COOKIE_TYPE_SAVE)
                    .setInterceptors(myInterceptors)
                    .builder();
        } else {
            client = interceptors == null || interceptors.length == 0 ?
                    new ApiHelper.ClinetBuild()
                            .setCookieType(ApiHelper.COOKIE_TYPE_SAVE)
                            .builder() :
                    new ApiHelper.ClinetBuild()
                            .setCookieType(ApiHelper.COOKIE_TYPE_SAVE)
                            .setInterceptors(interceptors)
                            .builder();
        }

        // The first argument after the path is always "Y"; only handle and udid come from the
        // caller.
        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberChkEmailResultObe(urlPath, "Y", handle, udid);
    }
}
