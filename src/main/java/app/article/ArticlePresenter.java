/*
 * Fetches an episode's fulltext document over Retrofit and turns the response into an outcome for
 * the view: themed HTML, an empty fallback, or a dialog. loadDocument sends the request with an
 * optional bearer token and maps the 200 and 410 bodies to a Document. It passes the status code
 * and text to showDocument, which picks the ArticleView call. Once content is shown, it logs
 * analytics through the channel or player tracker, depending on pageType. trackPageView builds
 * screen names from the same home-type tags.
 */
package app.article;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.api.RetrofitProvider;
import app.borrow.ChannelFragment;
import app.coupon2.GroupingType;
import app.coupon2.MediaType2;

import android.content.Context;
import android.text.TextUtils;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.model.Document;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.PlayerInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view is fixed at construction, and every outcome of a load reaches it through showDocument.
 */
public class ArticlePresenter implements ArticleTracker {
    private final ArticleView view;
    /**
     * Holds the last parsed document, or null after a failed or unparsable response.
     */
    private Document document;
    // The player screen-view event is logged only once per presenter
    private boolean screenViewPending = true;


    public ArticlePresenter(ArticleView articleView) {
        this.view = articleView;
    }


    @Override
    public void trackPageView(String channelType, String channelName, String episodeTitle, int pageType) {
        // On the channel route, home types are checked for 2C, then 2P, then 2B, so the first
        // match wins; any other pageType logs nothing.
        if (pageType == 3002) {
            if (channelType.contains("2C")) {
                AnalyticsTracker.INSTANCE.setScreen("內容/文稿/" + channelName + "/" + episodeTitle);
            } else if (channelType.contains("2P")) {
                AnalyticsTracker.INSTANCE.setScreen("訂閱/" + JinFMApplication.getAreaName() + "/內容/文稿/" + channelName + "/" + episodeTitle);
            } else if (channelType.contains("2B")) {
                AnalyticsTracker.INSTANCE.setScreen("借聽/" + JinFMApplication.getClientName() + "/內容/文稿/" + channelName + "/" + episodeTitle);
            }
        } else if (pageType == 3000) {
            AnalyticsTracker.INSTANCE.setScreen("播放面板/文稿/" + channelName + "/" + episodeTitle);
        }
    }


    @Override
    public void loadDocument(Context context, int pageType, Channel channel, PlayerInfo player,
                              Episode episode, String fulltextUrl) {
        // The create call gets an empty base URL, and the full fulltext URL is passed per request
        // instead.
        ApiService.ApiReference articleService = RetrofitProvider.create("").create(ApiService.ApiReference.class);
        articleService.getDocument(fulltextUrl,
                getAuthToken())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            Document doc;
                            if (response.code() == 200) {
                                // A 200 reply is parsed from the body and a 410 reply from the
                                // error body, so both can yield a document; any other code gives
                                // null.
                                doc = ResponseParser.parseDocument(new JSONObject(((ResponseBody) response.body()).string()));
                            } else if (response.code() == 410) {
                                doc = ResponseParser.parseDocument(new JSONObject(response.errorBody().string()));
                            } else {
                                doc = null;
                            }
                            setDocument(doc);
                            if (doc != null) {
                                // An empty fulltext, or the literal text "null", counts as no
                                // content and leads to the fallback view.
                                if (TextUtils.isEmpty(doc.getFulltext()) || doc.getFulltext().equals("null")) {
                                    showDocument(response.code(), null, "", "");
                                } else {
                                    showDocument(response.code(), doc.getFulltext(), doc.getTitle(), doc.getAuthor().getTitle());
                                    // Analytics fire only when real content was shown, with 3002
                                    // going to channel tracking and 3000 to player tracking.
                                    if (pageType == 3002) {
                                        trackChannelScreen(channel, episode.getTitle());
                                    } else if (pageType == 3000) {
                                        trackPlayerScreen(player, episode);
                                    }
                                }
                            } else {
                                showDocument(response.code(), null, "", "");
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            showDocument(0, null, "", "");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        showDocument(0, null, "", "");
                    }
                });
    }


    /**
     * Status 200 or 410 with text yields a page, 200 or 410 without text yields null, 403 opens
     * the dialog, and anything else yields null; for example, a 500 or a network failure ends in
     * loadArticleHtml(null).
     */
    public void showDocument(int statusCode, String fulltext, String title, String author) {
        if (statusCode == 200 || statusCode == 410) {
            if (!TextUtils.isEmpty(fulltext)) {
                // The title and author are HTML-escaped, while fulltext is inserted as-is, so it
                // must already be HTML markup.
                String htmlContent = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1.0\"/>" + "<link rel=\"stylesheet\" href=\"reset.css\"/>" + "<link rel=\"stylesheet\" href=\"page.css\"/>" + "</head><body ontouchstart=\"\"><article class=\"article_page\">" + "<h1>" + escapeText(title) + "</h1><strong class=\"authors\">" + escapeText(author) + "</strong>" + fulltext + "</body></html>";
                // Theme 0 inserts day.css and theme 1 inserts night.css just before </head>, after
                // the base stylesheets.
                if (ThemeUtils.getTheme() == 0) {
                    fulltext = htmlContent.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"day.css\" /></head>");
                } else if (ThemeUtils.getTheme() == 1) {
                    fulltext = htmlContent.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"night.css\" /></head>");
                }
                view.loadArticleHtml(fulltext);
            } else {
                view.loadArticleHtml(null);
            }
        } else if (statusCode == 403) {
            view.showDialog();
        } else {
            view.loadArticleHtml(null);
        }
    }


    /**
     * Returns "Bearer " plus the current user's id token, or an empty string when no user is
     * signed in.
     */
    public String getAuthToken() {
        if (JinFMApplication.getCurrentUser() != null) {
            return "Bearer " + JinFMApplication.getCurrentUser().getIdToken();
        } else {
            return "";
        }
    }

    private void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Passes null through unchanged; otherwise it escapes HTML-special characters.
     */
    private static String escapeText(String text) {
        return text != null ? TextUtils.htmlEncode(text) : null;
    }


    /**
     * The default screen is set on every call, but the ScreenView event is logged only while
     * screenViewPending is true.
     */
    public void trackPlayerScreen(PlayerInfo player, Episode episode) {
        AnalyticsTracker.INSTANCE.setDefaultScreen("播放面板/文稿/" + player.getTitle() + "/" + episode.getTitle());

        player.getAuthor();
        if (screenViewPending) {
            GaDefaultEvent.DefaultEventCategory defaultEventCategory = GaDefaultEvent.DefaultEventCategory.PlayerEvent;
            // The client name is sent only for 2B homes, the area name only for 2P.
            GaEvent gaEvent = new GaEvent(GaEvent.EventName.ScreenView, player.getHomeType().contains("2B") ? JinFMApplication.getClientName() : null, player.getHomeType().contains("2P") ? JinFMApplication.getAreaName() : null);
            // Episodes whose format equals the VIDEO value count as video events; every other
            // format counts as audio.
            GaCat gaCat = new GaCat(GaCat.AppSection.AppPlayer, episode.getFormat() == MediaType2.VIDEO.getValue() ? GaCat.Event.VideoEvent.INSTANCE : GaCat.Event.AudioEvent.INSTANCE);
            // The episode title goes in the slot matching its media type, EPISODE or VIDEO; for
            // any other type, both slots are null.
            GaCourse gaCourse = new GaCourse("", "", String.valueOf(player.getId()), player.getTitle(), player.getAuthor().getTitle(), MediaType2.from(episode.getFormat()) == MediaType2.EPISODE ? episode.getTitle() : null, MediaType2.from(episode.getFormat()) == MediaType2.VIDEO ? episode.getTitle() : null);
            AnalyticsTracker.INSTANCE.logCategoryCourse(defaultEventCategory, gaEvent, gaCat, gaCourse, player.getHomeType());
            screenViewPending = false;
        }
    }


    public void trackChannelScreen(Channel channel, String title) {
        String screenName;
        GaDefaultEvent.DefaultEventCategory defaultEventCategory;
        GaEvent gaEvent;
        GaCat.AppSection appSection;
        // 2P is tested before 2B, and anything else falls to the store section with no client or
        // area name.
        if (channel.getHomeType().contains("2P")) {
            screenName = "訂閱/" + JinFMApplication.getAreaName() + "/內容/文稿/" + channel.getTitle() + "/" + title;
            defaultEventCategory = GaDefaultEvent.DefaultEventCategory.CourseEventBySubscribe;
            gaEvent = new GaEvent(GaEvent.EventName.ScreenView, null, JinFMApplication.getAreaName());
            appSection = GaCat.AppSection.AppSubscribe;
        } else if (channel.getHomeType().contains("2B")) {
            screenName = "借聽/" + JinFMApplication.getClientName() + "/內容/文稿/" + channel.getTitle() + "/" + title;
            defaultEventCategory = GaDefaultEvent.DefaultEventCategory.CourseEventBy2B;
            gaEvent = new GaEvent(GaEvent.EventName.ScreenView, JinFMApplication.getClientName());
            appSection = GaCat.AppSection.AppLibrary;
        } else {
            screenName = "內容/文稿/" + channel.getTitle() + "/" + title;
            defaultEventCategory = GaDefaultEvent.DefaultEventCategory.CourseEvent;
            gaEvent = new GaEvent(GaEvent.EventName.ScreenView);
            appSection = GaCat.AppSection.AppStore;
        }
        AnalyticsTracker.INSTANCE.setDefaultScreen(screenName);
        // A missing category id, category title or author is sent as an empty string, not null.
        AnalyticsTracker.INSTANCE.logCategoryCourse(defaultEventCategory, gaEvent, new GaCat(appSection, new GaCat.Event.CustomEvent(channel.getCategoryId() != null ? String.valueOf(channel.getCategoryId()) : "", channel.getCategoryTitle() != null ? channel.getCategoryTitle() : ""), ""), new GaCourse(GroupingType.getGroupingName(channel.getGrouping()), "", String.valueOf(channel.getId()), channel.getTitle(), channel.getAuthor() != null ? channel.getAuthor().getTitle() : "", title, null), channel.getHomeType());
        // Clears the trackPageChange flag on the current ChannelFragment instance once this screen
        // has been logged.
        ChannelFragment.getCurrentInstance().trackPageChange = false;
    }
}
