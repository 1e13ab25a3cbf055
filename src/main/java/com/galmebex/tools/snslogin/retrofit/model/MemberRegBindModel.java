/*
 * Six overloads build request Observables for the same member register-and-bind endpoint, each
 * selected by site name and isOfficial. They differ in which fields are sent, whether a Context
 * reaches the client builder, and whether the client saves cookies. They also differ in whether a
 * basic-auth interceptor is added: only the email/password overload with a Context and its Test
 * twin add it, and only the openId overload with a Context saves cookies. None of them subscribes;
 * callers run the request.
 */
package com.galmebex.tools.snslogin.retrofit.model;

import io.reactivex.Observable;

import android.content.Context;

import com.galmebex.tools.snslogin.MemberNativeApiConnection;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.ApiManager;
import com.galmebex.tools.snslogin.retrofit.BasicAuthInterceptor;
import com.galmebex.tools.snslogin.retrofit.data.MemberRegBindResultData;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Response;

/**
 * MemberRegBindModel is retrofit
 * data separate processing, you can
 * define method request.<br>
 * <br>
 * */
public class MemberRegBindModel implements BaseModel {
    private static final String TAG = "MemberRegBindModel";

    /**
     * No cleanup; disposal is left to whoever subscribes.
     */
    @Override
    public void onDestory() {}

    /**
     * Sends alias, site, password, mail and udid; the Context goes to the client builder, and no
     * basic auth is added for any site.
     */
    public Observable<Response<MemberRegBindResultData>> loadMemberRegBindJson(Context mContext,
                                                                        String ui_alias,
                                                                        String siteName,
                                                                        boolean isOfficial,
                                                                        String password,
                                                                        String mail,
                                                                        String udid,
                                                                        Interceptor... interceptors) {
        // The URL is split into a Retrofit base domain and a request path.
        final String API = MemberNativeApiConnection.MEMBER_REG_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);

        OkHttpClient client = interceptors != null && interceptors.length != 0 ?
                new ApiHelper.ClinetBuild(mContext).setInterceptors(interceptors).builder()
                : new ApiHelper.ClinetBuild(mContext).builder();

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberRegBindResultObe(
                        urlPath,
                        ui_alias,
                        siteName,
                        password,
                        mail,
                        udid
                );
    }

    /**
     * The email/password form; the only Context-taking overload that adds basic auth for
     * "app_money_edn" outside official mode.
     */
    public Observable<Response<MemberRegBindResultData>> loadMemberRegBindJson(Context mContext,
                                                                        String siteName,
                                                                        boolean isOfficial,
                                                                        String email,
                                                                        String password,
                                                                        final Interceptor... interceptors) {
        final String API = MemberNativeApiConnection.MEMBER_REG_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);
        OkHttpClient client;
        if (siteName.equals("app_money_edn") && !isOfficial) {
            BasicAuthInterceptor basicAuthInterceptor = new BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
            // The caller interceptors keep their indices and basic auth is appended last; for
            // example, [] becomes [basicAuth].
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
            client = interceptors == null || interceptors.length == 0 ?
                    new ApiHelper.ClinetBuild(mContext).builder() :
                    new ApiHelper.ClinetBuild(mContext).setInterceptors(interceptors).builder();
        }


        // Only site, email and password are sent, a different parameter list from the alias/udid
        // overload.
        return new ApiManager.Load().setHttpClient(client)
                         .initRetrofit(urlDomain)
                         .getMemberRegBindResultObe(
                                 urlPath,
                                 siteName,
                                 email,
                                 password
                         );

    }

    /**
     * Same as the email/password overload above, but the client builder gets no Context.
     */
    public Observable<Response<MemberRegBindResultData>> loadMemberRegBindJsonTest(String siteName,
                                                                            boolean isOfficial,
                                                                            String email,
                                                                            String password,
                                                                            final Interceptor... interceptors) {
        final String API = MemberNativeApiConnection.MEMBER_REG_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath = ApiManager.getUrlPath(API);
        OkHttpClient client;
        if (siteName.equals("app_money_edn") && !isOfficial) {
            BasicAuthInterceptor basicAuthInterceptor = new BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
            // The copy rule is the same: for example, [a] becomes [a, basicAuth].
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
            client = interceptors == null || interceptors.length == 0 ?
                    new ApiHelper.ClinetBuild().builder() :
                    new ApiHelper.ClinetBuild().setInterceptors(interceptors).builder();
        }

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberRegBindResultObe(
                        urlPath,
                        siteName,
                        email,
                        password
                );
    }

    /**
     * The social form: sends email, password, source, site, openId, access token and alias. It is
     * the only overload whose client saves cookies, and it adds no basic auth.
     */
    public Observable<Response<MemberRegBindResultData>> loadMemberRegBindJson(
            Context context,
            String email,
            String password,
            String source,
            String siteName,
            boolean isOfficial,
            String openId,
            String acctoken,
            String ui_alias,
            final Interceptor... interceptors
    ) {
        final String API = MemberNativeApiConnection.MEMBER_REG_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);

        // COOKIE_TYPE_SAVE is set in both branches, so cookie saving does not depend on whether
        // interceptors were passed.
        OkHttpClient client = interceptors != null && interceptors.length != 0 ?
                new ApiHelper.ClinetBuild(context).setCookieType(ApiHelper.COOKIE_TYPE_SAVE).setInterceptors(interceptors).builder()
                : new ApiHelper.ClinetBuild(context).setCookieType(ApiHelper.COOKIE_TYPE_SAVE).builder();

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberRegBindResultObe(
                        urlPath,
                        email,
                        password,
                        source,
                        siteName,
                        openId,
                        acctoken,
                        ui_alias
                );
    }

    /**
     * Sends seven fields in the same order as the openId overload, ending with google_idtoken; its
     * client gets no Context, no cookie setting and no basic auth.
     */
    public Observable<Response<MemberRegBindResultData>> loadMemberRegBindJsonTest(
            String email,
            String password,
            String source,
            String site,
            boolean isOfficial,
            String openid,
            String acctoken,
            String google_idtoken,
            CallBackFromModel callBackFromModel,
            Interceptor... interceptors
    ) {
        final String API = MemberNativeApiConnection.MEMBER_REG_BIND(site, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);

        OkHttpClient client = interceptors != null && interceptors.length != 0 ?
                new ApiHelper.ClinetBuild().setInterceptors(interceptors).builder()
                : new ApiHelper.ClinetBuild().builder();

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberRegBindResultObe(
                        urlPath,
                        email,
                        password,
                        source,
                        site,
                        openid,
                        acctoken,
                        google_idtoken
                );
    }

    /**
     * Same fields and order as the first alias/udid overload, but the client builder gets no
     * Context.
     */
    public Observable<Response<MemberRegBindResultData>> loadMemberRegBindJsonTest(
            String ui_alias,
            String siteName,
            boolean isOfficial,
            String password,
            String mail,
            String udid,
            final Interceptor... interceptors
    ) {
        final String API = MemberNativeApiConnection.MEMBER_REG_BIND(siteName, isOfficial);
        final String urlDomain = ApiManager.getUrlDomain(API);
        final String urlPath   = ApiManager.getUrlPath(API);

        // With no interceptors passed, the builder's default client is used.
        OkHttpClient client = interceptors != null && interceptors.length != 0 ?
                new ApiHelper.ClinetBuild().setInterceptors(interceptors).builder()
                : new ApiHelper.ClinetBuild().builder();

        return new ApiManager.Load().setHttpClient(client)
                .initRetrofit(urlDomain)
                .getMemberRegBindResultObe(
                        urlPath,
                        ui_alias,
                        siteName,
                        password,
                        mail,
                        udid);
    }
}
