package app.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.Channel;
import home.HomeFetcher;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * The start-up load as MainActivity chains it: channel list version, then the list (cached by LocalCacheStore), then
 * the configs, then home, each from the stand-in server on the documents given here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupLoadTest {
    private static final String VERSION = "https://api.radio.example/api/mobile/v1/channels/version";
    private static final String CHANNELS = "https://api.radio.example/api/mobile/v2/channels";
    private static final String CONFIGS = "https://prod.backend.example/ear/public/api/mobile/v1/configs";
    private static final String HOME = "https://api.radio.example/api/mobile/v2/home";

    /**
     * Robolectric application context, shared by the tasks and by the stores the assertions read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = StandIn.server();

    @Test
    public void startUpDocumentsAreFetchedAndTheChannelListCached() throws Exception {
        // Version 3 is the version the cache must be stored under after the load.
        server.put(VERSION, "{\"version\":3}");
        // Channel 12 is active and 13 is not, so the result must hold only 12.
        server.put(CHANNELS, "[{\"id\":12,\"title\":\"晨間新聞\",\"active\":true,\"author\":{\"id\":5,\"title\":\"主播\"},"
                + "\"styles\":[3]},{\"id\":13,\"title\":\"已下架\",\"active\":false}]");
        // N1 and PAGESIZE are served and N2 is not, so the 7 asserted for N2 does not come from
        // this document.
        server.put(CONFIGS, "[{\"title\":\"N1\",\"value\":\"3\"},{\"title\":\"PAGESIZE\",\"value\":\"30\"}]");
        server.put(HOME, "{\"blocks\":[{\"id\":1,\"title\":\"熱門\",\"type\":2,\"channels\":[12,13]}]}");

        // Inactive channels are left out of the list but kept in the cache, under the new version.
        assertEquals(List.of(12), ids(loadChannels()));
        assertEquals(3, new LocalCacheStore().getChannelsId());
        assertTrue(new LocalCacheStore().loadChannelsCache(context).contains("已下架"));

        AtomicReference<Boolean> configLoaded = new AtomicReference<>();
        ConfigFetchTask config = new ConfigFetchTask(context);
        config.setCallback(new ConfigFetchTask.ConfigCallback() {
            @Override
            public void onConfigLoaded() {
                configLoaded.set(true);
            }

            @Override
            public void onConfigFailed() {
                configLoaded.set(false);
            }
        });
        config.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals(true, await(configLoaded));
        assertEquals("3", new SettingsStore(context).getN1());
        assertEquals("7", new SettingsStore(context).getN2());
        // PAGESIZE arrives as the string "30" and is read back as the int episode range.
        assertEquals(30, new SettingsStore(context).getEpisodeRange());

        AtomicReference<HomeData> home = new AtomicReference<>();
        new HomeFetcher(home::set).fetchHome(context, HOME);
        // The home block lists channels 12 and 13, but only 12 remains, matching the active
        // channel list loaded above.
        List<?> blockChannels = await(home).getBlocks().get(0).getChannels();
        assertEquals(List.of(12), ids(blockChannels));
        assertTrue(new LocalCacheStore().loadMainCache(context).contains("熱門"));
    }

    @Test
    public void anUnchangedVersionTakesTheListFromTheCache() throws Exception {
        // The cache string starts with version 4 and an underscore before the JSON list.
        new LocalCacheStore().saveChannelsCache(context, "4_[{\"id\":21,\"title\":\"快取節目\",\"active\":true}]");
        server.put(VERSION, "{\"version\":4}");
        // The server offers a different title, so reading 快取節目 proves the cached list was used.
        server.put(CHANNELS, "[{\"id\":21,\"title\":\"新節目\",\"active\":true}]");
        // Requests are cleared so the check below sees only this load's traffic.
        server.clearRequests();

        List<?> channels = loadChannels();
        assertEquals("快取節目", ((Channel) channels.get(0)).getTitle());
        // Loading must send no request to the channels path; only the version check may reach the
        // server.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("/api/mobile/v2/channels")));
    }

    /** Runs ChannelListTask with MainActivity's URLs; fails the test if the task reports a failure. */
    private List<?> loadChannels() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        ChannelListTask task = new ChannelListTask(context, VERSION, CHANNELS, null);
        task.setCallback(new ChannelListTask.ChannelListCallback() {
            @Override
            public void onChannelsLoaded(List channels) {
                result.set(channels);
            }

            @Override
            public void onChannelsFailed() {
                // A failure stores a String, so the List cast on return throws ClassCastException
                // and fails the test.
                result.set("failed");
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return (List<?>) await(result);
    }

    private static List<Integer> ids(List<?> channels) {
        List<Integer> ids = new ArrayList<>();
        // Every element must be a Channel, or the cast throws.
        for (Object channel : channels) ids.add(((Channel) channel).getId());
        return ids;
    }

    /** Lets the main looper run until the background work has delivered its result (10 s at most). */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Stops at the first non-null result or after 10 s. Each round idles the main looper, then
        // sleeps 20 ms, so the loop runs about 500 rounds at most.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A result still null after the deadline fails the test with this message instead of
        // returning null.
        assertTrue("no result in 10 s", result.get() != null);
        return result.get();
    }
}
