/*
 * Stubs the areas request with one area carrying one Google in-app product, then opens the tab
 * under navigation_my_favorite and waits for SubscriptionFragment's list to bind the area row. It
 * checks the row's name and shows the product's points as the amount. It taps the row's clickable
 * card and waits for AreaHomeFragment. Finally it confirms the app requested the areas path from
 * the stub server.
 */
package app.player2;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.area.AreaHomeFragment;
import app.mine.MineScreens;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** The SUBSCRIPTION tab lists the server's areas with their plan price; a tap opens the area home. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {
    /**
     * One area with id 7 and a single googleIAB product of 150 points; the amount assertion
     * expects that points value rendered as "150".
     */
    static final String AREAS = "{\"areas\":[{\"id\":7,\"aid\":\"a7\",\"display_name\":\"兒童專區\",\"imgCover\":\"https://img.example/a7.png\","
            + "\"description\":\"故事與兒歌\",\"starts_at\":0,\"ends_at\":0,\"products\":{\"googleIAB\":[{\"id\":1,"
            + "\"title\":\"月訂\",\"payment_id\":\"sub.kids.month\",\"points\":150,\"period\":\"月\",\"productType\":2}]}}]}";

    @Test
    public void areasFromTheServerShowWithPriceAndOpenTheAreaHome() throws Exception {
        StubServer server = StandIn.server();
        server.put("prod.example/ear/public/api/mobile/v1/areas", AREAS);
        MainActivity activity = MineScreens.start();
        MineScreens.tab(activity, R.id.navigation_my_favorite);
        SubscriptionFragment areas = await(activity, SubscriptionFragment.class);
        RecyclerView list = areas.getView().findViewById(R.id.recyclerview);
        // firstArea is evaluated inside the poll because the area's position is found from
        // whichever holders are bound at that moment.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(firstArea(list)) != null, 10000));
        View row = list.findViewHolderForAdapterPosition(firstArea(list)).itemView;
        assertEquals("兒童專區", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("150", ((TextView) row.findViewById(R.id.amount_text)).getText().toString());

        row.findViewById(R.id.clickable_card).performClick();
        AreaHomeFragment home = await(activity, AreaHomeFragment.class);
        assertNotNull(home);
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/ear/public/api/mobile/v1/areas")));
    }

    /**
     * Returns the first bound position whose item view has a title_text view, skipping rows laid
     * out without one, and falls back to 0 when none match. For example, if row 0 lacks title_text
     * and row 1 has it, the result is 1.
     */
    private static int firstArea(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.findViewHolderForAdapterPosition(i) != null
                    && list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_text) != null) return i;
        }
        return 0;
    }
}
