/*
 * Shows the user's coupons in a RecyclerView, loaded through a CouponPresenter that calls back
 * into onChannelsUpdated. The coupon_enter_type argument picks the mode. Types 1000 and 3000 show
 * two tabs filled from an unfiltered fetch and split into allCoupons and giftCoupons. Types 2000
 * and 2001 hide the tabs, fetch for one channel, and hand a chosen coupon back to the target
 * fragment. Tab switches rebuild the adapter and reuse one saved scroll position, and the tabs
 * stay unclickable until the first successful load. Analytics screen names are chosen from the
 * enter type and the selected tab.
 */
package app.redeem;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;
import app.common.ViewUtils;
import app.coupon2.Coupon;
import app.coupon2.CouponType;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends Fragment implements OnChannelsUpdateListener, View.OnClickListener {
    private static final String TAG_FRAGMENT;
    public ImageView closeButton;
    private String channelTitle;
    private int couponEnterType;
    private RecyclerView recyclerView;
    /**
     * Index of the shown tab, 0 for allCoupons and 1 for giftCoupons; it outlives the view, so
     * initData can reselect it when the view is rebuilt.
     */
    private int selectedTab = 0;
    /**
     * The first visible item and its top offset in pixels, updated by the scroll listener and
     * applied when any list is rebuilt; both tabs share this one pair.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Built with this fragment as its update listener, so each fetch result comes back through
     * onChannelsUpdated.
     */
    private final CouponPresenter presenter = new CouponPresenter(this);
    /**
     * Both lists are cleared and refilled on every successful load, so setupList always receives
     * the latest split.
     */
    private final ArrayList<Coupon> allCoupons = new ArrayList<>();
    private final ArrayList<Coupon> giftCoupons = new ArrayList<>();
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    /**
     * The redeem button sets this to false so the next real tab change skips trackLeaveEvent once;
     * that change then sets it back to true.
     */
    boolean reportTabChange = true;

    /**
     * Set in onCreate and again in onViewCreated, and cleared in onDestroy only while it still
     * points at this object.
     */
    private static CouponListFragment instance;

    public static CouponListFragment getInstance() {
        return instance;
    }

    static {
        // Used as the back-stack name when the redeem screen is pushed in the channel modes.
        TAG_FRAGMENT = "m";
    }

    /**
     * No channel arguments are stored, so initData reads channelId as 0 and channelTitle as null,
     * which are the Bundle defaults for missing keys.
     */
    public static CouponListFragment newInstance(int couponEnterType) {
        CouponListFragment couponListFragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("coupon_enter_type", couponEnterType);
        couponListFragment.setArguments(bundle);
        return couponListFragment;
    }

    public static CouponListFragment newInstanceForChannel(int couponEnterType, int channelId, String channelTitle) {
        CouponListFragment couponListFragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putString("channelTitle", channelTitle);
        bundle.putInt("coupon_enter_type", couponEnterType);
        couponListFragment.setArguments(bundle);
        return couponListFragment;
    }

    /**
     * Enter types 2000 and 2001 each log a coupon-select screen view whose path ends with
     * channelTitle, and every other type logs a member event. It then calls trackLeaveEvent so the
     * current screen name matches the mode and tab.
     */
    private void trackCouponScreen() {
        int enterType = couponEnterType;
        if (enterType != 2000) {
            if (enterType != 2001) {
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppOther, GaCat.Event.CouponEvent.INSTANCE), "2C");
            } else {
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.CouponEvent, new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null, "兌換內容/贈禮/" + channelTitle), new GaCat(GaCat.AppSection.AppStore, GaCat.Event.CouponSelectEvent.INSTANCE), "2C");
            }
        } else {
            AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.CouponEvent, new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null, "兌換內容/自用/" + channelTitle), new GaCat(GaCat.AppSection.AppStore, GaCat.Event.CouponSelectEvent.INSTANCE), "2C");
        }

        trackLeaveEvent();
    }

    /**
     * A new adapter is built on every call; 9000 passes through, and any other type, including -1
     * after a failed load, becomes 9001. The layout manager is scrolled before it is attached, so
     * the saved position is applied on the first layout.
     */
    private void setupList(List<Coupon> list, int listType) {
        ChannelListAdapter channelListAdapter;
        if (listType == 9000) {
            channelListAdapter = new ChannelListAdapter(9000, couponEnterType, list);
        } else {
            channelListAdapter = new ChannelListAdapter(9001, couponEnterType, list);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);

        recyclerView.setLayoutManager(layoutManager);
        // Item decorations pile up on a RecyclerView, so the spacing is added only when none
        // exists yet.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new BottomSpacingDecoration());
        }
        recyclerView.setAdapter(channelListAdapter);
        // Removing the old listeners keeps repeated rebuilds from stacking one scroll listener per
        // call.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, if the top child is at layout position 5 with its top at -40 px,
                // the next setupList call scrolls to item 5 with offset -40.
                View firstChild = recyclerView.getChildAt(0);
                if (firstChild != null) {
                    scrollOffset = firstChild.getTop();
                    scrollPosition = recyclerView.getChildLayoutPosition(firstChild);
                }
            }
        });
    }

    /**
     * The TabLayout's first child is taken as the strip that holds the tab views, and each one is
     * toggled. initView disables the tabs, and a successful load enables them again.
     */
    private void setTabsClickable(boolean clickable) {
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View tabView = linearLayout.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(clickable);
            }
        }
    }

    /**
     * Enter types 2000 and 2001 share one default screen name; the other types pick a name by
     * selectedTab.
     */
    private void trackSelectCouponPrompt() {
        if (couponEnterType == 2000 || couponEnterType == 2001) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("兌換內容/選擇紅包");
        } else {
            AnalyticsTracker.INSTANCE.setDefaultScreen(selectedTab == 0 ? "設定/紅包/可自用" : "設定/紅包/可贈送");
        }
    }

    /**
     * Uses the same mapping as trackSelectCouponPrompt, but sets the current screen rather than
     * the default one.
     */
    private void trackLeaveEvent() {
        if (couponEnterType == 2000 || couponEnterType == 2001) {
            AnalyticsTracker.INSTANCE.setScreen("兌換內容/選擇紅包");
        } else {
            AnalyticsTracker.INSTANCE.setScreen(selectedTab == 0 ? "設定/紅包/可自用" : "設定/紅包/可贈送");
        }
    }

    /**
     * Needs initView to run first, because it uses progressBar, recyclerView and tabLayout. The
     * spinner shows and the list hides until onChannelsUpdated answers. Without arguments nothing
     * is loaded.
     */
    private void initData() {
        if (getArguments() != null) {
            couponEnterType = getArguments().getInt("coupon_enter_type");
            channelId = getArguments().getInt("channelId");
            channelTitle = getArguments().getString("channelTitle");
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            int enterType = couponEnterType;
            // Every type except 1000 and 3000 hides the tabs and fetches for the channel read from
            // the arguments.
            if (enterType != 1000 && enterType != 3000) {
                tabLayout.setVisibility(View.GONE);
                presenter.fetchCoupons(channelId);
                return;
            } else {

                // Tabs get a blank count until the load fills in sizes. Selecting selectedTab
                // restores the earlier tab after the view is rebuilt; onTabSelected ignores it
                // when it matches the current tab.
                if (tabLayout.getTabCount() > 0) {
                    tabLayout.setVisibility(View.VISIBLE);
                    tabLayout.getTabAt(0).setText(getString(R.string.coupon_all, " "));
                    tabLayout.getTabAt(1).setText(getString(R.string.coupon_gift, " "));
                    tabLayout.getTabAt(selectedTab).select();
                }
                // With -1 the presenter requests all coupons, and parseCouponArray skips the
                // channel filter.
                presenter.fetchCoupons(-1);
                return;
            }
        }

    }

    private void initView(View view) {

        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting the current tab, including the select() call in initData, leaves the
                // list and analytics alone.
                if (tab.getPosition() == selectedTab) {
                    return;
                }

                if (reportTabChange) {
                    trackLeaveEvent();
                } else {
                    reportTabChange = true;
                }

                // selectedTab is updated before the tracking calls, so the screen names below
                // describe the new tab.
                if (tab.getPosition() == 0) {
                    selectedTab = 0;
                    setupList(allCoupons, 9000);
                } else {
                    selectedTab = 1;
                    setupList(giftCoupons, 9001);
                }
                trackSelectCouponPrompt();
                trackCouponScreen();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recycler_view);

        closeButton = view.findViewById(R.id.back_button);
        closeButton.setOnClickListener(this);
        view.findViewById(R.id.redeem_button).setOnClickListener(this);
        setTabsClickable(false);
    }

    /**
     * Starts at -1, but initData overwrites it from the arguments, and a missing key reads as 0.
     */
    private int channelId = -1;

    /**
     * Only the channel modes answer. The chosen coupon's fields go into Intent extras and reach
     * the target fragment's onActivityResult with its request code and result -1, the value of
     * Activity.RESULT_OK. The list then leaves by popping the back stack at once.
     * couponChannelTitle carries the coupon channel's id, or "" when the coupon has no channel.
     */
    void returnCouponResult(Coupon coupon) {
        if (couponEnterType == 2000 || couponEnterType == 2001) {

            Intent intent = new Intent(getActivity(), CouponListFragment.class);
            intent.putExtra("serialNumber", coupon.getNumber());
            intent.putExtra("couponPoint", coupon.getPoints());
            intent.putExtra("couponTitle", coupon.getTitle());

            intent.putExtra("couponChannelTitle", coupon.getChannel() != null ? coupon.getChannel().getId() : "");
            intent.putExtra("couponType", coupon.getType().getValue());
            intent.putExtra("isBreakLowestPrice", coupon.isBreakLowestPrice());
            if (getFragmentManager() != null) {
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    targetFragment.onActivityResult(getTargetRequestCode(), -1, intent);
                }
                getFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * The result arrives asynchronously, so a fragment that is no longer added drops it. The
     * presenter reports every failure as code 0 with a null list, which lands in the final else
     * branch; a non-null list with a code other than 200 only hides the list.
     */
    @Override
    public void onChannelsUpdated(int httpCode, List couponList) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (couponList != null) {
            progressBar.setVisibility(View.GONE);
            if (httpCode != 200) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            allCoupons.clear();
            giftCoupons.clear();
            // Sort coupons into the self-use tab and the giftable tab
            for (int i = 0; i < couponList.size(); i++) {
                // PRESENT_GIFT and PRESENT_POINT coupons without a consume product go only to the
                // gift tab, and all other types go only to the all tab. A present with a consume
                // product goes to the all tab when someone else gifted it. When the current user
                // gifted it, it goes to the gift tab, and also to the all tab if the user is the
                // receiver too. Such a coupon is counted in both tabs, so the two counts can add
                // up to more than the fetched total.
                if (((Coupon) couponList.get(i)).getType() == CouponType.PRESENT_GIFT || ((Coupon) couponList.get(i)).getType() == CouponType.PRESENT_POINT) {
                    if (((Coupon) couponList.get(i)).getConsumeProduct() != null) {
                        if (((Coupon) couponList.get(i)).getGiftCustomer() != null && !TextUtils.isEmpty(((Coupon) couponList.get(i)).getGiftCustomer().getAccount()) && ((Coupon) couponList.get(i)).getGiftCustomer().getAccount().equals(JinFMApplication.getCurrentUser().getAccount())) {
                            if (((Coupon) couponList.get(i)).getReceiveCustomer() != null && !TextUtils.isEmpty(((Coupon) couponList.get(i)).getReceiveCustomer().getAccount()) && ((Coupon) couponList.get(i)).getReceiveCustomer().getAccount().equals(JinFMApplication.getCurrentUser().getAccount())) {
                                allCoupons.add((Coupon) couponList.get(i));
                            }
                            giftCoupons.add((Coupon) couponList.get(i));
                        } else {
                            allCoupons.add((Coupon) couponList.get(i));
                        }
                    } else {
                        giftCoupons.add((Coupon) couponList.get(i));
                    }
                } else {
                    allCoupons.add((Coupon) couponList.get(i));
                }
            }

            // Only the visible tab's adapter is rebuilt; the other list waits in memory until its
            // tab is selected.
            if (selectedTab == 0) {
                setupList(allCoupons, 9000);
            } else {
                setupList(giftCoupons, 9001);
            }
            if (tabLayout.getTabCount() != 0) {
                // Each label gets a space and the count, for example " 3" for three coupons in
                // allCoupons.
                tabLayout.getTabAt(0).setText(getString(R.string.coupon_all, " " + allCoupons.size()));
                tabLayout.getTabAt(1).setText(getString(R.string.coupon_gift, " " + giftCoupons.size()));

                setTabsClickable(true);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            setupList(null, -1);
        }
    }

    /**
     * In the tab modes, back is passed to MainActivity.backAction; in the channel modes, it pops
     * the back stack. Both paths log the leave event first, and other enter types ignore the tap.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            int enterType = couponEnterType;
            if (enterType == 1000 || enterType == 3000) {

                if (isAdded() && (getActivity() instanceof MainActivity)) {
                    trackLeaveEvent();
                    ((MainActivity) getActivity()).backAction();
                    return;
                }
                return;
            } else if (enterType == 2000 || enterType == 2001) {
                if (getFragmentManager() != null) {
                    trackLeaveEvent();
                    getFragmentManager().popBackStackImmediate();
                }
            } else {
                return;
            }
        } else if (id != R.id.redeem_button) {

            return;
        } else {

            // Set before leaving, so the first tab change after coming back skips the extra leave
            // event.
            reportTabChange = false;
            int enterType = couponEnterType;
            if (enterType == 1000 || enterType == 3000) {
                if (isAdded() && (getActivity() instanceof MainActivity)) {
                    ((MainActivity) getActivity()).showFragment(RedeemCodeFragment.newInstance(couponEnterType, channelId, channelTitle));
                    return;
                }
                return;
            } else if (enterType == 2000 || enterType == 2001) {
                // The redeem screen targets this fragment with couponEnterType as the request
                // code. It replaces the content container on the back stack, so going back brings
                // this list back and onViewCreated runs again.
                RedeemCodeFragment redeemFragment = RedeemCodeFragment.newInstance(enterType, channelId, channelTitle);
                redeemFragment.setTargetFragment(this, couponEnterType);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in, 0,
                                    R.anim.slide_out, 0)
                            .replace(R.id.content, redeemFragment)
                            .addToBackStack(CouponListFragment.TAG_FRAGMENT)
                            .commit();
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onViewCreated (a return from the back stack); onDestroy clears it.
        instance = this;
        // A lifecycle observer wraps trackCouponScreen, so the screen-view event is tied to this
        // fragment's lifecycle rather than to view creation.
        RunOnceObserver runOnceObserver = new RunOnceObserver(() -> {
            trackCouponScreen();
        });

        getLifecycle().addObserver(runOnceObserver);

    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.f_coupon, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();

        trackLeaveEvent();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // A list destroyed after a newer one has taken over does not clear the newer reference.
        if (instance == this) {
            instance = null;
        }
    }


    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A list back from the back stack gets its view again but not onCreate; it is the current list again.
        instance = this;
        ViewUtils.applyWindowInsets(view.findViewById(R.id.coupon_container));

        // Views and data are set up only inside MainActivity; anywhere else the view stays without
        // listeners and without a load.
        if (isAdded() && getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                initView(view);
                initData();
                trackSelectCouponPrompt();
            }
        }
    }


}
