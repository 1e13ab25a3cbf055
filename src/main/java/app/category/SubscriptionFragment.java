/*
 * Shows a subscription-plan screen for one area read from the local cache, using the entry type
 * and area id passed in the fragment arguments. After the views are bound, it connects to billing,
 * queries the area's subscription products, and writes the store currency and rounded price into
 * the area's price items. A message to messageHandler then loads the feature article HTML, fills
 * the price card and loads the purchase-banner page. The purchase button checks login and binding
 * before starting the subscription purchase. The flow listener registered in queryPurchaseState
 * handles verification by reloading properties, showing a status dialog, going back and notifying
 * the listener.
 */
package app.category;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;

import app.auth.BindState;

import app.billing.BillingManager;
import app.billing.BillingManagerProvider;

import app.common.AppState;
import app.common.SignalState;
import app.common.ViewUtils;

import app.promo.CredentialFetcher;
import app.promo.CredentialListener;

import app.property.PropertyLoadCallback;
import app.property.PropertyLoader;

import app.web.BookmarkRequest;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.card.MaterialCardView;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.Property;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends Fragment implements View.OnClickListener {
    /**
     * Runs pendingRunnable on the main thread, because the JavaScript bridge calls into this
     * fragment from a non-UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that constructs the fragment. Billing callbacks send
     * message 0 here so the page loaders run on that looper instead of inside the callback.
     */
    private final Handler messageHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 0 is the only one handled, and it runs the three loaders only when the cache
            // returned an area.
            if (msg.what == 0) {
                if (area != null) {
                    loadArticleHtml();
                    updatePrices();
                    loadSubscriptionWeb();
                }
            }
            // Returning false means Handler.handleMessage is still called after this callback.
            return false;
        }
    });

    // 標題區塊
    private ImageView closeButton;
    private Toolbar toolbar;
    private TextView titleView;

    // 文章內容
    private NestedScrollView articleScrollView;
    private WebView articleWebView;

    // 購買按鈕
    private MaterialCardView priceCard;
    private TextView planNameView;
    private TextView priceAmountView;
    private TextView priceView;
    private TextView periodView;

    // 訂閱方案內容
    private WebView subscriptionWebView;

    /**
     * Filled once in onViewCreated. Most methods dereference it without a check, so they rely on
     * the cache lookup having returned an area; only the loader paths test it for null.
     */
    private Area area;
    /**
     * Only the value 1 makes a verified purchase notify listener.
     */
    private int entryType;
    /**
     * Converted to a string and used as the cache key in onViewCreated.
     */
    private int areaId;
    private OnSubscribedListener listener;

    /**
     * Holds only the most recent runnable posted from the JavaScript bridge, so onDestroy removes
     * only that one.
     */
    private Runnable pendingRunnable;
    /**
     * At most one status dialog is kept; showStatusDialog dismisses the previous one before it
     * makes a new one.
     */
    private StatusDialog statusDialog;
    /**
     * The hosting activity cast to a provider. The cast throws ClassCastException if the activity
     * does not implement BillingManagerProvider.
     */
    private BillingManagerProvider purchaseHost;

    /**
     * 產生類別實體
     */
    public static SubscriptionFragment newInstance(int entryType, int areaId) {
        // The argument keys stored here must match the ones read back in onViewCreated.
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putInt("EntryType", entryType);
        args.putInt("AreaId", areaId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 註冊傾聽器
     */
    public void setListener(OnSubscribedListener listener) {
        // Called only when entryType is 1, after a verified purchase and a successful property
        // reload.
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // trackScreenView dereferences area, which is assigned only in onViewCreated, so the
        // tracking relies on the observer firing after the view exists.
        RunOnceObserver onceObserver = new RunOnceObserver(() -> trackScreenView());
        getLifecycle().addObserver(onceObserver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching; the fragment manager attaches it to the
        // container.
        return inflater.inflate(R.layout.fragment_subscription_plan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Window insets are applied to the app bar so it clears the system bars.
        ViewUtils.applyWindowInsets(view.findViewById(R.id.appbar));

        // Without arguments both values stay 0, and area is then looked up under the key "0".
        if (isAdded() && getArguments() != null) {
            entryType = getArguments().getInt("EntryType");
            areaId = getArguments().getInt("AreaId");
        }

        area = new LocalCacheStore().loadSubsHome(view.getContext(), String.valueOf(areaId));
        // initView must run first because the later loaders and price code use the views it binds.
        initView();
        // queryPurchaseState sets the flow listener before loadProductDetails starts the billing
        // connection, so purchase results reach this fragment.
        purchaseHost = (BillingManagerProvider) getActivity();
        queryPurchaseState();
        loadProductDetails();
        AnalyticsTracker.INSTANCE.setDefaultScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
        // Result events from child fragments under this key go to onLoginResult.
        getChildFragmentManager().setFragmentResultListener("subsPurchase_fragment", this, (key, bundle) -> {
            onLoginResult(key, bundle);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Leaves fullscreen mode and asks the main activity to update its bottom bar with
            // flags true and false.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((MainActivity) getActivity()).updateBottomBar(true, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each exit path sets the analytics screen to the same area-based path: stopping, closing,
        // and the bind-failure cases.
        AnalyticsTracker.INSTANCE.setScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a queued navigateToPlans, which calls getView(), from running after the fragment
        // is gone. Pending loader messages are removed for the same reason.
        mainHandler.removeCallbacks(pendingRunnable);
        messageHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            AnalyticsTracker.INSTANCE.setScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
            ((MainActivity) v.getContext()).backAction();
        } else if (id == R.id.btn_purchase) {
            // A guest is sent to the member page and no purchase starts.
            if (JinFMApplication.getCurrentUser() == null) {
                ((MainActivity) v.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
                return;
            }

            // getBindType() may return null, so it is tested first. Only an explicit UNBIND value
            // starts the credential fetch; a null bind type goes straight to the purchase flow.
            if (JinFMApplication.getCurrentUser() != null &&
                    JinFMApplication.getCurrentUser().getBindType() != null && JinFMApplication.getCurrentUser().getBindType() == BindState.UNBIND.getValue()) {
                // Type 3 shows a StatusDialog of kind 8 while the credential is fetched.
                showStatusDialog(3);
                new CredentialFetcher(new CredentialListener() {
                    @Override
                    public void onFailure() {
                        if (statusDialog != null) {
                            statusDialog.dismissAllowingStateLoss();
                        }
                        AnalyticsTracker.INSTANCE.setScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).openMemberPage(true, "JINFM_BIND_INSTRUCTION_PAGE");
                        }

                    }

                    @Override
                    public void onBindResult(int bindState) {
                        if (statusDialog != null) {
                            statusDialog.dismissAllowingStateLoss();
                        }
                        // The purchase starts only if the fetch reports a state other than UNBIND;
                        // otherwise the user is sent back to the bind instructions.
                        if (bindState == BindState.UNBIND.getValue()) {
                            AnalyticsTracker.INSTANCE.setScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).openMemberPage(true, "JINFM_BIND_INSTRUCTION_PAGE");
                            }
                        } else {
                            startPurchaseFlow();
                        }
                    }
                }).fetchCredential(true);
            } else {
                startPurchaseFlow();
            }
        }
    }

    /**
     * 訊號不佳時顯示錯誤提示
     */
    private void showErrorMessage() {
        // Only warns the user. startPurchaseFlow continues with the purchase whatever the signal
        // state.
        if (AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            Toast.makeText(getView().getContext(), R.string.data_loading_error, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Opens a page built from the HTML of the information banner. It is reached through the
     * JavaScript bridge in loadSubscriptionWeb.
     */
    private void navigateToPlans() {
        ((MainActivity) getView().getContext()).showFragmentIfResumed(new BookmarkRequest()
                .create("2P","",area.getInformation().getBannerItem().getTxtHtml()));
    }

    /**
     * Constructs HTML page with theme CSS.
     */
    private String buildHtml(String content) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, " +
                "initial-scale=1, minimum-scale=1, maximum-scale=1.0\"/><link rel=\"stylesheet\" href=\"reset.css\"/>" +
                "<link rel=\"stylesheet\" " +
                "href=\"page.css\"/></head><body ontouchstart=\"\"><article class=\"article_page\">" +
                content + "</article></body></html>";

        // 主題替換
        if (ThemeUtils.getTheme() == 1) {
            // Theme 1 adds night.css and any other theme adds day.css. The link goes in before the
            // closing head tag, after page.css, so its rules override equal-specificity rules in
            // the earlier sheets.
            html = html.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"night.css\" /></head>");
        } else {
            html = html.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"day.css\" /></head>");
        }

        return html;
    }

    private void loadArticleHtml() {
        // setSafeBrowsingEnabled exists only from API 26, so older devices skip the call.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            articleWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        // A transparent background lets the fragment's own background show behind the article.
        articleWebView.setBackgroundColor(ContextCompat.getColor(getView().getContext(), android.R.color.transparent));
        articleWebView.getSettings().setJavaScriptEnabled(true);
        // The long press is consumed so the WebView shows no text selection or context menu.
        articleWebView.setOnLongClickListener(view -> true);

        String html = buildHtml(area.getFeature());
        // Uses the asset base URL so buildHtml's stylesheet links load from the app's assets.
        articleWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * Registers the billing flow listener. Only verification, server error and error callbacks
     * act; the others are empty.
     */
    private void queryPurchaseState() {
        if (purchaseHost != null) {
            purchaseHost.getBillingManager().setFlowListener(new BillingManager.PurchaseFlowListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onPurchaseCompleted(boolean isSubs, int responseCode, int billingErrorCode, Purchase purchase) {
                }

                @Override
                public void onPurchasesRestored(int responseCode, List purchases) {
                }

                @Override
                public void onVerified(int responseCode, String purchaseSource, String token, String purchaseToken) {
                    // A non-null purchase source counts as verified and triggers a forced property
                    // reload. A null source shows the failure dialog.
                    if (purchaseSource != null) {
                        PropertyLoader propertyManager = new PropertyLoader();
                        propertyManager.loadProperties(true);
                        propertyManager.setLoadCallback(new PropertyLoadCallback() {
                            @Override
                            public void onCachedLoaded(Property p) {

                            }

                            @Override
                            public void onLoadSucceeded(Property p) {
                                // Shows the success dialog. A 500 ms timer with a 500 ms interval
                                // fires onFinish once, giving the dialog time to be seen before
                                // leaving.
                                showStatusDialog(5);
                                new CountDownTimer(500, 500) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        // The view may be gone by the time the timer ends, so
                                        // going back depends on it. The listener below is still
                                        // notified either way.
                                        if (getView() != null) {
                                            AnalyticsTracker.INSTANCE.setScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
                                            ((MainActivity) getView().getContext()).backAction();
                                        }

                                        if (entryType == 1) {
                                            if (listener != null) {
                                                listener.onComplete();
                                            }
                                        }
                                    }
                                }.start();
                            }

                            @Override
                            public void onLoadFailed() {
                                // Type 6 shows the subscription failure dialog; verification,
                                // server and billing errors all lead here.
                                showStatusDialog(6);
                            }
                        });
                    } else {
                        showStatusDialog(6);
                    }
                }

                @Override
                public void onPurchaseFailed(boolean isSubs, int responseCode, Purchase purchase) {
                }

                @Override
                public void onServerError(int responseCode, String token) {
                    showStatusDialog(6);
                }

                @Override
                public void onError(int responseCode) {
                    showStatusDialog(6);
                }
            });
        }
    }

    private void loadSubscriptionWeb() {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            subscriptionWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        subscriptionWebView.setBackgroundColor(ContextCompat.getColor(getView().getContext(), android.R.color.transparent));
        subscriptionWebView.getSettings().setJavaScriptEnabled(true);
        subscriptionWebView.setOnLongClickListener(view -> true);
        subscriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Adds bottom and side padding once the page finishes. The trailing "void 0" makes
                // the javascript: URL evaluate to undefined, so the WebView keeps the current
                // document instead of replacing it with the result.
                view.loadUrl("javascript: document.body.style.paddingBottom='48px';" +
                        "document.body.style.paddingLeft='12px';" +
                        "document.body.style.paddingRight='12px';" + "void 0");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the banner opens in the in-app browser under the resolved
                // tracking URL. If resolution returns an empty string the raw URL is used.
                // Returning true stops this WebView from navigating away.
                String resolvedUrl = AnalyticsTracker.INSTANCE.resolveUrl(true, url, "2C");
                if (resolvedUrl.isEmpty()) {
                    resolvedUrl = url;
                }
                InAppBrowserActivity.start(view.getContext(), resolvedUrl, InAppBrowserActivity.DEFAULT_COLOR, 101);
                return true;
            }
        });

        // Exposes noticePerformClick to page scripts as window.subscription. JavascriptInterface
        // methods are not called on the UI thread, so the navigation is posted to mainHandler.
        subscriptionWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void noticePerformClick() {
                pendingRunnable = () -> {
                    navigateToPlans();
                };
                mainHandler.post(pendingRunnable);
            }

        }, "subscription");

        // With no purchase section an empty article is loaded, so the page still gets the theme
        // stylesheets.
        String html = buildHtml(area.getPurchase() != null ? area.getPurchase().getBannerItem().getTxtHtml() : "");
        subscriptionWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private void updatePrices() {
        // The card is hidden when there is no price list or it is empty. Otherwise only the first
        // item is shown: priceAmountView gets the currency code, priceView the whole-unit price,
        // and periodView the period after a " / " separator, such as period X giving " / X".
        if (area.getIabPriceItemList() == null ||
                area.getIabPriceItemList().getIabPriceItem().isEmpty()) {
            priceCard.setVisibility(View.GONE);
        } else {
            priceAmountView.setText(area.getIabPriceItemList().getIabPriceItem().get(0).getCurrency());
            priceView.setText(String.valueOf(area.getIabPriceItemList().getIabPriceItem().get(0).getPoints()));
            planNameView.setText(area.getIabPriceItemList().getIabPriceItem().get(0).getTitle());
            periodView.setText(" / " + area.getIabPriceItemList().getIabPriceItem().get(0).getPeriod());
            priceCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getView() is non-null here because this runs from onViewCreated. Every view below must exist
     * in the inflated layout.
     */
    private void initView() {
        closeButton = getView().findViewById(R.id.close_button);
        toolbar = getView().findViewById(R.id.ar_topbar);
        titleView = getView().findViewById(R.id.title);
        articleScrollView = getView().findViewById(R.id.article_scroll_view);
        articleWebView = getView().findViewById(R.id.article_web_view);
        priceCard = getView().findViewById(R.id.price_card);
        planNameView = getView().findViewById(R.id.plan_name);
        priceAmountView = getView().findViewById(R.id.price_amount);
        priceView = getView().findViewById(R.id.price);
        periodView = getView().findViewById(R.id.period);
        subscriptionWebView = getView().findViewById(R.id.sub_web_view);

        closeButton.setOnClickListener(this);
        getView().findViewById(R.id.btn_purchase).setOnClickListener(this);

        // The cast selects the NestedScrollView listener overload, so the lambda gets the
        // NestedScrollView as its first argument.
        articleScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollColorChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    private void onScrollColorChange(@androidx.annotation.NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // At the top of the scroll the toolbar is transparent and the icon and title use the text
        // color. After any scroll the toolbar is filled with that same color, and the icon and
        // title switch to pageNumActiveColor so they stay readable.
        if (scrollY == 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), android.R.color.transparent));
            ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.user_center_style_text_color)));
            titleView.setTextColor(ContextCompat.getColor(getView().getContext(), R.color.user_center_style_text_color));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.user_center_style_text_color));
            ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.pageNumActiveColor)));
            titleView.setTextColor(ContextCompat.getColor(getView().getContext(), R.color.pageNumActiveColor));
        }
    }

    private void loadProductDetails() {
        // purchaseHost is dereferenced with no null check, so this requires the hosting activity
        // to provide a billing manager.
        purchaseHost.getBillingManager().startConnection(new BillingManager.SetupCallback() {
            @Override
            public void onSetupResult(int setupErrorCode) {
                // The subscription product list is built from the area id and copied into a new
                // list before the query.
                List paramLists =
                        purchaseHost.getBillingManager().buildSubscriptionProductList(BillingClient.ProductType.SUBS, area.getId());
                List productList = new ArrayList<>(paramLists);
                if (!productList.isEmpty()) {
                    purchaseHost.getBillingManager().queryProductDetails(productList, (res, productDetailsList) -> {
                        // The price update is gated on the connection's setup code. For each
                        // returned product, every price item whose payment id matches takes its
                        // currency and price from the first pricing phase of the first offer.
                        if (setupErrorCode == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : productDetailsList) {
                                for (int i = 0; i < area.getIabPriceItemList().getIabPriceItem().size(); i++) {
                                    if (area.getIabPriceItemList().getIabPriceItem().get(i).getPaymentId().equals(productDetails.getProductId())) {
                                        area.getIabPriceItemList().getIabPriceItem().get(i).setCurrency(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                        // Micros are rounded to whole units: 149990000 gives
                                        // 150.
                                        area.getIabPriceItemList().getIabPriceItem().get(i).setPoints((int) Math.round(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0));
                                    }
                                }
                            }
                        }
                        // Whether or not prices were updated, message 0 hands the page loading to
                        // messageHandler's looper instead of running it inside the query callback.
                        Message m = new Message();
                        m.what = 0;
                        messageHandler.sendMessage(m);
                    });
                } else {
                    // With no products to query, the loaders run directly in the setup callback,
                    // and the price card shows the cached prices.
                    if (area != null) {
                        loadArticleHtml();
                        updatePrices();
                        loadSubscriptionWeb();
                    }
                }
            }

            @Override
            public void onDisconnected() {
                // A dropped connection still loads the page, using the cached prices.
                Message m = new Message();
                m.what = 0;
                messageHandler.sendMessage(m);
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it dismisses any current dialog first,
     * so that at most one status dialog is shown.
     */
    private void showStatusDialog(int type) {
        if (isAdded()) {
            if (statusDialog != null) {
                statusDialog.dismissAllowingStateLoss();
            }

            switch (type) {
                case 3:
                    // Type 3 is the waiting dialog shown during the credential fetch, built with
                    // kind 8 and its own argument set.
                    statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
                    break;
                case 4:
                    // Type 4 is the non-cancelable processing dialog shown when a purchase starts.
                    // Types 5 and 6 show success and failure messages with the flag set to true.
                    statusDialog = StatusDialog.newInstance(type, getString(R.string.purchase_processing), false);
                    break;
                case 5:
                    statusDialog = StatusDialog.newInstance(5, getString(R.string.subs_purchase_success), true);
                    break;
                case 6:
                    statusDialog = StatusDialog.newInstance(6, getString(R.string.subs_purchase_failure), true);
                    break;
            }

            if (statusDialog != null) {
                // The dialog goes on the child fragment manager under one fixed tag.
                statusDialog.show(getChildFragmentManager(), "Dialog");
            }
        }
    }

    private void startPurchaseFlow() {
        // The weak-signal toast is only a warning; the processing dialog and the purchase follow
        // it anyway.
        showErrorMessage();
        showStatusDialog(4);
        // Buys the first price item, the one the price card shows. The list must therefore hold at
        // least one item, or get(0) throws.
        purchaseHost.getBillingManager().purchaseSubscription(false, null, area.getId(),
                area.getIabPriceItemList().getIabPriceItem().get(0).getPaymentId(),
                area.getIabPriceItemList().getIabPriceItem().get(0).getId());
    }

    private void trackScreenView() {
        // Logs a screen view for the area's display name under the subscribe order-event category.
        AnalyticsTracker.INSTANCE.logCategory(
                GaDefaultEvent.DefaultEventCategory.OrderEventBySubscribe,
                new GaEvent(GaEvent.EventName.ScreenView, null, area.getDisplayName()),
                new GaCat(GaCat.AppSection.AppSubscribe, GaCat.Event.OrderEvent.INSTANCE),
                "2P");
    }

    private void onLoginResult(String requestKey, Bundle bundle) {
        // A missing key reads as false, so the default screen is restored unless the result
        // explicitly asks to go to login.
        if (!bundle.getBoolean("shouldGoToLogin")) {
            AnalyticsTracker.INSTANCE.setDefaultScreen(String.format("訂閱/%s/訂閱方案", area.getDisplayName()));
        }
    }

    /**
     * Implemented by the caller that opened this screen, and told once a subscription is verified
     * and properties have reloaded.
     */
    public interface OnSubscribedListener {
        void onComplete();
    }
}
