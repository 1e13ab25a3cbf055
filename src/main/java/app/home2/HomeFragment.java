/*
 * Shows the home client list and its empty and offline states. After the view is created it starts
 * ClientsLoader, and each onClientsLoaded result goes to showClients. showClients either fills an
 * empty panel or installs a new SupportAdapter on the RecyclerView. Swipe-to-refresh and the retry
 * button both reload through the same loader, and the refresh spinner is cleared by a fixed delay
 * rather than by load completion. While resumed, a connectivity receiver shows or hides the empty
 * container from AppState's signal state. Taps in the adapters come back through openSession,
 * which forwards to the shared home fragment to show client detail.
 */
package app.home2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Clients;

import org.jetbrains.annotations.NotNull;

import borrow.client.ClientDetailFragment;
import dialog.InfoDialog;
import app.common.AppState;
import app.common.SignalState;
import app.channel.views.MainTab;

public class HomeFragment extends Fragment implements ClientsListener, View.OnClickListener {
    /**
     * One loader per fragment, so its loaded flag carries over across refreshes and retries.
     */
    private final ClientsLoader loader = new ClientsLoader(HomeFragment.this);
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first non-empty result; each later non-empty result replaces it.
     */
    private SupportAdapter adapter;
    private ScrollView emptyScroll;
    private ImageButton retryButton;
    private ImageView emptyIcon;
    private TextView emptyTitle;
    private TextView emptyAction;
    private ViewGroup contentGroup;
    private SettingsStore settingsStore;
    /**
     * Ignores the intent's contents and reads the app-wide signal state instead; registered in
     * onResume and unregistered in onPause.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                // emptyContainer is set in initView during onViewCreated, which runs before
                // onResume registers this receiver.
                emptyContainer.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
            }
        }
    };
    private FrameLayout emptyContainer;

    private void showClients(Clients clients) {
        // A null list and an empty list lead to the same empty panel.
        if (clients == null || clients.getClient().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            // Unavailable gives the offline variant with a retry button; any other state gives the
            // plain no-data variant.
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                // A theme value of 0 picks the first drawable; any other value picks the night
                // one.
                if (ThemeUtils.getTheme() == 0) {
                    emptyIcon.setImageResource(R.drawable.block);
                } else {
                    emptyIcon.setImageResource(R.drawable.block_night);
                }
                emptyTitle.setText(getString(R.string.change_network_desc));
                emptyAction.setText(getString(R.string.refresh));
                emptyAction.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                contentGroup.setVisibility(View.GONE);
            } else {
                if (ThemeUtils.getTheme() == 0) {
                    emptyIcon.setImageResource(R.drawable.empty);
                } else {
                    emptyIcon.setImageResource(R.drawable.empty_night);
                }
                emptyTitle.setText(getString(R.string.no_data));
                emptyAction.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                contentGroup.setVisibility(View.VISIBLE);
            }
            emptyScroll.setVisibility(View.VISIBLE);
        } else {
            emptyScroll.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new layout manager, animator and adapter are set on each result, so the list is
            // rebuilt rather than updated.
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // SupportAdapter wraps the clients in a nested list row followed by a feedback footer
            // row.
            adapter = new SupportAdapter(this, clients);
            recyclerView.setAdapter(adapter);
        }
    }

    private void onRefresh() {
        // A cached list is delivered inside this call, so the adapter may already be replaced
        // before the notify below; network results arrive later through onClientsLoaded.
        loader.loadClients();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The spinner is cleared after 3000 ms whether or not loading has finished.
        scheduleRefresh();
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Spins the retry button for the timer's 2000 ms and then reloads; the 1000 ms tick does
     * nothing.
     */
    private void retryLoad() {
        Animation startRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        retryButton.startAnimation(startRotateAnimation);
        CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loader.loadClients();
                retryButton.clearAnimation();
            }
        };
        countDownTimer.start();
    }

    private void scheduleRefresh() {
        // The Handler is bound to the looper of the calling thread; the refresh listener that
        // leads here runs on the UI thread.
        new Handler().postDelayed(this::stopRefreshing, 3000);
    }

    /**
     * SupportAdapter uses this to stretch its footer; it is 0 until the list has been laid out.
     */
    int getListHeight() {
        return recyclerView.getHeight();
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.rvClientList);
        emptyScroll = rootView.findViewById(R.id.empty_scroll);
        retryButton = rootView.findViewById(R.id.btRetry);
        emptyIcon = rootView.findViewById(R.id.emptyIcon);
        emptyTitle = rootView.findViewById(R.id.emptyTitle);
        emptyAction = rootView.findViewById(R.id.emptyAction);
        contentGroup = rootView.findViewById(R.id.content);
        emptyContainer = rootView.findViewById(R.id.empty_container);
        // Clicks are dispatched by view id in onClick.
        retryButton.setOnClickListener(this);
        rootView.findViewById(R.id.btInfo).setOnClickListener(this);
        rootView.findViewById(R.id.txtFeedback).setOnClickListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        // Swipe-to-refresh reloads and then schedules the spinner stop.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 34 the receiver is registered as not exported; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(connectivityReceiver, filter);
        }
        // The first-time info dialog appears only when the shared home's CLIENT tab holds an
        // instance of this class, and it appears again on each resume while the setting stays
        // true.
        if (settingsStore.isFirstTimeBorrowPage() && com.galmebex.jinfm.ui.HomeFragment.getInstance().getTabFragment(MainTab.CLIENT) instanceof HomeFragment) {
            FragmentManager fm = getChildFragmentManager();
            InfoDialog infoDialog = new InfoDialog();
            infoDialog.show(fm, "dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        requireActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because initView and showClients look up views and context through it.
        rootView = inflater.inflate(R.layout.fragment_home2, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initView and the first load, and before onResume reads it.
        settingsStore = new SettingsStore(view.getContext());
        initView();
        if (isAdded()) {
            if (getActivity() instanceof MainActivity) {
                // Registers the activity's fragment manager with the application only when the
                // host is a MainActivity.
                JinFMApplication.setFragmentManager(getActivity().getSupportFragmentManager());
            }
        }
        // Starts loading only after the views are bound, because a cached list is delivered
        // synchronously and showClients touches them.
        loader.loadClients();
    }

    @Override
    public void onClientsLoaded(Clients clients) {
        showClients(clients);
    }

    void openSession(String clientId) {
        // Marks the client as localized, then asks the shared home fragment to show
        // ClientDetailFragment, identified by its simple class name, with an empty final argument.
        com.galmebex.jinfm.ui.HomeFragment.getInstance().setClientLocalized(true);
        com.galmebex.jinfm.ui.HomeFragment.getInstance().showClientDetail(ClientDetailFragment.class.getSimpleName(), clientId, "");
    }

    @Override
    public void onClick(View view) {
        // Only the info and retry ids have branches; clicks on other views do nothing here.
        int itemId = view.getId();
        if (itemId == R.id.btInfo) {
            FragmentManager fm = getChildFragmentManager();
            InfoDialog infoDialog = new InfoDialog();
            infoDialog.show(fm, "dialog");
        } else if (itemId == R.id.btRetry) {
            retryLoad();
        }
    }
}
