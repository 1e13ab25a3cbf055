/*
 * Hosts the app's single fragment container and the bottom navigation, which holds a mini player
 * bar and a download progress bar, and ties playback, episode downloads, Play Billing, member
 * login, announcements and incoming links to that one container. onCreate wires the views, billing
 * and download listener, then starts the chain channels, then config, then home data; onHomeData
 * replaces the container with HomeFragment. onResume attaches the player listener, runs login
 * checks, turns install referrer, dynamic link and app link data into intent extras that
 * handleIntent routes through routeDeepLink, and queries in-app then subscription purchases. Pages
 * open through showFragment and showOverlayFragment, which tag and back-stack each page by its
 * class name, and backAction decides what to pop and how the bottom bar looks afterwards. Instance
 * flags such as pendingLink, homeShown, isFirstLaunch, needsLogin, pendingSkus and pendingCoins
 * carry state between these asynchronous callbacks.
 */
package com.galmebex.jinfm.ui;

import home.ChannelListFragment;
import home.HomeDataListener;
import home.HomeFetcher;

import app.borrow.ChannelFragment;
import app.borrow.EpisodeListFragment;
import app.borrow.ProductPurchaseFragment;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;

import app.media.PlaybackController;

import app.channel.views.HomeViewModel;
import app.channel.views.ListenType;
import app.channel.views.MainTab;
import app.channel.views.MembershipViewModel;
import app.channel.views.ProductType;
import app.channel.views.ShapeType;

import app.member.BusinessUser;
import app.member.MemberParameter;
import app.member.MemberUser;

import app.auth.BindState;

import app.announcement.AnnouncementDetailFragment;
import app.announcement.AnnouncementFetcher;
import app.announcement.AnnouncementListFragment;
import app.announcement.AnnouncementListener;

import app.billing.BillingManager;
import app.billing.BillingManagerProvider;

import app.api.BlockFetchTask;
import app.api.ChannelListTask;
import app.api.ConfigFetchTask;
import app.api.EpisodeCache;

import app.player2.AreaLoader;

import app.promo.GiftPurchaseDialog;
import app.promo.ReminderDialog;

import app.download.DownloadTaskManager;

import app.playback.PlaybackHintController;

import app.common.AppState;
import app.common.DateUtils;
import app.common.DurationFormatter;
import app.common.EventObserver;
import app.common.LinkParser;
import app.common.SignalState;

import app.coupon.CouponDialogFragment;

import app.player.PlayerFragment;
import app.article.ArticleFragment;

import app.category.SubscriptionFragment;
import app.subscription.SubscriptionSettingsFragment;
import app.area.AreaHomeFragment;

import app.channel2.CategoryFragment;
import category.viewmodel.CategoryViewModel;
import app.home.category.SubCategoryFragment;

import app.playback.RecentListFragment;

import app.favorite2.FavoriteFragment;

import app.deleteaccount.DeleteAccountFragment;

import app.order.OrderDetailFragment;
import app.order.OrderHistoryFragment;

import app.coupon.gift.GiftCouponFragment;
import app.redeem.CouponListFragment;
import app.coupon.CouponSelectFragment;

import app.tabs.LibraryTabsFragment;

import app.mine.MyListenFragment;

import app.ui.search.SearchFragment;

import app.redeem.RedeemCodeFragment;
import app.redeem.RedeemResultFragment;

import app.property.AccountFragment;
import app.property.PropertyLoader;
import app.property.PropertyRefreshCallback;

import settings.OtherSettingsFragment;



import member.profile.ProfileEditFragment;


import app.exchange.ExchangeFragment;

import borrow.client.ClientDetailFragment;

import app.link.DeepLinkResolver;

import app.download.ui.StorageFragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.DefaultTimeBar;

import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.bolts.AppLinks;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.LoginChecker;
import com.galmebex.jinfm.utils.PlaybackControlUtil;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Announcements;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.kotlin.data.PlayerInfo;
import com.galmebex.kotlin.data.Property;
import com.galmebex.kotlin.data.UpdateConfig;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.view.dialog.StatusDialog;
import com.galmebex.mobile.member.view.page.DeviceListFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements HomeDataListener, AnnouncementListener, PropertyRefreshCallback, BillingManagerProvider, View.OnClickListener {

    /**
     * Both view models come from the application singleton when the activity is constructed, so
     * they are shared with other users of that singleton and outlive this activity instance.
     */
    private final HomeViewModel homeViewModel = JinFMApplication.getInstance().getUserService();
    private final MembershipViewModel membershipViewModel = JinFMApplication.getInstance().getBusinessService();
    /**
     * The loader gets this activity as its callback, so property results arrive here through the
     * PropertyRefreshCallback methods.
     */
    private final PropertyLoader propertyLoader = new PropertyLoader(this);
    private DownloadTaskManager downloadTaskManager;
    private PlaybackController playerService;
    private StatusDialog statusDialog = null;
    /**
     * True for every new instance until the splash fade ends; while it is true, onResume skips all
     * link handling and an expired session shows no dialog.
     */
    private boolean isFirstLaunch = true;
    private SettingsStore preferenceManager;
    private LocalCacheStore categoryHelper;
    private PlaybackController.PlaybackListener playerListener = null;
    /**
     * Set by the first back press that shows the exit toast and cleared two seconds later by
     * resetExitPending; a second press inside that window finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * Starts true and becomes false once showHomeFragment has committed HomeFragment; dynamic
     * links, failed deep-link resolutions and app links are routed right away only after that
     * point.
     */
    private boolean homeShown = true;
    /**
     * Raw link text from a dynamic link or a resolved deep link; parsePushIntent splits it into
     * intent extras, and the subscribe route checks it for "categories" to choose between modes
     * 2002 and 2001.
     */
    private String pendingLink = "";
    /**
     * Recorded by the openChannel variants; backAction compares it with 1001 to decide the first
     * argument of updateBottomBar after leaving a channel page.
     */
    private int fromPage = 1002;
    /**
     * Set when a coupon link arrives with no signed-in user; while it is true, routeDeepLink
     * leaves the link extras on the intent instead of clearing them.
     */
    private boolean needsLogin = false;
    /**
     * True while a link taken from pendingLink is in progress; reported by isPendingPush and
     * cleared when the link extras are consumed or by resetPendingFlags.
     */
    private boolean pushPending = false;
    /**
     * Set when onCacheLoaded binds property data into the home tab; onRefreshed acts only while it
     * is true and clears it afterwards, so one cache load allows one refresh update.
     */
    private boolean pendingPush = false;
    /**
     * Product ids of purchases being processed in the current query pass; each is removed when its
     * purchase completes or fails, and the coin dialog appears only once the list is empty again.
     */
    private final List pendingSkus = new ArrayList<>();
    /**
     * Points summed from automatically completed purchases in the current pass, for example two
     * items of 100 and 50 points give 150; shown in the purchase dialog and reset at each in-app
     * query.
     */
    private int pendingCoins = 0;
    /**
     * Set by processPurchase and reset at the start of each in-app query, so the coin dialog only
     * follows a pass that actually started processing.
     */
    private boolean purchasePending = false;
    /**
     * Set by a permission result and cleared in onStop; while set, onResume skips queryPurchases,
     * so coming back from a permission prompt does not start another purchase query.
     */
    private boolean resultPending = false;
    /**
     * Set after a successful login result so that the following onValid callback skips the
     * bind-instruction prompt.
     */
    private boolean justLoggedIn = false;
    private BillingManager billingManager;
    private AnnouncementFetcher newsLoader;
    private HomeFetcher homeRepository;
    private TextView selectionCountText;
    private BottomNavigationView bottomNavigation;
    private TextView positionText;
    private TextView durationText;
    private ConstraintLayout expandedPlayerBar;
    private TextView titleView;
    private TextView subtitleView;
    private DefaultTimeBar timeBar;
    private ImageButton refreshButton;
    private ConstraintLayout musicPlayerBar;
    private FrameLayout splashContainer;
    private GiftPurchaseDialog purchaseDialog;
    private PlaybackControlUtil playbackControlUtil;
    private RelativeLayout playButtonLayout;
    private ProgressBar playbackProgress;
    private ImageView playPauseIcon;
    private FragmentManager fragmentManager;
    /**
     * Despite its name this is the download queue controller; enqueueDownload, cancelDownloads,
     * isDownloadQueued and updateBottomBar all go through it.
     */
    private PlaybackHintController downloadQueue;
    private ViewGroup loadingContainer;
    private CouponDialogFragment couponDialog;

    /**
     * Registered as a field initializer, which places registration before the activity starts, as
     * the Activity Result API requires; openMemberPage launches MemberActivity through it.
     */
    ActivityResultLauncher memberLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {

        @Override
        public void onActivityResult(Object o) {
            handleResult((ActivityResult) o);
        }

        public void handleResult(ActivityResult activityResult) {
            // The field may still be null when this callback runs, because only this callback,
            // onActivityResult and navigateBack fill it lazily.
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            // Every result, whatever its code, first restores the same default analytics screen
            // name.
            AnalyticsTracker.INSTANCE.setDefaultScreen("會員/會員登入/主頁");
            // Code 200 with extras is a login: the user is stored before reloadHome, so reloadHome
            // takes its signed-in branch (unless offline) and refreshes properties; the episode
            // cache is cleared so no data cached before login is reused.
            if (activityResult.getResultCode() == 200) {
                if (activityResult.getData() != null && activityResult.getData().getExtras() != null) {
                    justLoggedIn = true;
                    MemberUser userData = (MemberUser) activityResult.getData().getExtras().getSerializable("user_data");
                    JinFMApplication.setCurrentUser(userData);
                    JinFMApplication.getDataStore();
                    EpisodeCache.clearCache();
                    reloadHome(true);
                    refreshSettings();
                    notifyUserUpdated(userData);
                    JinFMApplication.reportAccess(preferenceManager.getFirebaseToken());
                }
            } else if (activityResult.getResultCode() == 300) {
                setIntent(null);
                JinFMApplication.signOutUser();
                needsLogin = false;
                if (fragmentManager.findFragmentById(R.id.fragment_container) instanceof ProductPurchaseFragment) {
                    new AlertDialog.Builder(MainActivity.this).setTitle("購買商品").setMessage("購買商品前建議您先登入會員帳號,\n以綁定商品資訊於您的帳戶中").setPositiveButton("close", (dialogInterface, i) -> dialogInterface.dismiss()).show();
                }
            } else if (activityResult.getResultCode() == 500) {
                if (activityResult.getData() != null && activityResult.getData().getExtras() != null) {
                    MemberUser userData = (MemberUser) activityResult.getData().getExtras().getSerializable("user_data");
                    if (userData != null) {
                        JinFMApplication.setCurrentUser(userData);
                        refreshSettings();
                        notifyUserUpdated(userData);
                    }
                }
            } else if (activityResult.getResultCode() == 800) {
                showErrorDialog();
            }
        }

    });
    private final PushHandler pushHandler = new PushHandler();
    /**
     * Kept in a field because SharedPreferences holds its change listeners weakly; a lambda passed
     * inline could be collected. It is registered in onResume and unregistered in onPause.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = (sharedPreferences, key) -> onStylePreferenceChanged(sharedPreferences, key);

    /**
     * Only the style key recreates the activity so the new theme is applied; a null key, which
     * newer Android versions send when preferences are cleared, is ignored.
     */
    private void onStylePreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null && key.equals("JINFM_STYLE_KEY")) {
            recreate();
        }
    }

    /**
     * Does nothing when no media item is loaded; onResume installs it as the logout listener so
     * signing out pauses playback and updates the mini bar.
     */
    private void pausePlayback() {
        if (playerService != null && playerService.getCurrentMediaItem() != MediaItem.EMPTY) {
            playerService.pause();
            updatePlayerAction("action_pause");
            refreshPlayerUI();
        }
    }

    /**
     * Cancels every queued download and hides the progress bar; cancelDownloads with all=true
     * ignores the -1 id.
     */
    private void onStopDownloadsConfirmed(DialogInterface confirmDialog, int answer) {
        cancelDownloads(-1, true);
        expandedPlayerBar.setVisibility(View.GONE);
    }

    /**
     * Theme 0 colors both buttons blue; any other theme value colors them yellow.
     */
    private void tintDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_blue_light, null));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_blue_light, null));
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_tappable_yellow, null));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_tappable_yellow, null));
        }
    }

    /**
     * Colors only the positive button and only for themes 0 and 1; any other theme keeps the
     * default button color.
     */
    private void tintDialogButtonsLegacy(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_blue_light));
        } else if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_tappable_yellow));
        }
    }

    /**
     * Constructed during activity construction on the main thread, so the deprecated no-argument
     * Handler binds to the main looper; only message what 0 is handled, and its bundle must hold
     * pushType and pushId.
     */
    private class PushHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            if (message.what == 0) {
                String pushType = data.getString("pushType");
                String pushId = data.getString("pushId");
                routeDeepLink(pushType, pushId, "");
            }
        }
    }

    /**
     * Only codes 413 and 414 close the player once the user confirms; every other code just
     * dismisses the dialog.
     */
    private void onErrorRetry(int code, DialogInterface confirmDialog, int answer) {
        if (code == 413 || code == 414) {
            closePlayer();
        }
    }

    /**
     * Returns null to satisfy the Kotlin Unit return type; the favorites tab refreshes only when
     * the pair's first value is true.
     */
    private Unit onFavoritesEvent(kotlin.Pair event) {
        if ((Boolean) event.getFirst()) {
            refreshFavorites();
        }
        return null;
    }

    private void tintDialogButton(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_blue_light, null));
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_tappable_yellow, null));
        }
    }

    /**
     * Theme 1 uses the dark style and every other value the light style; the message resource
     * comes from getErrorMessageRes, and confirming goes through onErrorRetry with the same code.
     */
    private void showErrorMessage(String serverMsg, int code) {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        } else {
            builder = new AlertDialog.Builder(this, R.style.DialogStyleLight);
        }
        builder.setMessage(getErrorMessageRes(serverMsg, code));
        builder = builder.setPositiveButton(R.string.confirm, (confirmDialog, answer) -> onErrorRetry(code, confirmDialog, answer));
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> tintDialogButton(dialog, di));
        dialog.show();
    }

    /**
     * Does nothing at all, not even clearing the intent, when the type or id is null; an unknown
     * type only falls through to the extras cleanup below.
     */
    private void routeDeepLink(String linkType, String linkId, String extra) {
        if (linkType != null && linkId != null) {
            switch (linkType) {
                case "channel":
                    if (!TextUtils.isEmpty(linkId)) {
                        ChannelFragment channelFragment = ChannelFragment.newChannelInstance("2C", linkId);
                        showFragment(channelFragment);
                    }
                    break;
                case "list":
                    // Categories come from the local cache; the loop keeps the last category whose
                    // id equals linkId, and stays at 0 when none matches. Example: ids [5, 12, 30]
                    // and linkId "12" give index 1; linkId "0" opens the pager page, any other
                    // value a sub-category page.
                    List<Category> categories = new LocalCacheStore().loadMainCategories(this);
                    CategoryViewModel viewModel = new CategoryViewModel(JinFMApplication.getInstance().getTaskRepository());
                    if (linkId.isEmpty()) {
                        viewModel.changeCategory(0);
                        app.home.HomeFragment pagerFragment = new app.home.HomeFragment("2C", viewModel);
                        showFragment(pagerFragment);
                    } else {
                        int categoryIndex = 0;
                        for (int i = 0; i < categories.size(); i++) {
                            if (String.valueOf(categories.get(i).getId()).equals(linkId)) {
                                categoryIndex = i;
                            }
                        }
                        viewModel.changeCategory(categoryIndex);
                        if (linkId.equals("0")) {
                            app.home.HomeFragment pagerFragment = new app.home.HomeFragment("2C", viewModel);
                            showFragment(pagerFragment);
                        } else {
                            SubCategoryFragment subCategoryFragment = new SubCategoryFragment("2C", viewModel);
                            showFragment(subCategoryFragment);
                        }
                    }
                    break;
                case "topic":
                case "block":
                    if (!linkId.isEmpty()) {
                        // The id is substituted into the URL template and the block is fetched on
                        // the thread pool; openBlock runs from the task's callback.
                        String url = "https://api.radio.example/ear/public/api/mobile/v2/blocks/{channel_id}/channels".replace("{channel_id}", linkId);
                        BlockFetchTask task = new BlockFetchTask(url);
                        task.setCallback(block -> openBlock(block));
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                case "news":
                    // The announcement arrives later through onAnnouncementSelected or
                    // onAnnouncementsLoaded, depending on what the fetcher reports.
                    if (!linkId.isEmpty()) {
                        newsLoader.fetchAnnouncements(linkId);
                    }
                    break;
                case "subscribe":
                    if (!TextUtils.isEmpty(linkId)) {
                        // A result of -1 means the area name is not in the local cache, so areas
                        // are loaded first and subscribeChannel repeats the lookup; extra is
                        // parsed with Integer.parseInt, so a non-numeric value throws, which
                        // handleIntent catches and logs.
                        int areaId = categoryHelper.getAreaIdByName(linkId);
                        if (areaId == -1) {
                            AreaLoader areaLoader = new AreaLoader(null);
                            areaLoader.setCallback(() -> subscribeChannel(linkId, extra));
                            areaLoader.loadAreas();
                        } else {
                            if (!TextUtils.isEmpty(extra)) {
                                if (pendingLink.contains("categories")) {
                                    HomeFragment.getInstance().selectSubscriptionTab(areaId, Integer.parseInt(extra), 2002);
                                } else {
                                    HomeFragment.getInstance().selectSubscriptionTab(areaId, Integer.parseInt(extra), 2001);
                                }
                            } else {
                                HomeFragment.getInstance().selectSubscriptionTab(areaId, -1, -1);
                            }
                        }
                    } else {
                        HomeFragment.getInstance().selectSubscriptionTab(-1, -1, -1);
                    }
                    break;
                case "org":
                case "lib":
                case "udnlib":
                    // Offline, the link is dropped with a dialog; an empty id or "-1" opens the
                    // client tab without a selection, otherwise the id and extra select a client.
                    if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                        showNetworkUnavailableDialog();
                        setIntent(null);
                    } else {
                        if (!TextUtils.isEmpty(linkId)) {
                            if (linkId.equals("-1")) {
                                HomeFragment.getInstance().selectClientTab("-1", "");
                            } else {
                                HomeFragment.getInstance().selectClientTab(linkId, extra);
                            }
                        } else {
                            HomeFragment.getInstance().selectClientTab("-1", "");
                        }
                    }
                    break;
                // The page URL comes from extra, not from linkId, which only needs to be non-null
                // to get here.
                case "web":
                    InAppBrowserActivity.start(this, extra, InAppBrowserActivity.DEFAULT_COLOR);
                    break;
                // Any earlier coupon dialog is dismissed first so only one is shown; without a
                // signed-in user the dialog opens without the code and needsLogin keeps the link
                // extras for later.
                case "coupon":
                    if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                        showNetworkUnavailableDialog();
                        setIntent(null);
                    } else {
                        if (couponDialog != null) {
                            couponDialog.dismiss();
                        }
                        if (JinFMApplication.getCurrentUser() != null) {
                            couponDialog = CouponDialogFragment.newInstance(linkId, true);
                            couponDialog.setContext(this);
                            needsLogin = false;
                        } else {
                            couponDialog = CouponDialogFragment.newInstance(null, false);
                            couponDialog.setContext(this);
                            needsLogin = true;
                        }
                        couponDialog.show(getSupportFragmentManager(), "dialog");
                    }
                    break;
                default:
                    break;
            }

            // Clearing the extras and nulling the intent keeps the same link from being routed
            // again on the next resume; when a login is still needed they are left in place.
            if (!needsLogin) {
                if (getIntent() != null) {
                    pushPending = false;
                    getIntent().removeExtra("message");
                    getIntent().removeExtra("ext1");
                    getIntent().removeExtra("pushId");
                    getIntent().removeExtra("ext2");
                    getIntent().removeExtra("category");
                    setIntent(null);
                }
            }
        }
    }

    /**
     * subsPurchaseList must hold at least one purchase, whose first product id becomes the tracked
     * sku; a stored serial id for that sku means processing an existing purchase, otherwise the
     * in-app purchase flow is started.
     */
    private void processPurchase(List inappPurchaseList, List subsPurchaseList) {
        purchasePending = true;
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
        statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
        statusDialog.show(getSupportFragmentManager(), "Dialog");
        String sku = (String) ((Purchase) subsPurchaseList.get(0)).getProducts().get(0);
        pendingSkus.add(sku);
        if (!TextUtils.isEmpty(preferenceManager.getSerialId(sku))) {
            billingManager.processPurchases(true, subsPurchaseList);
        } else {
            billingManager.purchaseInApp(true, sku, inappPurchaseList);
        }
    }

    /**
     * Registers callbacks on a fresh LoginChecker; onResume calls this only when a user is signed
     * in.
     */
    private void initLoginCallbacks() {
        LoginChecker loginChecker = new LoginChecker();
        loginChecker.check(this, new LoginChecker.LoginCallback() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onExpired() {
                // During the splash the expired session gets no dialog and the user stays signed
                // in for now.
                if (!isFirstLaunch) {
                    statusDialog = StatusDialog.newInstance(8, getString(R.string.cancel), true);
                    statusDialog.setOnDialogDismissListener(() -> signOutExpiredUser());
                    statusDialog.show(getSupportFragmentManager(), "Dialog");
                }
            }

            // Runs when the expired-session dialog is dismissed: signs out, cancels every download
            // and refreshes the settings tab.
            private void signOutExpiredUser() {
                JinFMApplication.signOutUser();
                cancelDownloads(-1, true);
                refreshSettings();
            }

            @Override
            public void onValid() {
                // Unbound users are sent to the bind instruction page at most once per window; -1
                // means it was never shown. The timestamp is written before the page opens, so the
                // next check within the window skips it.
                if (!justLoggedIn) {
                    long lastMs = preferenceManager.getBindInstruction();
                    if (JinFMApplication.getCurrentUser() != null) {
                        if (JinFMApplication.getCurrentUser().getBindType() != null && JinFMApplication.getCurrentUser().getBindType().intValue() == BindState.UNBIND.getValue()) {
                            if (lastMs == -1 || DateUtils.isOlderThanOneDay(lastMs)) {
                                preferenceManager.setBindInstruction(System.currentTimeMillis());
                                openMemberPage(true, "JINFM_BIND_INSTRUCTION_PAGE");
                            }
                        }
                    }
                }
                // These syncs run for every valid session, including one just logged in, and
                // reload favorites, properties with refresh=true, and the home type.
                syncSettingsFragment();
                membershipViewModel.syncFavorites();
                homeViewModel.setFavorite(true);
                propertyLoader.loadProperties(true);
                homeViewModel.loadHomeType(MainActivity.this, "2C");
            }
        });
    }

    /**
     * Only on Android 13 and above, and only when the permission is missing; the result is
     * ignored. Registering a launcher here works because it is called from onCreate, before the
     * activity starts.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            if (!hasPermissions(permissions)) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                }).launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * A null array counts as not granted, while an empty array counts as granted because the loop
     * finds no missing permission.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * With notifications enabled, the first press shows a toast and arms a two-second window and a
     * second press finishes; with notifications disabled the first press finishes at once.
     */
    private void handleBackPress() {
        if (NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled() && !exitPending) {
            Toast.makeText(getApplicationContext(), R.string.press_to_exit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(this::resetExitPending, 2000L);
            exitPending = true;
        } else {
            finish();
        }
    }

    /**
     * Does nothing unless pendingLink is set and an intent exists; it writes ext1, pushId and ext2
     * extras that handleIntent reads next. Checks use contains on the whole segment list, so their
     * order sets precedence: a link holding "channel" is handled as a channel even if "coupon"
     * also appears.
     */
    private void parsePushIntent() {
        if (!pendingLink.isEmpty() && getIntent() != null) {
            pushPending = true;
            List<String> targets = LinkParser.parse(pendingLink);
            if (targets.contains("channel")) {
                navigateBack(true);
                // Example: segments ["channel", "list", "7"] give ext1 "list" and pushId "7",
                // while ["channel", "123"] give ext1 "channel" and pushId "123".
                if (targets.contains("list")) {
                    getIntent().putExtra("ext1", "list");
                    if (targets.size() > 2) {
                        getIntent().putExtra("pushId", targets.get(2));
                    } else {
                        getIntent().putExtra("pushId", "");
                    }
                } else {
                    getIntent().putExtra("ext1", "channel");
                    if (targets.size() > 1) {
                        getIntent().putExtra("pushId", targets.get(1));
                    }
                }
            } else if (targets.contains("coupon")) {
                navigateBack(true);
                getIntent().putExtra("ext1", "coupon");
                if (targets.size() > 1) {
                    getIntent().putExtra("pushId", targets.get(1));
                }
            } else if (targets.contains("lib") || targets.contains("org")) {
                // Library links show status dialog type 4 and pop to the root without selecting
                // the home tab; ext1 copies the first segment, so "lib" and "org" keep their own
                // type.
                statusDialog = StatusDialog.newInstance(4, "", false);
                statusDialog.show(getSupportFragmentManager(), "Dialog");
                navigateBack(false);
                getIntent().putExtra("ext1", targets.get(0));
                if (targets.size() > 1) {
                    getIntent().putExtra("pushId", targets.get(1));
                    if (targets.size() > 2) {
                        getIntent().putExtra("ext2", targets.get(2));
                    }
                }
            } else if (targets.contains("udnlib")) {
                statusDialog = StatusDialog.newInstance(4, "", false);
                statusDialog.show(getSupportFragmentManager(), "Dialog");
                navigateBack(false);
                getIntent().putExtra("ext1", "udnlib");
                if (targets.size() > 1) {
                    getIntent().putExtra("pushId", targets.get(1));
                } else {
                    getIntent().putExtra("pushId", "");
                }
                if (targets.size() > 3) {
                    getIntent().putExtra("ext2", targets.get(3));
                }
            } else if (targets.contains("news")) {
                navigateBack(false);
                getIntent().putExtra("ext1", "news");
                if (targets.size() > 1) {
                    getIntent().putExtra("pushId", targets.get(1));
                }
            } else if (targets.contains("topic")) {
                getIntent().putExtra("ext1", "topic");
                if (targets.size() > 1) {
                    getIntent().putExtra("pushId", targets.get(1));
                }
            } else if (targets.contains("subscribe")) {
                statusDialog = StatusDialog.newInstance(4, "", false);
                statusDialog.show(getSupportFragmentManager(), "Dialog");
                navigateBack(false);
                getIntent().putExtra("ext1", "subscribe");
                if (targets.size() > 3) {
                    getIntent().putExtra("pushId", targets.get(1));
                    getIntent().putExtra("ext2", targets.get(3));
                } else if (targets.size() > 2) {
                    getIntent().putExtra("pushId", targets.get(1));
                    getIntent().putExtra("ext2", targets.get(2));
                } else if (targets.size() > 1) {
                    getIntent().putExtra("pushId", targets.get(1));
                } else {
                    getIntent().putExtra("pushId", "");
                }
            } else {
                // An unrecognized link only brings the user back to the home tab and sets no
                // extras, so routeDeepLink does nothing with it.
                navigateBack(true);
            }
        }
    }

    /**
     * The positive button has no listener, so it only closes the dialog.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this, R.style.DialogStyleLight);
        } else {
            builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        }
        builder.setTitle(R.string.invaild_request);
        builder.setMessage(R.string.invalid_request_please_try_again_later);
        builder.setPositiveButton(R.string.close, null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> tintDialogButtonsDark(dialog, di));
        dialog.show();
    }

    @Override
    public void onAnnouncementsLoaded(List announcements) {
        // Notice ids are stored only for a non-empty list, but the badge below is refreshed either
        // way.
        if (announcements != null && !announcements.isEmpty()) {
            categoryHelper.saveNoticeIds(this, announcements);
        }
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The badge updates only when HomeFragment is in front with its home tab built; the seen
        // flag is reset and the unread count is taken from the local cache.
        if (topFragment instanceof HomeFragment) {
            Fragment current = ((HomeFragment) topFragment).getTabFragment(MainTab.HOME);
            if (current instanceof home.HomeFragment) {
                preferenceManager.setNoticeSeen(false);
                ((home.HomeFragment) current).updateBadge(new LocalCacheStore().countUnreadNotices(this));
            }
        }
    }

    /**
     * Fetches the channel list first; on success the config fetch follows, and the home fetch
     * follows the config whether it succeeds or fails, so the config only needs to finish first.
     */
    private void loadChannelsAndHome() {
        ChannelListTask checker = new ChannelListTask(this,
                "https://api.radio.example/api/mobile/v1/channels/version",
                "https://api.radio.example/api/mobile/v2/channels",
                null
        );
        checker.setCallback(new ChannelListTask.ChannelListCallback() {
            @Override
            public void onChannelsLoaded(List categories) {
                // Offline, the config step is skipped and the home fetch starts at once.
                if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                    homeRepository.fetchHome(MainActivity.this, "https://api.radio.example/api/mobile/v2/home");
                    return;
                }
                ConfigFetchTask task = new ConfigFetchTask(MainActivity.this);
                task.setCallback(new ConfigFetchTask.ConfigCallback() {
                    @Override
                    public void onConfigLoaded() {
                        homeRepository.fetchHome(MainActivity.this, "https://api.radio.example/api/mobile/v2/home");
                    }

                    @Override
                    public void onConfigFailed() {
                        homeRepository.fetchHome(MainActivity.this, "https://api.radio.example/api/mobile/v2/home");
                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onChannelsFailed() {
                // A failed channel fetch shows the retry view; refreshButton then runs
                // animateRefresh.
                loadingContainer.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        });
        checker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The extra thread only posts the dialog to the main looper, so the dialog is always built on
     * the main thread even when the download listener calls this from elsewhere.
     */
    private void showErrorOnThread(String message, int code) {
        Runnable r =
                () -> showErrorMessage(message, code);
        Thread thread = new Thread() {
            public void run() {
                super.run();
                new Handler(Looper.getMainLooper()).post(r);
            }
        };
        thread.start();
    }

    /**
     * billingManager is assigned before loadPurchases runs, so loadPurchases does not call back
     * into this method.
     */
    private void initBilling() {
        billingManager = new BillingManager(this);
        loadPurchases();
    }

    @Override
    public void onHomeData(HomeData data) {
        // A null result keeps the activity on the retry view instead of opening HomeFragment.
        if (data != null) {
            applyHomeData(data);
            loadingContainer.setVisibility(View.GONE);
            showHomeFragment(data);
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the server's price lists so later purchase handling can look up points and titles by
     * payment id; missing lists leave the stored values unchanged.
     */
    private void applyHomeData(HomeData data) {
        if (data != null) {
            if (data.getGppItem() != null) {
                preferenceManager.setGppItems(data.getGppItem());
            }
            if (data.getIabPriceItem() != null) {
                preferenceManager.setPriceItems(data.getIabPriceItem());
            }
        }
    }

    private void showHomeFragment(HomeData data) {
        HomeFragment fragment = HomeFragment.newInstance(data);

        // The home page is pushed with a null back-stack name as the first entry; navigateBack
        // pops every entry above it, which returns to this page.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();

        homeShown = false;
    }

    private void initPlaybackHintController() {
        downloadQueue = new PlaybackHintController();
        downloadQueue.setListener(new PlaybackHintController.Listener() {
            // State kept by the listener: queuedIds guards against counting an id twice, total
            // counts queued downloads and completed counts finished ones. Example: three ids
            // queued and two finished show "2 / 3".
            final List queuedIds = new ArrayList<>();
            int total = 0;
            int completed = 0;

            @Override
            public void onError(String message, int code, int id) {
                refreshEpisodeDownloads();
                downloadQueue.remove(id);
                queuedIds.remove(String.valueOf(id));
                showErrorOnThread(message, code);
            }

            @Override
            public void onFailed(int id) {
                refreshEpisodeDownloads();
                downloadQueue.remove(id);
                queuedIds.remove(String.valueOf(id));
            }

            @Override
            public void onCompleted(int id, boolean success) {
                // completed never exceeds total, so an extra completion after a cancel cannot show
                // "4 / 3".
                int current = completed;
                if (current + 1 <= total) {
                    completed = current + 1;
                }
                queuedIds.remove(String.valueOf(id));
                // Every ChannelFragment in the manager whose current child is an episode list is
                // told the result for this id.
                List fragments = getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof ChannelFragment) {
                        Fragment child = ((ChannelFragment) fragments.get(i)).getCurrentFragment();
                        if (child instanceof EpisodeListFragment) {
                            ((EpisodeListFragment) child).refreshDownloadState(success, id);
                        }
                    }
                }
                selectionCountText.setText(completed + " / " + total);
                // When everything has finished the counters reset; if the mini player is hidden,
                // updateBottomBar recomputes the bars, otherwise only the progress bar is hidden.
                if (completed == total) {
                    total = 0;
                    completed = 0;
                    if (musicPlayerBar.getVisibility() == View.GONE) {
                        updateBottomBar(true, false);
                        return;
                    }
                    expandedPlayerBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(boolean all, int id) {
                // Cancelling all resets both counters; a single cancel lowers total by one, never
                // below zero. Example: "2 / 3" with one cancel becomes "2 / 2", which equals total
                // and hides the progress bar, though the counters are not reset here.
                if (all) {
                    total = 0;
                    completed = 0;
                    queuedIds.clear();
                    refreshEpisodeDownloads();
                } else {
                    int current = total;
                    if (current - 1 >= 0) {
                        total = current - 1;
                    }
                    queuedIds.remove(String.valueOf(id));
                }
                selectionCountText.setText(completed + " / " + total);
                if (completed == total) {
                    if (musicPlayerBar.getVisibility() == View.GONE) {
                        updateBottomBar(true, false);
                        return;
                    }
                    expandedPlayerBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onQueued(int id) {
                // A repeated id does not raise total; with the full player in front the progress
                // bar stays hidden, otherwise it is shown.
                if (!queuedIds.contains(String.valueOf(id))) {
                    total++;
                    queuedIds.add(String.valueOf(id));
                }
                selectionCountText.setText(completed + " / " + total);
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PlayerFragment) {
                    updateBottomBar(true, false);
                    return;
                }
                updateBottomBar(false, true);
            }
        });
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is hidden, but the toolbar's navigation button still acts as back through
        // onNavigationClick.
        getSupportActionBar().hide();
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        musicPlayerBar = (ConstraintLayout) bottomNavigation.findViewById(R.id.playback_hint_panel);
        musicPlayerBar.setOnClickListener(this);
        titleView = (TextView) bottomNavigation.findViewById(R.id.player_title);
        subtitleView = (TextView) bottomNavigation.findViewById(R.id.player_artist);
        playbackProgress = (ProgressBar) bottomNavigation.findViewById(R.id.player_progress);
        playButtonLayout = (RelativeLayout) bottomNavigation.findViewById(R.id.subtitle);
        playButtonLayout.setOnClickListener(this);
        playPauseIcon = (ImageView) bottomNavigation.findViewById(R.id.player_play_icon);
        bottomNavigation.findViewById(R.id.playback_icon_container).setOnClickListener(this);
        positionText = (TextView) bottomNavigation.findViewById(R.id.player_position);
        durationText = (TextView) bottomNavigation.findViewById(R.id.player_duration);
        timeBar = (DefaultTimeBar) bottomNavigation.findViewById(R.id.player_time_bar);
        // Disabled so the mini bar's time bar only shows progress and cannot be dragged.
        timeBar.setEnabled(false);
        expandedPlayerBar = (ConstraintLayout) bottomNavigation.findViewById(R.id.hint_bar);
        selectionCountText = (TextView) bottomNavigation.findViewById(R.id.hint_count);
        bottomNavigation.findViewById(R.id.removeButton).setOnClickListener(this);
        splashContainer = (FrameLayout) findViewById(R.id.splash_container);
        loadingContainer = (ViewGroup) findViewById(R.id.error_container);
        refreshButton = (ImageButton) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Each call replaces the flow listener; queryPurchases calls it again before processing so
     * this listener is the one that receives results.
     */
    private void loadPurchases() {
        if (billingManager == null) {
            initBilling();
        }
        billingManager.setFlowListener(new BillingManager.PurchaseFlowListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code) {
                // Any earlier status dialog is dismissed before the failure dialog (type 6)
                // replaces it.
                if (statusDialog != null) {
                    statusDialog.dismissAllowingStateLoss();
                }
                statusDialog = StatusDialog.newInstance(6, getString(R.string.send_failed_please_try_again), true);
                statusDialog.show(getSupportFragmentManager(), "Dialog");
            }

            @Override
            public void onPurchaseFailed(boolean auto, int code, Purchase data) {
                // Only the first matching sku is removed, so a duplicate entry for the same
                // product stays pending.
                if (!pendingSkus.isEmpty()) {
                    for (int i = 0; i < pendingSkus.size(); i++) {
                        if (pendingSkus.get(i).equals(data.getProducts().get(0))) {
                            pendingSkus.remove(i);
                            break;
                        }
                    }
                }
                if (statusDialog != null) {
                    statusDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onPurchaseCompleted(boolean auto, int price, int coins, Purchase data) {
                // Only automatic completions add points, taken from the first price item whose
                // payment id matches the product id.
                if (auto) {
                    List<IabPriceItem> iabPriceItems = preferenceManager.getPriceItems();
                    for (int i = 0; i < iabPriceItems.size(); i++) {
                        if (iabPriceItems.get(i).getPaymentId().equals(data.getProducts().get(0))) {
                            pendingCoins = pendingCoins + iabPriceItems.get(i).getPoints();
                            break;
                        }
                    }
                }
                if (!pendingSkus.isEmpty()) {
                    for (int i = 0; i < pendingSkus.size(); i++) {
                        if (pendingSkus.get(i).equals(data.getProducts().get(0))) {
                            pendingSkus.remove(i);
                            break;
                        }
                    }
                    // The coin dialog appears only when processPurchase started this pass, every
                    // tracked sku has resolved and at least one point was earned; pendingCoins is
                    // passed as text.
                    if (purchasePending && pendingSkus.isEmpty() && pendingCoins > 0) {
                        showPurchaseDialog(true, -1, String.valueOf(pendingCoins));
                    }
                }
                if (statusDialog != null) {
                    statusDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onPurchasesRestored(int price, List prices) {
            }

            @Override
            public void onVerified(int totalCoins, String orderId, String bulk, String date) {

            }

            @Override
            public void onServerError(int code, String message) {

            }
        });
    }

    /**
     * fillAfter keeps the splash transparent after the fade while it stays laid out; from
     * onCreate, the 2500 ms offset plus 1000 ms duration clears isFirstLaunch after about 3.5
     * seconds.
     */
    private void fadeOutSplash(long duration, long offset) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setStartOffset(offset);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        splashContainer.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFirstLaunch = false;
            }
        });
    }

    private void observeLogin() {
        // Each login-status event arrives as a Boolean; false opens the member page with the main
        // folder name.
        membershipViewModel.getLoginStatusLive().observe(this, new EventObserver(result -> onMemberResult((Boolean) result)));
    }

    private Unit onMemberResult(Boolean result) {
        if (!result) {
            openMemberPage(false, "JINFM_MAIN_PAGE");
        }
        return null;
    }

    /**
     * The spinner runs for two seconds before reloadHome(true) retries the load and the animation
     * is cleared.
     */
    private void animateRefresh() {
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading);
        refreshButton.startAnimation(rotation);
        new CountDownTimer(2000L, 1000L) {
            public void onFinish() {
                reloadHome(true);
                refreshButton.clearAnimation();
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    private void showNowPlaying(MediaItem item) {
        titleView.setText(item.mediaMetadata.title);
        subtitleView.setText(item.mediaMetadata.artist);
    }

    /**
     * A negative duration is ignored; both values are in seconds here, and the time bar gets those
     * same seconds so its duration and position stay in one unit.
     */
    private void updateProgress(long duration, long position) {
        if (duration < 0L) {
            return;
        }
        positionText.setText(DurationFormatter.formatDuration(position));
        durationText.setText(DurationFormatter.formatDuration(duration));
        timeBar.setDuration(duration);
        timeBar.setPosition(position);
    }

    private void setupPlayerListener() {
        // Created and added only once per instance, so repeated onResume calls do not register
        // duplicate listeners.
        if (playerListener == null) {
            playerListener = new PlaybackController.PlaybackListener() {
                @Override
                public void onPlaybackStopped() {
                    closePlayer();
                    refreshPlayerUI();
                }

                @Override
                public void onProgressChanged(long durationMs, long positionMs) {
                    // Integer division turns milliseconds into whole seconds, for example 61500 ms
                    // becomes 61.
                    updateProgress(durationMs / 1000L, positionMs / 1000L);
                }

                @Override
                public void onPlayerStateChanged(MediaItem item, int state, boolean isPlaying) {
                    // Buffering shows the spinner with the item's text and ENDED shows the play
                    // icon; for other states the player page opens once when playback starts and
                    // the page is not open yet, otherwise the bottom bar follows the page in
                    // front.
                    if (item != MediaItem.EMPTY) {
                        if (state == Player.STATE_BUFFERING) {
                            showNowPlaying(item);
                            updatePlayerAction("action_progress");
                        } else if (state == Player.STATE_ENDED) {
                            updatePlayerAction("action_pause");
                        } else {
                            updateProgress(playerService.getDurationSeconds(), playerService.getPositionSeconds());
                            showNowPlaying(item);
                            updatePlayerAction(isPlaying ? "action_playing" : "action_pause");
                            if (!playerService.isPlayerOpened() && playerService.isPlaying()) {
                                PlayerFragment playerFragment = new PlayerFragment();
                                showOverlayFragment(playerFragment);
                            } else {
                                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PlayerFragment) {
                                    updateBottomBar(false, false);
                                } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof app.player4.PlayerFragment) {
                                    updateBottomBar(true, true);
                                } else {
                                    updateBottomBar(false, true);
                                }
                            }
                        }
                    } else {
                        // An empty item only resets the icon; refreshPlayerUI below still runs for
                        // every state.
                        updatePlayerAction("action_pause");
                    }
                    refreshPlayerUI();
                }

            };
            playerService.addPlayerListener(playerListener);
        }
    }

    /**
     * Maps a server error to a message: 401, 422, 413 and 414 are fixed, 403 and 404 depend on
     * "2B" in the message, 405 depends on the current item's home type, and every other case falls
     * back to the generic message.
     */
    private int getErrorMessageRes(String msg, int code) {
        if (code == 401) {
            return R.string.account_invaild;
        } else if (code == 403) {
            if (msg.contains("2B")) {
                return R.string.geolocation_restrict_2B;
            }
        } else if (code == 405) {
            if (playerService.getCurrentMediaItem() != MediaItem.EMPTY) {
                if (playerService.getMediaIdHelper().getHomeType(playerService.getCurrentMediaItem().mediaId).contains("2B")) {
                    return R.string.only_authorized_users_message;
                }
            }
        } else if (code == 422) {
            return R.string.decription_failed_try_again;
        } else if (code == 404) {
            if (msg.contains("2B")) {
                return R.string.inaccessible_2B;
            }
        } else if (code == 413 || code == 414) {
            return R.string.something_wrong_try_again_later;
        }
        return R.string.something_wrong;

    }

    private void setupObservers() {
        // Starts the home load and the announcement fetch; signed-in users also get favorites and
        // properties loaded without forced refresh.
        loadChannelsAndHome();
        newsLoader.fetchAnnouncements("");
        if (JinFMApplication.getCurrentUser() != null) {
            homeViewModel.setFavorite(false);
            propertyLoader.loadProperties(false);
        }
        // Observes state events from the home view model; only pairs whose first value is true
        // refresh the favorites tab.
        homeViewModel.getStateData().observe(this, new EventObserver(data -> onFavoritesEvent((kotlin.Pair) data)));
    }

    private void refreshEpisodeDownloads() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof ChannelFragment) {
            // Looks at the second child fragment of the channel page and refreshes all download
            // states with id -1.
            if (!current.getChildFragmentManager().getFragments().isEmpty() && current.getChildFragmentManager().getFragments().get(1) instanceof EpisodeListFragment) {
                ((EpisodeListFragment) current.getChildFragmentManager().getFragments().get(1)).refreshDownloadState(true, -1);
            }
        }
    }

    /**
     * Tells whichever page is in front to redraw playback state, then reloads the recent-listen
     * list inside HomeFragment if that tab exists.
     */
    public void refreshPlayerUI() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ChannelFragment) {
            ChannelFragment channelFragment = (ChannelFragment) fragment;
            channelFragment.refreshCurrentTab();
            channelFragment.setPlaybackEnabled(playerService.isPlaying());
        } else if (fragment instanceof app.player4.PlayerFragment) {
            ((app.player4.PlayerFragment) fragment).reload();
        } else if (fragment instanceof ArticleFragment) {
            // The article page is refreshed only while an episode is current, using that episode's
            // id as text.
            if (playerService.getCurrentEpisode() != null) {
                ((ArticleFragment) fragment).refreshPlayState(String.valueOf(playerService.getCurrentEpisode().getId()));
            }
        } else if (fragment instanceof PlayerFragment) {
            ((PlayerFragment) fragment).refreshPlayer();
        }

        if (HomeFragment.getInstance() != null) {
            if (HomeFragment.getInstance().getTabFragment(MainTab.MY_LISTEN) != null) {
                Fragment myListen = HomeFragment.getInstance().getTabFragment(MainTab.MY_LISTEN);

                if (myListen instanceof LibraryTabsFragment) {
                    Fragment currentFragment = ((LibraryTabsFragment) myListen).getTabFragment(true, ListenType.RECENT_LISTEN);
                    if (currentFragment instanceof RecentListFragment) {
                        ((RecentListFragment) currentFragment).loadData();
                    }
                }
            }
        }
    }

    private void openBlock(Block block) {
        // Block type 1 gives circular items; any other type gives square ones.
        ShapeType shapeType = ShapeType.SQUARE;
        if (block.getType() == 1) {
            shapeType = ShapeType.CIRCLE;
        }
        ChannelListFragment listFragment = ChannelListFragment.newInstance("2C", -1, shapeType, block.getTitle(), block.getChannels());
        updateBottomBar(true, true);
        showFragment(listFragment);
    }

    /**
     * Runs after the area list has loaded; the lookup may still give -1 if the name is unknown,
     * and the sort mode follows the same "categories" rule as routeDeepLink.
     */
    private void subscribeChannel(String areaName, String sort) {
        int areaId = categoryHelper.getAreaIdByName(areaName);
        if (!TextUtils.isEmpty(sort)) {
            if (pendingLink.contains("categories")) {
                HomeFragment.getInstance().selectSubscriptionTab(areaId, Integer.parseInt(sort), 2002);
            } else {
                HomeFragment.getInstance().selectSubscriptionTab(areaId, Integer.parseInt(sort), 2001);
            }
        } else {
            HomeFragment.getInstance().selectSubscriptionTab(areaId, -1, -1);
        }
    }

    private void checkForUpdate() {
        // One-element arrays give the anonymous listener mutable holders for the dialog and
        // checker.
        ReminderDialog[] reminder = new ReminderDialog[1];
        if (ReminderDialog.isReminderDue(this)) {
            UpdateChecker[] checker = {new UpdateChecker()};
            checker[0].setListener(new UpdateChecker.Listener() {
                @Override
                public void onUpdateAvailable(UpdateConfig config) {
                    reminder[0] = ReminderDialog.newInstance(config);
                    reminder[0].setContext(MainActivity.this);
                    reminder[0].setLabels(MainActivity.this.getString(R.string.update), MainActivity.this.getString(R.string.changlog), MainActivity.this.getString(R.string.next_time));
                    reminder[0].show(getSupportFragmentManager(), "update_dialog");
                }

                @Override
                public void onDismiss() {
                    // Dismissing is skipped when no update dialog was ever created.
                    if (reminder[0] != null) {
                        reminder[0].dismissAllowingStateLoss();
                    }
                }
            });
            checker[0].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onDynamicLink(PendingDynamicLinkData data) {
        // A link is stored even before home is shown, but it is routed immediately only once
        // homeShown is false.
        if (data != null && data.getLink() != null) {
            pendingLink = data.getLink().toString();
            if (!homeShown) {
                handleIntent();
            }
        }
    }

    private void onDynamicLinkComplete(Task task) {
        // Runs after success or failure; when offline it shows the dialog and drops the intent so
        // no link is routed.
        if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
            showNetworkUnavailableDialog();
            setIntent(null);
        }
    }

    private void resetExitPending() {
        exitPending = false;
    }

    private void tintDialogButtonsDark(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_blue_light, null));
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.udnjin_ui_tappable_yellow, null));
        }
    }

    private void handleDeepLink(String link) {
        new DeepLinkResolver(getApplicationContext(), Boolean.TRUE, link).resolve(new DeepLinkResolver.Callback() {
            // After a successful resolution the link is handled regardless of homeShown, unlike
            // the failure path below.
            private void onResolved() {
                handleIntent();
            }

            @Override
            public void onFailure(String error) {
                // On failure pendingLink keeps its previous value, which is routed only when home
                // is already shown.
                if (!homeShown) {
                    handleIntent();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // A response without originalUrl yields an empty pendingLink, which
                    // parsePushIntent ignores; malformed JSON is rethrown unchecked.
                    pendingLink = new JSONObject(response).optString("originalUrl");
                    runOnUiThread(() -> onResolved());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void showStopDownloadsDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this, R.style.DialogStyleLight);
        } else {
            builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        }
        builder.setTitle(R.string.stop_all_title);
        builder.setMessage(R.string.stop_all_message);
        // Only the positive button stops downloads; the negative button's empty listener just
        // closes the dialog.
        builder.setPositiveButton(R.string.stop_all_confirm, (confirmDialog, answer) -> onStopDownloadsConfirmed(confirmDialog, answer));
        builder.setNegativeButton(getString(R.string.no), (confirmDialog, answer) -> {
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> tintDialogButtons(dialog, di));
        dialog.show();
    }

    public void openMemberPage(boolean fromLogin, String folderName) {
        // Playback is paused and every download cancelled before leaving for MemberActivity; with
        // no item loaded the mini bar is hidden instead of showing pause.
        playerService.pause();
        updatePlayerAction(playerService.getCurrentMediaItem() != MediaItem.EMPTY ? "action_pause" : "action_close");
        refreshPlayerUI();
        cancelDownloads(-1, true);
        if (AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            Toast.makeText(this, R.string.threshold_network_signal_strength, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this, MemberActivity.class);
        Bundle bundle = new Bundle();
        // The current user is passed only when fromLogin is true; theme, installation and app-set
        // ids and the current analytics screen travel with it, and the result returns through
        // memberLauncher.
        bundle.putSerializable("MemberParameter", new MemberParameter("Bundle_API_Prod", ThemeUtils.getTheme() == 1 ? "Bundle_Theme_Dark" : "Bundle_Theme_Light", JinFMApplication.getInstance().getInstallationId(), JinFMApplication.getInstance().getAppSetId(),
                folderName, (fromLogin) ? JinFMApplication.getCurrentUser() : null, homeViewModel.getUdnOnlySwitch(), AnalyticsTracker.INSTANCE.getCurrentScreen(), AnalyticsTracker.INSTANCE.getAuthType()));
        intent.putExtras(bundle);
        AnalyticsTracker.INSTANCE.setScreen("會員/會員登入/主頁");
        memberLauncher.launch(intent);
    }

    public void showPlaylist() {
        showFragment(new app.player4.PlayerFragment());
        updateBottomBar(true, false);
    }

    @Override
    public void onClick(View v) {
        // The mini bar opens the full player, the icon container pauses, the subtitle layout
        // closes the player, the remove button asks to stop downloads and the refresh button
        // retries the home load.
        if (v.getId() == R.id.playback_hint_panel) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("");
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChannelFragment) {
                // The channel page in front is told not to reload when it resumes after the player
                // overlay closes.
                ChannelFragment.getCurrentInstance().refreshOnResume = false;
            }
            PlayerFragment fragment = new PlayerFragment();
            showOverlayFragment(fragment);
        } else if (v.getId() == R.id.playback_icon_container) {
            playerService.pause();
        } else if (v.getId() == R.id.subtitle) {
            closePlayer();
        } else if (v.getId() == R.id.removeButton) {
            showStopDownloadsDialog();
        } else if (v.getId() == R.id.refreshButton) {
            animateRefresh();
        }
    }

    public void showArticle(Channel channel, Episode episode, int episodeCount, boolean episodeOnly) {
        showFragment(ArticleFragment.newInstanceFromChannel(channel, episode, episodeCount));
        if (episodeOnly) {
            updateBottomBar(true, true);
        }
    }

    public void cancelDownloads(int id, boolean all) {
        // With all=true the id is ignored and every episode list is refreshed; a single cancel
        // leaves list refreshing to the listener's callbacks.
        if (all) {
            downloadQueue.cancelAll();
            refreshEpisodeDownloads();
            return;
        }
        downloadQueue.cancel(id);
    }

    public void showArticleForPlayer(PlayerInfo info, Episode episode, int episodeCount, boolean onlyTopBar) {
        showFragment(ArticleFragment.newInstanceFromPlayer(info, episode, episodeCount));
        if (onlyTopBar) {
            updateBottomBar(true, true);
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }


    public void showPurchaseDialog(boolean purchased, int coins, String totalCoins) {
        // Any existing purchase dialog is dismissed first so only one is shown.
        if (purchaseDialog != null) {
            purchaseDialog.dismissAllowingStateLoss();
        }
        purchaseDialog = GiftPurchaseDialog.newInstance(purchased, coins, totalCoins);
        purchaseDialog.setContext(this);
        purchaseDialog.show(this.getSupportFragmentManager(), "dialog");
    }

    public void handleDynamicLinks() {
        // Success routes the dynamic link data to onDynamicLink; completion always runs the
        // offline check.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, dynamicLinkData -> onDynamicLink(dynamicLinkData))
                .addOnFailureListener(this, e -> e.printStackTrace())
                .addOnCompleteListener(this, task -> onDynamicLinkComplete(task));
    }

    public void queryPurchases() {
        // Does nothing until billing exists; the in-app query runs first and its handler starts
        // the subscription query, so both types are checked in that order.
        if (billingManager != null) {
            billingManager.setQueryListener(new BillingManager.PurchaseQueryListener() {
                @Override
                public void onSuccess(String purchase, List purchaseList) {
                    if (purchase.equals("inapp")) {
                        // Non-reward in-app purchases are handled only when HomeFragment is in
                        // front with its home tab built.
                        boolean isHome = false;
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (currentFragment instanceof HomeFragment) {
                            Fragment childFragment = ((HomeFragment) currentFragment).getTabFragment(MainTab.HOME);
                            if (childFragment instanceof home.HomeFragment) isHome = true;
                        }
                        // Each in-app result starts a fresh pass, dropping tracked skus, the
                        // pending flag and the coin total.
                        pendingSkus.clear();
                        purchasePending = false;
                        pendingCoins = 0;
                        List subsPurchaseList = new ArrayList<>();
                        if (purchaseList != null && !purchaseList.isEmpty()) {
                            if (JinFMApplication.getCurrentUser() != null) {

                                for (int i = 0; i < purchaseList.size(); i++) {
                                    // Purchase state 1 is PURCHASED in Play Billing; pending
                                    // purchases are skipped.
                                    if (((Purchase) purchaseList.get(i)).getPurchaseState() == 1) {
                                        if (!((Purchase) purchaseList.get(i)).isAcknowledged()) {
                                            subsPurchaseList.clear();
                                            subsPurchaseList.add((Purchase) purchaseList.get(i));
                                            // Product ids containing ".rew" always go through
                                            // processPurchase; other unacknowledged purchases are
                                            // processed only on home, and other acknowledged ones
                                            // are consumed only on home.
                                            if (((String) ((Purchase) purchaseList.get(i)).getProducts().get(0)).contains(".rew")) {
                                                loadPurchases();
                                                processPurchase(purchaseList, subsPurchaseList);
                                            } else if (isHome) {
                                                loadPurchases();
                                                billingManager.processPurchases(false, subsPurchaseList);
                                            }
                                        } else {
                                            if (((String) ((Purchase) purchaseList.get(i)).getProducts().get(0)).contains(".rew")) {
                                                loadPurchases();
                                                subsPurchaseList.clear();
                                                subsPurchaseList.add((Purchase) purchaseList.get(i));
                                                processPurchase(purchaseList, subsPurchaseList);
                                            } else if (isHome) {
                                                loadPurchases();
                                                billingManager.consumePurchase(false, (Purchase) purchaseList.get(i));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Signed out, reward purchases are counted and shown without
                                // processing. Example: one ".rew" purchase gives count 1 and the
                                // title of its price item; two clear fastPrice, so the dialog gets
                                // count 2 and an empty title.
                                String rew = "";
                                String fastPrice = "";
                                int count = 0;
                                boolean coinExist = false;
                                for (int i = 0; i < purchaseList.size(); i++) {
                                    if (((String) ((Purchase) purchaseList.get(i)).getProducts().get(0)).contains(".rew")) {
                                        count++;
                                        if (count > 1) {
                                            fastPrice = "";
                                        } else {
                                            fastPrice = (String) ((Purchase) purchaseList.get(i)).getProducts().get(0);
                                        }
                                        coinExist = true;
                                    }
                                }
                                if (coinExist) {
                                    List<IabPriceItem> rewardPrice = preferenceManager.getPriceItems();
                                    if (!TextUtils.isEmpty(fastPrice) && rewardPrice != null) {
                                        for (int i = 0; i < rewardPrice.size(); i++) {
                                            if (fastPrice.equals(rewardPrice.get(i).getPaymentId())) {
                                                rew = rewardPrice.get(i).getTitle();
                                                break;
                                            }
                                        }
                                        showPurchaseDialog(false, count, rew);
                                    } else {
                                        showPurchaseDialog(false, count, "");
                                    }
                                }
                            }
                        }
                        billingManager.queryPurchases("subs");
                    } else if (purchase.equals("subs")) {
                        // Unacknowledged subscriptions are processed only when the subscription
                        // page is not in front.
                        boolean isSubscribePage = getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionFragment;
                        List subsPurchaseList = new ArrayList<>();
                        if (JinFMApplication.getCurrentUser() != null) {
                            if (purchaseList != null && !purchaseList.isEmpty()) {
                                for (int i = 0; i < purchaseList.size(); i++) {
                                    if (((Purchase) purchaseList.get(i)).getPurchaseState() == 1) {
                                        if (!((Purchase) purchaseList.get(i)).isAcknowledged()) {
                                            subsPurchaseList.clear();
                                            subsPurchaseList.add((Purchase) purchaseList.get(i));
                                            if (!isSubscribePage) {
                                                if (!TextUtils.isEmpty(preferenceManager.getSubsSerialId((String) ((Purchase) purchaseList.get(i)).getProducts().get(0)))) {
                                                    billingManager.handleSubscriptionPurchase(subsPurchaseList);
                                                } else {
                                                    // The stored area price key is split at its first
                                                    // underscore into two integers passed with the sku;
                                                    // for example "12_3" gives 12 and 3.
                                                    String channel = categoryHelper.findAreaPriceKey((String) ((Purchase) purchaseList.get(i)).getProducts().get(0));
                                                    billingManager.purchaseSubscription(true, subsPurchaseList, Integer.parseInt(channel.substring(0, channel.indexOf("_"))), (String) ((Purchase) purchaseList.get(i)).getProducts().get(0), Integer.parseInt(channel.substring(channel.indexOf("_") + 1)));
                                                }
                                            }
                                        } else {
                                            billingManager.acknowledgePurchase((Purchase) purchaseList.get(i));
                                        }
                                    }
                                }
                            } else {
                                // A signed-in user with no subscriptions has the stored serial,
                                // error and sale ids cleared for every known subscription item.
                                List<IabPriceItem> subsPriceList = categoryHelper.loadSubsItems();
                                if (subsPriceList != null && !subsPriceList.isEmpty()) {
                                    for (int i = 0; i < subsPriceList.size(); i++) {
                                        preferenceManager.clearSubsSerialId(subsPriceList.get(i).getPaymentId());
                                        preferenceManager.clearErrorSubsPurchase(subsPriceList.get(i).getPaymentId());
                                        preferenceManager.clearSaleItemId(subsPriceList.get(i).getPaymentId());
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            billingManager.queryPurchases("inapp");
        }
    }

    public void notifyUserUpdated(MemberUser user) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only an open profile edit page receives the updated user.
        if (current instanceof ProfileEditFragment) {
            ((ProfileEditFragment) current).onMemberLoaded(user);
        }
    }

    public void refreshSettings() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the settings tab of HomeFragment is updated, and only when that tab is an account
        // page.
        if (current instanceof HomeFragment) {
            Fragment itemFragment = ((HomeFragment) current).getTabFragment(MainTab.SETTING);
            if (itemFragment instanceof AccountFragment) {
                ((AccountFragment) itemFragment).updateViews();
            }
        }
    }

    public void handleInstallReferrer() {
        // A link in the intent data takes priority; otherwise the install referrer is read once
        // and the connection is always ended after setup finishes.
        Uri uri = getIntent().getData();
        if (uri != null) {
            handleDeepLink(uri.toString());
        } else {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only an OK response reads the referrer; read errors are printed and ignored,
                    // and the connection is still closed.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
                            handleDeepLink(referrerUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }
    }

    public void refreshFavorites() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof HomeFragment) {
            Fragment parentFragment = ((HomeFragment) current).getTabFragment(MainTab.MY_LISTEN);
            if (parentFragment instanceof LibraryTabsFragment) {
                // Walks HomeFragment, then the library tabs, then the property tab, then the
                // favorites tab; a missing or different level stops the walk quietly.
                Fragment itemFragment = ((LibraryTabsFragment) parentFragment).getTabFragment(true, ListenType.PROPERTY);
                if (itemFragment instanceof MyListenFragment) {
                    Fragment currentFragment = ((MyListenFragment) itemFragment).getTabFragment(true, ProductType.FAVORITE);
                    if (currentFragment instanceof FavoriteFragment) {
                        ((FavoriteFragment) currentFragment).refreshIfLoggedIn();
                    }
                }
            }
        }
    }

    public void refreshPurchases(Property property) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof HomeFragment) {
            Fragment parentFragment = ((HomeFragment) current).getTabFragment(MainTab.MY_LISTEN);
            if (parentFragment instanceof LibraryTabsFragment) {
                Fragment itemFragment = ((LibraryTabsFragment) parentFragment).getTabFragment(true, ListenType.PROPERTY);
                if (itemFragment instanceof MyListenFragment) {
                    Fragment currentFragment = ((MyListenFragment) itemFragment).getTabFragment(true, ProductType.PURCHASE);
                    // The purchase tab gets the property directly; property is null when called
                    // from onRefreshFailed.
                    if (currentFragment instanceof channels.ChannelListFragment) {
                        ((channels.ChannelListFragment) currentFragment).showChannels(property);
                    }
                    // The rentals page reads the properties when its view is made: it is made again (a detach and an
                    // attach in one transaction would change nothing).
                    Fragment rentals = ((MyListenFragment) itemFragment).getTabFragment(true, ProductType.RENTAL);
                    if (rentals instanceof app.membership.RentalFragment && rentals.isAdded()) {
                        FragmentManager pages = rentals.getParentFragmentManager();
                        pages.beginTransaction().detach(rentals).commitNowAllowingStateLoss();
                        pages.beginTransaction().attach(rentals).commitNowAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the settings, recent-listen, subscription and favorites tabs of HomeFragment in
     * one call, casting each tab to its expected page type.
     */
    public void refreshAll() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof HomeFragment) {
            ((AccountFragment) ((HomeFragment) current).getTabFragment(MainTab.SETTING)).updateViews();
            Fragment parentFragment = ((HomeFragment) current).getTabFragment(MainTab.MY_LISTEN);
            if (parentFragment instanceof LibraryTabsFragment) {
                ((RecentListFragment) ((LibraryTabsFragment) parentFragment).getTabFragment(true, ListenType.RECENT_LISTEN)).loadData();

                Fragment currentFragment = ((LibraryTabsFragment) parentFragment).getTabFragment(true, ListenType.PROPERTY);
                if (currentFragment instanceof MyListenFragment) {
                    ((app.subscription.SubscriptionFragment) ((MyListenFragment) currentFragment).getTabFragment(true, ProductType.SUBSCRIPTION)).refresh();
                    ((FavoriteFragment) ((MyListenFragment) currentFragment).getTabFragment(true, ProductType.FAVORITE)).refreshIfLoggedIn();
                }
            }
        }
    }

    public void closePlayer() {
        // stop(false) here, while onDestroy uses stop(true); the stored active flag is cleared and
        // the mini bar hidden.
        playerService.stop(false);
        preferenceManager.setPlayerActive(false);
        updatePlayerAction("action_close");
        refreshPlayerUI();
    }

    public void reloadAnnouncements() {
        // The fetcher is created on demand so this can be called whatever state the field is in.
        if (newsLoader == null) {
            newsLoader = new AnnouncementFetcher(this);
        }
        newsLoader.fetchAnnouncements("");
    }

    public void reloadHome(boolean reload) {
        // Offline with reload=true reruns the whole channel chain; otherwise a signed-in user only
        // reloads favorites and properties, and a signed-out user reruns the chain.
        if (reload && AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
            loadChannelsAndHome();
        } else {
            if (JinFMApplication.getCurrentUser() != null) {
                homeViewModel.setFavorite(false);
                propertyLoader.loadProperties(false);
            } else {
                loadChannelsAndHome();
            }

        }
    }

    public void dismissStatusDialog() {
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        AnalyticsTracker.INSTANCE.setDefaultScreen("會員/會員登入/主頁");
        // Only request code 2000 is handled: 200 stores the business user and reloads the channel
        // page with the client, 400 reopens the library credentials at the returned position.
        if (requestCode == 2000) {
            if (data != null && data.getExtras() != null && resultCode == 200) {
                BusinessUser businessUser = (BusinessUser) data.getExtras().getSerializable("business_user_data");
                if (businessUser != null) {
                    JinFMApplication.setBusinessUser(businessUser);
                }
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChannelFragment) {
                    ChannelFragment channelFragment = ((ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container));
                    channelFragment.loadChannelWithClient();
                }
                if (statusDialog != null) {
                    statusDialog.dismissAllowingStateLoss();
                }
            } else if (data != null && data.getExtras() != null && resultCode == 400) {
                int selectedPosition = data.getExtras().getInt("business_select_position");
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChannelFragment) {
                    ChannelFragment channelFragment = ((ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container));
                    channelFragment.showLibraryCredentials(selectedPosition, true);
                }
            }
        }
    }

    public void showFragment(Fragment fragment) {
        // An open player overlay is removed and its entry popped first, so a new page never stacks
        // above the player; analytics is told to skip the screen that pop reveals.
        if (getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName()) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName())).commit();
            getSupportFragmentManager().popBackStackImmediate();
            AnalyticsTracker.INSTANCE.setSkipNextScreen(true);
        }
        // Pages are tagged and back-stacked by class name; an existing page of the same class is
        // removed in the same transaction, so at most one instance of a class is tagged at a time.
        if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()))
                    .setCustomAnimations(R.anim.slide_front_enter, R.anim.slide_behind_out, R.anim.slide_behind_pop_enter, R.anim.slide_front_pop_out)
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getName())
                    .addToBackStack(fragment.getClass().getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_front_enter, R.anim.slide_behind_out, R.anim.slide_behind_pop_enter, R.anim.slide_front_pop_out)
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getName())
                    .addToBackStack(fragment.getClass().getName())
                    .commit();
        }
    }

    public void showOverlayFragment(Fragment fragment) {
        // Ignored unless resumed; if an entry of the same class is on the back stack the stack
        // pops back to it (flag 0 keeps that entry), and a new page is added only when none
        // exists.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (!getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0) && getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()) == null) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_up, R.anim.slide_behind_out, R.anim.slide_behind_pop_enter, R.anim.slide_down)
                        .replace(R.id.fragment_container, fragment, fragment.getClass().getName())
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            }
        }
    }

    public void handleIntent() {
        if (getIntent() == null) return;
        // parsePushIntent must run first because it writes the extras read below; a missing ext2
        // becomes an empty string.
        parsePushIntent();
        try {
            String type = getIntent().getStringExtra("ext1");
            String pushId = getIntent().getStringExtra("pushId");
            String code = (getIntent().getStringExtra("ext2") == null) ? "" : getIntent().getStringExtra("ext2");
            routeDeepLink(type, pushId, code);
        } catch (Exception e) {
            Log.i(getClass().getName(), e.getMessage());
        }
    }

    public void enqueueDownload(int index, Episode episode) {
        // A weak signal only shows a warning; the episode is still queued and the queue started.
        if (AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            Toast.makeText(this, R.string.threshold_network_signal_strength, Toast.LENGTH_LONG).show();
        }
        downloadQueue.enqueue(episode.getChannelId(), index, episode);
        downloadQueue.start();
    }

    public void openClientChannel(String homeType, Client client, int channelId, int fromPage) {
        // Each channel opener records the source page for backAction and shows the bottom bar
        // before pushing the page.
        this.fromPage = fromPage;
        updateBottomBar(false, true);
        ChannelFragment fragment = ChannelFragment.newInstanceWithClient(homeType, client, String.valueOf(channelId));
        showFragment(fragment);
    }

    public void openChannel(String homeType, String channelId, int fromPage) {
        this.fromPage = fromPage;
        updateBottomBar(false, true);
        showFragment(ChannelFragment.newChannelInstance(homeType, channelId));
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    public void openAreaChannel(String homeType, String areaTitle, String channelId, int fromPage, boolean hasSubsPriceItem) {
        this.fromPage = fromPage;
        updateBottomBar(false, true);
        showFragment(ChannelFragment.newAreaInstance(homeType, channelId, areaTitle, hasSubsPriceItem));
    }

    public void trackScreenView() {
        // Deferred until the application finishes initializing, so the home screen view is logged
        // with the tracker ready.
        JinFMApplication.getInstance().runOnInit(() -> {
            AnalyticsTracker.INSTANCE.setScreen("首頁");
            AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.HomeEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppStore, new GaCat.Event.HomeEvent("2C")), "2C");
        });
    }

    @Override
    public void onRefreshFailed() {
        // Only with HomeFragment in front; the purchase tab receives a null property.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment) {
            refreshPurchases(null);
        }
    }

    public void openStoragePage() {
        updateBottomBar(true, true);
        showFragment(new StorageFragment());
    }

    /**
     * Shows the given page only while the activity is resumed, so a page asked for from a
     * background callback does not commit after onSaveInstanceState.
     */
    public void showFragmentIfResumed(Fragment fragment) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showFragment(fragment);
        }
    }

    /**
     * Opens the listening history (the recent-listen list).
     */
    public void openHistoryPage() {
        updateBottomBar(true, true);
        showFragment(new RecentListFragment());
    }

    public void setupComscoreAnalytics() {
        // Configures comScore with a publisher client and fixed application name and version, then
        // starts it with the application context.
        final PublisherConfiguration appConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .build();
        Analytics.getConfiguration().setApplicationName("Life16a_6.11.1");
        Analytics.getConfiguration().setApplicationVersion("2.2.1");
        Analytics.getConfiguration().addClient(appConfig);
        Analytics.start(getApplicationContext());
    }

    public void backAction() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // A channel page is popped immediately; the bar then shows player and downloads if either
        // bar was visible, with playerVisible false only when fromPage is 1001, and the home tab
        // reloads its local blocks.
        if (current instanceof ChannelFragment) {
            if (current.isAdded()) {

                getSupportFragmentManager().popBackStackImmediate();

                if (musicPlayerBar.getVisibility() == View.VISIBLE || expandedPlayerBar.getVisibility() == View.VISIBLE) {
                    updateBottomBar((fromPage == 1001) ? false : true, true);
                } else {
                    updateBottomBar(true, false);
                }

                Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (mainFragment instanceof HomeFragment) {
                    Fragment itemFragment = ((HomeFragment) mainFragment).getTabFragment(MainTab.HOME);
                    if (itemFragment instanceof home.HomeFragment) {
                        ((home.HomeFragment) itemFragment).reloadLocalBlocks();
                    }
                }
            }
        } else if (current instanceof PlayerFragment
                || current instanceof ArticleFragment
                || current instanceof app.player4.PlayerFragment
                || current instanceof OrderDetailFragment
                || current instanceof OtherSettingsFragment
                || current instanceof CouponListFragment
                || current instanceof ChannelListFragment
                || current instanceof RedeemCodeFragment
                || current instanceof StorageFragment
                || current instanceof AnnouncementListFragment
                || current instanceof SearchFragment
                || current instanceof SubscriptionSettingsFragment
                || current instanceof SubscriptionFragment
                || current instanceof ui.category.CategoryFragment
                || current instanceof app.home.HomeFragment
                || current instanceof SubCategoryFragment
                || current instanceof ProfileEditFragment
        ) {
            // These pages pop and restore the bottom bar; the next group pops without touching the
            // bar.
            getSupportFragmentManager().popBackStackImmediate();
            updateBottomBar(false, true);
        } else if (current instanceof CouponSelectFragment
                || current instanceof GiftCouponFragment
                || current instanceof AnnouncementDetailFragment
                || current instanceof RedeemResultFragment
                || current instanceof ProductPurchaseFragment
                || current instanceof ExchangeFragment
                || current instanceof CategoryFragment
                || current instanceof DeleteAccountFragment) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (current instanceof DeviceListFragment) {
            // The device list page showed the action bar, so it is hidden again before popping.
            getSupportActionBar().hide();
            getSupportFragmentManager().popBackStackImmediate();
            updateBottomBar(false, true);
        } else if (current instanceof HomeFragment) {
            // On the client or subscription tab, back first leaves a detail page for the list
            // page; only from a list page or another tab does it reach the exit logic.
            if (HomeFragment.getInstance().getCurrentPage() == MainTab.CLIENT.getValue()) {

                if (((HomeFragment) current).getTabFragment(MainTab.CLIENT) instanceof ClientDetailFragment) {

                    if (HomeFragment.getInstance() != null) {
                        HomeFragment.getInstance().setClientLocalized(false);
                    }
                    HomeFragment.getInstance().showClientDetail(app.home2.HomeFragment.class.getSimpleName(), "-1", "");

                } else {
                    handleBackPress();
                }

            } else if (HomeFragment.getInstance().getCurrentPage() == MainTab.SUBSCRIPTION.getValue()) {

                if (((HomeFragment) current).getTabFragment(MainTab.SUBSCRIPTION) instanceof AreaHomeFragment) {

                    if (HomeFragment.getInstance() != null) {
                        HomeFragment.getInstance().setSubscribed(false);
                    }
                    HomeFragment.getInstance().showSubscriptionDetail(AreaHomeFragment.class.getSimpleName(), -1, -1, -1);
                    AnalyticsTracker.INSTANCE.setDefaultScreen("訂閱/" + JinFMApplication.getAreaName() + "/主頁");
                    AnalyticsTracker.INSTANCE.setScreen("訂閱/主頁");

                } else {
                    handleBackPress();
                }

            } else {
                handleBackPress();
            }
        } else {
            handleBackPress();
        }
    }


    public void showCoupons(List coupons, int count) {
        updateBottomBar(true, true);
        showFragment(CouponSelectFragment.newInstance(coupons, count));
    }

    public void clearIntent() {
        setIntent(null);
    }

    public void navigateBack(boolean toHome) {
        // With toHome and HomeFragment in front only the home tab is selected; otherwise every
        // entry but the first is popped.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        if (toHome) {
            Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
            if (current instanceof HomeFragment) {
                ((HomeFragment) current).selectHomeTab();
                return;
            }
        }
        updateBottomBar(false, true);
        // popBackStack is asynchronous, so the count stays the same during the loop. Example: four
        // entries give three pops, leaving the HomeFragment entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; ++i) {
            fragmentManager.popBackStack();
        }
    }

    public void handleAppLinks() {
        // Runs only after home is shown. The share link prefix is stripped; the text before the
        // first slash is the type and the text after the last slash the id, for example
        // "channel/123" gives "channel" and "123".
        if (!homeShown && getIntent() != null && AppLinks.getAppLinkData(getIntent()) != null) {
            String targetUrl = AppLinks.getAppLinkData(getIntent()).getString("target_url");
            if (!TextUtils.isEmpty(targetUrl)) {
                String deepLink = targetUrl.replace(getString(R.string.app_short_sharing_link), "");
                if (deepLink.contains("/")) {
                    String type = deepLink.substring(0, deepLink.indexOf("/"));
                    String pushId = deepLink.substring(deepLink.lastIndexOf("/") + 1);
                    routeDeepLink(type, pushId, "");
                }
            }
        }
    }

    public MembershipViewModel getMembershipViewModel() {
        return membershipViewModel;
    }

    public void resetPendingFlags() {
        pushPending = false;
        needsLogin = false;
    }

    /**
     * With HomeFragment in front the purchase and home tabs get the cached property and
     * pendingPush allows the next onRefreshed to update them again; a channel page is detached and
     * attached in two transactions so its view is rebuilt.
     */
    @Override
    public void onCacheLoaded(Property property) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof HomeFragment) {
            refreshPurchases(property);
            Fragment homeFragment = ((HomeFragment) current).getTabFragment(MainTab.HOME);
            if (homeFragment instanceof home.HomeFragment) {
                ((home.HomeFragment) homeFragment).bindHomeData(property);
                pendingPush = true;
            }
        } else if (current instanceof ChannelFragment) {
            getSupportFragmentManager().beginTransaction().detach(current).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(current).commitNowAllowingStateLoss();
        }
    }

    public PlaybackController getPlayerController() {
        return playerService;
    }

    public void updateBottomBar(boolean playerVisible, boolean show) {
        // With the player page in front the mini bar follows show; elsewhere it shows whenever a
        // media item is loaded.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PlayerFragment) {
            musicPlayerBar.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            musicPlayerBar.setVisibility(playerService.getCurrentMediaItem() != MediaItem.EMPTY ? View.VISIBLE : View.GONE);
        }
        // The download bar needs both queued tasks and show=true; an empty or missing queue always
        // hides it.
        if (downloadQueue == null || !downloadQueue.hasTasks()) {
            expandedPlayerBar.setVisibility(View.GONE);
        } else {
            if (show) {
                expandedPlayerBar.setVisibility(View.VISIBLE);
            } else {
                expandedPlayerBar.setVisibility(View.GONE);
            }
        }
        playbackControlUtil.updateVisibility(playerVisible, show, bottomNavigation);
    }

    @Override
    public void onAnnouncementSelected(Announcements announcement) {
        if (announcement != null) {
            showFragment(AnnouncementDetailFragment.newInstance(announcement));
        }
    }

    /**
     * Tells the user that the library (2B) content needs a signed-in, authorized library account.
     */
    public void showLoginError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeUtils.getTheme() == 1 ? R.style.DialogStyle : R.style.DialogStyleLight);
        builder.setMessage(R.string.only_authorized_users_message);
        builder.setPositiveButton(R.string.confirm, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> tintDialogButton(dialog, di));
        dialog.show();
    }

    public void showNetworkUnavailableDialog() {
        // Any status dialog is dismissed first, and nothing is shown once the activity is
        // finishing.
        dismissStatusDialog();
        if (!isFinishing()) {
            AlertDialog.Builder builder;
            if (ThemeUtils.getTheme() == 0) {
                builder = new AlertDialog.Builder(this, R.style.DialogStyleLight);
            } else if (ThemeUtils.getTheme() == 1) {
                builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            } else {
                builder = null;
            }

            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.threshold_network_unavailable));
            builder.setPositiveButton(getString(R.string.confirm), (dialogInterface, i) -> {

            });

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(di -> tintDialogButtonsLegacy(dialog, di));
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        trackScreenView();
        // Stores and fetchers are created before initView and the listeners below, which all use
        // them.
        preferenceManager = new SettingsStore(getApplicationContext());
        preferenceManager.setNoticeSeen(false);
        categoryHelper = new LocalCacheStore();
        downloadTaskManager = new DownloadTaskManager(this);
        playerService = new PlaybackController(this);
        homeRepository = new HomeFetcher(this);
        newsLoader = new AnnouncementFetcher(this);

        initView();

        // Needs bottomNavigation from initView, because it becomes the coordinator behavior of
        // that view.
        playbackControlUtil = new PlaybackControlUtil(this);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
        layoutParams.setBehavior(playbackControlUtil);
        initBilling();

        observeLogin();
        initPlaybackHintController();
        setupComscoreAnalytics();
        // isFirstLaunch is true for every new instance, so the splash fades on each creation,
        // including a recreate after a style change.
        if (isFirstLaunch) {
            fadeOutSplash(1000L, 2500L);
        }
        setupObservers();
        requestNotificationPermission();


        // Back presses and the toolbar navigation button both end in backAction.
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(
                        true
                ) {
                    @Override
                    public void handleOnBackPressed() {
                        backAction();
                    }
                }
        );
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        // Called for every inflated view. From API 35 the decor view gets the status bar height as
        // top padding with a blue background, replaced on each call; older versions color the
        // status bar directly.
        if (Build.VERSION.SDK_INT >= 35) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());
                    view.setBackgroundColor(getColor(R.color.udnjin_ui_blue_light));
                    view.setPadding(0, statusBarInsets.top, 0, 0);
                    return insets;
                }
            });
        } else {
            getWindow().setStatusBarColor(getColor(R.color.udnjin_ui_blue_light));
        }
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public void onRefreshed(Property property) {
        // Acts only once after onCacheLoaded set the flag, updating the same tabs or rebuilding
        // the channel page, then clears the flag.
        if (pendingPush) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (current instanceof HomeFragment) {
                refreshPurchases(property);

                Fragment homeFragment = ((HomeFragment) current).getTabFragment(MainTab.HOME);
                if (homeFragment instanceof home.HomeFragment) {
                    ((home.HomeFragment) homeFragment).bindHomeData(property);
                }
            } else if (current instanceof ChannelFragment) {
                getSupportFragmentManager().beginTransaction().detach(current).commitNowAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().attach(current).commitNowAllowingStateLoss();
            }
            pendingPush = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored current episode, stops the player with stop(true), closes billing and
        // releases download resources.
        preferenceManager.setCurrentEpisodeId("");
        playerService.stop(true);
        billingManager.endConnection();
        downloadTaskManager.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the next onResume, once past the splash, handles its links.
        setIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration at the end of onResume, so style changes recreate the
        // activity only while it is in the foreground.
        preferenceManager.getPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks that a permission prompt just returned, so the next onResume skips the purchase
        // query.
        resultPending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        new SettingsStore(this, "ReminderData");
        AppState state = AppState.instance;
        // The update check needs a usable signal and a stored reminder click version below 129.
        if ((state.getSignalState() == SignalState.Available.INSTANCE || state.getSignalState() == SignalState.WeakSignalStrength.INSTANCE)
                && 129 > SettingsStore.getReminderClickVersion()) {
            checkForUpdate();
        }

        homeViewModel.fetchRemoteConfig();
        JinFMApplication.setLogoutListener(() -> pausePlayback());
        if (JinFMApplication.getCurrentUser() != null) {
            initLoginCallbacks();
        }
        // With a business user and a current item whose home type contains "2B", the authorized
        // client is cleared.
        if (JinFMApplication.getBusinessUser() != null) {
            if (playerService.getMediaIdHelper().getHomeType(playerService.getCurrentMediaItem().mediaId).contains("2B")) {
                JinFMApplication.setAuthorizedClient(null);
            }
        }
        // The listener must be attached before connect so state reported on connection reaches the
        // mini bar.
        setupPlayerListener();
        playerService.connect();

        // Skipped on the first resume of each instance because the splash is still fading; later
        // resumes handle install referrer, dynamic link and app link data.
        if (getIntent() != null && !isFirstLaunch) {
            handleInstallReferrer();
            handleDynamicLinks();
            handleAppLinks();
        }

        if (!resultPending) {
            queryPurchases();
        }
        preferenceManager.getPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved fragment and view state, so a recreated
        // activity rebuilds its pages from scratch.
        outState.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here means only a resume that directly follows a permission result skips the
        // purchase query.
        resultPending = false;
    }

    public boolean isDownloadQueued(int episodeId) {
        return downloadQueue.contains(episodeId);
    }

    public boolean isPendingPush() {
        return pushPending;
    }

    /**
     * Sets the mini bar for an action: close hides it, playing shows the stop icon, pause shows
     * the play icon and the close control, progress shows the spinner; unknown actions are
     * ignored.
     */
    public void updatePlayerAction(String action) {
        switch (action) {
            case "action_close":
                musicPlayerBar.setVisibility(View.GONE);
                break;
            case "action_playing":
                bottomNavigation.setVisibility(View.VISIBLE);
                playbackProgress.setVisibility(View.GONE);
                playPauseIcon.setImageResource(R.drawable.ic_icon_stop);
                playPauseIcon.setVisibility(View.VISIBLE);
                playButtonLayout.setVisibility(View.GONE);
                break;
            case "action_pause":
                bottomNavigation.setVisibility(View.VISIBLE);
                playbackProgress.setVisibility(View.GONE);
                playPauseIcon.setImageResource(R.drawable.ic_icon_play);
                playPauseIcon.setVisibility(View.VISIBLE);
                playButtonLayout.setVisibility(View.VISIBLE);
                break;
            case "action_progress":
                bottomNavigation.setVisibility(View.VISIBLE);
                playPauseIcon.setVisibility(View.GONE);
                playbackProgress.setVisibility(View.VISIBLE);
                playButtonLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void syncSettingsFragment() {
        if (JinFMApplication.getCurrentUser() != null) {
            refreshSettings();
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }
}
