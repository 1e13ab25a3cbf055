/*
 * Supplies the channel list and refreshes the local channel cache from the network only when the
 * server reports a version different from the stored one. doInBackground checks the app-wide
 * signal state and fetches the version endpoint. On a version change it downloads and caches the
 * full list; otherwise it falls back to loadCachedChannels. onPostExecute reports a non-null list
 * through onChannelsLoaded and null through onChannelsFailed, so the callback must be set before
 * execution.
 */
package app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Channel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppState;
import app.common.SignalState;

public class ChannelListTask extends AsyncTask<Void, Void, List> {
    private final Context context;
    private List channels;
    private final String versionUrl, channelListUrl;
    /**
     * Ids to keep from the cache. Null means keep every cached channel.
     */
    private final List channelIds;
    private final LocalCacheStore settings;
    private ChannelListCallback callback;

    public ChannelListTask(Context context, String versionUrl, String channelListUrl, List channelIds) {
        this.context = context;
        this.versionUrl = versionUrl;
        this.channelListUrl = channelListUrl;
        this.channelIds = channelIds;
        // Starts as an empty list. That list is what gets returned when the version request
        // answers with a non-200 status, because that branch assigns nothing. Callers then receive
        // onChannelsLoaded with no entries.
        channels = new ArrayList();
        settings = new LocalCacheStore();
    }

    /**
     * Returns null when the cache is empty or holds the text "null". A non-null channelIds list,
     * even an empty one, yields only the matching channels in id order and skips ids not found.
     * Unlike the block task, an empty id list here gives an empty result.
     */
    private List loadCachedChannels() {
        // 檢查有沒有電台快取
        String cachedChannelString = new LocalCacheStore().loadChannelsCache(context);
        List channels = null;
        try {
            if(!TextUtils.isEmpty(cachedChannelString) && !(cachedChannelString.equals("null"))) {
                JSONArray cachedChannels = new JSONArray(cachedChannelString);
                if(channelIds != null) {
                    channels = new ArrayList();
                    for (int i = 0; i < channelIds.size(); ++i) {
                        JSONObject object = ResponseParser.findChannelObject(cachedChannels, (int) channelIds.get(i), false);
                        Channel channel = ResponseParser.parseSingleChannel(object);
                        if (channel != null) channels.add(channel);
                    }
                    return channels;
                } else {
                    return ResponseParser.parseChannels(cachedChannels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    @Override
    protected List doInBackground(Void... params) {
        OkHttpClient client = new OkHttpClient();
        Request versionRequest = new Request.Builder()
            .url(versionUrl)
            .build();
        Request channelListRequest = new Request.Builder()
            .url(channelListUrl)
            .build();
        try {
            // The network is tried only in the Available and WeakSignalStrength states. Any other
            // state goes straight to the cache.
            if(AppState.instance.getSignalState() == SignalState.Available.INSTANCE
                    || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
                Response versionResponse = FirebasePerfOkHttpClient.execute(client.newCall(versionRequest));
                if(versionResponse.code() == 200) {
                    JSONObject root = new JSONObject(versionResponse.body().string());
                    int newVersion = root.optInt("version");
                    // The stored value from getChannelsId is what the server version is compared
                    // against.
                    int oldVersion = settings.getChannelsId();
                    // 有更新版號
                    if(newVersion != oldVersion) {
                        Response channelListResponse = FirebasePerfOkHttpClient.execute(client.newCall(channelListRequest));
                        if(channelListResponse.code() == 200) {
                            JSONArray bodyArray = new JSONArray(channelListResponse.body().string());
                            // 存電台
                            settings.saveChannelsCache(context, newVersion + "_" + bodyArray);
                            channels = ResponseParser.parseChannels(bodyArray);
                        } else {
                            channelListResponse.close();
                            channels = loadCachedChannels();
                        }
                    } else channels = loadCachedChannels();
                } else versionResponse.close();
            } else {
                channels = loadCachedChannels();
            }
        } catch (Exception e) {
            // Any failure, including a parse error, is reported as null, so onPostExecute calls
            // onChannelsFailed.
            e.printStackTrace();
            channels = null;
        }

        return channels;
    }

    @Override
    protected void onPostExecute(List channels) {
        super.onPostExecute(channels);
        if (channels != null) {
            callback.onChannelsLoaded(channels);
        } else {
            callback.onChannelsFailed();
        }
    }

    public void setCallback(ChannelListCallback callback) {
        this.callback = callback;
    }

    public interface ChannelListCallback {
        void onChannelsLoaded(List channels);
        void onChannelsFailed();
    }
}
