/*
 * Shows one channel's detail screen: a collapsing header with a muted HLS preview or a cover
 * image, the title, price or lending details, one action card, and a pager with a summary page and
 * an episode list. The HomeType argument steers most branches, tested for containing "2B" or "2P",
 * with "2C" handled as the rest. onResume reads the arguments and asks a ChannelPresenter, built
 * with this fragment as its ChannelCallback, to load. onChannelReady or onDataLoaded then bind the
 * views, rebuild the pager after a delay and start the cover. Clicks lead to borrowing, returning,
 * purchase and gift sheets or the subscription page, and these flows share one statusDialog field.
 */
package app.borrow;

import app.auth.SourceType;

import app.member.BusinessMemberParameter;

import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.channel.views.ChannelViews;
import app.channel.views.MembershipViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.LoginChecker;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.ClientAssets;
import com.galmebex.kotlin.data.ClientCredentials;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.DecryptMedia;
import com.galmebex.kotlin.data.Product;
import com.galmebex.mobile.member.BusinessMemberActivity;
import com.galmebex.mobile.member.model.LibraryCredential;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaEvent;
import app.coupon2.ChannelUpdateResult;
import app.coupon2.GroupingType;
import app.media.PlaybackController;
import app.web.BookmarkRequest;
import app.common.AppState;
import app.common.CacheManagerKt;
import app.common.DateUtils;
import app.common.EventObserver;
import app.common.SignalState;
import app.common.ViewUtils;
import app.property.PropertyLoader;
import app.push.PushService;
import app.api.EpisodeCache;
import app.category.SubscriptionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

/**
 * Receives clicks from its own header views through onClick and presenter results through the
 * ChannelCallback methods. A static reference to the newest created instance is exposed through
 * getCurrentInstance.
 */
public class ChannelFragment extends Fragment implements ChannelCallback, View.OnClickListener {
    private TextView priceValue;
    private TextView infoText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Id of this channel's entry in the borrow records, found by updateActionButtons. -1 means
     * none is known, and onBorrowRemoveConfirmed does nothing while it is -1; onReturnResult puts
     * it back to -1 after a successful return.
     */
    private int borrowRecordId = -1;
    private ImageView borrowIcon;
    private ImageView shareButton;
    private TextView priceLabel;
    /**
     * Set by updateActionButtons when a "2B" channel is found in the borrow records, and cleared
     * by updateBorrowButton. It makes the action card open the return dialog instead of a new
     * borrow, and it is handed to the episode list page.
     */
    private boolean isBorrowed = false;
    private ProgressBar playbackProgress;
    private LinearLayout productLayout;
    private LinearLayout subscriptionLayout;
    private ImageView coverImage;
    /**
     * Last fragment to pass onCreate; onDestroy clears it only if it still points at that same
     * fragment.
     */
    private static ChannelFragment instance;
    private Handler handler;
    /**
     * When false, the next page change skips trackPageExit once and then sets this back to true,
     * and onChannelReady and onDataLoaded skip trackScreenView. Flows that open sheets, start a
     * borrow or reload the channel clear it first.
     */
    public boolean trackPageChange = true;
    /**
     * Cleared by MainActivity before the player overlay opens, so the next resume (when the
     * overlay closes) does not reload the channel; every later resume reloads again.
     */
    public boolean refreshOnResume = true;
    private PushService mediaRepository;
    private int pagerHeight;
    private TextView productPriceText;
    private TextView nameText;
    private View rootView;
    private TextView titleText;
    private LinearLayout priceLayout;
    private TextView subscriptionOldPrice;
    private StatusDialog statusDialog;
    private TextView subscriptionPrice;
    private TextView borrowText;
    private TextView promoText;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private MembershipViewModel channelRepository;
    private TextView productText;
    private TextView actionText;
    private LinearLayout borrowLayout;
    private LinearLayout headerLayout;
    private ChannelPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ExoPlayer player;
    /**
     * Player volume read once when the player is built; the mute toggle restores this value.
     */
    private float previewVolume;
    private PlayerView playerView;
    private LinearLayout purchaseLayout;
    private TextView episodeText;
    private ImageView playPauseButton;
    private View infoDivider;
    private Client client;
    private Channel channel;
    /**
     * Pager page to show. It starts at 1, so the episode list page opens first, and the tab
     * listener and the page listener keep it current.
     */
    private int currentTabIndex = 1;
    private String channelId;
    /**
     * Starts empty rather than null; onDataLoaded replaces it with whatever the presenter passes.
     */
    private BorrowRecords borrowRecords = new BorrowRecords();
    private ImageView favoriteButton;
    private MaterialCardView actionCard;
    /**
     * Read from the arguments only for "2P" home types and stays true for other entry points. In
     * updateActionButtons it decides between an enabled play action and a disabled promo label.
     */
    private boolean hasSubsPriceItem = true;
    private String homeType;
    private String areaTitle;
    private ClientAssets assets;
    /**
     * Cleared in onPause, so media decrypted after returning loads paused; onRefresh sets it
     * again.
     */
    private boolean autoPlay = true;
    private ChannelPresenter channelPresenter;
    /**
     * Posted to handler by updateProgress, which posts it again on each run, forming the progress
     * polling loop.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            updateProgress();
        }
    };
    private ChannelBottomSheet purchaseSheet;
    private LinearLayout priceValueContainer;

    final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Share is hidden while offline and for subscription channels, and shown otherwise.
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE || (ChannelFragment.this.homeType != null && ChannelFragment.this.homeType.contains("2P"))) {
                ChannelFragment.this.shareButton.setVisibility(View.GONE);
                return;
            }
            ChannelFragment.this.shareButton.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Set when the positive button of the rent dialog is pressed; refreshRentPrice does nothing
     * until then.
     */
    private boolean purchaseCompleted = false;
    private TextView descriptionText;

    /**
     * Factory for "2B" entries and the only factory that stores the Client, which onResume reads
     * back when the home type contains "2B".
     */
    public static ChannelFragment newInstanceWithClient(String homeType, Client client, String channelId) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle(0);
        args.putString("HomeType", homeType);
        args.putSerializable("Client", client);
        args.putString("ChannelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty homeType is stored as "2C". homeType itself must not be null, because isEmpty is
     * called on it.
     */
    public static ChannelFragment newChannelInstance(String homeType, String cid) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle(0);
        if (homeType.isEmpty()) {
            args.putString("HomeType", "2C");
        } else {
            args.putString("HomeType", homeType);
        }
        args.putString("ChannelId", cid);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChannelFragment newAreaInstance(String homeType, String cid, String areaTitle, boolean hasSubsPriceItem) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle(0);
        args.putString("HomeType", homeType);
        args.putString("ChannelId", cid);
        args.putString("AreaTitle", areaTitle);
        args.putBoolean("HasSubsPriceItem", hasSubsPriceItem);
        fragment.setArguments(args);
        // Side effect: the area title becomes the app's area name as soon as the fragment is built.
        JinFMApplication.setAreaName(areaTitle);
        return fragment;
    }

    /**
     * Binds the views from the inflated layout and wires click handling. It needs rootView from
     * onCreateView, which onViewCreated guarantees by calling it there.
     */
    private void init() {
        this.playerView = (PlayerView) this.rootView.findViewById(R.id.this_channel_player_view);
        this.coverImage = (ImageView) this.playerView.findViewById(R.id.exo_artwork);
        this.playPauseButton = (ImageView) this.rootView.findViewById(R.id.playPauseButton);
        this.playbackProgress = (ProgressBar) this.rootView.findViewById(R.id.playback_progress);
        this.shareButton = (ImageView) this.rootView.findViewById(R.id.iv_share);
        this.favoriteButton = (ImageView) this.rootView.findViewById(R.id.btn_favorite);
        this.titleText = (TextView) this.rootView.findViewById(R.id.tv_toolbar_title);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.viewpager_channel);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tablayout_channel);
        AppBarLayout appBarLayout = (AppBarLayout) this.rootView.findViewById(R.id.appbar_layout);
        this.purchaseLayout = (LinearLayout) this.rootView.findViewById(R.id.purchase_layout);
        this.borrowLayout = (LinearLayout) this.rootView.findViewById(R.id.borrow_layout);
        this.borrowIcon = (ImageView) this.rootView.findViewById(R.id.borrow_icon);
        this.borrowText = (TextView) this.rootView.findViewById(R.id.borrow_text);
        this.actionText = (TextView) this.rootView.findViewById(R.id.action_text);
        this.headerLayout = (LinearLayout) this.rootView.findViewById(R.id.header_layout);
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.refresh_layout);
        this.actionCard = (MaterialCardView) this.rootView.findViewById(R.id.action_card);
        this.nameText = (TextView) this.rootView.findViewById(R.id.name_text);
        this.descriptionText = (TextView) this.rootView.findViewById(R.id.description_text);
        this.infoText = (TextView) this.rootView.findViewById(R.id.info_text);
        this.productLayout = (LinearLayout) this.rootView.findViewById(R.id.product_layout);
        this.priceLayout = (LinearLayout) this.rootView.findViewById(R.id.price_layout);
        this.priceLabel = (TextView) this.rootView.findViewById(R.id.price_label);
        this.priceValue = (TextView) this.rootView.findViewById(R.id.price_value);
        this.subscriptionLayout = (LinearLayout) this.rootView.findViewById(R.id.subscription_layout);
        this.subscriptionPrice = (TextView) this.rootView.findViewById(R.id.subscription_price);
        this.subscriptionOldPrice = (TextView) this.rootView.findViewById(R.id.subscription_old_price);
        this.infoDivider = this.rootView.findViewById(R.id.info_divider);
        this.priceValueContainer = (LinearLayout) this.rootView.findViewById(R.id.price_value_container);
        this.productText = (TextView) this.rootView.findViewById(R.id.product_text);
        this.productPriceText = (TextView) this.rootView.findViewById(R.id.product_price_text);
        this.episodeText = (TextView) this.rootView.findViewById(R.id.episode_text);
        this.promoText = (TextView) this.rootView.findViewById(R.id.promo_text);
        this.rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.actionCard.setOnClickListener(this);
        this.borrowLayout.setOnClickListener(this);
        this.purchaseLayout.setOnClickListener(this);
        this.promoText.setOnClickListener(this);
        ((CollapsingToolbarLayout) this.rootView.findViewById(R.id.collapsible_toolbar)).setTitleEnabled(false);
        // Tabs stay unclickable until setupPager has attached an adapter, so a tap cannot select a
        // page that does not exist yet.
        setTabsClickable(false);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                ChannelFragment.this.onAppBarOffsetChanged(layout, verticalOffset);
            }
        });
    }

    /**
     * Fades the toolbar title in as the header collapses. For example, an offset of -150 with a
     * scroll range of 300 gives rate 0.5. A fully collapsed header shows the title and a fully
     * expanded one hides it.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float rate = ((float) Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            this.titleText.setVisibility(View.VISIBLE);
        } else if (verticalOffset == 0) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.animate().alpha(rate);
        }
    }

    /**
     * Writes the title, subtitle, favourite state and episode tab label from channel. This is
     * skipped when detached or when channel is null, but the current tab is still selected at the
     * end.
     */
    private void bindChannelInfo() {
        if (isAdded() && this.channel != null) {
            updateFavoriteIcon(Boolean.TRUE.equals(this.channel.isFavorite()));
            String subtitle = this.channel.getSubTitle();
            String title = "";
            // A title equal to the text "null" is treated as empty; the subtitle below gets the
            // same check.
            if (!TextUtils.isEmpty(this.channel.getTitle()) && !this.channel.getTitle().equals("null")) {
                title = this.channel.getTitle();
            }
            this.nameText.setText(ChannelViews.INSTANCE.buildChannelTitle(this.rootView.getContext(), title, this.channel.getGrouping()));
            if (TextUtils.isEmpty(subtitle) || subtitle.equals("null")) {
                subtitle = "";
            }
            this.descriptionText.setText(subtitle);
            this.tabLayout.getTabAt(1).setText(this.channel.getEpisodes() != null ? getString(R.string.episode_list) : "");
            // For "2C" channels with areas, the promo link is lifted by 18% of the screen height;
            // on a 2000-pixel-high display that is a translation of -360 pixels. The hosting
            // context must be MainActivity for the cast.
            if (this.homeType.equals("2C") && this.channel.getAreas() != null && !this.channel.getAreas().isEmpty()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((MainActivity) this.rootView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                this.promoText.setTranslationY((float) (-displayMetrics.heightPixels * 0.18));
                this.promoText.setVisibility(View.VISIBLE);
            }
        }
        this.tabLayout.getTabAt(this.currentTabIndex).select();
    }

    /**
     * Only "2C" shows the favourite button. A favourite gets the checked icon in the active
     * colour; otherwise it gets the outline icon, tinted whitebrandRed20 under theme 1 and
     * lightIconText under any other theme.
     */
    private void updateFavoriteIcon(boolean isFavorite) {
        if (this.homeType.equals("2C")) {
            if (isFavorite) {
                this.favoriteButton.setImageResource(R.mipmap.icon_favorite_check_line_24);
                ImageViewCompat.setImageTintList(this.favoriteButton, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.favoriteActive)));
            } else {
                this.favoriteButton.setImageResource(R.mipmap.icon_menu_favorite_24);
                if (ThemeUtils.getTheme() == 1) {
                    ImageViewCompat.setImageTintList(this.favoriteButton, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.whitebrandRed20)));
                } else {
                    ImageViewCompat.setImageTintList(this.favoriteButton, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.lightIconText)));
                }
            }
            this.favoriteButton.setVisibility(View.VISIBLE);
            return;
        }
        this.favoriteButton.setVisibility(View.GONE);
    }

    /**
     * Shown when a "2C" channel has no pack sales item. Theme 0 uses the Dark dialog style and any
     * other theme the Light one.
     */
    private void showInfoDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Dark);
        } else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Light);
        }
        builder.setMessage(this.rootView.getContext().getString(R.string.channel__info__subscription));
        builder.setPositiveButton(getString(R.string.dialog_confirm), null);
        final AlertDialog dialog = builder.create();
        // Dialog buttons exist only once the dialog is shown, so their colours are set from the
        // show listener; the other dialogs here follow the same pattern.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                ChannelFragment.this.styleInfoDialog(dialog, dialogInterface);
            }
        });
        dialog.show();
    }

    private void styleInfoDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
        }
    }

    /**
     * Builds the pager 750 ms later on a one-shot CountDownTimer whose ticks do nothing. The
     * fragment may be detached by then, hence the isAdded check. Each call creates a fresh
     * ChannelPagerAdapter and fresh listeners.
     */
    private void setupPager() {
        new CountDownTimer(750L, 750L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (ChannelFragment.this.isAdded()) {
                    try {
                        ChannelFragment.this.pagerAdapter = new ChannelPagerAdapter(ChannelFragment.this.getChildFragmentManager());
                        ChannelFragment.this.pagerAdapter.notifyDataSetChanged();
                        if (ChannelFragment.this.viewPager != null) {
                            ChannelFragment.this.viewPager.setAdapter(ChannelFragment.this.pagerAdapter);
                            ChannelFragment.this.viewPager.setSaveEnabled(false);
                            // With index 0 the adapter already starts on the first page, so only
                            // other indexes need an explicit select and setCurrentItem.
                            if (ChannelFragment.this.currentTabIndex != 0) {
                                Objects.requireNonNull(ChannelFragment.this.tabLayout.getTabAt(ChannelFragment.this.currentTabIndex)).select();
                                ChannelFragment.this.viewPager.setCurrentItem(ChannelFragment.this.currentTabIndex);
                            }
                        }
                        // The previous listeners are removed before the new ones are added, so
                        // repeated loads do not stack listeners that would fire twice per change.
                        ChannelFragment.this.tabLayout.removeOnTabSelectedListener(ChannelFragment.this.tabSelectedListener);
                        ChannelFragment.this.tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                ChannelFragment.this.viewPager.setCurrentItem(tab.getPosition());
                                ChannelFragment.this.currentTabIndex = tab.getPosition();
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        };
                        ChannelFragment.this.tabLayout.addOnTabSelectedListener(ChannelFragment.this.tabSelectedListener);
                        ChannelFragment.this.viewPager.removeOnPageChangeListener(ChannelFragment.this.pageChangeListener);
                        ChannelFragment.this.pageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // A real page change logs the exit of the old page, unless
                                // trackPageChange skips it once, then logs the content view and
                                // screen view of the new page. currentTabIndex is updated
                                // afterwards, so trackPageExit still sees the old index.
                                if (ChannelFragment.this.currentTabIndex != position) {
                                    if (ChannelFragment.this.trackPageChange) {
                                        ChannelFragment.this.trackPageExit(ChannelFragment.this.currentTabIndex, ChannelFragment.this.homeType);
                                    } else {
                                        ChannelFragment.this.trackPageChange = true;
                                    }
                                    ChannelFragment.this.trackContentView(position, ChannelFragment.this.homeType);
                                    ChannelFragment.this.trackScreenView(ChannelFragment.this.homeType);
                                }
                                ChannelFragment.this.currentTabIndex = position;
                                ChannelFragment.this.tabLayout.getTabAt(ChannelFragment.this.currentTabIndex).select();
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        };
                        ChannelFragment.this.viewPager.addOnPageChangeListener(ChannelFragment.this.pageChangeListener);
                        // Only now can the tabs be tapped, matching the setTabsClickable(false)
                        // call in init.
                        ChannelFragment.this.setTabsClickable(true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The first child of a TabLayout holds the tab views, and clickability is set on each of its
     * children.
     */
    private void setTabsClickable(boolean value) {
        ViewGroup tabStrip = (LinearLayout) this.tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if (child != null) {
                child.setClickable(value);
            }
        }
    }

    /**
     * Starts a return for the stored borrow record behind a processing dialog; the presenter
     * reports back through onReturnResult.
     */
    private void onBorrowRemoveConfirmed(DialogInterface dialog, int which) {
        if (this.borrowRecordId != -1) {
            showStatusDialog(3, getString(R.string.processingReturn));
            this.channelPresenter.returnBorrow(this.rootView.getContext(), this.borrowRecordId, JinFMApplication.getInstance().getInstallationId());
        }
    }

    private void styleBorrowDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
        } else if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
        }
    }

    /**
     * Asks the user to confirm returning a borrowed channel; only the positive button acts, and
     * cancel just closes the dialog.
     */
    private void showBorrowRemoveDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Dark);
        } else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Light);
        }
        builder.setTitle(getString(R.string.returnDialog));
        builder.setPositiveButton(getString(R.string.return_text), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ChannelFragment.this.onBorrowRemoveConfirmed(dialogInterface, which);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                ChannelFragment.this.styleBorrowDialog(dialog, dialogInterface);
            }
        });
        dialog.show();
    }

    /**
     * Confirmation leads into the gift flow, since handleDialogResult sends 1002 to purchaseGift.
     */
    private void onPurchaseConfirmed(DialogInterface dialog, int which) {
        requestPurchase(1002);
    }

    private void styleSubscribeDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.brandRed, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.brandRed, null));
            return;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.whitebrandRed20, null));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.whitebrandRed20, null));
    }

    /**
     * Theme values other than 0 and 1 leave builder null, and then no dialog appears.
     */
    private void showConfirmPurchaseDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Dark);
        } else if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Light);
        } else {
            builder = null;
        }
        if (builder != null) {
            builder.setTitle(getString(R.string.buy_month_title));
            builder.setMessage(getString(R.string.buy_month_message));
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    ChannelFragment.this.onPurchaseConfirmed(dialogInterface, which);
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    ChannelFragment.this.styleSubscribeDialog(dialog, dialogInterface);
                }
            });
            dialog.show();
        }
    }

    /**
     * May return null after the tracked fragment is destroyed. It may also return a fragment whose
     * view is not created yet, since instance is set in onCreate.
     */
    public static ChannelFragment getCurrentInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_channel_view, container, false);
        return this.rootView;
    }

    /**
     * With a cover video URL, it asks the push service to load media and continues in
     * onMediaDecrypted. Without one, it disables the player controls, hides the mute button and
     * shows the cover image, or the default image when no cover is set.
     */
    private void loadCover() {
        if (this.channel != null) {
            if (!TextUtils.isEmpty(this.channel.getCoverVideoUrl()) && !Objects.equals(this.channel.getCoverVideoUrl(), "null")) {
                this.mediaRepository.loadMedia(this.channel.getId(), this.homeType);
                // The observer is tied to the view lifecycle, and onStop removes observers, so
                // each load attaches a new one.
                this.mediaRepository.getMediaLive().observe(getViewLifecycleOwner(), new EventObserver(media -> onMediaDecrypted((DecryptMedia) media)));
                return;
            }
            this.playerView.setUseController(false);
            this.playPauseButton.setVisibility(View.GONE);
            // The first load has no placeholder; if it fails, a second load of the same URL uses
            // the default image as placeholder and error image. RGB_565 stores two bytes per pixel
            // at the 810x540 size.
            if (this.channel != null && !TextUtils.isEmpty(this.channel.getImgCover())) {
                Picasso.get().load(this.channel.getImgCover()).config(Bitmap.Config.RGB_565).resize(810, 540).into(this.coverImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(ChannelFragment.this.channel.getImgCover()).placeholder(R.mipmap.bg_default_v).config(Bitmap.Config.RGB_565).resize(810, 540).error(R.mipmap.bg_default_v).into(ChannelFragment.this.coverImage);
                    }
                });
                return;
            }
            Picasso.get().load(R.mipmap.bg_default_v).config(Bitmap.Config.RGB_565).resize(810, 540).into(this.coverImage);
        }
    }

    /**
     * Builds or reuses the player, enables its controls and starts HLS playback when media
     * arrived. It returns null because the observer lambda expects a Kotlin Unit result.
     */
    private Unit onMediaDecrypted(DecryptMedia media) {
        setupPlayer();
        this.playerView.setUseController(true);
        if (media != null && this.player != null) {
            startHlsPlayback(media);
        }
        // Playback was already started inside startHlsPlayback, so after an onPause this pauses it
        // again rather than preventing the start.
        if (!this.autoPlay) {
            if (this.player != null) {
                this.player.setPlayWhenReady(false);
            }
        }
        return null;
    }

    /**
     * Builds the player only while the signal state is Available or WeakSignalStrength; in any
     * other state it hides the mute button and shows the cover image instead.
     */
    private void setupPlayer() {
        if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            if (this.player == null) {
                // The player is built once and reused across reloads. C.WAKE_MODE_NETWORK holds
                // CPU and Wi-Fi locks while playing.
                this.player = new ExoPlayer.Builder(this.rootView.getContext()).setWakeMode(C.WAKE_MODE_NETWORK).build();
                this.previewVolume = this.player.getVolume();
                this.handler = new Handler();
                this.player.addAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
                        AnalyticsListener.super.onPlaybackStateChanged(eventTime, state);
                        // Each state change restarts the progress loop, which matters because
                        // updateProgress stops posting ticks in STATE_IDLE.
                        ChannelFragment.this.updateProgress();
                        // When the preview ends while set to play, the
                        // cover is shown again, playback stops, it rewinds to 0 and the bar is
                        // cleared.
                        if (ChannelFragment.this.player.getPlayWhenReady() && state == Player.STATE_ENDED) {
                            Picasso.get().load(ChannelFragment.this.channel.getImgCover()).config(Bitmap.Config.RGB_565).resize(810, 540).into(ChannelFragment.this.coverImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    Picasso.get().load(ChannelFragment.this.channel.getImgCover()).placeholder(R.mipmap.bg_default_v).config(Bitmap.Config.RGB_565).resize(810, 540).error(R.mipmap.bg_default_v).into(ChannelFragment.this.coverImage);
                                }
                            });
                            ChannelFragment.this.coverImage.setVisibility(View.VISIBLE);
                            ChannelFragment.this.player.setPlayWhenReady(false);
                            ChannelFragment.this.player.seekTo(0L);
                            ChannelFragment.this.playbackProgress.setProgress(0);
                        } else if (ChannelFragment.this.player.getPlayWhenReady()) {
                            ChannelFragment.this.coverImage.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // The player is attached again on each call, and the preview is muted and its button
            // handlers re-bound each time media loads.
            this.playerView.setPlayer(this.player);
            this.playerView.getSubtitleView().setVisibility(View.VISIBLE);
            this.playerView.setControllerShowTimeoutMs(3000);
            ((ImageButton) this.playerView.getRootView().findViewById(R.id.exo_play)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChannelFragment.this.onPlayButtonClick(view);
                }
            });
            // The preview starts muted. Its volume from when the player was built is kept so the
            // mute toggle can restore it.
            final float volume = this.previewVolume;
            this.playerView.getPlayer().setVolume(0.0f);
            this.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChannelFragment.this.toggleMute(volume, view);
                }
            });
            return;
        }
        // Without a usable signal no player is built, so the cover image stays in place of the
        // video.
        this.playPauseButton.setVisibility(View.GONE);
        if (this.channel != null && !TextUtils.isEmpty(this.channel.getImgCover())) {
            Picasso.get().load(this.channel.getImgCover()).config(Bitmap.Config.RGB_565).resize(810, 540).into(this.coverImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    Picasso.get().load(ChannelFragment.this.channel.getImgCover()).placeholder(R.mipmap.bg_default_v).config(Bitmap.Config.RGB_565).resize(810, 540).error(R.mipmap.bg_default_v).into(ChannelFragment.this.coverImage);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The repositories and presenter are set before init, so later callbacks can use them.
        // MainActivity must host this fragment, because the view context is cast to it.
        ViewUtils.applyWindowInsets(view.findViewById(R.id.fragment_channel));
        this.mediaRepository = JinFMApplication.getInstance().getPushService();
        this.channelRepository = ((MainActivity) view.getContext()).getMembershipViewModel();
        this.channelPresenter = new ChannelPresenter(getContext(), this);
        init();
        observeSubscribeResult();
    }

    /**
     * Requires player to exist; onMediaDecrypted checks this before calling. The three signed
     * cookie values go out as a Cookie header on each HLS request.
     */
    public void startHlsPlayback(DecryptMedia media) {
        DefaultHttpDataSource.Factory hlsFactory = new DefaultHttpDataSource.Factory();
        // The cookie text is formatted from the cookie_format resource with the key pair id,
        // signature and policy, in that order.
        String cookie = this.rootView.getContext().getString(R.string.cookie_format, media.getCookie().getKeyPairId(), media.getCookie().getSignature(), media.getCookie().getPolicy());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        hlsFactory.setDefaultRequestProperties(headers);
        // Uses 8000 ms connect and read timeouts, and allows cross-protocol redirects so that a
        // redirect between http and https is followed.
        hlsFactory.setConnectTimeoutMs(8000);
        hlsFactory.setReadTimeoutMs(8000);
        hlsFactory.setAllowCrossProtocolRedirects(true);
        MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(media.getUrl())).build();
        // Chunkless preparation lets the source prepare from the playlist alone when it can,
        // without first downloading media segments.
        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(hlsFactory).setAllowChunklessPreparation(true).createMediaSource(mediaItem);
        this.player.setMediaSource(hlsMediaSource);
        this.player.prepare();
        // Resumes from the position the push service reports, then starts playback;
        // onMediaDecrypted may pause it again.
        this.player.seekTo(this.mediaRepository.getResumePosition());
        this.player.setPlayWhenReady(true);
    }

    /**
     * The favourite result is observed for the view's lifetime and handled by
     * handleSubscribeResult.
     */
    private void observeSubscribeResult() {
        this.channelRepository.getFavoriteErrorLive().observe(getViewLifecycleOwner(), new EventObserver(result -> handleSubscribeResult((ChannelUpdateResult) result)));
    }

    /**
     * The channel's favourite flag and icon follow the result even when the update failed, which
     * can undo the flip made in toggleFavorite. isUpToDate picks the success dialog, with added or
     * removed text, or the failure dialog.
     */
    private Unit handleSubscribeResult(ChannelUpdateResult status) {
        String message;
        if (this.channel != null) {
            this.channel.setFavorite(status.isFavorite());
            updateFavoriteIcon(Boolean.TRUE.equals(this.channel.isFavorite()));
        }
        if (status.isUpToDate()) {
            Context context = this.rootView.getContext();
            if (status.isFavorite()) {
                message = context.getString(R.string.channel_favorite_added);
            } else {
                message = context.getString(R.string.channel_favorite_removed);
            }
            StatusDialog.newInstance(8, R.mipmap.ic_check2_circle_24_white_filled, message, false, true).show(((MainActivity) this.rootView.getContext()).getSupportFragmentManager(), "dialog");
            return null;
        }
        StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, this.rootView.getContext().getString(R.string.channel_subscribe_failed), false, true).show(((MainActivity) this.rootView.getContext()).getSupportFragmentManager(), "dialog");
        return null;
    }

    /**
     * Requires HomeFragment to exist and the channel to have at least one area. The first area is
     * selected as a subscription tab, with navigation on select.
     */
    private void playFirstProgram() {
        HomeFragment.getInstance().skipNavigate = true;
        HomeFragment.getInstance().navigateOnSelect = true;
        HomeFragment.getInstance().selectSubscriptionTab(this.channel.getAreas().get(0), 0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the media observers bound to the view and logs the exit of the current page.
        if (this.mediaRepository.getMediaLive().hasObservers()) {
            this.mediaRepository.getMediaLive().removeObservers(getViewLifecycleOwner());
        }
        trackPageExit(this.currentTabIndex, this.homeType);
    }

    /**
     * Cancels any pending tick first, so at most one is queued. It needs handler, which
     * setupPlayer creates together with the player.
     */
    private void updateProgress() {
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.player != null) {
            long pos = this.player.getCurrentPosition();
            int playbackState = this.player.getPlaybackState();
            // No tick is posted in Player.STATE_IDLE, so updates stop until the next
            // playback state change calls this again. In any state other than ready-and-playing,
            // the bar is left as it is and polled once a second.
            if (playbackState != Player.STATE_IDLE) {
                long delayMs = 1000;
                if (this.player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                    // Align the next update to the next full second of playback
                    delayMs = 1000 - (pos % 1000);
                    // For example, at position 12345 ms the next tick is 655 ms away. At 12900 ms
                    // it would be 100 ms, which is under 200, so it becomes 1100 ms.
                    if (delayMs < 200) {
                        delayMs += 1000;
                    }
                    long duration = this.player.getDuration();
                    // Progress is a percentage of the duration: 30000 of 120000 ms gives 0.25,
                    // shown as 25. When position and duration are both 0, progress is set to 0
                    // directly instead of using the float 0/0.
                    float progress = ((float) pos) / duration;
                    if (pos == 0 && duration == 0) {
                        this.playbackProgress.setProgress(0);
                    } else {
                        this.playbackProgress.setProgress((int) (progress * 100.0f));
                    }
                }
                this.handler.postDelayed(this.progressUpdater, delayMs);
            }
        }
    }

    /**
     * When the preview is about to start and the main player controller is playing a media item,
     * the main player is paused first and the preview controller is shown. The preview's
     * play-when-ready flag is then flipped.
     */
    private void onPlayButtonClick(View v) {
        this.coverImage.setVisibility(View.GONE);
        if (!this.player.getPlayWhenReady()) {
            PlaybackController playerController = ((MainActivity) requireActivity()).getPlayerController();
            if (playerController.getCurrentMediaItem() != MediaItem.EMPTY && playerController.isPlaying()) {
                playerController.togglePlayPause();
                this.playerView.showController();
            }
        }
        this.player.setPlayWhenReady(!this.player.getPlayWhenReady());
    }

    private void toggleMute(float volume, View v) {
        // Volume 0 means muted. Unmuting restores the captured volume and pauses the main player
        // if it is playing; otherwise the preview is muted.
        if (this.playerView.getPlayer().getVolume() == 0.0f) {
            this.playerView.getPlayer().setVolume(volume);
            this.playPauseButton.setImageResource(R.mipmap.volume_open_fill_24);
            PlaybackController playerController = ((MainActivity) requireActivity()).getPlayerController();
            if (playerController.isPlaying()) {
                playerController.togglePlayPause();
            }
            return;
        }
        this.playerView.getPlayer().setVolume(0.0f);
        this.playPauseButton.setImageResource(R.mipmap.volume_mute_fill_24);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        requireActivity().unregisterReceiver(this.networkReceiver);
        this.channelRepository.getFavoriteErrorLive().removeObservers(this);
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
            // Stores the duration and current position with the push service while pausing the
            // preview.
            this.mediaRepository.saveProgress(this.player.getDuration(), this.player.getCurrentPosition());
            this.autoPlay = false;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and drops the reference, so a later setupPlayer would build a new
        // one. The shared push service is cleared as well.
        super.onDestroy();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        JinFMApplication.getInstance().clearPushService();
        // After this, getCurrentInstance returns null unless a newer fragment replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read again on every resume, so each return to this fragment reloads the
        // channel, except the one resume after refreshOnResume was cleared.
        boolean reload = this.refreshOnResume;
        this.refreshOnResume = true;
        if (reload && getArguments() != null) {
            this.homeType = getArguments().getString("HomeType");
            this.channelId = getArguments().getString("ChannelId");
            // "2B" needs the Client argument from newInstanceWithClient and loads through
            // loadChannelWithClient. "2P" also restores the area title and the subscription-price
            // flag from newAreaInstance.
            if (this.homeType.contains("2B")) {
                this.client = (Client) getArguments().getSerializable("Client");
                loadChannelWithClient();
            } else if (this.homeType.contains("2P")) {
                this.areaTitle = getArguments().getString("AreaTitle");
                this.hasSubsPriceItem = getArguments().getBoolean("HasSubsPriceItem");
                loadChannel();
            } else {
                loadChannel();
            }
        }
        // The connectivity receiver is registered on each resume and removed in onPause, so share
        // visibility follows the network only while this page is in front.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // From API 34 the export flag is passed explicitly.
        if (Build.VERSION.SDK_INT >= 34) {
            requireActivity().registerReceiver(this.networkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(this.networkReceiver, intentFilter);
        }
        this.channelRepository.getFavoriteErrorLive().removeObservers(this);
    }

    @Override
    public void onClick(View v) {
        // Back logs the page exit before leaving. Favourite, share, purchase layout and promo text
        // each trigger one action. The borrow layout and the action card first refuse while
        // EpisodeCache reports cached episodes, and show the close-player dialog instead.
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (isAdded() && getActivity() instanceof MainActivity) {
                trackPageExit(this.currentTabIndex, this.homeType);
                ((MainActivity) getActivity()).backAction();
                return;
            }
        } else {
            if (id == R.id.btn_favorite) {
                toggleFavorite();
                return;
            }
            if (id == R.id.iv_share) {
                shareChannel();
                return;
            }
            if (id == R.id.purchase_layout) {
                openChannelPage();
                return;
            }
            if (id == R.id.borrow_layout) {
                JinFMApplication.getDataStore();
                if (EpisodeCache.getCachedCount() > 0) {
                    StatusDialog.newInstance(8, this.rootView.getContext().getString(R.string.dialog_close_player), true).show(getActivity().getSupportFragmentManager(), "dialog");
                    return;
                }
                // The borrow layout opens the purchase confirmation only when products exist and
                // the channel has a pack sales item; otherwise the click does nothing.
                if (this.channel != null && this.channel.getProducts() != null && this.channel.isHasPackSalesItem()) {
                    showConfirmPurchaseDialog();
                    return;
                }
            } else if (id == R.id.action_card) {
                JinFMApplication.getDataStore();
                if (EpisodeCache.getCachedCount() > 0) {
                    StatusDialog.newInstance(8, this.rootView.getContext().getString(R.string.dialog_close_player), true).show(getActivity().getSupportFragmentManager(), "dialog");
                    return;
                }
                // "2B": with a business user holding a non-empty id token, a borrowed channel
                // opens the return dialog and an unborrowed one starts a borrow. Without such a
                // user or token, the business member screen opens. The weak-signal toast is shown
                // first in either case.
                if (this.homeType.contains("2B")) {
                    showNetworkToast();
                    if (JinFMApplication.getBusinessUser() != null) {
                        if (!TextUtils.isEmpty(JinFMApplication.getBusinessUser().getIdToken())) {
                            if (this.isBorrowed) {
                                showBorrowRemoveDialog();
                                return;
                            }
                            showStatusDialog(3, getString(R.string.borrow_progress));
                            this.channelPresenter.borrowChannel(this.channelId);
                            return;
                        }
                        openBusinessMember();
                        return;
                    }
                    openBusinessMember();
                    return;
                }
                // "2P" requests purchase with 1003, which leads to openEpisodeSheet after the
                // login check.
                if (this.homeType.contains("2P")) {
                    requestPurchase(1003);
                    return;
                }
                // Remaining home types: without a pack sales item the info dialog opens, and with
                // products the purchase sheet opens through 1000. A channel that is still null
                // does nothing.
                if (this.channel != null) {
                    if (!this.channel.isHasPackSalesItem()) {
                        showInfoDialog();
                        return;
                    }
                    if (this.channel.getProducts() != null) {
                        requestPurchase(1000);
                        return;
                    }
                }
            } else if (id == R.id.promo_text) {
                openPlayer();
            }
        }
    }

    /**
     * Logged-out users are sent to the member page instead.
     */
    private void toggleFavorite() {
        if (JinFMApplication.getCurrentUser() != null) {
            if (this.channel == null) {
                return;
            }
            boolean currentState = Boolean.TRUE.equals(this.channel.isFavorite());
            // The icon flips before the request, and handleSubscribeResult later sets it from the
            // actual result.
            updateFavoriteIcon(!currentState);
            this.channelRepository.onFavoriteClick(-1, -1, currentState, this.channel.getId());
            return;
        }
        ((MainActivity) this.rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
    }

    /**
     * Builds a plain-text share message from the title and a channel link and lets the user pick a
     * target app through the system chooser. It does nothing before the channel is loaded.
     */
    private void shareChannel() {
        if (this.channel != null) {
            String content = getResources().getString(R.string.share_message_channel, this.channel.getTitle(), "https://app.example/channel/" + this.channel.getId());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", content);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        }
    }

    /**
     * Shows a long toast with the offline tip only on WeakSignalStrength; the Unavailable state
     * gives no toast.
     */
    private void showNetworkToast() {
        if (AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            Toast.makeText(this.rootView.getContext(), R.string.network_status_offline_tip, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the info line or the price area according to the home type, and returns early when
     * detached or when channel is null. A homeType that neither contains "2B" or "2P" nor equals
     * "2C" leaves these views as they are.
     */
    private void bindProductInfo() {
        if (isAdded() && this.channel != null) {
            if (this.homeType.contains("2B")) {
                this.productLayout.setVisibility(View.GONE);
                this.infoText.setVisibility(View.VISIBLE);
                this.titleText.setText(this.client.getDisplayName());
                // A borrow quota of -1 hides the copy count.
                if (AppState.instance.getBorrowQuota() == -1) {
                    this.infoText.setVisibility(View.GONE);
                    return;
                }
                // With no assets loaded, the info text stays visible with its previous content.
                if (this.assets != null) {
                    // 99999 copies means unlimited lending
                    if (this.assets.getTotalCopy() == 99999) {
                        this.infoText.setVisibility(View.GONE);
                        return;
                    }
                    // Available copies are the total minus the borrowed count. A result of 0 or
                    // less shows the none-available text in the secondary colour instead.
                    int availableCopies = this.assets.getTotalCopy() - this.assets.getBorrowRecordCount();
                    if (availableCopies > 0) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        String availableLabel = getString(R.string.borrow_available) + " " + (this.assets.getTotalCopy() - this.assets.getBorrowRecordCount());
                        String totalLabel = " / " + getString(R.string.borrow_total) + " " + this.assets.getTotalCopy();
                        builder.append(totalLabel);
                        // The span is set over the total part
                        // first. Inserting the available label at 0 afterwards shifts the span, so
                        // only the total part keeps the secondary color. E.g. total 5 with 2
                        // borrowed shows the available label and 3, then "/ total 5" in the muted
                        // color.
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(ThemeUtils.getTheme() == 0 ? R.color.lightTextSecondary : R.color.darkTextSecondary, null)), 0, totalLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.insert(0, availableLabel);
                        this.infoText.setText(builder);
                        return;
                    }
                    this.infoText.setText(getString(R.string.borrow_none_available));
                    this.infoText.setTextColor(getResources().getColor(R.color.darkTextSecondary, null));
                    return;
                }
            } else {
                // "2P" hides the product area, the info line and the share button, and only sets
                // the toolbar title.
                if (this.homeType.contains("2P")) {
                    this.productLayout.setVisibility(View.GONE);
                    this.infoText.setVisibility(View.GONE);
                    this.shareButton.setVisibility(View.GONE);
                    this.titleText.setText(this.channel.getTitle());
                    return;
                }
                if (this.homeType.equals("2C")) {
                    this.titleText.setText(this.channel.getTitle());
                    this.infoText.setVisibility(View.GONE);
                    // An owned channel with a rental property, a rental sales item and exactly one
                    // product shows only the remaining time through showMemberPrice; other owned
                    // channels hide the product area. getProducts must be non-null when the first
                    // two checks pass.
                    if (Boolean.TRUE.equals(this.channel.isOwn())) {
                        if (this.channel.getRentalProperty() != null && Boolean.TRUE.equals(this.channel.isHasRentalSalesItem()) && this.channel.getProducts().size() == 1) {
                            this.productLayout.setVisibility(View.VISIBLE);
                            this.subscriptionLayout.setVisibility(View.GONE);
                            this.infoDivider.setVisibility(View.GONE);
                            this.priceValueContainer.setVisibility(View.GONE);
                            showMemberPrice();
                            return;
                        }
                        this.productLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Collect price labels per product kind
                    StringBuilder productPrices = new StringBuilder();
                    // Labels are appended per product, so several PRODUCT entries build one
                    // combined text, while productPrice and productOriginalPrice keep the values
                    // of the last PRODUCT. -1 marks a price that was not found.
                    StringBuilder episodePrices = new StringBuilder();
                    List<Product> products = this.channel.getProducts();
                    int productPrice;
                    int productOriginalPrice;
                    int rentPrice = -1;
                    int rentOriginalPrice;
                    if (products != null && !products.isEmpty()) {
                        productPrice = -1;
                        productOriginalPrice = -1;
                        rentOriginalPrice = -1;
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getProductKind() == ContentType.PRODUCT) {
                                productPrices.append(this.rootView.getContext().getString(R.string.channel_premium_price, products.get(i).getPoints()));
                                productOriginalPrice = products.get(i).getViewPoints();
                                productPrice = products.get(i).getPoints();
                            } else if (products.get(i).getProductKind() == ContentType.EPISODE) {
                                // Episode text uses the multi wording when the channel has more
                                // than one product and a pack sales item, and the single wording
                                // otherwise.
                                if (products.size() > 1 && Boolean.TRUE.equals(this.channel.isHasPackSalesItem())) {
                                    episodePrices.append(this.rootView.getContext().getString(R.string.episode_price_multi, products.get(i).getPoints()));
                                } else {
                                    episodePrices.append(this.rootView.getContext().getString(R.string.episode_price_single, products.get(i).getPoints()));
                                }
                            } else if (products.get(i).getProductKind() == ContentType.RENT) {
                                rentPrice = products.get(i).getPoints();
                                rentOriginalPrice = products.get(i).getViewPoints();
                            }
                        }
                    } else {
                        productPrice = -1;
                        productOriginalPrice = -1;
                        rentOriginalPrice = -1;
                    }
                    this.productLayout.setVisibility(View.VISIBLE);
                    // A rental property switches to the remaining-time display, and the divider is
                    // hidden when there is neither a pack sales item nor an episode price. Without
                    // a rental property, showPriceInfo shows the rent price, or hides the section
                    // when no RENT product was found.
                    if (this.channel.getRentalProperty() != null) {
                        this.subscriptionLayout.setVisibility(View.GONE);
                        if (!Boolean.TRUE.equals(this.channel.isHasPackSalesItem()) && TextUtils.isEmpty(episodePrices)) {
                            this.infoDivider.setVisibility(View.GONE);
                        } else {
                            this.infoDivider.setVisibility(View.VISIBLE);
                        }
                        showMemberPrice();
                    } else {
                        showPriceInfo(rentPrice, rentOriginalPrice);
                    }
                    if (Boolean.TRUE.equals(this.channel.isHasPackSalesItem())) {
                        this.productText.setText(productPrices);
                        // The original price is written to the second line only when it differs
                        // from the sale price; for example, 90 against 120 writes 120, and equal
                        // values hide the line.
                        if (productPrice != productOriginalPrice) {
                            this.productPriceText.setText(getString(R.string.channel_premium_price, productOriginalPrice));
                        } else {
                            this.productPriceText.setVisibility(View.GONE);
                        }
                    }
                    // With a single product or no pack sales item, the episode price takes the
                    // main product line; otherwise it goes to the separate episode line under the
                    // pack price.
                    if (!TextUtils.isEmpty(episodePrices)) {
                        if (products != null && products.size() == 1 || Boolean.FALSE.equals(this.channel.isHasPackSalesItem())) {
                            this.productText.setText(episodePrices);
                            this.episodeText.setVisibility(View.GONE);
                        } else {
                            this.episodeText.setText(episodePrices);
                            this.episodeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.episodeText.setVisibility(View.GONE);
                    }
                    // The price container hides when neither label was built.
                    if (productPrices.length() <= 0 && episodePrices.length() <= 0) {
                        this.priceValueContainer.setVisibility(View.GONE);
                        return;
                    }
                    this.priceValueContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Chooses the text, colour, enabled state and visibility of the action card, the purchase
     * layout and the borrow layout. It runs before setupPager in both load callbacks, because for
     * "2B" it sets channel ownership and isBorrowed, which the episode list page receives.
     */
    private void updateActionButtons() {
        if (this.channel == null) {
            this.purchaseLayout.setVisibility(View.GONE);
            this.actionCard.setVisibility(View.GONE);
            this.borrowLayout.setVisibility(View.GONE);
        } else if (this.homeType.contains("2B")) {
            this.borrowLayout.setVisibility(View.GONE);
            // A "2B" channel without a usable signal gets a disabled card with the failure text,
            // and no borrow check runs.
            if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
                boolean isBorrowed2 = false;
                // Scans the borrow records for the first one whose asset channel id matches this
                // channel. A match turns the card into an enabled return button and marks the
                // channel owned.
                if (!(this.borrowRecords == null || this.borrowRecords.getBorrowRecords().isEmpty())) {
                    int i = 0;
                    while (true) {
                        if (i >= this.borrowRecords.getBorrowRecords().size()) {
                            break;
                        } else if (this.borrowRecords.getBorrowRecords().get(i).getClientAsset().getChannelId() == this.channel.getClientAssets().getChannelId()) {
                            this.channel.setOwn(Boolean.TRUE);
                            this.borrowRecordId = this.borrowRecords.getBorrowRecords().get(i).getId();
                            this.actionText.setText(getString(R.string.return_text));
                            this.purchaseLayout.setVisibility(View.GONE);
                            this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.brandRed, null));
                            this.actionCard.setVisibility(View.VISIBLE);
                            this.actionCard.setEnabled(true);
                            this.isBorrowed = true;
                            isBorrowed2 = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                // With no match, the card reflects the copies left; with no assets, the card keeps
                // its previous state.
                if (!(this.assets == null || isBorrowed2)) {
                    updateBorrowButton(this.assets.getTotalCopy() - this.assets.getBorrowRecordCount());
                }
            } else {
                this.actionText.setText(getString(R.string.channel_failed));
                this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledDeep, null));
                this.actionCard.setEnabled(false);
            }
        } else if (this.homeType.contains("2P")) {
            this.borrowLayout.setVisibility(View.GONE);
            // Boolean.FALSE.equals treats a null ownership value like owned, so null falls through
            // to the disabled owned label below.
            if (Boolean.FALSE.equals(this.channel.isOwn())) {
                if (this.channel.isTrial()) {
                    this.actionText.setTextColor(ContextCompat.getColor(this.rootView.getContext(), R.color.brandRed));
                    this.actionText.setText(getString(R.string.action_trial));
                    this.purchaseLayout.setVisibility(View.GONE);
                    this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.whitebrandRed20, null));
                    this.actionCard.setVisibility(View.VISIBLE);
                    this.actionCard.setEnabled(false);
                    return;
                }
                // 0 and 8 are View.VISIBLE and View.GONE, so the purchase layout shows only for
                // channels with a free part.
                this.purchaseLayout.setVisibility(Boolean.TRUE.equals(this.channel.isHasFree()) ? 0 : 8);
                if (this.hasSubsPriceItem) {
                    this.actionText.setText(this.rootView.getContext().getString(R.string.program_play));
                    this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                    this.actionCard.setBackground(AppCompatResources.getDrawable(this.rootView.getContext(), R.drawable.bg_channel_action_strip));
                    this.actionCard.setVisibility(View.VISIBLE);
                    this.actionCard.setEnabled(true);
                    return;
                }
                this.actionText.setText(this.rootView.getContext().getString(R.string.channel_promo_program));
                this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledDeep, null));
                this.actionCard.setVisibility(View.VISIBLE);
                this.actionCard.setEnabled(false);
                return;
            }
            this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
            this.actionText.setText(this.rootView.getContext().getString(R.string.channel_owned_label));
            this.purchaseLayout.setVisibility(View.GONE);
            this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledDeep, null));
            this.actionCard.setVisibility(View.VISIBLE);
            this.actionCard.setEnabled(false);
        } else {
            // Remaining home types: trial channels hide the borrow layout, and others show it only
            // inside the sales region.
            this.actionCard.setVisibility(View.VISIBLE);
            if (this.channel.isTrial()) {
                this.borrowLayout.setVisibility(View.GONE);
            } else {
                this.borrowLayout.setVisibility(Boolean.TRUE.equals(this.channel.isInSalesRegion()) ? 0 : 8);
            }
            // An inactive channel gets a disabled card with the call-later text.
            if (this.channel.getActive()) {
                if (Boolean.FALSE.equals(this.channel.isOwn())) {
                    if (this.channel.isTrial()) {
                        this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                        this.actionText.setText(getString(R.string.action_trial));
                        this.purchaseLayout.setVisibility(View.GONE);
                        this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledDeep, null));
                        this.actionCard.setEnabled(false);
                        return;
                    }
                    this.purchaseLayout.setVisibility(Boolean.TRUE.equals(this.channel.isHasFree()) ? 0 : 8);
                    // With a pack sales item and products, the card is enabled with the label from
                    // getActionLabel; without products it is disabled. Both cases end with the
                    // brandRed background.
                    if (Boolean.TRUE.equals(this.channel.isHasPackSalesItem())) {
                        if (this.channel.getProducts() != null) {
                            this.actionText.setText(getActionLabel());
                            this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                            this.actionCard.setEnabled(true);
                        } else {
                            this.actionCard.setEnabled(false);
                            this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.brandRed, null));
                        }
                        this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.brandRed, null));
                        return;
                    }
                    this.actionText.setText(getString(R.string.channel_unavailable_single));
                    this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                    this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledDeep, null));
                    this.actionCard.setEnabled(false);
                    ImageViewCompat.setImageTintList(this.borrowIcon, ColorStateList.valueOf(ContextCompat.getColor(this.rootView.getContext(), R.color.disabledDeep)));
                    this.borrowText.setTextColor(getResources().getColor(R.color.disabledDeep, null));
                    return;
                }
                // Owned active channels keep a disabled card, labelled from getActionLabel when
                // products exist.
                if (this.channel.getProducts() != null) {
                    this.actionText.setText(getActionLabel());
                }
                this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                this.purchaseLayout.setVisibility(View.GONE);
                this.actionCard.setCardBackgroundColor(this.rootView.getContext().getColor(R.color.disabledDeep));
                this.actionCard.setEnabled(false);
            } else {
                this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
                this.actionText.setText(getString(R.string.channel_call_later));
                this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledDeep, null));
                this.actionCard.setEnabled(false);
            }
        }
    }

    /**
     * Picks the label from the rental sales flag and the product count. For example, a rental
     * channel with three products gets the combo purchase label, and one with one product or none
     * gets the single label.
     */
    private String getActionLabel() {
        if (!Boolean.TRUE.equals(this.channel.isHasRentalSalesItem())) {
            return this.rootView.getContext().getString(R.string.channel_call_later);
        }
        if (this.channel.getProducts() == null || this.channel.getProducts().size() <= 1) {
            return this.rootView.getContext().getString(R.string.channel_action_purchase_single);
        }
        return this.rootView.getContext().getString(R.string.channel_action_purchase_combo);
    }

    /**
     * Sets the borrow card from the copy count. A total of 99999 shows the plain borrow label.
     * Copies left show the label with the count, so a total of 5 with 2 borrowed gives the label
     * followed by "(3)". None left disables the card.
     */
    private void updateBorrowButton(int availableCopies) {
        if (this.assets.getTotalCopy() == 99999) {
            this.actionText.setText(getString(R.string.borrow_text));
            this.actionCard.setEnabled(true);
            this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.brandRed, null));
        } else if (this.assets.getTotalCopy() - this.assets.getBorrowRecordCount() > 0) {
            this.actionText.setText(getString(R.string.borrow_text) + "(" + availableCopies + ")");
            this.actionCard.setEnabled(true);
            this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.brandRed, null));
        } else {
            this.actionText.setText(getString(R.string.loan_text));
            this.actionText.setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
            this.actionCard.setCardBackgroundColor(getResources().getColor(R.color.disabledMuted, null));
            this.actionCard.setEnabled(false);
        }
        this.actionCard.setVisibility(View.VISIBLE);
        this.purchaseLayout.setVisibility(View.VISIBLE);
        // Also marks the channel as neither owned nor borrowed, undoing an earlier match from the
        // borrow records.
        this.channel.setOwn(Boolean.FALSE);
        this.isBorrowed = false;
    }

    /**
     * Runs on each load; setting the listener again replaces the earlier one.
     */
    private void setupSwipeRefresh() {
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                ChannelFragment.this.onRefresh();
            }
        });
    }

    /**
     * Stops the spinner 1.5 seconds later, whether or not the load has finished.
     */
    private void scheduleAutoRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChannelFragment.this.stopRefreshing();
            }
        }, 1500L);
    }

    private void stopRefreshing() {
        this.refreshLayout.setRefreshing(false);
    }

    /**
     * Pads the pager's bottom by the header's measured height, then resizes the header. The
     * callbacks post this so that heights come from a finished layout. onChannelReady uses
     * updatePagerPadding for the same steps.
     */
    private void refreshPagerPadding() {
        this.pagerHeight = this.headerLayout.getHeight();
        this.viewPager.setPadding(0, 0, 0, this.pagerHeight);
        adjustHeaderHeight();
    }

    private void updatePagerPadding() {
        this.pagerHeight = this.headerLayout.getHeight();
        this.viewPager.setPadding(0, 0, 0, this.pagerHeight);
        adjustHeaderHeight();
    }

    /**
     * Sizes the cover to a 16:9 box of the screen width, and the collapsing toolbar to 130 dp plus
     * the cover plus the measured text heights. It does nothing when detached.
     */
    private void adjustHeaderHeight() {
        if (getActivity() != null) {
            FrameLayout coverContainer = (FrameLayout) this.rootView.findViewById(R.id.image_container);
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) coverContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Integer division comes first: a 1080-pixel-wide screen gives 1080 / 16 = 67, times 9
            // = 603 pixels.
            int coverHeight = params.height = displayMetrics.widthPixels / 16 * 9;
            coverContainer.setLayoutParams(params);
            // Each text's height is its line count times the font's top-to-bottom span, so the
            // result depends on the text having been laid out.
            int titleHeight = this.nameText.getLineCount() * ((int) (this.nameText.getPaint().getFontMetrics().bottom - this.nameText.getPaint().getFontMetrics().top));
            int descriptionHeight = this.descriptionText.getLineCount() * ((int) (this.descriptionText.getPaint().getFontMetrics().bottom - this.descriptionText.getPaint().getFontMetrics().top));
            int textHeight;
            if (this.homeType.contains("2B")) {
                int infoHeight = this.infoText.getLineCount() * ((int) (this.infoText.getPaint().getFontMetrics().bottom - this.infoText.getPaint().getFontMetrics().top));
                textHeight = titleHeight + descriptionHeight + infoHeight;
            } else if (this.homeType.contains("2P")) {
                textHeight = titleHeight + descriptionHeight;
            } else {
                int productHeight = this.productText.getLineCount() * ((int) (this.productText.getPaint().getFontMetrics().bottom - this.productText.getPaint().getFontMetrics().top));
                // A page with no product text subtracts 32 dp from the text height instead of
                // adding a product row.
                if (productHeight == 0) {
                    textHeight = titleHeight + descriptionHeight - (int) (getResources().getDisplayMetrics().density * 32.0f);
                } else {
                    textHeight = titleHeight + descriptionHeight + productHeight;
                }
            }
            // For example, density 3.0, a cover of 603 and text of 200 give 390 + 603 + 200 = 1193
            // pixels.
            int headerHeight = (int) (getResources().getDisplayMetrics().density * 130.0f + coverHeight + textHeight);
            FrameLayout toolbarLayout = (FrameLayout) this.rootView.findViewById(R.id.collapsible_toolbar);
            AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            toolbarParams.height = headerHeight;
            toolbarLayout.setLayoutParams(toolbarParams);
        }
    }

    /**
     * Sets the analytics screen name for the given page of this channel. The first segment and the
     * area or client name depend on the home type. It does nothing before the channel loads.
     */
    private void trackPageExit(int index, String homeType) {
        String section;
        if (this.channel != null) {
            // Page 0 and the other pages get different section labels inside the screen path.
            if (index == 0) {
                section = "\u7c21\u4ecb";
            } else {
                section = "\u76ee\u9304";
            }
            if (homeType.contains("2C")) {
                AnalyticsTracker.INSTANCE.setScreen("\u5167\u5bb9/" + section + "/" + this.channel.getTitle());
            } else if (homeType.contains("2P")) {
                AnalyticsTracker.INSTANCE.setScreen("\u8a02\u95b1/" + this.areaTitle + "/\u5167\u5bb9/" + section + "/" + this.channel.getTitle());
            } else if (homeType.contains("2B")) {
                AnalyticsTracker.INSTANCE.setScreen("\u501f\u807d/" + this.client.getDisplayName() + "/\u5167\u5bb9/" + section + "/" + this.channel.getTitle());
            }
        }
    }

    /**
     * Builds the same path as trackPageExit but sets it as the default screen.
     */
    private void trackContentView(int index, String homeType) {
        String section;
        if (this.channel != null) {
            if (index == 0) {
                section = "\u7c21\u4ecb";
            } else {
                section = "\u76ee\u9304";
            }
            if (homeType.contains("2C")) {
                AnalyticsTracker.INSTANCE.setDefaultScreen("\u5167\u5bb9/" + section + "/" + this.channel.getTitle());
            } else if (homeType.contains("2P")) {
                // When no area title was passed, the name comes from the locally cached home of
                // the channel's first area, and it is kept for later calls.
                if (this.areaTitle == null && this.channel.getAreas() != null) {
                    this.areaTitle = new LocalCacheStore().loadSubsHome(JinFMApplication.getInstance(), String.valueOf(this.channel.getAreas().get(0))).getDisplayName();
                }
                AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a02\u95b1/" + this.areaTitle + "/\u5167\u5bb9/" + section + "/" + this.channel.getTitle());
            } else if (homeType.contains("2B")) {
                AnalyticsTracker.INSTANCE.setDefaultScreen("\u501f\u807d/" + this.client.getDisplayName() + "/\u5167\u5bb9/" + section + "/" + this.channel.getTitle());
            }
        }
    }

    /**
     * Logs a screen-view course event with the category, grouping, channel and author. Missing
     * category or author values become empty strings.
     */
    private void trackScreenView(String homeType) {
        if (this.channel != null) {
            if (homeType.contains("2C")) {
                AnalyticsTracker.INSTANCE.logCategoryCourse(GaDefaultEvent.DefaultEventCategory.CourseEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppStore, new GaCat.Event.CustomEvent(this.channel.getCategoryId() != null ? String.valueOf(this.channel.getCategoryId()) : "", this.channel.getCategoryTitle() != null ? this.channel.getCategoryTitle() : ""), ""), new GaCourse(GroupingType.getGroupingName(this.channel.getGrouping()), "", this.channelId, this.channel.getTitle(), this.channel.getAuthor() != null ? this.channel.getAuthor().getTitle() : ""), homeType);
            } else if (homeType.contains("2P")) {
                if (this.areaTitle == null && this.channel.getAreas() != null) {
                    this.areaTitle = new LocalCacheStore().loadSubsHome(JinFMApplication.getInstance(), String.valueOf(this.channel.getAreas().get(0))).getDisplayName();
                }
                AnalyticsTracker.INSTANCE.logCategoryCourse(GaDefaultEvent.DefaultEventCategory.CourseEventBySubscribe, new GaEvent(GaEvent.EventName.ScreenView, null, this.areaTitle), new GaCat(GaCat.AppSection.AppSubscribe, new GaCat.Event.CustomEvent(this.channel.getCategoryId() != null ? String.valueOf(this.channel.getCategoryId()) : "", this.channel.getCategoryTitle() != null ? this.channel.getCategoryTitle() : ""), ""), new GaCourse(GroupingType.getGroupingName(this.channel.getGrouping()), "", this.channelId, this.channel.getTitle(), this.channel.getAuthor() != null ? this.channel.getAuthor().getTitle() : ""), homeType);
            } else {
                if (homeType.contains("2B")) {
                    AnalyticsTracker.INSTANCE.logCategoryCourse(GaDefaultEvent.DefaultEventCategory.CourseEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, this.client.getDisplayName()), new GaCat(GaCat.AppSection.AppLibrary, new GaCat.Event.CustomEvent(this.channel.getCategoryId() != null ? String.valueOf(this.channel.getCategoryId()) : "", this.channel.getCategoryTitle() != null ? this.channel.getCategoryTitle() : ""), ""), new GaCourse(GroupingType.getGroupingName(this.channel.getGrouping()), "", this.channelId, this.channel.getTitle(), this.channel.getAuthor() != null ? this.channel.getAuthor().getTitle() : ""), homeType);
                }
            }
        }
    }

    /**
     * Navigates back first, then after 500 ms lets HomeFragment select the channel's first area,
     * giving the back navigation time to finish.
     */
    public void openPlayer() {
        HomeFragment.getInstance().skipNavigate = true;
        ((MainActivity) this.rootView.getContext()).navigateBack(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChannelFragment.this.playFirstProgram();
            }
        }, 500L);
    }

    public void markPurchaseCompleted() {
        this.purchaseCompleted = true;
    }

    /**
     * Requires rentalProperty to be non-null; both callers check it first.
     */
    private void showMemberPrice() {
        this.priceLayout.setVisibility(View.VISIBLE);
        this.priceLabel.setText(getString(R.string.remaining));
        if (CacheManagerKt.isChannelRented(String.valueOf(this.channel.getId()))) {
            // A locally rented channel counts down from the end of its viewing period, and any other
            // from the end of its service period.
            this.priceValue.setText(DateUtils.getRemainingText(this.rootView.getContext(), this.channel.getRentalProperty().getEndLookingTime()));
            return;
        }
        this.priceValue.setText(DateUtils.getRemainingText(this.rootView.getContext(), this.channel.getRentalProperty().getLastServiceTime()));
    }

    /**
     * Shows a blocking status dialog, then checks the login of a logged-in user. A valid or failed
     * check continues with handleDialogResult, and an expired one only closes the dialog.
     * Logged-out users go straight on, and purchaseGift and openPurchaseSheet send them to the
     * member page.
     */
    public void requestPurchase(int dialogType) {
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
        // Replaces any earlier status dialog, so only one is shown.
        this.statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
        this.statusDialog.show(((MainActivity) this.rootView.getContext()).getSupportFragmentManager(), "Dialog");
        if (JinFMApplication.getCurrentUser() != null) {
            new LoginChecker().check(getActivity(), new LoginChecker.LoginCallback() {
                @Override
                public void onValid() {
                    ChannelFragment.this.handleDialogResult(dialogType);
                }

                @Override
                public void onExpired() {
                    if (ChannelFragment.this.statusDialog != null) {
                        ChannelFragment.this.statusDialog.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onFailed() {
                    ChannelFragment.this.handleDialogResult(dialogType);
                }
            });
            return;
        }
        handleDialogResult(dialogType);
    }

    /**
     * Logs a gift click, records the page exit and, for a logged-in user, opens the purchase sheet
     * in gift mode with 1002 and range -1. Other users go to the member page.
     */
    private void purchaseGift() {
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
        AnalyticsTracker.INSTANCE.logCategoryCourse(GaDefaultEvent.DefaultEventCategory.CourseEvent, new GaEvent(GaEvent.EventName.ClickItem, null, null, "\u8d08\u9001\u670b\u53cb"), new GaCat(GaCat.AppSection.AppStore, new GaCat.Event.CustomEvent(this.channel.getCategoryId() != null ? String.valueOf(this.channel.getCategoryId()) : "", this.channel.getCategoryTitle() != null ? this.channel.getCategoryTitle() : ""), ""), new GaCourse(GroupingType.getGroupingName(this.channel.getGrouping()), "", this.channelId, this.channel.getTitle(), this.channel.getAuthor() != null ? this.channel.getAuthor().getTitle() : ""), "2C");
        trackPageExit(this.currentTabIndex, this.homeType);
        if (JinFMApplication.getCurrentUser() != null) {
            this.purchaseSheet = ChannelBottomSheet.newInstance(this.channel.getId(), 1002, -1, false, this.homeType);
            this.purchaseSheet.setListener((selected, list, quantity) -> onGiftSelected(selected, list, quantity));
            this.purchaseSheet.show(getChildFragmentManager(), "purchase bottom sheet");
            return;
        }
        ((MainActivity) this.rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
    }

    /**
     * Shows a processing dialog and reloads properties; GiftCouponListener receives the chosen
     * e-mail list.
     */
    private void onGiftSelected(boolean isSelected, List<String> emailList, int quantity) {
        showStatusDialog(3, "");
        AnalyticsTracker.INSTANCE.setScreen("\u514c\u63db\u5167\u5bb9/\u8d08\u79ae/" + this.channel.getTitle());
        // Clearing trackPageChange makes the next page change skip the exit log.
        this.trackPageChange = false;
        trackContentView(this.currentTabIndex, this.homeType);
        PropertyLoader loader = new PropertyLoader();
        loader.setLoadCallback(new GiftCouponListener(this, emailList));
        loader.loadProperties(true);
    }

    /**
     * For a logged-in user, opens the self-use purchase sheet with 1000, passing the episode range
     * selection when the episode page exists.
     */
    private void openPurchaseSheet() {
        if (!isAdded()) {
            return;
        }
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
        trackPageExit(this.currentTabIndex, this.homeType);
        if (JinFMApplication.getCurrentUser() != null) {
            int selectedRange = 0;
            boolean isReversed = false;
            // Range data comes from the episode list tab only if that page is instantiated.
            // Otherwise the sheet gets range 0 in forward order.
            if (!(this.pagerAdapter == null || !(this.pagerAdapter.getFragment(1) instanceof EpisodeListFragment) || ((EpisodeListFragment) this.pagerAdapter.getFragment(1)).rangeAdapter == null)) {
                selectedRange = ((EpisodeListFragment) this.pagerAdapter.getFragment(1)).rangeAdapter.getSelectedPosition();
                isReversed = ((EpisodeListFragment) this.pagerAdapter.getFragment(1)).rangeAdapter.isReversed();
            }
            this.purchaseSheet = ChannelBottomSheet.newInstance(this.channel.getId(), 1000, selectedRange, isReversed, this.homeType);
            this.purchaseSheet.setListener((selected, list, quantity) -> onSelfUseSelected(selected, list, quantity));
            this.purchaseSheet.show(getChildFragmentManager(), "purchase bottom sheet");
            return;
        }
        ((MainActivity) this.rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
    }

    /**
     * When the user chose to buy and holds an id token, properties reload and RentDialogListener
     * gets the quantity. Otherwise the screen is logged as the self-use redeem page.
     */
    private void onSelfUseSelected(boolean isSelected, List<String> receiptList, int quantity) {
        if (isSelected) {
            showStatusDialog(4, "");
            if (!(JinFMApplication.getCurrentUser() == null || JinFMApplication.getCurrentUser().getIdToken() == null)) {
                PropertyLoader loader = new PropertyLoader();
                loader.setLoadCallback(new RentDialogListener(this, quantity));
                loader.loadProperties(true);
                return;
            }
        }
        AnalyticsTracker.INSTANCE.setScreen("\u514c\u63db\u5167\u5bb9/\u81ea\u7528/" + this.channel.getTitle());
        this.trackPageChange = false;
        trackContentView(this.currentTabIndex, this.homeType);
    }

    /**
     * After the rent dialog's positive button, shows the RENT product's viewing limit as a
     * duration and reloads properties. 0 is shown when no RENT product exists.
     */
    public void refreshRentPrice() {
        if (this.purchaseCompleted) {
            int remaining = findProduct(ContentType.RENT) != null ? findProduct(ContentType.RENT).getRentalViewingLimited().intValue() : 0;
            this.priceValue.setText(DateUtils.getDurationText(this.rootView.getContext(), remaining));
            new PropertyLoader().loadProperties(true);
        }
    }

    /**
     * Refreshes after the channel leaves the library: it reloads the borrow data, refreshes
     * episode flags and clears trackPageChange, as a successful borrow does.
     */
    public void removeFromLibrary() {
        showStatusDialog(3, "");
        if (this.channel != null) {
            this.channel.setHomeType(JinFMApplication.buildTrackingKey(""));
        }
        loadChannelWithClient();
        ((MainActivity) this.rootView.getContext()).getPlayerController().updateEpisodeFlag(-1, true);
        this.trackPageChange = false;
    }

    /**
     * Returns the episode page at position 1 if the adapter holds it, and null otherwise.
     */
    public Fragment getCurrentFragment() {
        if (this.pagerAdapter != null) {
            return this.pagerAdapter.getFragment(1);
        }
        return null;
    }

    /**
     * 1002 leads to the gift sheet, 1003 to the subscription page, and any other value to the
     * self-use purchase sheet.
     */
    private void handleDialogResult(int type) {
        if (type == 1002) {
            purchaseGift();
        } else if (type == 1003) {
            openEpisodeSheet();
        } else {
            openPurchaseSheet();
        }
    }

    /**
     * -1 for both values means no RENT product, which hides the section. Otherwise the price
     * shows, with the original price added when it differs.
     */
    private void showPriceInfo(int price, int originalPrice) {
        this.priceLayout.setVisibility(View.GONE);
        if (price == -1 && originalPrice == -1) {
            this.infoDivider.setVisibility(View.GONE);
            this.subscriptionLayout.setVisibility(View.GONE);
            return;
        }
        this.infoDivider.setVisibility(View.VISIBLE);
        this.subscriptionLayout.setVisibility(View.VISIBLE);
        this.subscriptionPrice.setText(this.rootView.getContext().getString(R.string.channel_premium_price, price));
        if (price != originalPrice) {
            this.subscriptionOldPrice.setVisibility(View.VISIBLE);
            this.subscriptionOldPrice.setText(getString(R.string.channel_premium_price, originalPrice));
            return;
        }
        this.subscriptionOldPrice.setVisibility(View.GONE);
    }

    /**
     * Returns the last product of the given kind, because the loop keeps going after a match. It
     * returns null when there is no match or the list is null.
     */
    public Product findProduct(ContentType target) {
        List<Product> products = this.channel.getProducts();
        Product matched = null;
        if (products != null) {
            for (int i = 0; i < this.channel.getProducts().size(); i++) {
                if (this.channel.getProducts().get(i).getProductKind() == target) {
                    matched = this.channel.getProducts().get(i);
                }
            }
        }
        return matched;
    }

    /**
     * Starts playing the channel with -1 as the episode argument and switches to the episode tab.
     * It is skipped when the channel is missing or its title is empty.
     */
    private void openChannelPage() {
        if (this.channel != null && !this.channel.getTitle().isEmpty()) {
            ((MainActivity) this.rootView.getContext()).getPlayerController().playEpisode(String.valueOf(this.channel.getId()), String.valueOf(-1), true, this.homeType);
            this.tabLayout.getTabAt(1).select();
        }
    }

    /**
     * Launches the business member activity with request code 2000 through the activity, so the
     * result goes to the activity. The parameter carries the theme, installation and app set ids,
     * the account id, client details, library credentials and analytics context.
     */
    private void openBusinessMember() {
        if (getActivity() == null) {
            return;
        }
        this.trackPageChange = false;
        Intent intent = new Intent(getActivity(), BusinessMemberActivity.class);
        Bundle bundle = new Bundle();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
        bundle.putSerializable("BusinessMemberParameter", new BusinessMemberParameter("Bundle_API_Prod", ThemeUtils.getTheme() == 0 ? "Bundle_Theme_Light" : "Bundle_Theme_Dark", JinFMApplication.getInstance().getInstallationId(), JinFMApplication.getInstance().getAppSetId(), JinFMApplication.getAccountIdValue(), this.client.getClientId(), this.client.getDisplayName(), buildLibraryCredentials(), analyticsTracker.getDefaultScreen(), analyticsTracker.getAuthType()));
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 2000);
    }

    /**
     * Builds one entry per client credential, keeping its source type and using an empty string
     * when its UId is empty.
     */
    private ArrayList<LibraryCredential> buildLibraryCredentials() {
        ArrayList<LibraryCredential> list = new ArrayList<>();
        for (int i = 0; i < this.client.getCredentials().size(); i++) {
            if (!TextUtils.isEmpty(this.client.getCredentials().get(i).getUId())) {
                list.add(new LibraryCredential(SourceType.from(this.client.getCredentials().get(i).getType()), this.client.getCredentials().get(i).getUId()));
            } else {
                list.add(new LibraryCredential(SourceType.from(this.client.getCredentials().get(i).getType()), ""));
            }
        }
        return list;
    }

    /**
     * Holds two fixed pages rebuilt from the current channel; fragments are created through
     * getItem and tracked while attached.
     */
    class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Lets the fragment reach the live page fragments by position.
         */
        private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ProductSummaryFragment.newInstance(ChannelFragment.this.homeType, ChannelFragment.this.channel);
            }
            if (position != 1) {
                return null;
            }
            // Records the header height once layout has run after the episode page is requested.
            ChannelFragment.this.headerLayout.post(new Runnable() {
                @Override
                public final void run() {
                    ChannelPagerAdapter.this.updatePagerHeight();
                }
            });
            if (ChannelFragment.this.homeType.contains("2P")) {
                return EpisodeListFragment.newInstance(ChannelFragment.this.homeType, ChannelFragment.this.channel);
            }
            // Only the "2B" list receives the borrow state.
            if (ChannelFragment.this.homeType.contains("2B")) {
                return EpisodeListFragment.newInstance(ChannelFragment.this.homeType, ChannelFragment.this.channel, ChannelFragment.this.isBorrowed);
            }
            return EpisodeListFragment.newInstance(ChannelFragment.this.homeType, ChannelFragment.this.channel);
        }

        private void updatePagerHeight() {
            ChannelFragment.this.pagerHeight = ChannelFragment.this.headerLayout.getHeight();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged recreates both pages from the
            // current channel.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an existing fragment, which is cached the same way as a
            // new one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            this.fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            this.fragmentCache.remove(position);
        }

        /**
         * Returns null for a page that is not instantiated.
         */
        public Fragment getFragment(int position) {
            return this.fragmentCache.get(position);
        }
    }

    /**
     * Asks the presenter for the client's borrow data for this channel; it does nothing without a
     * client. The presenter is created lazily if onViewCreated has not made one.
     */
    public void loadChannelWithClient() {
        if (this.client != null) {
            if (this.channelPresenter == null) {
                this.channelPresenter = new ChannelPresenter(getContext(), this);
            }
            this.channelPresenter.fetchBorrowRecords(this.rootView.getContext(), this.client.getClientId(), this.channelId, JinFMApplication.getInstance().getInstallationId(), this.homeType);
        }
    }

    /**
     * Reads the channel id from the arguments again on each call, using "" when there are none.
     */
    public void loadChannel() {
        this.channelId = getArguments() != null ? getArguments().getString("ChannelId") : "";
        if (this.channelPresenter == null) {
            this.channelPresenter = new ChannelPresenter(getContext(), this);
        }
        this.channelPresenter.fetchChannel(this.rootView.getContext(), this.channelId, this.homeType);
    }

    @Override
    public void onChannelReady(Channel channelData) {
        // Null data keeps the channel already shown.
        if (channelData != null) {
            this.channel = channelData;
        }
        bindChannelInfo();
        bindProductInfo();
        // The order matters: updateActionButtons sets ownership before the pager is built, and the
        // cover and tracking use the bound channel.
        updateActionButtons();
        setupSwipeRefresh();
        setupPager();
        loadCover();
        scheduleAutoRefresh();
        trackContentView(this.currentTabIndex, this.homeType);
        if (this.trackPageChange) {
            trackScreenView(this.homeType);
        }
        // Padding is computed after layout, because it uses header heights.
        this.rootView.post(new Runnable() {
            @Override
            public final void run() {
                ChannelFragment.this.updatePagerPadding();
            }
        });
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Follows the same flow as onChannelReady after storing the borrow records and assets that
     * bindProductInfo and updateActionButtons read. The records and assets are replaced even when
     * null.
     */
    @Override
    public void onDataLoaded(Channel channelData, BorrowRecords records, ClientAssets assetsData) {
        this.borrowRecords = records;
        this.assets = assetsData;
        if (channelData != null) {
            this.channel = channelData;
        }
        bindChannelInfo();
        bindProductInfo();
        updateActionButtons();
        setupSwipeRefresh();
        setupPager();
        loadCover();
        scheduleAutoRefresh();
        trackContentView(this.currentTabIndex, this.homeType);
        if (this.trackPageChange) {
            trackScreenView(this.homeType);
        }
        this.rootView.post(new Runnable() {
            @Override
            public final void run() {
                ChannelFragment.this.refreshPagerPadding();
            }
        });
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Maps the borrow response code to a status dialog. 200 reloads and refreshes episode flags.
     * 402, 403, 409 and 401 get their own failure texts, and any other code gets the general
     * failure.
     */
    @Override
    public void onBorrowResult(int response) {
        if (this.channel != null) {
            this.channel.setHomeType(JinFMApplication.buildTrackingKey(""));
        }
        if (response == 200) {
            showStatusDialog(2000, "");
            loadChannelWithClient();
            ((MainActivity) this.rootView.getContext()).getPlayerController().updateEpisodeFlag(-1, true);
            this.trackPageChange = false;
        } else if (response == 402) {
            showStatusDialog(2005, "");
        } else if (response == 403) {
            showStatusDialog(2002, "");
        } else if (response == 409) {
            showStatusDialog(2003, "");
        } else if (response == 401) {
            // 401 also clears the presenter's local cache before its dialog.
            this.channelPresenter.clearLocalCache();
            showStatusDialog(2004, "");
        } else {
            showStatusDialog(2001, "");
        }
    }

    /**
     * A successful return reloads, updates episode flags and forgets the borrow record id; a
     * failure only shows the failure dialog.
     */
    @Override
    public void onReturnResult(Boolean success) {
        if (success.booleanValue()) {
            showStatusDialog(4000, "");
            loadChannelWithClient();
            ((MainActivity) this.rootView.getContext()).getPlayerController().updateEpisodeFlag(-1, false);
            this.trackPageChange = false;
            this.borrowRecordId = -1;
            return;
        }
        showStatusDialog(4001, "");
    }

    // Accessors for the listeners of this package (RentDialogListener, ProductDialogListener,
    // GiftCouponListener and the gift coupon callbacks).
    static StatusDialog getStatusDialog(ChannelFragment fragment) {
        return fragment.statusDialog;
    }

    static View getRootView(ChannelFragment fragment) {
        return fragment.rootView;
    }

    static Channel getChannel(ChannelFragment fragment) {
        return fragment.channel;
    }

    /**
     * This method and openConfirmDialog let listener classes in this package open the private
     * dialogs.
     */
    static void openRentDialog(ChannelFragment fragment) {
        fragment.showRentDialog();
    }

    static void openConfirmDialog(ChannelFragment fragment) {
        fragment.showConfirmDialog();
    }

    /**
     * Confirms getting a free item; the negative button only closes the status dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Dark);
        } else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Light);
        }
        builder.setTitle(getString(R.string.program_confirm_get_free)).setMessage(getString(R.string.program_confirm_get_free_desc));
        builder.setPositiveButton(getString(R.string.dialog_get_free), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ChannelFragment.this.onConfirmDialogPositive(dialogInterface, which);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ChannelFragment.this.onConfirmDialogNegative(dialogInterface, which);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                ChannelFragment.this.styleConfirmDialog(dialog, dialogInterface);
            }
        });
        dialog.show();
    }

    /**
     * Shows a processing dialog and, for a logged-in user with an id token, loads properties with
     * ProductDialogListener.
     */
    private void onConfirmDialogPositive(DialogInterface dialog, int which) {
        showStatusDialog(4, "");
        if (!(JinFMApplication.getCurrentUser() == null || JinFMApplication.getCurrentUser().getIdToken() == null)) {
            PropertyLoader loader = new PropertyLoader();
            loader.setLoadCallback(new ProductDialogListener(this));
            loader.loadProperties(true);
        }
    }

    private void onConfirmDialogNegative(DialogInterface dialog, int which) {
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
    }

    private void styleConfirmDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
        } else if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
        }
    }

    /**
     * Requires a RENT product, since findProduct's result is dereferenced.
     */
    private void showRentDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Dark);
        } else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Light);
        }
        builder.setTitle(getString(R.string.channel_rental_title));
        // The limit is divided by 60 with integer division, so 7200 gives 120.
        builder.setMessage(getString(R.string.channel_rental_message, findProduct(ContentType.RENT).getRentalViewingLimited().intValue() / 60));
        builder.setPositiveButton(getString(R.string.browse_text), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ChannelFragment.this.onRentPositive(dialogInterface, which);
            }
        });
        builder.setNegativeButton(getString(R.string.open_browser), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ChannelFragment.this.onRentNegative(dialogInterface, which);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                ChannelFragment.this.styleRentDialog(dialog, dialogInterface);
            }
        });
        dialog.show();
    }

    /**
     * Lets refreshRentPrice act afterwards.
     */
    private void onRentPositive(DialogInterface dialog, int which) {
        markPurchaseCompleted();
    }

    /**
     * The negative button closes the player through MainActivity while attached.
     */
    private void onRentNegative(DialogInterface dialog, int which) {
        if (isAdded() && getActivity() != null) {
            ((MainActivity) getActivity()).closePlayer();
        }
    }

    private void styleRentDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.whitebrandRed20, null));
            return;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.brandRed, null));
    }

    /**
     * Opens the subscription page for the numeric prefix of homeType and reloads when that page
     * calls back.
     */
    private void openEpisodeSheet() {
        if (this.statusDialog != null) {
            this.statusDialog.dismissAllowingStateLoss();
        }
        this.trackPageChange = false;
        // The id is the text before the last "-", so "12-2P" gives 12. A homeType without "-"
        // makes substring throw, so this path needs that form.
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment().newInstance(1, Integer.parseInt(this.homeType.substring(0, this.homeType.lastIndexOf("-"))));
        subscriptionFragment.setListener(() -> reloadChannelAndPrice());
        ((MainActivity) this.rootView.getContext()).showFragmentIfResumed(subscriptionFragment);
    }

    /**
     * Reloads the channel and refreshes the episode flags of the player controller.
     */
    private void reloadChannelAndPrice() {
        loadChannel();
        ((MainActivity) this.rootView.getContext()).getPlayerController().updateEpisodeFlag(-1, true);
    }

    /**
     * When isCancelled is true, the status dialog closes and an error dialog explains the library
     * problem, with a bookmark option. Otherwise the business member screen opens again.
     */
    public void showLibraryCredentials(int credentialIndex, boolean isCancelled) {
        if (isCancelled) {
            if (this.statusDialog != null) {
                this.statusDialog.dismissAllowingStateLoss();
            }
            AlertDialog.Builder builder = ThemeUtils.getTheme() == 0 ? new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Dark) : new AlertDialog.Builder(this.rootView.getContext(), R.style.AppCompatAlertDialogStyle_Light);
            List<ClientCredentials> credentials = this.client.getCredentials();
            if (credentials != null) {
                // -1 asks for the first credential whose type equals the app version code. If none
                // matches, credentialIndex remains -1.
                if (credentialIndex == -1) {
                    for (int i = 0; i < credentials.size(); i++) {
                        if (credentials.get(i).getType() == JinFMApplication.getVersionCode()) {
                            credentialIndex = i;
                            break;
                        }
                    }
                }
                // The matching credential supplies the title and message; with no match or no
                // credentials, the generic library error texts are used.
                if (credentialIndex != -1) {
                    builder.setTitle(credentials.get(credentialIndex).getErrorTitle());
                    builder.setMessage(credentials.get(credentialIndex).getErrorMessage());
                } else {
                    builder.setTitle(R.string.library_api_error_title);
                    builder.setMessage(R.string.library_api_error_message);
                }
            } else {
                builder.setTitle(R.string.library_api_error_title);
                builder.setMessage(R.string.library_api_error_message);
            }
            builder.setPositiveButton(R.string.cancel, null);
            builder.setNeutralButton(R.string.bookmark, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    ChannelFragment.this.onCredentialSelected(dialogInterface, which);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    ChannelFragment.this.styleLibraryDialog(dialog, dialogInterface);
                }
            });
            dialog.show();
            return;
        }
        openBusinessMember();
    }

    /**
     * Opens the bookmark request page built from the home type and the client's name and
     * description.
     */
    private void onCredentialSelected(DialogInterface dialog, int which) {
        BookmarkRequest bookmarkRequest = new BookmarkRequest();
        ((MainActivity) this.rootView.getContext()).showFragmentIfResumed(bookmarkRequest.build(this.homeType, this.client.getDisplayName(), this.client.getDescription()));
    }

    private void styleLibraryDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.brandRed, null));
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(this.rootView.getContext().getResources().getColor(R.color.brandRed, null));
            return;
        }
        if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.whitebrandRed20, null));
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(this.rootView.getContext().getResources().getColor(R.color.whitebrandRed20, null));
        }
    }

    /**
     * Closes any current status dialog and shows the one for type; it does nothing when detached.
     * Type 3 shows the caller's message, 4 the process_gift_title text, 2000 to 2005 borrow
     * results, and 4000 and 4001 return results.
     */
    public void showStatusDialog(int type, String message) {
        if (isAdded()) {
            if (this.statusDialog != null) {
                this.statusDialog.dismissAllowingStateLoss();
            }
            switch (type) {
                case 3:
                    this.statusDialog = StatusDialog.newInstance(8, 0, message, true, false);
                    break;
                case 4:
                    this.statusDialog = StatusDialog.newInstance(type, getString(R.string.process_gift_title), false);
                    break;
                case 2000:
                    this.statusDialog = StatusDialog.newInstance(8, getString(R.string.borrow_successful), true);
                    break;
                case 2001:
                    this.statusDialog = StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, getString(R.string.borrow_failed_general), false, true);
                    break;
                case 2002:
                    this.statusDialog = StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, getString(R.string.borrow_failed_unavailable), false, true);
                    break;
                case 2003:
                    this.statusDialog = StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, getString(R.string.borrow_failed_saturated), false, true);
                    break;
                case 2004:
                    this.statusDialog = StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, getString(R.string.borrow_failed_expired), false, true);
                    break;
                case 2005:
                    this.statusDialog = StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, getString(R.string.borrow_failed_owned), false, true);
                    break;
                case 4000:
                    this.statusDialog = StatusDialog.newInstance(8, getString(R.string.return_successful), true);
                    break;
                case 4001:
                    this.statusDialog = StatusDialog.newInstance(8, R.mipmap.ic_cross_circle_24_white_filled, getString(R.string.return_failed), false, true);
                    break;
                // Any other type throws, so a new type needs its own case.
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }
            if (this.statusDialog != null) {
                this.statusDialog.show(getChildFragmentManager(), "Dialog");
            }
        }
    }

    public void setPlaybackEnabled(boolean enabled) {
        if (this.player != null) {
            if (enabled) {
                this.player.setPlayWhenReady(false);
                return;
            }
            this.player.setVolume(0.0f);
            this.playPauseButton.setImageResource(R.mipmap.volume_mute_fill_24);
        }
    }

    /**
     * Asks the episode page, if present, to refresh its episode status.
     */
    public void refreshCurrentTab() {
        if (this.pagerAdapter != null) {
            Fragment currentTab = this.pagerAdapter.getFragment(1);
            if (currentTab instanceof EpisodeListFragment) {
                ((EpisodeListFragment) currentTab).refreshEpisodeStatus();
            }
        }
    }

    /**
     * Pull-to-refresh reloads without counting as a page change and lets the next decrypted media
     * play automatically.
     */
    private void onRefresh() {
        trackPageChange = false;
        autoPlay = true;
        if (homeType.contains("2B")) {
            loadChannelWithClient();
        } else {
            loadChannel();
        }
    }
}
