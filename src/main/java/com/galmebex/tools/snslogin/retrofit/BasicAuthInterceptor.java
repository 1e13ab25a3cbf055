/*
 * OkHttp interceptor that adds one fixed basic-auth header to each request it sees.
 */
package com.galmebex.tools.snslogin.retrofit;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds HTTP basic authentication (user and password) to every request.
 */
public class BasicAuthInterceptor implements Interceptor {
    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        // Encoded once here as "Basic " plus the base64 of user:password, then reused for every
        // request.
        this.credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // header replaces any Authorization already present instead of adding a second one.
        Request authenticatedRequest = request.newBuilder()
                .header("Authorization", credentials)
                .build();
        return chain.proceed(authenticatedRequest);
    }
}
