/*
 * Presenter contract the fragment calls to load an episode document and to log page views.
 */
package app.article;

import android.content.Context;

import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.PlayerInfo;

public interface ArticleTracker {


    /**
     * pageType 3002 uses channelType to choose the screen path, and 3000 uses the player path.
     */
    void trackPageView(String channelType, String channelName, String episodeTitle, int pageType);


    /**
     * pageType selects channel (3002) or player (3000) tracking.
     */
    void loadDocument(Context context, int pageType, Channel channel, PlayerInfo player,
                      Episode episode, String fulltextUrl);
}
