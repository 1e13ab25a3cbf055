/*
 * Each test serves channel 324's list, detail and copy counts, then starts MainActivity. It waits
 * until the cached channel list contains 324, sets a business user with token lib-token and opens
 * the channel for client c-9. The borrow test taps the action card to POST a loan and waits for
 * the success dialog and the return label. It then confirms a return and checks the PATCH. The
 * other test serves one copy already lent out and expects a disabled card. The authorized client
 * is cleared after each test.
 */
package app.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.member.BusinessUser;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Client;

import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.StandIn;

/**
 * A library (client) channel page borrows a copy through the library server and shows the loan,
 * returns it, and refuses a channel with no copies left.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelBorrowTest {
    /**
     * One base path serves three calls: GET lists loans, POST creates a loan, and the "/77" suffix
     * addresses loan 77.
     */
    private static final String RECORDS = "library.example/libService/app/borrow_records";
    /**
     * Loan 77 for channel 324; both the POST and the GET of /77 answer with it.
     */
    private static final String RECORD = "{\"id\":77,\"client_asset\":{\"id\":9,\"channel_id\":324,"
            + "\"starts_at\":\"2026-12-01 00:00:00\",\"ends_at\":\"2030-12-31 00:00:00\"}}";

    @After
    public void signOut() {
        JinFMApplication.setAuthorizedClient(null);
    }

    /**
     * The channel list and version are served first because the cache wait below needs them;
     * assets supplies the copy counts for client c-9 and channel 324.
     */
    private static MainActivity openLibraryChannel(StubServer server, String assets) throws Exception {
        server.put("api.radio.example/api/mobile/v1/channels/version", "{\"version\":3}");
        server.put("api.radio.example/api/mobile/v2/channels",
                "[{\"id\":324,\"title\":\"借閱頻道\",\"imgCover\":\"https://media.example/cover.png\",\"active\":true}]");
        server.put("library.example/libService/app/client_assets/c-9/324", assets);
        server.put("media.example/ear/public/api/mobile/v2/channels/324",
                "{\"id\":324,\"title\":\"借閱頻道\",\"products\":[],\"episodes\":[],\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        MainActivity activity = MainHost.start();
        // Borrow records name their channels through the channel list that MainActivity caches at start.
        assertTrue("channel list", MainHost.idleUntil(() -> {
            String cache = new LocalCacheStore().loadChannelsCache(activity);
            return cache != null && cache.contains("324");
        }, 10000));
        // The business user is set only after the cache holds channel 324, right before the
        // channel page is opened.
        JinFMApplication.setBusinessUser(new BusinessUser("9", "c-9", "u-9", 3, "lib-token", 1893456000L, null,
                "bo", null));
        // The page's homeType begins with the business account number: "9_bo_lib-2B".
        Client client = new Client(9, "c-9", "市立圖書館", "", List.of(), List.of(), List.of(), List.of());
        // The client is built from the fixed values shown, and 1001 is passed as it stands.
        activity.openClientChannel(JinFMApplication.buildTrackingKey("9"), client, 324, 1001);
        return activity;
    }

    /**
     * Finds the page by its class-name tag; the result is null until the fragment has been added.
     */
    private static ChannelFragment page(MainActivity activity) {
        return (ChannelFragment) activity.getSupportFragmentManager().findFragmentByTag(ChannelFragment.class.getName());
    }

    /**
     * Returns false instead of throwing while the page or its view is missing, so it can be
     * polled.
     */
    private static boolean actionReads(MainActivity activity, String text) {
        ChannelFragment f = page(activity);
        if (f == null || f.getView() == null) return false;
        TextView action = f.getView().findViewById(R.id.action_text);
        return action != null && text.equals(action.getText().toString());
    }

    /**
     * Reads the "dialog_text" argument of the page's status dialog; requireArguments throws if
     * that dialog carries no arguments.
     */
    private static boolean statusReads(MainActivity activity, String text) {
        ChannelFragment f = page(activity);
        return f != null && ChannelFragment.getStatusDialog(f) != null
                && text.equals(ChannelFragment.getStatusDialog(f).requireArguments().getString("dialog_text"));
    }

    /** Waits, without running the main looper (so the app sees no answer yet), until the server got the request. */
    private static StubServer.Request awaitRequest(StubServer server, Predicate<StubServer.Request> which)
            throws InterruptedException {
        // 200 tries with a 50 ms sleep between them, about 10 seconds in all, before failing with
        // the full request list.
        for (int i = 0; i < 200; i++) {
            StubServer.Request r = server.requests().stream().filter(which).findFirst().orElse(null);
            if (r != null) return r;
            Thread.sleep(50);
        }
        throw new AssertionError("no such request: " + server.requests());
    }

    @Test
    public void borrowsAndReturnsACopy() throws Exception {
        StubServer server = StandIn.server();
        // An empty loan list makes the action start as borrow.
        server.put(RECORDS, "[]");
        // The "POST " prefix makes this reply answer only POSTs to the records path.
        server.put("POST " + RECORDS, RECORD);
        server.put(RECORDS + "/77", RECORD);
        // 2 copies and 0 loans must show the borrow label followed by "(2)".
        MainActivity activity = openLibraryChannel(server, "{\"total_copy\":2,\"borrow_records_count\":0}");
        String borrow = activity.getString(R.string.borrow_text);
        assertTrue("borrow button", MainHost.idleUntil(() -> actionReads(activity, borrow + "(2)"), 10000));

        server.clearRequests();
        page(activity).getView().findViewById(R.id.action_card).performClick();
        // awaitRequest does not run the looper, so the app has not handled the answer yet, and the
        // loan list can be swapped before the app reloads it.
        StubServer.Request post = awaitRequest(server, r -> r.method().equals("POST")
                && (r.host() + r.path()).equals(RECORDS));
        assertEquals("Bearer lib-token", post.header("Authorization"));
        // The channel id is sent as the string "324".
        assertTrue(post.body(), post.body().contains("\"channelId\":\"324\""));
        // The library server now lists the loan.
        server.put(RECORDS, "[" + RECORD + "]");
        assertTrue("borrowed", MainHost.idleUntil(() -> statusReads(activity, activity.getString(R.string.borrow_successful))
                && actionReads(activity, activity.getString(R.string.return_text)), 10000));

        server.clearRequests();
        page(activity).getView().findViewById(R.id.action_card).performClick();
        // Tapping while the channel is borrowed opens a confirmation dialog instead of returning
        // at once.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.return_text),
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog hands the click to the main looper, so the library server drops the loan before the return is sent.
        server.put(RECORDS, "[]");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("returned", MainHost.idleUntil(() -> statusReads(activity, activity.getString(R.string.return_successful))
                && actionReads(activity, borrow + "(2)"), 10000));
        // The return goes out as a PATCH to the loan's own path with the same bearer token.
        assertTrue(server.requests().stream().anyMatch(r -> r.method().equals("PATCH")
                && (r.host() + r.path()).equals(RECORDS + "/77") && "Bearer lib-token".equals(r.header("Authorization"))));
    }

    @Test
    public void channelWithNoCopiesLeftCannotBeBorrowed() throws Exception {
        StubServer server = StandIn.server();
        server.put(RECORDS, "[]");
        // 1 copy with 1 loan leaves none available.
        MainActivity activity = openLibraryChannel(server, "{\"total_copy\":1,\"borrow_records_count\":1}");

        assertTrue(MainHost.idleUntil(() -> actionReads(activity, activity.getString(R.string.loan_text)), 10000));
        View card = page(activity).getView().findViewById(R.id.action_card);
        // With no copy left the action card is disabled, and info_text explains why.
        assertFalse(card.isEnabled());
        assertEquals(activity.getString(R.string.borrow_none_available),
                ((TextView) page(activity).getView().findViewById(R.id.info_text)).getText().toString());
    }
}
