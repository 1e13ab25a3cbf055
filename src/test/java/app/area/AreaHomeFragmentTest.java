/*
 * Drives the area screens on a Robolectric MainActivity against a stub server. The first test
 * opens area 7 directly from the home fragment, follows the first category card into the category
 * tabs and reads the first channel row. The second signs in and reaches the same area home from
 * the subscription tab's area list. It then opens the plan page from the subscribe card and checks
 * that tapping purchase sends no payment or subscription request. Back presses must then walk to
 * the area home and to the area list with its price. Both tests save CHANNELS into the channel
 * cache before any navigation.
 */
package app.area;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.channel2.CategoryFragment;
import app.channel2.ChannelFragment;
import app.mine.MineScreens;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * The area home from the server shows its categories; a category opens the category tabs with the
 * channels of that category; the subscribe card opens the plan page, whose purchase through the stand-in billing
 * (unpaid) records nothing, and back returns to the area home, then to the tab's areas.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaHomeFragmentTest {
    // The area home lists nothing (not even its categories) when the area has no blocks, so the area has one.
    static final String AREA_HOME = "{\"id\":7,\"display_name\":\"兒童專區\",\"description\":\"故事與兒歌\","
            + "\"information\":{},\"purchase\":{},\"products\":{\"googleIAB\":[{\"id\":1,\"title\":\"月訂\","
            + "\"payment_id\":\"sub.kids.month\",\"points\":150,\"period\":\"月\",\"productType\":2}]},"
            + "\"categories\":[{\"id\":3,\"title\":\"故事\",\"channels\":[{\"channel_id\":321}]}],"
            + "\"area_banners\":[],\"area_blocks\":[{\"id\":5,\"title\":\"精選\",\"type\":1,\"channels\":[]}]}";
    /**
     * Area list for the subscription tab; its single googleIAB product carries the points value
     * 150, which the last assertion expects as the area card's amount text, and the plan name 月訂
     * the plan page must show.
     */
    static final String AREAS = "{\"areas\":[{\"id\":7,\"aid\":\"a7\",\"display_name\":\"兒童專區\",\"imgCover\":\"https://img.example/a7.png\","
            + "\"description\":\"故事與兒歌\",\"starts_at\":0,\"ends_at\":0,\"products\":{\"googleIAB\":[{\"id\":1,"
            + "\"title\":\"月訂\",\"payment_id\":\"sub.kids.month\",\"points\":150,\"period\":\"月\",\"productType\":2}]}}],"
            + "\"about\":{\"id\":1,\"title\":\"關於\",\"txtHTML\":\"<p>訂閱說明</p>\"}}";
    /**
     * Saved verbatim into the channel cache; its one channel, 321, matches the channel_id listed
     * under the category 故事, and its title is the text the category tab's first row must show.
     */
    static final String CHANNELS = "1_[{\"id\":321,\"title\":\"測試頻道\",\"subtitle\":\"\",\"total\":3,\"active\":true,"
            + "\"episodes_serialize\":false,\"publishedTime\":\"2025-01-02T00:00:00Z\",\"trial\":false,\"products\":[]}]";

    /**
     * Runs after each test, so the member signed in by the plan test does not stay set in the
     * application's static user for later tests.
     */
    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void areaHomeOpensCategoryTabsWithTheirChannels() throws Exception {
        // Only the area home is served here, because selectSubscriptionTab opens area 7 without
        // going through the area list.
        StubServer server = StandIn.server();
        server.put("api.radio.example/ear/public/api/mobile/v1/areas/7", AREA_HOME);
        MainActivity activity = MineScreens.start();
        // The cache is written after start because it needs the activity as context, and before
        // navigation so the category tab can find channel 321.
        new LocalCacheStore().saveChannelsCache(activity, CHANNELS);
        HomeFragment.getInstance().selectSubscriptionTab(7, -1, -1);
        AreaHomeFragment home = await(activity, AreaHomeFragment.class);

        RecyclerView list = home.getView().findViewById(R.id.home_list);
        // The area home loads asynchronously, so the test polls for up to 10000 ms until
        // categoryCard finds a laid-out category.
        assertTrue(idleUntil(() -> categoryCard(list) != null, 10000));
        assertEquals("故事", ((TextView) categoryCard(list).findViewById(R.id.category_title_view)).getText().toString());

        // The click goes to the inner category_card_view of the first category card, not to the
        // card's root view.
        categoryCard(list).findViewById(R.id.category_card_view).performClick();
        assertNotNull(await(activity, CategoryFragment.class));
        // The category tabs host a ChannelFragment whose recyclerView_categories list holds the
        // category's channels.
        ChannelFragment channels = await(activity, ChannelFragment.class);
        RecyclerView channelList = channels.getView().findViewById(R.id.recyclerView_categories);
        // Waits until position 0 has a bound view holder; before that
        // findViewHolderForAdapterPosition returns null.
        assertTrue(idleUntil(() -> channelList.findViewHolderForAdapterPosition(0) != null, 5000));
        // trim() makes the check ignore spacing around the channel name.
        assertEquals("測試頻道", ((TextView) channelList.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_name)).getText().toString().trim());
    }

    @Test
    public void planPurchaseWithoutPaymentLeavesThePlanUnbought() throws Exception {
        StubServer server = StandIn.server();
        // The area list and the area home come from two different hosts, so both are registered.
        server.put("prod.example/ear/public/api/mobile/v1/areas", AREAS);
        server.put("api.radio.example/ear/public/api/mobile/v1/areas/7", AREA_HOME);
        // Signing in happens before start, so the activity comes up with a member already set.
        MineScreens.signIn();
        MainActivity activity = MineScreens.start();
        new LocalCacheStore().saveChannelsCache(activity, CHANNELS);
        // The plan's billing products come from the area list that the SUBSCRIPTION tab loads (and caches).
        MineScreens.tab(activity, R.id.navigation_my_favorite);
        // Two SubscriptionFragment classes take part, so both are written out in full:
        // app.player2's is the tab's area list, and app.category's is the plan page.
        app.player2.SubscriptionFragment areas = await(activity, app.player2.SubscriptionFragment.class);
        RecyclerView areaList = areas.getView().findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> areaCard(areaList) != null, 10000));
        areaCard(areaList).performClick();
        AreaHomeFragment home = await(activity, AreaHomeFragment.class);
        // A non-subscriber's floating subscribe card shows only once the list is scrolled past half the screen; the
        // info row's subscribe card opens the same plan page.
        RecyclerView list = home.getView().findViewById(R.id.home_list);
        // Polls until a promotion_button is both laid out and VISIBLE, since the button can exist
        // while hidden.
        assertTrue(idleUntil(() -> subscribeCard(list) != null, 10000));

        subscribeCard(list).performClick();
        app.category.SubscriptionFragment plan = await(activity, app.category.SubscriptionFragment.class);
        // The plan name arrives after the page loads, so the test polls until it reads the product
        // title 月訂.
        assertTrue(idleUntil(() -> ((TextView) plan.getView().findViewById(R.id.plan_name)).getText().toString().equals("月訂"), 5000));
        // Clearing the log leaves only requests caused by the purchase tap for the assertion
        // below.
        server.clearRequests();
        plan.getView().findViewById(R.id.btn_purchase).performClick();
        // The condition is never true, so this only runs the main looper for 2000 ms, giving any
        // purchase work time to send requests.
        idleUntil(() -> false, 2000);
        // No request may hit a path containing /functions/, and no POST may hit a path containing
        // "subscri", which covers both subscribe and subscription paths.
        assertFalse(server.requests().stream().anyMatch(r -> r.path().contains("/functions/")
                || r.method().equals("POST") && r.path().contains("subscri")));

        // Back: the area home again, then the tab's areas with their price.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(await(activity, AreaHomeFragment.class));
        // The second back press leaves the area home for the tab's area list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        RecyclerView again = await(activity, app.player2.SubscriptionFragment.class).getView().findViewById(R.id.recyclerview);
        assertTrue(idleUntil(() -> areaCard(again) != null, 10000));
        // "150" is the points value of the area's googleIAB product in AREAS.
        assertEquals("150", ((TextView) areaCard(again).findViewById(R.id.amount_text)).getText().toString());
    }

    /**
     * Scans only the children the list has attached and returns the first clickable_card, or null
     * while nothing is laid out.
     */
    private static View areaCard(RecyclerView areas) {
        for (int i = 0; i < areas.getChildCount(); i++) {
            View card = areas.getChildAt(i).findViewById(R.id.clickable_card);
            if (card != null) return card;
        }
        return null;
    }

    private static View subscribeCard(RecyclerView home) {
        for (int i = 0; i < home.getChildCount(); i++) {
            View card = home.getChildAt(i).findViewById(R.id.promotion_button);
            // Hidden promotion buttons are skipped, so the caller waits until one is actually
            // shown.
            if (card != null && card.getVisibility() == View.VISIBLE) return card;
        }
        return null;
    }

    /**
     * Returns the first child of the first non-empty nested category_list; AREA_HOME has one
     * category, so this is the 故事 card.
     */
    private static View categoryCard(RecyclerView home) {
        for (int i = 0; i < home.getChildCount(); i++) {
            RecyclerView categories = home.getChildAt(i).findViewById(R.id.category_list);
            if (categories != null && categories.getChildCount() > 0) return categories.getChildAt(0);
        }
        return null;
    }
}
