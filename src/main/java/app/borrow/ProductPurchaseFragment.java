/*
 * Shows a channel's purchasable offers, lets the user pick one, prices it against the wallet and
 * any chosen coupon, then starts the purchase and reports the outcome to the hosting bottom sheet.
 * onViewCreated loads the channel from the local cache, binds the views, builds the offer list in
 * loadSalesItems/buildSalesItem and hands that same list to SalesItemAdapter. refreshPurchaseUi
 * recomputes totals, labels and button state whenever the selection, coupon, login state or wallet
 * broadcast changes. A buy tap goes through onPurchaseClicked to a background task, the episode
 * data store or the point top-up sheet. Status dialogs show the result, and dismissing a success
 * dialog closes the parent ChannelBottomSheet.
 */
package app.borrow;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;
import app.analytics.RunOnceObserver;
import app.api.CreditsFetchTask;
import app.api.EpisodeCache;
import app.api.PointsFetchTask;
import app.common.AppState;
import app.common.CacheManagerKt;
import app.common.DateUtils;
import app.common.SignalState;
import app.common.ViewUtils;
import app.coupon2.CouponType;
import app.coupon2.GroupingType;
import app.redeem.CouponListFragment;
import payment.result.PresentGiftResult;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.ProductSalesItem;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.GridSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.LoginChecker;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.Product;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

import point.purchase.PointPurchaseDialog;

/**
 * One click listener serves every tappable view in the layout, and onClick dispatches on the view
 * id. Fields such as salesItems, rentalItem, unitsPerEpisode and the coupon values are shared by
 * the build, pricing and purchase methods, so they must be filled before a refresh or a purchase
 * reads them.
 */
public class ProductPurchaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys. newInstance writes them and onViewCreated reads them back, so both sides must
     * use the same constant.
     */
    private static final String ARG_CHANNEL_ID = "CHANNEL_ID";
    private static final String ARG_PRODUCT_CATEGORY = "PRODUCT_CATEGORY";
    private static final String ARG_HOME_TYPE = "HOME_TYPE";
    private static final String ARG_SELECT_RANGE = "EPISODE_MENU_SELECT_RANGE";
    private static final String ARG_IS_REVERSE = "IS_REVERSE";

    private View rootView;
    private Channel channel;

    private TextView priceLabelText;

    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView episodeCountText;
    private LinearLayout rentalInfoLayout;
    private TextView purchaseLabelText;
    private TextView rentalDaysText;
    private LinearLayout purchaseButtonLayout;
    private TextView productTitleText;
    private TextView pointsText;
    private LinearLayout salesListContainer;
    private RecyclerView salesRecyclerView;
    private TextView discountHintText;
    private LinearLayout productInfoLayout;
    private RelativeLayout salesTagLayout;
    private TextView salesTagPointsText;
    private RelativeLayout couponLayout;
    private TextView couponPointsText;
    private RelativeLayout ownedEpisodeLayout;
    private TextView ownedEpisodeCountText;
    private RelativeLayout freeEpisodeLayout;
    private TextView freeEpisodeText;
    private TextView buyButton;
    private LinearLayout discountLayout;
    private ConstraintLayout walletLayout;
    private ImageView couponCheckBox;
    private TextView couponActionText;
    private TextView balanceStatusText;
    private TextView walletBalanceText;
    private TextView rentalHintText;
    private TextView saleHintText;
    private TextView totalPointsText;
    private ConstraintLayout bottomActionLayout;

    private SalesItemAdapter salesAdapter;

    private int productCategory;
    /**
     * Start index of the episode page chosen on the previous screen. It is replaced by the
     * argument value, and buildSalesItem uses it as the anchor of the range item.
     */
    private int selectedRangeIndex = -1;
    private boolean isReverse = false;

    /**
     * Width of one episode page, read from SettingsStore. buildSalesItem uses it to size the range
     * item.
     */
    private int pageSize;

    /**
     * Built in onViewCreated and used by onResume to register walletRefreshReceiver, so the view
     * must be created before the fragment resumes.
     */
    private IntentFilter walletRefreshFilter;

    /**
     * Stays null unless a RENT product is found while loading category 1000. Several branches
     * treat a null value here as "no rental offer".
     */
    private ProductSalesItem rentalItem;
    /**
     * Set to the channel's product list in bindHeaderInfo. A buy tap only checks that it is
     * non-empty; the item actually bought comes from the adapter selection or rentalItem.
     */
    private List selectedProducts = new ArrayList();
    /**
     * The same list instance is passed to SalesItemAdapter, so loadSalesItems clearing and filling
     * it is what the grid shows. For category 1000 the usual order is channel product,
     * all-episodes item, then page range item.
     */
    private final ArrayList<ProductSalesItem> salesItems = new ArrayList<>();

    /**
     * Points charged per episode, copied from the EPISODE product in loadSalesItems. It stays 1
     * when the channel has no such product, and every count-times-price figure is multiplied by
     * it.
     */
    private int unitsPerEpisode = 1;
    /**
     * Coupon state filled by onActivityResult from the coupon list. A non-null serial number lets
     * the check box toggle, and bindHeaderInfo pre-selects the box when a serial is present.
     */
    private String couponSerialNumber;
    private int couponPoint;
    private String couponTitle;
    /**
     * Compared against CouponType values in refreshPurchaseUi to pick the pricing rule. The
     * default 0 falls into the last, generic branch unless it matches one of those values.
     */
    private int couponType = 0;
    private boolean breakLowestPrice = false;

    /**
     * Kept in fields so that starting a new request first cancels the one still held.
     */
    private CreditsFetchTask purchaseTask;
    private PointsFetchTask rentTask;

    /**
     * At most one status dialog is tracked. Every show method dismisses the previous one before
     * creating the next.
     */
    private StatusDialog statusDialog;

    /**
     * Registered in onResume and unregistered in onPause. Each wallet refresh broadcast recomputes
     * the totals against the new balance.
     */
    private final BroadcastReceiver walletRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPurchaseUi();
        }
    };

    /**
     * Packs the constructor arguments into the fragment's Bundle so they survive recreation.
     * onViewCreated reads them back to load the channel.
     */
    public static ProductPurchaseFragment newInstance(int channelId, int productCategory, int selectEpisodeRange, boolean isReverse, String homeType) {
        ProductPurchaseFragment fragment = new ProductPurchaseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL_ID, channelId);
        args.putSerializable(ARG_PRODUCT_CATEGORY, productCategory);
        args.putInt(ARG_SELECT_RANGE, selectEpisodeRange);
        args.putBoolean(ARG_IS_REVERSE, isReverse);
        args.putString(ARG_HOME_TYPE, homeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reading extras assumes data is non-null.
        if(data.getExtras()!=null){
            if(requestCode==2000 || requestCode==2001){
                couponSerialNumber = data.getExtras().getString("serialNumber");
                couponPoint = data.getExtras().getInt("couponPoint");
                couponTitle = data.getExtras().getString("couponTitle");
                couponType = data.getExtras().getInt("couponType");
                breakLowestPrice = data.getExtras().getBoolean("isBreakLowestPrice");
            }
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        // The host sheet is found as the parent of the first fragment in the parent manager. Only
        // a ChannelBottomSheet is closed, with false and -1, after the screen name is logged.
        if (id == R.id.navigateBefore) {
            getParentFragmentManager();
            List fragments = getParentFragmentManager().getFragments();
            if (!(fragments.isEmpty()) && (((Fragment) fragments.get(0)).getParentFragment() instanceof ChannelBottomSheet)) {
                trackRedeemLeave();
                ((ChannelBottomSheet) ((Fragment) fragments.get(0)).getParentFragment()).finishWithPosition(false, -1);
            }
        } else if (id == R.id.btn_buy) {
            // The product passed on is only null-checked in onPurchaseClicked; the selected
            // adapter item or rentalItem decides what is bought.
            if (selectedProducts != null && (!selectedProducts.isEmpty())) {
                onPurchaseClicked((Product) selectedProducts.get(0));
            }
        } else if (id == R.id.couponCheckIcon) {
            // Toggling does nothing until a coupon has been picked. Example: with a 50-point
            // coupon on a 420-point total, checking the box makes the refresh show 370, and
            // unchecking restores 420.
            if (couponSerialNumber != null) {
                couponCheckBox.setSelected(!couponCheckBox.isSelected());
                refreshPurchaseUi();
            }
        } else if (id == R.id.coupon_label) {
            // Opens the coupon list only for a signed-in user on an attached fragment. Request
            // code 2000 is used for category 1000 and 2001 for category 1002. The list replaces
            // this fragment in purchase_bottom_container on the back stack, so pressing back
            // returns here with the view rebuilt.
            if (JinFMApplication.getCurrentUser() == null || !isAdded()) {
                return;
            }
            if (channel != null) {
                Fragment couponFragment = null;
                if (productCategory == 1000) {
                    couponFragment = CouponListFragment.newInstanceForChannel(2000, channel.getId(), channel.getTitle());
                    couponFragment.setTargetFragment(this, 2000);
                } else if (productCategory == 1002) {
                    couponFragment = CouponListFragment.newInstanceForChannel(2001, channel.getId(), channel.getTitle());
                    couponFragment.setTargetFragment(this, 2001);
                }
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.bottom_to_top_enter, 0, R.anim.bottom_to_top_exit, 0)
                            .replace(R.id.purchase_bottom_container, couponFragment)
                            .addToBackStack("PdPurchaseBtmSheet")
                            .commit();
                }
            }
        } else if (id == R.id.latestCouponDetailTv) {
            // Sets the home screen flag, navigates back, then runs openPlayer 500 ms later. The
            // delay lets the queued back navigation happen first.
            HomeFragment.getInstance().skipNavigate = true;
            ((MainActivity) rootView.getContext()).navigateBack(false);
            new Handler().postDelayed(this::openPlayer, 500);
        } else if (id == R.id.switchToPlayBtn) {
            // Tries the store app's market URI for this package. If no activity can handle it, the
            // same package page is opened through the web URL instead.
            Intent intent;
            try {
                Context context = rootView.getContext();
                intent = (new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + context.getPackageName())));
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                intent = (new Intent
                        ("android.intent.action.VIEW",
                        Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + rootView.getContext().getPackageName()
                        )));

                startActivity(intent);
            }
        } else if (id == R.id.pd_purchase_layout) {
            // A tap on the rental tile paints it as selected for the current theme. It then locks
            // the grid selection so every grid item draws unselected, and refreshes so the rental
            // branch of refreshPurchaseUi prices it.
            if (ThemeUtils.getTheme() == 0) {
                purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_black_default);
            } else if (ThemeUtils.getTheme() == 1) {
                purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_white_default);
            }
            productTitleText.setTextColor(getResources().getColor(R.color.brand_primary_800, null));
            pointsText.setTextColor(getResources().getColor(R.color.design_neutral_100, null));
            salesAdapter.lockSelection();
            refreshPurchaseUi();
        }
    }

    /**
     * Chooses between three purchase paths: a category 1002 product, the rental offer, or a normal
     * grid item. No path runs when there is no signed-in user.
     */
    private void onPurchaseClicked(Product product) {
        if (JinFMApplication.getCurrentUser() == null || product == null) {
            return;
        }
        // A coupon counts only when its box is checked and a serial exists. Otherwise the serial
        // is cleared so the tasks are not sent an unused coupon. Example: box unchecked with a
        // serial set gives a deduction of 0 and a null serial.
        int couponDeductPoints = couponCheckBox.isSelected() && !TextUtils.isEmpty(couponSerialNumber) ? couponPoint : 0;
        couponSerialNumber = couponDeductPoints != 0 ? couponSerialNumber : null;

        // Cost is the selected item's points minus the coupon. Example: 300 points with a 50-point
        // coupon needs 250; a balance of 250 or more starts the task, and less opens the top-up
        // sheet.
        if (productCategory == 1002) {
            int couponDeduction = salesAdapter.getSelectedItem().getPoints() - couponDeductPoints;
            if (JinFMApplication.getCurrentUser().getPoints() >= couponDeduction) {
                showToast();
                startPurchaseTask(couponSerialNumber);
            } else {
                showPurchaseSheet(couponDeduction);
            }
        } else if (salesAdapter != null && salesAdapter.isSelectionLocked() || salesAdapter == null && rentalItem != null) {
            // Price comes from the rental item itself with zero coupon points and zero units, and
            // it is compared with the wallet balance before renting.
            int discountedPoints = rentalItem.checkWalletAmountPrice(0, 0);

            if (JinFMApplication.getCurrentUser().getPoints() >= discountedPoints) {
                showToast();
                startRentPurchase();
            } else {
                showPurchaseSheet(discountedPoints);
            }

        } else {
            // Channels that already carry a rental property ask for confirmation first; the
            // dialog's positive button then calls purchaseProduct with the same coupon points.
            if (channel.getRentalProperty() != null) {
                showConfirmDialog(couponDeductPoints);
            } else {
                purchaseProduct(couponDeductPoints);
            }
        }
    }

    /**
     * Episode items are priced without the coupon, while channel products include it. Both use
     * unitsPerEpisode. If the balance covers the price, the purchase starts; otherwise the top-up
     * sheet opens with that price.
     */
    private void purchaseProduct(int couponDeductPoints) {
        int finalPrice;
        if (salesAdapter.getSelectedItem().getProductType() == ContentType.EPISODE) {
            finalPrice = salesAdapter.getSelectedItem().checkWalletAmountPrice(0, unitsPerEpisode);
        } else {
            finalPrice = salesAdapter.getSelectedItem().checkWalletAmountPrice(couponDeductPoints, unitsPerEpisode);
        }
        if (JinFMApplication.getCurrentUser().getPoints() >= finalPrice) {
            showToast();
            if (salesAdapter.getSelectedItem().getProductType() == ContentType.EPISODE) {
                // The all-episodes item sends 1 to the data store and a page range item sends 0.
                if (salesAdapter.getSelectedItem().isPurchaseAllEpisode()) {
                    purchaseEpisodes(1);
                } else {
                    purchaseEpisodes(0);
                }
            } else {
                startPointPurchase(couponSerialNumber);
            }
        } else {
            showPurchaseSheet(finalPrice);
        }
    }

    /**
     * Confirmation dialog styled by theme: 0 uses the light style and any other value the dark
     * style.
     */
    private void showConfirmDialog(int couponDeductPoints) {
        AlertDialog.Builder alertBuilder = null;
        if (ThemeUtils.getTheme() == 0) {
            alertBuilder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogTheme_Light);
        } else {
            alertBuilder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogTheme_Dark);
        }
        alertBuilder.setTitle(getString(R.string.rent_purchase_dailog_title));
        alertBuilder.setMessage(getString(R.string.rent_purchase_dailog_message));
        // Effectively-final copy used by the button lambda.
        int couponPoints = couponDeductPoints;
        alertBuilder.setPositiveButton(getString(R.string.rent_purchase_dailog_yes), (dialog, which) -> {
            purchaseProduct(couponPoints);
        });
        alertBuilder.setNegativeButton(getString(R.string.dialog_cancel), null);

        AlertDialog alertDialog = alertBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so their colors are set in the show
        // listener rather than on the builder.
        alertDialog.setOnShowListener(dialog -> {
            if (ThemeUtils.getTheme() == 0) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_black, null));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_black, null));
            } else if (ThemeUtils.getTheme() == 1) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.design_neutral_black, null));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.design_neutral_black, null));
            }
        });
        alertDialog.show();
    }

    /**
     * Shortfall passed to the top-up sheet. For a channel product it is price minus balance, e.g.
     * 500 − 320 = 180. For episode items it is enabled episodes times units minus balance, e.g. 10
     * × 20 − 150 = 50. For a rental with no adapter it is the full rental price.
     */
    private void showPurchaseSheet(int finalPrice) {
        int differencePrice = 0;
        if (salesAdapter != null) {
            if (salesAdapter.getSelectedItem().getProductType() == ContentType.PRODUCT) {
                differencePrice = finalPrice - JinFMApplication.getCurrentUser().getPoints();
            } else {
                differencePrice = (salesAdapter.getSelectedItem().getEnableEpisodeCount() * unitsPerEpisode) - JinFMApplication.getCurrentUser().getPoints();
            }
        } else if (rentalItem != null) {
            differencePrice = rentalItem.getPoints();
        }

        PointPurchaseDialog dialog = PointPurchaseDialog.newInstance(channel.getTitle(), differencePrice, productCategory);
        // The sheet's callback re-sets the analytics screen to the top-up screen name.
        dialog.setCallback(() -> {
            AnalyticsTracker.INSTANCE.setScreen("交易/加值點數");
        });
        trackRedeemLeave();

        // The sheet is added on top in the same container rather than replacing this fragment, and
        // it goes on the back stack under the same tag as the coupon list.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_to_top_enter, 0, R.anim.bottom_to_top_exit, 0)
                .add(R.id.purchase_bottom_container, dialog, "PdPurchaseBtmSheet")
                .addToBackStack("PdPurchaseBtmSheet")
                .commit();
    }

    /**
     * Buys episodes through the shared data store instead of a task. The button stays unclickable
     * until the view is rebuilt or a task path re-enables it.
     */
    private void purchaseEpisodes(int select) {
        buyButton.setClickable(false);

        // The listener is set on the shared store before setEpisodes, so the store's callbacks
        // reach this fragment. Setting it replaces whatever listener the store held.
        JinFMApplication.getDataStore().setListener(new EpisodeCache.EpisodeListener() {
            @Override
            public void onStart() {
                // On start, the selected product's episodes are requested and the loading dialog
                // (state 4) is shown.
                JinFMApplication.getDataStore().requestEpisodes(salesAdapter.getSelectedItem().getProductUid(), channel.getId());
                showStatusDialogFor(0, 4);
            }

            @Override
            public void onLoaded(int statusCode, ArrayList episodesList) {
                // Status 7000 or 7101 counts as success and is logged as a "single" redeem. Every
                // other status, an empty result, a limit or a failure shows the failure dialog,
                // except empty, which shows its own message dialog.
                if (statusCode == 7000 || statusCode == 7101) {
                    showStatusDialogFor(0, 5);
                    trackRedeemEvent("single");

                } else {
                    showStatusDialogFor(0, 6);
                }
            }

            @Override
            public void onEmpty() {
                StatusDialog.newInstance(8, getString(R.string.empty_episode_content), true)
                        .show(getChildFragmentManager(), "dialog");
            }

            @Override
            public void onLimitReached(boolean limit) {
                showStatusDialogFor(0, 6);
            }

            @Override
            public void onFailed() {
                showStatusDialogFor(0, 6);
            }

        });
        // Passes the channel, the enabled episode ids collected in buildSalesItem, the per-episode
        // price and the all/range flag.
        JinFMApplication.getDataStore().setEpisodes(channel.getId(), salesAdapter.getSelectedItem().getEnableEpisodeArray(), unitsPerEpisode, select);
    }

    /**
     * Runs the category 1002 purchase. Any earlier task is cancelled first. The arguments are
     * product uid, a fixed "999", channel id, coupon serial (possibly null), 1 or 0 from the
     * channel's gift flag, and 1.
     */
    private void startPurchaseTask(String couponSerialNumber) {
        if (purchaseTask != null)
            purchaseTask.cancel(true);

        purchaseTask = new CreditsFetchTask(
                salesAdapter.getSelectedItem().getProductUid(),
                "999",
                channel.getId(),
                couponSerialNumber,
                channel.isGiftType() ? 1 : 0,
                1
        );

        purchaseTask.setCallback(new CreditsFetchTask.PurchaseTaskListener() {

            @Override
            public void onStart() {
                showStatusDialogFor(0, 4);
            }

            @Override
            public void onSuccess(PresentGiftResult giftResult) {
                // Info code 8000 shows success and passes the returned coupon serial numbers to
                // the host when the dialog is dismissed. Any other code or an error shows failure.
                if (giftResult.getInfoCode() == 8000) {
                    showPurchaseError(8000, giftResult.getCouponSerialNumbers());
                } else {
                    showPurchaseError(8003, null);
                }
            }

            @Override
            public void onError() {
                showPurchaseError(8003, null);
            }

        });
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so it
        // does not wait behind other tasks.
        purchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Buys a channel product with points, passing type 1 and the coupon serial. When an earlier
     * task exists it is cancelled and the button is made clickable again before the new task
     * starts.
     */
    private void startPointPurchase(String couponSerialNumber) {
        buyButton.setClickable(false);
        if (rentTask != null) {
            rentTask.cancel(true);
            buyButton.setClickable(true);
        }
        rentTask = new PointsFetchTask(
                getContext(),
                JinFMApplication.getCurrentUser().getUid(),
                salesAdapter.getSelectedItem().getProductUid(),
                "999",
                channel.getId(),
                1,
                couponSerialNumber
        );
        rentTask.setCallback(new PointsFetchTask.RentTaskListener() {
            @Override
            public void onStart() {
                showStatusDialogFor(0, 4);
            }

            @Override
            public void onSuccess(int id, int statusCode, int episodeCount) {
                // Status 7000 is success. An episodeCount of 8000 picks the purchase-all success
                // dialog (state 7) and any other value the normal one (state 5). The redeem event
                // is "free" for a 0-point item and "full" otherwise.
                if (statusCode == 7000) {
                    if (episodeCount == 8000) {
                        showStatusDialogFor(id, 7);
                    } else {
                        showStatusDialogFor(id, 5);
                    }
                    if (salesAdapter.getSelectedItem().getPoints() == 0) {
                        trackRedeemEvent("free");
                    } else {
                        trackRedeemEvent("full");
                    }
                } else {
                    showStatusDialogFor(id, 6);
                }
            }

            @Override
            public void onError(int id, int episodeCount) {
                showStatusDialogFor(id, 6);
            }
        });
        rentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as startPointPurchase, but for rentalItem with type 6 and an empty coupon string.
     * Success logs a "rent" redeem, and any non-7000 status or error shows the failure dialog.
     */
    private void startRentPurchase() {
        buyButton.setClickable(false);
        if (rentTask != null) {
            rentTask.cancel(true);
            buyButton.setClickable(true);
        }
        rentTask = new PointsFetchTask(
                getContext(),
                JinFMApplication.getCurrentUser().getUid(),
                rentalItem.getProductUid(),
                "999",
                channel.getId(),
                6,
                ""
        );
        rentTask.setCallback(new PointsFetchTask.RentTaskListener() {
            @Override
            public void onStart() {
                showStatusDialogFor(0, 4);
            }

            @Override
            public void onSuccess(int id, int statusCode, int episodeCount) {
                if (statusCode == 7000) {
                    showStatusDialogFor(id, 5);
                    trackRedeemEvent("rent");
                } else {
                    showStatusDialogFor(id, 6);
                }
            }

            @Override
            public void onError(int id, int episodeCount) {
                showStatusDialogFor(id, 6);
            }
        });
        rentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Despite its name, code 8000 shows the success dialog and 8003 shows the failure dialog;
     * callers pass only these two. Success hands episodeIds to the host sheet on dismissal.
     */
    private void showPurchaseError(int statusCode, List episodeIds) {
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
        switch (statusCode) {
            case 8000:
                statusDialog = StatusDialog.newInstance(5, getString(R.string.purchase_success), true);
                statusDialog.setOnDialogDismissListener(() -> {
                    notifyHostBundle(episodeIds);
                });
                break;
            case 8003:
                statusDialog = StatusDialog.newInstance(6, R.raw.error_cloud, getString(R.string.purchase_failure), false, true);
                break;

        }
        statusDialog.show(getChildFragmentManager(), "Dialog");
    }

    /**
     * Closes the host ChannelBottomSheet with true and the id list, found the same way as in the
     * back-button branch.
     */
    private void notifyHostBundle(List episodeIds) {
        List fragments = getParentFragmentManager().getFragments();
        if (!(fragments.isEmpty()) && ((Fragment) fragments.get(0)).getParentFragment() != null) {
            if (((Fragment) fragments.get(0)).getParentFragment() instanceof ChannelBottomSheet) {
                ((ChannelBottomSheet) ((Fragment) fragments.get(0)).getParentFragment()).finishWithList(true, episodeIds);
            }
        }
    }

    /**
     * Maps purchase states to dialogs: 4 is loading, 5 is success, 6 is failure, and 7 is success
     * with the purchase-all text. The first argument is the id from the task callback (0 from
     * loading callers) and is handed to the host when a success dialog is dismissed.
     */
    private void showStatusDialogFor(int statusCode, int purchaseState) {
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }

        switch (purchaseState) {
            case 4:
                statusDialog = StatusDialog.newInstance(purchaseState, getString(R.string.purchase_loading), false);
                break;
            case 5:
                statusDialog = StatusDialog.newInstance(purchaseState, getString(R.string.purchase_success), true);
                statusDialog.setOnDialogDismissListener(() -> {
                    notifyHostPurchased(statusCode);
                });
                break;
            case 6:
                statusDialog = StatusDialog.newInstance(purchaseState, R.raw.error_cloud, getString(R.string.purchase_failure), false, true);
                break;
            case 7:
                statusDialog = StatusDialog.newInstance(5, getString(R.string.purchase_all), true);
                statusDialog.setOnDialogDismissListener(() -> {
                    notifyHostCompleted(statusCode);
                });
                break;
        }
        // Shown in the child fragment manager, so it goes away with this fragment.
        statusDialog.show(getChildFragmentManager(), "Dialog");
    }

    /**
     * Closes the host sheet with true and the given id. notifyHostCompleted below does the same
     * call.
     */
    private void notifyHostPurchased(int statusCode) {
        List fragments = getParentFragmentManager().getFragments();
        if (!(fragments.isEmpty()) && (((Fragment) fragments.get(0)).getParentFragment() instanceof ChannelBottomSheet)) {
            ((ChannelBottomSheet) ((Fragment) fragments.get(0)).getParentFragment()).finishWithPosition(true, statusCode);
        }
    }

    private void notifyHostCompleted(int statusCode) {
        List fragments = getParentFragmentManager().getFragments();
        if (!(fragments.isEmpty()) && (((Fragment) fragments.get(0)).getParentFragment() instanceof ChannelBottomSheet)) {
            ((ChannelBottomSheet) ((Fragment) fragments.get(0)).getParentFragment()).finishWithPosition(true, statusCode);
        }
    }

    /**
     * Called just before each purchase starts and only warns; the purchase proceeds regardless of
     * signal strength.
     */
    private void showToast() {
        if (AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            Toast.makeText(rootView.getContext(), R.string.weak_signal_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the login with LoginChecker. Valid and failed results both redraw the totals. An
     * expired credential shows a dialog whose dismissal signs the user out, using the activity's
     * fragment manager taken from the view's context.
     */
    private void requestLogin(View view) {
        LoginChecker loginChecker = new LoginChecker();
        loginChecker.check(this.getActivity(),
                new LoginChecker.LoginCallback() {
                    @Override
                    public void onValid() {
                        refreshPurchaseUi();
                    }

                    @Override
                    public void onExpired() {
                        StatusDialog statusDialog = StatusDialog.newInstance(5, getString(R.string.status_error_credential_expired), true);
                        statusDialog.setOnDialogDismissListener(JinFMApplication::signOutUser);
                        statusDialog.show(((MainActivity) view.getContext()).getSupportFragmentManager(), "Dialog");
                    }

                    @Override
                    public void onFailed() {
                        refreshPurchaseUi();
                    }
                });
    }

    /**
     * Returns the smaller of the two values; equal inputs return the shared value.
     */
    private int minPoints(int discountedPoints, int basePoints) {
        // Example: minPoints(420, 500) gives diff −80, so 420 is returned; minPoints(420, 100)
        // gives diff 320, so 100 is returned.
        int diff = discountedPoints - basePoints;
        if (diff >= 0) {
            return basePoints;
        } else if (diff < 0) {
            return discountedPoints;
        } else {
            return diff;
        }
    }

    /**
     * Returns how many points a coupon may take off before the price drops below the floor. The
     * floor is round(viewPoints × rate), using the channel's own lowest-price rate unless it is
     * NaN, else the CP rate. Example: viewPoints 400, rate 0.6 gives a floor of 240; with
     * currentPoints 420 the result is 180.
     */
    private int calculateDiscountedPrice(ProductSalesItem item, int currentPoints) {
        double discountRate;

        if (!channel.getChannelLowestPriceRate().isNaN()) {
            discountRate = channel.getChannelLowestPriceRate();
        } else {
            discountRate = channel.getCpLowestPriceRate();
        }

        long deductionPoints = Math.round(item.getViewPoints() * discountRate);
        double mathPoints = currentPoints - deductionPoints;

        // BigDecimal built from the double and truncated by intValue, so a fractional part is
        // dropped.
        return new BigDecimal(mathPoints).stripTrailingZeros().intValue();
    }

    /**
     * Resolves a theme attribute with references followed. Callers read .data as the resolved
     * color value.
     */
    private TypedValue resolveThemeAttr(int resId) {
        TypedValue typedValue = new TypedValue();
        rootView.getContext().getTheme().resolveAttribute(resId, typedValue, true);

        return typedValue;
    }

    /**
     * Recomputes the whole price panel from the current selection, coupon and balance. It runs
     * after login checks, wallet broadcasts, coupon toggles and item taps.
     */
    private void refreshPurchaseUi() {
        // getString and getResources need an attached fragment, so a detached one returns early.
        if (!isAdded()) return;
        if (JinFMApplication.getCurrentUser() == null) {
            if (statusDialog != null) statusDialog.dismissAllowingStateLoss();
            return;
        }

        buyButton.setText(getString(R.string.purchase_confirm));

        // Counts the offers built, with the rental offer counted as one. Example: three grid items
        // plus a rental gives 4.
        int totalItemCount = salesItems.size();
        if (rentalItem != null) {
            totalItemCount++;
        }
        // With no offers the buy button is disabled and grey. The bottom hint layout stays hidden
        // for category 1002 in every branch.
        if (totalItemCount == 0) {
            buyButton.setEnabled(false);
            buyButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_background_gray, null));

            if (productCategory == 1002) {
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                bottomActionLayout.setVisibility(View.VISIBLE);
            }
        } else if (totalItemCount > 0 && channel.getProducts().size() > totalItemCount) {
            buyButton.setEnabled(true);
            buyButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_background_red_default, null));

            if (productCategory == 1002) {
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                bottomActionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Otherwise the button is enabled, the hint is hidden and the background is left as it
            // was.
            buyButton.setEnabled(true);
            bottomActionLayout.setVisibility(View.GONE);
        }

        walletBalanceText.setText(getString(R.string.wallet_money_point, JinFMApplication.getCurrentUser().getPoints()));


        int finalPoints = 0;
        // The rental branch applies when the rental tile locked the grid, or when the channel's
        // only product is the rental. Coupon, wallet and free-episode lines are hidden there.
        if (salesAdapter != null && salesAdapter.isSelectionLocked() && rentalItem != null || channel.getProducts().size() == 1 && rentalItem != null) {
            walletLayout.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            freeEpisodeLayout.setVisibility(View.GONE);

            bindSalesTag(rentalItem);
            // Example: rental 120 points against a balance of 80 switches the button to recharge
            // and shows a shortfall of 40.
            finalPoints = rentalItem.getPoints();

            if (JinFMApplication.getCurrentUser().getPoints() >= finalPoints) {
                buyButton.setText(getString(R.string.purchase_confirm));
                balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignBrand_default).data);
                balanceStatusText.setText(getString(R.string.wallet_money_left));
                walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignPrimary_default).data);

            } else {
                buyButton.setText(getString(R.string.purchase_recharge));
                balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                balanceStatusText.setText(getString(R.string.wallet_money_lack, String.valueOf(finalPoints - JinFMApplication.getCurrentUser().getPoints())));
                walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
            }

            // A negative total is shown as 0 so the total label never goes below zero.
            if (finalPoints >= 0) {
                totalPointsText.setText(String.valueOf(finalPoints));
            } else {
                totalPointsText.setText("0");
            }
        } else if (!salesItems.isEmpty()) {
            productInfoLayout.setVisibility(View.VISIBLE);
            ProductSalesItem item = salesItems.get(0);
            int itemCount = salesItems.size();

            if (salesAdapter != null) {
                item = salesAdapter.getSelectedItem();
            }

            if (item != null) {
                bindSalesTag(item);
                bindOwnedEpisodes(item);

                // Episode and rent items ignore coupons. Free and non-audio episodes appear as a
                // deduction line, and the total is enabled episodes times units. Example: 12
                // enabled × 5 gives 60 points.
                if (item.getProductType() == ContentType.EPISODE || item.getProductType() == ContentType.RENT) {
                    walletLayout.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.GONE);

                    if (item.getFreeEpisodeCount() <= 0 && item.getNonAudioEpisodeCount() <= 0) {
                        freeEpisodeLayout.setVisibility(View.GONE);
                    } else {
                        freeEpisodeLayout.setVisibility(View.VISIBLE);
                        freeEpisodeText.setText("-" + getString(R.string.rental_price, (item.getFreeEpisodeCount() + item.getNonAudioEpisodeCount()) * unitsPerEpisode));
                    }
                    finalPoints = item.getEnableEpisodeCount() * unitsPerEpisode;
                    if (JinFMApplication.getCurrentUser().getPoints() >= finalPoints) {
                        buyButton.setText(getString(R.string.purchase_confirm));
                        balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignBrand_default).data);
                        balanceStatusText.setText(getString(R.string.wallet_money_left));
                        walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignPrimary_default).data);

                    } else {
                        buyButton.setText(getString(R.string.purchase_recharge));
                        balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                        balanceStatusText.setText(getString(R.string.wallet_money_lack, String.valueOf(finalPoints - JinFMApplication.getCurrentUser().getPoints())));
                        walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                    }
                } else {
                    // Channel products start from the price minus owned episodes. Example: 500 − 4
                    // × 20 = 420. The coupon is then applied by type.
                    walletLayout.setVisibility(View.VISIBLE);
                    freeEpisodeLayout.setVisibility(View.GONE);

                    int couponDeductPoints = 0;

                    if (couponCheckBox.isSelected( )) {
                        couponDeductPoints = couponPoint;
                    }

                    finalPoints = item.getPoints() - (item.getOwnEpisodeCount() * unitsPerEpisode);

                    if (couponType == CouponType.MARKETING.getValue()) {
                        if (breakLowestPrice) {

                            int cpCouponPoint;

                            if (couponDeductPoints != 0) {
                                // Example: total 420 with coupon 500 gives remaining −80, so only
                                // 420 is taken and the total is 0. Total 420 with coupon 420
                                // reaches exactly 0. Total 420 with coupon 100 gives 320.
                                cpCouponPoint = minPoints(finalPoints, couponDeductPoints);
                                int remainingPoints = finalPoints - couponDeductPoints;
                                if (remainingPoints < 0) {
                                    couponActionText.setText(getString(R.string.coupon_reduce_point, cpCouponPoint));
                                    couponPointsText.setText("-" + getString(R.string.rental_price, cpCouponPoint));
                                    finalPoints = finalPoints - cpCouponPoint;
                                } else if (remainingPoints == 0) {
                                    couponActionText.setText(getString(R.string.open_credits_full, couponDeductPoints));
                                    couponPointsText.setText("-" + getString(R.string.rental_price, couponDeductPoints));
                                    finalPoints = remainingPoints;
                                } else {
                                    couponActionText.setText(getString(R.string.open_credits_full, cpCouponPoint));
                                    couponPointsText.setText("-" + getString(R.string.rental_price, cpCouponPoint));
                                    finalPoints = finalPoints - cpCouponPoint;
                                }


                                couponLayout.setVisibility(View.VISIBLE);
                            } else {
                                couponActionText.setText(R.string.coupon_label);
                                couponLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Without breaking the floor, the coupon is capped by
                            // calculateDiscountedPrice. Example: total 420, floor 240, cap 180. A
                            // 250 coupon is cut to 180, giving 240. A 100 coupon is taken in full,
                            // giving 320.
                            int couponDiscount = calculateDiscountedPrice(item, finalPoints);
                            if (couponDeductPoints != 0) {
                                if (couponDiscount < couponDeductPoints) {
                                    couponActionText.setText(getString(R.string.coupon_reduce_point, couponDiscount));
                                    couponPointsText.setText("-" + getString(R.string.rental_price, couponDiscount));

                                    finalPoints = finalPoints - couponDiscount;
                                } else {
                                    couponActionText.setText(getString(R.string.open_credits_full, couponDeductPoints));
                                    couponPointsText.setText("-" + getString(R.string.rental_price, couponDeductPoints));

                                    finalPoints = finalPoints - couponDeductPoints;
                                }
                                couponLayout.setVisibility(View.VISIBLE);
                            } else {
                                couponActionText.setText(R.string.coupon_label);
                                couponLayout.setVisibility(View.GONE);
                            }
                        }

                        // Balance check after the coupon. Category 1002 uses the gift wording on
                        // the status line and the button.
                        if (JinFMApplication.getCurrentUser().getPoints() >= finalPoints) {
                            balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignBrand_default).data);
                            if (productCategory == 1002) {
                                balanceStatusText.setText(getString(R.string.wallet_money_left_gift));
                                buyButton.setText(getString(R.string.purchase_confirm_present));
                            } else {
                                balanceStatusText.setText(getString(R.string.wallet_money_left));
                                buyButton.setText(getString(R.string.purchase_confirm));
                            }
                            walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignPrimary_default).data);
                        } else {
                            buyButton.setText(getString(R.string.purchase_recharge));
                            balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                            balanceStatusText.setText(getString(R.string.wallet_money_lack, String.valueOf(finalPoints - JinFMApplication.getCurrentUser().getPoints())));
                            walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                        }
                    } else if (couponType == CouponType.PUBLIC_RELATION.getValue() || couponType == CouponType.GROUP_BUYING.getValue()) {
                        // these coupon types show a total of zero points
                        finalPoints = 0;
                        buyButton.setText(getString(R.string.purchase_confirm));

                        if (couponDeductPoints != 0) {
                            // The coupon line shows the item's full points as the deduction,
                            // matching the zero total set above.
                            couponPointsText.setText("-" + getString(R.string.rental_price, item.getPoints()));
                            couponActionText.setText(getString(R.string.for_gift));
                            couponLayout.setVisibility(View.VISIBLE);
                        } else {
                            couponActionText.setText(R.string.coupon_label);
                            couponLayout.setVisibility(View.GONE);
                        }
                        walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignPrimary_default).data);

                        balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignBrand_default).data);
                        if (productCategory == 1002) {
                            balanceStatusText.setText(getString(R.string.wallet_money_left_gift));
                            buyButton.setText(getString(R.string.purchase_confirm_present));
                        } else {
                            balanceStatusText.setText(getString(R.string.wallet_money_left));
                            buyButton.setText(getString(R.string.purchase_confirm));
                        }
                    } else {
                        // Any other coupon type, including the default 0 when no coupon was
                        // picked, uses the same floor cap as a marketing coupon that does not
                        // break the lowest price.
                        int couponDiscount = calculateDiscountedPrice(item, finalPoints);
                        if (couponDeductPoints != 0) {
                            if (couponDiscount < couponDeductPoints) {
                                couponActionText.setText(getString(R.string.coupon_reduce_point, couponDiscount));
                                couponPointsText.setText("-" + getString(R.string.rental_price, couponDiscount));

                                finalPoints = finalPoints - couponDiscount;
                            } else {
                                couponActionText.setText(getString(R.string.open_credits_full, couponDeductPoints));
                                couponPointsText.setText("-" + getString(R.string.rental_price, couponDeductPoints));

                                finalPoints = finalPoints - couponDeductPoints;
                            }
                            couponLayout.setVisibility(View.VISIBLE);
                        } else {
                            couponActionText.setText(R.string.coupon_label);
                            couponLayout.setVisibility(View.GONE);
                        }

                        if (JinFMApplication.getCurrentUser().getPoints() >= finalPoints) {
                            balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignBrand_default).data);
                            if (productCategory == 1002) {
                                balanceStatusText.setText(getString(R.string.wallet_money_left_gift));
                                buyButton.setText(getString(R.string.purchase_confirm_present));
                            } else {
                                balanceStatusText.setText(getString(R.string.wallet_money_left));
                                buyButton.setText(getString(R.string.purchase_confirm));
                            }
                            walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignPrimary_default).data);
                        } else {
                            buyButton.setText(getString(R.string.purchase_recharge));
                            balanceStatusText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                            balanceStatusText.setText(getString(R.string.wallet_money_lack, String.valueOf(finalPoints - JinFMApplication.getCurrentUser().getPoints())));
                            walletBalanceText.setTextColor(resolveThemeAttr(R.attr.font_DesignSecondary_default).data);
                        }
                    }
                }
            }

            // Same zero clamp as the rental branch, applied to whichever item was priced.
            if (finalPoints >= 0) {
                totalPointsText.setText(String.valueOf(finalPoints));
            } else {
                totalPointsText.setText("0");
            }
        } else {
            walletLayout.setVisibility(View.GONE);
            productInfoLayout.setVisibility(View.GONE);
            rentalHintText.setVisibility(View.GONE);
            saleHintText.setVisibility(View.GONE);
        }

        // Ends by dismissing any tracked status dialog, whichever branch ran.
        if (statusDialog != null) statusDialog.dismissAllowingStateLoss();
    }

    /**
     * The offer tag is shown with the item's points only for items marked sales-enabled.
     */
    private void bindSalesTag(ProductSalesItem item) {
        if (item.isSalesEnable()) {
            salesTagLayout.setVisibility(View.VISIBLE);
            salesTagPointsText.setText(getString(R.string.rental_price, item.getPoints()));
        } else {
            salesTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Owned episodes appear as a deduction of count times units. Example: 3 owned × 20 gives
     * "-60".
     */
    private void bindOwnedEpisodes(ProductSalesItem item) {
        if (item.getOwnEpisodeCount() > 0) {
            ownedEpisodeLayout.setVisibility(View.VISIBLE);
            ownedEpisodeCountText.setText("-" + getString(R.string.rental_price, item.getOwnEpisodeCount() * unitsPerEpisode));
        } else {
            ownedEpisodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because init, the dialogs and the context lookups all read it.
        return rootView = inflater.inflate(R.layout.fragment_product_purchase, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.applyWindowInsets(view.findViewById(R.id.purchase_fragment_main_container));
        requestLogin(view);

        if (this.getArguments() != null) {
            // Channel comes from the local cache, keyed by the channel id as a string plus the
            // home type.
            channel = new LocalCacheStore().loadProductChannel(this.getView().getContext(), String.valueOf(getArguments().getInt(ARG_CHANNEL_ID)), getArguments().getString(ARG_HOME_TYPE));
            productCategory = getArguments().getInt(ARG_PRODUCT_CATEGORY);

            selectedRangeIndex = getArguments().getInt(ARG_SELECT_RANGE);
            isReverse = getArguments().getBoolean(ARG_IS_REVERSE);
        }
        SettingsStore appSettings = new SettingsStore(view.getContext());
        pageSize = appSettings.getEpisodeRange();

        init();
        bindHeaderInfo();
        loadSalesItems();
        updateDiscountVisibility();

        walletRefreshFilter = new IntentFilter();
        walletRefreshFilter.addAction("IabUserWalletRefresh");

        ((View) view.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds an observer built with trackRedeemScreen to this fragment's lifecycle.
        RunOnceObserver onScreenViewTrackObserver = new RunOnceObserver(this::trackRedeemScreen);
        getLifecycle().addObserver(onScreenViewTrackObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while resumed.
        requireActivity().unregisterReceiver(walletRefreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API level 34 a runtime-registered receiver must state whether it is exported, so it
        // is registered as not exported; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= 34) {
            requireActivity().registerReceiver(walletRefreshReceiver, walletRefreshFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(walletRefreshReceiver, walletRefreshFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-sets the analytics screen name each time the fragment stops.
        trackRedeemLeave();
    }

    private void updateDiscountVisibility() {
        // The latest-coupon area appears only for category 1000 with at least one area. openPlayer
        // reads the first area, so this check keeps that lookup from running on an empty list.
        if (channel.getAreas() == null || channel.getAreas().isEmpty() || productCategory != 1000) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view field from rootView and routes the clickable ones to onClick. It must run
     * after onCreateView and before anything writes to these fields.
     */
    private void init() {
        priceLabelText = rootView.findViewById(R.id.price_label);
        bottomActionLayout = rootView.findViewById(R.id.store_hint_layout);
        coverImage = rootView.findViewById(R.id.cover_iv);
        titleText = rootView.findViewById(R.id.product_title);
        subtitleText = rootView.findViewById(R.id.artist_name);
        episodeCountText = rootView.findViewById(R.id.total_episodes);
        rentalInfoLayout = rootView.findViewById(R.id.purchase_period);
        purchaseLabelText = rootView.findViewById(R.id.purchase_period_text);
        rentalDaysText = rootView.findViewById(R.id.purchase_period_day);
        purchaseButtonLayout = rootView.findViewById(R.id.pd_purchase_layout);
        productTitleText = rootView.findViewById(R.id.product_title_price);
        pointsText = rootView.findViewById(R.id.points);
        salesListContainer = rootView.findViewById(R.id.float_sticky_layout);
        salesRecyclerView = rootView.findViewById(R.id.product_purchase_RecyclerView);
        discountHintText = rootView.findViewById(R.id.purchase_desc);
        productInfoLayout = rootView.findViewById(R.id.product_layout);
        salesTagLayout = rootView.findViewById(R.id.limit_time_offer_tag_layout);
        salesTagPointsText = rootView.findViewById(R.id.limit_time_offer_tag_tv);
        couponLayout = rootView.findViewById(R.id.coupon_points_layout);
        couponPointsText = rootView.findViewById(R.id.selected_price);
        ownedEpisodeLayout = rootView.findViewById(R.id.owned_range_layout);
        ownedEpisodeCountText = rootView.findViewById(R.id.owned_range);
        freeEpisodeLayout = rootView.findViewById(R.id.rental_locked_2);
        freeEpisodeText = rootView.findViewById(R.id.rental_locked_2_price);
        buyButton = rootView.findViewById(R.id.btn_buy);
        discountLayout = rootView.findViewById(R.id.latest_coupon_layout);
        walletLayout = rootView.findViewById(R.id.bottom_sheet);
        couponCheckBox = rootView.findViewById(R.id.couponCheckIcon);
        couponActionText = rootView.findViewById(R.id.coupon_label);
        balanceStatusText = rootView.findViewById(R.id.wallet_money_hint);
        walletBalanceText = rootView.findViewById(R.id.wallet_money_point);
        rentalHintText = rootView.findViewById(R.id.rent_desc);
        saleHintText = rootView.findViewById(R.id.purchase_desc_1);
        totalPointsText = rootView.findViewById(R.id.removalPointsText);
        rootView.findViewById(R.id.navigateBefore).setOnClickListener(this);
        rootView.findViewById(R.id.switchToPlayBtn).setOnClickListener(this);
        rootView.findViewById(R.id.latestCouponDetailTv).setOnClickListener(this);
        buyButton.setOnClickListener(this);
        couponCheckBox.setOnClickListener(this);
        couponActionText.setOnClickListener(this);
        purchaseButtonLayout.setOnClickListener(this);
    }

    private void openPlayer() {
        // Sets the home flag, then opens the subscription tab for the channel's first area.
        HomeFragment.getInstance().navigateOnSelect = true;
        HomeFragment.getInstance().selectSubscriptionTab(channel.getAreas().get(0), 0, 0);
    }

    /**
     * Fills the cover, title and author. A serialized channel shows its current episode count with
     * a serial suffix; otherwise the total count is shown.
     */
    private void bindHeaderInfo() {
        if (channel != null) {
            selectedProducts = channel.getProducts();
            Picasso.get().load(channel.getImgCover())
                    .error(R.drawable.default_img)
                    .into(coverImage);
            titleText.setText(channel.getTitle());
            subtitleText.setText(channel.getAuthor().getTitle());

            if (channel.isEpisodesSerialize()) {
                episodeCountText.setText(getString(R.string.prefix_episodes) + getString(R.string.btn_episode_num, channel.getEpisodeCount()) + " / " + getString(R.string.total_episodes_serial));
            } else {
                episodeCountText.setText(getString(R.string.btn_episode_num, channel.getTotal()));
            }
        }

        // Category 1002 hides the rental section. bindRentalInfo keeps it hidden because
        // rentalItem is only built for category 1000.
        if (productCategory == 1002) {
            priceLabelText.setText(getString(R.string.gift_label));
            rentalInfoLayout.setVisibility(View.GONE);
        } else {
            priceLabelText.setText(getString(R.string.purchase_label));
        }

        // A coupon picked before the view was rebuilt starts out checked.
        if (couponSerialNumber != null) {
            couponCheckBox.setSelected(true);
        }
    }

    /**
     * Shows the rental tile when a rental offer exists. The period text comes from the channel's
     * rental property if present, otherwise from the rental days and viewing limit.
     */
    private void bindRentalInfo() {
        if (rentalItem != null) {
            rentalInfoLayout.setVisibility(View.VISIBLE);
            if (channel.getRentalProperty() != null) {
                // A rented channel shows the time left in its viewing period. Otherwise the end of
                // the service period is used. Without a rental property, the period comes from the rental days
                // and the viewing limit.
                if (CacheManagerKt.isChannelRented(String.valueOf(channel.getId()))) {
                    // A rented channel needs an end-of-viewing time; requireNonNull throws if it
                    // is missing.
                    rentalDaysText.setText(DateUtils.getRemainingText(rootView.getContext(), Objects.requireNonNull(channel.getRentalProperty().getEndLookingTime())));
                } else {
                    rentalDaysText.setText(DateUtils.getRemainingText(rootView.getContext(), channel.getRentalProperty().getLastServiceTime()));
                }
            } else {
                rentalDaysText.setText(DateUtils.getTimeRangeText(rootView.getContext(), rentalItem.getRentalDays(), rentalItem.getRentalViewingLimited()));
            }
            productTitleText.setText(rentalItem.getTitle());
            pointsText.setText(getString(R.string.rental_price, rentalItem.getPoints()));

            if (rentalItem.isSalesEnable()) {
                purchaseLabelText.setText(getString(R.string.rental_label_enable));
                purchaseButtonLayout.setEnabled(true);
                purchaseButtonLayout.setClickable(true);

                // With no grid offers the rental tile is drawn selected. Otherwise it is drawn as
                // an enabled but unselected choice, since the grid holds the selection.
                if (salesItems.isEmpty()) {
                    if (ThemeUtils.getTheme() == 0) {
                        purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_black_default);
                    } else if (ThemeUtils.getTheme() == 1) {
                        purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_white_default);
                    }
                    productTitleText.setTextColor(getResources().getColor(R.color.brand_primary_800, null));
                    pointsText.setTextColor(getResources().getColor(R.color.design_neutral_100, null));
                } else {
                    applyThemeColors();
                }

            } else {
                // Rental not on sale: the tile is disabled and greyed for the current theme.
                purchaseLabelText.setText(getString(R.string.rental_label_disable));
                purchaseButtonLayout.setEnabled(false);
                purchaseButtonLayout.setClickable(false);
                if (ThemeUtils.getTheme() == 0) {
                    purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_black_disable);
                    productTitleText.setTextColor(getResources().getColor(R.color.gray_400, null));
                    pointsText.setTextColor(getResources().getColor(R.color.gray_200, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_white_disable);
                    productTitleText.setTextColor(getResources().getColor(R.color.design_neutral_700, null));
                    pointsText.setTextColor(getResources().getColor(R.color.design_neutral_500, null));
                }
            }
        } else {
            rentalInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unselected-but-enabled style for the rental tile. It is used when a grid item takes the
     * selection and does nothing for a rental that is not on sale.
     */
    private void applyThemeColors() {
        if (rentalItem.isSalesEnable()) {
            if (ThemeUtils.getTheme() == 0) {
                purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_black_enable);
                productTitleText.setTextColor(getResources().getColor(R.color.white, null));
                pointsText.setTextColor(getResources().getColor(R.color.design_neutral_100, null));
            } else if (ThemeUtils.getTheme() == 1) {
                purchaseButtonLayout.setBackgroundResource(R.drawable.btn_background_white_enable);
                productTitleText.setTextColor(getResources().getColor(R.color.design_neutral_black, null));
                pointsText.setTextColor(getResources().getColor(R.color.design_brand_800, null));
            }
        }
    }

    /**
     * Three-column grid over salesItems. The adapter is created only when there are offers, so
     * later code treats a null adapter as "rental only or nothing".
     */
    private void setupSalesList() {
        if (!salesItems.isEmpty()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 3);
            salesRecyclerView.setLayoutManager(gridLayoutManager);
            GridSpacingDecoration decoration = new GridSpacingDecoration(3, 0, true);
            salesRecyclerView.addItemDecoration(decoration);

            salesAdapter = new SalesItemAdapter(salesItems);
            salesRecyclerView.setAdapter(salesAdapter);
            salesListContainer.setVisibility(View.VISIBLE);
        } else {
            salesListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the offer list for the current category, then sets up the grid and rental tile from
     * it.
     */
    private void loadSalesItems() {
        salesItems.clear();
        ProductSalesItem episodeSalesItem = null;
        ProductSalesItem channelSalesItem = null;

        if (productCategory == 1000) {
            // Placement depends on product order. Example: [PRODUCT, EPISODE] yields [channel,
            // all, range]. [EPISODE, PRODUCT] yields [all, range], and the channel item is
            // appended after them.
            for (int i = 0; i < channel.getProducts().size(); i++) {
                if (channel.getProducts().get(i).getProductKind() == ContentType.PRODUCT) {
                    channelSalesItem = buildSalesItem(false, channel.getProducts().get(i));
                    salesItems.add(channelSalesItem);

                } else if (channel.getProducts().get(i).getProductKind() == ContentType.EPISODE) {
                    // The EPISODE product's own points become the per-episode price used
                    // everywhere else.
                    unitsPerEpisode = channel.getProducts().get(i).getPoints();
                    // Without an earlier PRODUCT, the channel item is built from the EPISODE
                    // product, so its type is EPISODE.
                    if (channelSalesItem == null) {
                        channelSalesItem = buildSalesItem(false, channel.getProducts().get(i));
                    }
                    // All-episodes item: price is every episode times units. It is on sale when
                    // the channel item is EPISODE type, or when the channel price is at least that
                    // total. Example: 50 × 10 = 500 against a channel price of 450 leaves it off
                    // sale.
                    int channelPoints = channelSalesItem.getPoints();
                    episodeSalesItem = new ProductSalesItem(channel.getProducts().get(i).getId(),
                            ContentType.EPISODE,
                            getString(R.string.product_episodes_label),
                            channel.getEpisodes().size() * unitsPerEpisode,
                            channel.getProducts().get(i).getViewPoints(),
                            channel.getEpisodes().size(),
                            channelSalesItem.getOwnEpisodeCount(),
                            channelSalesItem.getFreeEpisodeCount(),
                            channelSalesItem.getNonAudioEpisodeCount(),
                            (channelSalesItem.getProductType() == ContentType.PRODUCT &&
                                    channelPoints >= channel.getEpisodes().size() * unitsPerEpisode) ||
                                    (channelSalesItem.getProductType() == ContentType.EPISODE), channelSalesItem.getEnableEpisodeArray(), true
                    );

                    if (!salesItems.isEmpty()) {
                        salesItems.add(1, episodeSalesItem);
                    } else {
                        salesItems.add(0, episodeSalesItem);
                    }
                    ProductSalesItem salesItem = buildSalesItem(true, channel.getProducts().get(i));

                    // The range item is on sale only if its enabled episodes cost something, and
                    // when the channel item is a PRODUCT, cost less than the channel price minus
                    // owned episodes. Example: 10 × 10 = 100 < 450 − 3 × 10 = 420, so it is on
                    // sale.
                    salesItem.setSalesEnable((channelSalesItem.getProductType() != ContentType.PRODUCT ||
                            salesItem.getEnableEpisodeCount() * unitsPerEpisode < channelSalesItem.getPoints() -
                                    (channelSalesItem.getOwnEpisodeCount() * unitsPerEpisode))
                            && !(salesItem.getEnableEpisodeCount() * unitsPerEpisode <= 0));

                    if (salesItems.size() >= 2) {
                        salesItems.add(2, salesItem);
                    } else {
                        salesItems.add(1, salesItem);
                    }

                } else if (channel.getProducts().get(i).getProductKind() == ContentType.RENT) {
                    // Rental offer built from a RENT product; a later RENT product replaces an
                    // earlier one.
                    rentalItem = new ProductSalesItem(channel.getProducts().get(i).getId(),
                            channel.getProducts().get(i).getProductKind(),
                            getString(R.string.product_label),
                            channel.getProducts().get(i).getPoints(),
                            channel.getProducts().get(i).getViewPoints(),
                            channel.getProducts().get(i).getRentalDays(),
                            channel.getProducts().get(i).getRentalViewingLimited(),
                            channel.getRentalProperty() == null);
                }
            }


            // The saving hint appears when the all-episodes price left after owned, free and
            // non-audio episodes still reaches the channel price. Example: 500 − (2 + 1 + 0) × 10
            // = 470 ≥ 450, so it is shown.
            if (episodeSalesItem != null && channelSalesItem.getProductType() == ContentType.PRODUCT) {
                int remainingEpisodePrice = episodeSalesItem.getPoints() - (
                        (episodeSalesItem.getOwnEpisodeCount() + episodeSalesItem.getFreeEpisodeCount() + episodeSalesItem.getNonAudioEpisodeCount()) * unitsPerEpisode);
                if (remainingEpisodePrice >= channelSalesItem.getPoints()) {
                    discountHintText.setText(R.string.product_save_credits);
                    discountHintText.setVisibility(View.VISIBLE);
                } else {
                    discountHintText.setVisibility(View.GONE);
                }
            } else {
                discountHintText.setVisibility(View.GONE);
            }
        } else if (productCategory == 1002) {
            // Category 1002 lists only PRODUCT items, all on sale, and always shows the gift
            // description.
            discountHintText.setText(getString(R.string.product_gift_description));
            discountHintText.setVisibility(View.VISIBLE);
            for (int i = 0; i < channel.getProducts().size(); i++) {
                if (channel.getProducts().get(i).getProductKind() == ContentType.PRODUCT) {
                    salesItems.add(new ProductSalesItem(channel.getProducts().get(i).getId(),
                            channel.getProducts().get(i).getProductKind(),
                            getString(R.string.product_label),
                            channel.getProducts().get(i).getPoints(),
                            channel.getProducts().get(i).getViewPoints(),
                            true
                    ));
                }
            }
        }
        // Runs after the list is final. bindRentalInfo checks whether salesItems is empty to
        // decide how to draw the rental tile.
        setupSalesList();
        bindRentalInfo();

    }

    /**
     * Builds either the whole-channel item (checkReversed false) or the page range item. It
     * returns null when the channel or its episode list is missing.
     */
    private ProductSalesItem buildSalesItem(boolean checkReversed, Product channelProduct) {
        if (channel != null) {
            int episodeCount = channel.getEpisodes() != null ? channel.getEpisodes().size() : 0;
            JSONArray enableEpisodeArray = new JSONArray();

            int startRange = 0;
            int endRange = 0;
            int endPrice = 0;
            if (!checkReversed) {
                startRange = 0;
                endRange = episodeCount;
                // In whole-channel mode the owned count starts from the cached episode count for
                // this channel.
                endPrice = CacheManagerKt.getEpisodeCount(null, channel.getId());
            } else if (isReverse) {
                // Reverse page walks down from the anchor. Example: index 50, pageSize 20 gives 49
                // down to 30, 20 episodes. Index 15 gives 14 down to 0.
                endRange = (selectedRangeIndex < pageSize) ? 0 : selectedRangeIndex - pageSize;
                startRange = selectedRangeIndex - 1;
            } else {
                // Forward page from the anchor. Example: index 40, pageSize 20, 55 episodes: 60 is
                // not below 55, so the end is 55 and the page has 15 episodes.
                startRange = selectedRangeIndex;
                endRange = (episodeCount > pageSize && startRange + pageSize < episodeCount) ? selectedRangeIndex + pageSize : episodeCount;
            }

            int freeEpisodeCount = 0;
            int nonAudioEpisodeCount = 0;

            if (channel.getEpisodes() != null) {
                if (checkReversed && isReverse) {
                    // Each episode falls into the first matching bucket: non-audio, free, owned
                    // (range mode only), else its id joins the enabled list that the data store
                    // purchase uses.
                    for (int i = startRange; i >= endRange; i--) {
                        if (!channel.getEpisodes().get(i).isOwnAudio()) {
                            nonAudioEpisodeCount++;
                        } else if (channel.getEpisodes().get(i).isFree()) {
                            freeEpisodeCount++;
                        } else if (checkReversed && channel.getEpisodes().get(i).isOwnProperty()) {
                            endPrice++;
                        } else {
                            enableEpisodeArray.put(channel.getEpisodes().get(i).getId());
                        }
                    }
                } else {
                    for (int i = startRange; i < endRange; i++) {
                        if (!channel.getEpisodes().get(i).isOwnAudio()) {
                            nonAudioEpisodeCount++;
                        } else if (channel.getEpisodes().get(i).isFree()) {
                            freeEpisodeCount++;
                        } else if (checkReversed && channel.getEpisodes().get(i).isOwnProperty()) {
                            endPrice++;
                        } else {
                            enableEpisodeArray.put(channel.getEpisodes().get(i).getId());
                        }
                    }
                }

                if (!checkReversed) {
                    // Whole-channel item: total is all episodes and owned is the cached count. It
                    // is always marked on sale.
                    return new ProductSalesItem(
                            channelProduct.getId(),
                            channelProduct.getProductKind(),
                            getString(R.string.product_label),
                            channelProduct.getPoints(),
                            channelProduct.getViewPoints(),
                            episodeCount,
                            endPrice,
                            freeEpisodeCount,
                            nonAudioEpisodeCount,
                            true,
                            enableEpisodeArray,
                            true
                    );

                } else {
                    // Range label is start+1 to end. Example: forward 40..55 reads "41 - 55" and
                    // costs 15 × units.
                    return new ProductSalesItem(
                            channelProduct.getId(),
                            channelProduct.getProductKind(),
                            getString(R.string.product_episodes_range_label,
                                    (startRange + 1) + " - " + (endRange > 0 ? endRange : 1)),
                            (!isReverse) ? (endRange - startRange) * unitsPerEpisode : (startRange - endRange + 1) * unitsPerEpisode,
                            channelProduct.getViewPoints(),
                            (!isReverse) ? endRange - startRange : startRange - endRange + 1,
                            endPrice,
                            freeEpisodeCount,
                            nonAudioEpisodeCount,
                            (nonAudioEpisodeCount != (endRange - startRange) && (endRange - startRange) - endPrice - freeEpisodeCount - nonAudioEpisodeCount != 0),
                            enableEpisodeArray,
                            false
                    );
                }
            }
        }
        return null;
    }

    /**
     * Holds the same list as the fragment and tracks the chosen index, starting at 0. When locked
     * by the rental tile, every item draws as unselected.
     */
    class SalesItemAdapter extends RecyclerView.Adapter {
        private final ArrayList<ProductSalesItem> items;
        private int selectedIndex = 0;
        private boolean selectionLocked = false;

        public SalesItemAdapter(ArrayList<ProductSalesItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_view3, parent, false);
            return new ItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The click listener is attached again on every bind and reads the holder's current
            // position when tapped.
            bindItem((ItemViewHolder) holder,holder.getLayoutPosition());
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(holder, view);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void bindItem(ItemViewHolder holder, int position) {
            if (selectionLocked) {
                if (ThemeUtils.getTheme() == 0) {
                    ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_black_enable);
                    ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.white, null));
                    ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.design_neutral_100, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_white_enable);
                    ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.design_neutral_black, null));
                    ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.design_brand_800, null));
                }
            } else {
                // Text is only set while unlocked; the locked branch above changes colors only.
                ItemViewHolder.getTitleText(holder).setText(items.get(position).getTitle());
                ItemViewHolder.getPointsText(holder).setText(getString(R.string.rental_price, items.get(position).getPoints()));

                if (!items.get(position).isSalesEnable()) {
                    // a disabled item cannot stay selected, move the selection on
                    if (selectedIndex == position) {
                        // Example: [off-sale, all, range] with selection 0 moves to 1 when
                        // position 0 is bound. The last item keeps the selection, since there is
                        // nothing after it.
                        selectedIndex = (selectedIndex + 1 < items.size()) ? selectedIndex + 1 : selectedIndex;
                    }

                    if (ThemeUtils.getTheme() == 0) {
                        ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_black_disable);
                        ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.gray_400, null));
                        ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.gray_200, null));
                    } else if (ThemeUtils.getTheme() == 1) {
                        ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_white_disable);
                        ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.design_neutral_700, null));
                        ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.design_neutral_500, null));
                    }
                } else if (selectedIndex == position) {
                    if (ThemeUtils.getTheme() == 0) {
                        ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_black_default);
                    } else if (ThemeUtils.getTheme() == 1) {
                        ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_white_default);
                    }
                    ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.brand_primary_800, null));
                    ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.design_neutral_100, null));
                } else {
                    if (ThemeUtils.getTheme() == 0) {
                        ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_black_enable);
                        ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.white, null));
                        ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.design_neutral_100, null));
                    } else if (ThemeUtils.getTheme() == 1) {
                        ItemViewHolder.getContainer(holder).setBackgroundResource(R.drawable.btn_background_white_enable);
                        ItemViewHolder.getTitleText(holder).setTextColor(getResources().getColor(R.color.design_neutral_black, null));
                        ItemViewHolder.getPointsText(holder).setTextColor(getResources().getColor(R.color.design_brand_800, null));
                    }
                }
            }
        }

        private void onItemClicked(RecyclerView.ViewHolder holder, View view) {
            // Off-sale items ignore taps. A tap unlocks the grid, redraws all rows, deselects the
            // rental tile if it is shown, and reprices.
            if (items.get(holder.getLayoutPosition()).isSalesEnable()) {
                selectedIndex = holder.getLayoutPosition();
                selectionLocked = false;
                notifyDataSetChanged();

                if (rentalInfoLayout.getVisibility() == View.VISIBLE) {
                    applyThemeColors();
                }
                refreshPurchaseUi();
            }
        }

        public ProductSalesItem getSelectedItem() {
            // Null only for an empty list. The purchase paths read the result without a null
            // check.
            if (items == null || items.isEmpty()) return null;
            return (ProductSalesItem) items.get(selectedIndex);
        }

        public boolean isSelectionLocked() {
            return selectionLocked;
        }

        /**
         * Called when the rental tile is tapped; redraws every row in the unselected style.
         */
        public void lockSelection() {
            this.selectionLocked = true;
            notifyDataSetChanged();
        }

        /**
         * Static accessors let the outer adapter read the holder's views.
         */
        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout container;
            private final TextView titleText;
            private final TextView pointsText;

            public ItemViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.pd_purchase_layout);
                titleText = view.findViewById(R.id.product_title_price);
                pointsText = view.findViewById(R.id.points);
            }

            static LinearLayout getContainer(ItemViewHolder holder) {
                return holder.container;
            }

            static TextView getTitleText(ItemViewHolder holder) {
                return holder.titleText;
            }

            static TextView getPointsText(ItemViewHolder holder) {
                return holder.pointsText;
            }
        }
    }


    /**
     * Logs the screen view for categories 1000 and 1002 with the channel's category and course
     * details. Missing category id, title or author are sent as empty strings.
     */
    private void trackRedeemScreen() {
        if (productCategory == 1000) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("兌換內容/自用/" + channel.getTitle());
            AnalyticsTracker.INSTANCE.logCategoryCourse(
                    GaDefaultEvent.DefaultEventCategory.RedeemEvent,
                    new GaEvent(GaEvent.EventName.ScreenView),
                    new GaCat(
                            GaCat.AppSection.AppStore,
                            new GaCat.Event.CustomEvent(
                                    channel.getCategoryId() != null ? String.valueOf(channel.getCategoryId()) : "",
                                    channel.getCategoryTitle() != null ? channel.getCategoryTitle() : ""
                            ),
                            ""
                    ),
                    new GaCourse(
                            GroupingType.getGroupingName(channel.getGrouping()),
                            "",
                            String.valueOf(channel.getId()),
                            channel.getTitle(),
                            channel.getAuthor() != null ? channel.getAuthor().getTitle(): ""
                    ),
                    "2C"
            );
        } else if (productCategory == 1002) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("兌換內容/贈禮/" + channel.getTitle());
            AnalyticsTracker.INSTANCE.logCategoryCourse(
                    GaDefaultEvent.DefaultEventCategory.GiftEvent,
                    new GaEvent(GaEvent.EventName.ScreenView),
                    new GaCat(
                            GaCat.AppSection.AppStore,
                            new GaCat.Event.CustomEvent(
                                    channel.getCategoryId() != null ? String.valueOf(channel.getCategoryId()) : "",
                                    channel.getCategoryTitle() != null ? channel.getCategoryTitle() : ""
                            ),
                            ""
                    ),
                    new GaCourse(
                            GroupingType.getGroupingName(channel.getGrouping()),
                            "",
                            String.valueOf(channel.getId()),
                            channel.getTitle(),
                            channel.getAuthor() != null ? channel.getAuthor().getTitle(): ""
                    ),
                    "2C"
            );
        }
    }

    /**
     * Called on back, before the top-up sheet opens and in onStop; other categories log nothing.
     */
    private void trackRedeemLeave() {
        if (productCategory == 1000) {
            AnalyticsTracker.INSTANCE.setScreen("兌換內容/自用/" + channel.getTitle());
        } else if (productCategory == 1002) {
            AnalyticsTracker.INSTANCE.setScreen("兌換內容/贈禮/" + channel.getTitle());
        }
    }

    /**
     * Logs a redeem with its pay type. Paid price is 0 for "free", the rental price for "rent",
     * else the selected item minus couponPoint (e.g. 300 − 50 = 250, listed at 300). A zero coupon
     * value is sent as null.
     */
    private void trackRedeemEvent(String payType) {
        AnalyticsTracker.INSTANCE.logCourseItem(
                GaDefaultEvent.DefaultEventCategory.RedeemEvent,
                new GaEvent(
                        GaEvent.EventName.Redeem,
                        null,
                        null,
                        null,
                        null,
                        null,
                        payType
                ),
                new GaCat(
                        GaCat.AppSection.AppOther,
                        GaCat.Event.ChannelPurchaseEvent.INSTANCE
                ),
                new GaCourse(
                        GroupingType.getGroupingName(channel.getGrouping()),
                        "",
                        String.valueOf(channel.getId()),
                        channel.getTitle(),
                        channel.getAuthor() != null ? channel.getAuthor().getTitle() : ""
                ),
                new GaItem(
                        null,
                        "App",
                        null,
                        null,
                        null,
                        null,
                        String.valueOf(channel.getId()),
                        channel.getTitle(),
                        channel.getAuthor() != null ? channel.getAuthor().getTitle(): "",
                        channel.getCategoryTitle(),
                        "",
                        GroupingType.getGroupingName(channel.getGrouping()),
                        couponTitle != null ? couponTitle : null,
                        couponPoint != 0 ? couponPoint : null,
                        (Objects.equals(payType, "free")) ?
                                0 : (Objects.equals(payType, "rent") ?
                                rentalItem.getPoints() : salesAdapter.getSelectedItem().getPoints() - couponPoint),
                        (Objects.equals(payType, "free")) ?
                                0 : (Objects.equals(payType, "rent") ?
                                        rentalItem.getPoints() : salesAdapter.getSelectedItem().getPoints()),
                        1
                ),
                "2C"
        );
    }
}
