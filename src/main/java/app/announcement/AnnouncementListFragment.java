/*
 * Shows the announcement list with a refresh button and a clear-all-unread action. Data is loaded
 * through AnnouncementFetcher and comes back through the AnnouncementListener callbacks this
 * fragment implements. onViewCreated binds views, sets the clear button from the stored unread
 * count, wires listeners and starts the first load; later loads come from the refresh button after
 * a two-second countdown. Each successful load rebuilds the layout manager and adapter, restoring
 * the scroll position the scroll listener keeps in two fields. Offline, failed and empty results
 * all end in the shared loading panel, which doubles as the empty and retry state.
 */
package app.announcement;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.common.AppState;
import app.common.SignalState;
import app.common.ViewUtils;

import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Announcements;

import java.util.List;

public class AnnouncementListFragment extends Fragment implements AnnouncementListener {
    private TextView clearButton;
    /**
     * Pixel offset of the first visible row's top edge, saved by the scroll listener and reapplied
     * on the next load. Together with position 0 this means the first load starts at the top.
     */
    private int scrollOffset = 0;
    private ViewGroup loadingView;
    private ImageButton refreshButton;
    private AnnouncementFetcher fetcher;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    /**
     * Adapter position of the first visible row, paired with scrollOffset.
     */
    private int scrollPosition = 0;
    private TextView emptyHint;
    private ImageView menuButton;
    private AnnouncementAdapter adapter;
    private TextView emptyMessage;
    private View rootView;

    /**
     * These static accessors let the refresh timer and the scroll listener reach private state.
     */
    static ImageButton getRefreshButton(AnnouncementListFragment announcementListFragment) {
        return announcementListFragment.refreshButton;
    }

    static void setScrollOffset(AnnouncementListFragment announcementListFragment, int offset) {
        announcementListFragment.scrollOffset = offset;
    }

    static void setScrollPosition(AnnouncementListFragment announcementListFragment, int position) {
        announcementListFragment.scrollPosition = position;
    }

    static void reloadAnnouncements(AnnouncementListFragment announcementListFragment) {
        announcementListFragment.loadAnnouncements();
    }

    private void bindListeners() {
        // The menu button acts as back, which MainActivity handles.
        this.menuButton.setOnClickListener(view -> ((MainActivity) view.getContext()).backAction());
        this.clearButton.setOnClickListener(view -> onClearClick(view));
        this.refreshButton.setOnClickListener(view -> onRefreshClick(view));
    }

    private void onClearClick(View view) {
        showClearDialog();
    }

    /**
     * Only the animation starts at once; the reload runs when the timer finishes two seconds
     * later, and the timer then stops the animation.
     */
    private void onRefreshClick(View view) {
        Animation refreshAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate3d);
        this.refreshButton.startAnimation(refreshAnimation);
        // 2000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        new RefreshCountDownTimer(this, 2000, 1000).start();
    }

    /**
     * Runs from the dialog's positive button. It calls markNoticeRead with id 0 and the flag set,
     * treats the clear button as having no unread items, and has the adapter rebind so each row
     * re-reads its badge state from the store.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        LocalCacheStore cacheStore = new LocalCacheStore();
        cacheStore.markNoticeRead(this.rootView.getContext(), 0, true);
        updateClearButton(0);
        // The adapter stays null until a non-empty list has loaded.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the show listener because AlertDialog's buttons do not exist until the dialog is
     * shown. Theme 0 uses the light primary colour and theme 1 the regular one; other values keep
     * the style's defaults.
     */
    private void applyDialogColors(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary_light));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        } else if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void loadAnnouncements() {
        // Without a connection only the retry view is shown
        if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
            // The loading panel serves as the placeholder, with refresh kept visible so the user
            // can retry; the fetcher is not called.
            this.loadingView.setVisibility(View.VISIBLE);
            this.refreshButton.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.GONE);
            return;
        }
        // Created lazily here too, since the refresh timer also reloads through this method.
        if (this.fetcher == null) {
            this.fetcher = new AnnouncementFetcher(this);
        }
        // An empty id makes the fetcher deliver the whole list via onAnnouncementsLoaded, never
        // onAnnouncementSelected.
        this.fetcher.fetchAnnouncements("");
    }

    private void initView() {
        this.menuButton = (ImageView) this.rootView.findViewById(R.id.menu_button);
        this.clearButton = (TextView) this.rootView.findViewById(R.id.clear_button);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        this.loadingView = (ViewGroup) this.rootView.findViewById(R.id.loading_view);
        this.emptyImage = (ImageView) this.rootView.findViewById(R.id.empty_image);
        this.refreshButton = (ImageButton) this.rootView.findViewById(R.id.refresh_button);
        this.emptyHint = (TextView) this.rootView.findViewById(R.id.empty_title);
        this.emptyMessage = (TextView) this.rootView.findViewById(R.id.empty_message);
    }

    /**
     * A count above 0 enables the button in the primary colour (light variant for theme 0). A
     * count of 0 or less, as after clearing all, disables it in the darker colour.
     */
    public void updateClearButton(int unreadCount) {
        if (unreadCount > 0) {
            if (ThemeUtils.getTheme() == 0) {
                this.clearButton.setTextColor(getResources().getColor(R.color.colorPrimary_light));
            } else {
                this.clearButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            this.clearButton.setEnabled(true);
            return;
        }
        if (ThemeUtils.getTheme() == 0) {
            this.clearButton.setTextColor(getResources().getColor(R.color.colorPrimaryDarker_light));
        } else {
            this.clearButton.setTextColor(getResources().getColor(R.color.colorPrimary_darker));
        }
        this.clearButton.setEnabled(false);
    }

    public void showClearDialog() {
        AlertDialog.Builder builder;
        // Theme 1 gets the Light dialog style; every other theme gets the Dark one.
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightInfomationDialog);
        } else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.DarkInfomationDialog);
        }
        // A null negative listener lets the cancel button simply dismiss the dialog.
        builder.setTitle(this.rootView.getContext().getString(R.string.notification_list_clear)).setPositiveButton(getString(R.string.clear), (dialog, which) -> onClearConfirmed(dialog, which)).setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> applyDialogColors(dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Left empty; this fragment fetches with an empty id, for which the fetcher only calls
     * onAnnouncementsLoaded.
     */
    @Override
    public void onAnnouncementSelected(Announcements announcement) {
    }

    @Override
    public void onAnnouncementsLoaded(List announcements) {
        // A null list (request failed) and an empty list share the same placeholder. The refresh
        // button is hidden here, unlike in the offline branch of loadAnnouncements.
        if (announcements == null || announcements.isEmpty()) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.GONE);
            this.emptyImage.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.notice_img_empty_light : R.drawable.notice_img_empty_dark);
            this.emptyHint.setVisibility(View.GONE);
            this.refreshButton.setVisibility(View.GONE);
            this.emptyMessage.setText(this.rootView.getContext().getString(R.string.empty_data));
            return;
        }
        this.loadingView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.rootView.getContext());
        // The pending scroll is set before attaching and applied on the first layout, so a reload
        // returns to the saved row. For example, position 3 with offset -40 puts row 3's top 40
        // pixels above the list's top.
        layoutManager.scrollToPositionWithOffset(this.scrollPosition, this.scrollOffset);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This method runs on every load, so the spacing decoration is added only once to keep
        // spacing from stacking.
        if (this.recyclerView.getItemDecorationCount() == 0) {
            this.recyclerView.addItemDecoration(new BottomSpacingDecoration());
        }
        // A new adapter is built around each fresh list rather than updating the old one.
        this.adapter = new AnnouncementAdapter(announcements);
        this.recyclerView.setAdapter(this.adapter);
        // Remember the scroll position so a reload restores it
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On each scroll state change, the first attached child gives the saved position
                // and its top; a partly hidden row has a negative top.
                View firstView = recyclerView.getChildAt(0);
                setScrollOffset(AnnouncementListFragment.this, firstView.getTop());
                setScrollPosition(AnnouncementListFragment.this, recyclerView.getChildLayoutPosition(firstView));
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the current screen name and sets the list's default before logging a screen view
        // for the announcements section.
        AnalyticsTracker.INSTANCE.setScreen("");
        AnalyticsTracker.INSTANCE.setDefaultScreen("通知/主頁");
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.AnnounceEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppOther, GaCat.Event.AnnounceEvent.INSTANCE), "2C");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_notice_list, container, false);
        return this.rootView;
    }

    public void onStop() {
        super.onStop();
        // Sets the current screen to the same path onCreate set as the default.
        AnalyticsTracker.INSTANCE.setScreen("通知/主頁");
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.header_layout));
        initView();
        // The unread count comes from local storage, so the clear button's state is set before any
        // network data arrives.
        int unreadCount = new LocalCacheStore().countUnreadNotices(view.getContext());
        updateClearButton(unreadCount);
        bindListeners();
        this.fetcher = new AnnouncementFetcher(this);
        loadAnnouncements();
    }

    /**
     * Delays the reload after a refresh tap, then stops the refresh animation; it keeps a
     * reference to the fragment until it finishes.
     */
    static class RefreshCountDownTimer extends CountDownTimer {
        final AnnouncementListFragment fragment;

        RefreshCountDownTimer(AnnouncementListFragment fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.fragment = fragment;
        }

        public void onFinish() {
            AnnouncementListFragment.reloadAnnouncements(fragment);
            AnnouncementListFragment.getRefreshButton(fragment).clearAnimation();
        }

        public void onTick(long millisUntilFinished) {
        }
    }
}
