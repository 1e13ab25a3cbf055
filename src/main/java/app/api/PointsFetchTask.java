/*
 * Submits a product request through the payment facade's getProperties on an AsyncTask worker
 * thread, then refreshes the user's point balance from the credentials endpoint in the same way as
 * the coupon task. The balance step decrypts the data field of a 200 response with a cipher built
 * on the stored Context, updates the application's points and refreshes remote config; other
 * statuses only close the response. Any exception in either step makes doInBackground return null.
 * onPreExecute and onPostExecute call the listener without a null check, so setCallback must come
 * before execute, and requestCode is echoed back so one listener can tell several tasks apart.
 */
package app.api;

import app.auth.AwsKmsCipher;
import app.member.PaymentEndpointFacade;
import payment.result.PurchaseProductResult;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.JinFMApplication;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PointsFetchTask extends AsyncTask<Void, Void, PurchaseProductResult> {
    private final String accountKey;
    private final int kind;
    private final String name;
    private final Context context;
    private final int count;
    private final int requestCode;
    private RentTaskListener callback;
    private String token;

    public PointsFetchTask(Context context, String accountKey, int kind, String name, int count, int requestCode,
                           String token) {
        this.context = context;
        this.accountKey = accountKey;
        this.kind = kind;
        this.name = name;
        this.count = count;
        this.requestCode = requestCode;
        this.token = token;
    }

    @Override
    protected PurchaseProductResult doInBackground(Void... voids) {
        try {
            PaymentEndpointFacade facade = new PaymentEndpointFacade(JinFMApplication.getInstance(),
                    "Bundle_API_Prod",
                    "Aws_New_Identity_Id_Environment");
            // Normalised in place so getProperties never gets a null token; the field keeps the
            // empty string afterwards.
            if (token == null) token = "";
            PurchaseProductResult result = facade.getProperties(accountKey, kind, name, requestCode, count, token);
            Call secondCall = new OkHttpClient().newCall(
                    new Request.Builder()
                            .url("https://prod.service.example/ear/public/api/mobile/v1/credentials")
                            .addHeader("Authorization", JinFMApplication.getCurrentUser().getIdToken())
                            .addHeader("Device-id", JinFMApplication.getInstance()
                                    .getInstallationId())
                            .get().build());
            // Execute on calling thread
            Response secondResponse = FirebasePerfOkHttpClient.execute(secondCall);
            if (secondResponse.code() == 200) {
                AwsKmsCipher cipher = new AwsKmsCipher(context,
                        "Bundle_API_Prod",
                        "Aws_Old_Identity_Id_Environment");

                JSONObject data = new JSONObject(
                        secondResponse.body() != null ? secondResponse.body().string() : "");
                // optString yields an empty string when the data key is missing, so the cipher
                // sees empty input rather than null.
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
        // Always execute onStart!
        callback.onStart();
    }

    @Override
    protected void onPostExecute(PurchaseProductResult result) {
        super.onPostExecute(result);
        if (result != null) {
            // Both codes come from the facade result; the balance refresh does not alter them.
            callback.onSuccess(requestCode, result.getInfoCode(), result.getCouponStatusCode());
        } else {
            // A null result has no info code, so -1 is passed; the failure may come from either
            // the product request or the balance refresh.
            callback.onError(requestCode, -1);
        }
    }

    public void setCallback(RentTaskListener callback) {
        this.callback = callback;
    }

    public interface RentTaskListener {
        void onStart();

        void onSuccess(int requestCode, int infoCode, int couponStatusCode);

        void onError(int requestCode, int infoCode);
    }
}
