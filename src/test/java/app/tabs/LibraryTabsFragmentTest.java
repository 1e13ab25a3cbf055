/*
 * Drives the library navigation tab through two levels of nested tabs under Robolectric and checks
 * which fragment each tab hosts. Selecting a tab by its enum value must do two things: create the
 * matching page, and persist that index through the application's API client. This is checked
 * first for the listen type, then for each product type inside my listen.
 */
package app.tabs;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import app.channel.views.ListenType;
import app.channel.views.ProductType;
import app.favorite2.FavoriteFragment;
import app.membership.RentalFragment;
import app.mine.MineScreens;
import app.mine.MyListenFragment;
import app.playback.RecentListFragment;
import app.subscription.SubscriptionFragment;
import channels.ChannelListFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MY_LISTEN tab holds the recent list and my listen, whose four tabs hold their pages. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsFragmentTest {

    @Test
    public void myListenTabNestsRecentListAndTheFourPropertyPages() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.tab(activity, R.id.navigation_library);
        LibraryTabsFragment library = await(activity, LibraryTabsFragment.class);
        // The recent-list page is asserted without any tab selection or wait, so it must already
        // exist once the library fragment is found.
        assertTrue(library.getTabFragment(true, ListenType.RECENT_LISTEN) instanceof RecentListFragment);

        TabLayout tabs = library.getView().findViewById(R.id.detail_tabs);
        // Tab positions come from the enum's getValue, so the enum's values and the order of the
        // tabs in the layout must agree.
        tabs.getTabAt(ListenType.PROPERTY.getValue()).select();
        // The page appears only after the selection is processed, so this waits with a limit of
        // 3000 until it exists; otherwise myListen.getView() below would meet null.
        idleUntil(() -> library.getTabFragment(true, ListenType.PROPERTY) != null, 3000);
        MyListenFragment myListen = (MyListenFragment) library.getTabFragment(true, ListenType.PROPERTY);
        assertEquals(ListenType.PROPERTY.getValue(), JinFMApplication.getInstance().getApiClient().getSavedTab());

        // Indexed by ProductType.getValue: value 0 must be the channel list, 1 rentals, 2
        // subscriptions and 3 favourites. A product type with a value of 4 or more would throw
        // ArrayIndexOutOfBoundsException.
        Class<?>[] pages = {ChannelListFragment.class, RentalFragment.class, SubscriptionFragment.class, FavoriteFragment.class};
        TabLayout productTabs = myListen.getView().findViewById(R.id.tab_my_listen_tabs);
        for (ProductType type : ProductType.values()) {
            productTabs.getTabAt(type.getValue()).select();
            // Each loop iteration has its own type variable, which is effectively final, so the
            // lambda can capture it.
            idleUntil(() -> myListen.getTabFragment(true, type) != null, 3000);
            Fragment page = myListen.getTabFragment(true, type);
            assertTrue(type + " -> " + page, pages[type.getValue()].isInstance(page));
            // Each selection overwrites the saved my-listen tab, so this checks the tab just
            // selected, not an earlier one.
            assertEquals(type.getValue(), JinFMApplication.getInstance().getApiClient().getMyListenTab());
        }
    }
}
