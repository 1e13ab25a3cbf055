/*
 * Checks the subscription settings page, which reads two caches: the areas list saved through
 * LocalCacheStore, and the member's properties saved through CacheManagerKt after PropertiesReader
 * encodes them. Each test signs in and writes both caches before opening the page from the account
 * page's invite row, so the page finds the data already stored. The first test checks one active
 * subscription's area name, status and start-date line. The second checks that active rows come
 * first, then a header row, then the expired rows. It also probes SubscriptionAdapter directly for
 * the header and no-header cases. The @After hook clears the current user.
 */
package app.subscription;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.common.CacheManagerKt;
import app.mine.MineScreens;
import app.property.AccountFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.PropertiesReader;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subscription settings list the cached subscriptions with their area name and state. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionSettingsFragmentTest {

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void cachedSubscriptionShowsItsAreaAndActiveState() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.signIn();
        // Area id 7 here matches area_id 7 in the subscription below; the row title comes from
        // this area's display_name.
        new LocalCacheStore().saveSubsListCache("{\"areas\":[{\"id\":7,\"display_name\":\"兒童專區\",\"imgCover\":\"\","
                + "\"products\":{\"googleIAB\":[]}}]}");
        // The properties JSON is encoded before it is saved; its lastServiceTime lies far in the
        // future, which the active-status assertion depends on.
        CacheManagerKt.saveProperties(new PropertiesReader(activity).encode("{\"channels\":[],\"episodes\":[],\"rentals\":[],\"subscriptions\":[{\"id\":\"s1\","
                + "\"area_id\":7,\"subscription_type\":1,\"autoRenew\":true,\"startServiceTime\":\"2025-01-02T00:00:00Z\","
                + "\"lastServiceTime\":\"2999-01-01T00:00:00Z\",\"created_at\":\"2025-01-02T00:00:00Z\"}]}"));
        MineScreens.tab(activity, R.id.navigation_setting);
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_invite).performClick();
        SubscriptionSettingsFragment settings = await(activity, SubscriptionSettingsFragment.class);

        RecyclerView list = settings.getView().findViewById(R.id.sub_settings_list);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("兒童專區", text(row, R.id.subscription_title));
        assertEquals(activity.getString(R.string.mine_sub_status_active), text(row, R.id.subscription_status_text));
        // The info line is mine_sub_info formatted with the startServiceTime written as
        // slash-separated year, month and day.
        assertEquals(activity.getString(R.string.mine_sub_info, "2025/01/02"), text(row, R.id.subscription_info));
    }

    /** The active subscriptions, then the header, then the expired ones. */
    @Test
    public void activeRowsStandAboveTheExpiredHeader() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.signIn();
        // Three areas with ids 7, 8 and 9, each built by area() with an empty product list.
        new LocalCacheStore().saveSubsListCache("{\"areas\":[" + area(7, "兒童專區") + "," + area(8, "樂齡專區") + ","
                + area(9, "故事專區") + "]}");
        // Two subscriptions end in a far-future year and one in a past year, so the expected list
        // is two active rows, the header, then one expired row: four items.
        CacheManagerKt.saveProperties(new PropertiesReader(activity).encode("{\"channels\":[],\"episodes\":[],"
                + "\"rentals\":[],\"subscriptions\":[" + subscription(7, "2999") + "," + subscription(8, "2999") + ","
                + subscription(9, "2001") + "]}"));
        MineScreens.tab(activity, R.id.navigation_setting);
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_invite).performClick();
        RecyclerView list = await(activity, SubscriptionSettingsFragment.class).getView()
                .findViewById(R.id.sub_settings_list);

        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 5000));
        // Measuring at 1080 wide and up to 20000 high and then laying out lets the list bind all
        // four positions, so the holder lookups below do not return null for off-screen rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals("兒童專區", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.subscription_title));
        assertEquals("樂齡專區", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.subscription_title));
        // Position 2 is checked by view type only: 1 marks the header, while subscription rows are
        // type 0.
        assertEquals(1, list.getAdapter().getItemViewType(2));
        assertEquals("故事專區", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.subscription_title));
        // Only expired ones: the header first; only active ones: no header.
        assertEquals(1, new SubscriptionAdapter(List.of(), List.of("expired")).getItemViewType(0));
        SubscriptionAdapter active = new SubscriptionAdapter(List.of("a", "b"), List.of());
        assertEquals(List.of(0, 0), List.of(active.getItemViewType(0), active.getItemViewType(1)));
    }

    /**
     * Builds one area object with an empty googleIAB list; name is inserted without escaping, so a
     * quote in it would break the JSON.
     */
    private static String area(int id, String name) {
        return "{\"id\":" + id + ",\"display_name\":\"" + name + "\",\"imgCover\":\"\",\"products\":{\"googleIAB\":[]}}";
    }

    /**
     * The subscription id is "s" followed by the area id, and only the year of lastServiceTime
     * varies; lastYear is placed before the month and day, so it must be a year string.
     */
    private static String subscription(int area, String lastYear) {
        return "{\"id\":\"s" + area + "\",\"area_id\":" + area + ",\"subscription_type\":1,\"autoRenew\":true,"
                + "\"startServiceTime\":\"2000-01-02T00:00:00Z\",\"lastServiceTime\":\"" + lastYear
                + "-01-01T00:00:00Z\",\"created_at\":\"2000-01-02T00:00:00Z\"}";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
