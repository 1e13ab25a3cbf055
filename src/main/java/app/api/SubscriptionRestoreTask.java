/*
 * Handles subscription serial setup and subscription verification on an AsyncTask worker thread,
 * chosen by the action code given at construction. Action 1000 clears any saved subscription
 * serial and sale item when no failed subscription purchases are stored, requests a new serial
 * from the payment facade and hands it to Callback. Action 2000 sends each purchase to
 * LambdaManager.subscriptionAction, treats info codes 7000, 9108 and 9113 as accepted, refreshes
 * remote config and acknowledges purchased ones through BillingClient, reporting each to Listener.
 * doInBackground returns the shared success flag and onPostExecute delegates to handleResult,
 * which makes the final Callback or Listener call.
 */
package app.api;

import app.auth.BindState;
import app.member.PaymentEndpointFacade;
import subscription.SubscriptionFlags;
import payment.result.PurchaseUpdateResult;
import payment.result.SubscriptionResult;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.mobile.member.aws.lambda.LambdaManager;

import java.util.List;

public class SubscriptionRestoreTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final int action;
    private int quantity;
    private boolean bindMode;
    private String token;
    /**
     * Keeps the most recent failing code, from a rejected verification or a failed acknowledge,
     * and is reported by onFailure when nothing succeeded.
     */
    private int lastResponseCode;
    private BillingClient billingClient;
    private List purchases;
    private String accountId;
    private SettingsStore store;
    /**
     * Only ever set to true: in action 1000 whenever a new serial was requested, whatever the
     * outcome, and in action 2000 by any accepted purchase.
     */
    private boolean success = false;

    private Listener listener;
    private Callback callback;

    /**
     * Constructor for action 1000; the purchase list, billing client and listener stay unset.
     */
    public SubscriptionRestoreTask(Context context, boolean bindMode, int action, String accountId,
                                   Callback callback) {
        this.context = context;
        this.bindMode = bindMode;
        this.action = action;
        this.accountId = accountId;
        this.callback = callback;
    }

    /**
     * Constructor for action 2000; bindMode and accountId keep their defaults.
     */
    public SubscriptionRestoreTask(Context context, int action, String token,
                                   BillingClient billingClient, List purchases, int quantity,
                                   Listener listener) {
        this.context = context;
        this.action = action;
        this.token = token;
        this.billingClient = billingClient;
        this.purchases = purchases;
        this.quantity = quantity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (action == 2000) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Runs when acknowledgePurchase completes: OK forwards the purchase to the listener, any other
     * code is kept in lastResponseCode without changing success.
     */
    private void onAcknowledged(Purchase purchase, BillingResult acknowledgeResult) {
        if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener
                    .onResult(acknowledgeResult.getResponseCode(), purchase.getPurchaseToken(),
                            (String) purchase.getProducts().get(0), purchase.getOrderId());
        } else {
            lastResponseCode = acknowledgeResult.getResponseCode();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (store == null) {
            store = new SettingsStore(JinFMApplication.getInstance());
        }
        try {
            switch (action) {
                case 1000:
                    // When failed subscription purchases are stored for the account nothing is
                    // requested and success stays false, so handleResult reports onError(2002).
                    if (store.getErrorSubsPurchases(accountId) == null) {
                        if (!TextUtils.isEmpty(store.getSubsSerialId(accountId))) {
                            store.clearSubsSerialId(accountId);
                            store.clearSaleItemId(accountId);
                        }
                        PaymentEndpointFacade facade =
                                new PaymentEndpointFacade(JinFMApplication.getInstance(),
                                        "Bundle_API_Prod",
                                        "Aws_New_Identity_Id_Environment");
                        PurchaseUpdateResult purchaseUpdateResult =
                                facade.initPurchase(JinFMApplication.getCurrentUser().getUid(),
                                        context.getString(2131951660));

                        if (callback != null) {
                            // Only a null serial counts as failure here; an empty string is still
                            // passed on as a serial.
                            if (purchaseUpdateResult.getSerialId() != null) {
                                if (bindMode) {
                                    callback.onSuccess(purchaseUpdateResult.getSerialId());
                                } else {
                                    callback.onRestored(purchaseUpdateResult.getSerialId());
                                }
                            } else {
                                callback.onError(4003, "");
                            }
                        }
                        success = true;
                    }
                    break;
                case 2000:
                    LambdaManager manager = new LambdaManager(context);
                    for (Object o : purchases) {
                        Purchase purchase = (Purchase) o;
                        // Verify
                        SubscriptionResult result = manager
                                .subscriptionAction(
                                        "Bundle_API_Prod",
                                        purchase.getPurchaseToken(), // purchase token
                                        purchase.getOrderId(), // orderId
                                        token,
                                        JinFMApplication.getCurrentUser().getUid(), // credential
                                        context.getString(2131951660), // accountId
                                        purchase.getProducts().get(0), // productId
                                        quantity,
                                        SubscriptionFlags.flags,
                                        (JinFMApplication.getCurrentUser().getBindType() != null
                                                && JinFMApplication.getCurrentUser().getBindType()
                                                == BindState.BIND.getValue()));

                        // Any of these three codes marks the purchase as accepted; any other code
                        // is kept in lastResponseCode and the loop moves on.
                        if (result.getInfoCode() == 7000
                                || result.getInfoCode() == 9108
                                || result.getInfoCode() == 9113) {
                            success = true;
                            // State 1 is the billing library's purchased state; pending purchases
                            // are accepted but neither acknowledged nor reported.
                            if (purchase.getPurchaseState() == 1) {
                                JinFMApplication.getInstance().getUserService().fetchRemoteConfig();
                                // Unacknowledged purchases are reported from the acknowledge
                                // callback; already acknowledged ones are reported at once, on the
                                // worker thread.
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgeParams =
                                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgeParams,
                                            (responseCode) -> onAcknowledged(purchase, responseCode));
                                } else {
                                    // Already acknowledged.
                                    // call update
                                    listener
                                            .onResult(BillingClient.BillingResponseCode.OK,
                                                    purchase.getPurchaseToken(), (String) purchase.getProducts().get(0),
                                                    purchase.getOrderId());
                                }
                            }
                        } else {
                            lastResponseCode = result.getInfoCode();
                        }
                    }
                    break;
                default:
                    // Any other action is rejected, and the catch below turns this into a false
                    // result.
                    throw new IllegalStateException("Unexpected value: " + action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * For action 1000 success calls Callback.onStart and failure onError(2002); for action 2000
     * success calls onDone and failure onFailure with lastResponseCode and no purchase.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (action == 1000) {
            if (result) {
                if (callback != null) {
                    callback.onStart();
                }
            } else {
                if (callback != null) {
                    callback.onError(2002, "");
                }
            }
        } else if (action == 2000) {
            if (listener != null) {
                if (result) {
                    listener.onDone();
                } else {
                    listener.onFailure(lastResponseCode, null);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        handleResult(success);
    }

    public interface Listener {
        void onStart();

        void onResult(int infoCode, String serialId, String productId, String orderId);

        void onDone();

        void onFailure(int infoCode, Purchase purchase);
    }

    public interface Callback {
        void onStart();

        void onError(int resultCode, String reason);

        void onSuccess(String serialId);

        void onRestored(String serialId);
    }
}
