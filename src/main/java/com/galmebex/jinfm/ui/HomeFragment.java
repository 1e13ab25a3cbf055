/*
 * Hosts the app's main screen: a ViewPager whose pages are five tab fragments, driven by a bottom
 * navigation bar, with screen-view analytics sent on every tab change. onViewCreated builds the
 * menu items from the tabs list and then attaches the pager adapter; both the menu and the pager
 * read that list, so menu order and page position always match. The bar's listener works out the
 * target position and posts a pager switch, and the pager's page listener checks the menu item and
 * logs analytics. The select and show methods change the state the adapter reads (client id and
 * title, area id, sort, filter, the localized and subscribed flags), then rebuild the client or
 * subscription page.
 */
package com.galmebex.jinfm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.property.AccountFragment;
import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.api.ApiClient;
import app.area.AreaHomeFragment;
import app.channel.views.HomeViewModel;
import app.channel.views.ListenType;
import app.channel.views.MainTab;
import app.channel.views.ProductType;
import borrow.client.ClientDetailFragment;
import app.common.DateUtils;
import app.tabs.LibraryTabsFragment;
import app.player2.SubscriptionFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private Menu menu;
    /**
     * The order here sets both the menu item order and the pager position of each tab, so
     * tabs.indexOf(tab) is used throughout as the page index and the menu item index.
     */
    private final List tabs = new ArrayList(Arrays.asList(
            MainTab.HOME,
            MainTab.MY_LISTEN,
            MainTab.SUBSCRIPTION,
            MainTab.CLIENT,
            MainTab.SETTING
    ));
    private View rootView;
    private HomePagerAdapter pagerAdapter;

    /**
     * Set in onCreate, so getInstance returns the most recently created HomeFragment and null
     * before any has been created.
     */
    private static HomeFragment instance;

    private BottomNavigationView bottomNavigation;
    private ViewPager viewPager;

    private final ApiClient apiClient = JinFMApplication.getInstance().getApiClient();
    /**
     * The page the pager last reported as selected; onPageSelected reads it before overwriting it,
     * so the tab being left can still be reported.
     */
    private int pageIndex;
    private final HomeViewModel homeViewModel = JinFMApplication.getInstance().getUserService();
    /**
     * sortOrder, filterType and areaId are passed into AreaHomeFragment.newInstance when the
     * subscription page is built; getItem resets sort and filter to -1 after one use.
     */
    private int sortOrder;
    private int filterType;
    private int areaId;
    private String clientTitle = "";
    /**
     * Only overwritten by showClientDetail when the id is not "-1", so it keeps the last real
     * client id after a switch back to the client home page.
     */
    private String clientId;
    /**
     * clientLocalized and subscribed choose which fragment getItem builds for the client and
     * subscription pages, and which analytics screen names are sent for them.
     */
    private boolean clientLocalized = false;
    private boolean subscribed = false;
    private HomeData homeData;

    /**
     * Public one-shot switches set from outside: onPageSelected resets navigateOnSelect to true
     * after every page change, while skipNavigate is cleared only when a tab event is actually
     * sent.
     */
    public boolean navigateOnSelect = true;
    public boolean skipNavigate = false;
    /**
     * Set in onStop when the current page is not the first one, so the next page change sends
     * neither the leaving screen nor the tab event; onPageSelected and onResume both clear it.
     */
    public boolean paused = false;

    /**
     * Bound to the main looper, so tasks posted here run on the UI thread no matter which thread
     * posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts trackSubscriptionHome with zero delay; since that method calls back here when the area
     * is not yet cached, the check repeats on each main loop pass until the cache has the area.
     */
    private void scheduleHomeRefresh() {
        mainHandler.postDelayed(() -> trackSubscriptionHome(), 0);
    }

    /**
     * Returns the static reference set in onCreate.
     */
    public static HomeFragment getInstance() {
        return instance;
    }
    /**
     * Adds one menu item per entry in tabs, using the loop index as the item's order; for example
     * SUBSCRIPTION at index 2 gets navigation_my_favorite with order 2, so menu.getItem(2) is that
     * item.
     */
    private void addTabMenuItems() {
        int menuId = 0;
        int titleRes = 0;
        int itemIcon = 0;
        for (int i = 0; i < tabs.size(); i++) {
            switch ((MainTab) tabs.get(i)) {
                case HOME:
                    menuId = R.id.navigation_home;
                    titleRes = R.string.home;
                    itemIcon = R.drawable.ic_home_selector;
                    break;

                case MY_LISTEN:
                    menuId = R.id.navigation_library;
                    titleRes = R.string.library;
                    itemIcon = R.drawable.ic_library_selector;
                    break;

                case SUBSCRIPTION:
                    menuId = R.id.navigation_my_favorite;
                    titleRes = R.string.my_favorite;
                    itemIcon = R.drawable.ic_my_favorite_selector;
                    break;

                case CLIENT:
                    menuId = R.id.navigation_client;
                    titleRes = R.string.title_client;
                    itemIcon = R.drawable.ic_borrow_selector;
                    break;

                case SETTING:
                    menuId = R.id.navigation_setting;
                    titleRes = R.string.setting;
                    itemIcon = R.drawable.ic_settings_selector;
                    break;
            }

            // The icon is set through findItem after add, so menuId must be unique per tab or the
            // icon would land on an earlier item.
            bottomNavigation.getMenu().add(Menu.NONE, menuId, i, titleRes);
            bottomNavigation.getMenu().findItem(menuId).setIcon(itemIcon);
        }
    }

    /**
     * Stores the menu reference that the adapter's getCount and the page listener use; this has to
     * run before setupViewPager sets the adapter.
     */
    private void setupBottomNavigation() {
        try {
            menu = bottomNavigation.getMenu();

            bottomNavigation.setOnItemSelectedListener(item -> onNavItemSelected(item));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without doing anything when the fragment is detached or init found no pager, so
     * pagerAdapter may stay null; getTabFragment checks for that.
     */
    private void setupViewPager() {
        if(!isAdded() || viewPager == null) return;

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Reports the screen of the page being left, using pageIndex before it is updated;
                // swiping from 0 to 2 sends the screen for page 0, then sets pageIndex to 2.
                if (!skipNavigate && !paused) {
                    sendTabScreen(HomeFragment.this.pageIndex);
                }
                HomeFragment.this.pageIndex = position;

                // Keeps the bottom bar in step with swipes; this assumes the pager position is
                // also a menu index, which holds because both follow tabs.
                menu.getItem(position).setChecked(true);
                // A paused or suppressed selection skips the event for the new tab, but the flags
                // are still reset below so only this one change is affected.
                if(navigateOnSelect && !paused) {
                    sendTabEvent(position);

                    skipNavigate = false;
                }

                // Both flags are reset on every selection, so each suppression lasts for a single
                // page change.
                navigateOnSelect = true;
                paused = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the cached area for the current areaId and, when it is there, sends the subscription
     * area home screen and its screen-view event with the area's display name; when the cache has
     * no entry it schedules itself again instead of logging.
     */
    private void trackSubscriptionHome() {

        Area subsHome = new LocalCacheStore().loadSubsHome(JinFMApplication.getInstance(), String.valueOf(areaId));
        // A missing cache entry means the area name is not known yet, so logging waits rather than
        // sending a screen name without it.
        if(subsHome == null) {
            scheduleHomeRefresh();
            return;
        }
        AnalyticsTracker.INSTANCE.setDefaultScreen("訂閱/" + subsHome.getDisplayName() + "/主頁");
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.HomeEventBySubscribe, new GaEvent(GaEvent.EventName.ScreenView, null, subsHome.getDisplayName()),
                new GaCat(GaCat.AppSection.AppSubscribe, GaCat.Event.MineEvent.INSTANCE),
                "2P");
    }

    private void init() {
        viewPager = rootView.findViewById(R.id.viewPager);
        bottomNavigation = rootView.findViewById(R.id.bottomNavigation);
    }

    private void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * Maps the tapped item id to a page index and switches the pager; any id not listed falls
     * through to the HOME position.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int position = 0;

        // Checks the tapped item by hand, because this listener returns false, which tells the
        // navigation view not to mark the item as selected itself.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == item.getItemId()) {
                menuItem.setChecked(true);
            }
        }

        if (item.getItemId() == R.id.navigation_library) {
            position = tabs.indexOf(MainTab.MY_LISTEN);

        } else if (item.getItemId() == R.id.navigation_my_favorite) {
            position = tabs.indexOf(MainTab.SUBSCRIPTION);

        } else if (item.getItemId() == R.id.navigation_client) {

            // The client tab is blocked only when the config is both active and DateUtils places
            // the current time in its disabled period; in that case the current page's item is
            // checked again, the dialog is shown and -1 stops the page switch.
            if (homeViewModel.getDisabledConfig().optBoolean("isActive")
                    && DateUtils.isInDisabledPeriod(homeViewModel.getDisabledConfig())) {
                position = -1;
                menu.getItem(pageIndex).setChecked(true);
                showAlertDialog();
            } else {
                position = tabs.indexOf(MainTab.CLIENT);
            }

        } else if (item.getItemId() == R.id.navigation_setting) {
            position = tabs.indexOf(MainTab.SETTING);

        } else {
            position = tabs.indexOf(MainTab.HOME);
        }

        if(position != -1) {
            int tabIndex = position;

            // The switch is posted instead of called directly, so it runs after this listener has
            // returned.
            new Handler().post(() -> selectTab(tabIndex));
        }

        return false;
    }


    /**
     * Colors the positive button for the current theme: theme 1 gets the dark accent, any other
     * value the regular accent.
     */
    private void updateDialogButtonColor(AlertDialog alertDialog, DialogInterface dialogInterface)
    {
        int theme = ThemeUtils.getTheme();
        if (theme == 1)
        {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.id_accent_dark, null));
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.id_accent, null));
        }
    }

    /**
     * The HomeData goes into the arguments as a Serializable, and onViewCreated reads it back from
     * there.
     */
    public static HomeFragment newInstance(HomeData data) {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        args.putSerializable("HomeData", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this fragment for getInstance; a later HomeFragment replaces it.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // not on the first tab
        if(pageIndex != 0) {
            paused = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reports the current page as the screen being left when the fragment stops.
        sendTabScreen(pageIndex);
        if(pageIndex != 0) {
            paused = true;
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the arguments only once; if the view is recreated, the HomeData already held is
        // kept.
        if(getArguments() != null && this.homeData == null) {
            homeData = (HomeData) getArguments().getSerializable("HomeData");
        }

        // The order matters: init finds the views, the menu must be filled before the adapter
        // counts pages from menu.size(), and the listener's menu field must be set before pages
        // are selected.
        init();
        addTabMenuItems();
        setupBottomNavigation();
        setupViewPager();

        // Takes the pager's starting position so the first onPageSelected reports the right page
        // as the one being left.
        pageIndex = viewPager.getCurrentItem();
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    public Fragment getTabFragment(MainTab tab) {
        if(pagerAdapter != null) {
            // The tab's value is used as the cache key, which is the pager position set in instantiateItem().
            return pagerAdapter.getFragmentAt(tab.getValue());
        }
        return null;
    }
    /**
     * Checks the menu item before switching the pager; when the pager is already on this page,
     * onPageSelected does not fire and this direct check is what updates the bar.
     */
    public void selectSettingTab() {
        menu.getItem(tabs.indexOf(MainTab.SETTING)).setChecked(true);

        viewPager.setCurrentItem(tabs.indexOf(MainTab.SETTING));
    }

    public void setClientLocalized(boolean localized) {
        clientLocalized = localized;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void selectHomeTab() {
        menu.getItem(tabs.indexOf(MainTab.HOME)).setChecked(true);

        viewPager.setCurrentItem(tabs.indexOf(MainTab.HOME));
    }

    /**
     * Uses "-1" as the client id meaning the client home page rather than a specific client; the
     * flag is set before showClientDetail because the rebuilt page reads it.
     */
    void selectClientTab(String clientId, String clientTitle) {
        // A null clientId would throw here; callers pass "-1" for the home page.
        if(!clientId.equals("-1")) {
            setClientLocalized(true);

            showClientDetail(ClientDetailFragment.class.getSimpleName(), clientId, clientTitle);
        } else {
            setClientLocalized(false);
            showClientDetail(app.home2.HomeFragment.class.getSimpleName(), "-1", "");
        }

        menu.getItem(tabs.indexOf(MainTab.CLIENT)).setChecked(true);

        viewPager.setCurrentItem(tabs.indexOf(MainTab.CLIENT));
    }

    /**
     * Works like selectClientTab with areaId -1 as the sentinel: a real id builds AreaHomeFragment
     * with the given sort and filter, and -1 builds SubscriptionFragment with all three values at
     * -1.
     */
    public void selectSubscriptionTab(int areaId, int sort, int filterType) {
        if(areaId != -1) {
            setSubscribed(true);

            showSubscriptionDetail(AreaHomeFragment.class.getSimpleName(), areaId, sort, filterType);
        } else {
            setSubscribed(false);

            showSubscriptionDetail(SubscriptionFragment.class.getSimpleName(), -1, -1, -1);
        }

        menu.getItem(tabs.indexOf(MainTab.SUBSCRIPTION)).setChecked(true);

        viewPager.setCurrentItem(tabs.indexOf(MainTab.SUBSCRIPTION));
    }


    /**
     * Stores the id and title, rebuilds the client page through the adapter, closes the activity's
     * status dialog and sets analytics screens; rootView's context must be a MainActivity or the
     * cast fails.
     */
    public void showClientDetail(String fragmentName, String clientId, String clientTitle) {
        // A "-1" id leaves the previous clientId as it is, but the title is always replaced.
        if(!clientId.equals("-1")) {
            this.clientId = clientId;
        }
        this.clientTitle = clientTitle;

        // Requires setupViewPager to have run, since pagerAdapter is used without a null check.
        pagerAdapter.refreshClientFragment(fragmentName);

        ((MainActivity)rootView.getContext()).dismissStatusDialog();
        // For the home page the current screen takes the stored client name and the default screen
        // the generic path; for a specific client it is the other way round, and a category event
        // is logged with the client's name.
        if(clientId.equals("-1")) {
            AnalyticsTracker.INSTANCE.setScreen("借聽/" + JinFMApplication.getClientName() + "/主頁");
            AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/主頁");
        } else {
            // When the id is not found in the cached borrow list, the stored client name is used as the
            // name.
            Client client = new LocalCacheStore().loadBorrowList().getClient()
                    .stream()
                    .filter(it -> it.getClientId().equals(clientId))
                    .findFirst()
                    .orElse(null);
            String clientName;
            if(client != null) {
                clientName = client.getDisplayName();
            } else {
                clientName = JinFMApplication.getClientName();
            }
            AnalyticsTracker.INSTANCE.setScreen("借聽/主頁");
            AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + clientName + "/主頁");
            AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.CateEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, clientName),
                    new GaCat(GaCat.AppSection.AppLibrary, new GaCat.Event.HomeEvent("2B")),
                    "2B");
        }

    }

    /**
     * Stores the area, sort and filter that the rebuilt page reads, then replaces the subscription
     * page; areaId -1 keeps the previous area, while sort and filter are always overwritten.
     */
    public void showSubscriptionDetail(String fragmentName, int areaId, int sort, int filterType) {
        if(areaId != -1) {
            this.areaId = areaId;
        }
        this.sortOrder = sort;
        this.filterType = filterType;

        pagerAdapter.refreshSubscriptionFragment(fragmentName);

        ((MainActivity)rootView.getContext()).dismissStatusDialog();
    }

    /**
     * Sets the default screen and logs a screen-view category event for the tab just selected; the
     * MY_LISTEN screen name depends on the saved tab choices held by apiClient.
     */
    private void sendTabEvent(int tab) {

        switch (MainTab.from(tab)) {
            case HOME:
                AnalyticsTracker.INSTANCE.setDefaultScreen("首頁");
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.HomeEvent, new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppStore, new GaCat.Event.HomeEvent("2C")),
                        "2C");
                break;
            case MY_LISTEN:
                // Only RECENT_LISTEN and PROPERTY are handled, and under PROPERTY only the four
                // product types; any other saved value sends nothing.
                switch (ListenType.from(apiClient.getSavedTab())) {
                    case RECENT_LISTEN:
                        AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/閱聽紀錄");
                        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                                new GaCat(GaCat.AppSection.AppMine, GaCat.Event.RecentListEvent.INSTANCE),
                                "2C");
                        break;
                    case PROPERTY:
                        switch (ProductType.from(apiClient.getMyListenTab())) {
                            case PURCHASE:
                                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/購買");
                                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenPurchaseEvent.INSTANCE),
                                        "2C");
                                break;
                            case RENTAL:
                                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/租借");
                                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenRentalEvent.INSTANCE),
                                        "2C");
                                break;
                            case FAVORITE:
                                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/收藏");
                                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenFavoriteEvent.INSTANCE),
                                        "2C");
                                break;
                            case SUBSCRIPTION:
                                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/訂閱");
                                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenSubscribeEvent.INSTANCE),
                                        "2C");
                                break;

                        }
                        break;
                }
                break;
            case SUBSCRIPTION:
                // When subscribed, the event needs the area's display name from the cache, so it
                // goes through scheduleHomeRefresh, which waits until that entry exists.
                if(!subscribed) {
                    AnalyticsTracker.INSTANCE.setDefaultScreen("訂閱/主頁");
                    AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.HomeEventBySubscribe, new GaEvent(GaEvent.EventName.ScreenView),
                            new GaCat(GaCat.AppSection.AppSubscribe, GaCat.Event.MineEvent.INSTANCE),
                            "2P");
                } else {
                    scheduleHomeRefresh();
                }
                break;
            case CLIENT:
                // The localized case uses the stored client name for both the screen path and the
                // event label.
                if(!clientLocalized) {
                    AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/主頁");
                    AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.HomeEventBy2B, new GaEvent(GaEvent.EventName.ScreenView),
                            new GaCat(GaCat.AppSection.AppLibrary, new GaCat.Event.HomeEvent("2B")),
                            "2B");
                } else {
                    AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + JinFMApplication.getClientName() + "/主頁");
                    AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.CateEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, JinFMApplication.getClientName()),
                            new GaCat(GaCat.AppSection.AppLibrary, new GaCat.Event.HomeEvent("2B")),
                            "2B");
                }
                break;
            case SETTING:
                AnalyticsTracker.INSTANCE.setDefaultScreen("設定/主頁");
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppOther, GaCat.Event.MineEvent.INSTANCE),
                        "2C");
                break;
        }

    }

    /**
     * Sets only the current screen name for the given page index, without logging an event; the
     * MY_LISTEN branch reads the same saved tab choices as sendTabEvent.
     */
    private void sendTabScreen(int tab) {
        switch (MainTab.from(tab)) {
            case HOME:
                AnalyticsTracker.INSTANCE.setScreen("首頁");
                break;
            case MY_LISTEN:
                switch (ListenType.from(apiClient.getSavedTab())) {
                    case RECENT_LISTEN:
                        AnalyticsTracker.INSTANCE.setScreen("我聽/閱聽紀錄");
                        break;
                    case PROPERTY:
                        switch (ProductType.from(apiClient.getMyListenTab())) {
                            case PURCHASE:
                                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/購買");
                                break;
                            case RENTAL:
                                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/租借");
                                break;
                            case FAVORITE:
                                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/收藏");
                                break;
                            case SUBSCRIPTION:
                                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/訂閱");
                                break;

                        }
                        break;
                }
                break;
            case SUBSCRIPTION:
                if(!subscribed) {
                    AnalyticsTracker.INSTANCE.setScreen("訂閱/主頁");
                } else {
                    Area subsHome = new LocalCacheStore().loadSubsHome(JinFMApplication.getInstance(), String.valueOf(areaId));
                    // Unlike trackSubscriptionHome, this does not wait for the cache and falls
                    // back to the stored area name when the area is missing.
                    AnalyticsTracker.INSTANCE.setScreen("訂閱/" + (subsHome != null ? subsHome.getDisplayName() : JinFMApplication.getAreaName()) + "/主頁");
                }
                break;
            case CLIENT:
                if(!clientLocalized) {
                    AnalyticsTracker.INSTANCE.setScreen("借聽/主頁");
                } else {
                    AnalyticsTracker.INSTANCE.setScreen("借聽/" + JinFMApplication.getClientName() + "/主頁");
                }
                break;
            case SETTING:
                AnalyticsTracker.INSTANCE.setScreen("設定/主頁");
                break;
        }
    }

    /**
     * Builds the disabled-client notice from the config's title and body, using the light dialog
     * style for theme 0 and the dark one otherwise; the OK button has no action beyond closing.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder;
        JSONObject config = homeViewModel.getDisabledConfig();
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogCustom);
        } else {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogCustom_Dark);
        }

        builder.setTitle(config.optString("title"));
        builder.setMessage(config.optString("body"));
        builder.setPositiveButton(getString(R.string.button_ok), null);

        AlertDialog alertDialog = builder.create();

        // The button color is set in the show listener because getButton returns the button only
        // once the dialog has been shown.
        alertDialog.setOnShowListener((dialogInterface) -> {
            updateDialogButtonColor(alertDialog, dialogInterface);
        });
        alertDialog.show();

    }

    /**
     * Serves one fragment per tab and keeps a position-keyed cache of the live instances, so the
     * outer fragment can look up a tab's fragment and swap the client or subscription page in
     * place.
     */
    class HomePagerAdapter extends FragmentPagerAdapter
    {
        private final FragmentManager fragmentManager;
        /**
         * Written by getItem, the refresh methods and instantiateItem, and cleared for a page by
         * destroyItem; it maps a page position to a Fragment.
         */
        private final SparseArray  fragmentCache = new SparseArray ();

        HomePagerAdapter(FragmentManager fragmentManager) {
            // resume only the current fragment
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            // The page count is tied to the number of menu items, five from tabs, so the menu has
            // to be filled before the adapter is set.
            return menu.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // A fragment that removeFragment took out gets -2, so that getItem builds its tab again; the others stay.
            if (!((Fragment)object).isAdded()) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        private void removeFragment(Fragment fragment) {
            // Acts only when the exact instance is found in getFragments()'s list; a null or unknown
            // fragment is ignored.
            for(int i = 0; i < fragmentManager.getFragments().size(); i++) {
                if(fragmentManager.getFragments().get(i) == fragment) {
                    // commitNow removes the fragment before returning, so isAdded() is already
                    // false when the following notifyDataSetChanged calls getItemPosition.
                    fragmentManager.beginTransaction().remove(fragment).commitNow();
                    return;
                }
            }
        }

        /**
         * Builds a new fragment for the tab at this position each time the pager needs one,
         * reading the outer fragment's state, and returns it through the cache.
         */
        @Override
        public Fragment getItem(int position)
        {
            switch ((MainTab) tabs.get(position)) {
                case HOME:
                    fragmentCache.put(MainTab.HOME.getValue(), home.HomeFragment.newInstance(HomeFragment.this.homeData));

                    return (Fragment) fragmentCache.get(MainTab.HOME.getValue());
                case MY_LISTEN:
                    fragmentCache.put(MainTab.MY_LISTEN.getValue(), new LibraryTabsFragment());
                    return (Fragment) fragmentCache.get(MainTab.MY_LISTEN.getValue());
                case SUBSCRIPTION:
                    if(!subscribed) {
                        fragmentCache.put(MainTab.SUBSCRIPTION.getValue(), new SubscriptionFragment());
                    } else {
                        new AreaHomeFragment();
                        fragmentCache.put(MainTab.SUBSCRIPTION.getValue(), AreaHomeFragment.newInstance(areaId, sortOrder, filterType));

                        // Sort and filter are applied once; a later rebuild of the area page uses
                        // -1 for both unless showSubscriptionDetail sets them again.
                        sortOrder = -1;
                        filterType = -1;
                    }
                    return (Fragment) fragmentCache.get(MainTab.SUBSCRIPTION.getValue());
                case CLIENT:
                    if(!clientLocalized) {
                        fragmentCache.put(MainTab.CLIENT.getValue(), new app.home2.HomeFragment());
                    } else {
                        fragmentCache.put(MainTab.CLIENT.getValue(), ClientDetailFragment.newInstance(clientId, clientTitle));
                        // The title is cleared after use, while clientId is kept, so a later
                        // rebuild has the id but an empty title.
                        clientTitle = "";
                    }

                    return (Fragment) fragmentCache.get(MainTab.CLIENT.getValue());
                case SETTING:
                    fragmentCache.put(MainTab.SETTING.getValue(), new AccountFragment());
                    return  (Fragment) fragmentCache.get(MainTab.SETTING.getValue());
            }

            return null;
        }

        Fragment getFragmentAt(int position) {
            return (Fragment) fragmentCache.get(position);
        }

        /**
         * Removes the current client fragment and stores a new one chosen by fragmentName; after
         * notifyDataSetChanged the pager finds the removed page marked POSITION_NONE and calls
         * getItem, which rebuilds it from clientLocalized and replaces this cache entry.
         */
        void refreshClientFragment(String fragmentName) {
            Fragment fragment = getFragmentAt(MainTab.CLIENT.getValue());
            removeFragment(fragment);

            if(fragmentName.equals(ClientDetailFragment.class.getSimpleName())) {
                fragmentCache.put(MainTab.CLIENT.getValue(), ClientDetailFragment.newInstance(clientId, clientTitle));
            } else if(fragmentName.equals(app.home2.HomeFragment.class.getSimpleName())){
                if(getArguments() != null) {
                    fragmentCache.put(MainTab.CLIENT.getValue(), new app.home2.HomeFragment());
                }
            }

            // notifyDataSetChanged() is skipped while the activity has a pending push or no activity is attached. The
            // new cache entry is still stored.
            if(getActivity() != null && !((MainActivity)getActivity()).isPendingPush()) {
                notifyDataSetChanged();
            }
        }

        /**
         * Same sequence as refreshClientFragment for the subscription page; the page getItem
         * builds afterwards follows the subscribed flag and the stored area, sort and filter.
         */
        void refreshSubscriptionFragment(String fragmentName) {
            Fragment fragment = getFragmentAt(MainTab.SUBSCRIPTION.getValue());
            removeFragment(fragment);

            if(fragmentName.equals(AreaHomeFragment.class.getSimpleName())) {
                fragmentCache.put(MainTab.SUBSCRIPTION.getValue(), AreaHomeFragment.newInstance(areaId, sortOrder, filterType));
            } else if(fragmentName.equals(SubscriptionFragment.class.getSimpleName())){
                if(getArguments() != null) {
                    fragmentCache.put(MainTab.SUBSCRIPTION.getValue(), new SubscriptionFragment());
                }
            }

            if(getActivity() != null && !((MainActivity)getActivity()).isPendingPush()) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The cache is keyed by position, so dropping this entry makes getFragmentAt return
            // null for that page until instantiateItem() runs again.
            fragmentCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The cache stores the instance actually returned for the position, which may not be
            // the one getItem() last stored.
            fragmentCache.put(position, fragment);
            return fragment;
        }
    }

}
