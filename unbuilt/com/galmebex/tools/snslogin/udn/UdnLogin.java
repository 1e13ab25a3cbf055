/*
 * Runs a member login in the background and passes the outcome to one listener. startLogin builds
 * the request parameters and starts a login task unless one is already running. The task's success
 * and failure callbacks are forwarded to the listener set by setUdnLoginListener.
 */
package com.galmebex.tools.snslogin.udn;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import java.util.HashMap;
import java.util.Map;

public class UdnLogin {
    /**
     * Must be set before a result arrives, because the forwarding callbacks call it without a null
     * check.
     */
    private LoginListener mListener;
    private MemberLoginTask mLoginTask;

    public void setUdnLoginListener(LoginListener listener) {
        mListener = listener;
    }

    public void startLogin(Context context, String account, String password, String cas_id, String site_id, String nickname) {
        // A call made while the previous task is still running is ignored.
        if (mLoginTask == null || !mLoginTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            Map<String, Object> login_params = new HashMap<>();
            login_params.put("account", account);
            login_params.put("password", password);
            // The site id is sent under the siteName key.
            login_params.put("siteName", site_id);
            mLoginTask = (MemberLoginTask) new MemberLoginTask(context, PublicVariable.login_type_udn, login_params, null, cas_id, nickname)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mLoginTask.setLoginListener(new MemberLoginTask.LoginListener() {
                @Override
                public void onLoginSuccess(MemberData data) {
                    // A success with null data is dropped, and the listener is not told.
                    if (data != null) {
                        mListener.onLoginSuccess(data);
                    }
                }

                @Override
                public void onLoginFailed(String msg) {
                    if (msg != null) {
                        mListener.onLoginFailed(msg);
                    } else {
                        // A null failure message is replaced by the app's generic login-failure
                        // string.
                        mListener.onLoginFailed(context.getResources().getString(R.string.member_udn_login_dialog_result_failed));
                    }
                }
            });
        }
    }

    public interface LoginListener {
        void onLoginSuccess(MemberData data);
        void onLoginFailed(String msg);
    }

}
