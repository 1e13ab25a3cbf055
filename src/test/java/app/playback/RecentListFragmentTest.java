/*
 * Tests the recent-episodes page that MainActivity.openHistoryPage puts in the fragment container.
 * Each test stubs channel and media responses and plays then pauses an episode through
 * TestEpisodes.playAndPause. It toggles playback once more and polls EpisodeStore until that
 * episode is among the recent ones, so the page has something to list. The first test then plays
 * an episode of a second channel, finds the first episode's position in the adapter and taps it,
 * expecting it to play again. The second test closes the player and drops the network, and expects
 * a warning dialog instead of playback. The Recorder's playing collection is cleared before each
 * tap so only later plays count.
 */
package app.playback;

import static app.media.TestEpisodes.idleUntil;
import static app.media.TestEpisodes.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.common.AppState;
import app.common.SignalState;
import app.db.EpisodeStore;
import app.media.PlaybackController;
import app.media.TestEpisodes;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Episode;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import testsupport.StandIn;

/** MainActivity.openHistoryPage: the episodes played lately, and playing one again from the list. */
@RunWith(RobolectricTestRunner.class)
public class RecentListFragmentTest {

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null when the tree
     * has none; the page's list is found this way rather than by an id.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Builds a new EpisodeStore on each call, so every poll reads the stored history afresh; each
     * item is cast to Episode, so any other type in the list would throw.
     */
    private static boolean inHistory(MainActivity activity, int episodeId) {
        for (Object episode : new EpisodeStore(activity).getRecentEpisodes()) {
            if (((Episode) episode).getId() == episodeId) return true;
        }
        return false;
    }

    @Test
    public void listsPlayedEpisodesAndPlaysOneAgain() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 105, 5001);
        TestEpisodes.putMedia(server, 5001);
        TestEpisodes.putChannel(server, 108, 8001);
        TestEpisodes.putMedia(server, 8001);
        MainActivity activity = TestEpisodes.startMain();
        TestEpisodes.Recorder recorder = TestEpisodes.playAndPause(activity, "105", "5001");
        PlaybackController controller = recorder.controller;
        controller.togglePlayPause();
        assertTrue("progress stored in the history", idleUntil(() -> inHistory(activity, 5001)));
        // An episode of the second channel is played so that the first one is no longer current
        // when the history opens.
        controller.playEpisode("108", "8001", true, "2C");
        assertTrue(idleUntil(() -> recorder.playing.contains("8001")));
        // Clearing here means the later contains("5001") check can pass only from the tap on the
        // history row, not from the earlier play.
        recorder.playing.clear();

        activity.openHistoryPage();
        // An always-true condition with a zero limit lets pending work run before the fragment
        // container is read.
        idleUntil(() -> true, 0);
        Fragment recent = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(recent instanceof RecentListFragment);
        RecyclerView list = firstList(recent.requireView());
        assertTrue("listed", idleUntil(() -> list.getAdapter().getItemCount() > 0));
        List<Episode> listed = ((RecentListAdapter) list.getAdapter()).getCurrentList();
        // The list order is not assumed: the loop keeps the last index whose id is 5001, and -1
        // means the episode is absent.
        int position = -1;
        for (int i = 0; i < listed.size(); i++) {
            if (listed.get(i).getId() == 5001) position = i;
        }
        assertTrue("the first channel's episode is listed", position >= 0);
        View played = row(list, position);
        played.performClick();
        assertTrue("plays it again", idleUntil(() -> recorder.playing.contains("5001")));
    }

    @Test
    public void offlineWithNothingPlayingAnEpisodeNotDownloadedShowsTheWarning() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 105, 5001);
        TestEpisodes.putMedia(server, 5001);
        MainActivity activity = TestEpisodes.startMain();
        TestEpisodes.Recorder recorder = TestEpisodes.playAndPause(activity, "105", "5001");
        recorder.controller.togglePlayPause();
        assertTrue("progress stored in the history", idleUntil(() -> inHistory(activity, 5001)));
        // After closePlayer nothing is playing, which is the case this test name covers.
        activity.closePlayer();
        recorder.playing.clear();

        activity.openHistoryPage();
        idleUntil(() -> true, 0);
        Fragment recent = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = firstList(recent.requireView());
        assertTrue("listed", idleUntil(() -> list.getAdapter().getItemCount() > 0));
        // A null active network makes the ConnectivityManager shadow report no connection. The
        // next poll waits until AppState reports SignalState.Unavailable before tapping; otherwise
        // the tap could still be handled as online.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(idleUntil(() -> AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE));
        row(list, 0).performClick();

        // The latest dialog must be showing. The idle that follows lets any pending playback
        // start, so the last assertion can confirm that none did.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue("the offline warning shows", warning != null && warning.isShowing());
        idleUntil(() -> true, 0);
        assertFalse(recorder.playing.contains("5001"));
    }
}
