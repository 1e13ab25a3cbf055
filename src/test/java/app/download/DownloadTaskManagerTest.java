package app.download;

import static app.media.TestEpisodes.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.db.EpisodeStore;
import app.media.PlaybackController;
import app.media.TestEpisodes;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Episode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** MainActivity.enqueueDownload: the download runs, the hint bar counts it and the episode store records it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    @Test
    public void downloadsAnEpisodeAndCountsItInTheHintBar() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 106, 6001, 6002);
        TestEpisodes.putMedia(server, 6001);
        TestEpisodes.putMedia(server, 6002);
        // The download asks the podcast host for the same sealed media document.
        server.put("api.podcast.example/ear/public/api/mobile/v1/episodes/6001/media",
                server.get(TestEpisodes.API + "episodes/6001/media"));
        MainActivity activity = TestEpisodes.startMain();
        PlaybackController controller = TestEpisodes.playAndPause(activity, "106", "6002").controller;
        // The first episode, which the player neither plays nor queues (it queues only the next one).
        Episode episode = controller.getPlayerInfo().getEpisodes().get(0);

        activity.enqueueDownload(0, episode);
        TextView count = activity.findViewById(R.id.hint_count);
        assertEquals("0 / 1", count.getText().toString());
        assertTrue("downloaded", idleUntil(() -> "1 / 1".contentEquals(count.getText()), 20000));
        assertTrue(new EpisodeStore(activity).hasEpisodeRecord("2C", 6001));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/ep/6001/seg1.wav")));
    }
}
