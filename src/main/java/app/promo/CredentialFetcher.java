/*
 * Requests the signed-in user's credential from the server and, on a 200 reply, decrypts its data
 * field on a worker thread and replaces the current user with a merged copy. fetchCredential makes
 * no request when no user is signed in. Otherwise it enqueues an asynchronous Retrofit call whose
 * callbacks go either to parseResponse or to the listener's onFailure. parseResponse passes the
 * decrypted bind_type to onBindResult only when bindInfo was true, and reports any read, parse or
 * decrypt error as onFailure. The listener is optional, and every callback checks it for null.
 */
package app.promo;

import app.auth.AwsKmsCipher;

import app.member.MemberUser;

import app.api.RetrofitProvider;

import android.os.Handler;
import android.os.Looper;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CredentialFetcher {

    /**
     * Receives the outcome; when null, results are dropped and only the user update still happens.
     */
    private final CredentialListener listener;

    public CredentialFetcher(CredentialListener listener) {
        this.listener = listener;
    }

    /**
     * bindInfo only decides whether a successful result reaches onBindResult; the current user is
     * updated either way.
     */
    public void fetchCredential(final boolean bindInfo) {
        // With no signed-in user there is no id token to send, so nothing is requested and the
        // listener is not called.
        if (JinFMApplication.getCurrentUser() == null)
            return;

        String baseUrl = "https://prod.service.example/ear";
        // The client is built with an empty base, so the endpoint is passed as a full URL on the
        // call itself.
        ApiService.ApiReference webAPIService = RetrofitProvider.create("").create(ApiService.ApiReference.class);
        // Sends the current user's id token and the app's installation id along with the request.
        Call<ResponseBody> call = webAPIService.getCredential(baseUrl + "/public/api/mobile/v1/credentials", JinFMApplication.getCurrentUser().getIdToken(), JinFMApplication.getInstance().getInstallationId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // is reported as a failure without reading the body.
                if (response.code() == 200) {
                    parseResponse(response, bindInfo);
                } else {
                    if (listener != null)
                        listener.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    // The "data" field is encrypted; decrypt it and merge it into the current user.
    private void parseResponse(final Response response, final boolean bindInfo) {
        // The blocking body read and the decrypt run on a new thread, not on the thread that
        // delivered the response.
        new Thread() {
            @Override
            public void run() {
                // The catch block returns, so this is always assigned when it is read after the
                // try.
                int bindType;
                // Any error in this block, such as an unreadable body, non-JSON text or a failed
                // decrypt, ends in the catch below and leaves the user unchanged.
                try {
                    AwsKmsCipher awsKmsCipher = new AwsKmsCipher(JinFMApplication.getInstance(), "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment");
                    ResponseBody responseBody = (ResponseBody) response.body();
                    JSONObject resJSON = new JSONObject(responseBody.string());
                    // The decrypted text must itself parse as a JSON object, or the catch below
                    // runs.
                    String encryptStr = resJSON.optString("data");
                    JSONObject data = new JSONObject(awsKmsCipher.decrypt(encryptStr));
                    // Member id, token and its time stamp and the UDN data are kept from the
                    // current user. Only the profile fields, points and bind_type come from the
                    // decrypted data. Missing ints become 0.
                    JinFMApplication.updateUser(new MemberUser(
                            JinFMApplication.getCurrentUser().getUid(),
                            data.optString("source_id"),
                            data.optInt("type"),
                            data.optString("account"),
                            data.optString("nickname"),
                            data.optString("avatar"),
                            JinFMApplication.getCurrentUser().getIdToken(),
                            JinFMApplication.getCurrentUser().getTokenTimeStamp(),
                            data.optString("email"),
                            data.optString("sns_account"),
                            data.optInt("points"),
                            JinFMApplication.getCurrentUser().getUm2(),
                            JinFMApplication.getCurrentUser().getCookie(),
                            JinFMApplication.getCurrentUser().getUdnAccount(),
                            JinFMApplication.getCurrentUser().getUdnEmail(),
                            JinFMApplication.getCurrentUser().getUdnTapFrom(),
                            data.optInt("bind_type")
                    ));
                    // Read again from the decrypted object so it can be handed to the listener
                    // after the try block.
                    bindType = data.optInt("bind_type");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reported on the main thread, as the request's own failures are.
                    if (listener != null)
                        new Handler(Looper.getMainLooper()).post(listener::onFailure);
                    return;
                }
                // Unlike the failure path, this callback runs directly on the worker thread, so a
                // listener that touches views must switch threads itself.
                if (listener != null && bindInfo)
                    listener.onBindResult(bindType);
            }
        }.start();
    }

}
