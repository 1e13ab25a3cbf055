/*
 * Plays an episode from a stubbed channel, opens the player screen through the now-playing bar and
 * waits until PlayerFragment fills the container. After resuming playback it checks the title
 * text. It then opens the speed sheet and the sleep-timer sheet in turn, and checks that choosing
 * a row changes the controller's speed or timer mode. Both sheets are dialogs whose list has the
 * id settings_info_rcv, so the latest dialog is fetched again after each open to avoid reading the
 * previous sheet.
 */
package app.player;

import static app.media.TestEpisodes.idleUntil;
import static app.media.TestEpisodes.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.common.SleepTimer;
import app.media.PlaybackController;
import app.media.TestEpisodes;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import testsupport.StandIn;

/** The player screen that MainActivity opens when an episode starts, with its speed and sleep-timer sheets. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    @Test
    public void opensOnPlaybackAndSetsSpeedAndSleepTimer() {
        StubServer server = StandIn.server();
        TestEpisodes.putChannel(server, 101, 1001, 1002);
        TestEpisodes.putMedia(server, 1001);
        MainActivity activity = TestEpisodes.startMain();
        PlaybackController controller = TestEpisodes.playAndPause(activity, "101", "1001").controller;
        // MainActivity opens the player screen as the episode starts; the now-playing bar opens it too.
        activity.findViewById(R.id.playback_hint_panel).performClick();
        assertTrue("player screen", idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof PlayerFragment));
        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // togglePlayPause resumes the paused episode; the title is then polled because it updates
        // only after the player reacts.
        controller.togglePlayPause();
        // contentEquals compares against the CharSequence that getText returns, so styled text
        // still matches the plain string.
        assertTrue("shows the playing episode", idleUntil(() -> "第1集".contentEquals(
                ((TextView) player.requireView().findViewById(R.id.playerTitle)).getText())));

        // The speed sheet: seven speeds, 1x chosen; picking 1.5x sets the player's speed.
        player.requireView().findViewById(R.id.open_sheet_speed_adjust_screen).performClick();
        // Lets the sheet's dialog show before ShadowDialog.getLatestDialog is read.
        idleUntil(() -> true, 0);
        Dialog speedSheet = ShadowDialog.getLatestDialog();
        RecyclerView speeds = speedSheet.findViewById(R.id.settings_info_rcv);
        assertEquals(7, speeds.getAdapter().getItemCount());
        // Row 4 of the seven entries is expected to be 1.5x. Comparing through
        // Float.valueOf(1.5f).equals makes a null or non-Float speed fail the poll instead of
        // throwing.
        row(speeds, 4).performClick();
        assertTrue("speed 1.5", idleUntil(() -> Float.valueOf(1.5f).equals(controller.getPlaybackSpeed())));

        // The sleep-timer sheet: "10 minutes" starts the timer.
        player.requireView().findViewById(R.id.open_sheet_sleep_timer_screen).performClick();
        idleUntil(() -> true, 0);
        RecyclerView timers = ShadowDialog.getLatestDialog().findViewById(R.id.settings_info_rcv);
        assertEquals(6, timers.getAdapter().getItemCount());
        // Row 0 of the six timer entries is the ten-minute one. The mode is asserted at once with
        // no polling, so the click must set it synchronously.
        row(timers, 0).performClick();
        assertEquals(SleepTimer.TimerMode.TEN_MINUTES, controller.getTimerType());
    }
}
