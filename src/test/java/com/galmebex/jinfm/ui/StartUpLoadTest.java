/*
 * Starts MainActivity from a launcher intent against a stub server and runs the main looper until
 * the expected screen appears. @Before registers the channel version, channel list, configs and
 * home documents, then clears the request log so only start-up requests are counted. The first
 * test checks that the tab host holds the home tab with the home block title shown and the error
 * view gone, and that the four documents were requested in chain order. The second removes the
 * active network, expects the offline view with its reload button, then restores the network and
 * reloads. runUntil and findText are package-level helpers that TabHostTest and UpdatePromptTest
 * reuse.
 */
package com.galmebex.jinfm.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.channel.views.MainTab;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * MainActivity's start-up load (channel list version, the list, the configs, home) ends in the tab host with
 * the home tab showing the blocks of the server's home document; without a connection the offline page and its reload
 * button show, and reload loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpLoadTest {
    private final StubServer server = StandIn.server();

    @Before
    public void documents() {
        // Every start here begins with no signed-in member.
        JinFMApplication.setCurrentUser(null);
        server.put("api.radio.example/api/mobile/v1/channels/version", "{\"version\":2}");
        server.put("api.radio.example/api/mobile/v2/channels", "[{\"id\":11,\"title\":\"晨間新聞\",\"active\":true,"
                + "\"author\":{\"id\":1,\"title\":\"新聞台\"}},{\"id\":12,\"title\":\"財經早報\",\"active\":true,"
                + "\"author\":{\"id\":2,\"title\":\"財經組\"}}]");
        server.put("prod.backend.example/ear/public/api/mobile/v1/configs", "[{\"title\":\"PAGESIZE\",\"value\":\"30\"}]");
        server.put("api.radio.example/api/mobile/v2/home",
                "{\"blocks\":[{\"id\":1,\"title\":\"熱門節目\",\"type\":2,\"channels\":[11,12]}]}");
        // Clearing after the puts keeps the order assertion to the requests the activity makes.
        server.clearRequests();
    }

    @Test
    public void theStartLoadsHomeIntoTheHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // Waits until the container's fragment has a view holding "熱門節目", the block title from the
        // home document.
        runUntil(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return shown != null && shown.getView() != null && findText(shown.getView(), "熱門節目") != null;
        });

        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof HomeFragment);
        // The tab host in the container is this package's HomeFragment; its HOME tab must be the
        // different class home.HomeFragment.
        assertTrue(((HomeFragment) top).getTabFragment(MainTab.HOME) instanceof home.HomeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.error_container).getVisibility());
        // The chain's order: version, list, configs, home.
        assertEquals(java.util.List.of("/api/mobile/v1/channels/version", "/api/mobile/v2/channels",
                        "/ear/public/api/mobile/v1/configs", "/api/mobile/v2/home"),
                server.requests().stream().map(StubServer.Request::path)
                        .filter(p -> p.contains("channels") || p.contains("configs") || p.endsWith("/home")).toList());
    }

    @Test
    public void withoutAConnectionTheOfflinePageShowsAndReloadLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before reload; with no active network
        // set, the start shows the offline view.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        View offline = activity.findViewById(R.id.error_container);
        View reload = activity.findViewById(R.id.refreshButton);
        runUntil(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // While offline, no fragment is placed in the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        reload.performClick();
        // The button spins for 2 s, then reloads; Robolectric's CountDownTimer does not fire by itself, so the
        // test does the timer's end.
        assertTrue(reload.getAnimation() != null);
        activity.reloadHome(true);
        // After the reload, the container must hold the tab host and the offline view must be
        // hidden again.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof HomeFragment);
        assertEquals(View.GONE, offline.getVisibility());
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets the main looper (and its clock) run while the background work answers, 15 s at most. */
    static void runUntil(BooleanSupplier done) {
        // The deadline is wall-clock time. Each round moves the main looper's clock 100 ms, then
        // sleeps 20 ms of real time so background work answering the stub server can progress.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one met in the last round still
        // passes.
        assertTrue("not reached in 15 s", done.getAsBoolean());
    }

    static TextView findText(View view, String text) {
        // Searches depth-first and returns the first match in child order, or null. contentEquals
        // compares by characters with any CharSequence the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
