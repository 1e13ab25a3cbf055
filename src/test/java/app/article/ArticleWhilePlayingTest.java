/*
 * Prepares channel 107 with episode 7001, its media and its full text, then plays and pauses that
 * episode. The test opens the player screen from the playback hint panel and the transcript from
 * the player's transcript row. Each screen replaces the previous one in fragment_container. The
 * article page must show the wave instead of the cover, request the episode's full text and end
 * with its WebView visible.
 */
package app.article;

import static app.media.TestEpisodes.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import app.media.TestEpisodes;
import app.player.PlayerFragment;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** The transcript of the playing episode, opened from the player screen (MainActivity.showArticleForPlayer). */
@RunWith(RobolectricTestRunner.class)
public class ArticleWhilePlayingTest {

    @Test
    public void showsTheTranscriptWithThePlayStateOfTheEpisode() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 107, 7001);
        TestEpisodes.putMedia(server, 7001);
        // fulltext carries the body while fulltextHtml is empty.
        server.put("api.example/ear/public/api/mobile/v1/episodes/7001/fulltext", "{\"id\":7001,\"title\":\"第1集\","
                + "\"fulltext\":\"<p>今天的節目文稿</p>\",\"fulltextHtml\":\"\",\"author\":{\"id\":1,\"title\":\"主持人\"}}");
        MainActivity activity = TestEpisodes.startMain();
        // Leaves 7001 as the current, paused episode; the wave check below depends on that state.
        TestEpisodes.playAndPause(activity, "107", "7001");
        activity.findViewById(R.id.playback_hint_panel).performClick();
        assertTrue("player screen", idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof PlayerFragment));

        // requireView throws when the fragment has no view, which the wait for the player screen
        // has already ruled out.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView()
                .findViewById(R.id.layout_transcript).performClick();
        assertTrue("transcript", idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ArticleFragment));
        Fragment article = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The current episode (paused) shows the wave in place of the cover.
        assertEquals(View.VISIBLE, article.requireView().findViewById(R.id.wave_view).getVisibility());
        assertEquals(View.GONE, article.requireView().findViewById(R.id.img_album_cover).getVisibility());
        // The full-text request is checked in the server log, separately from what the page
        // renders.
        assertTrue(idleUntil(() -> server.requests().stream()
                .anyMatch(r -> r.path().endsWith("/episodes/7001/fulltext"))));
        // The WebView's visibility is polled because it changes only after the text arrives.
        assertTrue(idleUntil(() -> article.requireView().findViewById(R.id.webview_document).getVisibility()
                == View.VISIBLE));
    }
}
