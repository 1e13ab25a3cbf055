/*
 * OkHttp interceptor that picks one cookie source per request in a fixed order and adds it as a
 * Cookie header before passing the request on. The in-memory set and string are read each time
 * intercept runs, so changing them affects later requests through the same client.
 */
package com.galmebex.tools.snslogin.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmebex.tools.snslogin.PublicVariable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends cookies with the request: the set given by setCookies, else the string given by
 * setCookieString, else the cookie set stored after the last web login (currentWebCookieSet).
 */
public class AddCookiesInterceptor implements Interceptor {
    /**
     * May be null; then the stored-preferences fallback is skipped, and a request with no set or
     * string goes out with no added cookie.
     */
    private final Context context;
    private HashSet<String> cookies;
    private String cookieString;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    public void setCookies(HashSet<String> cookies) {
        this.cookies = cookies;
    }

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader, used below, appends: a Cookie header already on the request stays alongside
        // the new one.
        Request.Builder builder = chain.request().newBuilder();
        if (cookies != null && !cookies.isEmpty()) {
            // Entries are joined with "; ", so {a=1, b=2} gives "a=1; b=2"; HashSet iteration
            // decides their sequence.
            builder.addHeader("Cookie", TextUtils.join("; ", cookies));
        } else if (cookieString != null && !cookieString.isEmpty()) {
            builder.addHeader("Cookie", cookieString);
        } else if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PublicVariable.UDN_ACCOUNT_DATA, Context.MODE_PRIVATE);
            Set<String> stored = settings.getStringSet(PublicVariable.CURRENT_COOKIESET_KEY, null);
            if (stored != null && !stored.isEmpty()) {
                builder.addHeader("Cookie", TextUtils.join("; ", stored));
            }
        }
        return chain.proceed(builder.build());
    }
}
