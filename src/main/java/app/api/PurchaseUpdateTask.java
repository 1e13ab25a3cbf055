/*
 * Drives three billing steps chosen by the action code given at construction, each run on an
 * AsyncTask worker thread and reported through one of two listener interfaces. Action 1000 obtains
 * a purchase serial, reusing one saved in SettingsStore when earlier failed purchases exist and
 * otherwise requesting a new one from the payment facade, and hands it to Callback. Action 2000
 * verifies each billing-library purchase with the server, updates points and consumes verified
 * purchases through the BillingClient, reporting to Listener; action 3000 posts a status update
 * for a request type and only logs the result. The shared succeeded flag is returned from
 * doInBackground and onPostExecute turns it into the final success or failure call for actions
 * 1000 and 2000. The three constructors match the fields read by actions 1000, 3000 and 2000
 * respectively.
 */
package app.api;

import app.auth.BindState;
import app.member.PaymentEndpointFacade;
import payment.result.PurchaseUpdateResult;
import payment.result.PurchaseVerifyResult;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.IabPriceItem;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public class PurchaseUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private final int action;
    private final String memberId;
    private String token;
    private int requestType;
    /**
     * Holds the info code of the last verified purchase in action 2000, so onFailure reports the
     * code of the final purchase in the list.
     */
    private int resultCode;
    private boolean bindMode;
    private BillingClient billingClient;
    private List purchases;
    private String accountId;
    /**
     * Set to each purchase as the loop reaches it; after the loop it is the last purchase, which
     * onPostExecute passes to onFailure.
     */
    private Purchase currentPurchase;
    /**
     * Created lazily on first use by findPrice or doInBackground.
     */
    private SettingsStore store;
    /**
     * Starts false and is only ever set to true, so in action 2000 one verified purchase makes the
     * whole run succeed.
     */
    private boolean succeeded = false;

    private Listener listener;
    private Callback callback;

    public PurchaseUpdateTask(boolean bindMode, int action, String memberId, String accountId, Callback callback) {
        this.bindMode = bindMode;
        this.action = action;
        this.memberId = memberId;
        this.accountId = accountId;
        this.callback = callback;
    }

    public PurchaseUpdateTask(int action, String memberId, String token, int requestType) {
        this.action = action;
        this.memberId = memberId;
        this.token = token;
        this.requestType = requestType;
    }

    public PurchaseUpdateTask(boolean bindMode, int action, String memberId, String token, BillingClient billingClient, List purchases, Listener listener) {
        this.bindMode = bindMode;
        this.action = action;
        this.memberId = memberId;
        this.token = token;
        this.billingClient = billingClient;
        this.purchases = purchases;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only the purchase-verification action has a start notification; actions 1000 and 3000
        // report nothing here.
        if (action == 2000) {
            if (listener != null) listener.onStart();
        }
    }

    /**
     * Returns the points configured for a product id: type 1 searches getGppItems, any other type
     * getPriceItems, and the first matching payment id wins. For example, if getPriceItems holds a
     * (100 points) and b (300 points), findPrice(0, "b") returns 300 and findPrice(0, "c") returns
     * 0.
     */
    private int findPrice(int type, String productId) {
        if (store == null) store = new SettingsStore(JinFMApplication.getInstance());
        List iabItems;

        if (type == 1) {
            iabItems = store.getGppItems();
        } else {
            iabItems = store.getPriceItems();
        }
        for (int i = 0; i < iabItems.size(); i++) {
            if (((IabPriceItem) iabItems.get(i)).getPaymentId().equals(productId)) {
                return ((IabPriceItem) iabItems.get(i)).getPoints();
            }
        }
        return 0;
    }

    /**
     * Runs when consumeAsync completes; only an OK consume result is forwarded to the listener
     * with the coupon status from the verification, other results produce no call. The fourth
     * parameter receives the purchase token that consumeAsync passes back.
     */
    private void onPurchaseAcknowledged(PurchaseVerifyResult result, Purchase purchase, BillingResult acknowledgeResult,
                                        String persCouponTitle) {
        if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onPurchaseResult(BillingClient.BillingResponseCode.OK, result.getCouponStatusCode(), purchase);
        }
    }

    /**
     * Maps a request code to a server action code and posts it with the serial id and memo for the
     * signed-in user; with no user id it returns null without a request. For example, 3 becomes
     * 2003 and -2 becomes 2019, while 2 or any unlisted code falls through to 2002.
     */
    private PurchaseUpdateResult queryInfo(int requestCode, String serialId, String memo)
            throws UnsupportedEncodingException, JSONException {
        PaymentEndpointFacade facade = new PaymentEndpointFacade(JinFMApplication.getInstance(),
                "Bundle_API_Prod",
                "Aws_New_Identity_Id_Environment");
        if (JinFMApplication.getCurrentUser().getUid() != null) {
            int actionCode;
            switch (requestCode) {
                case 1:
                    actionCode = 2001;
                    break;
                case 3:
                    actionCode = 2003;
                    break;
                case 4:
                    actionCode = 2004;
                    break;
                case 5:
                    actionCode = 2005;
                    break;
                case 6:
                    actionCode = 2006;
                    break;
                case 7:
                    actionCode = 2007;
                    break;
                case 8:
                    actionCode = 2008;
                    break;
                case -1:
                    actionCode = 2018;
                    break;
                case -2:
                    actionCode = 2019;
                    break;
                case -3:
                    actionCode = 2020;
                    break;
                default:
                    actionCode = 2002;
            }
            return facade.updatePurchaseStatus(JinFMApplication.getCurrentUser().getUid(), serialId, memo, actionCode);
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (store == null)
                store = new SettingsStore(JinFMApplication.getInstance());
            switch (action) {
                case 1000: {
                    // Failed purchases and the saved serial come from the Gpp or regular store
                    // records according to bindMode; a null list means no earlier failure is
                    // pending.
                    List failedPurchases = bindMode ? store.getGppErrorPurchases(accountId) : store.getErrorPurchases(accountId);
                    String savedToken = bindMode ? store.getGppSerialId(accountId) : store.getSerialId(accountId);
                    //初始化
                    if (failedPurchases == null) {
                        // With no pending failures, any saved serial for the account is discarded
                        // before a new one is requested.
                        if (!TextUtils.isEmpty(savedToken)) {
                            if (bindMode) {
                                store.clearGppSerialId(accountId);
                            } else {
                                store.clearSerialId(accountId);
                            }
                        }
                        PurchaseUpdateResult purchaseUpdateResult = null;
                        PaymentEndpointFacade facade = new PaymentEndpointFacade(JinFMApplication.getInstance(),
                                "Bundle_API_Prod",
                                "Aws_New_Identity_Id_Environment");

                        // At most two initPurchase calls: the first always runs, the second only
                        // when the first returned an empty serial id; a non-empty serial ends the
                        // loop.
                        for (int i = 0; i < 2; i++) {
                            if (purchaseUpdateResult == null) {
                                purchaseUpdateResult = facade.initPurchase(JinFMApplication.getCurrentUser().getUid(), memberId);
                            } else if (TextUtils.isEmpty(purchaseUpdateResult.getSerialId())) {
                                purchaseUpdateResult = facade.initPurchase(JinFMApplication.getCurrentUser().getUid(), memberId);
                            }
                            if (!TextUtils.isEmpty(purchaseUpdateResult.getSerialId())) {
                                break;
                            }
                        }

                        // Callbacks here run on the worker thread; onPostExecute later adds
                        // onSuccess or onError(2002) on the UI thread, so a 4003 error here is
                        // followed by a 2002 error there.
                        if (callback != null) {
                            if (!TextUtils.isEmpty(purchaseUpdateResult.getSerialId())) {
                                if (bindMode) {
                                    callback.onBound(accountId, purchaseUpdateResult.getSerialId());
                                } else {
                                    callback.onToken(purchaseUpdateResult.getSerialId());
                                }
                                succeeded = true;
                            } else {
                                callback.onError(4003, "");
                            }
                        }
                    } else {
                        // With pending failures the saved serial is handed back instead of
                        // requesting a new one; if none is saved, the error is reported and both
                        // records for the account are cleared.
                        if (TextUtils.isEmpty(savedToken)) {
                            callback.onError(4003, "");
                            if (bindMode) {
                                store.clearGppSerialId(accountId);
                                store.clearGppErrorPurchase(accountId);
                            } else {
                                store.clearSerialId(accountId);
                                store.clearErrorPurchase(accountId);
                            }
                        } else {
                            if (bindMode) {
                                callback.onBound(accountId, savedToken);
                            } else {
                                callback.onToken(savedToken);
                            }
                            succeeded = true;
                        }
                    }
                    break;
                }
                case 2000: {
                    PaymentEndpointFacade facade = new PaymentEndpointFacade(JinFMApplication.getInstance(),
                            "Bundle_API_Prod",
                            "Aws_New_Identity_Id_Environment");
                    // Purchases are handled one by one; a rejected purchase does not stop the
                    // loop, but an exception ends it and skips the rest.
                    for (Object o : purchases) {
                        Purchase purchase = (Purchase) o;
                        currentPurchase = purchase;
                        // The first argument is "3" in bindMode and "2" otherwise, the points come
                        // from findPrice on the first product id using the matching list, and the
                        // last flag is true only when the user's bind type equals BindState.BIND.
                        PurchaseVerifyResult verifyResult = facade.verifyPurchase(
                                bindMode ? "3" : "2",
                                purchase.getOrderId(),
                                purchase.getPurchaseToken(),
                                (String) purchase.getProducts().get(0),
                                token,
                                JinFMApplication.getCurrentUser().getUid(),
                                memberId,
                                bindMode ? findPrice(1, (String) purchase.getProducts().get(0)) : findPrice(0,
                                        (String) purchase.getProducts().get(0)),
                                JinFMApplication.getCurrentUser().getBindType() != null && JinFMApplication.getCurrentUser().getBindType() == BindState.BIND.getValue());

                        resultCode = verifyResult.getInfoCode();
                        // Only info code 1000 counts as verified; then the server's total is
                        // stored, remote config refreshed and the purchase consumed.
                        if (verifyResult.getInfoCode() == 1000) {
                            succeeded = true;
                            JinFMApplication.updateUserPoints(verifyResult.getTotalPoints());
                            JinFMApplication.getInstance().getUserService().fetchRemoteConfig();
                            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            // consumeAsync does not wait for the consume to finish; its outcome
                            // arrives later through the lambda.
                            billingClient.consumeAsync(params,
                                    (responseCode, purchaseToken) -> onPurchaseAcknowledged(verifyResult, purchase, responseCode, purchaseToken));
                        }
                    }
                    break;
                }
                case 3000: {
                    try {
                        // memberId is sent as the serial id and token as the memo, matching the
                        // queryInfo parameters.
                        PurchaseUpdateResult purchaseUpdateResult = queryInfo(requestType, memberId, token);
                        if (purchaseUpdateResult != null) {
                            Log.d("PurchaseUpdate", "infoCode: " + purchaseUpdateResult.getInfoCode());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after an exception, so work that succeeded before a failure still counts.
        return succeeded;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Action 3000 gets no completion call.
        if (action == 1000) {
            if (success) {
                if (callback != null) callback.onSuccess();
            } else {
                if (callback != null) callback.onError(2002, "");
            }
        } else if (action == 2000) {
            if (listener != null) {
                if (!success) {
                    listener.onFailure(resultCode, currentPurchase);
                } else {
                    listener.onDone();
                }
            }
        }
    }

    public interface Listener {
        void onStart();

        void onPurchaseResult(int resultCode, int couponStatus, Purchase purchase);

        void onDone();

        void onFailure(int resultCode, Purchase purchase);
    }

    public interface Callback {
        void onSuccess();

        void onError(int resultCode, String reason);

        void onToken(String token);

        void onBound(String memId, String token);
    }
}
