/*
 * Shows the user's purchased channels, or a message panel in their place. updateViews decides by
 * login state: a logged-in user gets a PropertyLoader that reports back through this fragment's
 * PropertyRefreshCallback methods, and a guest gets a login prompt. The cache result is always
 * shown. A network result or failure only changes the screen while hasLoaded is false, that is,
 * before any result has been shown. Each showChannels call builds a new adapter and layout
 * manager, and it restores the scroll state saved in scrollPosition and scrollOffset so a reload
 * does not jump back to the top.
 */
package channels;

import app.property.PropertyLoader;
import app.property.PropertyRefreshCallback;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppState;
import app.common.SignalState;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Property;

public class ChannelListFragment extends Fragment implements PropertyRefreshCallback {

    private View rootView;
    private RecyclerView recyclerView;
    private ViewGroup messageContainer;
    private ImageView iconView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView actionView;
    private ImageButton retryButton;
    /**
     * Layout position and top offset in pixels of the first attached child, saved on every
     * scroll-state change. showChannels reapplies them to its new layout manager. Both start at 0,
     * which means the top of the list.
     */
    private int scrollPosition;
    private int scrollOffset;

    /**
     * Set after the first cache or refresh result reaches showChannels. From then on, onRefreshed
     * results and onRefreshFailed are ignored, even when the cached Property was null or empty.
     */
    private boolean hasLoaded = false;
    /**
     * Used only for computeBottomSpacing, which sets the message panel's bottom padding. The list
     * gets its own separate instance in showChannels.
     */
    private BottomSpacingDecoration itemDecoration;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_purchased_list, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before updateViews, because the guest branches there read its spacing.
        itemDecoration = new BottomSpacingDecoration();
        // The order matters: init binds the view fields and the retry listener, setListeners needs
        // actionView from init, and updateViews uses all of them.
        init();
        setListeners();
        updateViews();
    }

    @Override
    public void onCacheLoaded(Property property) {
        // The cache result is shown unconditionally. A null or empty Property leads to the
        // empty-state panel.
        showChannels(property);
        hasLoaded = true;
    }

    @Override
    public void onRefreshed(Property property) {
        if (!hasLoaded) {
            // 如果原先沒資料,連線結果成功,才更新畫面
            showChannels(property);
            hasLoaded = true;
        }
    }

    /**
     * Runs only when nothing has loaded yet. Retry is offered only to logged-in users.
     */
    @Override
    public void onRefreshFailed() {
        if (!hasLoaded) {
            if (JinFMApplication.getCurrentUser() != null) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
            }
            // Only the retry button and the panel's visibility and padding change here. The icon
            // and message texts keep whatever an earlier call set.
            messageContainer.setPadding(0, 0, 0, itemDecoration.computeBottomSpacing());
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showChannels(Property property) {
        // Returns early when the fragment is not attached, since a loader callback can arrive
        // after that and the adapter is built from getActivity().
        if (!isAdded()) {
            return;
        }
        // A null Property and an empty channel list are treated alike. showEmptyState only fills
        // in the panel's content, so the visibility switch is done here.
        if (property == null || property.getChannels().isEmpty()) {
            showEmptyState();
            this.messageContainer.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.messageContainer.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            // showChannels can run more than once, for example once for the cache and again after
            // a refresh. Adding the decoration only when none is present keeps the bottom spacing
            // from stacking.
            if (this.recyclerView.getItemDecorationCount() == 0) {
                this.recyclerView.addItemDecoration(new BottomSpacingDecoration());
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.rootView.getContext());
            // The saved position is applied before the manager is attached, so the first layout
            // already lands there. For example, a saved position of 3 and offset of -40 places
            // item 3 with its top 40 px above the list's top edge.
            layoutManager.scrollToPositionWithOffset(this.scrollPosition, this.scrollOffset);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.Adapter adapter = new ChannelAdapter2(getActivity(), property);
            this.recyclerView.setAdapter(adapter);
            // Drops the listener added by an earlier showChannels call, so only one listener
            // writes the scroll fields.
            this.recyclerView.clearOnScrollListeners();
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Child 0 is the first attached row. Its top is negative when it is partly
                    // scrolled off, which is exactly the offset scrollToPositionWithOffset needs
                    // to restore it. When no child is attached, the old values are kept.
                    View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        ChannelListFragment.this.scrollOffset = view.getTop();
                        ChannelListFragment.this.scrollPosition = recyclerView.getChildLayoutPosition(view);
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    private void init() {
        this.recyclerView = rootView.findViewById(R.id.list);
        this.messageContainer = rootView.findViewById(R.id.empty_info);
        this.iconView = rootView.findViewById(R.id.information_icon);
        this.retryButton = rootView.findViewById(R.id.retry);
        this.messageView = rootView.findViewById(R.id.information_title);
        this.subMessageView = rootView.findViewById(R.id.information_content);
        this.actionView = rootView.findViewById(R.id.information_action);
        // The retry button is wired here, and the action link is wired in setListeners.
        retryButton.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        // The reload itself happens only when the animation timer finishes.
        startRetryAnimation();
    }

    private void onActionClick(View view) {
        openLoginOrHome();
    }

    /**
     * A guest is sent to the member page, and the cast assumes rootView sits inside MainActivity.
     * A logged-in user is sent to the home tab.
     */
    private void openLoginOrHome() {
        if (JinFMApplication.getCurrentUser() == null) {
            ((MainActivity) rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
        } else {
            HomeFragment.getInstance().selectHomeTab();
        }
    }

    private void startRetryAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        retryButton.startAnimation(rotate);
        // The countdown runs 2000 ms with 1000 ms ticks, and onTick does nothing, so this only
        // delays the reload by about two seconds while the button spins.
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // retry
                if (isAdded()) {
                    updateViews();
                }
                // Runs even when the fragment has been detached, so the button never keeps
                // spinning.
                retryButton.clearAnimation();
            }
        }.start();
    }

    private void setListeners() {
        this.actionView.setOnClickListener(this::onActionClick);
    }


    /**
     * A logged-in user triggers the same loadProperties(false) call in both signal branches. The
     * branches differ only for guests: the online guest branch also hides the retry button, and
     * the offline one leaves it as it was.
     */
    private void updateViews() {
        // A new loader is made on each call, with this fragment as its callback, so results arrive
        // later through onCacheLoaded, onRefreshed or onRefreshFailed.
        PropertyLoader loader = new PropertyLoader(this);

        // Both Available and WeakSignalStrength count as online. Any other state takes the offline
        // branch.
        if(AppState.instance.getSignalState() == SignalState.Available.INSTANCE
                || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {

            // Only the online branch hides the panel before loading, so an old message is not
            // shown while the request is pending.
            messageContainer.setVisibility(View.GONE);

            // online
            if (JinFMApplication.getCurrentUser() != null) {
                // logged in
                loader.loadProperties(false);
            } else {
                // not logged in
                if (ThemeUtils.getTheme() == 0) {
                    this.iconView.setImageResource(R.mipmap.mine_not_login_light);
                } else {
                    this.iconView.setImageResource(R.mipmap.mine_not_login_dark);
                }
                this.recyclerView.setVisibility(View.GONE);
                this.retryButton.setVisibility(View.GONE);
                this.actionView.setText(getString(R.string.guest_class_bg_button));
                this.actionView.setVisibility(View.VISIBLE);
                this.messageView.setText(getString(R.string.mine_purchased_not_login));
                this.subMessageView.setVisibility(View.GONE);
                messageContainer.setPadding(0, 0, 0, itemDecoration.computeBottomSpacing());
                messageContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // offline
            if (JinFMApplication.getCurrentUser() != null) {
                // logged in, offline
                loader.loadProperties(false);
            } else {
                // not logged in, offline
                if (ThemeUtils.getTheme() == 0) {
                    this.iconView.setImageResource(R.mipmap.mine_not_login_light);
                } else {
                    this.iconView.setImageResource(R.mipmap.mine_not_login_dark);
                }
                this.recyclerView.setVisibility(View.GONE);
                this.messageView.setText(getString(R.string.mine_purchased_not_login));
                this.actionView.setText(getString(R.string.guest_class_bg_button));
                this.actionView.setVisibility(View.VISIBLE);
                this.subMessageView.setVisibility(View.GONE);
                messageContainer.setPadding(0, 0, 0, itemDecoration.computeBottomSpacing());
                messageContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills in the panel's content and bottom padding but leaves the panel's own visibility to the
     * caller. Theme 0 picks the light icon and any other theme the dark one. A logged-in user gets
     * the empty-purchases icon and message with no action or retry button. A guest gets the login
     * prompt with the action link shown.
     */
    private void showEmptyState() {
        this.subMessageView.setVisibility(View.GONE);
        messageContainer.setPadding(0, 0, 0, itemDecoration.computeBottomSpacing());
        // logged in but property empty
        if (JinFMApplication.getCurrentUser() != null) {
            // logged in
            if (ThemeUtils.getTheme() == 0) {
                this.iconView.setImageResource(R.mipmap.mine_purchased_empty_light);
            } else {
                this.iconView.setImageResource(R.mipmap.mine_purchased_empty_dark);
            }
            this.actionView.setVisibility(View.GONE);
            this.retryButton.setVisibility(View.GONE);
            this.messageView.setText(getString(R.string.mine_purchased_empty));
        } else {
            if (ThemeUtils.getTheme() == 0) {
                this.iconView.setImageResource(R.mipmap.mine_not_login_light);
            } else {
                this.iconView.setImageResource(R.mipmap.mine_not_login_dark);
            }
            this.actionView.setVisibility(View.VISIBLE);
            this.actionView.setText(getString(R.string.guest_class_bg_button));
            this.messageView.setText(getString(R.string.mine_purchased_not_login));
        }
    }
}
