/*
 * Shows a full-screen dialog where the user picks a point-purchase package and starts an in-app
 * purchase. On view creation it loads package entries from SettingsStore and wires a listener onto
 * the host activity's billing manager. It then connects to billing, queries in-app product
 * details, and posts them to a main-looper handler that builds the grid adapter. The adapter pairs
 * each stored package with its queried price, falling back to stored points when no details
 * arrived. Paying may first refresh the member's binding state. Purchase progress and results
 * appear in child StatusDialogs, and the wallet-refresh broadcast goes out on success.
 */
package point.purchase;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;
import app.auth.BindState;
import app.billing.BillingManager;
import app.billing.BillingManagerProvider;
import app.common.AppState;
import app.common.SignalState;
import app.common.ViewUtils;
import app.promo.CredentialFetcher;
import app.promo.CredentialListener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.ProductDetailData;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Every view lookup relies on rootView, so onCreateView must run before onViewCreated calls init,
 * bindClickListeners and loadProducts.
 */
public class PointPurchaseDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Runs from onDestroyView, so it fires whenever the dialog's view is torn down, whether or not
     * a purchase happened.
     */
    public interface PurchaseCallback { void onComplete(); }

    private View                   rootView;
    /**
     * Starts at 1000 and no shown code assigns it again, so init shows the subtitle whenever
     * arguments are present.
     */
    private int                    dialogMode = 1000;
    private TextView               payButton;
    /**
     * Comes from SettingsStore in onViewCreated. Positions in this list are read alongside
     * positions in the adapter's filtered details, so the two are treated as index-aligned.
     */
    private List                   priceItems;                 // IabPriceItem 清單
    private ProductAdapter         adapter;
    /**
     * Holds at most one visible status dialog. showStatus dismisses the previous one before
     * creating the next.
     */
    private StatusDialog           statusDialog;
    private PurchaseCallback       callback;
    /**
     * The host activity cast to a provider. A host that doesn't implement it throws
     * ClassCastException in initPurchaseListener.
     */
    private BillingManagerProvider billingHost;
    private GridView               productGrid;
    private ImageView              closeButton;
    /**
     * Set in onViewCreated. A failed product query posts its empty refresh message only when this
     * is non-null.
     */
    private SettingsStore priceHelper;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Adapts the grid. Its row count and row data come from the filtered billing details when
     * there are any, and from the stored package list otherwise.
     */
    class ProductAdapter extends BaseAdapter {
        private final Context context;
        private final List priceItems;
        private final ArrayList productDetails;
        /**
         * Defaults to 0, so the first package is preselected and paying without tapping a cell
         * buys it. A value of -1 makes addToCart return early.
         */
        private int selectedIndex = 0;

        /**
         * The details are filtered against the package list once here. A later change to the outer
         * priceItems list does not update productDetails.
         */
        ProductAdapter(Context ctx, ArrayList details, List list) {
            context      = ctx;
            priceItems = list;
            productDetails = filterProductDetails(details);
        }

        private String getItemName(int position) {
            return ((IabPriceItem) priceItems.get(position)).getTitle();
        }

        /**
         * The outer loop runs over packages, so the result follows package order, not the price
         * sort done in handleProductDetails. Details with no matching package are dropped. A
         * detail matching two packages is added twice. A null or empty list on either side yields
         * an empty list.
         */
        private ArrayList filterProductDetails(ArrayList productDetailDataList) {
            ArrayList filteredList = new ArrayList<>();
            if (priceItems != null && !priceItems.isEmpty() && productDetailDataList != null) {
                for (int i = 0; i < priceItems.size(); i++) {
                    for (int j = 0; j < productDetailDataList.size(); j++) {
                        if (((IabPriceItem) priceItems.get(i)).getPaymentId().equals(((ProductDetailData) productDetailDataList.get(j)).getProduct())) {
                            filteredList.add(((ProductDetailData) productDetailDataList.get(j)));
                        }
                    }
                }
            }
            return filteredList;
        }

        /**
         * Prefers the billing product id. It falls back to the stored payment id when no details
         * matched, and returns an empty string when neither list has entries or selectedIndex is
         * -1.
         */
        String getSelectedProductId() {
            if (selectedIndex != -1) {
                if (productDetails != null && !productDetails.isEmpty()) {
                    return ((ProductDetailData) productDetails.get(selectedIndex)).getProduct();
                } else if (priceItems != null && !priceItems.isEmpty()) {
                    return ((IabPriceItem) priceItems.get(selectedIndex)).getPaymentId();
                }
            }
            return "";
        }

        /**
         * Looks up the detail whose product id equals the package's payment id, rather than
         * indexing productDetails by position.
         */
        String getPriceLabel(int position) {
            for (int i = 0; i < productDetails.size(); i++) {
                if (((ProductDetailData) productDetails.get(i)).getProduct().equals(((IabPriceItem) priceItems.get(position)).getPaymentId())) {
                    // Divides micros by one million in float and rounds. For example, 149990000
                    // micros with code TWD gives "TWD 150". No match returns an empty string.
                    return ((ProductDetailData) productDetails.get(i)).getPriceCurrencyCode() + " " + Math.round(((ProductDetailData) productDetails.get(i)).getPrice_amount_micros() / 1000000f);
                }
            }
            return "";
        }

        int getSelectedIndex() {
            return selectedIndex;
        }

        void setSelectedIndex(int position) {
            selectedIndex = position;
        }

        @Override
        public int getCount() {
            // With matched details the grid shows their count. Otherwise it shows every stored
            // package, which is the path taken after onDisconnected or a failed query.
            return (productDetails != null && !productDetails.isEmpty()) ? productDetails.size() : priceItems.size();
        }

        @Override public Object getItem(int position) { return position; }

        @Override public long getItemId(int position) { return position; }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: the three views are looked up once per inflated cell and
            // cached in its tag.
            ProductViewHolder holder;
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.adapter_grid_point_store, parent, false);
                holder.layout     = convertView.findViewById(R.id.layout_adapter_grid_point_store);
                holder.titleView  = convertView.findViewById(R.id.title_view_adapter_grid_point_store);
                holder.priceView  = convertView.findViewById(R.id.price_view_adapter_grid_point_store);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            // The title always comes from priceItems at this position, even when the price comes
            // from billing details.
            holder.titleView.setText(getItemName(position));
            // 每單為單位實際金額
            if (productDetails == null || productDetails.isEmpty()) {
                // Without billing details the label is the literal prefix TWD followed by the
                // package's stored points, with no space.
                String price = String.valueOf(((IabPriceItem) priceItems.get(position)).getPoints());
                holder.priceView.setText("TWD" + price);
            } else {
                holder.priceView.setText(getPriceLabel(position));
            }
            // The colours for each theme are swapped between selected and unselected cells. A
            // theme value other than 0 or 1 leaves a recycled cell's previous styling in place.
            if (selectedIndex == position) {
                if (ThemeUtils.getTheme() == 0) {
                    holder.layout.setBackgroundResource(R.drawable.shape_for_selected_renew_2);
                    holder.titleView.setTextColor(getResources().getColor(R.color.white_2, null));
                    holder.priceView.setTextColor(getResources().getColor(R.color.white_14, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    holder.layout.setBackgroundResource(R.drawable.shape_for_selected_renew);
                    holder.titleView.setTextColor(getResources().getColor(R.color.blackCustom, null));
                    holder.priceView.setTextColor(getResources().getColor(R.color.black_grey, null));
                }
            } else {
                if (ThemeUtils.getTheme() == 0) {
                    holder.layout.setBackgroundResource(R.drawable.shape_for_unselected_renew_2);
                    holder.titleView.setTextColor(getResources().getColor(R.color.blackCustom, null));
                    holder.priceView.setTextColor(getResources().getColor(R.color.black_grey, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    holder.layout.setBackgroundResource(R.drawable.shape_for_unselected_renew);
                    holder.titleView.setTextColor(getResources().getColor(R.color.white_2, null));
                    holder.priceView.setTextColor(getResources().getColor(R.color.white_14, null));
                }
            }
            return convertView;
        }

        /**
         * Caches the cell's background container and the two text views so getView can skip
         * findViewById on reused cells.
         */
        private static class ProductViewHolder {
            private LinearLayout layout;
            private TextView titleView;
            private TextView priceView;
        }
    }

    /**
     * The title span starts at character 4 and stops before the last character. For a 10-character
     * string it colours indices 4 through 8.
     */
    private void init() {
        if (getArguments() != null) {
            ForegroundColorSpan foregroundColorSpan;
            if (ThemeUtils.getTheme() == 0) {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.status_color_theme_1, null));
            } else {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black, null));
            }
            SpannableString spanString;
            // Reads the current user's points without a null check, so a current user must exist
            // whenever arguments are set.
            spanString = new SpannableString(getString(R.string.hold_point, Integer.valueOf(JinFMApplication.getCurrentUser().getPoints())));
            spanString.setSpan(foregroundColorSpan, 4, spanString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.title_view_point_store_dialog)).setText(spanString);
            if (dialogMode == 1000 || dialogMode == 1001 || dialogMode == 1002) {
                int             insufficientPoints = getArguments().getInt("InsufficientPoints");
                int             pointsLength = String.valueOf(insufficientPoints).length();
                SpannableString spanString2 = new SpannableString(getString(R.string.total_points_you_need, Integer.valueOf(insufficientPoints)));
                // The span end is one short of the string's end, and its start sits digit-count
                // plus two before the end. For InsufficientPoints 25 (two digits) and a string of
                // length L, it colours characters L-4 through L-2.
                spanString2.setSpan(foregroundColorSpan, spanString2.length() - pointsLength - 2, spanString2.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) rootView.findViewById(R.id.subtitle_view)).setText(spanString2);
                rootView.findViewById(R.id.subtitle_view).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.subtitle_view).setVisibility(View.GONE);
            }
        }
        // These lookups run even without arguments, so bindClickListeners can always attach
        // listeners.
        closeButton = rootView.findViewById(R.id.close_button_renew);
        productGrid = rootView.findViewById(R.id.grid_view_renew);
        payButton   = rootView.findViewById(R.id.pay_button);
        if (ThemeUtils.getTheme() == 0) {
            payButton.setBackgroundResource(R.drawable.shape_for_pay_2);
        } else if (ThemeUtils.getTheme() == 1) {
            payButton.setBackgroundResource(R.drawable.shape_for_pay);
        }
    }

    /**
     * Only warns on weak signal strength. It neither blocks nor delays the purchase that follows.
     */
    private void showErrorToast() {
        if (AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            Toast.makeText(this.rootView.getContext(), R.string.supported_by_mobile_wifi, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The purchase starts from the selected index. The analytics item is read from priceItems, but
     * the purchased id comes from the adapter, which prefers billing details at the same index.
     */
    private void addToCart() {
        showErrorToast();
        if (adapter == null || adapter.getSelectedIndex() == -1) {
            return;
        }
        // Assumes priceItems has at least selectedIndex+1 entries. Otherwise get throws
        // IndexOutOfBoundsException.
        IabPriceItem item = (IabPriceItem) this.priceItems.get(adapter.getSelectedIndex());
        AnalyticsTracker.INSTANCE.logItem(GaDefaultEvent.DefaultEventCategory.EcEvent, new GaEvent(GaEvent.EventName.AddToCart),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.PointPurchaseEvent.INSTANCE),
                new GaItem(null,null,null,"TWD",null,null,item.getPaymentId(),item.getTitle(),null,item.getTitle(),
                        null,null,null,null,findItemPoints(item),null,1
                ),"2C");
        // Shows the loading status before launching billing. A later flow-listener callback
        // replaces it with a result status through showStatus.
        showStatus(4,-1,"");
        this.billingHost.getBillingManager().purchaseInApp(false, this.adapter.getSelectedProductId(), null);
    }

    /**
     * Converts the matching detail's price to whole points by integer division, truncating. For
     * example, 30000000 micros gives 30 and 45500000 gives 45. It returns -1 when the adapter is
     * absent or no detail has the package's payment id.
     */
    private int findItemPoints(IabPriceItem item) {
        //計算該商品點數
        String itemId = item.getPaymentId();
        if (this.adapter!=null && adapter.productDetails!=null){
            // Only the first detail with the same product id counts.
            return this.adapter.productDetails.stream()
                    .filter(productDetailData -> ((ProductDetailData) productDetailData).getProduct().equals(itemId)) //IAB商品Id
                    .mapToInt(productDetailData -> (int) (((ProductDetailData) productDetailData).getPrice_amount_micros() / 1000000)) // 轉換為點數
                    .findFirst()
                    .orElse(-1);
        }
        return -1;
    }

    /**
     * Uses the state-loss variant so closing still works after the host has saved its state.
     */
    private void closeDialog() {
        dismissAllowingStateLoss();
    }
    /**
     * Kept separately from the fragment's own dismissal handling and invoked from onDismiss after
     * the superclass runs.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }
    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }
    /**
     * Grid taps only change the selection. Paying is driven solely by the pay button.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        productGrid.setOnItemClickListener((parent, view, position, id) -> onProductSelected(parent, view, position, id));
    }

    /**
     * The close button only records the screen and dismisses. The pay button may check binding
     * before buying.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button_renew) {
            AnalyticsTracker.INSTANCE.setScreen("交易/加值點數");
            closeDialog();
        } else if (id == R.id.pay_button) {
            if (JinFMApplication.getCurrentUser() != null) {
                // Only a user explicitly marked UNBIND goes through the credential refresh. A null
                // user or null bind type goes straight to addToCart.
                if (JinFMApplication.getCurrentUser().getBindType() != null && JinFMApplication.getCurrentUser().getBindType() == BindState.UNBIND.getValue()) {
                    // Shows the credential-check status while the fetch runs. Both listener
                    // callbacks dismiss it before acting.
                    showStatus(3, -1, "");
                    // 刷新member credential
                    new CredentialFetcher(new CredentialListener() {
                        @Override
                        public void onBindResult(int bindState) {
                            // A refreshed state that is still unbound sends the user to the bind
                            // instruction page instead of buying.
                            if (statusDialog!=null) statusDialog.dismissAllowingStateLoss();
                            if (bindState == BindState.UNBIND.getValue()) {
                                AnalyticsTracker.INSTANCE.setScreen("交易/加值點數");
                                if(getActivity()!=null) {
                                    getActivity().runOnUiThread(() -> openBindInstructionWhenUnbound());
                                }
                            }else { // 更新成已認證才繼續付款
                                // The refreshed state is no longer UNBIND, so the purchase
                                // proceeds without another tap.
                                addToCart();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed fetch sends the user to the same bind instruction page and
                            // does not start a purchase.
                            if (statusDialog!=null) statusDialog.dismissAllowingStateLoss();
                            AnalyticsTracker.INSTANCE.setScreen("交易/加值點數");
                            if (getActivity()!=null) {
                                getActivity().runOnUiThread(()-> openBindInstructionOnFailure());
                            }
                        }

                        // Both helpers cast the activity to MainActivity, so this path requires
                        // that host.
                        private void openBindInstructionOnFailure() {
                            ((MainActivity) getActivity()).openMemberPage(true,"JINFM_BIND_INSTRUCTION_PAGE");
                        }
                        private void openBindInstructionWhenUnbound() {
                            ((MainActivity) getActivity()).openMemberPage(true,"JINFM_BIND_INSTRUCTION_PAGE");
                        }
                    }).fetchCredential(true);
                    // Returning here keeps the purchase from starting until the credential
                    // callback decides.
                    return;
                }
            }
            // Reached for a null user, a null bind type, or any bind state other than UNBIND.
            addToCart();
        }
    }

    /**
     * The listener closes over the dialog, so results reach it through showStatus and the shared
     * adapter and priceItems.
     */
    private void initPurchaseListener(View view) {
        // A null activity skips wiring, and a later addToCart or loadProducts on billingHost would
        // then throw NullPointerException.
        this.billingHost = (BillingManagerProvider) getActivity();
        if (this.billingHost != null) {
            // Replaces any flow listener already set on the shared billing manager, so this dialog
            // receives the later purchase events.
            this.billingHost.getBillingManager().setFlowListener(new BillingManager.PurchaseFlowListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(int responseCode) {
                    // Every error code is shown as the generic failure status. The code is passed
                    // through as the server message id.
                    showStatus(6,responseCode,"");
                }

                @Override
                public void onServerError(int serverErrCode, String response) {
                }

                @Override
                public void onPurchaseCompleted(boolean isRenewed, int msgId, int errCode, Purchase purchase) {
                    // A null purchase is treated as a failure (status 6).
                    if (purchase != null) {
                        if(JinFMApplication.getCurrentUser()!=null) {
                            Intent intent = new Intent();
                            // Limiting the broadcast to the app's own package keeps the wallet
                            // refresh inside the app. It carries the points value read at this
                            // moment.
                            intent.setAction("IabUserWalletRefresh").setPackage(view.getContext().getPackageName());
                            intent.putExtra("WalletPoint",JinFMApplication.getCurrentUser().getPoints());
                            view.getContext().sendBroadcast(intent);
                        }
                        // Error code 8000 shows the confirmation variant (status 7), which also
                        // sends its own wallet broadcast. Any other code shows plain success.
                        if (errCode==8000){
                            showStatus(7,msgId,purchase.getProducts().get(0));
                        }else
                            showStatus(5,msgId,purchase.getProducts().get(0));

                        // The analytics item again comes from the currently selected index, so
                        // changing the selection mid-purchase changes what is logged.
                        IabPriceItem item = (IabPriceItem) priceItems.get(adapter.getSelectedIndex());
                        AnalyticsTracker.INSTANCE.logItem(GaDefaultEvent.DefaultEventCategory.EcEvent, new GaEvent(GaEvent.EventName.Purchase),
                                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.PointPurchaseEvent.INSTANCE),
                                new GaItem(purchase.getOrderId(),"App","IAB","TWD",findItemPoints(item),null,item.getPaymentId(),item.getTitle(),null,item.getTitle(),
                                        null,null,null,null,findItemPoints(item),null,1
                                ),"2C");
                    }
                    else showStatus(6,msgId,"");
                }
                @Override
                public void onPurchaseFailed(boolean verified,int error,Purchase purchase) {
                    // Verification state is ignored here. Every failure shows the same failure
                    // status with the error code.
                    showStatus(6,error,"");
                }
                // Restored purchases and verification callbacks are accepted but not acted on in
                // this dialog.
                @Override
                public void onPurchasesRestored(int errorCode, List purchases) {
                }
                @Override
                public void onVerified(int msgId, String payload, String productId, String packageName) {
                }
            });
        }
    }

    // 點選某一個product cell會觸發，改當前的index並更新背景色
    private void onProductSelected(AdapterView parent, View view, int position, long id) {
        // A tap before the adapter exists is ignored.
        if (adapter != null) {
            adapter.setSelectedIndex(position);
            // 重新拋給adapter，刷新背景色
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles results posted by a child fragment under the key iabPurchase_fragment.
     */
    private void onPurchaseResult(String key, Bundle result) {
        // A missing shouldGoToLogin key reads as false, so the screen is logged again and products
        // reload.
        if (!result.getBoolean("shouldGoToLogin")) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("交易/加值點數");
            AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.EcEvent, new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null,
                            getArguments().getInt("EnterType") == 1100 ? "設定" : "兌換內容"),
                    new GaCat(GaCat.AppSection.AppOther, GaCat.Event.PointPurchaseEvent.INSTANCE), "2C");
            // Reloading starts a new billing connection, and its results replace the grid's
            // adapter through the handler.
            loadProducts();
        }
    }

    /**
     * Both paths end by rebuilding the adapter: a successful query goes through the handler, and a
     * disconnect does it directly.
     */
    private void loadProducts() {
        // Product details are queried whatever response code setup reports. The code is checked
        // only afterwards in handleProductDetails.
        this.billingHost.getBillingManager().startConnection(new BillingManager.SetupCallback() {
            @Override
            public void onSetupResult(int responseCode) {
                // The argument names the in-app product type used by the Play Billing library for
                // one-time products.
                List inAppProductList = billingHost.getBillingManager().buildInAppProductList("inapp");
                billingHost.getBillingManager().queryProductDetails(inAppProductList, (result, detailList) -> handleProductDetails(responseCode, result, detailList));
            }

            private void handleProductDetails(int responseCode, BillingResult result, List detailList) {
                // Only a setup response of 0 builds the details list. The query's own
                // BillingResult is not checked.
                if (responseCode == 0) {
                    ArrayList productList = new ArrayList<>();
                    for (ProductDetails productDetails : (List<ProductDetails>) detailList) {
                        if (getArguments() != null) {
                            // Without arguments, no detail is added and the list stays empty. Each
                            // product is also assumed to have one-time purchase offer details.
                            if (JinFMApplication.getCurrentUser().getPoints() != 0) { // 點數不為0時顯示所有方案
                                productList.add(new ProductDetailData(productDetails.getProductId(), productDetails.getTitle(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), productDetails.getDescription(), productDetails.getProductType()));
                            } else { // 點數為0時不顯示價格為30000000 micros的方案
                                // With zero points, products priced at exactly 30000000 micros are
                                // skipped. This mirrors the removal of the 30-point package in
                                // onViewCreated.
                                if (productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() != 30000000L) {
                                    productList.add(new ProductDetailData(productDetails.getProductId(), productDetails.getTitle(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), productDetails.getDescription(), productDetails.getProductType()));
                                }
                            }
                        }
                    }
                    // Sorts ascending by price. The difference is cast to int, and the adapter's
                    // filter later re-orders entries by package order anyway.
                    productList.sort((Comparator<ProductDetailData>) (first, second) -> (int) (first.getPrice_amount_micros() - second.getPrice_amount_micros()));
                    Message productsMsg = new Message();
                    productsMsg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ProductDetailList", productList);
                    productsMsg.setData(bundle);
                    handler.sendMessage(productsMsg);
                } else if (priceHelper != null) {
                    Message productsMsg = new Message();
                    productsMsg.what = 0;
                    handler.sendMessage(productsMsg);
                }
            }

            @Override
            public void onDisconnected() {
                // Builds a fallback adapter with no details, so the grid lists stored packages
                // with their stored points as prices.
                adapter = new ProductAdapter(rootView.getContext(), null, priceItems);
                productGrid.setAdapter(adapter);
            }
        });
    }
    // 收到商品資訊後更新列表並記錄商品瀏覽
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message sent without setData still returns a non-null empty Bundle, so
            // getSerializable yields null rather than throwing.
            Bundle bundle = msg.getData();
            if (msg.what == 0) {
                ArrayList productDetailDataList = (ArrayList) bundle.getSerializable("ProductDetailList");
                // Runs on the main looper, so touching the grid here is allowed. A fresh adapter
                // resets the selection to 0.
                adapter = new ProductAdapter(rootView.getContext(), productDetailDataList, priceItems);
                productGrid.setAdapter(adapter);
                if (priceItems!=null && !priceItems.isEmpty()) {
                    priceItems.forEach(priceItem -> logItemView((IabPriceItem) priceItem));
                }
            }
            // Returning false lets the Handler's own handleMessage also run, which does nothing
            // for a plain Handler.
            return false;
        }
        // Logs one view-item event per stored package. The points come from findItemPoints, which
        // reads the adapter assigned just before.
        private void logItemView(IabPriceItem item){
            AnalyticsTracker.INSTANCE.logItem(GaDefaultEvent.DefaultEventCategory.EcEvent, new GaEvent(GaEvent.EventName.ViewItem),
                    new GaCat(GaCat.AppSection.AppOther, GaCat.Event.PointPurchaseEvent.INSTANCE),
                    new GaItem(null,null,null,"TWD",null,null,item.getPaymentId(),item.getTitle(),null,item.getTitle(),
                            null,null,null,null,findItemPoints(item),null,1
                    ),"2C");
        }
    });

    /**
     * The second parameter is stored as InsufficientPoints and shown in the subtitle. EnterType
     * 1100 picks the first of two screen-view labels in analytics.
     */
    public static PointPurchaseDialog newInstance(String classId,int holdPoint, int enterType) {
        PointPurchaseDialog fragment = new PointPurchaseDialog();
        Bundle args = new Bundle();
        args.putString("ClassTitle", classId);
        args.putInt("InsufficientPoints",holdPoint);
        args.putInt("EnterType",enterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The full-screen style plus the match-parent layout set in onStart make the dialog cover
        // the window.
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        // requestFeature must come before any content is set on the window, so it is called before
        // the dialog is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_point_store, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending product message, so the handler doesn't rebuild an adapter for a
        // destroyed view.
        handler.removeMessages(0);
        // The completion callback fires on every view teardown, including a close with no
        // purchase.
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The external listener runs after the fragment's own dismissal handling.
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    /**
     * msgID selects the status dialog variant. serverMessageID and purchaseOrderId are accepted
     * but unused in the cases shown.
     */
    private void showStatus(int msgID,int serverMessageID,String purchaseOrderId) {
        // Returns only when the fragment is detached and the activity is also not MainActivity.
        // Either condition alone still shows the status.
        if (!isAdded() && !(getActivity() instanceof MainActivity)) {
            return;
        }
        // Dismisses the previous status before replacing it, so status dialogs don't stack.
        if (statusDialog!=null) statusDialog.dismissAllowingStateLoss();
        switch (msgID) {
            // Status 3 creates a StatusDialog of type 8 with its own argument set, rather than the
            // message-string form used below.
            case 3:
                //checking user credential status
                statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
                break;
            case 4:
                //loading
                statusDialog = StatusDialog.newInstance(msgID, getString(R.string.alert_deleting_the_file), false);
                break;
            case 5:
                //付款成功
                if (isAdded() && getActivity() instanceof MainActivity) {
                    statusDialog = StatusDialog.newInstance(msgID, getString(R.string.purchase_sucess), true);
                    // Dismissing the success status also closes this purchase dialog.
                    statusDialog.setOnDialogDismissListener(this::dismissAllowingStateLoss);
                }
                break;
            case 6:
                statusDialog = StatusDialog.newInstance(msgID, getString(R.string.purchase_failed_please_try_again), true);
                break;
            case 7:
                // Uses dialog type 5 with a confirmation message, and its dismissal also closes
                // this dialog.
                statusDialog = StatusDialog.newInstance(5, getString(R.string.thank_you_for_your_confirmation),true);
                statusDialog.setOnDialogDismissListener(this::dismissAllowingStateLoss);
                if(JinFMApplication.getCurrentUser()!=null) {
                    Intent intent = new Intent();
                    intent.setAction("IabUserWalletRefresh").setPackage(rootView.getContext().getPackageName());
                    intent.putExtra("WalletPoint",JinFMApplication.getCurrentUser().getPoints());
                    rootView.getContext().sendBroadcast(intent);
                }
        }
        // Shows whatever statusDialog holds after the switch. With no case matched and no earlier
        // status, it is null and this throws NullPointerException.
        statusDialog.show(getChildFragmentManager(), "Dialog");
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Applied in onStart because the window exists by then. A window layout set earlier
            // would be overridden.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On API 35 and above the decor view paints the status colour and pads itself by the
            // status-bar inset. Below that, the status bar colour is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                getDialog().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @NonNull
                    @Override
                    public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                        Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
                        // The colour is reapplied on every insets pass. Returning the insets
                        // unchanged lets child views still receive them.
                        v.setBackgroundColor(getResources().getColor(R.color.status_color_theme_1, null));
                        v.setPadding(0, statusBars.top, 0, 0);
                        return insets;
                    }
                });
            } else {
                getDialog().getWindow().setStatusBarColor(this.getResources().getColor(R.color.status_color_theme_1, null));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies window insets to the dialog's content container through a shared helper.
        ViewUtils.applyWindowInsets(view.findViewById(R.id.dialog_pointPurchaseDialog));
        priceHelper = new SettingsStore(view.getContext());
        // The stored list is the base for the grid. The removal below changes it in place before
        // any adapter is built.
        priceItems = priceHelper.getPriceItems(); //取得方案
        // With zero points only the first package worth 30 points is removed, matching the
        // 30000000-micros filter applied to billing details.
        if (JinFMApplication.getCurrentUser().getPoints()==0 && priceItems!=null && !priceItems.isEmpty()) {// 點數為0時，移除價格為30的方案
            for (int i = 0; i < priceItems.size(); i++) {
                if (((IabPriceItem)priceItems.get(i)).getPoints()==30) {
                    priceItems.remove(i);
                    break;
                }
            }
        }
        // The order matters: billingHost must be set before loadProducts, and init must find the
        // views before bindClickListeners attaches listeners.
        initPurchaseListener(view);
        init();
        bindClickListeners();
        // Product loading is asynchronous, so the grid stays empty until the handler or
        // onDisconnected sets an adapter.
        loadProducts();
        AnalyticsTracker.INSTANCE.setDefaultScreen("交易/加值點數");
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.EcEvent,
                new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null,
                        getArguments().getInt("EnterType") == 1100 ? "設定" : "兌換內容"),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.PointPurchaseEvent.INSTANCE), "2C");
        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is at least started.
        getChildFragmentManager().setFragmentResultListener("iabPurchase_fragment", this, this::onPurchaseResult);
    }

}
