/*
 * Builds a Retrofit instance whose OkHttpClient depends on the calling fragment's tag. The
 * HomeFragment tag gets 10-second connect, read and write timeouts plus a no-cache header, and any
 * other tag gets a default client.
 */
package app.api;

import home.HomeFragment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class RetrofitProvider {

    private final Retrofit retrofit;

    public RetrofitProvider(String fragmentTag) {

        // Ask servers and proxies not to serve cached responses
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .addHeader("Cache-Control", "no-cache")
                        .build();
                return chain.proceed(newRequest);
            }
        };

        OkHttpClient client= new OkHttpClient();
        // The tag is compared to the simple class name, so callers must pass exactly that string
        // to get the tuned client.
        if (fragmentTag.equals(HomeFragment.class.getSimpleName())) {
            OkHttpClient.Builder httpClient= client.newBuilder();
            httpClient.connectTimeout(10, TimeUnit.SECONDS);
            httpClient.readTimeout(10,TimeUnit.SECONDS);
            httpClient.writeTimeout(10,TimeUnit.SECONDS);
            httpClient.addInterceptor(interceptor);
            client = httpClient.build();
        }

        // Retrofit requires a base URL, and relative endpoint paths resolve against this one.
        this.retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .build();
    }

    /**
     * A new client and Retrofit instance are built on every call; nothing is shared between calls.
     */
    public static Retrofit create(String fragmentTag) {
        RetrofitProvider provider = new RetrofitProvider(fragmentTag);
        return provider.retrofit;
    }

}
