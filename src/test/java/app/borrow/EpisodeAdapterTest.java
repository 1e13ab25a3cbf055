/*
 * Runs two flows on a channel page's episode list. The first serves channel 323 with one paid
 * episode and a 30-point product, turns auto deduction off and signs in a member. Tapping the
 * row's badge must add a PointPurchaseDialog to the ChannelFragment's child fragments. The second
 * serves channel 325 with one free episode and its playback data, and checks that the title is
 * drawn with a non-transparent colour. Tapping the row must make 5101 the current episode of
 * channel 325. The current user is cleared after each test.
 */
package app.borrow;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.PlaybackController;
import app.media.TestEpisodes;
import app.member.MemberUser;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.SettingsStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import point.purchase.PointPurchaseDialog;
import testsupport.StandIn;

/**
 * On the channel page's episode list, a member without points who taps a paid episode's badge is
 * asked to buy points for the episode's price; a tap on a free episode plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeAdapterTest {

    @After
    public void signOut() throws Exception {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void paidEpisodeAsksForPoints() throws Exception {
        // The episode has "free":false and the only product costs 30 points, so the tap leads to a
        // purchase prompt.
        StandIn.server().put("media.example/ear/public/api/mobile/v2/channels/323",
                "{\"id\":323,\"title\":\"單集頻道\",\"imgCover\":\"https://media.example/cover.png\",\"products\":[{\"id\":12,\"title\":\"單集\",\"productType\":5,"
                        + "\"points\":30,\"view_points\":30}],\"episodes\":[{\"id\":5001,\"title\":\"第一集\","
                        + "\"timeLength\":60,\"free\":false,\"format\":1}],\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        MainActivity activity = MainHost.start();
        // Auto deduction is off before the member is signed in and the badge is tapped.
        new SettingsStore(activity).setAutoDeduction(false);
        JinFMApplication.setCurrentUser(new MemberUser("m-7", "s-7", 2, "bo", "Bo", null, "token", 1893456000L,
                "bo@example.com", null, 0, 1));
        EpisodeListFragment episodes = MainHost.openEpisodeList(activity, "323", "單集頻道");
        // One-element arrays give the lambdas below fixed references they are allowed to capture;
        // the parent ChannelFragment's child fragment manager is where the dialog appears.
        ChannelFragment[] page = {(ChannelFragment) episodes.getParentFragment()};
        RecyclerView[] list = new RecyclerView[1];
        EpisodeListFragment[] tab = {episodes};
        list[0] = tab[0].getView().findViewById(R.id.episodeList);
        assertTrue("episodes", MainHost.idleUntil(() -> list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() > 0, 5000));
        // A manual 1080×1920 layout creates view holders; otherwise position 0 has none to read.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        assertTrue(((TextView) list[0].findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvTitle)).getText().toString().contains("第一集"));

        // The tap goes to the badge, cardBadge, not to the row itself.
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardBadge).performClick();
        // Waits up to 5000 ms for the dialog to be added among the page's child fragments.
        assertTrue(MainHost.idleUntil(() -> page[0].getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PointPurchaseDialog), 5000));
    }

    @Test
    public void freeEpisodePlays() throws Exception {
        StandIn.server().put("media.example/ear/public/api/mobile/v2/channels/325",
                "{\"id\":325,\"title\":\"免費頻道\",\"imgCover\":\"https://media.example/cover.png\",\"products\":[],"
                        + "\"episodes\":[{\"id\":5101,\"title\":\"第一集\",\"timeLength\":120,\"free\":true,\"format\":1}],"
                        + "\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        // Besides the channel detail, the channel and media replies let episode 5101 actually
        // start playing.
        TestEpisodes.putChannel(StandIn.server(), 325, 5101);
        TestEpisodes.putMedia(StandIn.server(), 5101);
        MainActivity activity = MainHost.start();
        EpisodeListFragment[] tab = {MainHost.openEpisodeList(activity, "325", "免費頻道")};
        RecyclerView list = tab[0].getView().findViewById(R.id.episodeList);
        assertTrue("episodes", MainHost.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() > 0, 5000));
        View row = TestEpisodes.row(list, 0);
        TextView title = row.findViewById(R.id.tvTitle);
        assertTrue(title.getText().toString().contains("第一集"));
        // An alpha of 0 would mean a fully transparent colour, so a non-zero alpha shows the title
        // is drawn.
        assertNotEquals("an unlistened title is drawn", 0, Color.alpha(title.getCurrentTextColor()));

        row.performClick();
        PlaybackController player = activity.getPlayerController();
        // Playback starts asynchronously, so the test polls until 5101 is the current episode.
        assertTrue("plays", TestEpisodes.idleUntil(() -> player.isCurrentEpisode("5101")));
        // The current media id must resolve through the MediaIdHelper back to channel 325.
        assertTrue("325".equals(player.getMediaIdHelper().getChannelId(player.getCurrentMediaItem().mediaId)));
    }
}
