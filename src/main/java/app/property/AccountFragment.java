/*
 * Drives the account screen. It fills the profile, the points and the visible rows from the
 * current user, and sends row taps to other pages through MainActivity. It also hands reported
 * Play in-app purchases back to the billing manager. queryInAppPurchases sets pendingCount to the
 * number of purchases, and the flow listener counts it down until the result is shown through
 * showStatusDialog. statusDialog is the one progress or result dialog that each step dismisses or
 * replaces, and updateHandler refreshes the points text on the main thread. onViewCreated must
 * create settings and billingHelper before updateViews runs.
 */
package app.property;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.api.EpisodeCache;
import app.billing.BillingManager;
import app.billing.BillingManagerProvider;
import app.common.AppState;
import app.common.SignalState;
import app.download.ui.StorageFragment;
import app.member.MemberUser;
import app.order.OrderHistoryFragment;
import app.promo.CredentialFetcher;
import app.promo.CredentialListener;
import app.redeem.CouponListFragment;
import app.subscription.SubscriptionSettingsFragment;
import member.profile.ProfileEditFragment;
import point.purchase.PointPurchaseDialog;
import settings.OtherSettingsFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.CircleTransform;
import com.galmebex.jinfm.utils.LoginChecker;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.mobile.member.view.dialog.StatusDialog;
import com.galmebex.mobile.member.view.page.DeviceListFragment;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Its listener, created in onViewCreated, shows the status 7 dialog on either result;
     * queryInAppPurchases calls it when a query returns no purchases.
     */
    private CredentialFetcher billingHelper;
    private RelativeLayout deviceLayout;
    private TextView actionText;
    private ImageView badgeImage;
    private View rootView;
    /**
     * Host activity, cast in setupBillingListener; it stays null until that runs, which is why
     * queryInAppPurchases checks it.
     */
    private BillingManagerProvider billingActivity;
    private TextView subtitleText;
    private ImageView coverImage;
    private TextView logoutText;
    private RelativeLayout inviteLayout;
    /**
     * Purchases still waiting for a result in the current query. It starts at -1,
     * queryInAppPurchases sets it to the list size, and the result dialog appears only when a
     * decrement lands exactly on 0.
     */
    private int pendingCount = -1;
    /**
     * Created in onViewCreated; loadAvatar and acknowledgePurchases read it, so it must exist
     * before updateViews runs.
     */
    private SettingsStore settings;
    private RelativeLayout shareLayout;
    private TextView pointsText;
    /**
     * Shown by connectivityReceiver while AppState reports no signal.
     */
    private FrameLayout offlineBanner;
    /**
     * At most one tracked dialog; each path dismisses it before replacing it or when its step
     * ends.
     */
    private StatusDialog statusDialog = null;
    private TextView titleText;

    /**
     * Bound to the main looper so the points text can be refreshed by posting a message from any
     * thread; message 0 is the only code acted on.
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public final boolean handleMessage(Message message) {
            return AccountFragment.this.onUpdateMessage(message);
        }
    });
    /**
     * Registered in onResume and unregistered in onPause, so the banner follows connectivity only
     * while the screen is in front.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Any state other than Unavailable, including a weak signal, hides the banner.
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                AccountFragment.this.offlineBanner.setVisibility(View.VISIBLE);
            } else {
                AccountFragment.this.offlineBanner.setVisibility(View.GONE);
            }
        }
    };

    private boolean onUpdateMessage(Message message) {
        // Besides message 0 it needs a signed-in user and an attached root view, so a message
        // delivered after the view has left the window changes nothing. Returning false lets the
        // Handler's own handleMessage run too, which this Handler does not override.
        if (message.what == 0 && JinFMApplication.getCurrentUser() != null && this.rootView.isAttachedToWindow()) {
            this.pointsText.setText(getString(R.string.account_points, String.valueOf(JinFMApplication.getCurrentUser().getPoints())));
        }
        return false;
    }

    /**
     * Callback for the device list page: it signs out if still signed in, cancels downloads with
     * -1, syncs and refreshes settings, then goes back one page.
     */
    private void returnToMainPage() {
        if (JinFMApplication.getCurrentUser() != null) {
            JinFMApplication.signOutUser();
        }
        ((MainActivity) this.rootView.getContext()).cancelDownloads(-1, true);
        ((MainActivity) this.rootView.getContext()).syncSettingsFragment();
        ((MainActivity) this.rootView.getContext()).refreshSettings();
        ((MainActivity) this.rootView.getContext()).backAction();
    }

    private void onPointDialogDismissed(DialogInterface dialogInterface) {
        // Sets both analytics screen names back and redraws, so a purchase made in the dialog
        // shows up in the points text.
        AnalyticsTracker.INSTANCE.setScreen("交易/加值點數");
        AnalyticsTracker.INSTANCE.setDefaultScreen("設定/主頁");
        updateViews();
    }

    private void openDeviceList() {
        // Acts only when attached to a MainActivity, since each later call casts the host to it.
        if (isAdded() && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).updateBottomBar(false, true);
            if (JinFMApplication.getCurrentUser() != null) {
                ((MainActivity) this.rootView.getContext()).getSupportActionBar().setTitle(getString(R.string.account_manage_device));
                ((MainActivity) this.rootView.getContext()).getSupportActionBar().show();
                // Tinted below to suit the theme: c_night_deep when getTheme() is 0, c_white
                // otherwise.
                Drawable closeIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_close, null);
                // Theme 0 passes the light theme key and any other value the dark key; both pass
                // the current user's ID token and the installation ID.
                DeviceListFragment deviceListFragment = (DeviceListFragment) (ThemeUtils.getTheme() == 0 ? DeviceListFragment.newInstance("Bundle_Theme_Light", "Bundle_API_Prod", JinFMApplication.getCurrentUser().getIdToken(), JinFMApplication.getInstance().getInstallationId()) : DeviceListFragment.newInstance("Bundle_Theme_Dark", "Bundle_API_Prod", JinFMApplication.getCurrentUser().getIdToken(), JinFMApplication.getInstance().getInstallationId()));
                if (ThemeUtils.getTheme() == 0) {
                    closeIcon.setColorFilter(getResources().getColor(R.color.c_night_deep, null), PorterDuff.Mode.SRC_ATOP);
                } else {
                    closeIcon.setColorFilter(getResources().getColor(R.color.c_white, null), PorterDuff.Mode.SRC_ATOP);
                }
                AnalyticsTracker.INSTANCE.setScreen("設定/主頁");
                // showFragment also logs the device list screen view and sets its bottom bar
                // state.
                showFragment(deviceListFragment);
                deviceListFragment.setCallback(() -> returnToMainPage());
                ((MainActivity) this.rootView.getContext()).getSupportActionBar().setHomeAsUpIndicator(closeIcon);
                return;
            }
            ((MainActivity) this.rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
        }
    }

    /**
     * Signed in, LoginChecker checks the session first. An expired or a valid session both open
     * the point purchase dialog, and a failed check only closes the dialog. Signed out,
     * showMineDialog sends the user to the member page. Each path dismisses statusDialog, which
     * the refresh button opened.
     */
    public void restorePurchases() {
        if (JinFMApplication.getCurrentUser() != null) {
            new LoginChecker().check(getActivity(), new LoginChecker.LoginCallback() {
                @Override // com.galmebex.jinfm.utils.LoginChecker.LoginCallback
                public void onExpired() {
                    AccountFragment.this.showMineDialog();
                    if (AccountFragment.this.statusDialog != null) {
                        AccountFragment.this.statusDialog.dismissAllowingStateLoss();
                    }
                }

                @Override // com.galmebex.jinfm.utils.LoginChecker.LoginCallback
                public void onValid() {
                    AccountFragment.this.showMineDialog();
                    if (AccountFragment.this.statusDialog != null) {
                        AccountFragment.this.statusDialog.dismissAllowingStateLoss();
                    }
                }

                @Override // com.galmebex.jinfm.utils.LoginChecker.LoginCallback
                public void onFailed() {
                    if (AccountFragment.this.statusDialog != null) {
                        AccountFragment.this.statusDialog.dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            showMineDialog();
            DialogFragment dialog = this.statusDialog;
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Registers the flow listener before querying, so the purchases handed on below can count
     * pendingCount down as they complete. Does nothing when the host or its billing manager is
     * missing.
     */
    public void queryInAppPurchases() {
        setupBillingListener();
        BillingManagerProvider billingManagerProvider = this.billingActivity;
        if (billingManagerProvider != null && billingManagerProvider.getBillingManager() != null) {
            this.billingActivity.getBillingManager().setQueryListener(new BillingManager.PurchaseQueryListener() {
                @Override
                public void onFailure() {
                    if (AccountFragment.this.statusDialog != null) {
                        AccountFragment.this.statusDialog.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onSuccess(String type, List list) {
                    // Only in-app results are handled; other types are ignored and statusDialog
                    // stays open.
                    if (type.equals("inapp")) {
                        ArrayList arrayList = new ArrayList();
                        // An empty or null list goes to fetchCredential, whose listener shows the
                        // status 7 dialog.
                        if (list != null && !list.isEmpty()) {
                            // With purchases but no signed-in user, nothing is handed on and
                            // pendingCount keeps its old value.
                            if (JinFMApplication.getCurrentUser() != null) {
                                // Entries whose getPurchaseState() is not 1 are counted down at once. The rest
                                // are counted down when the flow listener reports completion or
                                // failure.
                                AccountFragment.this.pendingCount = list.size();
                                // In Play Billing, state 1 is PURCHASED and 2 is PENDING. Example:
                                // states 1, 2, 1 set pendingCount to 3, and the 2 drops it to 2 at
                                // once. If each handed-on purchase reports once, the flow listener
                                // brings the count to 0 and shows the dialog.
                                for (int i = 0; i < list.size(); i++) {
                                    if (((Purchase) list.get(i)).getPurchaseState() == 1) {
                                        // isAcknowledged() false: process directly, or acknowledge for ".rew".
                                        // isAcknowledged() true: acknowledge for ".rew", otherwise consume.
                                        if (!((Purchase) list.get(i)).isAcknowledged()) {
                                            // arrayList is reused: it is cleared and refilled so
                                            // each call receives only the current purchase.
                                            arrayList.clear();
                                            arrayList.add((Purchase) list.get(i));
                                            // Routing depends on whether the first getProducts() entry
                                            // contains ".rew".
                                            if (((String) ((Purchase) list.get(i)).getProducts().get(0)).contains(".rew")) {
                                                AccountFragment.this.acknowledgePurchases(list, arrayList);
                                            } else {
                                                AccountFragment.this.billingActivity.getBillingManager().processPurchases(false, arrayList);
                                            }
                                        } else if (((String) ((Purchase) list.get(i)).getProducts().get(0)).contains(".rew")) {
                                            arrayList.clear();
                                            arrayList.add((Purchase) list.get(i));
                                            AccountFragment.this.acknowledgePurchases(list, arrayList);
                                        } else {
                                            AccountFragment.this.billingActivity.getBillingManager().consumePurchase(false, (Purchase) list.get(i));
                                        }
                                    } else if (((Purchase) list.get(i)).getPurchaseState() == 2) {
                                        AccountFragment.this.pendingCount--;
                                    } else {
                                        AccountFragment.this.pendingCount--;
                                    }
                                }
                            }
                        } else {
                            AccountFragment.this.billingHelper.fetchCredential(true);
                        }
                    }
                }
            });
            // Results arrive in the query listener set above.
            this.billingActivity.getBillingManager().queryPurchases("inapp");
        }
    }

    /**
     * list2 holds one purchase, and its first getProducts() entry keys the stored serial id. With no stored
     * id, purchaseInApp gets the whole list. Otherwise only that one purchase is processed.
     */
    private void acknowledgePurchases(List list, List list2) {
        // Only the first product of the purchase is used, both as the serial-id key and as the
        // product passed to purchaseInApp.
        String str = (String) ((Purchase) list2.get(0)).getProducts().get(0);
        if (TextUtils.isEmpty(this.settings.getGppSerialId(str))) {
            this.billingActivity.getBillingManager().purchaseInApp(true, str, list);
        } else {
            this.billingActivity.getBillingManager().processPurchases(true, list2);
        }
    }

    private void setupBillingListener() {
        // The host activity must implement BillingManagerProvider for this cast.
        this.billingActivity = (BillingManagerProvider) getActivity();
        if (this.billingActivity != null) {
            // Only the failure and completion callbacks act. Each counts pendingCount down, and
            // the one that reaches exactly 0 shows the result dialog: 6 after a failure, 7 after a
            // completion.
            this.billingActivity.getBillingManager().setFlowListener(new BillingManager.PurchaseFlowListener() {
                @Override
                public void onVerified(int purchaseType, String token, String itemId, String orderId) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onServerError(int purchaseType, String message) {
                }

                @Override
                public void onPurchasesRestored(int purchaseType, List purchases) {
                }

                @Override
                public void onPurchaseFailed(boolean acknowledgeRequired, int purchaseType, Purchase purchase) {
                    // Example: with pendingCount at 1, this failure brings it to 0 and shows
                    // status 6.
                    AccountFragment.this.pendingCount--;
                    if (AccountFragment.this.pendingCount == 0) {
                        showStatusDialog(6);
                    }
                }

                @Override
                public void onPurchaseCompleted(boolean acknowledgeRequired, int purchaseType, int billingResponseCode, Purchase purchase) {
                    // Example: with pendingCount at 2, the first completion leaves 1 and shows
                    // nothing; the second reaches 0 and shows status 7.
                    AccountFragment.this.pendingCount--;
                    if (AccountFragment.this.pendingCount == 0) {
                        showStatusDialog(7);
                    }
                }

                @Override
                public void onError(int billingResponseCode) {

                }
            });
        }
    }

    /**
     * resourceId 0 means a remote image. The URL stored in settings wins over avatarUrl, and both
     * skip Picasso's memory cache and the HTTP cache, so a changed picture at the same URL is
     * fetched again. A non-zero id loads a bundled drawable. Both are cut to a 324x324 circle;
     * remote images fill it with centerCrop, while resources fit inside with centerInside.
     */
    private void loadAvatar(int resourceId, String avatarUrl) {
        if (resourceId == 0) {
            String userImage = this.settings.getUserImage();
            if (!TextUtils.isEmpty(userImage)) {
                Picasso.get().load(Uri.parse(userImage)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).transform(new CircleTransform()).resize(324, 324).centerCrop().into(this.coverImage);
            } else {
                Picasso.get().load(avatarUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).transform(new CircleTransform()).resize(324, 324).centerCrop().into(this.coverImage);
            }
        } else {
            Picasso.get().load(resourceId).transform(new CircleTransform()).resize(324, 324).centerInside().into(this.coverImage);
        }
    }

    /**
     * Dismisses the previous dialog first so at most one is on screen. Statuses 6 and 7 also post
     * message 0 so the points text shows the new balance, and both build the same dialog. 666
     * builds the dialog the refresh button opens.
     */
    private void showStatusDialog(int status) {
        DialogFragment dialog = this.statusDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        if (status == 6 || status == 7) {
            Message message = new Message();
            message.what = 0;
            this.updateHandler.sendMessage(message);
            this.statusDialog = StatusDialog.newInstance(8, getString(R.string.point_purchase_fail), true);
        } else if (status == 666) {
            this.statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
        }
        StatusDialog newDialog = this.statusDialog;
        if (newDialog != null) {
            newDialog.show(getChildFragmentManager(), "Dialog");
        }
    }

    /**
     * Falls back through nickname, account, email, then the unnamed label. Empty strings count as missing.
     */
    private void showUserName(MemberUser user) {
        if (!TextUtils.isEmpty(user.getNickname())) {
            this.titleText.setText(user.getNickname());
        } else if (!TextUtils.isEmpty(user.getAccount())) {
            this.titleText.setText(user.getAccount());
        } else if (!TextUtils.isEmpty(user.getEmail())) {
            this.titleText.setText(user.getEmail());
        } else {
            this.titleText.setText(getString(R.string.member_unnamed));
        }
    }

    /**
     * Signed out, the member page opens instead. Signed in, the point purchase dialog opens;
     * dismissing it runs onPointDialogDismissed, which redraws with the new balance.
     */
    private void showMineDialog() {
        if (JinFMApplication.getCurrentUser() == null) {
            ((MainActivity) this.rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
            return;
        }
        PointPurchaseDialog pointDialog = PointPurchaseDialog.newInstance("", 0, 1100);
        pointDialog.setDismissListener(dialogInterface -> onPointDialogDismissed(dialogInterface));
        AnalyticsTracker.INSTANCE.setScreen("設定/主頁");
        pointDialog.show(getChildFragmentManager(), "MineFragment");
    }

    /**
     * Order matters: playback pauses while the user is still signed in, updateViews runs after
     * signOutUser so it draws the signed-out layout, and the analytics user is cleared last.
     */
    private void logout() {
        if (JinFMApplication.getCurrentUser() == null) {
            ((MainActivity) this.rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
            return;
        }
        ((MainActivity) this.rootView.getContext()).getPlayerController().pause();
        JinFMApplication.signOutUser();
        updateViews();
        ((MainActivity) this.rootView.getContext()).cancelDownloads(-1, true);
        ((MainActivity) this.rootView.getContext()).syncSettingsFragment();
        ((MainActivity) this.rootView.getContext()).refreshPlayerUI();
        AnalyticsTracker.INSTANCE.clearUser();
    }

    /**
     * Each branch shows the page through MainActivity. Only the device list logs a screen view and
     * passes false as the second bottom bar argument.
     */
    private void showFragment(Fragment fragment) {
        if (fragment instanceof DeviceListFragment) {
            AnalyticsTracker.INSTANCE.setScreen("");
            AnalyticsTracker.INSTANCE.setDefaultScreen("設定/裝置管理");
            AnalyticsTracker.INSTANCE.logBasic(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppOther, GaCat.Event.DeviceListEvent.INSTANCE));
            ((MainActivity) this.rootView.getContext()).updateBottomBar(true, false);
            ((MainActivity) this.rootView.getContext()).showFragment(fragment);
        } else if (fragment instanceof ProfileEditFragment) {
            ((MainActivity) this.rootView.getContext()).updateBottomBar(true, true);
            ((MainActivity) this.rootView.getContext()).showFragment(fragment);
        } else {
            ((MainActivity) this.rootView.getContext()).updateBottomBar(true, true);
            ((MainActivity) this.rootView.getContext()).showFragment(fragment);
        }
    }

    /**
     * Needs rootView, so it runs from onViewCreated after onCreateView has inflated it. The rows
     * kept in fields are the ones updateViews shows or hides.
     */
    private void init() {
        this.coverImage = this.rootView.findViewById(R.id.account_img_profile);
        this.titleText = this.rootView.findViewById(R.id.account_title);
        this.badgeImage = this.rootView.findViewById(R.id.account_img_badge);
        this.actionText = this.rootView.findViewById(R.id.account_btn_edit);
        this.subtitleText = this.rootView.findViewById(R.id.account_login_to_edit_profile);
        this.logoutText = this.rootView.findViewById(R.id.account_login_out);
        this.pointsText = this.rootView.findViewById(R.id.account_points);
        this.shareLayout = this.rootView.findViewById(R.id.account_share);
        this.inviteLayout = this.rootView.findViewById(R.id.account_invite);
        this.deviceLayout = this.rootView.findViewById(R.id.account_device_manager);
        this.offlineBanner = this.rootView.findViewById(R.id.account_disconnected_layout);
        this.titleText.setOnClickListener(this);
        this.badgeImage.setOnClickListener(this);
        this.actionText.setOnClickListener(this);
        this.logoutText.setOnClickListener(this);
        this.rootView.findViewById(R.id.account_refresh_button).setOnClickListener(this);
        this.rootView.findViewById(R.id.account_download_manager).setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.inviteLayout.setOnClickListener(this);
        this.rootView.findViewById(R.id.account_settings).setOnClickListener(this);
        this.rootView.findViewById(R.id.account_coupon).setOnClickListener(this);
        this.deviceLayout.setOnClickListener(this);
    }

    /**
     * Draws the signed-in or signed-out state from getCurrentUser(). Any exception is printed and
     * swallowed, and the views stay as far as they got.
     */
    public void updateViews() {
        try {
            if (JinFMApplication.getCurrentUser() != null) {
                // Math.abs shows a balance of -5 as 5.
                this.pointsText.setText(getString(R.string.account_points, String.valueOf(Math.abs(JinFMApplication.getCurrentUser().getPoints()))));
                showUserName(JinFMApplication.getCurrentUser());
                this.badgeImage.setVisibility(View.VISIBLE);
                this.actionText.setText(getString(R.string.account_edit_profile));
                this.subtitleText.setVisibility(View.VISIBLE);
                this.logoutText.setVisibility(View.VISIBLE);
                this.shareLayout.setVisibility(View.VISIBLE);
                this.inviteLayout.setVisibility(View.VISIBLE);
                this.deviceLayout.setVisibility(View.VISIBLE);
                String avatarUrl = JinFMApplication.getCurrentUser().getAvatar();
                // An empty avatar or the literal text null falls back to the theme's default
                // picture.
                if (TextUtils.isEmpty(avatarUrl) || avatarUrl.equals("null")) {
                    if (ThemeUtils.getTheme() == 0) {
                        loadAvatar(R.mipmap.member_default_avatar_light, "");
                        return;
                    } else {
                        loadAvatar(R.mipmap.member_default_avatar_dark, "");
                        return;
                    }
                }
                // Drops Picasso's memory entry for this URL before loading it again.
                Picasso.get().invalidate(avatarUrl);
                loadAvatar(0, avatarUrl);
                return;
            }
            // Signed out: zero points, the login label, and the member-only rows hidden.
            this.pointsText.setText(getString(R.string.account_points, "0"));
            this.titleText.setText(getString(R.string.member_unlogin));
            this.badgeImage.setVisibility(View.GONE);
            this.actionText.setText(getString(R.string.member_action_login));
            this.subtitleText.setVisibility(View.GONE);
            this.logoutText.setVisibility(View.GONE);
            this.shareLayout.setVisibility(View.GONE);
            this.inviteLayout.setVisibility(View.GONE);
            this.deviceLayout.setVisibility(View.GONE);
            if (ThemeUtils.getTheme() == 0) {
                loadAvatar(R.mipmap.member_default_avatar_unlogined_light, "");
            } else {
                loadAvatar(R.mipmap.member_default_avatar_unlogined_dark, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Title and badge open the profile editor only when signed in; otherwise the tap does
        // nothing.
        if (id == R.id.account_title || id == R.id.account_img_badge) {
            if (JinFMApplication.getCurrentUser() != null) {
                showFragment(new ProfileEditFragment());
            }
        } else if (id == R.id.account_btn_edit) {
            // The edit button edits the profile; signed out it reads "log in" and opens the member page.
            if (JinFMApplication.getCurrentUser() != null) {
                showFragment(new ProfileEditFragment());
            } else {
                ((MainActivity) view.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
            }
        } else if (id == R.id.account_login_out) {
            logout();
        } else if (id == R.id.account_refresh_button) {
            // The 666 dialog opens first, and restorePurchases dismisses it when done. With cached
            // episodes, a message dialog opens on the activity's fragment manager instead of
            // restoring.
            showStatusDialog(666);
            JinFMApplication.getDataStore();
            if (EpisodeCache.getCachedCount() > 0) {
                StatusDialog.newInstance(8, view.getContext().getString(R.string.member_refresh_purchase), true).show(getActivity().getSupportFragmentManager(), "dialog");
            } else {
                restorePurchases();
            }
        } else if (id == R.id.account_download_manager) {
            showFragment(new StorageFragment());
        } else if (id == R.id.account_share) {
            // Going by the code, account_share opens order history and account_invite below opens
            // subscription settings.
            showFragment(new OrderHistoryFragment());
        } else if (id == R.id.account_invite) {
            showFragment(new SubscriptionSettingsFragment());
        } else if (id == R.id.account_settings) {
            showFragment(new OtherSettingsFragment());
        } else if (id == R.id.account_coupon) {
            if (JinFMApplication.getCurrentUser() != null) {
                // Coupons need a signed-in user; otherwise the member page opens.
                showFragment(CouponListFragment.newInstance(1000));
            } else {
                ((MainActivity) view.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
            }
        } else if (id == R.id.account_device_manager) {
            // openDeviceList handles the signed-out case itself.
            openDeviceList();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_account, viewGroup, false);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Drops pending points refreshes so none runs once the fragment is gone.
        this.updateHandler.removeMessages(0);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        requireActivity().unregisterReceiver(this.connectivityReceiver);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // From API 34 the overload with RECEIVER_NOT_EXPORTED is used; older versions use the
        // plain call.
        if (Build.VERSION.SDK_INT >= 34) {
            requireActivity().registerReceiver(this.connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(this.connectivityReceiver, intentFilter);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // settings and billingHelper are created before init and updateViews because loadAvatar
        // reads settings.
        this.settings = new SettingsStore(view.getContext());
        // Either outcome shows the status 7 dialog, which also refreshes the points text.
        this.billingHelper = new CredentialFetcher(new CredentialListener() {
            @Override
            public void onBindResult(int result) {
                AccountFragment.this.showStatusDialog(7);
            }

            @Override
            public void onFailure() {
                AccountFragment.this.showStatusDialog(7);
            }
        });
        init();
        updateViews();
        // The default analytics screen is set only when HomeFragment has not set skipNavigate.
        if (!HomeFragment.getInstance().skipNavigate) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("設定/主頁");
        }
    }
}
