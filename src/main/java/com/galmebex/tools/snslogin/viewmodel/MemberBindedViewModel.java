/*
 * Reads the current cas id from the udnAccountData preferences and, if one is stored, starts
 * CasResendVerifyEmail for it, showing a success or failure toast from the task's callbacks.
 */
package com.galmebex.tools.snslogin.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.task.CasResendVerifyEmail;

import org.json.JSONObject;

/**
 * 已綁定頁：重寄驗證信給目前登入的會員 (cas id 取自 udnAccountData)。
 */
public class MemberBindedViewModel {

    /**
     * 重寄驗證信；沒有 cas id 時只提示失敗。
     */
    public void onResend(final Activity activity) {
        if (activity == null) return;
        SharedPreferences settings = activity.getSharedPreferences(PublicVariable.UDN_ACCOUNT_DATA, Context.MODE_PRIVATE);
        String casId = settings.getString(PublicVariable.sp_c03_cas_id, "");
        // The empty default covers an account that was never saved; then no request is made and
        // only the failure toast appears.
        if (casId == null || casId.isEmpty()) {
            Toast.makeText(activity, R.string.member_binded_resend_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The site id comes from Misc.decideSiteId on JINFM_SITE_NAME, and the endpoint choice
        // from the global PublicVariable.isOfficial.
        CasResendVerifyEmail task = new CasResendVerifyEmail(activity, casId, PublicVariable.isOfficial,
                Misc.decideSiteId(PublicVariable.JINFM_SITE_NAME));
        task.setOnCasResendVerifyEmailListener(new CasResendVerifyEmail.OnCasResendVerifyEmailListener() {
            @Override
            public void onReceiveSuccess(JSONObject data) {
                Toast.makeText(activity, R.string.member_binded_resend_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceiveFailed(String response) {
                Toast.makeText(activity, R.string.member_binded_resend_failed, Toast.LENGTH_SHORT).show();
            }

            // Nothing is shown when the task starts.
            @Override
            public void onReceiveTaskStart() {
            }
        });
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
