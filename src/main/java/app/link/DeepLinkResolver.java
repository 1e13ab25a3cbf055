package app.link;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the link service for the original URL behind a shared or install-referrer link. The answer
 * is a JSON object whose "originalUrl" holds the page to open; MainActivity routes that. With
 * production false the test service is asked.
 */
public class DeepLinkResolver {
    private static final String RESOLVE_URL = "https://share.example/api/v1/links/resolve";
    private static final String RESOLVE_URL_TEST = "https://test.share.example/api/v1/links/resolve";

    private final Context context;
    private final boolean production;
    private final String link;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        /** Called on the main thread with the service's JSON answer. */
        void onSuccess(String response);

        /** Called on the main thread when the link could not be resolved. */
        void onFailure(String error);
    }

    public DeepLinkResolver(Context context, Boolean production, String link) {
        this.context = context;
        this.production = production != null && production;
        this.link = link;
    }

    public void resolve(Callback callback) {
        HttpUrl base = HttpUrl.parse(production ? RESOLVE_URL : RESOLVE_URL_TEST);
        if (base == null || link == null || link.isEmpty()) {
            callback.onFailure("empty link");
            return;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("link", link).build();
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful() && r.body() != null) {
                        String body;
                        try {
                            body = r.body().string();
                        } catch (IOException e) {
                            mainHandler.post(() -> callback.onFailure(e.getMessage()));
                            return;
                        }
                        mainHandler.post(() -> callback.onSuccess(body));
                    } else {
                        int code = r.code();
                        mainHandler.post(() -> callback.onFailure("HTTP " + code));
                    }
                }
            }
        });
    }
}
