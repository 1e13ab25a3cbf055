/*
 * Loads the stored web-member row for one account on a background thread and hands a
 * WebMemberData, or null, to the listener on the main thread. The um2 and cookies values go
 * through SecretHelper. When isEncryptUm2 is true they are decrypted. Otherwise the raw values are
 * returned as read, and encrypted copies are written back through WebMemberDBHelper. A missing row
 * gives null, and so does any exception, such as a missing column or a failed decrypt.
 */
package com.galmebex.tools.snslogin.member;

import android.database.Cursor;
import android.os.AsyncTask;

import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper;
import com.galmebex.tools.snslogin.utils.SecretHelper;

public class GetWebMemberDataTask extends AsyncTask<String,Void,WebMemberData> {

    public interface OnGetMemberDataListener{
        void onFinished(WebMemberData data);
    }

    /**
     * Supplies the cursor, the encryption and update calls, and the context that SecretHelper
     * needs.
     */
    private WebMemberDBHelper webMemberDBHelper;
    private OnGetMemberDataListener mListener;
    private String mAccount;

    /**
     * The account is fixed here. Arguments passed to execute() are ignored by doInBackground.
     */
    public GetWebMemberDataTask(WebMemberDBHelper helper , String account)
    {
        webMemberDBHelper = helper;
        mAccount = account;
    }

    /**
     * Set this before execute(). With no listener, the result is dropped.
     */
    public void setOnGetMemberDataListener(OnGetMemberDataListener listener)
    {
        mListener = listener;
    }

    @Override
    protected WebMemberData doInBackground(String... strings) {

        Cursor memberCursor = null;
        try
        {
            WebMemberData memberData = null;
            memberCursor = webMemberDBHelper.getMemberData(mAccount);
            // An empty result makes moveToFirst false, so memberData stays null and the listener
            // receives null.
            if(memberCursor.moveToFirst() && memberCursor.getCount() != 0)
            {
                // getColumnIndexOrThrow throws IllegalArgumentException for an absent column,
                // which the catch turns into a null result.
                String encryptedUm2 = memberCursor.getString(memberCursor.getColumnIndexOrThrow("um2"));
                String encryptedCookies = memberCursor.getString(memberCursor.getColumnIndexOrThrow("cookies"));

                String umCookie_2 = null;
                String cookies = null;
                SecretHelper secretHelper = new SecretHelper(webMemberDBHelper.context);
                // This flag alone chooses between decrypting the stored values and using them raw
                // while rewriting them encrypted.
                if(secretHelper.isEncryptUm2())
                {
                    umCookie_2 = secretHelper.decrypt(encryptedUm2);
                    cookies = secretHelper.decrypt(encryptedCookies);
                }
                else
                {
                    // Stored values are still plain: keep them and write back encrypted copies
                    umCookie_2 = encryptedUm2;
                    cookies = encryptedCookies;
                    // The write-back only changes the database. The returned object still carries
                    // the raw values read above.
                    String newUm2 = webMemberDBHelper.encryptValue(umCookie_2);
                    String newCookies = webMemberDBHelper.encryptValue(cookies);
                    webMemberDBHelper.updateUm2ByAccount(mAccount,newCookies, newUm2);

                }
                memberData = new WebMemberData();
                memberData.setAccount(mAccount);
                memberData.setEmail(memberCursor.getString(memberCursor.getColumnIndexOrThrow("email")));
                memberData.setUm2(umCookie_2);
                memberData.setCookies(cookies);
                memberData.setActiveService(memberCursor.getString(memberCursor.getColumnIndexOrThrow("active_service")));
                memberData.setTokenBusiness(memberCursor.getString(memberCursor.getColumnIndexOrThrow("token_business")));
                memberData.setAvatar(memberCursor.getString(memberCursor.getColumnIndexOrThrow("avatar")));
                memberData.setBindingMember(memberCursor.getString(memberCursor.getColumnIndexOrThrow("binding_member")));
                memberData.setName(memberCursor.getString(memberCursor.getColumnIndexOrThrow("name")));
                String from = memberCursor.getString(memberCursor.getColumnIndexOrThrow("member_from"));
                // status, message and from are set only when member_from is non-null, and are
                // otherwise left unset on the object.
                if(from != null)
                {
                    memberData.setStatus(memberCursor.getString(memberCursor.getColumnIndexOrThrow("status")));
                    memberData.setMessage(memberCursor.getString(memberCursor.getColumnIndexOrThrow("messaage")));
                    memberData.setFrom(WebMemberData.WebMemberFrom.getFromForString(from));
                }
            }
            // Closed here on the normal path. The catch block closes the cursor only if it is
            // still open.
            memberCursor.close();
            return memberData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(memberCursor != null && !memberCursor.isClosed())
                memberCursor.close();
            return null;
        }

    }

    @Override
    protected void onPostExecute(WebMemberData data) {
        super.onPostExecute(data);
        // The listener is optional. When it is absent, onPostExecute does nothing beyond the
        // superclass call.
        if(mListener != null)
            mListener.onFinished(data);
    }
}
