package point.purchase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import app.borrow.MainHost;
import app.member.MemberUser;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

import home.HomeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

/**
 * The points top-up opened for a paid episode shows the member's balance and the points still
 * needed, and offers the stored points plans when Play billing cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class PointPurchaseDialogTest {

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void topUpShowsBalanceShortfallAndPlans() throws Exception {
        // The points plans come with the home data, which MainActivity stores once the start-up load is done.
        MainActivity activity = HomeTestSupport.start(StandIn.server(), "[]", "{\"blocks\":[],\"priceitems\":"
                + "{\"googleIAB\":[{\"id\":1,\"title\":\"150點\",\"payment_id\":\"point_150\",\"points\":150}]}}");
        JinFMApplication.setCurrentUser(new MemberUser("m-7", "s-7", 2, "bo", "Bo", null, "token", 1893456000L,
                "bo@example.com", null, 120, 1));

        PointPurchaseDialog dialog = PointPurchaseDialog.newInstance("測試頻道", 50, 1001);
        dialog.show(activity.getSupportFragmentManager(), "point");
        shadowOf(getMainLooper()).idle();

        assertNotNull(dialog.getView());
        assertEquals(activity.getString(R.string.hold_point, 120),
                ((TextView) dialog.getView().findViewById(R.id.title_view_point_store_dialog)).getText().toString());
        assertEquals(activity.getString(R.string.total_points_you_need, 50),
                ((TextView) dialog.getView().findViewById(R.id.subtitle_view)).getText().toString());

        // Play billing is not reachable here: once its answer comes, the grid falls back to the stored plans.
        GridView grid = dialog.getView().findViewById(R.id.grid_view_renew);
        assertTrue(MainHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 10000));
    }
}
