/*
 * Builds the request Observable for the Facebook member login API. It picks the endpoint URL from
 * site and isOfficial and builds an OkHttp client with the caller's interceptors, adding a
 * basic-auth interceptor for one site when not in official mode. The call is not subscribed here;
 * the caller subscribes, as FBLoginGraphModel does through flatMap.
 */
package com.galmebex.tools.snslogin.retrofit.model;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import com.galmebex.tools.snslogin.MemberNativeApiConnection;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.ApiManager;
import com.galmebex.tools.snslogin.retrofit.BasicAuthInterceptor;
import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Response;

/**
 * FBLoginModel is retrofit
 * data separate processing, you can
 * define method request.<br>
 * <br>
 * */
public class FBLoginModel implements BaseModel {
    private static final String TAG = "FBLoginModel";

    // async BaseObe
    private Disposable disposable;

    // Json result
    private String result = "";

    /**
     * No cleanup; the returned Observable is disposed by whoever subscribes to it.
     */
    @Override
    public void onDestory() {}

    /**
     * The token and site are sent to the path of the chosen FB login URL, with a Retrofit instance
     * rooted at its domain.
     */
    public Observable<Response<FBLoginResultData>> loadFBLoginJson(final String site,
                                                            final boolean isOfficial,
                                                            final String access_token,
                                                            final Interceptor... interceptors) {

        // The full endpoint URL is split into a domain, used as the Retrofit base URL, and a path,
        // used for the request itself.
        final String API = MemberNativeApiConnection.FB_LOGIN(site, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);
        OkHttpClient client;

        // The basic-auth interceptor is added only for site "app_money_edn" when isOfficial is
        // false; every other combination uses just the caller's interceptors.
        if (site.equals("app_money_edn") && !isOfficial) {
            BasicAuthInterceptor basicAuthInterceptor = new BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
            // The new array is one slot longer: caller interceptors keep their indices and basic
            // auth goes last. For example, two interceptors [a, b] become [a, b, basicAuth].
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
            // With no interceptors passed, the builder's default client is used.
            client = interceptors != null && interceptors.length != 0 ?
                    new ApiHelper.ClinetBuild().setInterceptors(interceptors).builder()
                    : new ApiHelper.ClinetBuild().builder();
        }

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getFBLoginResultObe(urlPath, access_token, site);
    }
}
