/*
 * Wraps a Play Billing client for one Activity: it queries product details and owned purchases,
 * starts in-app and subscription purchases, and passes finished purchases to server tasks that
 * verify them before the locally stored serials are cleared. Each purchase call first runs a
 * server task, PurchaseUpdateTask or SubscriptionRestoreTask, and saves the serial or token it
 * returns in SettingsStore under the product id; any billing flow it then opens is built from the
 * cached productDetails. The client's answer arrives in onPurchasesUpdated, which uses
 * purchaseType and those stored serials to route the first purchase to processPurchases or
 * handleSubscriptionPurchase. Results reach callers through PurchaseFlowListener,
 * PurchaseQueryListener and SetupCallback, so each listener must be set before the calls that
 * report to it.
 */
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
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.IabPriceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one client, registered with this object as its listener, so purchase updates arrive in
 * onPurchasesUpdated(). purchaseType and pendingSku hold the most recent flow only, and each new purchase call
 * overwrites them.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Serves as the context for the client builder, the billing flow launch, the server tasks and
     * BackupManager, so it must stay valid for as long as callbacks can still arrive.
     */
    private final Activity activity;
    /**
     * Built once in the constructor with this object as its listener; the connection is not opened
     * there but by startConnection, isSubscribed or queryPurchases.
     */
    private final BillingClient billingClient;
    /**
     * Persistent per-product records keyed by product id: in-app, GPP and subscription serials,
     * sale item ids and the purchase lists saved as error purchases until verification succeeds.
     */
    private final SettingsStore store;
    /**
     * Holds "inapp" or "subs", the BillingClient product type strings. It is null until the first
     * purchase call, and onPurchasesUpdated then skips all routing because of its
     * TextUtils.isEmpty check.
     */
    private String purchaseType;
    /**
     * Set to paymentId by each purchase call and reset to "" only in the response code 1 branch of
     * onPurchasesUpdated.
     */
    private String pendingSku;
    /**
     * Set only by handleProductDetailsResult. It holds the list when the response code is 0 and the list is
     * non-empty, and is null otherwise, including before any query returns.
     */
    private List productDetails;

    /**
     * Only builds the client and the settings store; nothing is connected or queried until a
     * caller asks.
     */
    public BillingManager(Activity activity) {
        this.activity = activity;
        // enablePendingPurchases with enableOneTimeProducts lets one-time products report pending
        // purchases, and setListener(this) sends every purchase update to onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this).build();
        store = new SettingsStore(activity);
    }

    /**
     * Puts the order id and the result code as a string into one GaItem; for example, code 0 with
     * order id "x" becomes an item carrying "x" and "0".
     */
    private void logTransactionEvent(GaEvent.EventName eventName, String transactionId, int resultCode) {
        AnalyticsTracker.INSTANCE.logAudioItem(
                new GaEvent(eventName)
                , new GaItem(transactionId, null, null, null, null, String.valueOf(resultCode))
                , "2C");
    }

    /**
     * Scans the stored GPP price items for the first one whose payment id equals paymentId and
     * logs its points. For items a=100 and b=200 with paymentId b the event carries 200, and with
     * no match it carries 0.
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
     * Only when the response code is 0 are the subscription serial, sale item and error record for the first
     * product id removed. Otherwise they stay stored. flowListener must be set before
     * acknowledgePurchase, because it is not null-checked here.
     */
    private void handleAcknowledgeResult(Purchase purchase, com.android.billingclient.api.BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            this.store.clearSubsSerialId((String) purchase.getProducts().get(0));
            this.store.clearSaleItemId((String) purchase.getProducts().get(0));
            this.store.clearErrorSubsPurchase((String) purchase.getProducts().get(0));
            this.flowListener.onVerified(billingResult.getResponseCode(), purchase.getPurchaseToken(), (String) purchase.getProducts().get(0), purchase.getOrderId());
        } else {
            this.flowListener.onServerError(billingResult.getResponseCode(), purchase.getOrderId());
        }
    }

    /**
     * The boolean picks which record set is cleared on success: true uses the GPP serial keys,
     * false the in-app serial and error purchase keys. Both paths report extraCode -1, the token
     * argument is not read, and flowListener is called without a null check.
     */
    private void handleConsumeResult(boolean paymentId, Purchase purchase, com.android.billingclient.api.BillingResult billingResult, String token) {
        if (billingResult.getResponseCode() == 0) {
            if (paymentId) {
                this.store.clearGppSerialId((String) purchase.getProducts().get(0));
                this.store.getGppErrorPurchases((String) purchase.getProducts().get(0));
                this.flowListener.onPurchaseCompleted(paymentId, billingResult.getResponseCode(), -1, purchase);
            } else {
                this.store.clearSerialId((String) purchase.getProducts().get(0));
                this.store.clearErrorPurchase((String) purchase.getProducts().get(0));
                this.flowListener.onPurchaseCompleted(paymentId, billingResult.getResponseCode(), -1, purchase);
            }
        } else {
            this.flowListener.onPurchaseFailed(paymentId, billingResult.getResponseCode(), purchase);
        }
    }

    /**
     * Forwards the purchase list unchanged when the code is 0; any other code calls onFailure with
     * no code, so callers cannot tell failures apart. queryListener must be set.
     */
    private void handleQueryResult(String productType, com.android.billingclient.api.BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            this.queryListener.onSuccess(productType, list);
        } else {
            this.queryListener.onFailure();
        }
    }

    /**
     * A code 0 with an empty list also sets the cache to null, so the next purchase call queries
     * again. The listener, if given, receives the raw result and list in every case, including
     * failures.
     */
    private void handleProductDetailsResult(ProductDetailsResponseListener listener, com.android.billingclient.api.BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
            BillingManager.this.productDetails = list;
        } else {
            BillingManager.this.productDetails = null;
        }
        if (listener != null) {
            listener.onProductDetailsResponse(billingResult, list);
        }
    }

    /**
     * Expects QueryProductDetailsParams.Product entries such as those from the two build methods.
     * The query is asynchronous, so the cache changes only when the callback runs.
     */
    public void queryProductDetails(List list, ProductDetailsResponseListener listener) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        this.billingClient.queryProductDetailsAsync(params, (billingResult, list1) -> handleProductDetailsResult(listener, billingResult, list1));
    }

    /**
     * Looks only at subscription purchases and sets the flag only for an acknowledged purchase
     * whose first product id equals productId. A null client leaves the flag false.
     */
    public boolean isSubscribed(final String productId) {
        // A one-element array so the query callbacks can write the flag, since a lambda cannot
        // assign a captured local variable.
        final boolean[] result = {false};
        if (this.billingClient != null) {
            if (this.billingClient.isReady()) {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build();
                this.billingClient.queryPurchasesAsync(params, (billingResult, purchase) -> {
                    if (billingResult.getResponseCode() == 0) {
                        for (int i = 0; i < purchase.size(); i++) {
                            // Matches on the first product id of each purchase only, and also
                            // requires isAcknowledged() to be true.
                            if (productId.equals(((Purchase) purchase.get(i)).getProducts().get(0)) &&
                                    ((Purchase) purchase.get(i)).isAcknowledged()) {
                                result[0] = true;
                            }
                        }
                    }
                });
            } else {
                // When isReady() is false, the client connects through startConnection() first and runs the same query
                // in onBillingSetupFinished(). The onBillingServiceDisconnected() callback is empty, so on that path the flag stays false.
                this.billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build();
                        billingClient.queryPurchasesAsync(params, (billingResult1, purchase) -> {
                            if (billingResult1.getResponseCode() == 0) {
                                for (int i = 0; i < purchase.size(); i++) {
                                    if (productId.equals(((Purchase) purchase.get(i)).getProducts().get(0)) &&
                                            ((Purchase) purchase.get(i)).isAcknowledged()) {
                                        result[0] = true;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        }
        return result[0];
    }

    /**
     * Read by handleQueryResult and by the reconnect path of queryPurchases without a null check,
     * so it must be set before queryPurchases is called.
     */
    private PurchaseQueryListener queryListener;
    public void setQueryListener(PurchaseQueryListener listener) {
        this.queryListener = listener;
    }

    /**
     * Must be set before acknowledgePurchase or consumePurchase, whose result handlers call it
     * directly; the other paths check it for null first.
     */
    private PurchaseFlowListener flowListener;
    public void setFlowListener(PurchaseFlowListener listener) {
        this.flowListener = listener;
    }

    /**
     * When isReady() is true, 0 is reported at once. On a new connection, any non-zero response code is reported
     * as onDisconnected rather than as a code.
     */
    public void startConnection(SetupCallback callback) {
        // A connection is attempted only when both the client and the callback are non-null.
        if (billingClient != null && callback != null) {
            if (billingClient.isReady()) {
                callback.onSetupResult(0);
            } else {
                billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                    /**
                     * Callback for changes to the connection state.
                     *
                     * @param billingResult A representation of the status of the service connection.
                     */
                    @Override
                    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            callback.onSetupResult(billingResult.getResponseCode());
                        } else {
                            callback.onDisconnected();
                        }
                    }

                    /**
                     * Callback for handling disconnection.
                     */
                    @Override
                    public void onBillingServiceDisconnected() {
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
     * so onPurchasesUpdated() can clear the right serial. The details query runs only for non-GPP payments and only
     * when nothing is cached.
     */
    public void purchaseInApp(boolean isGooglePayment, String paymentId, List purchaseHistory) {
        if (!isGooglePayment && productDetails == null) {
            queryProductDetails(buildInAppProductList("inapp"), null);
        }
        purchaseType = "inapp";
        pendingSku = paymentId;
        // Arguments are the GPP flag, the task's int 1000, the current user number and paymentId.
        // onToken opens a store flow; onBound instead finishes a purchase already present in
        // purchaseHistory; onError reports the failure.
        new PurchaseUpdateTask(
                isGooglePayment,
                1000,
                JinFMApplication.getCurrentUserNo(),
                paymentId,
                new PurchaseUpdateTask.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // errorMessage is passed as the serial argument of showErrorToast, so an
                        // empty message starts no follow-up task and only the listener sees the
                        // error.
                        showErrorToast(errorCode, errorMessage);
                        if (flowListener != null) {
                            flowListener.onError(errorCode);
                        }
                    }

                    @Override
                    public void onBound(String productId, String serialId) {
                        // An empty serial sends onError(-1). Otherwise the first purchase in
                        // purchaseHistory whose first product id equals productId is stored and
                        // verified; without a match, nothing is reported.
                        if (!TextUtils.isEmpty(serialId)) {
                            List<Purchase> autoPurchase = new ArrayList<>();
                            for (int i = 0; i < purchaseHistory.size(); i++) {
                                if (((String) ((Purchase) purchaseHistory.get(i)).getProducts().get(0)).equals(productId)) {
                                    // The GPP serial and a one-element error list are stored
                                    // before processPurchases(true, ...), which reads the serial
                                    // back with getGppSerialId under the same product id.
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
                            // Signals the start before the serial is stored and the flow opens,
                            // including when no cached product matches and no flow follows.
                            flowListener.onStart();
                        }

                        // The token is saved as the serial for paymentId before the flow opens.
                        // onPurchasesUpdated() and processPurchases read it back by product id.
                        store.setSerialId(paymentId, token);

                        // A flow is launched only for the cached entry whose product id equals paymentId.
                        // Without a match, no flow starts.
                        if (!productDetails.isEmpty()) {
                            for (int i = 0; i < productDetails.size(); i++) {
                                if (((ProductDetails) productDetails.get(i)).getProductId().equals(paymentId)) {
                                    ImmutableList productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails((ProductDetails) productDetails.get(i))
                                                            .build()
                                            );
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                    break;
                                }
                            }
                        }
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * areaId selects the subscription product list from LocalCacheStore when the details cache is
     * empty. The restore task runs only when isSubscribed returns false; otherwise the listener
     * gets onError(9113).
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
                    new SubscriptionRestoreTask.Callback() {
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
                            // The serial and paymentType are saved under paymentId first because
                            // handleSubscriptionPurchase reads them back and does nothing unless
                            // the serial is non-empty and the sale item id is non-zero.
                            store.setSubsSerialId(paymentId, subsSerialID);
                            store.setSaleItemId(paymentId, paymentType);
                            // On this path no billing flow opens; the purchases in purchaseHistory
                            // go straight to server verification.
                            handleSubscriptionPurchase(purchaseHistory);
                        }

                        @Override
                        public void onRestored(String subsSerialID) {
                            if (flowListener != null) {
                                flowListener.onStart();
                            }

                            // Saved before the flow opens because the "subs" branch of
                            // onPurchasesUpdated continues only when a subscription serial exists
                            // for the returned product id.
                            store.setSubsSerialId(paymentId, subsSerialID);
                            store.setSaleItemId(paymentId, paymentType);

                            if (!productDetails.isEmpty()) {
                                for (int i = 0; i < productDetails.size(); i++) {
                                    if (((ProductDetails) productDetails.get(i)).getProductId().equals(paymentId)) {
                                        // The first subscription offer's token is passed as the offer; the
                                        // in-app flow passes no offer.
                                        String offerToken = ((ProductDetails.SubscriptionOfferDetails) ((ProductDetails) productDetails.get(i)).getSubscriptionOfferDetails().get(0)).getOfferToken();
                                        ImmutableList productDetailsParamsList =
                                                ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails((ProductDetails) productDetails.get(i))
                                                                .setOfferToken(offerToken)
                                                                .build()
                                                );
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                        break;
                                    }
                                }
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // Reached when isSubscribed returned true for paymentId; the stored type and sku are
            // already overwritten at this point.
            if (flowListener != null) {
                flowListener.onError(9113);
            }
        }
    }

    /**
     * Shows nothing itself: with a non-empty serial it starts a PurchaseUpdateTask with 3000, the
     * user number, the serial and the status code; an empty or null serial skips it.
     */
    public void showErrorToast(int statusCode, String serialID) {
        if (!TextUtils.isEmpty(serialID)) {
            new PurchaseUpdateTask(3000, JinFMApplication.getCurrentUserNo(), serialID, statusCode)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Every purchase update from the client lands here. Only the first purchase in the list is
     * examined. Its order id and the response code are logged before any branching; the id is
     * empty when the list is null or empty.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchaseHistory) {
        // The order id comes from the first purchase only, and an empty string is logged when the
        // list is null or empty.
        logTransactionEvent(GaEvent.EventName.TransactionReturnStore, purchaseHistory != null && !purchaseHistory.isEmpty() ? (((Purchase) purchaseHistory.get(0)).getOrderId()) : "", billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0 && purchaseHistory != null) {
            if (!purchaseHistory.isEmpty()) {
                if (flowListener != null) {
                    // Called for every non-empty successful update before routing, so listeners
                    // also get this when the purchase then goes on to verification.
                    flowListener.onPurchasesRestored(billingResult.getResponseCode(), purchaseHistory);
                }
                // Falls through with no further listener call when purchaseType is empty, when an
                // in-app product id contains ".rew", or when no subscription serial is stored.
                if (!TextUtils.isEmpty(purchaseType)) {
                    if (purchaseType.equals("inapp")) {
                        // Product ids containing ".rew" are point rewards and are not verified here
                        if (!(((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)).contains(".rew"))) {
                            // The list is stored as error purchases before verification so it
                            // remains if the server call fails; processPurchases clears it only
                            // after a result comes back.
                            store.setErrorPurchases(
                                    (String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0),
                                    purchaseHistory
                            );
                            processPurchases(false, purchaseHistory);
                            return;
                        }
                    } else if (purchaseType.equals("subs")) {
                        if (!TextUtils.isEmpty(store.getSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)))) {
                            store.setErrorSubsPurchases((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0), purchaseHistory);
                            handleSubscriptionPurchase(purchaseHistory);
                            return;
                        }
                    }
                }
            } else {
                // A code 0 update with an empty list is reported as onError(0).
                if (flowListener != null) {
                    flowListener.onError(billingResult.getResponseCode());
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            // When the response code is 1, the serial saved for the pending sku is dropped and pendingSku is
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
                flowListener.onError(billingResult.getResponseCode());
            }
        } else {
            // Looks for the in-app serial first and the GPP serial second, by the first purchase's
            // first product id. With neither, or with a null or empty list, the serial stays ""
            // and no server task starts; for example, code 6 with in-app serial "abc" stored
            // starts the task with 6 and "abc".
            String serialId = "";
            if (purchaseHistory != null && !purchaseHistory.isEmpty()) {
                if (store.getSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)) != null) {
                    serialId = store.getSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
                } else if (store.getGppSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)) != null) {
                    serialId = store.getGppSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
                }
            }
            showErrorToast(billingResult.getResponseCode(), serialId);
            if (flowListener != null) {
                flowListener.onError(billingResult.getResponseCode());
            }
        }
    }

    /**
     * purchaseHistory must be non-empty, as its first purchase supplies the keys. A missing serial
     * or a zero sale item id ends the method with no task and no listener call.
     */
    public void handleSubscriptionPurchase(List purchaseHistory) {
        String subscriptionSerialId = this.store.getSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
        int saleItemId = this.store.getSaleItemId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
        if (!TextUtils.isEmpty(subscriptionSerialId) && saleItemId != 0) {
            // The task receives the stored serial, the client, the purchase list and the sale item
            // id, and reports back through the listener below.
            new SubscriptionRestoreTask(
                    activity,
                    2000,
                    this.store.getSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)),
                    this.billingClient,
                    purchaseHistory,
                    saleItemId,
                    new SubscriptionRestoreTask.Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(int statusCode, String subsTitle, String subsDate, String subsSerialID) {
                            // The stored serial, sale item id and error list are cleared on every
                            // result, whatever statusCode is, before onVerified gets the title,
                            // date and serial.
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).getOrderId(), statusCode);
                            store.clearSubsSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
                            store.clearSaleItemId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
                            store.clearErrorSubsPurchase((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0));
                            if (flowListener != null) {
                                flowListener.onVerified(statusCode, subsTitle, subsDate, subsSerialID);
                            }
                        }

                        @Override
                        public void onDone() {
                        }

                        @Override
                        public void onFailure(int statusCode, Purchase purchase) {
                            // The stored records are kept on failure, and dataChanged asks the
                            // Android backup service to schedule a backup of the app's data.
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, purchase.getOrderId(), statusCode);
                            new BackupManager(activity).dataChanged();
                            if (flowListener != null) {
                                flowListener.onServerError(statusCode, purchase.getOrderId());
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * The serial sent to the server is picked by the flag: the GPP serial stored by onBound, or
     * the in-app serial stored by onToken, both keyed by the first purchase's first product id.
     */
    public void processPurchases(boolean isGooglePayment, List purchaseHistory) {
        new PurchaseUpdateTask(
                isGooglePayment,
                2000,
                JinFMApplication.getCurrentUserNo(),
                isGooglePayment ? store.getGppSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)) : store.getSerialId((String) ((Purchase) purchaseHistory.get(0)).getProducts().get(0)),
                billingClient,
                purchaseHistory,
                new PurchaseUpdateTask.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onPurchaseResult(int requestCode, int extraCode, Purchase purchase) {
                        // The branch is picked by ".rew" in the returned purchase's product id,
                        // not by the isGooglePayment argument; ".rew" products report points and
                        // clear the GPP records, others clear the in-app records.
                        logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).getOrderId(), requestCode);
                        if (((String) purchase.getProducts().get(0)).contains(".rew")) {
                            reportPoints((String) purchase.getProducts().get(0));
                            store.clearGppSerialId((String) purchase.getProducts().get(0));
                            store.clearGppErrorPurchase((String) purchase.getProducts().get(0));
                            if (flowListener != null) {
                                flowListener.onPurchaseCompleted(true, requestCode, extraCode, purchase);
                            }
                        } else {
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).getOrderId(), requestCode);
                            store.clearSerialId((String) purchase.getProducts().get(0));
                            store.clearErrorPurchase((String) purchase.getProducts().get(0));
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
                        // Requests a backup before branching, so the records kept on failure are
                        // included.
                        new BackupManager(activity).dataChanged();
                        // Code 4005 is passed to consumePurchase, with the GPP flag taken from
                        // ".rew" in the product id. handleConsumeResult then clears the stored
                        // entries once the response code is 0. Every other code goes to onPurchaseFailed, and
                        // the entries remain.
                        if (requestCode == 4005) {
                            consumePurchase(((String) purchase.getProducts().get(0)).contains(".rew"), purchase);
                        } else {
                            logTransactionEvent(GaEvent.EventName.TransactionReturnServer, ((Purchase) purchaseHistory.get(0)).getOrderId(), requestCode);
                            if (flowListener != null) {
                                flowListener.onPurchaseFailed(((String) purchase.getProducts().get(0)).contains(".rew"), requestCode, purchase);
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Does nothing unless the client exists, isReady() is true and purchase is non-null. In that case no
     * listener is called.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (billingClient != null && billingClient.isReady() && purchase != null) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The callback passes the same purchase to handleAcknowledgeResult, which uses its
            // first product id as the key.
            billingClient.acknowledgePurchase(params, billingResult -> handleAcknowledgeResult(purchase, billingResult));
        }
    }

    /**
     * Uses the same guard as acknowledgePurchase: without a ready client or a purchase, nothing is
     * consumed and no listener is called. The flag is passed through to handleConsumeResult to
     * choose which records to clear.
     */
    public void consumePurchase(boolean isGooglePayment, Purchase purchase) {
        if (billingClient != null && billingClient.isReady() && purchase != null) {
            com.android.billingclient.api.ConsumeParams params = com.android.billingclient.api.ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(params, (billingResult, token) -> handleConsumeResult(isGooglePayment, purchase, billingResult, token));
        }
    }

    public void endConnection() {
        // Closes the connection of the client built in the constructor; after this isReady()
        // reports false.
        billingClient.endConnection();
    }

    /**
     * Builds one QueryProductDetailsParams.Product entry of the given type per stored price item. An empty store gives an empty
     * list.
     */
    public List buildInAppProductList(String productType) {
        List list = new ArrayList();
        List<IabPriceItem> itemList = store.getPriceItems();
        for (int i = 0; i < itemList.size(); i++) {
            list.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(
                                    itemList.get(i).getPaymentId()
                            )
                            .setProductType(productType)
                            .build()
            );
        }
        return list;
    }

    /**
     * Uses the channel list that LocalCacheStore holds for areaCode; a null list gives an empty
     * result instead of an exception.
     */
    public List buildSubscriptionProductList(String productType, int areaCode) {
        List list = new ArrayList();
        List<IabPriceItem> itemList = new LocalCacheStore().getAreaChannels(areaCode);
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                list.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(
                                        itemList.get(i).getPaymentId()
                                )
                                .setProductType(productType)
                                .build()
                );
            }
        }
        return list;
    }

    /**
     * Connects through startConnection() first when isReady() is false. Every outcome goes to queryListener, which
     * must be set, and the disconnection callback reports onFailure.
     */
    public void queryPurchases(final String skuType) {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(skuType)
                        .build();
                billingClient.queryPurchasesAsync(
                        params,
                        (billingResult, list) -> handleQueryResult(skuType, billingResult, list)
                );
            } else {
                billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                    // Same branching as handleQueryResult, used on the reconnect path.
                    private void queryResult(String skuType, com.android.billingclient.api.BillingResult billingResult, List list) {
                        if (billingResult.getResponseCode() == 0) {
                            queryListener.onSuccess(skuType, list);
                        } else {
                            queryListener.onFailure();
                        }
                    }

                    @Override
                    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                        // The setup response code is not checked here; the purchase query's own
                        // response code decides between onSuccess and onFailure.
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                .setProductType(skuType)
                                .build();
                        billingClient.queryPurchasesAsync(
                                params,
                                (billingResult1, list) -> queryResult(skuType, billingResult1, list)
                        );
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        queryListener.onFailure();
                    }
                });
            }
        }
    }

    /**
     * Receives results of queryPurchases; onSuccess gets the requested product type and the
     * unfiltered purchase list.
     */
    public interface PurchaseQueryListener {
        void onSuccess(String skuType, List purchases);

        void onFailure();
    }

    public interface PurchaseFlowListener {
        /**
         * extraCode is -1 on the consume path and the task's value after server verification;
         * isGooglePay marks the GPP or ".rew" path.
         */
        void onPurchaseCompleted(boolean isGooglePay, int responseCode, int extraCode, Purchase purchase);
        void onPurchaseFailed(boolean isGooglePay, int responseCode, Purchase purchase);
        void onPurchasesRestored(int responseCode, List purchases);
        /**
         * Two callers fill these differently: handleAcknowledgeResult passes the purchase token,
         * product id and order id, while handleSubscriptionPurchase passes title, date and serial.
         */
        void onVerified(int code, String verifyResult, String expiresDate, String purchaseId);
        void onServerError(int responseCode, String purchaseId);
        void onStart();
        void onError(int code);
    }

    public interface SetupCallback {
        /**
         * Only ever receives 0; failed setups are reported through onDisconnected.
         */
        void onSetupResult(int responseCode);
        void onDisconnected();
    }
}
