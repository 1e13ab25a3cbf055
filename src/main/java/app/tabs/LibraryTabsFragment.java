/*
 * Hosts a screen where a TabLayout bar drives a ViewPager whose pages are MyListenFragment at the
 * PROPERTY position and RecentListFragment elsewhere. When the view is created, the last saved tab
 * index is read and tab clicks are blocked. Clicks are re-enabled only after the adapter and both
 * listeners are attached. Each page change records analytics for the tab being left and the tab
 * being entered, saves the index and keeps the bar in step, and pausing saves the index again. The
 * inner adapter caches live page fragments by position so callers can reach them through
 * getTabFragment.
 */
package app.tabs;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.channel.views.ListenType;
import app.channel.views.ProductType;
import app.api.ApiClient;
import app.mine.MyListenFragment;
import app.playback.RecentListFragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;

import java.util.Objects;

public class LibraryTabsFragment extends Fragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * The application's ApiClient persists the selected tab index and supplies the sub-tab choice
     * used by the analytics methods.
     */
    private final ApiClient tabPreferences = JinFMApplication.getInstance().getApiClient();
    /**
     * Holds the last selected page index; it is loaded in onViewCreated and written back on each
     * page change and in onPause.
     */
    private int selectedTab;

    private View rootView;

    /**
     * Returns early if the fragment is detached or initView has not yet found the pager.
     */
    private void setupTabs() {
        if (!isAdded() || viewPager == null) {
            return;
        }

        // Only the visible page fragment is moved to resumed; the others stay at started.
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(tabPagerAdapter);

        // The saved tab is pushed to the bar and pager only when it differs from the RECENT_LISTEN
        // value. This runs before any listener is attached, so restoring it logs nothing and saves
        // nothing. requireNonNull throws if the saved index has no matching tab.
        if (selectedTab != ListenType.RECENT_LISTEN.getValue()){
            TabLayout.Tab tab =tabLayout.getTabAt(selectedTab);
            Objects.requireNonNull(tab).select();
            viewPager.setCurrentItem(selectedTab);
        }

        // A tap on the bar moves the pager, which in turn fires onPageSelected below.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                selectedTab = tab.getPosition();
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) { }
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // selectedTab still holds the previous page here, so the screen name is set for
                // the tab being left before the view of the new tab is logged.
                trackTabName(selectedTab);
                trackTabView(position);
                tabPreferences.saveTab(position);
                selectedTab = position;
                // Selecting the tab keeps the bar in step when the page changes by swiping rather
                // than by a tab tap.
                tabLayout.getTabAt(selectedTab).select();
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });

        // Reverses the click block applied in initView, now that tapping a tab has an adapter and
        // listeners to act on.
        setTabsClickable(true);

    }

    /**
     * Sets the default screen and logs a screen-view event for the tab being entered. For
     * PROPERTY, the event depends on the saved sub-tab from the ApiClient mapped through
     * ProductType.from, and a value with no matching case logs nothing.
     */
    private void trackTabView(int tabIndex) {
        switch (ListenType.from(tabIndex)){
            case RECENT_LISTEN:
                AnalyticsTracker.INSTANCE.setDefaultScreen("\u6211\u807d/\u95b1\u807d\u7d00\u9304");
                AnalyticsTracker.INSTANCE.logCategory(
                        GaDefaultEvent.DefaultEventCategory.MemberEvent, 
                        new GaEvent(GaEvent.EventName.ScreenView),
                        new GaCat(GaCat.AppSection.AppMine, GaCat.Event.RecentListEvent.INSTANCE),
                        "2C");
                break;

            case PROPERTY:
                switch (ProductType.from(tabPreferences.getMyListenTab())){
                    case PURCHASE:
                        AnalyticsTracker.INSTANCE.setDefaultScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u8cfc\u8cb7");
                        AnalyticsTracker.INSTANCE.logCategory(
                                GaDefaultEvent.DefaultEventCategory.MemberEvent, 
                                new GaEvent(GaEvent.EventName.ScreenView),
                                new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenPurchaseEvent.INSTANCE),
                                "2C");
                        break;
                    case RENTAL:
                        AnalyticsTracker.INSTANCE.setDefaultScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u79df\u501f");
                        AnalyticsTracker.INSTANCE.logCategory(
                                GaDefaultEvent.DefaultEventCategory.MemberEvent, 
                                new GaEvent(GaEvent.EventName.ScreenView),
                                new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenRentalEvent.INSTANCE),
                                "2C");
                        break;
                    case SUBSCRIPTION:
                        AnalyticsTracker.INSTANCE.setDefaultScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u8a02\u95b1");
                        AnalyticsTracker.INSTANCE.logCategory(
                                GaDefaultEvent.DefaultEventCategory.MemberEvent, 
                                new GaEvent(GaEvent.EventName.ScreenView),
                                new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenSubscribeEvent.INSTANCE),
                                "2C");
                        break;
                    case FAVORITE:
                        AnalyticsTracker.INSTANCE.setDefaultScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u6536\u85cf");
                        AnalyticsTracker.INSTANCE.logCategory(
                                GaDefaultEvent.DefaultEventCategory.MemberEvent, 
                                new GaEvent(GaEvent.EventName.ScreenView),
                                new GaCat(GaCat.AppSection.AppMine, GaCat.Event.MyListenFavoriteEvent.INSTANCE),
                                "2C");
                        break;
                }
                break;
        }
    }

    /**
     * Uses the same tab and sub-tab mapping as trackTabView but only sets the current screen name
     * and logs no event.
     */
    private void trackTabName(int tabIndex) {
        switch (ListenType.from(tabIndex)){
            case RECENT_LISTEN:
                AnalyticsTracker.INSTANCE.setScreen("\u6211\u807d/\u95b1\u807d\u7d00\u9304");break;
            case PROPERTY:
                switch (ProductType.from(tabPreferences.getMyListenTab())){
                    case PURCHASE:
                        AnalyticsTracker.INSTANCE.setScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u8cfc\u8cb7");break;
                    case RENTAL:
                        AnalyticsTracker.INSTANCE.setScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u79df\u501f");break;
                    case SUBSCRIPTION:
                        AnalyticsTracker.INSTANCE.setScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u8a02\u95b1");break;
                    case FAVORITE:
                        AnalyticsTracker.INSTANCE.setScreen("\u6211\u807d/\u6211\u7684\u807d\u55ae/\u6536\u85cf");break;
                }
                break;
        }
    }

    private void setTabsClickable(boolean canClick){
            // The tabLayout child at the index given by RECENT_LISTEN's value is cast to
            // LinearLayout and treated as the strip holding one view per tab.
            LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(ListenType.RECENT_LISTEN.getValue()));
            for(int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if(tabView != null) {
                    tabView.setClickable(canClick);
                }
            }
    }

    private void initView() {
        tabLayout = rootView.findViewById(R.id.detail_tabs);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Blocks tab taps until setupTabs has attached the adapter.
        setTabsClickable(false);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView so that initView can look up the bar and the
        // pager.
        return rootView = inflater.inflate(R.layout.library_tabs_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the index even if no page change happened during this visit.
        tabPreferences.saveTab(selectedTab);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupTabs, which reads selectedTab to restore the page.
        selectedTab = tabPreferences.getSavedTab();
        initView();
        setupTabs();
    }

    /**
     * Returns null when the fragment is not added. It also returns null when the requested page
     * fragment is not currently instantiated, because the cache only holds live pages.
     */
    public Fragment getTabFragment(boolean isByType, ListenType type) {
        if(!isAdded()){
            return null;
        }
        if(isByType){
          return tabPagerAdapter.getCachedFragment(type.getValue());
        }
        // With isByType false, the fragment for the page now shown is returned.
        return tabPagerAdapter.getCachedFragment(viewPager.getCurrentItem());
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to its live fragment. Entries are added in instantiateItem and
         * removed in destroyItem.
         */
        private final SparseArray fragmentCache = new SparseArray();

        public TabPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentCache.remove(position);
        }

        @Override
        public int getCount() {
            // The number of pages follows the number of tabs defined in the bar layout.
            return tabLayout.getTabCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than PROPERTY's value gets a new RecentListFragment.
            if(position == ListenType.PROPERTY.getValue()){
                return new MyListenFragment();
            }
            return new RecentListFragment();
        }

        public Fragment getCachedFragment(int type){
            return (Fragment) fragmentCache.get(type);
        }

    }
}
