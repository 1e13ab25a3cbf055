/*
 * POSTs one email as a form field to the check-email API and reads the JSON reply to produce a
 * Boolean for the listener. What true means depends on type. For the register type, true means
 * status equals udn_check_email_not_found. For the forgot-password type, true means status equals
 * udn_check_email_already_have. The server's message, when present, is kept in a field and passed
 * to the listener together with the result. Network, HTTP and parse errors, and an unrecognized
 * type, all give false.
 */
package com.galmebex.tools.snslogin.member;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galmebex.tools.snslogin.PublicVariable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MemberEmailCheckTask  extends AsyncTask<Void,Void,Boolean>
{
    public interface CheckResultListener
    {
        void onCheckFinish(Boolean existEmail , String message);
    }

    private String email;
    /**
     * Compared with PublicVariable's two check types. Any other value skips the status check, and
     * the result is false.
     */
    private int type;
    private CheckResultListener mListener;
    /**
     * Filled in doInBackground and read by onPostExecute. It stays null when the reply has no
     * message or the request fails first.
     */
    private String message = null;

    public MemberEmailCheckTask(String check_email , int check_type)
    {
        email = check_email;
        type = check_type;
    }

    /**
     * Only has an effect if called before execute(), because doInBackground reads email once.
     */
    public void setEmail(String check_email)
    {
        email = check_email;
    }

    /**
     * Must be set before execute(), since onPostExecute calls it without a null check.
     */
    public void setLoginListener(CheckResultListener listener)
    {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {

        HttpsURLConnection connection = null;
        try
        {
            byte[] postData;
            String paramater = new StringBuilder().append("email=").append(URLEncoder.encode(String.valueOf(email), "UTF-8")).toString();
            URL api_url = new URL(PublicVariable.udn_check_email_api);
            // The cast holds only for an https URL. Any other scheme throws ClassCastException and
            // ends as false. The instrumented connection also reports the request to Firebase
            // Performance.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(api_url.openConnection());
            connection.setRequestMethod("POST");
            // Android's connection sends a POST body without it; the URLConnection contract asks for it.
            connection.setDoOutput(true);
            postData = paramater.getBytes("UTF-8");
            // The body is written before getInputStream. For an error status (400 and above),
            // getInputStream throws, and the task returns false.
            OutputStream os = connection.getOutputStream();
            os.write(postData);
            os.close();

            InputStream in = new BufferedInputStream(connection.getInputStream());
            // The 8-character buffer only sets read chunking. Lines are rejoined with '\n', which
            // JSONObject accepts as whitespace.
            BufferedReader read = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = read.readLine()) != null) {
                total.append(line).append('\n');
            }
            in.close();
            read.close();

            JSONObject responseJSON = new JSONObject(total.toString());

            // Each type accepts a different status, so the same reply can be true for one type and
            // false for the other.
            if(type == PublicVariable.udn_check_email_register_type)
            {
                if(responseJSON.has("status") && responseJSON.getString("status").equals(PublicVariable.udn_check_email_not_found))
                {
                    if(responseJSON.has("message"))
                        message = responseJSON.getString("message");
                    return true;
                }
                else
                {
                        if(responseJSON.has("message"))
                            message = responseJSON.getString("message");
                }
            }
            else if(type == PublicVariable.udn_check_email_forgot_password_type)
            {
                if(responseJSON.has("status") && responseJSON.getString("status").equals(PublicVariable.udn_check_email_already_have))
                {
                    if(responseJSON.has("message"))
                        message = responseJSON.getString("message");
                    return true;
                }
                else
                {
                    if(responseJSON.has("message"))
                        message = responseJSON.getString("message");
                }
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every exit, including the early return true, so the connection is always
            // released.
            if (connection != null)
                connection.disconnect();
        }
        // Reached on an error, an unknown type, or a status that does not match the type.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mListener.onCheckFinish(result,message);
    }
}
