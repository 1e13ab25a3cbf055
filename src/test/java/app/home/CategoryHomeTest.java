/*
 * Starts the home tab with two stubbed channels and a home document whose category shelf holds an
 * "all" category and a news category, then taps the shelf's first entry to open the category home.
 * One test opens channel 13 from that list and walks back through the back stack. One signs a
 * member in and taps the favourite heart of channel 12. One opens the category menu, touches the
 * news row, expands it and taps its sub-category to reach SubCategoryFragment. Each step waits on
 * the top fragment through waitFor, and lists are laid out before their view holders are read.
 */
package app.home;

import static home.HomeTestSupport.firstList;
import static home.HomeTestSupport.layout;
import static home.HomeTestSupport.top;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.borrow.ChannelFragment;
import app.mine.MineScreens;
import app.ui.binding.AbstractChannelInfoBinding;
import com.galmebex.kotlin.data.Channel;
import java.util.List;
import java.util.stream.Collectors;
import androidx.databinding.DataBindingUtil;
import app.home.category.SubCategoryFragment;
import app.ui.binding.ItemCategoryBinding;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import home.HomeTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;
import ui.category.CategoryFragment;

/**
 * Category home (opened from the home tab's category shelf) and the category menu that its menu button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryHomeTest {
    /**
     * Channel 12 is in category 1 under sub-category 11; channel 13 is in category 2 under 21.
     */
    private static final String CHANNELS = "[" + channel(12, "晨間新聞", 1, 11) + "," + channel(13, "午後音樂", 2, 21)
            + "]";
    // Category 0 holds every channel; the others hold their sub-categories' channels.
    private static final String HOME = "{\"banners\":[],\"blocks\":[{\"id\":1,\"title\":\"熱門\",\"type\":5,\"channels\":[12]}],\"categories\":["
            + "{\"id\":0,\"title\":\"全部\",\"weight\":1,\"children\":[{\"id\":0,\"title\":\"全部\",\"total\":2,"
            + "\"banners\":[],\"styles\":[{\"id\":3,\"title\":\"精選\"}]}]},"
            + "{\"id\":1,\"title\":\"新聞\",\"weight\":2,\"children\":[{\"id\":0,\"title\":\"所有\",\"total\":1,"
            + "\"banners\":[],\"styles\":[]},{\"id\":11,\"title\":\"國內\",\"total\":1,\"banners\":[],\"styles\":[]}]}]}";
    /**
     * Each test registers its answers on the stub server the program reaches through StandIn.
     */
    private final StubServer server = StandIn.server();

    /**
     * Builds one channel's JSON with a single display sub-category; for example, channel(12,
     * "晨間新聞", 1, 11) gives category_id 1 and display_categories [11].
     */
    private static String channel(int id, String title, int category, int subCategory) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"active\":true,\"imgCover\":\"\",\"category_id\":"
                + category + ",\"author\":{\"id\":5,\"title\":\"主播\"},\"display_categories\":[" + subCategory + "]}";
    }

    /** Taps shelf entry n of the home tab (the category shelf is row 1 of the home list). */
    private static void tapShelf(MainActivity activity, int n) {
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        // View holders exist only after layout, so the list is laid out before position 1 is read.
        layout(list);
        // The shelf is the first nested list inside row 1's view.
        RecyclerView shelf = firstList(list.findViewHolderForAdapterPosition(1).itemView);
        layout(shelf);
        shelf.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    @Test
    public void theAllCategoryListsEveryChannelAndATapOpensIt() {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, HOME);
        tapShelf(activity, 0);
        waitFor(() -> top(activity) instanceof HomeFragment && top(activity).getView() != null);
        View page = top(activity).getView();
        assertEquals("全部", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        RecyclerView content = page.findViewById(R.id.content_list);
        // one style row, then one row per channel
        waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == 3);
        layout(content);
        content.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> top(activity) instanceof ChannelFragment);
        // The channel page carries the tapped id in its "ChannelId" argument.
        assertEquals("13", top(activity).getArguments().getString("ChannelId"));
        // Back returns to the category home, and its back button to the tab host.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> top(activity) instanceof HomeFragment && top(activity).getView() != null);
        top(activity).getView().findViewById(R.id.back_button).performClick();
        // This HomeFragment is the tab host from com.galmebex.jinfm.ui, not the category home in
        // app.home.
        waitFor(() -> top(activity) instanceof com.galmebex.jinfm.ui.HomeFragment);
    }

    /** A member's favourite tap on the first channel row below the style row adds that channel and marks it (it was taken for no row). */
    @Test
    public void aFavouriteTapAddsTheChannelOfItsRow() {
        server.put("POST prod.audio-service.example/ear/public/api/mobile/v1/favorites", "{\"id\":9,\"object_id\":12}");
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, HOME);
        MineScreens.signIn();
        tapShelf(activity, 0);
        waitFor(() -> top(activity) instanceof HomeFragment && top(activity).getView() != null);
        RecyclerView content = top(activity).getView().findViewById(R.id.content_list);
        waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == 3);
        layout(content);
        // Cleared after setup so favoriteCalls sees only the heart tap.
        server.clearRequests();
        // row 0 is the style row, row 1 the first channel (12)
        AbstractChannelInfoBinding row = DataBindingUtil.getBinding(content.findViewHolderForAdapterPosition(1).itemView);
        Channel channel = boundChannel(row);
        assertEquals(12, channel.getId());
        row.logoView.performClick();
        // Waits until the bound channel's favourite flag is TRUE; Boolean.TRUE.equals also handles
        // a null flag.
        waitFor(() -> Boolean.TRUE.equals(channel.isFavorite()));
        assertEquals(List.of("POST object_id=12&type=1"), favoriteCalls(server));
    }

    /**
     * Reads the binding's private "channel" field by reflection; any reflection failure is
     * rethrown as AssertionError so the test fails.
     */
    private static Channel boundChannel(AbstractChannelInfoBinding row) {
        try {
            java.lang.reflect.Field field = AbstractChannelInfoBinding.class.getDeclaredField("channel");
            field.setAccessible(true);
            return (Channel) field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists each favourites call in request order as method and query, for example "POST
     * object_id=12&type=1".
     */
    private static List<String> favoriteCalls(StubServer server) {
        return server.requests().stream().filter(r -> r.path().endsWith("/mobile/v1/favorites"))
                .map(r -> r.method() + " " + r.query()).collect(Collectors.toList());
    }

    @Test
    public void theMenuOpensTheSubCategoryPageOfTheChosenCategory() {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, HOME);
        tapShelf(activity, 0);
        waitFor(() -> top(activity) instanceof HomeFragment && top(activity).getView() != null);
        top(activity).getView().findViewById(R.id.open_page_button).performClick();
        waitFor(() -> top(activity) instanceof CategoryFragment && top(activity).getView() != null);

        RecyclerView menu = firstList(top(activity).getView());
        // One row per top-level category ("全部", "新聞"), so position 1 is news.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 2);
        layout(menu);
        View news = menu.findViewHolderForAdapterPosition(1).itemView;
        tap(menu, news); // the menu picks the category under the finger
        ItemCategoryBinding row = DataBindingUtil.getBinding(news);
        // The icon is clicked only when the children are hidden, so a sub-menu the touch already
        // opened is not closed again.
        if (row.childContainer.getVisibility() != View.VISIBLE) row.icon.performClick(); // open the sub-menu
        RecyclerView subs = row.recyclerView;
        // Layout again after the expansion, so the sub-list has view holders to read.
        layout(menu);
        layout(subs);
        // Position 0 of the sub-list is 所有 (id 0) and position 1 is 國內 (id 11).
        clickable(subs.findViewHolderForAdapterPosition(1).itemView).performClick(); // 國內
        waitFor(() -> top(activity) instanceof SubCategoryFragment);
    }

    /**
     * Sends a down and an up 50 ms apart at the child's centre, in the list's coordinates; for
     * example, a child at left 0 with width 360 is touched at x = 180.
     */
    private static void tap(RecyclerView list, View child) {
        long t = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view of a row that takes clicks (the row itself or the first clickable view in it). */
    private static View clickable(View view) {
        // Depth-first search: returns the view itself when it has a click listener, else the first
        // descendant in child order that has one, else null.
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
