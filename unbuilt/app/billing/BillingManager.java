package app.billing;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;
import app.api.PurchaseUpdateTask;
import app.api.SubscriptionRestoreTask;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.r_2;
import com.android.billingclient.api.s_2;
import com.google.common.collect.ImmutableList;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.IabPriceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one client, registered with this object as its listener, so purchase updates arrive in
 * a(). purchaseType and pendingSku hold the most recent flow only, and each new purchase call
 * overwrites them.
 */
public class BillingManager implements q_2 {

    private final Activity activity;
    private final d_2 billingClient;
    private final SettingsStore store;
    private String purchaseType;
    private String pendingSku;
    /**
     * Set only by handleProductDetailsResult. It holds the list when b() is 0 and the list is
     * non-empty, and is null otherwise, including before any query returns.
     */
    private List productDetails;

    public BillingManager(Activity activity) {
        this.activity = activity;
        // c(this) registers this manager as the update listener for the client's whole lifetime.
        this.billingClient = d_2.f(activity)
                .b(m_2.c().b().a())
                .c(this).a();
        store = new SettingsStore(activity);
    }

    /**
     * Logged under "2C", with the result code sent as a string; code 1 becomes "1".
     */
    private void logTransactionEvent(GaEvent.EventName eventName, String transactionId, int resultCode) {
        AnalyticsTracker.INSTANCE.logAudioItem(
                new GaEvent(eventName)
                , new GaItem(transactionId, null, null, null, null, String.valueOf(resultCode))
                , "2C");
    }

    /**
     * The first stored GPP item with a matching payment id supplies the points. With no match, 0
     * points are still reported.
     */
    private void reportPoints(String paymentId) {
        List<IabPriceItem> list = this.store.getGppItems();
        int result = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPaymentId().equals(paymentId)) {
                result = list.get(i).getPoints();
                break;
            }
        }
        AnalyticsTracker.INSTANCE.logItem(
                GaDefaultEvent.DefaultEventCategory.AnnounceEvent,
                new GaEvent(GaEvent.EventName.GppGetPoint),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.GppPurchaseEvent.INSTANCE),
                new GaItem(null, null, null, null, result),
                "2C"
        );
    }

    /**
     * Only when b() is 0 are the subscription serial, sale item and error record for the first
     * product id removed. Otherwise they stay stored. flowListener must be set before
     * acknowledgePurchase, because it is not null-checked here.
     */
    private void handleAcknowledgeResult(Purchase purchase, com.android.billingclient.api.h_2 billingResult) {
        if (billingResult.b() == 0) {
            this.store.clearSubsSerialId((String) purchase.c().get(0));
            this.store.clearSaleItemId((String) purchase.c().get(0));
            this.store.clearErrorSubsPurchase((String) purchase.c().get(0));
            this.flowListener.onVerified(billingResult.b(), purchase.f(), (String) purchase.c().get(0), purchase.a());
        } else {
            this.flowListener.onServerError(billingResult.b(), purchase.a());
        }
    }

    /**
     * paymentId here is the GPP flag, not an id. True clears the GPP serial entry, false clears
     * the regular serial and error entries. The extra code passed on is always -1 on this path.
     * flowListener is used without a null check, so it must be set beforehand.
     */
    private void handleConsumeResult(boolean paymentId, Purchase purchase, com.android.billingclient.api.h_2 billingResult, String token) {
        if (billingResult.b() == 0) {
            if (paymentId) {
                this.store.clearGppSerialId((String) purchase.c().get(0));
                this.store.getGppErrorPurchases((String) purchase.c().get(0));
                this.flowListener.onPurchaseCompleted(paymentId, billingResult.b(), -1, purchase);
            } else {
                this.store.clearSerialId((String) purchase.c().get(0));
                this.store.clearErrorPurchase((String) purchase.c().get(0));
                this.flowListener.onPurchaseCompleted(paymentId, billingResult.b(), -1, purchase);
            }
        } else {
            this.flowListener.onPurchaseFailed(paymentId, billingResult.b(), purchase);
        }
    }

    private void handleQueryResult(String productType, com.android.billingclient.api.h_2 billingResult, List list) {
        if (billingResult.b() == 0) {
            this.queryListener.onSuccess(productType, list);
        } else {
            this.queryListener.onFailure();
        }
    }

    /**
     * The list is cached for later purchase flows. The raw result is then forwarded to the
     * optional listener even when it failed or was empty.
     */
    private void handleProductDetailsResult(o_2 listener, com.android.billingclient.api.h_2 billingResult, List list) {
        if (billingResult.b() == 0 && !list.isEmpty()) {
            BillingManager.this.productDetails = list;
        } else {
            BillingManager.this.productDetails = null;
        }
        if (listener != null) {
            listener.a(billingResult, list);
        }
    }

    /**
     * Asynchronous: productDetails changes only when the callback fires, not when this method
     * returns.
     */
    public void queryProductDetails(List list, o_2 listener) {
        r_2 params = r_2.a().b(list).a();
        this.billingClient.g(params, (billingResult, list1) -> handleProductDetailsResult(listener, billingResult, list1));
    }

    public boolean isSubscribed(final String productId) {
        // A one-element array lets the callback lambdas set the flag. It starts false and is only
        // ever set to true.
        final boolean[] result = {false};
        if (this.billingClient != null) {
            if (this.billingClient.d()) {
                com.android.billingclient.api.s_2 params = com.android.billingclient.api.s_2.a()
                        .b("subs")
                        .a();
                this.billingClient.h(params, (billingResult, purchase) -> {
                    if (billingResult.b() == 0) {
                        for (int i = 0; i < purchase.size(); i++) {
                            // Matches on the first product id of each purchase only, and also
                            // requires h() to be true.
                            if (productId.equals(((Purchase) purchase.get(i)).c().get(0)) &&
                                    ((Purchase) purchase.get(i)).h()) {
                                result[0] = true;
                            }
                        }
                    }
                });
            } else {
                // When d() is false, the client connects through i() first and runs the same query
                // in a(). The b() callback is empty, so on that path the flag stays false.
                this.billingClient.i(new com.android.billingclient.api.f_2() {
                    @Override
                    public void a(com.android.billingclient.api.h_2 billingResult) {
                        com.android.billingclient.api.s_2 params = com.android.billingclient.api.s_2.a()
                                .b("subs")
                                .a();
                        billingClient.h(params, (billingResult1, purchase) -> {
                            if (billingResult1.b() == 0) {
                                for (int i = 0; i < purchase.size(); i++) {
                                    if (productId.equals(((Purchase) purchase.get(i)).c().get(0)) &&
                                            ((Purchase) purchase.get(i)).h()) {
                                        result[0] = true;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void b() {
                    }
                });
            }
        }
        return result[0];
    }

    private PurchaseQueryListener queryListener;
    public void setQueryListener(PurchaseQueryListener listener) {
        this.queryListener = listener;
    }

    private PurchaseFlowListener flowListener;
    public void setFlowListener(PurchaseFlowListener listener) {
        this.flowListener = listener;
    }

    /**
     * When d() is true, 0 is reported at once. On a new connection, any non-zero b() is reported
     * as onDisconnected rather than as a code.
     */
    public void startConnection(SetupCallback callback) {
        if (billingClient != null && callback != null) {
            if (billingClient.d()) {
                callback.onSetupResult(0);
            } else {
                billingClient.i(new com.android.billingclient.api.f_2() {
                    /**
                     * Callback for changes to the connection state.
                     *
                     * @param billingResult A representation of the status of the service connection.
                     */
                    @Override
                    public void a(com.android.billingclient.api.h_2 billingResult) {
                        if (billingResult.b() == 0) {
                            callback.onSetupResult(billingResult.b());
                        } else {
                            callback.onDisconnected();
                        }
                    }

                    /**
                     * Callback for handling disconnection.
                     */
                    @Override
                    public void b() {
                        callback.onDisconnected();
                    }
                });
            }
        } else {
            callback.onDisconnected();
        }
    }

    /**
     * The flow is recorded as "inapp", with paymentId as the pending sku, before the task starts,
     * so a() can clear the right serial. The details query runs only for non-GPP payments and only
     * when nothing is cached.
     */
    public void purchaseInApp(boolean isGooglePayment, String paymentId, List purchaseHistory) {
        if (!isGooglePayment && productDetails == null) {
            queryProductDetails(buildInAppProductList("inapp"), null);
        }
        purchaseType = "inapp";
        pendingSku = paymentId;
        new PurchaseUpdateTask(
                isGooglePayment,
                1000,
                activity.getString(R.string.purchase_failed),
                paymentId,
                new PurchaseUpdateTask.UpdateCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showErrorToast(errorCode, errorMessage);
                        if (flowListener != null) {
                            flowListener.onError(errorCode);
                        }
                    }

                    @Override
                    public void onBound(String productId, String serialId) {
                        // A non-empty serialId binds the first history purchase whose first
                        // product id equals productId. Its GPP serial and a one-item error record
                        // must be stored before processPurchases runs, because that method reads
                        // the GPP serial back from the store. With no matching purchase, nothing
                        // happens.
                        if (!TextUtils.isEmpty(serialId)) {
                            List<Purchase> autoPurchase = new ArrayList<>();
                            for (int i = 0; i < purchaseHistory.size(); i++) {
                                if (((String) ((Purchase) purchaseHistory.get(i)).c().get(0)).equals(productId)) {
                                    store.setGppSerialId(productId, serialId);
                                    autoPurchase.clear();
                                    autoPurchase.add((Purchase) purchaseHistory.get(i));
                                    store.setGppErrorPurchases(productId, autoPurchase);
                                    processPurchases(true, autoPurchase);
                                    break;
                                }
                            }
                        } else if (flowListener != null) {
                            flowListener.onError(-1);
                        }
                    }

                    @Override
                    public void onToken(String token) {
                        if (flowListener != null) {
                            flowListener.onStart();
                        }

                        // The token is saved as the serial for paymentId before the flow opens.
                        // a() and processPurchases read it back by product id.
                        store.setSerialId(paymentId, token);

                        // A flow is launched only for the cached entry whose c() equals paymentId.
                        // Without a match, no flow starts.
                        if (!productDetails.isEmpty()) {
                            for (int i = 0; i < productDetails.size(); i++) {
                                if (((n_2) productDetails.get(i)).c().equals(paymentId)) {
                                    ImmutableList productDetailsParamsList =
                                            ImmutableList.of(
                                                    g_2.b_2.a()
                                                            .c((n_2) productDetails.get(i))
                                                            .a()
                                            );
                                    g_2 billingFlowParams = g_2.a()
                                            .b(productDetailsParamsList)
                                            .a();
                                    billingClient.e(activity, billingFlowParams);
                                    break;
                                }
                            }
                        }
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Unlike purchaseInApp, the details query runs whenever nothing is cached, whatever
     * isGooglePayment is. If isSubscribed returns true, onError(9113) is sent and no task starts.
     */
    public void purchaseSubscription(boolean isGooglePayment, List purchaseHistory, int areaId, String paymentId, int paymentType) {
        if (productDetails == null) {
            queryProductDetails(buildSubscriptionProductList("subs", areaId), null);
        }
        purchaseType = "subs";
        pendingSku = paymentId;
        if (!isSubscribed(paymentId)) {
            new SubscriptionRestoreTask(
                    activity,
                    isGooglePayment,
                    1000,
                    paymentId,
                    new SubscriptionRestoreTask.RestoreListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            showErrorToast(errorCode, errorMessage);
                            if (flowListener != null) {
                                flowListener.onError(errorCode);
                            }
                        }

                        @Override
                        public void onSuccess(String subsSerialID) {
                            // The serial and sale item type must be stored first.
                            // handleSubscriptionPurchase does nothing when either is empty or
                            // zero.
                            store.setSubsSerialId(paymentId, subsSerialID);
                            store.setSaleItemId(paymentId, paymentType);
                            handleSubscriptionPurchase(purchaseHistory);
                        }

                        @Override
                        public void onRestored(String subsSerialID) {
                            if (flowListener != null) {
                                flowListener.onStart();
                            }

                            store.setSubsSerialId(paymentId, subsSerialID);
                            store.setSaleItemId(paymentId, paymentType);

                            if (!productDetails.isEmpty()) {
                                for (int i = 0; i < productDetails.size(); i++) {
                                    if (((n_2) productDetails.get(i)).c().equals(paymentId)) {
                                        // The first e() entry's a() is passed as the offer; the
                                        // in-app flow passes no offer.
                                        String offerToken = ((n_2.e_2) ((n_2) productDetails.get(i)).e().get(0)).a();
                                        ImmutableList productDetailsParamsList =
                                                ImmutableList.of(
                                                        g_2.b_2.a()
                                                                .c((n_2) productDetails.get(i))
                                                                .b(offerToken)
                                                                .a()
                                                );
                                        g_2 billingFlowParams = g_2.a()
                                                .b(productDetailsParamsList)
                                                .a();
                                        billingClient.e(activity, billingFlowParams);
                                        break;
                                    }
                                }
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            if (flowListener != null) {
                flowListener.onError(9113);
            }
        }
    }

    /**
     * Starts a task only for a non-empty serial.
     */
    public void showErrorToast(int statusCode, String serialID) {
        if (!TextUtils.isEmpty(serialID)) {
            new PurchaseUpdateTask(3000, activity.getString(R.string.purchase_failed), serialID, statusCode)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Every purchase update from the client lands here. Only the first purchase in the list is
     * examined. Its a() value and the result code b() are logged before any branching; the id is
     * empty when the list is null or empty.
     */
    @Override
    public void a(com.android.billingclient.api.h_2 billingResult, List purchaseHistory) {
        logTransactionEvent(GaEvent.EventName.TransactionReturnStore, purchaseHistory != null && !purchaseHistory.isEmpty() ? (((Purchase) purchaseHistory.get(0)).a()) : "", billingResult.b());
        if (billingResult.b() == 0 && purchaseHistory != null) {
            if (!purchaseHistory.isEmpty()) {
                if (flowListener != null) {
                    flowListener.onPurchasesRestored(billingResult.b(), purchaseHistory);
                }
                // With purchaseType unset, an "inapp" product id containing ".rew", or a
                // subscription with no stored serial, nothing runs beyond onPurchasesRestored.
                if (!TextUtils.isEmpty(purchaseType)) {
                    if (purchaseType.equals("inapp")) {
                        // Product ids containing ".rew" are point rewards and are not verified here
                        if (!(((String) ((Purchase) purchaseHistory.get(0)).c().get(0)).contains(".rew"))) {
                            // The list is stored as an error record before processing, and it
                            // stays there until processPurchases clears it on a server result.
                            store.setErrorPurchases(
                                    (String) ((Purchase) purchaseHistory.get(0)).c().get(0),
                                    purchaseHistory
                            );
                            processPurchases(false, purchaseHistory);
                            return;
                        }
                    } else if (purchaseType.equals("subs")) {
                        // A stored subscription serial marks a flow started through
                        // purchaseSubscription. Other subscription updates are left alone.
                        if (!TextUtils.isEmpty(store.getSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0)))) {
                            store.setErrorSubsPurchases((String) ((Purchase) purchaseHistory.get(0)).c().get(0), purchaseHistory);
                            handleSubscriptionPurchase(purchaseHistory);
                            return;
                        }
                    }
                }
            } else {
                if (flowListener != null) {
                    flowListener.onError(billingResult.b());
                }
            }
        } else if (billingResult.b() == 1) {
            // When b() is 1, the serial saved for the pending sku is dropped and pendingSku is
            // reset, so a later update cannot reuse it. purchaseType is read here unchecked, which
            // relies on both purchase methods setting it together with pendingSku.
            if (!TextUtils.isEmpty(pendingSku)) {
                if (purchaseType.equals("inapp")) {
                    store.clearSerialId(pendingSku);
                } else if (purchaseType.equals("subs")) {
                    store.clearSubsSerialId(pendingSku);
                    store.clearSaleItemId(pendingSku);
                }
                pendingSku = "";
            }
            if (flowListener != null) {
                flowListener.onError(billingResult.b());
            }
        } else {
            // For other codes the regular serial is preferred over the GPP one. With neither
            // stored, the empty serial makes showErrorToast start nothing.
            String serialId = "";
            if (purchaseHistory != null && !purchaseHistory.isEmpty()) {
                if (store.getSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0)) != null) {
                    serialId = store.getSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
                } else if (store.getGppSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0)) != null) {
                    serialId = store.getGppSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
                }
            }
            showErrorToast(billingResult.b(), serialId);
            if (flowListener != null) {
                flowListener.onError(billingResult.b());
            }
        }
    }

    /**
     * Verifies only the first purchase in the list. It does nothing unless a non-empty serial and
     * a non-zero sale item id are both stored for that purchase's first product id.
     */
    public void handleSubscriptionPurchase(List purchaseHistory) {
        String subscriptionSerialId = this.store.getSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
        int saleItemId = this.store.getSaleItemId((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
        if (!TextUtils.isEmpty(subscriptionSerialId) && saleItemId != 0) {
            new SubscriptionRestoreTask(
                    activity,
                    2000,
                    this.store.getSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0)),
                    this.billingClient,
                    purchaseHistory,
                    saleItemId,
                    new SubscriptionRestoreTask.RestoreCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(int statusCode, String subsTitle, String subsDate, String subsSerialID) {
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).a(), statusCode);
                            // Every server result clears the stored entries, whatever statusCode
                            // is. Only onFailure keeps them.
                            store.clearSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
                            store.clearSaleItemId((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
                            store.clearErrorSubsPurchase((String) ((Purchase) purchaseHistory.get(0)).c().get(0));
                            if (flowListener != null) {
                                flowListener.onVerified(statusCode, subsTitle, subsDate, subsSerialID);
                            }
                        }

                        @Override
                        public void onDone() {
                        }

                        @Override
                        public void onFailure(int statusCode, Purchase purchase) {
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, purchase.a(), statusCode);
                            // The stored entries are kept on failure, and BackupManager is told
                            // the app data changed so the next backup includes them.
                            new BackupManager(activity).dataChanged();
                            if (flowListener != null) {
                                flowListener.onServerError(statusCode, purchase.a());
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * The serial comes from the GPP or regular store slot chosen by isGooglePayment, keyed by the
     * first purchase's first product id. Callers must therefore store it before calling.
     */
    public void processPurchases(boolean isGooglePayment, List purchaseHistory) {
        new PurchaseUpdateTask(
                isGooglePayment,
                2000,
                activity.getString(R.string.purchase_failed),
                isGooglePayment ? store.getGppSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0)) : store.getSerialId((String) ((Purchase) purchaseHistory.get(0)).c().get(0)),
                billingClient,
                purchaseHistory,
                new PurchaseUpdateTask.PurchaseCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onPurchaseResult(int requestCode, int extraCode, Purchase purchase) {
                        logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).a(), requestCode);
                        // Product ids containing ".rew" report their points and clear the GPP
                        // entries. All other ids clear the regular serial and error entries.
                        if (((String) purchase.c().get(0)).contains(".rew")) {
                            reportPoints((String) purchase.c().get(0));
                            store.clearGppSerialId((String) purchase.c().get(0));
                            store.clearGppErrorPurchase((String) purchase.c().get(0));
                            if (flowListener != null) {
                                flowListener.onPurchaseCompleted(true, requestCode, extraCode, purchase);
                            }
                        } else {
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).a(), requestCode);
                            store.clearSerialId((String) purchase.c().get(0));
                            store.clearErrorPurchase((String) purchase.c().get(0));
                            if (flowListener != null) {
                                flowListener.onPurchaseCompleted(false, requestCode, extraCode, purchase);
                            }
                        }
                    }

                    @Override
                    public void onDone() {
                    }

                    @Override
                    public void onFailure(int requestCode, Purchase purchase) {
                        new BackupManager(activity).dataChanged();
                        // Code 4005 is passed to consumePurchase, with the GPP flag taken from
                        // ".rew" in the product id. handleConsumeResult then clears the stored
                        // entries once b() is 0. Every other code goes to onPurchaseFailed, and
                        // the entries remain.
                        if (requestCode == 4005) {
                            consumePurchase(((String) purchase.c().get(0)).contains(".rew"), purchase);
                        } else {
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).a(), requestCode);
                            if (flowListener != null) {
                                flowListener.onPurchaseFailed(((String) purchase.c().get(0)).contains(".rew"), requestCode, purchase);
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Does nothing unless the client exists, d() is true and purchase is non-null. In that case no
     * listener is called.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (billingClient != null && billingClient.d() && purchase != null) {
            a_2 params = a_2.b()
                    .b(purchase.f())
                    .a();
            billingClient.a(params, billingResult -> handleAcknowledgeResult(purchase, billingResult));
        }
    }

    /**
     * Same guard as acknowledgePurchase. When it fails, nothing reaches flowListener.
     */
    public void consumePurchase(boolean isGooglePayment, Purchase purchase) {
        if (billingClient != null && billingClient.d() && purchase != null) {
            com.android.billingclient.api.i_2 params = com.android.billingclient.api.i_2.b()
                    .b(purchase.f())
                    .a();
            billingClient.b(params, (billingResult, token) -> handleConsumeResult(isGooglePayment, purchase, billingResult, token));
        }
    }

    public void endConnection() {
        billingClient.c();
    }

    /**
     * Builds one r_2 entry of the given type per stored price item. An empty store gives an empty
     * list.
     */
    public List buildInAppProductList(String productType) {
        List list = new ArrayList();
        List<IabPriceItem> itemList = store.getPriceItems();
        for (int i = 0; i < itemList.size(); i++) {
            list.add(
                    r_2.b_2.a()
                            .b(
                                    itemList.get(i).getPaymentId()
                            )
                            .c(productType)
                            .a()
            );
        }
        return list;
    }

    public List buildSubscriptionProductList(String productType, int areaCode) {
        List list = new ArrayList();
        // Null area channels give an empty list instead of failing.
        List<IabPriceItem> itemList = new LocalCacheStore().getAreaChannels(areaCode);
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                list.add(
                        r_2.b_2.a()
                                .b(
                                        itemList.get(i).getPaymentId()
                                )
                                .c(productType)
                                .a()
                );
            }
        }
        return list;
    }

    /**
     * Connects through i() first when d() is false. Every outcome goes to queryListener, which
     * must be set, and the b() connection callback reports onFailure.
     */
    public void queryPurchases(final String skuType) {
        if (billingClient != null) {
            if (billingClient.d()) {
                com.android.billingclient.api.s_2 params = com.android.billingclient.api.s_2.a()
                        .b(skuType)
                        .a();
                billingClient.h(
                        params,
                        (billingResult, list) -> handleQueryResult(skuType, billingResult, list)
                );
            } else {
                billingClient.i(new com.android.billingclient.api.f_2() {
                    private void queryResult(String skuType, com.android.billingclient.api.h_2 billingResult, List list) {
                        if (billingResult.b() == 0) {
                            queryListener.onSuccess(skuType, list);
                        } else {
                            queryListener.onFailure();
                        }
                    }

                    @Override
                    public void a(com.android.billingclient.api.h_2 billingResult) {
                        com.android.billingclient.api.s_2 params = com.android.billingclient.api.s_2.a()
                                .b(skuType)
                                .a();
                        billingClient.h(
                                params,
                                (billingResult1, list) -> queryResult(skuType, billingResult1, list)
                        );
                    }

                    @Override
                    public void b() {
                        queryListener.onFailure();
                    }
                });
            }
        }
    }

    public interface PurchaseQueryListener {
        void onSuccess(String skuType, List purchases);

        void onFailure();
    }

    /**
     * isGooglePay marks GPP point purchases. extraCode is -1 when the result comes from consuming
     * rather than from the server task.
     */
    public interface PurchaseFlowListener {
        void onPurchaseCompleted(boolean isGooglePay, int responseCode, int extraCode, Purchase purchase);
        void onPurchaseFailed(boolean isGooglePay, int responseCode, Purchase purchase);
        void onPurchasesRestored(int responseCode, List purchases);
        void onVerified(int code, String verifyResult, String expiresDate, String purchaseId);
        void onServerError(int responseCode, String purchaseId);
        void onStart();
        void onError(int code);
    }

    /**
     * onSetupResult only ever receives 0; every other outcome goes to onDisconnected.
     */
    public interface SetupCallback {
        void onSetupResult(int responseCode);
        void onDisconnected();
    }
}
