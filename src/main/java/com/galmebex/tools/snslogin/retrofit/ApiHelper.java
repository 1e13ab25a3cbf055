package com.galmebex.tools.snslogin.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmebex.tools.snslogin.PublicVariable;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Response;

/**
 * Builds the OkHttp clients of the member API and reads the cookies of its responses.
 */
public class ApiHelper {
    /** Cookie type: the cookies a response sets are kept as the current web cookie set. */
    public static final int COOKIE_TYPE_SAVE = 101;

    /**
     * Client builder. With a Context and cookie type 101, the name=value part of each Set-Cookie
     * header of a response is stored under currentWebCookieSet (udnAccountData).
     */
    public static class ClinetBuild {
        private final Context context;
        private int cookieType = 0;
        private Interceptor[] interceptors;

        public ClinetBuild() {
            this(null);
        }

        public ClinetBuild(Context context) {
            this.context = context;
        }

        public ClinetBuild setCookieType(int cookieType) {
            this.cookieType = cookieType;
            return this;
        }

        public ClinetBuild setInterceptors(Interceptor... interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public OkHttpClient builder() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    if (interceptor != null) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
            if (context != null && cookieType == COOKIE_TYPE_SAVE) {
                final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                builder.addInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    List<String> setCookies = response.headers("Set-Cookie");
                    if (!setCookies.isEmpty()) {
                        SharedPreferences settings = appContext.getSharedPreferences(PublicVariable.UDN_ACCOUNT_DATA, Context.MODE_PRIVATE);
                        HashSet<String> pairs = new HashSet<>();
                        for (String cookie : setCookies) {
                            String pair = cookie.split(";", 2)[0].trim();
                            if (!pair.isEmpty()) pairs.add(pair);
                        }
                        settings.edit().putStringSet(PublicVariable.CURRENT_COOKIESET_KEY, pairs).apply();
                    }
                    return response;
                });
            }
            return builder.build();
        }
    }

    /** The response's cookies as "name=value; name=value", or "" when it sets none. */
    public static String getCookies(Response<?> response) {
        StringBuilder cookies = new StringBuilder();
        if (response == null) return "";
        for (String cookie : response.headers().values("Set-Cookie")) {
            String pair = cookie.split(";", 2)[0].trim();
            if (pair.isEmpty()) continue;
            if (cookies.length() > 0) cookies.append("; ");
            cookies.append(pair);
        }
        return cookies.toString();
    }

    /** The response's cookies, one "name=value" entry each. */
    public static HashSet<String> getCookieSet(Response<?> response) {
        HashSet<String> set = new HashSet<>();
        if (response == null) return set;
        for (String cookie : response.headers().values("Set-Cookie")) {
            String pair = cookie.split(";", 2)[0].trim();
            if (!pair.isEmpty()) set.add(pair);
        }
        return set;
    }

    /** A cookie string ("a=1; b=2") split into its entries; null or empty gives an empty set. */
    public static HashSet<String> getCookieSet(String cookie) {
        HashSet<String> set = new HashSet<>();
        if (cookie == null) return set;
        for (String pair : cookie.split(";")) {
            if (!pair.trim().isEmpty()) set.add(pair.trim());
        }
        return set;
    }
}
