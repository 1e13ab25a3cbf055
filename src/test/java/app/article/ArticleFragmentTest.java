/*
 * Serves episode 55's full text, calls MainActivity.showArticle, and polls the ArticleFragment,
 * found by its class-name tag, until its WebView has been handed HTML containing both the fulltext
 * body and the author title. It then checks that the WebView is actually on screen.
 */
package app.article;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galmebex.jinfm.R;
import app.borrow.MainHost;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import stubserver.StubServer;
import testsupport.StandIn;

/** MainActivity.showArticle loads the episode's full text and shows it in the WebView. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    @Test
    public void showArticleRendersTheFullTextOfTheServer() throws Exception {
        StubServer server = StandIn.server();
        // The path uses 55, the episode id in the Episode that the test passes to showArticle.
        server.put("api.example/ear/public/api/mobile/v1/episodes/55/fulltext",
                "{\"id\":55,\"title\":\"第一集文稿\",\"fulltext\":\"<p>文稿內文</p>\",\"author\":{\"id\":7,\"title\":\"作者甲\"}}");
        MainActivity activity = MainHost.start();

        activity.showArticle(new Channel(321, "測試頻道"), new Episode("55", "321", 1, List.of(55), "2026-01-01"), 1, false);

        assertTrue(MainHost.idleUntil(() -> {
            ArticleFragment f = (ArticleFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ArticleFragment.class.getName());
            if (f == null || f.getView() == null) return false;
            // Robolectric's ShadowWebView records the last loadDataWithBaseURL call, so the page's
            // HTML can be read without rendering it.
            ShadowWebView.LoadDataWithBaseURL load =
                    shadowOf((WebView) f.getView().findViewById(R.id.webview_document)).getLastLoadDataWithBaseURL();
            // Both the body and the author name must be present, so the page is built from more
            // than the fulltext field alone.
            return load != null && load.data.contains("<p>文稿內文</p>") && load.data.contains("作者甲");
        }, 10000));
        // The page shows it: the WebView is not hidden with the fallback view that the fragment hides while loading.
        ArticleFragment page = (ArticleFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ArticleFragment.class.getName());
        // isShown is true only when the WebView and every ancestor are visible.
        assertTrue(page.getView().findViewById(R.id.webview_document).isShown());
    }

}
