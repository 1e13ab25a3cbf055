/*
 * Handles the outcome of logins on MemberListActivity. showDialog and activityResult put status
 * and JSON into the activity result and finish the page; saveMemberData writes the account and
 * cookies to preferences and a row to WebMemberDBHelper. The three load methods run Retrofit calls
 * through RxJava on the io scheduler and give a JSON string to a MemberJsonResponseListener;
 * showRegBindStatusDialog reads such a string to switch pages or show an error. Every subscription
 * stores its Disposable in one shared field, which onDestroy disposes.
 */
package com.galmebex.tools.snslogin.viewmodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.WebMemberData;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.callback.MemberJsonResponseListener;
import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberChkEmailResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberRegBindResultData;
import com.galmebex.tools.snslogin.retrofit.model.FBLoginModel;
import com.galmebex.tools.snslogin.retrofit.model.MemberChkEmailModel;
import com.galmebex.tools.snslogin.retrofit.model.MemberRegBindModel;
import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper;
import com.galmebex.tools.snslogin.utils.LogHelper;
import com.galmebex.tools.snslogin.view.MemberBindedFragment;
import com.galmebex.tools.snslogin.view.MemberListActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * MemberListActivity 的登入結果處理：狀態提示、回傳 memberDataJson 給呼叫端、儲存會員資料，
 * 以及 Facebook 帳號的 email 檢查與註冊綁定。
 */
public class MemberListActViewModel {
    private static final String TAG = "MemberListActViewModel";
    /** 註冊綁定失敗結果的前綴 */
    public static final String MEMBER_REG_ERROR_KEY = "MemberRegErrorData:";

    /**
     * Only loadCheckEmail and getSiteName read this; the other load methods take their site as a
     * parameter.
     */
    private final String siteName;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Shared by all three load methods, so each new subscription overwrites the last and onDestroy
     * disposes only the most recent one.
     */
    private Disposable disposable;

    public MemberListActViewModel(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteName() {
        return siteName;
    }

    /**
     * 登入狀態提示。"200" 為成功：結果 json 以 memberDataJson 回傳，autoClose 時直接關閉頁面，
     * 否則按確認後關閉。其他狀態顯示失敗訊息 (json 有 return_message 時用它)，頁面不關。
     */
    public void showDialog(final Activity activity, final String status, final String json, boolean autoClose, int loginType) {
        LogHelper.d(TAG, "showDialog status: " + status + ", loginType: " + loginType);
        // A dialog cannot be shown on a finishing activity, so the call is dropped; the rest runs
        // through runOnUiThread because results may arrive off the main thread.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> {
            if ("200".equals(status)) {
                // The result intent is set before finish() or before the dialog, so the caller
                // receives it either way.
                setResult(activity, status, json);
                if (autoClose) {
                    activity.finish();
                    return;
                }
                // The dialog is not cancelable, so the page closes only through its button.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.member_udn_login_dialog_title)
                        .setMessage(R.string.member_udn_login_dialog_result_success)
                        .setCancelable(false)
                        .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        })
                        .show();
            } else {
                // Example: json {"return_message":"bad"} shows "bad"; null, empty, unparsable JSON
                // or JSON without that key keeps the default failure text.
                String message = activity.getString(R.string.member_udn_login_dialog_result_failed);
                try {
                    if (json != null && !json.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("return_message")) {
                            message = jsonObject.getString("return_message");
                        }
                    }
                } catch (Exception e) {
                    LogHelper.d(TAG, "showDialog json: " + e.getMessage());
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.member_udn_login_dialog_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /**
     * 綁定完成 ("004")：結果 json 以 memberDataJson 回傳並關閉頁面。
     */
    public void activityResult(Activity activity, String status, String json, String siteName, int loginType) {
        LogHelper.d(TAG, "activityResult status: " + status + ", siteName: " + siteName + ", loginType: " + loginType);
        // The status is passed through as given; siteName and loginType are used only in the log.
        setResult(activity, status, json);
        activity.finish();
    }

    private void setResult(Activity activity, String status, String json) {
        Intent intent = new Intent();
        intent.putExtra(MemberListActivity.MEMBER_DATA_JSON, json);
        intent.putExtra(MemberListActivity.MEMBER_DATA_STATUS, status);
        // RESULT_OK is set for every status, so the caller has to tell success from failure by the
        // MEMBER_DATA_STATUS extra.
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 儲存登入的會員資料 (目前帳號與 cookies，及 WebMemberDBHelper)。沒有來源時依登入類型補上；
     * fromMemberCheck 為 true 表示資料來自會員檢查 API。
     */
    public void saveMemberData(Context context, WebMemberData data, boolean fromMemberCheck, int loginType) {
        if (context == null || data == null) return;
        LogHelper.d(TAG, "saveMemberData fromMemberCheck: " + fromMemberCheck + ", loginType: " + loginType);
        // The source has to be set here because both database inserts below call getFrom().name().
        // Login types other than FB, GOOGLE and LINE become UDN; fromMemberCheck is only logged.
        if (data.getFrom() == null) {
            if (loginType == MemberListFgViewModel.LOGIN_TYPE_FB) {
                data.setFrom(WebMemberData.WebMemberFrom.FB);
            } else if (loginType == MemberListFgViewModel.LOGIN_TYPE_GOOGLE) {
                data.setFrom(WebMemberData.WebMemberFrom.GOOGLE);
            } else if (loginType == MemberListFgViewModel.LOGIN_TYPE_LINE) {
                data.setFrom(WebMemberData.WebMemberFrom.LINE);
            } else {
                data.setFrom(WebMemberData.WebMemberFrom.UDN);
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PublicVariable.UDN_ACCOUNT_DATA, Context.MODE_PRIVATE).edit();
        editor.putString(PublicVariable.CURRENT_ACCOUNT_KEY, data.getAccount());
        editor.putString(PublicVariable.CURRENT_COOKIES_KEY, data.getCookies());
        // A null cookie set leaves any set stored earlier in place, while account and cookies are
        // always overwritten.
        if (data.getCookieSet() != null) {
            editor.putStringSet(PublicVariable.CURRENT_COOKIESET_KEY, data.getCookieSet());
        }
        editor.apply();

        WebMemberDBHelper dbHelper = new WebMemberDBHelper(context);
        // A token marks an SNS user; its key is token, colon, source name, e.g. "abc" from LINE
        // gives "abc:LINE".
        if (data.getTokenBusiness() != null) {
            dbHelper.insertFacebookUser(data.getAccount(), data.getTokenBusiness() + ":" + data.getFrom().name(), null, data.getBindingMember(), null,
                    data.getCookies(), data.getUm2(), data.getActiveService(), data.getAvatar(), data.getEmail(), data.getName(),
                    data.getStatus(), data.getMessage(), data.getFrom().name());
        } else {
            dbHelper.insertUdnUser(data.getAccount(), data.getEmail(), data.getActiveService(), data.getCookies(), data.getUm2(),
                    data.getStatus(), data.getMessage(), data.getFrom().name());
        }
    }

    /**
     * 以 email 註冊並綁定 (來源 source)，結果 json 交給 listener。
     */
    public void loadMemberRegBind(Context context, String email, boolean isOfficial, String source, String site,
                                  final MemberJsonResponseListener listener) {
        // The last three arguments are left blank here, in the places where loadRegBindAndFBLogin
        // passes the Facebook uid, access token and name.
        new MemberRegBindModel().loadMemberRegBindJson(context, email, "", source, site, isOfficial, "", "", "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<MemberRegBindResultData>>() {
                    // If no item arrives, onComplete delivers ""; a null body becomes the text
                    // "null" from gson.toJson.
                    private String result = "";

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Response<MemberRegBindResultData> response) {
                        MemberRegBindResultData data = response.body();
                        if (data != null) {
                            // The cookies are copied from the response headers into the data so
                            // they travel in the JSON.
                            data.setCookie(ApiHelper.getCookies(response));
                        }
                        result = gson.toJson(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava calls either onError or onComplete, never both, so the listener
                        // receives exactly one callback.
                        if (listener != null) listener.onLoginFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) listener.onLoginSuccess(result);
                    }
                });
    }

    /**
     * 以 Facebook 帳號註冊並綁定，成功後再以 Facebook 登入。註冊失敗時不登入，結果為
     * MEMBER_REG_ERROR_KEY 加上註冊結果 json，經 onLoginSuccess 交出。
     */
    public void loadRegBindAndFBLogin(Context context, String email, final String site, final boolean isOfficial, String source,
                                      final FBLoginResultData fbData, final MemberJsonResponseListener listener) {
        // A one-element array lets the lambdas and the observer write the result, since captured
        // locals must be effectively final.
        final String[] result = {""};
        final String accessToken = fbData.getAccessToken();
        new MemberRegBindModel().loadMemberRegBindJson(context, email, "", source, site, isOfficial,
                        fbData.getUid(), accessToken, fbData.getName())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .flatMap((io.reactivex.functions.Function<Response<MemberRegBindResultData>, ObservableSource<Response<FBLoginResultData>>>) response -> {
                    MemberRegBindResultData regBindData = response.body();
                    String json = gson.toJson(regBindData);
                    // Example: status "009" gives "MemberRegErrorData:" followed by the
                    // registration JSON, and a null body gives "MemberRegErrorData:null";
                    // Observable.empty() skips onNext, so onComplete hands this string to
                    // onLoginSuccess.
                    if (regBindData == null || !"200".equals(regBindData.getStatus())) {
                        result[0] = MEMBER_REG_ERROR_KEY + json;
                        return Observable.empty();
                    }
                    return new FBLoginModel().loadFBLoginJson(site, isOfficial, accessToken);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<FBLoginResultData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Response<FBLoginResultData> response) {
                        FBLoginResultData loginData = response.body();
                        if (loginData != null) {
                            loginData.setCookie(ApiHelper.getCookies(response));
                            loginData.setCookieSet(ApiHelper.getCookieSet(response));
                            // If the login reply has no token, the one used for the request is put
                            // back, so the caller always gets one.
                            if (loginData.getAccessToken() == null || loginData.getAccessToken().isEmpty()) {
                                loginData.setAccessToken(accessToken);
                            }
                        }
                        result[0] = gson.toJson(loginData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) listener.onLoginFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) listener.onLoginSuccess(result[0]);
                    }
                });
    }

    /**
     * 檢查 Facebook 帳號的 email 是否已是會員，結果 json 交給 listener。
     */
    public void loadCheckEmail(Context context, String status, boolean isOfficial, FBLoginResultData fbData,
                               final MemberJsonResponseListener listener) {
        LogHelper.d(TAG, "loadCheckEmail status: " + status);
        // The site comes from the siteName given to the constructor, not from a parameter.
        new MemberChkEmailModel().loadMemberChkEmailJson(siteName, isOfficial, fbData.getEmail(), fbData.getUid())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<MemberChkEmailResultData>>() {
                    private String result = "";

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Response<MemberChkEmailResultData> response) {
                        // A null body gives the text "null", which onComplete then passes to
                        // onLoginSuccess.
                        result = gson.toJson(response.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) listener.onLoginFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) listener.onLoginSuccess(result);
                    }
                });
    }

    /**
     * 註冊綁定結果："200" 切換至已綁定頁，其他狀態顯示錯誤訊息。
     */
    public void showRegBindStatusDialog(Activity activity, Context context, String json) {
        // Defaults apply when the JSON or a field is missing: status "" leads to the default
        // error, and a 200 with no isComplete opens the bound page with "Y".
        String status = "";
        String isComplete = "Y";
        if (json != null && !json.isEmpty()) {
            MemberRegBindResultData data = gson.fromJson(json, MemberRegBindResultData.class);
            if (data != null) {
                if (data.getStatus() != null) status = data.getStatus();
                if (data.getIsComplete() != null) isComplete = data.getIsComplete();
            }
        }
        if (status.equals("200")) {
            // When the activity is not a MemberListActivity, a 200 does nothing.
            if (activity instanceof MemberListActivity) {
                ((MemberListActivity) activity).toFragment(MemberBindedFragment.newInstance(isComplete));
            }
            return;
        }
        // Only "009" has its own message; every other non-200 status, including "", shows the
        // default text.
        String message = status.equals("009")
                ? context.getString(R.string.member_reg_bind_error_009)
                : context.getString(R.string.member_reg_bind_error_default);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("確認", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void onDestroy() {
        // Only the last subscription is disposed; earlier ones still deliver to their listeners.
        if (disposable != null) disposable.dispose();
    }
}
