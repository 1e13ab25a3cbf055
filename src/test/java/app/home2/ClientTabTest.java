package app.home2;

import static home.HomeTestSupport.channel;
import static home.HomeTestSupport.layout;
import static home.HomeTestSupport.top;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.channel.views.MainTab;
import app.web.BookmarkRequest;
import borrow.client.ClientDetailFragment;
import borrow.client.HomeAdapter;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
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
    private static final String CLIENTS = "https://prod.radio.example/ear/public/api/mobile/v2/home_tob";
    private final StubServer server = StandIn.server();

    private MainActivity activity;

    private Fragment clientTab() {
        return HomeTestSupport.host(activity).getTabFragment(MainTab.CLIENT);
    }

    /** Opens the client tab from the bottom bar and returns the first client row of its list. */
    private View openClientList() {
        BottomNavigationView bar = HomeTestSupport.host(activity).getView()
                .findViewById(R.id.bottomNavigation);
        bar.setSelectedItemId(R.id.navigation_client);
        waitFor(() -> clientTab() instanceof HomeFragment && clientTab().getView() != null);
        RecyclerView list = clientTab().getView().findViewById(R.id.rvClientList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View[] row = new View[1];
        waitFor(() -> {
            layout(list);
            RecyclerView clients = list.findViewById(R.id.support_nested_rv);
            if (clients == null) return false;
            layout(clients);
            RecyclerView.ViewHolder first = clients.findViewHolderForAdapterPosition(0);
            row[0] = first == null ? null : first.itemView;
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void theClientListComesFromTheServerAndAClientOpensItsPageInTheTab() {
        server.put(CLIENTS, "{\"clients\":[{\"id\":1,\"cid\":\"lib01\",\"display_name\":\"市立圖書館\","
                + "\"introduction\":\"借閱有聲書\",\"description\":\"市民借閱\",\"logo\":\"https://img.radio.example/lib01.png\",\"client_category\":{\"id\":1,"
                + "\"name\":\"圖書館\",\"weight\":1}}],\"banners\":[]}");
        activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "]", "{\"blocks\":[]}");
        View client = openClientList();
        assertEquals("市立圖書館", ((TextView) client.findViewById(R.id.txtName)).getText().toString());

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
        View client = openClientList();
        client.findViewById(R.id.rlAbout).performClick();
        waitFor(() -> top(activity) instanceof BookmarkRequest && top(activity).getView() != null);
        assertNotNull(find(top(activity).getView(), "市立圖書館"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
