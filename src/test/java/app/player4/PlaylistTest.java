/*
 * Plays episode 3001 of a stubbed three-episode channel, calls MainActivity.showPlaylist and waits
 * for this package's PlayerFragment to be attached with a view. It checks the first row's number
 * and title, then taps the sort button and expects the third episode to lead. It then taps the
 * second row and waits until the Recorder sees 3002 start. Only 3001 and 3002 have media stubs,
 * and they are the two episodes played.
 */
package app.player4;

import static app.media.TestEpisodes.idleUntil;
import static app.media.TestEpisodes.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.media.TestEpisodes;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** MainActivity.showPlaylist: the episodes of the playing channel, the sort toggle, and playing from the list. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Searches every attached fragment rather than only the container, returning the first
     * PlayerFragment of this package or null.
     */
    private static PlayerFragment playlist(MainActivity activity) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerFragment) return (PlayerFragment) fragment;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChannelsEpisodesSortsThemAndPlaysOne() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 103, 3001, 3002, 3003);
        TestEpisodes.putMedia(server, 3001);
        TestEpisodes.putMedia(server, 3002);
        MainActivity activity = TestEpisodes.startMain();
        TestEpisodes.Recorder recorder = TestEpisodes.playAndPause(activity, "103", "3001");

        activity.showPlaylist();
        assertTrue(idleUntil(() -> playlist(activity) != null && playlist(activity).getView() != null));
        PlayerFragment playlist = playlist(activity);
        RecyclerView list = playlist.requireView().findViewById(R.id.episodeRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Episode numbers show as two digits, so the first of three reads "01".
        assertEquals("01", text(row(list, 0), R.id.episodeNumberText));
        assertTrue(text(row(list, 0), R.id.episodeTitleText).endsWith("第1集"));

        playlist.requireView().findViewById(R.id.mediaSortButton).performClick();
        idleUntil(() -> true, 0);
        // After the toggle, the same RecyclerView's row 0 shows "03", so the last episode now
        // comes first.
        assertEquals("03", text(row(list, 0), R.id.episodeNumberText));
        assertTrue(text(row(list, 0), R.id.episodeTitleText).endsWith("第3集"));

        // In either order row 1 is 3002, the middle of three, which has a media stub to play.
        row(list, 1).performClick();
        assertTrue("plays the second episode", idleUntil(() -> recorder.playing.contains("3002")));
    }
}
