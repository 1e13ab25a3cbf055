/*
 * Serves one favourite (object 321), signs a member in and seeds the local channel cache with
 * channel 321, then walks from the library tab to its my-listen tab and on to the favourites tab.
 * Once the single row shows, its heart is tapped three times. Each tap waits for a new request and
 * then idles a further 200 ms so the row settles before the next tap. The favourites calls,
 * recorded as method and query, must alternate DELETE, POST, DELETE.
 */
package app.favorite2;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import app.channel.views.ListenType;
import app.channel.views.ProductType;
import app.mine.MineScreens;
import app.mine.MyListenFragment;
import app.tabs.LibraryTabsFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** The favourites tab lists the server's favourite channels; its heart removes and adds again. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {
    /**
     * Path of the favourites API on the stub server; the list is read from its "/1" child, and
     * adds and removals go to the path itself with the object id and type in the query.
     */
    private static final String FAVORITES = "prod.audio-service.example/ear/public/api/mobile/v1/favorites";

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void favouriteChannelIsListedRemovedAndAddedAgain() throws Exception {
        StubServer server = StandIn.server();
        server.put(FAVORITES + "/1", "[{\"id\":9,\"object_id\":321}]");
        server.put(FAVORITES, "{\"id\":9,\"object_id\":321}");
        server.put("POST " + FAVORITES, "{\"id\":9,\"object_id\":321}");
        MainActivity activity = MineScreens.start();
        MineScreens.signIn();
        // Seeds the channel cache with channel 321 so the favourite's object id has channel data
        // to list.
        new LocalCacheStore().saveChannelsCache(activity, "1_[{\"id\":321,\"title\":\"測試頻道\",\"subtitle\":\"\","
                + "\"total\":3,\"active\":true,\"episodes_serialize\":false,\"publishedTime\":\"2025-01-02T00:00:00Z\","
                + "\"trial\":false}]");
        MineScreens.tab(activity, R.id.navigation_library);
        LibraryTabsFragment library = await(activity, LibraryTabsFragment.class);
        ((TabLayout) library.getView().findViewById(R.id.detail_tabs)).getTabAt(ListenType.PROPERTY.getValue()).select();
        MyListenFragment myListen = await(activity, MyListenFragment.class);
        ((TabLayout) myListen.getView().findViewById(R.id.tab_my_listen_tabs)).getTabAt(ProductType.FAVORITE.getValue()).select();
        FavoriteFragment favorites = await(activity, FavoriteFragment.class);

        RecyclerView list = favorites.getView().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000));
        assertEquals(1, list.getAdapter().getItemCount());
        server.clearRequests();
        // Three taps toggle 321 off, on and off again.
        for (int tap = 0; tap < 3; tap++) {
            // Taken inside the loop so each tap waits for a request of its own.
            int before = server.requests().size();
            ((FavoriteAdapter.ChannelViewHolder) list.findViewHolderForAdapterPosition(0)).getBinding().logoView.performClick();
            assertTrue(idleUntil(() -> server.requests().size() > before, 5000));
            // A condition that never holds just runs the looper for the full 200 ms.
            idleUntil(() -> false, 200);
        }
        List<String> calls = server.requests().stream().filter(r -> r.path().endsWith("/mobile/v1/favorites"))
                .map(r -> r.method() + " " + r.query()).collect(Collectors.toList());
        assertEquals(List.of("DELETE object_id=321&type=1", "POST object_id=321&type=1", "DELETE object_id=321&type=1"), calls);
    }
}
