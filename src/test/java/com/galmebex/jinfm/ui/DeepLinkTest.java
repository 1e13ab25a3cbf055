/*
 * Starts MainActivity with a VIEW intent for each kind of link and waits until the expected page
 * is shown. Depending on the link, that page sits in the fragment container or in a tab of
 * HomeFragment. Each start primes the resolve endpoint to echo the link back as originalUrl, so
 * routing sees the same URL the intent carried. Each start also clears recorded requests, so
 * request checks see only that launch. The static home helper is shared with the push test, which
 * needs the same signed-out home of one channel and one announcement.
 */
package com.galmebex.jinfm.ui;

import static com.galmebex.jinfm.ui.StartUpLoadTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.announcement.AnnouncementDetailFragment;
import app.area.AreaHomeFragment;
import app.borrow.ChannelFragment;
import app.channel.views.MainTab;
import app.coupon.CouponDialogFragment;
import app.member.MemberUser;
import borrow.client.ClientDetailFragment;
import borrow.client.HomeAdapter;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Announcements;
import com.galmebex.kotlin.data.Channel;
import home.ChannelListFragment;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * A link that starts MainActivity is resolved by the link service once home is shown, then
 * handleIntent -> parsePushIntent -> routeDeepLink opens its page: a channel link the channel page, a news link the
 * announcement (AnnouncementFetcher -> AnnouncementDetailFragment), a topic link the block's channel list, a coupon
 * link the coupon dialog, a subscribe link the area in the subscription tab, an org/lib link the client's page in the
 * client tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Resolve endpoint key; start rewrites its answer for each link.
     */
    private static final String RESOLVE = "share.example/api/v1/links/resolve";
    private final StubServer server = StandIn.server();

    @Before
    public void home() {
        // Runs before every test, so each starts signed out on the one-channel home.
        home(server);
    }

    /** A signed-out start on a home of one channel (11, 晨間新聞). */
    public static void home(StubServer server) {
        JinFMApplication.setCurrentUser(null);
        // Channel list version answer; channel 11 in the list below is the id every
        // channel-related link here refers to.
        server.put("api.radio.example/api/mobile/v1/channels/version", "{\"version\":5}");
        server.put("api.radio.example/api/mobile/v2/channels", "[{\"id\":11,\"title\":\"晨間新聞\",\"active\":true,"
                + "\"author\":{\"id\":1,\"title\":\"新聞台\"}}]");
        // One block of type 2 listing channel 11, giving home content to show before routing
        // starts.
        server.put("api.radio.example/api/mobile/v2/home",
                "{\"blocks\":[{\"id\":1,\"title\":\"熱門節目\",\"type\":2,\"channels\":[11]}]}");
        // Announcement 7 is the only entry, matching the id in the news link.
        server.put("api.example/ear/public/api/mobile/v1/announcements", "[{\"id\":7,\"title\":\"停機公告\","
                + "\"content\":\"<p>今晚維護</p>\",\"overview\":\"維護\",\"starts_at\":\"2024-01-01T00:00:00Z\","
                + "\"announcement_category\":{\"id\":1,\"title\":\"公告\"}}]");
    }

    @Test
    public void aChannelLinkOpensTheChannel() {
        // /channel/11 names the home's one channel.
        Fragment page = open("https://jinfm.example/channel/11", ChannelFragment.class);
        assertTrue(page instanceof ChannelFragment);
        // The link still goes to the resolver: a resolve request whose query contains "channel"
        // must be recorded.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/api/v1/links/resolve")
                && r.query().contains("channel")));
    }

    @Test
    public void aNewsLinkOpensTheAnnouncement() {
        Fragment page = open("https://jinfm.example/news/7", AnnouncementDetailFragment.class);
        // The page receives the whole Announcements object as a serializable argument, not only
        // its id.
        assertEquals(7, ((Announcements) page.getArguments().getSerializable("Announcements")).getId());
    }

    @Test
    public void aTopicLinkOpensTheBlocksChannelList() {
        // Block 5's answer, under the path chosen by the topic link's id; its channel id 11 is
        // turned into a full Channel for the list argument.
        server.put("api.radio.example/ear/public/api/mobile/v2/blocks/5/channels",
                "{\"id\":5,\"title\":\"春節特輯\",\"type\":2,\"channels\":[11]}");
        Fragment page = open("https://app.example/topic/5", ChannelListFragment.class);
        assertEquals("春節特輯", ((TextView) page.getView().findViewById(R.id.page_title)).getText().toString());
        // Unchecked cast: the argument holds a list of Channel objects built from the block's ids.
        assertEquals("晨間新聞", ((List<Channel>) page.getArguments().getSerializable("CHANNEL_LIST")).get(0).getTitle());
    }

    @Test
    public void aCouponLinkRedeemsTheCouponInTheCouponDialog() {
        server.put("prod.backend.example/ear/public/api/mobile/v1/coupons/GIFT123", "{\"id\":3,\"type\":1,"
                + "\"number\":\"GIFT123\",\"title\":\"體驗券\",\"points\":50,\"channel\":{\"id\":11,\"title\":\"晨間新聞\"}}");
        // Uses start rather than open, because the coupon page is a dialog found by tag, not the
        // container fragment.
        MainActivity activity = start("https://app.example/coupon/GIFT123");
        // The member is set after the launch; only then is the dialog awaited.
        JinFMApplication.setCurrentUser(new MemberUser("m-7", "s-7", 2, "bo", "Bo", null, "token", 1893456000L,
                "bo@example.com", null, 120, 1));
        // Waits for the dialog's view too, since a TextView is read from it right after.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CouponDialogFragment
                && activity.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
        TextView channel = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView()
                .findViewById(R.id.tv_coupon_channel);
        // The channel title is filled after the dialog's view exists, so it is awaited separately.
        runUntil(() -> channel.getText().toString().contains("晨間新聞"));
        assertTrue(channel.getText().toString(), channel.getText().toString().contains("晨間新聞"));
        // Redeeming is a PATCH on the coupon's path.
        assertTrue(server.requests().stream().anyMatch(r -> r.method().equals("PATCH")
                && r.path().endsWith("/coupons/GIFT123")));
    }

    @Test
    public void aSubscribeLinkOpensTheAreaInTheSubscriptionTab() {
        // The areas list maps the display name to id 7; the subscribe link names the area only by
        // that name.
        server.put("prod.example/ear/public/api/mobile/v1/areas",
                "{\"areas\":[{\"id\":7,\"display_name\":\"兒童專區\",\"imgCover\":\"https://img.radio.example/kids.png\","
                        + "\"products\":{\"googleIAB\":[]}}]}");
        // Area 7's detail with every list empty, which is enough for the page to bind its title.
        server.put("api.radio.example/ear/public/api/mobile/v1/areas/7", "{\"id\":7,\"display_name\":\"兒童專區\","
                + "\"description\":\"故事與兒歌\",\"information\":{},\"purchase\":{},\"products\":{\"googleIAB\":[]},"
                + "\"categories\":[],\"area_banners\":[],\"area_blocks\":[]}");
        Fragment area = openTab("https://app.example/subscribe/兒童專區", MainTab.SUBSCRIPTION, AreaHomeFragment.class);
        TextView title = area.getView().findViewById(R.id.title);
        // The title is bound only after the detail answer arrives, hence the wait.
        runUntil(() -> "兒童專區".contentEquals(title.getText()));
        assertEquals("兒童專區", title.getText().toString());
    }

    @Test
    public void anOrgLinkOpensTheClientsPageInTheClientTab() {
        // The client list as the client tab caches it (home_tob); the link's page reads the client from it.
        new LocalCacheStore().saveBorrowListCache("{\"clients\":[{\"id\":1,\"cid\":\"lib01\",\"display_name\":"
                + "\"市立圖書館\",\"logo\":\"https://img.radio.example/lib01.png\","
                + "\"client_category\":{\"id\":1,\"name\":\"圖書館\",\"weight\":1}}],\"banners\":[]}");
        // The link's segments are the client id lib01, then the display name.
        Fragment client = openTab("https://app.example/org/lib01/市立圖書館", MainTab.CLIENT, ClientDetailFragment.class);
        // client_id is taken from the link's id segment.
        assertEquals("lib01", client.getArguments().getString("client_id"));
        assertEquals("市立圖書館", ((TextView) client.getView().findViewById(R.id.client_title)).getText().toString());
        assertTrue(((RecyclerView) client.getView().findViewById(R.id.client_recycler)).getAdapter() instanceof HomeAdapter);
    }

    /**
     * Waits until the given home tab holds the expected type and its view exists.
     */
    private Fragment openTab(String link, MainTab tab, Class<? extends Fragment> expected) {
        MainActivity activity = start(link);
        runUntil(() -> expected.isInstance(tab(activity, tab)) && tab(activity, tab).getView() != null);
        return tab(activity, tab);
    }

    private static Fragment tab(MainActivity activity, MainTab tab) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null while the container does not hold HomeFragment, which keeps the wait
        // looping.
        return top instanceof HomeFragment ? ((HomeFragment) top).getTabFragment(tab) : null;
    }

    private MainActivity start(String link) {
        // The resolver echoes the link back, so routing acts on the same URL.
        server.put(RESOLVE, "{\"originalUrl\":\"" + link + "\"}");
        // Drops requests from earlier starts so request checks see only this launch.
        server.clearRequests();
        // setup takes the activity through create, start and resume in one call.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private Fragment open(String link, Class<? extends Fragment> expected) {
        MainActivity activity = start(link);
        // Waits for the view too, because callers read views right after.
        runUntil(() -> expected.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
