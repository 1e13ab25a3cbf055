/*
 * Shows an order history by merging orders from the repository with unacknowledged store
 * purchases. After the view is created, the controls are wired, the repository's order events are
 * observed, and a fetch starts unless the signal state is Unavailable or no user is signed in.
 * Each list that arrives goes to loadOrders, which queries the billing manager for "inapp" and
 * then "subs" purchases through one shared listener. It puts items built from those purchases at
 * the front of the list. When the chain ends, a what-0 message to the main-looper handler draws
 * the list or the empty state and hides the progress bar.
 */
package app.order;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.billing.BillingManager;
import app.billing.BillingManagerProvider;
import app.common.AppState;
import app.common.EventObserver;
import app.common.SignalState;
import app.common.ViewUtils;
import app.coupon2.OrderType;
import app.purchase.PurchaseRepository;

import com.android.billingclient.api.Purchase;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.kotlin.data.OrderArea;
import com.galmebex.kotlin.data.OrderItem;

import kotlin.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class OrderHistoryFragment extends Fragment {
    /**
     * updateLoadingState calls fetchOrders on this repository, and setupListeners observes its
     * getOrders() results.
     */
    private final PurchaseRepository repository = new PurchaseRepository(JinFMApplication.getInstance().getRemoteRepository());
    private SettingsStore helper;
    /**
     * Raw list of OrderItem that the billing callbacks assign before they post the what-0 message;
     * the handler reads it, so it must be set before that message is sent.
     */
    private List orders;
    /**
     * The hosting activity, cast in onViewCreated; it supplies the billing manager used by
     * loadOrders.
     */
    private BillingManagerProvider listener;
    private View rootView;
    /**
     * Together with scrollOffset, this holds the top visible row, recorded by the scroll listener
     * and reapplied when showOrders builds a new layout manager; both start at 0, so the first
     * draw begins at the top.
     */
    private int scrollPosition;
    private int scrollOffset;
    private ImageView backButton;
    private ConstraintLayout noticeLayout;
    private TextView rateText;
    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ViewGroup contentContainer;
    private ImageButton refreshButton;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Bound to the main looper so that view changes run on the UI thread whichever thread the
     * billing callbacks use. Returning false lets Handler.handleMessage also run, but it is not
     * overridden here, so it does nothing.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                if (!orders.isEmpty()) {
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                showOrders(orders);
                progressBar.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    /**
     * Must run before setupListeners and updateLoadingState, since both use the views looked up
     * here.
     */
    private void init() {
        backButton = rootView.findViewById(R.id.back);
        noticeLayout = rootView.findViewById(R.id.notice_layout);
        rateText = rootView.findViewById(R.id.notice_btn_rate);
        emptyImage = rootView.findViewById(R.id.empty_img_view);
        emptyText = rootView.findViewById(R.id.empty_text_view);
        recyclerView = rootView.findViewById(R.id.rv);
        progressBar = rootView.findViewById(R.id.progress_bar);
        contentContainer = rootView.findViewById(R.id.content_container);
        refreshButton = rootView.findViewById(R.id.refresh);
        refreshButton.setVisibility(View.VISIBLE);
    }

    private void navigateBack() {
        // A click can arrive after the fragment is detached, and getActivity() would then be
        // unusable.
        if (!isAdded()) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u4e3b\u9801");
            ((MainActivity) getActivity()).backAction();
        }
    }

    private void updateLoadingState() {
        // When the signal state is Unavailable, no fetch is made, and whatever the list already
        // shows stays visible.
        if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
            progressBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        // With a user, the spinner stays until the handler message arrives or loadOrders gets a
        // null list; without one, it is hidden again right away.
        if (JinFMApplication.getCurrentUser() != null) {
            repository.fetchOrders();
        } else {
            progressBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    // Turns store purchases into order items; orders with the same transaction id are removed from the given list.
    private ArrayList buildPurchaseOrders(String type, List orders, List purchases) {
        ArrayList result = new ArrayList();
        List priceItems = helper.getPriceItems();
        List gppItems = helper.getGppItems();
        // The price lists are read first, but a null or empty purchase list returns before the
        // server orders are touched.
        if (purchases == null || purchases.isEmpty()) {
            return result;
        }
        for (int i = 0; i < purchases.size(); i++) {
            // Acknowledged purchases are skipped before the removal pass, so their matching server
            // orders stay in the list.
            if (((Purchase) purchases.get(i)).isAcknowledged()) {
                continue;
            }
            OrderItem orderItem;
            // Only the first server order whose transaction id equals getOrderId() is removed. This runs
            // before the skip checks below, so it is removed even when the purchase then adds no
            // item.
            for (int j = 0; j < orders.size(); j++) {
                if (Objects.equals(((OrderItem) orders.get(j)).getTransactionId(),
                        ((Purchase) purchases.get(i)).getOrderId())) {
                    orders.remove(j);
                    break;
                }
            }
            // These defaults remain if the type is neither "inapp" nor "subs"; the empty serial id
            // then makes the purchase be skipped below.
            String serialId = "";
            int points = 0;
            int orderType_int = -1;
            if (type.equals("inapp")) {
                // Only the first product id is used. An id containing ".rew" takes the serial id
                // and points from the gpp items, and the first item whose payment id matches sets
                // the points. If none matches, points stay 0 and the item is still added.
                if (((String) ((Purchase) purchases.get(i)).getProducts().get(0)).contains(".rew")) {
                    orderType_int = OrderType.GOOGLE_PLAY_POINT.getType();
                    serialId = helper.getGppSerialId((String) ((Purchase) purchases.get(i)).getProducts().get(0));
                    Loop1:
                    for (int j = 0; j < gppItems.size(); j++) {
                        if (((String) ((Purchase) purchases.get(i)).getProducts().get(0))
                                .equals(((IabPriceItem) gppItems.get(j))
                                        .getPaymentId())) {
                            points = ((IabPriceItem) gppItems.get(j)).getPoints();
                            break Loop1;
                        }
                    }
                } else {
                    points = 0;
                    orderType_int = OrderType.POINT.getType();
                    // Any other in-app product counts as a point purchase, with its points taken
                    // from the first price item whose payment id matches.
                    serialId = helper.getSerialId((String) ((Purchase) purchases.get(i)).getProducts().get(0));
                    Loop2:
                    for (int j = 0; j < priceItems.size(); j++) {
                        if (((String) ((Purchase) purchases.get(i)).getProducts().get(0))
                                .equals(((IabPriceItem) priceItems.get(j))
                                        .getPaymentId())) {
                            points = ((IabPriceItem) priceItems.get(j)).getPoints();
                            break Loop2;
                        }
                    }
                }
            } else if (type.equals("subs")) {
                points = 0;
                orderType_int = OrderType.SUBSCRIPTION.getType();
                // Subscription points are left at 0 here and filled in from the area's price items
                // further down.
                serialId = helper.getSubsSerialId((String) ((Purchase) purchases.get(i)).getProducts().get(0));
            }
            // A product with no serial id in the settings store yields no item.
            if (TextUtils.isEmpty(serialId)) {
                continue;
            }
            // Date takes the value of getPurchaseTime() as milliseconds since the epoch.
            Date date = new Date(((Purchase) purchases.get(i)).getPurchaseTime());
            // SimpleDateFormat uses the device's default time zone, and HH gives a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                    Locale.TAIWAN);
            String str = sdf.format(date);

            if (TextUtils.isEmpty(((Purchase) purchases.get(i)).getOrderId())) {
                continue;
            }

            if (type.equals("subs")) {
                // The area is looked up by product id. Its loop has no break, so when several
                // price items match, the last one sets the points.
                Area area = new LocalCacheStore()
                        .findAreaByItem((String) ((Purchase) purchases.get(i))
                                .getProducts().get(0));
                for (int j = 0; j < area.getIabPriceItemList().getIabPriceItem().size(); j++) {
                    if (((String) ((Purchase) purchases.get(i)).getProducts().get(0))
                            .equals(((IabPriceItem) area.getIabPriceItemList()
                                    .getIabPriceItem().get(j)).getPaymentId())) {
                        points = ((IabPriceItem) area.getIabPriceItemList().getIabPriceItem().get(j))
                                .getPoints();
                    }
                }
                // Differs from the in-app item below only in its status code and in an OrderArea
                // built from the area's id and display name.
                orderItem = new OrderItem("0", orderType_int, points, false, "",
                        serialId, 7001, str,
                        ((Purchase) purchases.get(i)).getOrderId(), -1, "",
                        null, null,
                        new OrderArea(area.getId(),
                                area.getDisplayName()),
                        null, null, null);
                result.add(orderItem);
            } else {
                orderItem = new OrderItem("0", orderType_int, points, false, "",
                        serialId, 2002, str,
                        ((Purchase) purchases.get(i)).getOrderId(), -1, "",
                        null, null,
                        null, null, null, null);
                result.add(orderItem);
            }
        }
        return result;
    }

    private void loadOrders(final List orders) {
        // A null list only hides the spinner and shows the content, and no billing query is made.
        if (orders != null) {
            // The listener is set before the first query, so the "inapp" result reaches it. The
            // same listener then receives the "subs" result, and both passes work on this same
            // captured list.
            listener.getBillingManager().setQueryListener(new BillingManager.PurchaseQueryListener() {
                @Override
                public void onSuccess(String type, List purchases) {
                    // buildPurchaseOrders removes matched server orders from this list in place,
                    // and the new items are then added to the same object.
                    ArrayList purchaseOrders = buildPurchaseOrders(type, orders, purchases);
                    OrderHistoryFragment.this.orders = orders;
                    if (!purchaseOrders.isEmpty()) {
                        for (int i = 0; i < purchaseOrders.size(); i++) {
                            // Inserting each item at index 0 reverses their order: purchase items
                            // [A, B] end up as [B, A, server orders...].
                            OrderHistoryFragment.this.orders.add(0, purchaseOrders.get(i));
                        }
                    }
                    // The "subs" result ends the chain. An "inapp" result instead starts the
                    // "subs" query, which arrives back in this method.
                    if (type.equals("subs")) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        listener.getBillingManager().queryPurchases("subs");
                    }
                }

                @Override
                public void onFailure() {
                    OrderHistoryFragment.this.orders = orders;
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            });
            listener.getBillingManager().queryPurchases("inapp");
            return;
        }
        progressBar.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        backButton.setOnClickListener(this::onBackClick);
        rateText.setOnClickListener(this::onRateClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        // The observer is tied to the view lifecycle, and each list it receives goes through
        // onOrdersLoaded to loadOrders.
        repository.getOrders().observe(getViewLifecycleOwner(), new EventObserver(
                list -> onOrdersLoaded((List) list)));
    }

    private void showOrders(List orders) {
        if (isAdded()) {
            if (orders != null && !orders.isEmpty()) {
                // showOrders runs on every refresh, so this check keeps the spacing decoration
                // from being added more than once.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(new BottomSpacingDecoration());
                }
                // A new layout manager and adapter are made on each call. The saved position is
                // set first, so the new list reopens at the row that was last recorded.
                LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
                llm.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                recyclerView.setLayoutManager(llm);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                OrderAdapter adapter = new OrderAdapter(orders);
                recyclerView.setAdapter(adapter);
                // The previous listener is removed so that only one listener records the scroll
                // position.
                if (scrollListener != null) {
                    recyclerView.removeOnScrollListener(scrollListener);
                }
                scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Each scroll state change records the top child's layout position and its
                        // pixel offset.
                        View topView = recyclerView.getChildAt(0);
                        scrollOffset = topView.getTop();
                        scrollPosition = recyclerView.getChildLayoutPosition(topView);
                    }
                };
                recyclerView.addOnScrollListener(scrollListener);
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                boolean shouldShowNotice = false;
                // The notice is shown when any order has a type outside the eight listed, and the
                // loop stops at the first such order.
                for (int i = 0; i < orders.size(); i++) {
                    if (((OrderItem) orders.get(i)).getOrderType() != OrderType.POINT.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.PRODUCT.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.PRESENT_GIFT.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.RECEIVE_GIFT.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.PRODUCT_EPISODE.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.GOOGLE_PLAY_POINT.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.SUBSCRIPTION.getType()
                            && ((OrderItem) orders.get(i)).getOrderType() != OrderType.WEBSITE.getType()) {
                        shouldShowNotice = true;
                        break;
                    }
                }
                if (shouldShowNotice) {
                    noticeLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            // A null or empty list hides the notice and shows the empty views.
            noticeLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, so the screen view is logged on creation and not each
        // time the view is rebuilt.
        AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u4e3b\u9801");
        AnalyticsTracker.INSTANCE.logCategory(
                GaDefaultEvent.DefaultEventCategory.MemberEvent,
                new GaEvent(GaEvent.EventName.ScreenView),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.TransactionEvent.INSTANCE),
                "2C");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending what-0 message so that the handler does not draw into a destroyed
        // fragment's views.
        handler.removeMessages(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the same screen name used in onCreate when the fragment stops.
        AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u4e3b\u9801");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.title));
        // The helper and the billing provider must exist before loadOrders runs, and the host
        // activity must implement BillingManagerProvider, or the cast throws ClassCastException.
        helper = new SettingsStore(view.getContext());
        listener = (BillingManagerProvider) getActivity();
        init();
        setupListeners();
        updateLoadingState();
    }

    private void onBackClick(View view) {
        navigateBack();
    }

    private void onRateClick(View view) {
        try {
            // Opens the store app's page for this package and, if no activity handles that intent,
            // retries with the web page instead.
            startActivity(new Intent("android.intent.action.VIEW"
                    , Uri.parse("market://details?id=" + rootView.getContext()
                    .getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent("android.intent.action.VIEW"
                    , Uri.parse("https://play.google.com/store/apps/details?id=" + rootView.getContext()
                    .getPackageName())));
        }
    }

    private void onRefreshClick(View view) {
        // Repeats the same path as the first load: signal check, spinner, then a new fetch.
        updateLoadingState();
    }

    /**
     * Adapts the observer's Kotlin function type to loadOrders.
     */
    private Unit onOrdersLoaded(List list) {
        loadOrders(list);
        return null;
    }
}
