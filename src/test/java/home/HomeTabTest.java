package home;

import static home.HomeTestSupport.channel;
import static home.HomeTestSupport.firstList;
import static home.HomeTestSupport.layout;
import static home.HomeTestSupport.top;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.borrow.ChannelFragment;
import app.coupon2.ChannelUpdateResult;
import com.galmebex.jinfm.R;
import com.galmebex.kotlin.data.Block;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Channel;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import testsupport.StandIn;

/** The HOME tab of the tab host: block home from the server (or the cache), channel taps, favourite results. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private static final String CHANNELS = "[" + channel(12, "晨間新聞") + "," + channel(13, "午後音樂") + ","
            + channel(14, "夜讀時光") + "," + channel(15, "週末廣播") + "]";
    // Block type 5 is a horizontal square list (BlockAdapter), type 2 a square block (ChannelListAdapter2).
    private static final String HOME = "{\"banners\":[],\"blocks\":["
            + "{\"id\":1,\"title\":\"熱門節目\",\"type\":5,\"channels\":[12,13]},"
            + "{\"id\":2,\"title\":\"新上架\",\"type\":2,\"channels\":[14]}]}";

    private final StubServer server = StandIn.server();

    @Test
    public void homeShowsTheServersBlocksAndAChannelTapOpensTheChannelPage() {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, HOME);
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        layout(list);
        assertEquals(2 + 2 + 1, list.getAdapter().getItemCount()); // banner, shelf, two blocks, footer
        RecyclerView.ViewHolder block = list.findViewHolderForAdapterPosition(2);
        assertEquals("熱門節目", ((TextView) block.itemView.findViewById(R.id.title_view)).getText().toString());

        RecyclerView row = firstList(block.itemView.findViewById(R.id.recycler_view));
        layout(row);
        assertEquals(2 + 1, row.getAdapter().getItemCount()); // the channels and the "view all" cell
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> top(activity) instanceof ChannelFragment);
        assertEquals("13", top(activity).getArguments().getString("ChannelId"));
    }

    /** A home answer without blocks falls back to the cached home. */
    @Test
    public void anEmptyHomeAnswerFallsBackToTheCachedHome() {
        new LocalCacheStore().saveMainCache(RuntimeEnvironment.getApplication(),
                "{\"banners\":[],\"blocks\":[{\"id\":9,\"title\":\"快取區塊\",\"type\":5,\"channels\":[12]}]}");
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, "{\"banners\":[],\"blocks\":[]}");
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        layout(list);
        assertEquals("快取區塊", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.title_view)).getText().toString());
        // and the empty answer is not stored over the cache
        assertTrue(new LocalCacheStore().loadMainCache(activity).contains("快取區塊"));
    }

    /** A server error on the home falls back to the cached home. */
    @Test
    public void aHomeServerErrorFallsBackToTheCachedHome() {
        new LocalCacheStore().saveMainCache(RuntimeEnvironment.getApplication(),
                "{\"banners\":[],\"blocks\":[{\"id\":9,\"title\":\"快取區塊\",\"type\":5,\"channels\":[12]}]}");
        server.put(HomeTestSupport.HOME, "{}", 500);
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, null);
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        layout(list);
        assertEquals("快取區塊", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.title_view)).getText().toString());
    }

    /** A favourite result names its block by index; after the list is rebound it still reaches that block's row. */
    @Test
    public void aFavouriteResultAfterARebindReachesTheRowOfItsBlock() {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, HOME);
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        layout(list);
        BlockAdapter2 adapter = (BlockAdapter2) list.getAdapter();
        adapter.notifyDataSetChanged();
        layout(list);
        layout(firstList(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycler_view)));

        // Row 1 of block 0 was added to the favourites (the server took it).
        adapter.updateItem(new ChannelUpdateResult(1, true, true, 0));
        layout(list);
        layout(firstList(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycler_view)));
        List<Block> blocks = ((HomeData) HomeTestSupport.homeTab(activity).getArguments().getSerializable("HomeData")).getBlocks();
        Channel favourite = (Channel) blocks.get(0).getChannels().get(1);
        assertEquals(Boolean.TRUE, favourite.isFavorite());
        assertNotEquals(Boolean.TRUE, ((Channel) blocks.get(0).getChannels().get(0)).isFavorite());
    }

    /** A block that holds more channels than its amount ends in a "more" cell that opens the whole list. */
    @Test
    public void theMoreCellOfABlockOpensTheBlocksWholeChannelList() {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, "{\"banners\":[],\"blocks\":["
                + "{\"id\":1,\"title\":\"熱門節目\",\"type\":5,\"amount\":2,\"channels\":[12,13,14,15]}]}");
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        layout(list);
        RecyclerView row = firstList(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycler_view));
        layout(row);
        assertEquals(3, row.getAdapter().getItemCount()); // two of the four channels and the "more" cell
        row.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.view_all_block).performClick();
        waitFor(() -> top(activity) instanceof ChannelListFragment && top(activity).getView() != null);

        View page = top(activity).getView();
        assertEquals("熱門節目", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        RecyclerView channels = page.findViewById(R.id.recyclerview);
        waitFor(() -> channels.getAdapter() != null);
        layout(channels);
        assertEquals(4, channels.getAdapter().getItemCount()); // every channel of the block
        channels.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> top(activity) instanceof ChannelFragment);
        assertEquals("14", top(activity).getArguments().getString("ChannelId"));
    }

    /** A banner whose action names a block fetches that block and shows its channels. */
    @Test
    public void aBlockBannerFetchesItsBlockAndShowsItsChannels() {
        server.put("https://prod.audio.example/ear/public/api/mobile/v2/blocks/7/channels",
                "{\"id\":7,\"title\":\"活動節目\",\"type\":2,\"channels\":[12,14]}");
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, "{\"banners\":[{\"id\":1,\"title\":\"活動\","
                + "\"type\":\"1\",\"imgBanner\":\"https://img.radio.example/banner.png\",\"actionType\":\"action\","
                + "\"action\":\"jinfm://block/list/7\"}],\"blocks\":[{\"id\":1,\"title\":\"熱門節目\",\"type\":5,"
                + "\"channels\":[12]}]}");
        RecyclerView list = HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_recycler);
        layout(list);
        View pager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // a single tap is confirmed after the double-tap time
        waitFor(() -> top(activity) instanceof ChannelListFragment && top(activity).getView() != null);
        assertEquals("活動節目", ((TextView) top(activity).getView().findViewById(R.id.page_title)).getText().toString());
    }
}
