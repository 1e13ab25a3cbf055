/*
 * Downloads one episode's HLS media in the background and records it locally. onPreExecute runs on
 * the UI thread: it sets up the context and stores, then calls onStart. doInBackground picks the
 * library or episode endpoint from the key, decrypts the response and builds an HlsDownloader over
 * a per-media SimpleCache that sends cookie headers. It publishes that Media and runs the
 * download, whose progress callback saves the record at 100 percent. onPostExecute turns the
 * result into onComplete or onFailure, and failureReported keeps a failure already posted from the
 * worker thread from being reported twice.
 */
package app.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.StreamKey;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.Media;

import app.auth.AwsKmsCipher;
import app.common.CachePaths;
import app.db.EpisodeStore;
import app.member.BusinessUser;

import androidx.media3.common.MediaItem;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.hls.HlsDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;


import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaLoadTask extends AsyncTask<Void, Media, Integer> {

    private Episode episode;
    private MediaLoadListener listener;
    private EpisodeStore downloadRepository;
    private LocalCacheStore downloadManager;
    /**
     * Null until onPreExecute runs; parseMedia needs it for the string resource and the cache
     * database, so the task must be started through execute.
     */
    private Context context;
    private int type;
    private String episodeKey;
    private int episodeId;
    /**
     * Stays -1 unless a progress callback reaches 100 percent, so a fetched media whose download
     * throws or stops early still returns -1, and finish reports onComplete(-1).
     */
    private Integer downloadedId = -1;
    /**
     * Set on the worker thread just before onFailure is posted and read by finish on the main
     * thread, so that failure is not reported a second time.
     */
    private boolean failureReported;

    public interface MediaLoadListener {
        void onHttpError(String episodeKey, int errorCode, int episodeId);
        void onFailure(int episodeId);
        void onComplete(int episodeId);
        void onStart(int episodeId);
        void onProgress(Media media);
    }

    public MediaLoadTask() {
    }

    /**
     * The episode must be non-null; its id is copied into episodeId, which finish uses when the
     * result is null.
     */
    public MediaLoadTask(String episodeKey, int type, Episode episode) {
        this.episodeKey = episodeKey;
        this.type = type;
        this.episodeId = episode.getId();
        this.episode = episode;
    }

    /**
     * The "data" field is decrypted into JSON carrying id, url and a cookie object. A missing
     * cookie object makes getJSONObject throw JSONException, which the callers catch and turn into
     * null, while a missing id reads as 0 through optInt.
     */
    private Media parseMedia(JSONObject responseJSON) throws JSONException {

        String decrypted = new AwsKmsCipher(JinFMApplication.getInstance(), "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment").decrypt(responseJSON.optString("data"));
        final JSONObject jsonObject = new JSONObject(decrypted);

        final File file = CachePaths.getEpisodeDir(episodeKey, true, String.valueOf(jsonObject.optInt("id")));

        SimpleCache cacheDownloader = LocalCacheStore.getCached(jsonObject.optInt("id"));

        // Release the previous cache of this media before opening a new one
        if (cacheDownloader != null) {
            // Media3 SimpleCache allows only one open instance per folder, so the cached instance
            // for this id is released before a new one is opened on the same directory.
            cacheDownloader.release();
        }

        cacheDownloader = new SimpleCache(file, new NoOpCacheEvictor(), new StandaloneDatabaseProvider(context));

        // Stored by media id so a later download of the same id can find and release this cache.
        LocalCacheStore.putCached(jsonObject.optInt("id"), cacheDownloader);

        // Signed CloudFront cookie sent with each media request
        String headerString = context.getString(R.string.add_header_format,
                jsonObject.getJSONObject("cookie").optString("CloudFront-Key-Pair-Id"),
                jsonObject.getJSONObject("cookie").optString("CloudFront-Signature"),
                jsonObject.getJSONObject("cookie").optString("CloudFront-Policy"));

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", headerString);

        DefaultHttpDataSource.Factory factoryBuilder = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);

        CacheDataSource.Factory downloadFactory = new CacheDataSource.Factory();
        downloadFactory.setCache(cacheDownloader);
        downloadFactory.setUpstreamDataSourceFactory(factoryBuilder);
        // StreamKey(0, 0) limits the download to the first stream of the first group in the
        // playlist instead of every rendition.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(jsonObject.optString("url")))
                .setStreamKeys(Collections.singletonList(new StreamKey(0, 0)))
                .build();

        // download() fetches the playlist and segments through downloadFactory, writing them into
        // cacheDownloader and requesting through the cookie-carrying HTTP source.
        HlsDownloader downloader = new HlsDownloader(mediaItem, downloadFactory);

        return new Media(jsonObject.optInt("id"), jsonObject.optString("url"), downloader, episodeKey);
    }

    /**
     * Status 401, 403, 404 and 422 post onHttpError without setting failureReported, so finish
     * later adds onFailure. Any other non-200 status sets the flag and posts onFailure itself. An
     * IOException or JSONException only returns null, leaving finish to report the failure.
     */
    private Media fetchLibraryMedia() {

        BusinessUser businessUser = JinFMApplication.getBusinessUser();

        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.podcast.example/ear/public/api/library/v1/media_tob").newBuilder();
        urlBuilder.addQueryParameter("dp_uid", JinFMApplication.getAccountTokenValue());
        urlBuilder.addQueryParameter("ep_id", String.valueOf(episodeId));
        HttpUrl url = urlBuilder.build();

        Request request;
        // The media token header is added only when a business user exists and has a library
        // token; otherwise the request is sent without it.
        if (businessUser != null && businessUser.getLibToken() != null) {

            request = new Request.Builder()
                    .url(url)
                    .addHeader("X-Media-Token", businessUser.getLibToken())
                    .get()
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        }

        // try-with-resources closes the response body even when parsing throws.
        try (Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request))) {

            if (response.code() == 200) {
                JSONObject responseJSON = new JSONObject(response.body().string());
                return parseMedia(responseJSON);
            } else if (response.code() == 401 || response.code() == 403 || response.code() == 404 || response.code() == 422) {
                if (listener != null) {
                    final int code = response.code();
                    // finish() still reports onFailure, which ends this download and starts the next one.
                    new Handler(Looper.getMainLooper()).post(() -> listener.onHttpError(episodeKey, code, episode.getId()));
                }
                return null;
            } else {
                if (listener != null) {
                    failureReported = true;
                    new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(episode.getId()));
                }
                return null;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Media fetchEpisodeMedia() {

        String url = "https://api.podcast.example/ear/public/api/mobile/v1/episodes/{episode_id}/media".replace("{episode_id}", String.valueOf(episode.getId()));
        Request request;
        if(JinFMApplication.getCurrentUser() != null) {
            // For these keys the project query id is the key up to its last "-", so "abc-2P-9"
            // sends id "abc-2P".
            if (episodeKey.contains("2P")) {
                HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.podcast.example/ear/public/api/mobile/v1/episodes/{episode_id}/media".replace("{episode_id}", String.valueOf(episode.getId()))).newBuilder();
                urlBuilder.addQueryParameter("project", "P");
                urlBuilder.addQueryParameter("id", episodeKey.substring(0, episodeKey.lastIndexOf("-")));
                HttpUrl projectUrl = urlBuilder.build();
                request = new Request.Builder()
                            .url(projectUrl)
                            .addHeader("Authorization", "Bearer " + JinFMApplication.getCurrentUser().getIdToken())
                            .get()
                            .build();
            } else {
                // Free episodes are requested without the bearer token even when a user is signed
                // in.
                if (episode.isFree()) {
                    request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", "Bearer " + JinFMApplication.getCurrentUser().getIdToken())
                            .get()
                            .build();
                }
            }
        } else{
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        }

        try (Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request))) {

            // A 410 body is parsed the same way as a 200.
            if (response.code() == 200 || response.code() == 410) {
                JSONObject responseJSON = new JSONObject(response.body().string());
                return parseMedia(responseJSON);

            } else {

                if (listener != null) {
                    failureReported = true;
                    new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(episode.getId()));
                }
                return null;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns null when cancelled before starting or when no media was fetched; otherwise returns
     * downloadedId after the blocking download.
     */
    protected Integer downloadMedia(Void... params) {

        if (isCancelled()) {
            return null;
        }

        Media media;

        // Keys containing "2B" are served by the library endpoint
        if (episodeKey.contains("2B")) {
            media = fetchLibraryMedia();
        } else {
            media = fetchEpisodeMedia();
        }

        if (media != null) {
            // Published before the download starts, so the listener gets the Media and its
            // downloader on the main thread first.
            publishProgress(media);

            try {
                // Blocks until the download ends; any exception is logged and swallowed, so the
                // result then depends on whether 100 percent was reached.
                media.getMediaDownloader().download((total, downloaded, percent) -> onProgressChanged(media, total, downloaded, percent));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return downloadedId;
        }

        return null;
    }

    /**
     * The lambda passes (total, downloaded, percent).
     */
    private void onProgressChanged(Media media, long total, long downloaded, float percent) {

        // Only the 100 percent callback saves, and it passes the downloaded byte count as the
        // size.
        if (percent >= 100.0) {
            downloadedId = media.getEpisodeId();
            saveDownload(media, downloaded);
        }
    }

    /**
     * The channel is recorded even when fileSize is 0; the database row is written only for a
     * positive size. Size is whole megabytes rounded down with a floor of 1: 5,767,168 bytes gives
     * 5, and 500,000 bytes gives 0, which becomes 1.
     */
    private void saveDownload(Media media, long fileSize) {

        downloadManager.addDownloadChannel(type, episodeKey);

        if (fileSize > 0) {
            long size = (fileSize / (1024 * 1024));

            if (size <= 0) {
                size = 1;
            }

            // An existing row for this home type and episode is updated; otherwise a new row is
            // inserted.
            if (downloadRepository.hasEpisodeRecord(media.getHomeType(), media.getEpisodeId())) {

                // Update Data
                downloadRepository.updateDownload(media.getHomeType(), media.getEpisodeId(), true, media.getUrl(), size);

            } else {

                // Insert to table
                downloadRepository.insertDownload(media.getHomeType(), type, size,
                        media.getUrl(), episode);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return downloadMedia(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context = JinFMApplication.getInstance();
        downloadRepository = new EpisodeStore((JinFMApplication) context);
        downloadManager = new LocalCacheStore();

        if (listener != null) {
            listener.onStart(episode.getId());
        }
    }

    @Override
    protected void onProgressUpdate(Media... values) {
        handleProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        finish(result);
    }

    public void setListener(MediaLoadListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null id means the background work finished and is reported as complete; null is
     * reported as failure with the constructor's id unless one was already posted.
     */
    protected void finish(Integer episodeId) {
        super.onPostExecute(episodeId);

        if (episodeId != null) {
            listener.onComplete(episodeId);
        } else if (!failureReported) {
            listener.onFailure(this.episodeId);
        }
    }

    /**
     * Only the first value is forwarded, and publishProgress is called with a single Media.
     */
    protected void handleProgress(Media... values) {
        super.onProgressUpdate(values);

        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

}
