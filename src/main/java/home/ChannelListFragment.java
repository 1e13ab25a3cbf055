/*
 * Shows a full page of channels handed over through arguments, using ChannelListAdapter2 in
 * limited mode so each channel gets one row and no more row follows. onViewCreated sets things up
 * in a fixed order: the view model and its observers, then the views, then the arguments, then the
 * adapter, because bindChannels needs the views found and the list already read. Favorite and play
 * results from the view model reach the adapter as payloads, and a failed favorite change shows a
 * status dialog. A connectivity receiver lives from onResume to onPause and toggles the error
 * view, while the screen name is reported to analytics on stop and on back.
 */
package home;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;
import app.channel.views.MembershipViewModel;
import app.channel.views.ShapeType;
import app.common.AppState;
import app.common.BlockMode;
import app.common.EventObserver;
import app.common.SignalState;
import app.coupon2.ChannelUpdateResult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.io.Serializable;
import java.util.List;

import kotlin.Unit;

public class ChannelListFragment extends Fragment implements View.OnClickListener {
    private int scrollOffset = 0;
    private int scrollPosition = 0;
    private String title;
    private List<Channel> channels;
    private ViewGroup emptyView;
    private RecyclerView recyclerView;
    private ChannelListAdapter2 adapter;
    private MembershipViewModel viewModel;
    private View rootView;
    private FrameLayout errorView;

    private ImageButton topButton;

    /**
     * The list is stored as Serializable, so the List implementation passed in must be
     * serializable or the cast throws. The cover shape is stored as its int value and rebuilt with
     * ShapeType.from in bindChannels.
     */
    public static ChannelListFragment newInstance(String homeType, int blockType, ShapeType coverType, String channelTitle, List<Channel> channels) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("HOME_TYPE", homeType);
        bundle.putInt("BLOCK_TYPE", blockType);
        bundle.putInt("COVER_IMAGE_TYPE", coverType.getValue());
        bundle.putString("CHANNEL_TITLE", channelTitle);
        bundle.putSerializable("CHANNEL_LIST", (Serializable) channels);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen-view event is sent through a lifecycle observer
        RunOnceObserver runOnceObserver = new RunOnceObserver(this::sendScreenView);
        getLifecycle().addObserver(runOnceObserver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ((MainActivity) view.getContext()).getMembershipViewModel();
        observeViewModel();
        initView();
        // readArguments fills the channels field that the next line binds. Called the other way
        // round, the list would still be null and only the empty view would show.
        readArguments();
        bindChannels(channels);

        AnalyticsTracker.INSTANCE.setDefaultScreen("主題行銷/" + title);
    }

    /**
     * Undoes onResume: the receiver registered there is unregistered and the play-result observers
     * are removed, so the two calls stay paired across each pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }

        viewModel.getPlayResultLive().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single play observer, including replacing the one
        // observeViewModel added; the favorite observers are left alone.
        viewModel.getPlayResultLive().removeObservers(getViewLifecycleOwner());
        viewModel.getPlayResultLive().observe(getViewLifecycleOwner(), new EventObserver(result -> onPlayResult((ChannelUpdateResult) result)));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // From API 34, a receiver registered at runtime must state whether other apps may send to
        // it; this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(connectivityReceiver, intentFilter);
        }

        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).updateBottomBar(true, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.INSTANCE.setScreen("主題行銷/" + title);
    }

    public void initView() {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.empty_view);
        topButton = rootView.findViewById(R.id.top_btn);
        topButton.setOnClickListener(this);
        errorView = rootView.findViewById(R.id.error_view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            goBack();
        } else if (v.getId() == R.id.top_btn) {
            animateButton();
        }
    }


    /**
     * Reads the list and the page title. Without arguments both fields keep their earlier values,
     * null on the first call, and the title view gets that value.
     */
    private void readArguments() {
        if (getArguments() != null) {
            channels = (List<Channel>) getArguments().getSerializable("CHANNEL_LIST");
            title = getArguments().getString("CHANNEL_TITLE");
        }

        ((TextView) rootView.findViewById(R.id.page_title)).setText(title);
    }

    private void goBack() {
        if (getActivity() instanceof MainActivity) {
            AnalyticsTracker.INSTANCE.setScreen("主題行銷/" + title);
            ((MainActivity) getActivity()).backAction();
        }
    }

    /**
     * Rotates the top button. The 2000 ms timer does nothing on each tick and clears the animation
     * when it finishes.
     */
    private void animateButton() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        topButton.startAnimation(animation);

        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isAdded();
                topButton.clearAnimation();
            }
        }.start();
    }

    /**
     * Logs a screen-view marketing event tagged "2C" with the page title, which readArguments
     * sets.
     */
    private void sendScreenView() {
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MarketingEvent,
                new GaEvent(GaEvent.EventName.ScreenView),
                new GaCat(GaCat.AppSection.AppStore,
                        new GaCat.Event.CustomEvent("0", title)), "2C");
    }

    /**
     * Does nothing while the fragment is not added, and shows only the empty view when there is no
     * list or no arguments. Otherwise a new layout manager is scrolled to the position and offset
     * the scroll listener saved, both 0 at first, so a rebind returns to the earlier place.
     */
    public void bindChannels(List<Channel> channels) {
        if (!isAdded()) {
            return;
        }

        if (channels == null || getArguments() == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);

        // The guard keeps repeated binds from stacking bottom spacing decorations.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new BottomSpacingDecoration());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With limited true and maxCount equal to the list size, a 2C list gets exactly
        // channels.size() rows; for example 12 channels give 12 rows. Favorite taps report -1 as
        // the block index.
        adapter = new ChannelListAdapter2(viewModel,
                true,
                getArguments().getString("HOME_TYPE"),
                BlockMode.SEEALL,
                ShapeType.from(getArguments().getInt("COVER_IMAGE_TYPE")),
                getArguments().getInt("BLOCK_TYPE"),
                -1,
                getArguments().getString("CHANNEL_TITLE"),
                channels.size(),
                channels);
        recyclerView.setAdapter(adapter);
        // Saves the first child's top offset and position on every scroll-state change, for use by
        // the next bindChannels call.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View view = recyclerView.getChildAt(0);
                scrollOffset = view.getTop();
                scrollPosition = recyclerView.getChildLayoutPosition(view);
            }
        });
    }

    private void observeViewModel() {
        viewModel.getPlayResultLive().observe(getViewLifecycleOwner(), new EventObserver(result -> onPlayResult((ChannelUpdateResult) result)));
        viewModel.getAddFavoriteResultLive().observe(getViewLifecycleOwner(), new EventObserver(result -> onAddFavoriteResult((ChannelUpdateResult) result)));
        viewModel.getRemoveFavoriteResultLive().observe(getViewLifecycleOwner(), new EventObserver(result -> onRemoveFavoriteResult((ChannelUpdateResult) result)));
    }

    /**
     * Ignores the intent's contents and reads the app-wide signal state instead; only Unavailable
     * shows the error view.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
    };

    private Unit onPlayResult(ChannelUpdateResult updateResult) {
        if (adapter != null) {
            // The result is passed as a payload, so only that row's favorite icon is refreshed. The
            // adapter reports the row in channelId; position holds the block index, -1 here.
            adapter.notifyItemChanged(updateResult.getChannelId(), updateResult);
        }

        return null;
    }

    /**
     * Refreshes the row as a payload, then shows the failure dialog when the result is not up to
     * date.
     */
    private Unit onAddFavoriteResult(ChannelUpdateResult updateResult) {
        if (adapter != null) {
            adapter.notifyItemChanged(updateResult.getChannelId(), updateResult);
        }

        if (!updateResult.isUpToDate()) {
            StatusDialog.newInstance(8, R.drawable.ic_wrong, rootView.getContext().getString(R.string.ga_favorite_rate_fail), false, true)
                    .show(((MainActivity) rootView.getContext()).getSupportFragmentManager(), "dialog");
        }
        return null;
    }

    /**
     * Handled like an add: the row is refreshed, and the same failure dialog appears when the
     * result is not up to date.
     */
    private Unit onRemoveFavoriteResult(ChannelUpdateResult updateResult) {
        if (adapter != null) {
            adapter.notifyItemChanged(updateResult.getChannelId(), updateResult);
        }

        if (!updateResult.isUpToDate()) {
            StatusDialog.newInstance(8, R.drawable.ic_wrong, rootView.getContext().getString(R.string.ga_favorite_rate_fail), false, true)
                    .show(((MainActivity) rootView.getContext()).getSupportFragmentManager(), "dialog");
        }
        return null;
    }
}
