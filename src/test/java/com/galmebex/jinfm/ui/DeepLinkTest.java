package com.galmebex.jinfm.ui;

import static com.galmebex.jinfm.ui.StartUpLoadTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import app.announcement.AnnouncementDetailFragment;
import app.borrow.ChannelFragment;
import com.galmebex.kotlin.data.Announcements;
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
 * Jobs 2c and 2f: a link that starts MainActivity is resolved by the link service once home is shown, then
 * handleIntent -> parsePushIntent -> routeDeepLink opens its page: a channel link the channel page, a news link the
 * announcement (AnnouncementFetcher -> AnnouncementDetailFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final String RESOLVE = "share.example/api/v1/links/resolve";
    private final StubServer server = StandIn.server();

    @Before
    public void home() {
        JinFMApplication.setCurrentUser(null);
        server.put("api.radio.example/api/mobile/v1/channels/version", "{\"version\":5}");
        server.put("api.radio.example/api/mobile/v2/channels", "[{\"id\":11,\"title\":\"晨間新聞\",\"active\":true,"
                + "\"author\":{\"id\":1,\"title\":\"新聞台\"}}]");
        server.put("api.radio.example/api/mobile/v2/home",
                "{\"blocks\":[{\"id\":1,\"title\":\"熱門節目\",\"type\":2,\"channels\":[11]}]}");
        server.put("api.example/ear/public/api/mobile/v1/announcements", "[{\"id\":7,\"title\":\"停機公告\","
                + "\"content\":\"<p>今晚維護</p>\",\"overview\":\"維護\",\"starts_at\":\"2024-01-01T00:00:00Z\","
                + "\"announcement_category\":{\"id\":1,\"title\":\"公告\"}}]");
    }

    @Test
    public void aChannelLinkOpensTheChannel() {
        Fragment page = open("https://jinfm.example/channel/11", ChannelFragment.class);
        assertTrue(page instanceof ChannelFragment);
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/api/v1/links/resolve")
                && r.query().contains("channel")));
    }

    @Test
    public void aNewsLinkOpensTheAnnouncement() {
        Fragment page = open("https://jinfm.example/news/7", AnnouncementDetailFragment.class);
        assertEquals(7, ((Announcements) page.getArguments().getSerializable("Announcements")).getId());
    }

    private Fragment open(String link, Class<? extends Fragment> expected) {
        server.put(RESOLVE, "{\"originalUrl\":\"" + link + "\"}");
        server.clearRequests();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        runUntil(() -> expected.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
