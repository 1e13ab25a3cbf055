/*
 * Runs the order-history screen under Robolectric, from opening it to showing one order's detail.
 * A stub server answers the orders request with one order. The test signs in, switches to the
 * settings tab and taps the account row that leads to the history. It then waits for the first
 * list row, checks its title and status strings, and confirms the orders request carried the
 * signed-in token. Tapping the row must open the detail page showing the order number. The @After
 * hook clears the current user so this sign-in does not carry into later tests in the same
 * process.
 */
package app.order;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.mine.MineScreens;
import app.property.AccountFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** The order history lists the member's orders from the server; a row opens the full detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryFragmentTest {

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void ordersOfTheServerListAndOpenTheirDetail() throws Exception {
        StubServer server = StandIn.server();
        // The row assertions below expect the point-order title and the success status for this
        // payload (order_type 1, statusCode 1000), so changing either field changes which strings
        // the row must show.
        server.put("prod.audio-service.example/ear/public/api/mobile/v2/orders",
                "[{\"id\":\"1\",\"order_type\":1,\"points\":300,\"orderNumber\":\"A20250101\",\"statusCode\":1000,"
                        + "\"created_at\":\"2025-01-02T03:04:05Z\",\"transactionId\":\"GPA.1\",\"payment_type\":1}]");
        MainActivity activity = MineScreens.start();
        MineScreens.signIn();
        MineScreens.tab(activity, R.id.navigation_setting);
        // The history is reached through the account page's account_share row; the view is looked
        // up only after await returns the attached AccountFragment.
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_share).performClick();
        OrderHistoryFragment orders = await(activity, OrderHistoryFragment.class);

        RecyclerView list = orders.getView().findViewById(R.id.rv);
        // The adapter fills only after the stubbed response arrives, so this polls, up to the
        // 10000 limit, until both the adapter and the first view holder exist; a null holder means
        // row 0 is not yet laid out.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null, 10000));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.order_item_point), text(row, R.id.text_title));
        assertEquals(activity.getString(R.string.order_item_success), text(row, R.id.text_status));
        // Path and header are both checked, so a request to the right path without the
        // Authorization value token-1 does not count.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/ear/public/api/mobile/v2/orders")
                && "token-1".equals(r.header("Authorization"))));

        // The tap goes to the row's itemView itself, and the detail page's bottom value must show
        // orderNumber from the payload.
        row.performClick();
        OrderDetailFragment2 detail = await(activity, OrderDetailFragment2.class);
        assertEquals("A20250101", text(detail.getView(), R.id.order_item_value_bottom));
    }

    /**
     * The cast means a wrong id fails loudly: a missing view gives a NullPointerException and a
     * non-TextView a ClassCastException, instead of returning some text.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
