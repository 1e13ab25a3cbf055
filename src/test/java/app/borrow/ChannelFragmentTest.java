/*
 * The first test serves channel 321's detail, opens it through MainActivity.openChannel and polls
 * until the page's name_text shows the title. It then checks that the detail was fetched with a
 * GET from media.example's v2 channels path. The second test serves a channel with 20 episodes and
 * opens its episode list tab. It taps the order toggle, lays the list out by hand and expects the
 * last episode at the top with the count unchanged.
 */
package app.borrow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServer;
import testsupport.StandIn;

/** The channel page opened from MainActivity.openChannel loads the product from the server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void openChannelShowsTheProductOfTheServer() throws Exception {
        StubServer server = StandIn.server();
        server.put("media.example/ear/public/api/mobile/v2/channels/321",
                "{\"id\":321,\"title\":\"測試頻道\",\"products\":[],\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        // Clearing here leaves only requests made from start onward for the final assertion.
        server.clearRequests();
        MainActivity activity = MainHost.start();

        // "2C" and 0 are passed as they stand.
        activity.openChannel("2C", "321", 0);

        assertTrue(MainHost.idleUntil(() -> {
            ChannelFragment f = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getName());
            if (f == null || f.getView() == null) return false;
            TextView name = f.getView().findViewById(R.id.name_text);
            return name != null && name.getText().toString().contains("測試頻道");
        }, 10000));
        assertTrue(server.requests().stream().anyMatch(r -> r.method().equals("GET")
                && r.host().equals("media.example") && r.path().equals("/ear/public/api/mobile/v2/channels/321")));
    }

    /** The order toggle reverses a list of exactly one page (20 episodes) in place; it used to empty the channel's list. */
    @Test
    public void theOrderToggleReversesAOnePageList() throws Exception {
        // Builds 20 episodes with ids 6001 to 6020 and titles 第1集 to 第20集.
        StringBuilder episodes = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            // Puts a comma before every item except the first, so the array is valid JSON.
            episodes.append(i > 1 ? "," : "").append("{\"id\":").append(6000 + i).append(",\"title\":\"第").append(i)
                    .append("集\",\"timeLength\":120,\"free\":true,\"format\":1}");
        }
        StandIn.server().put("media.example/ear/public/api/mobile/v2/channels/326",
                "{\"id\":326,\"title\":\"整頁頻道\",\"imgCover\":\"https://media.example/cover.png\",\"products\":[],"
                        + "\"episodes\":[" + episodes + "],\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        MainActivity activity = MainHost.start();
        EpisodeListFragment tab = MainHost.openEpisodeList(activity, "326", "整頁頻道");
        RecyclerView list = tab.getView().findViewById(R.id.episodeList);
        assertTrue("episodes", MainHost.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == 20, 5000));

        // After the tap, one idle of the main looper lets the toggle's posted work finish before
        // the count is read.
        tab.getView().findViewById(R.id.toggleCard).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
        // An explicit 1080×1920 measure and layout creates view holders for the visible rows;
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // After reversal, position 0 must hold 第20集, the last episode built above.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString().contains("第20集"));
    }
}
