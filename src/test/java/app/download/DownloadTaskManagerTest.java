/*
 * Two tests that download the first episode of a channel through MainActivity.enqueueDownload
 * while its second episode has been played and paused. The first checks the hint bar going from "0
 * / 1" to "1 / 1", the EpisodeStore record under "2C" and a request for a media segment. The
 * second then removes that episode's playlist, segments and media document from the stub server,
 * clears the request log and reports no active network, so playback can only come from local
 * storage. It must start with no player error and with no request naming the episode.
 */
package app.download;

import static app.media.TestEpisodes.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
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

/**
 * MainActivity.enqueueDownload: the download runs, the hint bar counts it and the episode store records it; the
 * downloaded episode then plays from the episode cache with the network off.
 */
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
        // Playing and pausing 6002 loads the channel's episode list into the player info, from
        // which episode 6001 is taken.
        PlaybackController controller = TestEpisodes.playAndPause(activity, "106", "6002").controller;
        // The first episode, which the player neither plays nor queues (it queues only the next one).
        Episode episode = controller.getPlayerInfo().getEpisodes().get(0);

        activity.enqueueDownload(0, episode);
        TextView count = activity.findViewById(R.id.hint_count);
        // Right after enqueueing, before the looper has run the download, the count is "0 / 1".
        assertEquals("0 / 1", count.getText().toString());
        assertTrue("downloaded", idleUntil(() -> "1 / 1".contentEquals(count.getText())));
        assertTrue(new EpisodeStore(activity).hasEpisodeRecord("2C", 6001));
        // A request for seg1.wav shows the segments named in the playlist were fetched, not only
        // the playlist itself.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/ep/6001/seg1.wav")));
    }

    @Test
    public void aDownloadedEpisodePlaysOfflineFromTheCache() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 107, 7001, 7002);
        TestEpisodes.putMedia(server, 7001);
        TestEpisodes.putMedia(server, 7002);
        server.put("api.podcast.example/ear/public/api/mobile/v1/episodes/7001/media",
                server.get(TestEpisodes.API + "episodes/7001/media"));
        // The channel is served with a title and both episodes, so the channel page opened after
        // the download can show "晨光頻道".
        server.put("media.example/ear/public/api/mobile/v2/channels/107", "{\"id\":107,\"title\":\"晨光頻道\","
                + "\"products\":[],\"category\":{\"id\":3,\"title\":\"商業\"},\"author\":{\"id\":1,\"title\":\"主持人\"},"
                + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]},"
                + "\"episodes\":[{\"id\":7001,\"title\":\"第1集\",\"timeLength\":120,\"free\":true,\"format\":1},"
                + "{\"id\":7002,\"title\":\"第2集\",\"timeLength\":120,\"free\":true,\"format\":1}]}");
        MainActivity activity = TestEpisodes.startMain();
        PlaybackController controller = TestEpisodes.playAndPause(activity, "107", "7002").controller;
        activity.enqueueDownload(0, controller.getPlayerInfo().getEpisodes().get(0));
        TextView count = activity.findViewById(R.id.hint_count);
        assertTrue("downloaded", idleUntil(() -> "1 / 1".contentEquals(count.getText())));
        // The channel page keeps the channel for offline use.
        activity.openChannel("2C", "107", 0);
        assertTrue("channel page", idleUntil(() -> {
            TextView name = activity.findViewById(R.id.name_text);
            return name != null && name.getText().toString().contains("晨光頻道");
        }));

        // The servers no longer serve the episode, and the network is off as the program sees it.
        for (String part : new String[] {"index.m3u8", "seg0.wav", "seg1.wav"}) {
            // Removes the playlist and its two segments of episode 7001 under the CDN prefix.
            server.remove(TestEpisodes.CDN + "7001/" + part);
        }
        server.remove(TestEpisodes.API + "episodes/7001/media");
        server.clearRequests();
        // With the active network info set to null, ConnectivityManager reports no active network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The recorder is attached before playEpisode so it sees 7001 start.
        TestEpisodes.Recorder recorder = new TestEpisodes.Recorder(controller);
        controller.playEpisode("107", "7001", true, "2C");
        assertTrue("plays offline", idleUntil(() -> recorder.playing.contains("7001")));
        assertNull(controller.getController().getPlayerError());
        // Any request whose path names 7001 would mean playback went to the network instead of the
        // cache.
        assertTrue("nothing fetched", server.requests().stream().noneMatch(r -> r.path().contains("/7001/")));
    }
}
