/*
 * Fetches one member's data either from the local MemberDBHelper row or from the member-data API,
 * and hands the resulting MemberData, or null, to the listener. The local flag chooses the path.
 * On the remote path, getPublicKeyHelper supplies an RSA public key and its id. The request JSON
 * is encrypted with a fresh AES key, and that key is wrapped with RSA. The data, key and id are
 * POSTed with OkHttp, and the first entry of the result array becomes the MemberData.
 * udn_mobile_official_api switches the endpoint and the key source to their test variants
 * together. Any exception leaves the result null.
 */
package com.galmebex.tools.snslogin.member;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.encrypt.AES;
import com.galmebex.tools.snslogin.encrypt.Des;
import com.galmebex.tools.snslogin.encrypt.RSA;
import com.galmebex.tools.snslogin.lambda.getPublicKeyHelper;
import com.galmebex.tools.snslogin.sqlite.MemberDBHelper;

import java.net.URL;
import java.security.interfaces.RSAPublicKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GetMemberDataTask extends AsyncTask<String,Void,MemberData> {

    public interface ResultListener
    {
        void onFinished(MemberData data);
    }

    /**
     * Needed both by MemberDBHelper and by getPublicKeyHelper.
     */
    private Context mContext;
    private String AWS_Cognito_ID;
    private ResultListener mListener;
    /**
     * Fixed at construction. true reads the local database, false calls the API.
     */
    private boolean localData = false;
    private MemberDBHelper memberDBHelper;

    public GetMemberDataTask(Context context , String AWS_Cognito , boolean local)
    {
        mContext = context;
        AWS_Cognito_ID = AWS_Cognito;
        localData = local;
        memberDBHelper = new MemberDBHelper(mContext);
    }

    /**
     * Hybrid encryption. The plaintext is encrypted with a new AES key, and only that key is
     * encrypted with RSA. Returns a JSON object with "key" and "data" in Base64, or null on any
     * failure. NO_PADDING|NO_WRAP gives one line with no '=': a 20-byte value becomes 27
     * characters instead of 28.
     */
    private JSONObject RSA_AES_ENCRYPT(String rsa_Key , String plainText)
    {
        JSONObject flowObj;
        try
        {
            // A new key for every call. The same aes_Key.getBytes() serves as the AES key and as
            // the RSA payload, so the receiver recovers the exact key bytes.
            String aes_Key = AES.generateKeyString();
            RSAPublicKey publicKey = RSA.loadPublicKey(rsa_Key);
            byte[] user_aes_data = AES.encrypt(plainText.getBytes(),aes_Key.getBytes());
            byte[] user_rsa_key = RSA.encryptByPublicKey(aes_Key.getBytes(),publicKey);

            flowObj = new JSONObject();
            flowObj.put("key", Base64.encodeToString(user_rsa_key, Base64.NO_PADDING | Base64.NO_WRAP));
            flowObj.put("data", Base64.encodeToString(user_aes_data, Base64.NO_PADDING | Base64.NO_WRAP));

            return flowObj;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void setResultListener(ResultListener listener) {
        mListener = listener;
    }

    @Override
    protected MemberData doInBackground(String... strings) {

        MemberData memberData = null;
        try
        {
            if(localData)
            {
                // execute() must be given the number as its first argument. With none, indexing
                // throws, and the task returns null.
                String mNumber = strings[0];
                Cursor memberCursor = memberDBHelper.getMemberData(mNumber);
                if(memberCursor.moveToFirst() && memberCursor.getCount() != 0)
                {
                    // Only um2 is passed through Des.decode. Every other column goes into
                    // MemberData exactly as stored.
                    String um2 = Des.decode(memberCursor.getString(memberCursor.getColumnIndexOrThrow("um2")));
                    String member_id = memberCursor.getString(memberCursor.getColumnIndexOrThrow("member_id"));
                    String device_id = memberCursor.getString(memberCursor.getColumnIndexOrThrow("device_id"));
                    String big_udn_id = memberCursor.getString(memberCursor.getColumnIndexOrThrow("big_udn_id"));
                    String sns_type = memberCursor.getString(memberCursor.getColumnIndexOrThrow("sns_type"));
                    String sns_account = memberCursor.getString(memberCursor.getColumnIndexOrThrow("sns_account"));
                    String token_for_business = memberCursor.getString(memberCursor.getColumnIndexOrThrow("token_for_business"));
                    String account_number = memberCursor.getString(memberCursor.getColumnIndexOrThrow("account_number"));
                    String name = memberCursor.getString(memberCursor.getColumnIndexOrThrow("name"));
                    String link = memberCursor.getString(memberCursor.getColumnIndexOrThrow("link"));
                    String profile_picture = memberCursor.getString(memberCursor.getColumnIndexOrThrow("profile_picture"));
                    String email = memberCursor.getString(memberCursor.getColumnIndexOrThrow("email"));
                    String mobile_number = memberCursor.getString(memberCursor.getColumnIndexOrThrow("mobile_number"));
                    String birthday = memberCursor.getString(memberCursor.getColumnIndexOrThrow("birthday"));
                    String gender = memberCursor.getString(memberCursor.getColumnIndexOrThrow("gender"));
                    String last_app = memberCursor.getString(memberCursor.getColumnIndexOrThrow("last_app"));
                    String old_member_id = memberCursor.getString(memberCursor.getColumnIndexOrThrow("old_member_id"));
                    String location = memberCursor.getString(memberCursor.getColumnIndexOrThrow("location"));
                    String device_type = memberCursor.getString(memberCursor.getColumnIndexOrThrow("device_type"));
                    // The arguments are positional and must follow MemberData's constructor order
                    // exactly.
                    memberData = new MemberData(um2 , member_id , device_id , big_udn_id , sns_type , sns_account , token_for_business ,
                            account_number , name , link , profile_picture , email , mobile_number , birthday , gender , last_app , old_member_id
                            , location , device_type);
                }
                memberCursor.close();
            }
            else
            {
                URL api_url = new URL(PublicVariable.udn_get_member_data_api);
                // The test endpoint is chosen when the official flag is false. The key source
                // below uses the same flag, so key and endpoint stay paired.
                if(!PublicVariable.udn_mobile_official_api)
                    api_url = new URL(PublicVariable.udn_get_member_data_api_test);
                String mNumber = strings[0];
                JSONObject encrypt_data = new JSONObject();
                // The encrypted payload is the JSON {"value1": number}.
                encrypt_data.put("value1",mNumber);
                getPublicKeyHelper getPublicKeyHelper = new getPublicKeyHelper(mContext,AWS_Cognito_ID);
                JSONObject rsaTempJSON;
                // The reply must contain "key" and "id". A missing field throws and gives null.
                if(!PublicVariable.udn_mobile_official_api)
                    rsaTempJSON = getPublicKeyHelper.getPublicKeyTest();
                else
                    rsaTempJSON = getPublicKeyHelper.getPublicKey();

                JSONObject flowObj = RSA_AES_ENCRYPT(rsaTempJSON.getString("key"),encrypt_data.toString());
                // An encryption failure returns null before any network request is made.
                if(flowObj == null)
                    return null;
                OkHttpClient okHttpClient = new OkHttpClient();
                okhttp3.RequestBody formBody = new FormBody.Builder()
                        .add("data", flowObj.getString("data"))
                        .add("key", flowObj.getString("key"))
                        .add("id", String.valueOf(rsaTempJSON.getInt("id")))
                        .build();
                Request postRequest = new Request.Builder().url(api_url).post(formBody).build();
                // A synchronous call, which is allowed here because doInBackground runs off the
                // main thread.
                Response postResponse = okHttpClient.newCall(postRequest).execute();
                // A body that is not a JSON object throws JSONException, which leaves the result
                // null.
                JSONObject memberDataJSON = new JSONObject(postResponse.body().string());
                // getString coerces values, so a numeric 200 and the string "200" both match. An
                // empty result array also leaves memberData null.
                if(memberDataJSON.has("status") && memberDataJSON.getString("status").equals("200") && memberDataJSON.has("result") && memberDataJSON.getJSONArray("result").length() != 0)
                {
                    // Only the first result entry is used. um2 is null, device_id comes from
                    // Build.SERIAL, and device_type is always "Android". A missing key throws
                    // before the assignment, so memberData stays null.
                    memberData = new MemberData(null,memberDataJSON.getJSONArray("result").getJSONObject(0).getString("member_id") , Build.SERIAL , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("big_udn_id") , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("sns_type") , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("sns_account") ,
                            memberDataJSON.getJSONArray("result").getJSONObject(0).getString("token_for_business"), memberDataJSON.getJSONArray("result").getJSONObject(0).getString("account_number") , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("name") ,
                            memberDataJSON.getJSONArray("result").getJSONObject(0).getString("link"), memberDataJSON.getJSONArray("result").getJSONObject(0).getString("profile_picture") , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("email") ,
                            memberDataJSON.getJSONArray("result").getJSONObject(0).getString("mobile_number"), memberDataJSON.getJSONArray("result").getJSONObject(0).getString("birthday") ,memberDataJSON.getJSONArray("result").getJSONObject(0).getString("gender") ,
                            memberDataJSON.getJSONArray("result").getJSONObject(0).getString("last_app") , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("old_member_id") , memberDataJSON.getJSONArray("result").getJSONObject(0).getString("location") , "Android");
                }
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // null for a missing local row, a rejected reply, or any exception along the way.
        return memberData;
    }

    @Override
    protected void onPostExecute(MemberData data) {
        super.onPostExecute(data);
        // The listener is optional and runs on the main thread.
        if(mListener != null)
            mListener.onFinished(data);

    }
}
