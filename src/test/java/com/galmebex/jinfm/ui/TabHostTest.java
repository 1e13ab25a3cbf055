/*
 * Starts MainActivity with a registered answer for the remote config fetch, waits for the tab
 * host, and drives its bottom bar with setSelectedItemId. The first test walks the library,
 * favorite and settings items, checking the pager page and the tab's fragment class. It then waits
 * for b_disabled to read active, selects the client item, and expects the dialog with the
 * configured body while the page stays on settings. After the fetch answer is swapped to isActive
 * false and fetched again, the client tab opens. The second test has b_disabled empty and checks
 * that udn_only_switch still arrives and the client tab opens.
 */
package com.galmebex.jinfm.ui;

import static com.galmebex.jinfm.ui.StartUpLoadTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.channel.views.MainTab;
import app.property.AccountFragment;
import app.tabs.LibraryTabsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * The tab host's bottom bar switches the pager to the fragment of each tab; the client tab stays closed with
 * the service-disabled dialog while the remote config's b_disabled period is running.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
    private final StubServer server = StandIn.server();

    @Test
    public void theBottomBarSwitchesTabsAndTheDisabledClientTabAnswersWithTheDialog() {
        // b_disabled is a JSON object held as a string inside entries, hence the doubled escaping;
        // isActive is true and the period encloses the test's run.
        server.put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{\\\"isActive\\\":true,\\\"title\\\":\\\"借聽暫停\\\","
                        + "\\\"body\\\":\\\"系統維護中\\\",\\\"startDateTime\\\":\\\"2000-01-01 00:00\\\","
                        + "\\\"endDateTime\\\":\\\"2999-01-01 00:00\\\"}\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof HomeFragment);
        HomeFragment host = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        BottomNavigationView bar = host.getView().findViewById(R.id.bottomNavigation);
        // The bar has five items: library, favorites, settings and client are used below, along
        // with the home tab the start shows.
        assertEquals(5, bar.getMenu().size());

        bar.setSelectedItemId(R.id.navigation_library);
        runUntil(() -> host.getCurrentPage() == MainTab.MY_LISTEN.getValue());
        assertTrue(host.getTabFragment(MainTab.MY_LISTEN) instanceof LibraryTabsFragment);

        bar.setSelectedItemId(R.id.navigation_my_favorite);
        runUntil(() -> host.getCurrentPage() == MainTab.SUBSCRIPTION.getValue());
        assertTrue(host.getTabFragment(MainTab.SUBSCRIPTION) instanceof app.player2.SubscriptionFragment);

        bar.setSelectedItemId(R.id.navigation_setting);
        runUntil(() -> host.getCurrentPage() == MainTab.SETTING.getValue());
        assertTrue(host.getTabFragment(MainTab.SETTING) instanceof AccountFragment);

        // The remote config's disabled period runs: the client tab is not opened, the dialog tells why.
        runUntil(() -> clientTabDisabled());
        bar.setSelectedItemId(R.id.navigation_client);
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The body text "系統維护中" must appear in the dialog's window, and the pager must still show
        // the settings page selected before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartUpLoadTest.findText(dialog.getWindow().getDecorView(), "系統維護中") != null);
        assertEquals(MainTab.SETTING.getValue(), host.getCurrentPage());

        // Once the period is over, the client tab opens the client list.
        server.put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{\\\"isActive\\\":false}\"}}");
        // The new answer is only read on a new fetch, so the test fetches again and waits for the
        // flag to clear before selecting the client item.
        JinFMApplication.getInstance().getUserService().fetchRemoteConfig();
        runUntil(() -> !clientTabDisabled());
        bar.setSelectedItemId(R.id.navigation_client);
        runUntil(() -> host.getCurrentPage() == MainTab.CLIENT.getValue());
        assertTrue(host.getTabFragment(MainTab.CLIENT) instanceof app.home2.HomeFragment);
    }

    /** A remote config whose b_disabled is unset ("") still gives the app its other values, and the client tab opens. */
    @Test
    public void anUnsetDisabledPeriodLeavesTheClientTabOpen() {
        server.put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"\",\"udn_only_switch\":\"true\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // udn_only_switch reaching the user service shows that the empty b_disabled did not stop
        // the other values from being applied.
        runUntil(() -> JinFMApplication.getInstance().getUserService().getUdnOnlySwitch());
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof HomeFragment);
        HomeFragment host = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((BottomNavigationView) host.getView().findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_client);
        runUntil(() -> host.getCurrentPage() == MainTab.CLIENT.getValue());
    }

    /** What the tab host reads: the user service's disabled config. */
    private static boolean clientTabDisabled() {
        // optBoolean gives false when isActive is missing or cannot be read as a boolean, so both
        // {"isActive":false} and an object without the key read as not disabled.
        return JinFMApplication.getInstance().getUserService().getDisabledConfig().optBoolean("isActive");
    }
}
