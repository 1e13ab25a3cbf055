/*
 * Drives the client tab of a Robolectric-started MainActivity against a stub server that holds the
 * home_tob client list and each client's home document. openClientList picks the tab through the
 * bottom navigation bar and waits for the HomeFragment's list. It then lays out the outer list and
 * its nested client list until the requested row exists. openClient clicks that row's card and
 * waits until ClientDetailFragment has stopped refreshing. The tests check rendered text through
 * the recursive find helper, and each test sets the activity field before any helper reads it.
 */
package app.home2;

import static home.HomeTestSupport.channel;
import static home.HomeTestSupport.layout;
import static home.HomeTestSupport.top;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.borrow.ChannelFragment;
import app.channel.views.MainTab;
import app.member.BusinessMemberParameter;
import app.web.BookmarkRequest;
import borrow.client.ClientDetailFragment;
import borrow.client.HomeAdapter;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.mobile.member.BusinessMemberActivity;
import com.galmebex.mobile.member.model.LibraryCredential;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import home.HomeTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** The client (library) tab: the client list from the server, a client's page, a client's introduction. */
@RunWith(RobolectricTestRunner.class)
public class ClientTabTest {
    /**
     * CLIENTS is both the list URL and the prefix of each client's home, which is CLIENTS plus "/"
     * plus the client's numeric id field, not its cid, as the third test's entries pair them.
     */
    private static final String CLIENTS = "https://prod.radio.example/ear/public/api/mobile/v2/home_tob";
    private final StubServer server = StandIn.server();

    private MainActivity activity;

    /**
     * The fragment is looked up again on each call because the tab swaps its fragment:
     * HomeFragment for the list, then ClientDetailFragment after a card click.
     */
    private Fragment clientTab() {
        return HomeTestSupport.host(activity).getTabFragment(MainTab.CLIENT);
    }

    /** Opens the client tab from the bottom bar and returns the client row at {@code position} of its list. */
    private View openClientList(int position) {
        BottomNavigationView bar = HomeTestSupport.host(activity).getView()
                .findViewById(R.id.bottomNavigation);
        bar.setSelectedItemId(R.id.navigation_client);
        // Selecting the item does not build the fragment's view at once; waiting for both the type
        // and a non-null view keeps the findViewById below from running on null.
        waitFor(() -> clientTab() instanceof HomeFragment && clientTab().getView() != null);
        RecyclerView list = clientTab().getView().findViewById(R.id.rvClientList);
        // An adapter with no items has no rows to look up, so the wait needs at least one row
        // before the nested list can be searched.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A one-element array lets the lambda hand back the row it found, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        // The clients sit in a RecyclerView nested inside a row of rvClientList. The outer list
        // must be laid out before support_nested_rv exists, and the nested list laid out before
        // its holders are bound, so both layouts repeat on each poll until the holder at position
        // appears.
        waitFor(() -> {
            layout(list);
            RecyclerView clients = list.findViewById(R.id.support_nested_rv);
            if (clients == null) return false;
            layout(clients);
            RecyclerView.ViewHolder holder = clients.findViewHolderForAdapterPosition(position);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void theClientListComesFromTheServerAndAClientOpensItsPageInTheTab() {
        // The list holds one client, so position 0 of the nested list is that client.
        server.put(CLIENTS, "{\"clients\":[{\"id\":1,\"cid\":\"lib01\",\"display_name\":\"市立圖書館\","
                + "\"introduction\":\"借閱有聲書\",\"description\":\"市民借閱\",\"logo\":\"https://img.radio.example/lib01.png\",\"client_category\":{\"id\":1,"
                + "\"name\":\"圖書館\",\"weight\":1}}],\"banners\":[]}");
        activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "]", "{\"blocks\":[]}");
        View client = openClientList(0);
        assertEquals("市立圖書館", ((TextView) client.findViewById(R.id.txtName)).getText().toString());

        // The click replaces the tab's own fragment, so the wait reads clientTab() rather than
        // top(activity).
        client.findViewById(R.id.card).performClick();
        waitFor(() -> clientTab() instanceof ClientDetailFragment && clientTab().getView() != null);
        View page = clientTab().getView();
        assertEquals("市立圖書館", ((TextView) page.findViewById(R.id.client_title)).getText().toString());
        RecyclerView content = page.findViewById(R.id.client_recycler);
        assertEquals(HomeAdapter.class, content.getAdapter().getClass());
    }

    @Test
    public void aClientsInfoButtonShowsItsIntroductionPage() {
        server.put(CLIENTS, "{\"clients\":[{\"id\":1,\"cid\":\"lib01\",\"display_name\":\"市立圖書館\","
                + "\"introduction\":\"借閱有聲書\",\"description\":\"市民借閱說明\",\"logo\":\"https://img.radio.example/lib01.png\",\"client_category\":{\"id\":1,"
                + "\"name\":\"圖書館\",\"weight\":1}}],\"banners\":[]}");
        activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "]", "{\"blocks\":[]}");
        View client = openClientList(0);
        // rlAbout opens BookmarkRequest as the top fragment, and the test only checks that its
        // view contains the client's display name.
        client.findViewById(R.id.rlAbout).performClick();
        waitFor(() -> top(activity) instanceof BookmarkRequest && top(activity).getView() != null);
        assertNotNull(find(top(activity).getView(), "市立圖書館"));
    }

    /** A listed client of the client list (home_tob). */
    private static String client(int id, String cid, String name) {
        // Unlike the inline lists above, these entries carry no introduction or description, and
        // the logo URL follows the cid, so cid lib02 gives .../lib02.png.
        return "{\"id\":" + id + ",\"cid\":\"" + cid + "\",\"display_name\":\"" + name + "\","
                + "\"logo\":\"https://img.radio.example/" + cid + ".png\",\"client_category\":{\"id\":1,\"name\":\"圖書館\",\"weight\":1}}";
    }

    /** A client's home document: a banner, a category and a block with the channel, and the library's credential. */
    private static String home(String name, String category, int channel, String library) {
        // The block's client_assets entry names the same channel as the category, so the block row
        // tapped in the third test opens that channel. The credentials carry the library uid that
        // borrowing must pass on, such as "lib-1" for client 1.
        return "{\"display_name\":\"" + name + "\",\"client_banners\":[{\"id\":1,\"type\":1,\"url\":\"https://img.radio.example/b.png\",\"actionType\":1}],"
                + "\"categories\":[{\"id\":5,\"title\":\"" + category + "\",\"channels\":[{\"channel_id\":" + channel + "}]}],"
                + "\"client_blocks\":[{\"client_assets\":[{\"id\":9,\"channel_id\":" + channel + ",\"total_copy\":2}]}],"
                + "\"credentials\":[{\"id\":1,\"type\":3,\"uid\":\"" + library + "\"}]}";
    }

    /** Opens the client at {@code position} of the list and waits until the client's home has answered. */
    private View openClient(int position) {
        openClientList(position).findViewById(R.id.card).performClick();
        // The refresh indicator stopping shows that the client's home request has answered;
        // waiting only for the view would read the page before its home is bound.
        waitFor(() -> clientTab() instanceof ClientDetailFragment && clientTab().getView() != null
                && !((SwipeRefreshLayout) clientTab().getView().findViewById(R.id.client_refresh)).isRefreshing());
        // Laying out makes the page's RecyclerViews bind their holders before bannerShown and find
        // inspect them.
        layout(clientTab().getView());
        return clientTab().getView();
    }

    private static boolean bannerShown(View page) {
        // Position 0 of client_recycler is taken as the banner row; an unbound holder or a hidden
        // row both count as not shown.
        RecyclerView.ViewHolder banner = ((RecyclerView) page.findViewById(R.id.client_recycler)).findViewHolderForAdapterPosition(0);
        return banner != null && banner.itemView.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aClientsPageShowsItsOwnHomeAndItsChannelsBorrowWithItsCredentials() {
        // The two clients differ in category and channel, so one client's category on the other's
        // page would show state carried over between pages.
        server.put(CLIENTS, "{\"clients\":[" + client(1, "lib01", "市立圖書館") + "," + client(2, "lib02", "大學圖書館")
                + "],\"banners\":[]}");
        server.put(CLIENTS + "/1", home("市立圖書館", "文學", 12, "lib-1"));
        server.put(CLIENTS + "/2", home("大學圖書館", "科學", 13, "lib-2"));
        activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "," + channel(13, "科學週報") + "]",
                "{\"blocks\":[]}");
        View page = openClient(0);
        assertTrue(bannerShown(page));
        assertNotNull(find(page, "文學"));
        assertNotNull(find(page, "晨間新聞"));

        // Back returns the tab to the list, so openClient can click a card again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        View second = openClient(1);
        assertTrue(bannerShown(second));
        assertNotNull(find(second, "科學"));
        assertNotNull(find(second, "科學週報"));
        // The first client's category missing here shows that the second page was rebuilt and not
        // added to the first.
        assertNull(find(second, "文學"));

        // the first client's home is gone from the server: its page keeps the cached home
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The entry is removed only after the second page, so reopening client 1 gets no answer
        // from the server and its category must come from the cache.
        server.remove(CLIENTS + "/1");
        page = openClient(0);
        assertNotNull(find(page, "文學"));

        // a channel of a block opens its channel page, whose borrow button opens the library login for this client
        RecyclerView block = page.findViewById(R.id.client_block_list);
        // Row 0 of the block list is the asset for channel 12 that home() gave client 1.
        block.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> top(activity) instanceof ChannelFragment && top(activity).getView() != null);
        top(activity).getView().findViewById(R.id.action_card).performClick();
        // getNextStartedActivity returns the intent the borrow click started, which must target
        // the member login.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessMemberActivity.class.getName(), login.getComponent().getClassName());
        BusinessMemberParameter parameter = (BusinessMemberParameter) login.getSerializableExtra("BusinessMemberParameter");
        // Business id "1" is the opened client's id and uid "lib-1" comes from its home document,
        // so the borrow uses this client's credentials and not client 2's.
        assertEquals("1", parameter.getBusinessId());
        assertEquals("lib-1", ((LibraryCredential) parameter.getBusinessCredentialList().get(0)).getUid());
    }

    /**
     * Searches the view tree depth first, in child order, for a TextView whose trimmed text equals
     * text, and returns the first match or null. For example, a title shown as "  晨間新聞" matches
     * "晨間新聞".
     */
    private static View find(View view, String text) {
        // channel titles lead with spaces where their badge goes
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
