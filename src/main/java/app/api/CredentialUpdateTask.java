/*
 * Sends a PATCH with a caller-supplied JSON body and a bearer token. On a 200 reply it decrypts
 * the reply's data field and copies the user fields into the Credential passed to the constructor.
 * That same object is returned and handed to OnReceiveTaskSuccess, so the caller's instance is
 * updated in place. Every other status and every I/O or JSON error yields null and
 * OnReceiveTaskFailed.
 */
package app.api;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.model.Credential;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AwsKmsCipher;

public class CredentialUpdateTask extends AsyncTask<Void, Credential, Credential> {
    private final String url,token;
    private final String body;
    /**
     * Mutated in place on success and never replaced.
     */
    private final Credential credential;
    private CredentialCallback callback;

    public CredentialUpdateTask(Credential credential, String url, String token, String body) {
        this.url = url;
        this.token = token;
        this.body = body;
        this.credential = credential;
    }

    @Override
    protected Credential doInBackground(Void... params) {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), this.body);
        Request credentialRequest = new Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer " + token)
            .patch(requestBody)
            .build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(credentialRequest));
            if (response.code() == 200) {
                JSONObject root = new JSONObject(response.body().string());
                String dataString = root.optString("data");
                AwsKmsCipher awsKmsCipher =
                    new AwsKmsCipher(JinFMApplication.getInstance(), "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment");
                String plainText = awsKmsCipher.decrypt(dataString);
                // The decrypted text must itself be a JSON object of user fields, or the
                // JSONException path returns null.
                JSONObject userInfo = new JSONObject(plainText);
                // optString and optInt fill absent fields with an empty string or 0. A partial
                // payload therefore overwrites existing values with those defaults.
                credential.setId(userInfo.optString("id"));
                credential.setAccount(userInfo.optString("account"));
                credential.setNickname(userInfo.optString("nickname"));
                credential.setAvatar(userInfo.optString("avatar"));
                credential.setSource_id(userInfo.optString("source_id"));
                credential.setType(userInfo.optInt("type"));
                credential.setEmail(userInfo.optString("email"));
                credential.setSns_account(userInfo.optString("sns_account"));
                credential.setPoints(userInfo.optInt("points"));
            } else if (response.code() == 400) {
                response.close();
                return null;
            } else if (response.code() == 401) {
                response.close();
                return null;
            } else {
                response.code();
                response.close();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return credential;
    }

    @Override
    protected void onPostExecute(Credential credential) {
        super.onPostExecute(credential);
        if (credential != null) {
            callback.OnReceiveTaskSuccess(credential);
        } else {
            callback.OnReceiveTaskFailed();
        }
    }

    public void setCallback(CredentialCallback callback) {
        this.callback = callback;
    }

    public interface CredentialCallback {
        void OnReceiveTaskStart();
        void OnReceiveTaskSuccess(Credential credential);
        void OnReceiveTaskFailed();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.OnReceiveTaskStart();
    }
}
