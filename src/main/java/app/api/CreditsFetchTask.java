/*
 * Runs a coupon exchange for the signed-in user on an AsyncTask worker thread, then refreshes the
 * user's point balance from a credentials endpoint. doInBackground first calls the payment
 * facade's exchangeCoupon, then issues a blocking GET carrying the user's ID token and
 * installation ID, decrypts the data field of a 200 response, stores the decoded points in the
 * application and refreshes remote config. The exchange result is returned even when the balance
 * request gets a non-200 status, but an exception in either step yields null. onPostExecute turns
 * that into onSuccess or onError on the optional listener, which must be set before execute for
 * onStart to reach it.
 */
package app.api;

import app.auth.AwsKmsCipher;
import app.member.PaymentEndpointFacade;
import payment.result.PresentGiftResult;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.JinFMApplication;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CreditsFetchTask extends AsyncTask<Void, Void, PresentGiftResult> {
    private final int appId;
    private final String accountKey;
    private final int pointsType;
    private final String memo;
    private final int mode;
    private final int flags;
    private PurchaseTaskListener callback;

    public CreditsFetchTask(int appId, String accountKey, int pointsType, String memo, int mode, int flags) {
        this.appId = appId;
        this.accountKey = accountKey;
        this.pointsType = pointsType;
        // A null memo becomes the empty string, so the facade never receives null for it;
        // valueOrDefault returns Object, hence the cast.
        this.memo = (String) Defaults.valueOrDefault(memo, "");
        this.mode = mode;
        this.flags = flags;
    }

    @Override
    protected PresentGiftResult doInBackground(Void... voids) {
        try {
            PaymentEndpointFacade facade = new PaymentEndpointFacade(JinFMApplication.getInstance(),
                    "Bundle_API_Prod",
                    "Aws_New_Identity_Id_Environment");
            PresentGiftResult result = facade.exchangeCoupon(
                    JinFMApplication.getCurrentUser().getUid(),
                    appId,
                    accountKey,
                    1,
                    pointsType, memo,
                    this.mode,
                    this.flags);

            Call secondCall = new OkHttpClient().newCall(
                    new Request.Builder()
                            .url("https://prod.service.example/ear/public/api/mobile/v1/credentials")
                            .addHeader("Authorization", JinFMApplication.getCurrentUser().getIdToken())
                            .addHeader("Device-id", JinFMApplication.getInstance()
                                    .getInstallationId())
                            .get().build());
            // Execute on calling thread
            Response secondResponse = FirebasePerfOkHttpClient.execute(secondCall);
            // Only a 200 takes the decrypt-and-update path; any other status just closes the
            // response so its connection is released.
            if (secondResponse.code() == 200) {
                AwsKmsCipher cipher = new AwsKmsCipher(JinFMApplication.getInstance(),
                        "Bundle_API_Prod",
                        "Aws_Old_Identity_Id_Environment");

                JSONObject data = new JSONObject(
                        secondResponse.body() != null ? secondResponse.body().string() : "");
                // The decrypted text must itself be JSON with an integer points key; getInt throws
                // when it is absent, again ending in null.
                JSONObject decrypted = new JSONObject(cipher.decrypt(data.optString("data")));
                JinFMApplication.updateUserPoints(decrypted.getInt("points"));
                JinFMApplication.getInstance().getUserService().fetchRemoteConfig();
            } else {
                secondResponse.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        if (callback != null) callback.onStart();
    }

    @Override
    protected void onPostExecute(PresentGiftResult result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError();
            }
        }
    }

    public void setCallback(PurchaseTaskListener listener) {
        this.callback = listener;
    }

    public interface PurchaseTaskListener {
        void onStart();

        void onSuccess(PresentGiftResult result);

        void onError();
    }
}
