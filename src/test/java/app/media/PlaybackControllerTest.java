/*
 * Plays episodes through MainActivity's PlaybackController against a stub server filled by
 * TestEpisodes with channel players documents and sealed media documents. startPlaying fills
 * channel 101 with two free episodes and returns a Recorder that pauses the first playback, so
 * those tests start from a paused episode 1001. Each later step polls with idleUntil, which runs
 * the main looper until its condition holds. The tests cover seeking, speed, next and previous,
 * the sleep timer, and the refusal of free:false episodes both when asked for directly and when
 * reached by playing on.
 */
package app.media;

import static app.media.TestEpisodes.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import androidx.media3.common.Player;
import app.common.SleepTimer;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import testsupport.StandIn;

/** Playback through MainActivity's PlaybackController, connected to JinPlaybackService's session. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    /** Starts MainActivity and plays episode 1001 of channel 101; the recorder pauses it as it starts. */
    private static TestEpisodes.Recorder startPlaying(StubServer server) {
        // Channel 101 lists 1002 after 1001, and playNext and playPrevious move between these two.
        TestEpisodes.putChannel(server, 101, 1001, 1002);
        TestEpisodes.putMedia(server, 1001);
        TestEpisodes.putMedia(server, 1002);
        // playAndPause waits for the session to connect, starts 1001, then waits until it is
        // reported playing and has been paused again.
        return TestEpisodes.playAndPause(TestEpisodes.startMain(), "101", "1001");
    }

    @Test
    public void playsPausesSeeksAndSkipsEpisodesOfAChannel() {
        StubServer server = StandIn.server();
        TestEpisodes.Recorder recorder = startPlaying(server);
        PlaybackController controller = recorder.controller;

        assertTrue(controller.isCurrentEpisode("1001"));
        // The current item's mediaId carries the channel as well as the episode, and getChannelId
        // reads the channel back out of it.
        assertEquals("101", controller.getMediaIdHelper().getChannelId(controller.getCurrentMediaItem().mediaId));
        // The segments are fetched with the CloudFront cookies of the decrypted media document.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/ep/1001/seg0.wav")
                && r.header("Cookie") != null && r.header("Cookie").contains("CloudFront-Key-Pair-Id=K1")));

        // The duration is two segments of the playlist: 2 × 60 = 120 seconds.
        assertTrue(idleUntil(() -> controller.getDurationSeconds() == 2L * TestEpisodes.SEGMENT_SECONDS));
        controller.seekToFraction(0.5f);
        // Half of 120 s is 60 s, the start of seg1; the one-second tolerance allows for rounding
        // of the reported position.
        assertTrue("seeked", idleUntil(() -> Math.abs(controller.getPositionSeconds() - TestEpisodes.SEGMENT_SECONDS) <= 1));
        controller.setPlaybackSpeed(1.5f);
        assertTrue(idleUntil(() -> Float.valueOf(1.5f).equals(controller.getPlaybackSpeed())));
        controller.togglePlayPause();
        assertTrue("resumed", idleUntil(() -> controller.getController().getPlayWhenReady()));
        // Each progress entry is {total, position} in milliseconds, so the episode's full length
        // is 2000 × 60 = 120000.
        assertTrue("progress reported with the episode's length", idleUntil(() -> recorder.progress.stream()
                .anyMatch(p -> p[0] == 2000L * TestEpisodes.SEGMENT_SECONDS)));

        controller.playNext();
        assertTrue("next", idleUntil(() -> recorder.playing.contains("1002")));
        // 1001 is already recorded from the start, so clearing the list means only a new report of
        // 1001 can satisfy the check below.
        recorder.playing.clear();
        controller.playPrevious();
        assertTrue("previous", idleUntil(() -> recorder.playing.contains("1001")));
    }

    @Test
    public void sleepTimerPausesPlayback() {
        PlaybackController controller = startPlaying(StandIn.server()).controller;

        // A custom one-second timer; the mode reads CUSTOM until it runs out and NONE after.
        controller.setSleepTimer(SleepTimer.TimerMode.CUSTOM, 1000L);
        assertEquals(SleepTimer.TimerMode.CUSTOM, controller.getTimerType());
        // startPlaying left playback paused, so it is resumed here, and the timer's pause is then
        // seen as isPlaying turning false.
        controller.togglePlayPause();
        assertTrue("the timer ran out", idleUntil(() -> controller.getTimerType() == SleepTimer.TimerMode.NONE));
        assertTrue("paused", idleUntil(() -> !controller.isPlaying()));
    }

    @Test
    public void anEpisodeThatIsNotFreeIsRefused() {
        StubServer server = StandIn.server();
        // Channel 102 holds a single free:false episode, and no media document is put for it.
        server.put(TestEpisodes.API + "channels/102/players", "{\"id\":102,\"title\":\"付費頻道\",\"trial\":false,"
                + "\"author\":{\"id\":1,\"title\":\"主持人\"},\"episodes\":[{\"id\":2001,\"title\":\"第1集\","
                + "\"timeLength\":2,\"free\":false,\"format\":1}]}");
        MainActivity activity = TestEpisodes.startMain();
        PlaybackController controller = activity.getPlayerController();

        controller.playEpisode("102", "2001", true, "2C");
        assertTrue("dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(activity.getString(R.string.player_not_permitted), message.getText().toString());
        assertFalse(controller.isPlaying());
        // No request for the media document shows the refusal comes before any fetch of the
        // episode's sealed media.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().contains("/episodes/2001/media")));
    }
    /** Playing on stops before an episode that may not be played; next to it is refused as a tap is. */
    @Test
    public void playingOnKeepsThePurchaseCheck() {
        StubServer server = StandIn.server();
        // 3001 and 3002 are free and 3003 is not. All three get media documents, so a missed
        // refusal would play 3003 rather than fail on a fetch.
        server.put(TestEpisodes.API + "channels/103/players", "{\"id\":103,\"title\":\"晨光頻道\",\"trial\":false,"
                + "\"author\":{\"id\":1,\"title\":\"主持人\"},\"episodes\":[" + episode(3001, true) + ","
                + episode(3002, true) + "," + episode(3003, false) + "]}");
        for (int id : new int[] {3001, 3002, 3003}) TestEpisodes.putMedia(server, id);
        PlaybackController controller = TestEpisodes.startMain().getPlayerController();
        assertTrue(idleUntil(() -> controller.getController() != null));
        TestEpisodes.Recorder recorder = new TestEpisodes.Recorder(controller);
        // The recorder lets playback run instead of pausing at the first report, so playing on to
        // the next episode can be seen.
        recorder.pauseOnPlay = false;

        controller.playEpisode("103", "3001", true, "2C");
        // Only the free 3002 is queued behind 3001, which makes two items.
        assertTrue("the free next one is queued", idleUntil(() -> controller.getController().getMediaItemCount() == 2));
        assertTrue(idleUntil(() -> controller.getDurationSeconds() == 2L * TestEpisodes.SEGMENT_SECONDS));
        // 0.99 of 120 s is about 118.8 s, so 3001 ends shortly and playback moves to the queued
        // 3002.
        controller.seekToFraction(0.99f);
        assertTrue("and plays on", idleUntil(() -> recorder.playing.contains("3002")));
        // This wait keeps the item count check below from running before the controller has
        // handled the episode after 3002.
        assertTrue("the paid one's turn is decided", idleUntil(controller::isAdjacentPreloaded));
        controller.seekToFraction(0.99f);
        // The second seek runs 3002 to its end; with 3003 not queued, the player reaches
        // STATE_ENDED instead of moving on.
        assertTrue("ended", idleUntil(() -> controller.getController().getPlaybackState() == Player.STATE_ENDED));
        assertEquals("the paid one is not queued", 2, controller.getController().getMediaItemCount());
        // Asking for the next episode directly must meet the same refusal dialog as playing a paid
        // episode.
        controller.playNext();
        assertTrue("refused", idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertFalse(recorder.playing.contains("3003"));
        assertTrue(server.requests().stream().noneMatch(r -> r.path().contains("/episodes/3003/media")));
    }

    private static String episode(int id, boolean free) {
        // Each episode is 2 × 60 = 120 seconds long, matching the two segments of its playlist.
        return "{\"id\":" + id + ",\"title\":\"第" + id + "集\",\"timeLength\":" + 2 * TestEpisodes.SEGMENT_SECONDS
                + ",\"free\":" + free + ",\"format\":1}";
    }
}
