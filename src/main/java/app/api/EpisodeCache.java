/*
 * Queues episode ids for a single channel, checks them against the current user's points, and
 * hands them to an EpisodeFetchThread. The thread's result returns through a Handler. setEpisodes
 * or appendEpisode fill the static episodeMap, and requestEpisodes drains it into the thread.
 * EpisodeHandler then trims or clears the map, triggers a favorites sync and a credential fetch,
 * and finally calls the listener after a property load. The map, the listener and the appending
 * flag are static and shared by every instance, while mode belongs to each instance.
 */
package app.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.kotlin.data.Property;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.promo.CredentialFetcher;
import app.property.PropertyLoadCallback;
import app.property.PropertyLoader;

public class EpisodeCache {
    /**
     * Created with the no-argument Handler constructor during class initialisation. It is
     * therefore bound to the looper of whichever thread first uses the class, and that thread must
     * have a looper.
     */
    private static final EpisodeHandler handler = new EpisodeHandler();

    public static boolean isAppending() {
        return appending;
    }

    /**
     * True after appendEpisode and false after setEpisodes. The handler reads it to decide whether
     * queued ids survive a completed request.
     */
    private static boolean appending = false;

    static class EpisodeHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle = message.getData();
            // A what of 0 comes only from EpisodeFetchThread, for info codes 7000 and 7101. Any
            // other what value counts as failure.
            if (message.what == 0) {
                // Holds the same key that requestEpisodes looked up, because the thread stores its
                // infoCode under this name.
                int channelId = bundle.getInt("ChannelId");
                int infoCode = bundle.getInt("InfoCode");
                ArrayList episodeList = (ArrayList<Integer>)bundle.getSerializable("EpisodeList");
                if(infoCode == 7000) {
                    // Ids queued by appendEpisode while the request ran are kept, minus those the
                    // response returned. For example, a cache of [5, 6, 7] and a response of [6]
                    // leave [5, 7].
                    if(EpisodeCache.isAppending() && EpisodeCache.getCache().get(channelId) != null) {
                        JSONArray list = new JSONArray();
                        boolean dup = false;
                        for (int i = 0; i < ((JSONArray) EpisodeCache.getCache().get(channelId)).length(); ++i) {
                            for (int j = 0; j < episodeList.size(); ++j) {
                                int oldEpisodeId = ((JSONArray) EpisodeCache.getCache().get(channelId)).optInt(i);
                                int newEpisodeId = (int) episodeList.get(j);
                                if (oldEpisodeId == newEpisodeId) {
                                    dup = true;
                                }
                            }
                            if (!dup)
                                list.put(((JSONArray) EpisodeCache.getCache().get(channelId)).optInt(i));
                            dup = false;
                        }

                        // The map is cleared either way, so at most the one remaining channel
                        // entry survives. An empty remainder leaves no entry at all.
                        if(list.length() == 0) {
                            EpisodeCache.getCache().clear();
                        } else {
                            EpisodeCache.getCache().clear();
                            EpisodeCache.getCache().put(channelId, list);
                        }
                    } else {
                        EpisodeCache.getCache().clear();
                    }
                    JinFMApplication.getInstance().getBusinessService().syncFavorites();
                    EpisodeCache.startRequest();
                    // The listener later receives infoCode in its channelId argument, because
                    // deliverEpisodes forwards it in that position.
                    EpisodeCache.deliverEpisodes(infoCode, episodeList);
                } else if(infoCode == 7101) {
                    EpisodeCache.clearCache();
                    JinFMApplication.getInstance().getBusinessService().syncFavorites();
                    EpisodeCache.startRequest();
                    EpisodeCache.deliverEpisodes(infoCode, null);
                } else if (message.what == 1) {
                    if (!EpisodeCache.getCache().isEmpty()) EpisodeCache.getCache().clear();
                    EpisodeCache.getListener().onFailed();
                }
            } else {
                if (!EpisodeCache.getCache().isEmpty()) EpisodeCache.getCache().clear();
                EpisodeCache.getListener().onFailed();
            }
        }
    }

    private static final HashMap episodeMap = new HashMap();
    private static EpisodeListener listener;
    /**
     * With 0, requestEpisodes sends the stored array itself to the thread; with 1 it sends a copy.
     * appendEpisode resets it to 0.
     */
    private int mode = 0;

    static HashMap getCache() {
        return episodeMap;
    }

    static EpisodeListener getListener() {
        return listener;
    }

    static void startRequest() {
        prepareRequest();
    }

    static void deliverEpisodes(int infoCode, ArrayList episodeList) {
        loadEpisodesAfterCheck(infoCode, episodeList);
    }

    /**
     * Counts channel keys, not queued episodes.
     */
    public static int getCachedCount() {
        return episodeMap.size();
    }

    private static void prepareRequest() {
        // Runs fetchCredential(false) and does not read any result here.
        new CredentialFetcher(null).fetchCredential(false);
    }

    /**
     * The listener is called with the same arguments whether the property load succeeds or fails.
     * The load only delays delivery, and its Property is not used.
     */
    private static void loadEpisodesAfterCheck(final int channelId, final ArrayList episodeList) {
        PropertyLoader loader = new PropertyLoader();
        loader.loadProperties(true);
        loader.setLoadCallback(new PropertyLoadCallback() {
            @Override
            public void onLoadFailed() {
                EpisodeCache.getListener().onLoaded(channelId, episodeList);
            }

            @Override
            public void onLoadSucceeded(Property property) {
                EpisodeCache.getListener().onLoaded(channelId, episodeList);
            }

            @Override
            public void onCachedLoaded(Property property) {
                /* Cached property not used here. */
            }
        });
    }

    public static void clearCache() {
        if (!episodeMap.isEmpty()) episodeMap.clear();
    }

    /**
     * Accepts a batch only when nothing is queued and the user has at least episodes × range
     * points. For example, 3 episodes at range 10 need 30 points. Otherwise it reports
     * onLimitReached(true), or onEmpty if something is already queued.
     */
    public void setEpisodes(int channelId, JSONArray episodes, int range, int ptMode) {
        appending = false;
        mode = ptMode;
        if(episodeMap.isEmpty()) {
            prepareRequest();

            if(JinFMApplication.getCurrentUser().getPoints() >= (episodes.length() * range)) {
                episodeMap.put(channelId, episodes);
                listener.onStart();
            } else {
                listener.onLimitReached(true);
            }

        } else {
            listener.onEmpty();
        }
    }

    public void appendEpisode(int channelId, int episodeId, int range) {
        appending = true;
        mode = 0;
        if(episodeMap.isEmpty()) {
            prepareRequest();

            if(JinFMApplication.getCurrentUser().getPoints() >= range) {
                JSONArray array = new JSONArray();
                array.put(episodeId);
                episodeMap.put(channelId, array);
                listener.onStart();
            } else {
                listener.onLimitReached(true);
            }

        } else if(episodeMap.size() == 1) {
            // Appending is allowed only while the single queued entry belongs to the same channel.
            // The check counts the existing ids plus the new one, so 2 queued at range 10 need 30
            // points.
            if(episodeMap.get(channelId) != null) {
                // 原本就有資料
                if(JinFMApplication.getCurrentUser().getPoints() >= (((JSONArray)(episodeMap.get(channelId))).length() * range) + range) {
                    ((JSONArray)(episodeMap.get(channelId))).put(episodeId);
                    listener.onStart();
                } else {
                    listener.onLimitReached(false);
                }

            } else {
                listener.onEmpty();
            }
        } else {
            listener.onEmpty();
        }
    }

    /**
     * The cache is looked up by infoCode, not channelId. An empty map always fails here, because
     * its get returns null.
     */
    public synchronized void requestEpisodes(int channelId, int infoCode) {
        if (episodeMap.isEmpty()) {
            if (episodeMap.get(infoCode) == null) {
                listener.onFailed();
                return;
            }
        }
        JSONArray episodeIds = new JSONArray();
        if (appending) {
            JSONArray episodes = (JSONArray) episodeMap.get(infoCode);
            for (int i = 0; i < episodes.length(); ++i) {
                episodeIds.put(episodes.optInt(i));
            }
        } else {
            if (mode == 1) {
                episodeIds = new JSONArray();
                JSONArray episodes = (JSONArray) episodeMap.get(infoCode);
                for (int i = 0; i < episodes.length(); ++i) {
                    episodeIds.put(episodes.optInt(i));
                }
            } else {
                episodeIds = (JSONArray) episodeMap.get(infoCode);
            }
        }
        // Clearing before the thread starts lets new set or append calls begin fresh while the
        // request runs.
        episodeMap.clear();

        try {
            new EpisodeFetchThread(handler, channelId, infoCode, episodeIds, mode).start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start the thread becomes a what 1 message, so the listener still
            // receives onFailed through the handler.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    public void setListener(EpisodeListener listener) {
        EpisodeCache.listener = listener;
    }

    public interface EpisodeListener {
        void onLoaded(int channelId, ArrayList episodes);
        void onStart();
        void onEmpty();
        void onFailed();
        void onLimitReached(boolean first);
    }
}
