/*
 * Downloads one block description over HTTP off the UI thread and turns it into a Block. The
 * block's channel list comes from the locally cached channel JSON, not from the response.
 * doInBackground issues the GET, and parseChannels collects the block's channel ids into
 * channelIds and matches them against the cache. onPostExecute passes a non-null result to the
 * registered BlockCallback on the UI thread. Failed or non-200 requests produce no callback at
 * all.
 */
package app.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.Channel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockFetchTask extends AsyncTask<Void, Boolean, Block> {
    private final String url;
    private BlockCallback callback;
    private Block block;
    /**
     * Filled from the response and only ever appended to, so it relies on the task running once.
     */
    private final ArrayList channelIds;

    public BlockFetchTask(String url) {
        this.url = url;
        channelIds = new ArrayList();
    }

    /**
     * Returns null when there is no usable cache. It returns the full cached list when the
     * response names no channels, and otherwise only the cached channels whose ids match, in
     * response order. Ids missing from the cache are dropped. A JSONException returns whatever was
     * built before it.
     */
    private List parseChannels(JSONObject root) {
        String cachedChannelString = new LocalCacheStore().loadChannelsCache(JinFMApplication.getInstance());
        List channels = null;
        try {
            if(!root.isNull("channels")) {
                JSONArray channelArray = root.getJSONArray("channels");
                for (int i = 0; i < channelArray.length(); ++i) channelIds.add(channelArray.optInt(i));
            }
            // 檢查有沒有電台快取
            if(!TextUtils.isEmpty(cachedChannelString) && !(cachedChannelString.equals("null"))) {
                JSONArray cachedChannels = new JSONArray(cachedChannelString);
                // An empty id list means the response had no channels array or an empty one, so
                // every cached channel is used instead.
                if(!channelIds.isEmpty()) {
                    channels = new ArrayList();
                    for (int i = 0; i < channelIds.size(); ++i) {
                        JSONObject object = ResponseParser.findChannelObject(cachedChannels, (int) channelIds.get(i), false);
                        Channel channel = ResponseParser.parseSingleChannel(object);
                        if (channel != null) channels.add(channel);
                    }
                } else {
                    channels = ResponseParser.parseChannels(cachedChannels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channels;
    }

    @Override
    protected Block doInBackground(Void... params) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // Any status other than 200 leaves block at its initial null. The 404 branch sets it
            // explicitly but ends the same way.
            if(response.code() == 200) {
                JSONObject root = new JSONObject(response.body().string());
                block = new Block(
                        root.optInt("id"),
                        root.optString("title"),
                        root.optInt("type"),
                        parseChannels(root));
            } else {
                if(response.code() == 404) block = null;
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            block = null;
        }

        return block;
    }

    @Override
    protected void onPostExecute(Block block) {
        super.onPostExecute(block);
        if (block != null) {
            // setCallback must have been called before the task finishes. Only a non-null block
            // reaches it.
            callback.onBlockLoaded(block);
        }
    }

    public void setCallback(BlockCallback callback) {
        this.callback = callback;
    }

    public interface BlockCallback {
        void onBlockLoaded(Block block);
    }
}
