/*
 * Drives a channel page in Robolectric against the stub server: it serves an audio channel with
 * one free episode, opens the page's episode list tab, taps the row's download control and waits
 * until the hint bar counts "1 / 1". The channel document and both media documents are registered
 * before MainHost.start, so each request the page makes finds an answer. After the download the
 * row is read again and must show its state icon with the download control hidden.
 */
package app.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.TestEpisodes;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.StandIn;

/**
 * A tap on an episode's download control in the channel page's episode list downloads it; when it
 * finishes with the page open, the row shows it downloaded and the hint bar counts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {

    @Test
    public void downloadFromTheEpisodeListMarksTheRow() throws Exception {
        StubServer server = StandIn.server();
        // An audio channel (grouping 1) as the server sends it; ResponseParser reads a missing grouping as 0.
        server.put("media.example/ear/public/api/mobile/v2/channels/326",
                "{\"id\":326,\"title\":\"下載頻道\",\"imgCover\":\"https://media.example/cover.png\",\"products\":[],\"grouping\":1,"
                        + "\"episodes\":[{\"id\":5201,\"title\":\"第一集\",\"timeLength\":120,\"free\":true,\"format\":1}],"
                        + "\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        // The download asks the podcast host for the media document, so the same body served under
        // TestEpisodes.API is copied to that host's path.
        TestEpisodes.putChannel(server, 326, 5201);
        TestEpisodes.putMedia(server, 5201);
        server.put("api.podcast.example/ear/public/api/mobile/v1/episodes/5201/media",
                server.get(TestEpisodes.API + "episodes/5201/media"));
        MainActivity activity = MainHost.start();
        EpisodeListFragment[] tab = {MainHost.openEpisodeList(activity, "326", "下載頻道")};
        // The episode list sits inside the channel page, so its parent fragment is the
        // ChannelFragment whose tab layout is used next.
        ChannelFragment[] page = {(ChannelFragment) tab[0].getParentFragment()};
        // The user opens the episode list tab.
        ((TabLayout) page[0].getView().findViewById(R.id.tablayout_channel)).getTabAt(1).select();
        // Idles one second so the tab switch and the list's first load can run before the list is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = tab[0].getView().findViewById(R.id.episodeList);
        // Waits up to 5000 ms for the adapter to hold at least one row; with one episode served
        // that is row 0, episode 5201.
        assertTrue("episodes", MainHost.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() > 0, 5000));
        View row = TestEpisodes.row(list, 0);
        // Before the download the row's download control (ivLock) shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivLock).getVisibility());

        row.findViewById(R.id.ivLock).performClick();
        TextView count = activity.findViewById(R.id.hint_count);
        // The hint bar reads "1 / 1" once the single queued download has finished;
        // TestEpisodes.idleUntil runs the main looper until then.
        assertTrue("downloaded", TestEpisodes.idleUntil(() -> "1 / 1".contentEquals(count.getText())));
        // The row is looked up again after the download, as the adapter may have rebound position
        // 0 to a new view.
        View done = TestEpisodes.row(list, 0);
        assertEquals(View.VISIBLE, done.findViewById(R.id.ivState).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.ivLock).getVisibility());
    }
}
