/*
 * Shows the home screen list, binding the HomeData passed in the arguments into a BlockAdapter2 of
 * banners, categories and blocks, together with a member Property when one loads. The list keeps
 * its scroll position across rebinds through a scroll listener, and a connectivity receiver
 * toggles an offline layout from AppState. Refresh by swipe or button asks MainActivity to reload
 * home, and a 3-second timeout stops the swipe spinner. Play and favorite results from the
 * activity's shared MembershipViewModel update adapter rows, with a failure dialog when a favorite
 * change did not hold. Observers and the receiver are active from onResume to onPause.
 */
package home;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.announcement.AnnouncementListFragment;
import app.channel.views.MembershipViewModel;
import app.common.AppState;
import app.common.EventObserver;
import app.common.SignalState;
import app.coupon2.ChannelUpdateResult;
import app.property.PropertyLoadCallback;
import app.property.PropertyLoader;
import app.ui.search.SearchFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.Property;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until bindHomeData runs while attached to MainActivity, so the result handlers check it
     * first.
     */
    private BlockAdapter2 adapter;
    private ViewGroup emptyView;
    private RecyclerView recyclerView;
    private Handler handler;
    private Runnable refreshRunnable;
    private HomeData homeData;
    private SettingsStore settingsStore;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout offlineLayout;
    private TextView badgeView;
    private View rootView;
    private ImageButton refreshButton;
    private MembershipViewModel viewModel;
    /**
     * First visible row and its top offset, written by the scroll listener and applied when
     * bindHomeData builds a new layout manager, so a rebind keeps the user's place.
     */
    private int scrollPosition = 0;
    private int scrollTop = 0;

    /**
     * Decides from AppState's signal state, not from the intent; only Unavailable shows the
     * offline layout.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                offlineLayout.setVisibility(View.VISIBLE);
            } else {
                offlineLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_blocks, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model belongs to MainActivity, so the adapter's favorite taps and this
        // fragment's observers share it.
        viewModel = ((MainActivity) view.getContext()).getMembershipViewModel();
        settingsStore = new SettingsStore(view.getContext());
        // initView must run first, because bindHomeData, reached from loadHomeData, writes to the
        // views it finds.
        initView();
        loadHomeData();
        observeViewModel();
        // The default screen is set only when the other HomeFragment's skipNavigate flag is off.
        if (!com.galmebex.jinfm.ui.HomeFragment.getInstance().skipNavigate) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("\u9996\u9801");
        }
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.home_recycler);
        rootView.findViewById(R.id.home_membership).setOnClickListener(this);
        badgeView = rootView.findViewById(R.id.home_badge);
        rootView.findViewById(R.id.home_search).setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.home_empty);
        refreshButton = rootView.findViewById(R.id.home_refresh);
        refreshButton.setOnClickListener(this);
        offlineLayout = rootView.findViewById(R.id.offline_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        refreshLayout.setOnRefreshListener(() -> refreshHome());
    }

    /**
     * Reloads announcements, asks MainActivity to reload home only while attached, starts the
     * spinner timeout and logs a screen view for section "2C".
     */
    private void refreshHome() {
        ((MainActivity) rootView.getContext()).reloadAnnouncements();
        if (this.isAdded() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).reloadHome(true);
        }
        startRefreshTimeout();
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        analytics.setDefaultScreen("\u9996\u9801");
        analytics.logCategory(
                GaDefaultEvent.DefaultEventCategory.HomeEvent,
                new GaEvent(GaEvent.EventName.ScreenView),
                new GaCat(GaCat.AppSection.AppStore, new GaCat.Event.HomeEvent("2C")),
                "2C"
        );
    }

    /**
     * HomeData travels as a Serializable under the "HomeData" key, the same key bindHomeData
     * reads.
     */
    public static HomeFragment newInstance(final HomeData homeData) {
        HomeFragment frag = new HomeFragment();
        Bundle args = new Bundle(0);
        args.putSerializable("HomeData", homeData);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Shows the unread count only until the notice list has been seen. Counts above 99 show "99+"
     * with a 25dp left margin, 10 to 99 use 20dp, 1 to 9 use 15dp, and zero or less hide it; the
     * top margin is 10dp in each case. Example: 150 shows "99+", and 42 shows "42" at 20dp.
     */
    public void updateBadge(int count) {
        if (!settingsStore.isNoticeSeen()) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (ThemeUtils.getTheme() == 0) {
                badgeView.setBackgroundResource(R.drawable.notice_badge_bg);
            } else {
                badgeView.setBackgroundResource(R.drawable.notice_badge_bg_dark);
            }

            // At density 2.0 a 25dp left margin becomes 50px and the 10dp top margin becomes 20px;
            // the int cast drops fractions.
            if (count > 99) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText("99+");
                params.setMargins(
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 25, rootView.getContext().getResources().getDisplayMetrics()),
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 10, rootView.getContext().getResources().getDisplayMetrics()),
                        0,
                        0);
                badgeView.setLayoutParams(params);
            } else if (10 <= count) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(count));

                params.setMargins(
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 20, rootView.getContext().getResources().getDisplayMetrics()),
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 10, rootView.getContext().getResources().getDisplayMetrics()),
                        0,
                        0);
                badgeView.setLayoutParams(params);
            } else if (1 <= count) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(count));
                params.setMargins(
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 15, rootView.getContext().getResources().getDisplayMetrics()),
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 10, rootView.getContext().getResources().getDisplayMetrics()),
                        0,
                        0);
                badgeView.setLayoutParams(params);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads HomeData from the arguments on every call and shows the empty view when it, or its
     * block list, is missing or empty. Otherwise, and only while attached to MainActivity, it
     * replaces the layout manager and adapter outright, so each call rebuilds the list.
     */
    public void bindHomeData(Property property) {
        if (getArguments() != null) {
            homeData = (HomeData) getArguments().getSerializable("HomeData");
            if (homeData == null) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                List<Banner> banners = homeData.getBanners();
                List<Category> categories = homeData.getCategories();
                List<Block> blocks = homeData.getBlocks();
                if (blocks == null || blocks.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    if (this.isAdded()
                            && getActivity() != null
                            && getActivity() instanceof MainActivity) {
                        LinearLayoutManager layoutManager =
                                new LinearLayoutManager(rootView.getContext());
                        // Set before the manager is attached, so the saved position is applied at
                        // its first layout.
                        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollTop);
                        // Clearing first keeps scroll listeners from piling up across rebinds,
                        // since one is added below on each call.
                        recyclerView.clearOnScrollListeners();
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        adapter = new BlockAdapter2(viewModel, banners, categories, blocks, property);
                        recyclerView.setAdapter(adapter);

                        recyclerView.addOnScrollListener(
                                new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(
                                            @NonNull RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        // Child 0 is the topmost laid-out row; with no children
                                        // the earlier values stay.
                                        View view = recyclerView.getChildAt(0);
                                        if (view != null) {
                                            scrollTop = view.getTop();
                                            scrollPosition = recyclerView.getChildLayoutPosition(view);
                                        }
                                    }
                                });
                        // Install referrer, dynamic links and app links are handled only when the
                        // activity has an intent and no pending push.
                        if (getActivity().getIntent() != null
                                && !((MainActivity) getActivity()).isPendingPush()) {

                            ((MainActivity) getActivity()).handleInstallReferrer();

                            ((MainActivity) getActivity()).handleDynamicLinks();

                            ((MainActivity) getActivity()).handleAppLinks();
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the current block list in place and refills it from the stored home JSON, then
     * redraws the whole adapter. It needs homeData and adapter already set by bindHomeData, and a
     * JSON error is rethrown unchecked.
     */
    public void reloadLocalBlocks() {
        try {

            homeData.getBlocks().clear();
            LocalCacheStore cache = new LocalCacheStore();
            List<Block> blocks =
                    ResponseParser.parseBlocks(
                            rootView.getContext(), new JSONObject(cache.loadMainCache(rootView.getContext())));
            homeData.getBlocks().addAll(blocks);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Properties are fetched only for a signed-in user with an id token; otherwise the list binds at
     * once with a null property. A load failure also binds, so the list is shown either way.
     */
    public void loadHomeData() {
        if (JinFMApplication.getCurrentUser() != null
                && JinFMApplication.getCurrentUser().getIdToken() != null) {
            PropertyLoader loader = new PropertyLoader();
            loader.setLoadCallback(
                    new PropertyLoadCallback() {
                        @Override
                        public void onLoadFailed() {
                            bindHomeData(null);
                        }

                        @Override
                        public void onLoadSucceeded(Property property) {
                            bindHomeData(property);
                        }

                        @Override
                        public void onCachedLoaded(Property property) {
                            bindHomeData(property);
                        }
                    });
            loader.loadProperties(true);
        } else {
            bindHomeData(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home_membership) {
            // Marking the notice seen before opening announcements makes the next updateBadge hide
            // the badge.
            settingsStore.setNoticeSeen(true);
            ((MainActivity) view.getContext()).updateBottomBar(true, true);
            ((MainActivity) view.getContext()).showFragment(new AnnouncementListFragment());
        } else if (id == R.id.home_refresh) {
            animateRefresh();
        } else if (id == R.id.home_search) {
            ((MainActivity) view.getContext()).updateBottomBar(true, true);
            ((MainActivity) view.getContext()).showFragment(new SearchFragment());
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Spins the refresh button for 2 seconds, then asks MainActivity to reload home if still
     * attached and stops the spin; the one-second ticks do nothing.
     */
    private void animateRefresh() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        refreshButton.startAnimation(animation);

        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (HomeFragment.this.isAdded()
                        && HomeFragment.this.getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).reloadHome(true);
                }
                refreshButton.clearAnimation();
            }
        }.start();
    }

    /**
     * Play results go to handlePlayResult, add-favorite results to handleAddFavoriteResult, and
     * remove-favorite results to handleRemoveFavoriteResult.
     */
    private void observeViewModel() {
        viewModel
                .getPlayResultLive()
                .observe(
                        this.getViewLifecycleOwner(),
                        new EventObserver(result -> handlePlayResult((ChannelUpdateResult) result)));

        viewModel
                .getAddFavoriteResultLive()
                .observe(
                        this.getViewLifecycleOwner(),
                        new EventObserver(result -> handleAddFavoriteResult((ChannelUpdateResult) result)));

        viewModel
                .getRemoveFavoriteResultLive()
                .observe(
                        this.getViewLifecycleOwner(),
                        new EventObserver(result -> handleRemoveFavoriteResult((ChannelUpdateResult) result)));
    }

    /**
     * A favorite removal that did not hold gets its row updated through the adapter and a failure
     * dialog; a result that held is ignored here. Returns null for its Unit result.
     */
    private Unit handleRemoveFavoriteResult(ChannelUpdateResult result) {
        if (!result.isUpToDate()) {
            if (adapter != null) adapter.updateItem(result);

            StatusDialog dialog =
                    StatusDialog.newInstance(
                            8,
                            R.mipmap.status_fail,
                            rootView.getContext().getString(R.string.ga_favorite_rate_fail),
                            false,
                            true);
            dialog.show(
                    ((MainActivity) rootView.getContext()).getSupportFragmentManager(), "dialog");
        }
        return null;
    }

    /**
     * Handles a failed add the same way as a failed removal.
     */
    private Unit handleAddFavoriteResult(ChannelUpdateResult result) {
        if (!result.isUpToDate()) {
            if (adapter != null) adapter.updateItem(result);

            StatusDialog dialog =
                    StatusDialog.newInstance(
                            8,
                            R.mipmap.status_fail,
                            rootView.getContext().getString(R.string.ga_favorite_rate_fail),
                            false,
                            true);
            dialog.show(
                    ((MainActivity) rootView.getContext()).getSupportFragmentManager(), "dialog");
        }
        return null;
    }

    /**
     * Play results go to the adapter whether or not they are up to date.
     */
    private Unit handlePlayResult(ChannelUpdateResult result) {
        if (adapter != null) adapter.updateItem(result);

        return null;
    }

    /**
     * Each call makes a new handler on the calling thread's looper and posts stopRefreshing after
     * 3000 ms; the fields keep the latest pair for onDestroy.
     */
    private void startRefreshTimeout() {
        handler = new Handler(Looper.myLooper());
        refreshRunnable = this::stopRefreshing;
        handler.postDelayed(refreshRunnable, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observers removed in onPause are registered again, once.
        viewModel.getPlayResultLive().removeObservers(getViewLifecycleOwner());
        viewModel.getAddFavoriteResultLive().removeObservers(getViewLifecycleOwner());
        viewModel.getRemoveFavoriteResultLive().removeObservers(getViewLifecycleOwner());
        observeViewModel();

        AnalyticsTracker.INSTANCE.setDefaultScreen("\u9996\u9801");
        LocalCacheStore cache = new LocalCacheStore();
        // The badge count comes from the unread notices in the local cache.
        updateBadge(cache.countUnreadNotices(rootView.getContext()));

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 34 (UPSIDE_DOWN_CAKE) the receiver is registered with RECEIVER_NOT_EXPORTED;
        // earlier versions use the plain call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().registerReceiver(networkReceiver, filter);
        } else {
            requireActivity()
                    .registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set up, so each resume registers the receiver once.
        requireActivity().unregisterReceiver(networkReceiver);
        viewModel.getPlayResultLive().removeObservers(getViewLifecycleOwner());
        viewModel.getAddFavoriteResultLive().removeObservers(getViewLifecycleOwner());
        viewModel.getRemoveFavoriteResultLive().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending spinner stop if a refresh timeout was ever started.
        if (handler != null) handler.removeCallbacks(refreshRunnable);
    }
}
