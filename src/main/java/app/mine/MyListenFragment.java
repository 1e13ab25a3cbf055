/*
 * Hosts a tabbed pager of "My Listen" lists: purchases, rentals, subscriptions and favorites. The
 * view is inflated first, and then the stored tab index is read from the API client. After that,
 * setupTabs wires a TabLayout and a ViewPager to a shared adapter and keeps the two in sync. Both
 * listeners update the shared selectedTab field. Page changes log analytics for the old and new
 * pages and save the index. onPause saves it again. Other code can fetch a live page fragment
 * through getTabFragment, which reads the adapter's position-keyed cache.
 */
package app.mine;

import channels.ChannelListFragment;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.api.ApiClient;
import app.channel.views.ProductType;
import app.favorite2.FavoriteFragment;
import app.membership.RentalFragment;
import app.subscription.SubscriptionFragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;

import java.util.Objects;

public class MyListenFragment extends Fragment {

    /**
     * Taken from the application singleton at construction; here it only stores and returns the
     * remembered tab index.
     */
    private final ApiClient prefs;
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The current page index, a ProductType value. It is read in onViewCreated, changed by both
     * listeners, and written back on page change and in onPause.
     */
    private int selectedTab;
    private TabPagerAdapter adapter;

    public MyListenFragment() {
        prefs = JinFMApplication.getInstance().getApiClient();
    }

    private void setupTabs() {
        tabLayout = rootView.findViewById(R.id.tab_my_listen_tabs);
        viewPager = rootView.findViewById(R.id.view_pager_my_listen);

        // getChildFragmentManager throws if the fragment is not attached, so the adapter and
        // listeners are only created while added.
        if (isAdded()) {
            // With this behavior only the visible page's fragment is resumed; the other pages stop
            // at started.
            adapter = new TabPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            viewPager.setAdapter(adapter);
            // When the stored index equals PURCHASE's value, no explicit selection is made and
            // both widgets keep their initial position.
            if (selectedTab != ProductType.PURCHASE.getValue()) {
                // requireNonNull throws if the stored index is beyond the tab count.
                Objects.requireNonNull(tabLayout.getTabAt(selectedTab)).select();
                viewPager.setCurrentItem(selectedTab);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moving the pager fires onPageSelected below, which does the tracking and
                    // saving.
                    viewPager.setCurrentItem(tab.getPosition());
                    selectedTab = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Track previous selected tab screenView
                    trackScreen(selectedTab);
                    // Track current selected tab screenView
                    trackEvent(position);
                    prefs.setMyListenTab(position);
                    selectedTab = position;
                    // Keeps the tab strip in step when the page changed by swiping rather than by
                    // a tab tap.
                    tabLayout.getTabAt(selectedTab).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            setTabsClickable(true);
        }
    }

    /**
     * Sets the default screen name and logs a ScreenView member event whose category matches the
     * page's ProductType. A position that maps to no listed type logs nothing.
     */
    private void trackEvent(int position) {
        switch (ProductType.from(position)) {
            case PURCHASE:
                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/購買");
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent,
                        new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenPurchaseEvent.INSTANCE),
                        "2C");
                break;

            case RENTAL:
                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/租借");
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent,
                        new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenRentalEvent.INSTANCE),
                        "2C");
                break;

            case SUBSCRIPTION:
                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/訂閱");
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent,
                        new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenSubscribeEvent.INSTANCE),
                        "2C");
                break;

            case FAVORITE:
                AnalyticsTracker.INSTANCE.setDefaultScreen("我聽/我的聽單/收藏");
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent,
                        new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenFavoriteEvent.INSTANCE),
                        "2C");
                break;
            default:
                break;
        }
    }

    /**
     * Unlike trackEvent, only sets the current screen name and logs no event.
     */
    private void trackScreen(int position) {
        switch (ProductType.from(position)) {
            case PURCHASE:
                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/購買");
                break;

            case RENTAL:
                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/租借");
                break;

            case SUBSCRIPTION:
                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/訂閱");
                break;

            case FAVORITE:
                AnalyticsTracker.INSTANCE.setScreen("我聽/我的聽單/收藏");
                break;
            default:
                break;
        }
    }

    private void setTabsClickable(boolean clickable) {
        // Treats the TabLayout child at index PURCHASE.getValue() as the strip that holds the
        // individual tab views.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(ProductType.PURCHASE.getValue()));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(clickable);
            }
        }
    }

    /**
     * With isForce the tab's own index is used; otherwise the pager's current page is used. For
     * example, isForce with RENTAL looks up RENTAL.getValue(). The result is null when the
     * fragment is detached or that page is not currently instantiated.
     */
    public Fragment getTabFragment(boolean isForce, ProductType tab) {
        if (isAdded()) {
            if (isForce) {
                return adapter.getCachedFragment(tab.getValue());
            } else {
                return adapter.getCachedFragment(viewPager.getCurrentItem());

            }
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because setupTabs finds the tab and pager views through it.
        return rootView = inflater.inflate(R.layout.fragment_my_listen, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.setMyListenTab(selectedTab);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before setupTabs, which uses selectedTab for the initial selection.
        selectedTab = prefs.getMyListenTab();
        setupTabs();
    }

    /**
     * Builds one page per tab and records each live page fragment by position.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only the pages the
         * pager currently has attached.
         */
        private final SparseArray fragmentCache = new SparseArray();

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentCache.remove(position);
        }

        @Override
        public int getCount() {
            // The page count follows the tabs defined in the layout, so adding a tab there adds a
            // page.
            return tabLayout.getTabCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state without calling
            // getItem, so caching here also covers restored pages.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position that is not RENTAL, SUBSCRIPTION or FAVORITE, including PURCHASE, gets
            // a ChannelListFragment.
            switch (ProductType.from(position)) {
                case RENTAL:
                    return new RentalFragment();

                case SUBSCRIPTION:
                    return new SubscriptionFragment();

                case FAVORITE:
                    return new FavoriteFragment();

                default:
                    return new ChannelListFragment();
            }
        }

        public Fragment getCachedFragment(int tabPosition) {
            return (Fragment) fragmentCache.get(tabPosition);
        }
    }
}
