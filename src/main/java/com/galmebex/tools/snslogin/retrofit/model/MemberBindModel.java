/*
 * Builds the request Observable for the member bind API, which sends a handler, its unlock key,
 * the site, a login type and an openId. The endpoint URL comes from siteName and isOfficial. The
 * HTTP client carries the caller's interceptors plus a basic-auth interceptor for one site outside
 * official mode. The two methods differ only in whether a Context goes to the client builder, and
 * in one log line.
 */
package com.galmebex.tools.snslogin.retrofit.model;

import io.reactivex.Observable;

import android.content.Context;

import com.galmebex.tools.snslogin.MemberNativeApiConnection;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.ApiManager;
import com.galmebex.tools.snslogin.retrofit.BasicAuthInterceptor;
import com.galmebex.tools.snslogin.retrofit.data.MemberBindResultData;
import com.galmebex.tools.snslogin.utils.LogHelper;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Response;

/**
 * MemberBindModel is retrofit
 * data separate processing, you can
 * define method request.<br>
 * <br>
 * */
public class MemberBindModel implements BaseModel {
    private static final String TAG = "MemberBindModel";

    /**
     * No cleanup; subscription and disposal belong to the caller.
     */
    @Override
    public void onDestory() {}

    /**
     * Passes mContext to the client builder; otherwise the same request as loadMemberBindJsonTest.
     */
    public Observable<Response<MemberBindResultData>> loadMemberBindJson(Context mContext,
                                                                  final String handler,
                                                                  final String handler_unlock_key,
                                                                  final String siteName,
                                                                  final boolean isOfficial,
                                                                  final String loginType,
                                                                  final String openId,
                                                                  final Interceptor... interceptors) {
        LogHelper.d(TAG, "loadMemberBindJson mContext: " + mContext);
        // The URL is split into a Retrofit base domain and a request path.
        final String API = MemberNativeApiConnection.MEMBER_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);
        OkHttpClient client;
        // The basic-auth interceptor is added only for "app_money_edn" when isOfficial is false.
        if (siteName.equals("app_money_edn") && !isOfficial) {
            BasicAuthInterceptor basicAuthInterceptor = new BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
            // The caller interceptors are copied to the same indices, with basic auth appended
            // last; for example, [a] becomes [a, basicAuth].
            Interceptor[] myInterceptors = new Interceptor[interceptors.length+1];
            for (int i=0; i<myInterceptors.length; i++) {
                if (i == myInterceptors.length-1) {
                    myInterceptors[i] = basicAuthInterceptor;
                } else {
                    myInterceptors[i] = interceptors[i];
                }
            }
            client = new ApiHelper.ClinetBuild(mContext).setInterceptors(myInterceptors).builder();
        } else {
            // With no interceptors passed, the builder's default setup is used.
            client = interceptors != null && interceptors.length != 0 ?
                    new ApiHelper.ClinetBuild(mContext).setInterceptors(interceptors).builder()
                    : new ApiHelper.ClinetBuild(mContext).builder();
        }

        // The log labels handler as email and loginType as source, matching how these values are
        // used as bind parameters.
        LogHelper.d(TAG, "email: " + handler + ", siteName: " + siteName + ", source: " + loginType + ", openid: " + openId);

        // The six bind fields are sent in this order to the path on a Retrofit instance rooted at
        // urlDomain.
        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberBindResultObe(urlPath, handler, handler_unlock_key, siteName, loginType, openId);
    }

    /**
     * Same URL choice, client setup and request as loadMemberBindJson, but the client builder gets
     * no Context.
     */
    public Observable<Response<MemberBindResultData>> loadMemberBindJsonTest(final String handler,
                                                                      final String handler_unlock_key,
                                                                      final String siteName,
                                                                      final boolean isOfficial,
                                                                      final String loginType,
                                                                      final String openId,
                                                                      final Interceptor... interceptors) {
        final String API = MemberNativeApiConnection.MEMBER_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);
        OkHttpClient client;
        if (siteName.equals("app_money_edn") && !isOfficial) {
            BasicAuthInterceptor basicAuthInterceptor = new BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
            Interceptor[] myInterceptors = new Interceptor[interceptors.length+1];
            for (int i=0; i<myInterceptors.length; i++) {
                if (i == myInterceptors.length-1) {
                    myInterceptors[i] = basicAuthInterceptor;
                } else {
                    myInterceptors[i] = interceptors[i];
                }
            }
            client = new ApiHelper.ClinetBuild().setInterceptors(myInterceptors).builder();
        } else {
            // The condition is written inverted compared with loadMemberBindJson, yet it picks the
            // same builder in every case.
            client = interceptors == null || interceptors.length == 0 ?
                    new ApiHelper.ClinetBuild().builder() :
                    new ApiHelper.ClinetBuild().setInterceptors(interceptors).builder();
        }

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberBindResultObe(urlPath, handler, handler_unlock_key, siteName, loginType, openId);
    }
}
