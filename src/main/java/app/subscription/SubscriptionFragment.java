/*
 * Builds the subscription list from CacheManagerKt.buildSubscriptionList and shows either that
 * list or a one-button empty state in the same screen. onViewCreated finds the views and sets up
 * the list, then refresh decides what to show. refresh may be called again later; it rebuilds the
 * adapter each time and replaces whichever of the list or the empty state was showing.
 */
package app.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Subscription;

import java.util.ArrayList;
import java.util.List;

import app.common.CacheManagerKt;
import app.common.DateUtils;

/**
 * The subscription page of the my-listen tabs: the member's subscriptions from the cached
 * properties, active ones first, in the same rows as SubscriptionSettingsFragment. Guests and
 * members without subscriptions get an empty state with one action.
 */
public class SubscriptionFragment extends Fragment {
    /**
     * Set in onViewCreated and read by refresh and showEmptyState, so neither may run before it;
     * refresh guards this with getView.
     */
    private RecyclerView recyclerView;
    private ViewGroup emptyContainer;
    private ImageView emptyIcon;
    private TextView emptyMessage;
    private TextView actionButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.subscription_list);
        emptyContainer = view.findViewById(R.id.subscription_empty);
        emptyIcon = view.findViewById(R.id.subscription_empty_icon);
        emptyMessage = view.findViewById(R.id.subscription_empty_message);
        actionButton = view.findViewById(R.id.subscription_empty_action);
        recyclerView.addItemDecoration(new BottomSpacingDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first fill happens here, once the fields above are set.
        refresh();
    }

    /**
     * Reads the subscriptions again from the cached properties, e.g. after a login or a purchase.
     * Does nothing while there is no view.
     */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        // A guest sees the login prompt, and its action opens the member page.
        if (JinFMApplication.getCurrentUser() == null) {
            showEmptyState(R.string.my_subscription_not_login, R.string.need_login, v ->
                    ((MainActivity) requireActivity()).openMemberPage(false, "JINFM_MAIN_PAGE"));
            return;
        }
        List<Subscription> subscriptions = CacheManagerKt.buildSubscriptionList();
        // A member with nothing cached gets the browse prompt, which switches the home screen to
        // its subscription tab.
        if (subscriptions.isEmpty()) {
            showEmptyState(R.string.my_subscription_empty, R.string.my_subscription_browse, v ->
                    HomeFragment.getInstance().selectSubscriptionTab(-1, -1, -1));
            return;
        }
        // Same split as SubscriptionSettingsFragment: the adapter takes null for an empty group.
        List<Subscription> active = null;
        List<Subscription> inactive = null;
        for (Subscription subscription : subscriptions) {
            // A subscription counts as active while its last service time is not past. For
            // example, three subscriptions, two not yet past and one past, give an active list of
            // two and an inactive list of one. If all are past, active stays null.
            if (!DateUtils.isPast(subscription.getLastServiceTime())) {
                if (active == null) {
                    active = new ArrayList<>();
                }
                active.add(subscription);
            } else {
                if (inactive == null) {
                    inactive = new ArrayList<>();
                }
                inactive.add(subscription);
            }
        }
        emptyContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is set on every refresh rather than updating the old one.
        recyclerView.setAdapter(new SubscriptionAdapter(active, inactive));
    }

    private void showEmptyState(int messageRes, int actionRes, View.OnClickListener action) {
        // Theme value 0 picks the general icon; any other value picks its dark variant.
        emptyIcon.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_page_general : R.drawable.ic_page_general_dark);
        emptyMessage.setText(messageRes);
        actionButton.setText(actionRes);
        actionButton.setOnClickListener(action);
        // The list is hidden here and shown again by refresh once there are subscriptions.
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
    }
}
