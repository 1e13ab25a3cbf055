/*
 * Shows the subscription screen: a list of areas plus two HTML promotional banners rendered in
 * WebViews, with empty, offline and retry states. On view creation the loader starts. Each
 * delivered Areas object is stored, billing is connected and store prices are copied into the
 * areas' first price items. A what-0 message on the main-thread handler then rebuilds the list and
 * banners. While resumed, a connectivity receiver shows or hides an offline overlay, and both the
 * bottom banner's script bridge and the question icon open the information banner's page.
 */
package app.player2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.billing.BillingManager;
import app.billing.BillingManagerProvider;
import app.common.AppState;
import app.common.SignalState;
import app.web.BookmarkRequest;

import com.android.billingclient.api.ProductDetails;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Areas;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;

import java.util.List;

public class SubscriptionFragment extends Fragment implements AreasListener, View.OnClickListener {

    /**
     * Latest delivered data, null before the first delivery and after a null one; the list, the
     * banners and the billing step all read it.
     */
    private Areas areas;

    private RecyclerView areaList;
    private FrameLayout offlineOverlay;
    private ViewGroup emptyState;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusMessage;
    private ImageButton retryButton;
    /**
     * Created with the fragment as listener, so cached data can arrive before onViewCreated
     * returns.
     */
    private final AreaLoader loader = new AreaLoader(this);
    /**
     * Reads the app-wide signal state instead of the broadcast's extras, and only touches the
     * overlay once initView has found it.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SubscriptionFragment.this.offlineOverlay != null) {
                if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                    SubscriptionFragment.this.offlineOverlay.setVisibility(View.VISIBLE);
                } else {
                    SubscriptionFragment.this.offlineOverlay.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * JavaScript interface calls arrive on a WebView thread, so the bridge posts its work here to
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Message what 0 means refresh the content; pending ones are removed in onDestroy.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper(), this::onHandlerMessage);
    /**
     * Taken lazily from the hosting activity, which must implement BillingManagerProvider.
     */
    private BillingManagerProvider host;


    /**
     * The page address is the information banner's html text, or empty when there is no banner;
     * the question icon does the same.
     */
    private void openSubscriptionPage() {
        String url = "";
        if (areas != null && areas.getInformationPromoBanner() != null) {
            url = areas.getInformationPromoBanner().getBannerItem().getTxtHtml();
        }
        BookmarkRequest bookmarkRequest = new BookmarkRequest().create("2P", "", url);
        ((MainActivity) requireContext()).showFragmentIfResumed(bookmarkRequest);
    }

    /**
     * Wraps banner markup in a full page whose relative stylesheets resolve against the asset base
     * URL given to loadDataWithBaseURL. Theme 1 then adds night.css before the head closes, and
     * any other theme adds day.css; String.replace rewrites every closing head tag, including any
     * inside the content.
     */
    private String buildPageHtml(String content) {
        String pageHtml = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1.0\"/><link rel=\"stylesheet\" href=\"reset.css\"/><link rel=\"stylesheet\" href=\"page.css\"/></head><body ontouchstart=\"\">" + content + "</div></body></html>";
        if (ThemeUtils.getTheme() == 1) {
            return pageHtml.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"night.css\" /></head>");
        } else {
            return pageHtml.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"day.css\" /></head>");
        }
    }

    /**
     * Returns early when there are no areas or no about banner; it uses requireView, which throws
     * if the view is gone, whereas the bottom banner checks getView.
     */
    private void loadTopBanner() {
        if (areas.getArea().isEmpty() || areas.getAboutPromoBanner() == null) {
            return;
        }

        /**
         * load TopbannerWebView
         */
        WebView topbannerWebView = requireView().findViewById(R.id.topbannerWebView);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            topbannerWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        topbannerWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be on for the javascript: URL loaded once the page finishes.
        topbannerWebView.getSettings().setJavaScriptEnabled(true);
        // Consuming long clicks stops the WebView's own long-press handling.
        topbannerWebView.setOnLongClickListener(view -> true);
        topbannerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Applied after load so it overrides the stylesheets: 24px top and bottom, 32px
                // left and right.
                String javascript = "javascript:document.body.style.paddingBottom='24px';document.body.style.paddingTop='24px';document.body.style.paddingLeft='32px';document.body.style.paddingRight='32px';void 0";
                view.loadUrl(javascript);
            }
        });
        // The asset base URL lets reset.css, page.css and the theme sheet load from the app's
        // assets.
        topbannerWebView.loadDataWithBaseURL("file:///android_asset/", buildPageHtml(areas.getAboutPromoBanner().getBannerItem().getTxtHtml()), "text/html", "utf-8", null);
    }


    private void loadBottomBanner() {
        if (getView() == null || areas.getPurchasePromoBanner() == null) {
            return;
        }
        /**
         * load BottombannerWebView
         */
        WebView bottombannerWebView = getView().findViewById(R.id.bottombannerWebView);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            bottombannerWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        // Unlike the transparent top banner, this one gets a solid gray chosen by theme.
        bottombannerWebView.setBackgroundColor(ThemeUtils.getTheme() == 1 ?
                ResourcesCompat.getColor(getResources(), R.color.night_gray, null) :
                ResourcesCompat.getColor(getResources(), R.color.day_gray, null));
        bottombannerWebView.getSettings().setJavaScriptEnabled(true);
        bottombannerWebView.setOnLongClickListener(view -> true);
        bottombannerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String javascript = "javascript:document.body.style.paddingBottom='150px';document.body.style.paddingTop='24px';document.body.style.paddingLeft='24px';document.body.style.paddingRight='24px';void 0";
                view.loadUrl(javascript);
            }

            // Every link the page tries to follow opens in the in-app browser, using the tracker's
            // rewritten address when it is non-empty and the original otherwise; returning true
            // keeps the WebView from navigating itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                String link = AnalyticsTracker.INSTANCE.resolveUrl(true, url, "2C");
                InAppBrowserActivity.start(webView.getContext(), !link.isEmpty() ? link : url, InAppBrowserActivity.DEFAULT_COLOR, 101);
                return true;
            }
        });

        // Exposes JsBridge to page script as the global object subscription, so the markup can
        // call subscription.noticePerformClick().
        bottombannerWebView.addJavascriptInterface(new JsBridge(), "subscription");
        bottombannerWebView.loadDataWithBaseURL("file:///android_asset/", buildPageHtml(areas.getPurchasePromoBanner().getBannerItem().getTxtHtml()), "text/html", "utf-8", null);
    }

    private void setupAreaList() {
        if (!this.isAdded() || !(this.getActivity() instanceof MainActivity)) {
            return;
        }

        areaList.setLayoutManager(new LinearLayoutManager(getActivity()));
        areaList.setItemAnimator(new DefaultItemAnimator());
        // A new adapter is built on each refresh so it binds the latest areas and any prices the
        // billing step has set.
        areaList.setAdapter(new AreaAdapter(areas));
    }

    private boolean onHandlerMessage(Message message) {
        if (message.what == 0) {
            refreshContent();
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing here.
        return false;
    }

    /**
     * Connects billing and, for each area whose product list is not empty, asks for product
     * details, copying the first offer's first pricing phase into the area's first price item when
     * the product id equals its payment id. The refresh is queued once every query has been
     * started, without waiting for replies, so prices that arrive later show only on a later bind.
     */
    private void fetchPriceDetails() {
        if (host == null) {
            host = (BillingManagerProvider) getActivity();
        }

        if (host == null || host.getBillingManager() == null) {
            return;
        }

        host.getBillingManager().startConnection(new BillingManager.SetupCallback() {
            @Override
            public void onDisconnected() {
                // A lost connection still refreshes the screen with the prices already in the
                // data.
                Message message = new Message();
                message.what = 0;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSetupResult(int responseCode) {
                for (int i = 0; i < areas.getArea().size(); i++) {
                    List queryItems = host.getBillingManager().buildSubscriptionProductList("subs", areas.getArea().get(i).getId());
                    if (!queryItems.isEmpty()) {
                        // Captured per area so each asynchronous reply updates its own item; the
                        // area must have at least one price item.
                        IabPriceItem item = areas.getArea().get(i).getIabPriceItemList().getIabPriceItem().get(0);
                        host.getBillingManager().queryProductDetails(queryItems, (responseCode1, list) -> {
                            // Response code 0 is the billing library's OK code; any other reply
                            // leaves the item unchanged.
                            if (responseCode1.getResponseCode() == 0 && list != null) {
                                for (ProductDetails productDetail : list) {
                                    if (productDetail.getProductId().equals(item.getPaymentId())) {
                                        item.setCurrency(productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                        // Micros are rounded to whole units: 150,990,000
                                        // becomes 151.
                                        item.setPoints((int) Math.round(productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0));
                                    }
                                }
                            }
                        });
                    }
                }

                Message message = new Message();
                message.what = 0;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Spins the retry button and reloads when a 2000 ms countdown ends; the 1000 ms tick does
     * nothing, so the reload starts two seconds after the tap.
     */
    private void playReloadAnimation() {
        Animation reloadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        retryButton.startAnimation(reloadAnimation);
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loader.loadAreas();
                retryButton.clearAnimation();
            }
        }.start();
    }
    /**
     * A non-empty list replaces the empty state, an empty list shows the empty-data message, and
     * each banner loads only when its html text is non-empty. With null areas nothing changes.
     */
    private void refreshContent() {
        boolean showEmptyData = false;
        if (areas != null) {
            if (!areas.getArea().isEmpty()) {
                setupAreaList();
                emptyState.setVisibility(View.GONE);
                areaList.setVisibility(View.VISIBLE);
            } else {
                showEmptyData = true;
            }
            if (areas.getAboutPromoBanner() != null && !TextUtils.isEmpty(areas.getAboutPromoBanner().getBannerItem().getTxtHtml())) {
                loadTopBanner();
            }
            if (areas.getPurchasePromoBanner() != null && !TextUtils.isEmpty(areas.getPurchasePromoBanner().getBannerItem().getTxtHtml())) {
                loadBottomBanner();
            }
        }

        if (showEmptyData) {
            // Theme 0 picks the _d icon and every other theme the _w one.
            statusIcon.setImageDrawable(ResourcesCompat
                    .getDrawable(requireContext().getResources(),
                            ThemeUtils.getTheme() == 0 ?
                                    R.drawable.message_emptydata_d :
                                    R.drawable.message_emptydata_w,
                            null));
            statusTitle.setVisibility(View.GONE);
            statusMessage.setText(getString(R.string.message_emptydata_d));
            statusMessage.setVisibility(View.VISIBLE);
            areaList.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the status views, the list and the question icon, and does nothing before the view
     * exists.
     */
    private void initView() {

        if (getView() == null) {
            return;
        }
        offlineOverlay = getView().findViewById(R.id.offlineOverlay);
        emptyState = getView().findViewById(R.id.emptyState);
        statusIcon = getView().findViewById(R.id.iconImageView);
        statusTitle = getView().findViewById(R.id.titleTextView);
        statusMessage = getView().findViewById(R.id.messageTextView);
        retryButton = getView().findViewById(R.id.reloadBtn);
        // The retry button gets its listener only when a load delivers null.
        getView().findViewById(R.id.ivQuestion).setOnClickListener(this);
        areaList = getView().findViewById(R.id.recyclerview);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivQuestion) {
            String url = "";
            if (areas != null && areas.getInformationPromoBanner() != null) {
                url = areas.getInformationPromoBanner().getBannerItem().getTxtHtml();
            }
            BookmarkRequest bookmarkRequest = new BookmarkRequest().create("2P", "", url);
            ((MainActivity) requireContext()).showFragmentIfResumed(bookmarkRequest);
            return;
        }

        if (view.getId() == R.id.reloadBtn) {
            playReloadAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_subscription, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refreshes so none runs after the fragment is destroyed.
        messageHandler.removeMessages(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so the receiver is active only while the fragment
        // is resumed.
        requireActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From this level, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the
        // receiver.
        if (Build.VERSION.SDK_INT >= 34) {   // Android 14 (API 34)
            requireActivity().registerReceiver(
                    connectivityReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            requireActivity().registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a02\u95b1/\u4e3b\u9801");
        initView();
        // Runs after initView because cached data may reach onAreasLoaded before this call
        // returns, and that path uses the views.
        loader.loadAreas();
    }

    @Override
    public void onAreasLoaded(Areas loadedAreas) {
        // Deliveries after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        areas = loadedAreas;
        // Non-null data draws nothing until the billing step queues a refresh; null shows the
        // connect-to-internet message with a retry button.
        if (loadedAreas != null) {
            fetchPriceDetails();
        } else {
            statusTitle.setVisibility(View.VISIBLE);
            statusMessage.setText(requireContext().getString(R.string.message_connect_internet_d));
            statusMessage.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(this);
            areaList.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Its method runs on a WebView thread, so it only posts to the main handler.
     */
    private final class JsBridge {
        @JavascriptInterface
        public void noticePerformClick() {
            mainHandler.post(new OpenSubscriptionTask());
        }
    }

    /**
     * Lets openSubscriptionPage run on the main thread when posted from the script bridge.
     */
    class OpenSubscriptionTask implements Runnable {
        @Override
        public void run() {
            openSubscriptionPage();
        }
    }
}
