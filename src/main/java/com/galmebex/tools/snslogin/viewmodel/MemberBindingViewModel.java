/*
 * Backs the account-binding screens: it switches the views for the member-choice radios and
 * frames, checks required input and shows an alert when something is missing, and runs the
 * requests that bind a social login to an account or register and bind in one step. Each request
 * builds a new model and subscribes on the io scheduler, with the final callbacks on the Android
 * main thread. onNext stores the response as JSON in a field, and onComplete reads that field, so
 * the result exists only once onNext has run. The bind-then-Facebook-login chain starts the second
 * request only when the bind status is "200". All requests share one Disposable field, which the
 * two destroy methods dispose.
 */
package com.galmebex.tools.snslogin.viewmodel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.MemberNativeApiConnection;
import com.galmebex.tools.snslogin.retrofit.AddCookiesInterceptor;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.callback.MemberJsonResponseListener;
import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberBindResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberRegBindResultData;
import com.galmebex.tools.snslogin.retrofit.model.FBLoginModel;
import com.galmebex.tools.snslogin.retrofit.model.MemberBindModel;
import com.galmebex.tools.snslogin.retrofit.model.MemberRegBindModel;
import com.galmebex.tools.snslogin.utils.LogHelper;
import com.galmebex.tools.snslogin.utils.ScreenHelper;
import com.galmebex.tools.snslogin.view.MemberBindedFragment;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import java.util.HashSet;

import retrofit2.Response;

/**
 * 綁定 viewModel
 * 處理類型：
 * 1.只有綁定 memberBind(含facebookLogin)
 * 2.註冊且綁定 memberRegBind
 */
public class MemberBindingViewModel {
    /**
     * Tag for every debug line written here, through both LogHelper and android.util.Log.
     */
    private static final String TAG = "MemberBindingViewModel";
    /**
     * 綁定失敗結果的前綴
     */
    public static final String MEMBER_BIND_ERROR_KEY = "MemberBindErrorData:";

    /**
     * UI 狀態值
     */
    private final int FIELD_STATUS_SUCCESS = 200;
    /**
     * Codes returned by mustFieldCheckStatus; mustFieldCheck maps the four empty-field codes (401
     * to 404) to one required-field message and 405 to the password-mismatch message.
     */
    private final int FIELD_STATUS_EMAIL_EMPTY = 401;
    private final int FIELD_STATUS_PASSWORD_EMPTY = 402;
    private final int FIELD_STATUS_CHECK_PASSWORD_EMPTY = 403;
    private final int FIELD_STATUS_PHONE_EMPTY = 404;
    /**
     * Reached only in the branch with no Facebook email, and only after email, password,
     * confirmation and mobile are all non-empty.
     */
    private final int FIELD_STATUS_PASSWORD_CHECK_DIFFERENT = 405;

    /**
     * 綁定 json 結果
     */
    private String mBindResult;
    /**
     * facebookLogin 結果(綁定失敗時為綁定錯誤 json)
     */
    private String mFBLoginResult;
    /**
     * 註冊綁定 json 結果
     */
    private String mRegBindResult;
    /**
     * 是否為 tab
     */
    private boolean isTable;

    /* Model */
    /**
     * 綁定 model
     */
    private MemberBindModel memberBindModel;
    /**
     * facebookLogin model
     */
    private FBLoginModel fbLoginModel;
    /**
     * 註冊綁定 model
     */
    private MemberRegBindModel memberRegBindModel;
    /**
     * Set by every onSubscribe in this class, so it holds whichever subscription started last, and
     * disposing it cancels only that one.
     */
    private Disposable disposable;

    /**
     * Created in loadBindAndFBLogin with HTML escaping turned off, so characters such as < and =
     * stay literal in the JSON it writes; the other methods build their own default Gson.
     */
    private Gson gson;

    /**
     * 設定是否為 tab
     * @param table 是否為 tab
     */
    public void setTable(boolean table) {
        // Only read back through isTable(); regestAndBinding takes its own isTable argument
        // instead of this field.
        isTable = table;
    }

    /**
     * 取得是否為 tab
     * @return true 為 tab；false 為非 tab
     */
    public boolean isTable(){
        return isTable;
    }

    /**
     * 會員選項的 UI 顯示切換
     * @param context 上下文
     * @param isUdnMember 本站會員選項
     * @param isHasFbEmail facebook 帳號是否有 email
     * @param emailPasswordFrame UI 帳號密碼框
     * @param notUdnSelectFrame UI 帳號回收綁定動畫框
     * @param underUdnSelectFrame UI 帳號副訊息框
     * @param writeTitleTv UI 帳號密碼主訊息 TextView
     */
    public void memberSelectFrameUiChange(Context context, boolean isUdnMember, boolean isHasFbEmail,
                                          LinearLayout emailPasswordFrame, LinearLayout notUdnSelectFrame, RelativeLayout underUdnSelectFrame, TextView writeTitleTv){
        // For an existing member the select frame slides up first and the views change only when
        // the animation ends; otherwise the views change at once and the frame then slides down,
        // so in both directions the frame is visible while it animates.
        if (isUdnMember){ //是
            // 上滑動畫
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.select_frame_slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // 動畫開始，此方法被呼叫
                }
                // Runs on the UI thread once the slide-up has finished; hiding notUdnSelectFrame
                // before this point would cut the animation off.
                public void onAnimationEnd(Animation animation) {
                    // 動畫結束，此方法被呼叫
                    memberSelectFrameUiType(context, isUdnMember, isHasFbEmail,
                            emailPasswordFrame, notUdnSelectFrame, underUdnSelectFrame, writeTitleTv);
                }
                public void onAnimationRepeat(Animation animation) {
                    // 動畫重複時，此方法被呼叫
                }
            });
            notUdnSelectFrame.startAnimation(animation);
        }
        else { //否
            memberSelectFrameUiType(context, isUdnMember, isHasFbEmail,
                    emailPasswordFrame, notUdnSelectFrame, underUdnSelectFrame, writeTitleTv);
            // 下滑動畫
            notUdnSelectFrame.startAnimation(AnimationUtils.loadAnimation(context, R.anim.select_frame_slide_down));
        }
    }

    /**
     * Applies the end state of the member-choice toggle with no animation;
     * memberSelectFrameUiChange calls it directly when isUdnMember is false and from the animation
     * listener when it is true.
     */
    private void memberSelectFrameUiType(Context context, boolean isUdnMember, boolean isHasFbEmail,
                                         LinearLayout emailPasswordFrame, LinearLayout notUdnSelectFrame,
                                         RelativeLayout underUdnSelectFrame, TextView writeTitleTv){
        if (isUdnMember){ //是
            emailPasswordFrame.setVisibility(View.VISIBLE); //顯示帳號密碼框
            notUdnSelectFrame.setVisibility(View.GONE); //關閉帳號回收綁定框
            underUdnSelectFrame.setVisibility(View.VISIBLE); //會員副訊息框
            writeTitleTv.setText(context.getResources().getString(R.string.member_binding_register_title));
        }
        else { //否
            writeTitleTv.setText(context.getResources().getString(R.string.member_binding_not_register_title));
            // With a Facebook email only the mobile number is required (see mustFieldCheckStatus),
            // so the email/password frame is hidden; without one the user must type an email and
            // password, so it is shown.
            if (isHasFbEmail){ //是否有 facebook email(有的話不顯示帳號，反之顯示)
                emailPasswordFrame.setVisibility(View.GONE); //將 UI 帳號密碼顯示框關閉
            }
            else {
                emailPasswordFrame.setVisibility(View.VISIBLE); //將 UI 帳號密碼顯示框打開
            }
            notUdnSelectFrame.setVisibility(View.VISIBLE); //帳號回收綁定框
            underUdnSelectFrame.setVisibility(View.GONE); //會員副訊息框
        }
    }
    /**
     * 會員選項 RadioButton 的 UI 切換
     * @param context 上下文
     * @param isUdn 是否為本站會員
     * @param udnRg 本站會員選項框
     * @param otherRg 其他選項框
     * @param udnRb RadioButton 本站會員選項
     * @param otherRb RadioButton 其他選項
     */
    public void udnRadioUiChange(Context context, boolean isUdn, LinearLayout udnRg, LinearLayout otherRg,
                                 RadioButton udnRb, RadioButton otherRb){
        // When isUdn is true, otherRb becomes checked with the on frame and member_page_C1 tint,
        // and udnRb is cleared with the off frame and gray tint; false gives the reverse, so
        // exactly one of the two is checked after each call.
        if (isUdn){ //是本站會員
            udnRg.setBackgroundResource(R.drawable.textview_member_binding_selector_off); //線框 選項個性化
            otherRg.setBackgroundResource(R.drawable.textview_member_binding_selector_on); //線框 選項個性化
            udnRb.setButtonTintList(context.getResources().getColorStateList(R.color.member_binding_gray_selector)); //選項字樣色(改成未選)
            otherRb.setButtonTintList(context.getResources().getColorStateList(R.color.member_page_C1)); //選項字樣色

            udnRb.setChecked(false);
            otherRb.setChecked(true);
        }
        else { //否本站會員
            udnRg.setBackgroundResource(R.drawable.textview_member_binding_selector_on); //線框 選項個性化
            otherRg.setBackgroundResource(R.drawable.textview_member_binding_selector_off); //線框 選項個性化
            udnRb.setButtonTintList(context.getResources().getColorStateList(R.color.member_page_C1)); //選項字樣色
            otherRb.setButtonTintList(context.getResources().getColorStateList(R.color.member_binding_gray_selector)); //選項字樣色(改成未選)

            udnRb.setChecked(true);
            otherRb.setChecked(false);
        }
    }

    /**
     * 綁定自有帳號 UI 改變
     */
    public void fbAccountUiChange(boolean isLogin, TextView accountTv, TextView nowNoBindTv){
        // Both labels are shown or hidden together, following isLogin.
        if (isLogin){
            accountTv.setVisibility(View.VISIBLE);
            nowNoBindTv.setVisibility(View.VISIBLE);
        }
        else {
            accountTv.setVisibility(View.GONE);
            nowNoBindTv.setVisibility(View.GONE);
        }
    }

    //成員綁定相關邏輯

    /**
     * 檢查必要欄位狀態
     * - 例如 email 欄位為空值
     * @param isUdnMember 是否為本站會員
     * @param isHasFbEmail FB 帳號是否有 email
     * @param email email 欄位值
     * @param password 密碼
     * @param checkPassword 確認密碼
     * @param mobile 手機號碼
     * @return 檢核狀態值
     */
    private int mustFieldCheckStatus(boolean isUdnMember, boolean isHasFbEmail,
                                    EditText email, EditText password, EditText checkPassword, EditText mobile){
        // Every field is trimmed before it is tested, so input made only of spaces counts as
        // empty.
        String emailString = email.getText().toString().trim();
        String passwordString = password.getText().toString().trim();
        String checkPasswordString = checkPassword.getText().toString().trim();
        String mobileString = mobile.getText().toString().trim();
        // An existing member needs only a password; the email, confirmation and mobile fields are
        // not read in this branch.
        if (isUdnMember){ //是本站會員
            if (passwordString.equals("")) return FIELD_STATUS_PASSWORD_EMPTY; //密碼不可為空
            return FIELD_STATUS_SUCCESS;
        }
        else { //不是本站會員
            // When the Facebook account supplies the email, the mobile number is the only required
            // field.
            if (isHasFbEmail){ //FB 有 email
                if (mobileString.equals("")) return FIELD_STATUS_PHONE_EMPTY; //手機號碼不可為空
                return FIELD_STATUS_SUCCESS;
            }
            else {//無 FB email
                // The checks run in this order and the first failure wins: email, password,
                // confirmation, mobile, then equality. Example: all fields filled with password
                // "abc" and confirmation "abd" gives 405, while an empty email with the same
                // mismatch gives 401.
                if (emailString.equals("")) return FIELD_STATUS_EMAIL_EMPTY; //email 不可為空
                if (passwordString.equals("")) return FIELD_STATUS_PASSWORD_EMPTY; //密碼不可為空
                if (checkPasswordString.equals("")) return FIELD_STATUS_CHECK_PASSWORD_EMPTY; //確認密碼不可為空
                if (mobileString.equals("")) return FIELD_STATUS_PHONE_EMPTY; //手機號碼不可為空
                // Compared after trimming, so "abc " and "abc" count as the same password.
                if (!passwordString.equals(checkPasswordString)) return FIELD_STATUS_PASSWORD_CHECK_DIFFERENT; //密碼相同檢核

                return FIELD_STATUS_SUCCESS;
            }
        }
    }

    /**
     * 核對所有必填欄位是否都有填寫
     * @param context 上下文
     * @param isUdnMember 是否為本站會員
     * @param isHasFbEmail FB 帳號是否有 email
     * @param email email 欄位值
     * @param password 密碼
     * @param checkPassword 確認密碼
     * @param mobile 手機號碼
     * @return 是否通過
     */
    public boolean mustFieldCheck(Context context, boolean isUdnMember, boolean isHasFbEmail,
                                  EditText email, EditText password, EditText checkPassword, EditText mobile){
        String message = "";
        int status = mustFieldCheckStatus(isUdnMember, isHasFbEmail, email, password, checkPassword, mobile);

        LogHelper.d(TAG, "mustFieldCheck status: "  + status);

        // Success returns before any dialog is built; every other code leads to a one-button alert
        // and a false result.
        if (status == FIELD_STATUS_SUCCESS) return true;
            // 正確不動作
        else if (status == FIELD_STATUS_EMAIL_EMPTY || status == FIELD_STATUS_PASSWORD_EMPTY
                || status == FIELD_STATUS_CHECK_PASSWORD_EMPTY || status == FIELD_STATUS_PHONE_EMPTY){
            // The built-in Chinese text is used only when the string resource is empty; the same
            // fallback applies to the mismatch message below.
            message = context.getResources().getString(R.string.member_reg_required_field_hint);
            if (message.equals(""))message = "資料不完整，請輸入「必填*」欄位。";
        }
        else if (status == FIELD_STATUS_PASSWORD_CHECK_DIFFERENT){
            message = context.getResources().getString(R.string.member_reg_check_password_hint);
            if (message.equals("")) message = "輸入密碼與原設定不符，請重新輸入";
        }

        // mustFieldCheckStatus returns only the codes tested above, so message is always set
        // before this alert is shown, and the button just dismisses it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

        return false;
    }

    /**
     * 只呼叫綁定，結果以 json 回傳
     * @param context 上下文
     * @param email email 欄位值
     * @param openId openId
     * @param cookie cookie 字串
     * @param onlyBindJsonResponseListener 只呼叫綁定結果回應
     */
    public void onlyBinding(final Context context, final Activity activity, final String email, String password, String site, boolean isOfficial, String source,
                            String openId, String cookie, final MemberJsonResponseListener onlyBindJsonResponseListener){
        // Each call makes a new model and replaces the field, so memberBindDestory reaches only
        // the model from the latest call.
        memberBindModel = new MemberBindModel();

        LogHelper.d(TAG, "MemberBindModel onlyBinding email: " + email + ", password: ***" +
                ", site: " + site + ", source: " + source + ", openid: " + openId);

        // The caller's cookie string is turned into a set by ApiHelper.getCookieSet and given to
        // the interceptor that is passed into the bind request.
        AddCookiesInterceptor addCookiesInterceptor = new AddCookiesInterceptor(context);
        addCookiesInterceptor.setCookies(ApiHelper.getCookieSet(cookie));
        memberBindModel.loadMemberBindJson(context.getApplicationContext(), email, password, site, isOfficial, source, openId, addCookiesInterceptor)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Response<MemberBindResultData>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onNext(Response<MemberBindResultData> response) {
                                // Cookies that ApiHelper.getCookies reads from the response are
                                // stored on the result object, so the JSON handed to the listener
                                // carries them.
                                String cookie = ApiHelper.getCookies(response);

                                MemberBindResultData memberBindResultData = response.body();
                                memberBindResultData.setCookie(cookie);
                                Gson gson = new Gson();
                                // The JSON is only kept here; onComplete delivers it after the
                                // response has been handled.
                                mBindResult = gson.toJson(memberBindResultData);

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogHelper.d(TAG, "MemberBindModel loadMemberBindJson error: \n" + e.getMessage());

                                // The listener is optional; each callback checks it for null
                                // before use, and a failure passes on only the exception's
                                // message.
                                if (onlyBindJsonResponseListener != null){
                                    onlyBindJsonResponseListener.onLoginFailed(e.getMessage());
                                }
                            }

                            @Override
                            public void onComplete() {
                                LogHelper.d(TAG, "MemberBindModel loadMemberBindJson jsonString: \n" + mBindResult);

                                if (onlyBindJsonResponseListener != null){
                                    onlyBindJsonResponseListener.onLoginSuccess(mBindResult);
                                }
                            }
                        });
    }

    //成員註冊綁定相關邏輯

    /**
     * 註冊並綁定
     * @param context 上下文
     * @param activity 所在 Activity
     * @param hasFBMail FB 帳號是否有 email(有的話只帶手機號碼)
     * @param email email 欄位值
     * @param password 密碼
     * @param phone 手機
     * @param site site
     * @param isTable 是否為 tab
     * @param source 來源
     * @param openId openId
     * @param isReceive 會員訂閱狀態 Y 訂閱、N 不訂閱
     */
    public void regestAndBinding(final Context context, final Activity activity, boolean hasFBMail, String email, String password,
                                 String phone, String site, boolean isTable, String source, String openId, String isReceive) {

        // hasFBMail chooses between two loadMemberRegBindJson overloads: with a Facebook email
        // only the phone is sent, otherwise password, email and phone as well. Both observers
        // follow the same path: onNext stores the JSON, then onComplete parses it back and passes
        // status and isComplete to showRegBindStatusDialog.
        memberRegBindModel = new MemberRegBindModel();

        if (hasFBMail){
            LogHelper.d(TAG, "MemberRegBindModel loadMemberRegBindJson onlyMobile input : \n" +
                    " mobile: " + phone + ", site: " + site + ", source: " + source +
                    ", openid: " + openId + ", isReceive: " +isReceive);
            // The context is passed here as given, whereas onlyBinding and loadBindAndFBLogin pass
            // the application context to their model.
            memberRegBindModel.loadMemberRegBindJson(context, phone, site, isTable, source, openId, isReceive)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Response<MemberRegBindResultData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Response<MemberRegBindResultData> response) {
                            // Cookies from the response are copied onto the result before it is
                            // serialised, as in onlyBinding.
                            String cookie = ApiHelper.getCookies(response);

                            MemberRegBindResultData memberRegBindResultData = response.body();
                            memberRegBindResultData.setCookie(cookie);
                            Gson gson = new Gson();
                            mRegBindResult = gson.toJson(memberRegBindResultData);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure is only logged; no dialog is shown and no callback is
                            // made.
                            LogHelper.d(TAG, "MemberRegBindModel loadMemberRegBindJson onlyMobile error: \n" + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                            LogHelper.d(TAG, "MemberRegBindModel loadMemberRegBindJson onlyMobile jsonString: \n" + mRegBindResult);

                            // A null or empty result skips the dialog; otherwise the stored JSON
                            // is parsed back into a fresh object to read status and isComplete.
                            if (mRegBindResult == null || mRegBindResult.equals("")) return;
                            Gson gson = new Gson();
                            MemberRegBindResultData memberRegBindResultData = gson.fromJson(mRegBindResult, MemberRegBindResultData.class);

                            String isComplete = memberRegBindResultData.getIsComplete();
                            String status = memberRegBindResultData.getStatus();
                            showRegBindStatusDialog(context, activity, status, isComplete);
                        }
                    });
        }else {
            LogHelper.d(TAG, "MemberRegBindModel loadMemberRegBindJson onlyMobile input : \n" +
                    " password: ***, email: " + email + ", mobile: " + phone + ", site: " + site + ", source: " + source +
                    ", openid: " + openId + ", isReceive: " + isReceive);
            // Full registration path: password, email and phone are all sent along with site, tab
            // flag, source, openId and the Y/N subscription value.
            memberRegBindModel.loadMemberRegBindJson(context, password, email, phone, site, isTable, source, openId, isReceive)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Response<MemberRegBindResultData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Response<MemberRegBindResultData> response) {
                            String cookie = ApiHelper.getCookies(response);

                            MemberRegBindResultData memberRegBindResultData = response.body();
                            memberRegBindResultData.setCookie(cookie);
                            Gson gson = new Gson();
                            mRegBindResult = gson.toJson(memberRegBindResultData);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.d(TAG, "MemberRegBindModel loadMemberRegBindJson error: \n" + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            // In this branch the empty check comes before the log, so an empty
                            // result is not logged.
                            if (mRegBindResult == null || mRegBindResult.equals("")) return;

                            LogHelper.d(TAG, "MemberRegBindModel loadMemberRegBindJson jsonString: \n" + mRegBindResult);

                            Gson gson = new Gson();
                            MemberRegBindResultData memberRegBindResultData = gson.fromJson(mRegBindResult, MemberRegBindResultData.class);

                            String isComplete = memberRegBindResultData.getIsComplete();
                            String status = memberRegBindResultData.getStatus();
                            showRegBindStatusDialog(context, activity, status, isComplete);
                        }
                    });
        }
    }

    /**
     * 註冊綁定完成後的結果顯示
     * @param status 註冊綁定的狀態
     * @param isComplete 註冊綁定完成狀態
     */
    private void showRegBindStatusDialog(final Context context, Activity activity, String status, String isComplete){

        String message = "";

        // Only "200" navigates: when the activity is a MemberListActivity it switches to
        // MemberBindedFragment built with isComplete and shows no dialog. Any other activity gets
        // neither a fragment nor a dialog.
        if (status.equals("200")){ //成功，切換至已綁定頁面
            if (activity instanceof MemberListActivity) {
                ((MemberListActivity) activity).toFragment(MemberBindedFragment.newInstance(isComplete));
            }
            return;
        }
        else if (status.equals("001")){
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }
        else if (status.equals("002")){
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }
        else if (status.equals("003")){
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }
        else if (status.equals("004")){
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }
        else if (status.equals("007")){
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }
        else if (status.equals("008")){
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }
        else if (status.equals("009")){
            // "009" is the one code with its own message; every other code, whether listed above
            // or not, falls through to the default registration-bind error.
            message = context.getResources().getString(R.string.member_reg_bind_error_009);
        }
        else {
            message = context.getResources().getString(R.string.member_reg_bind_error_default);
        }

        // Guards against an empty string resource, which would otherwise open an alert with no
        // text.
        if (message.equals("")) return;

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 同意隱私及條款選項檢核
     * @return true 為已同意；false 為未同意，並顯示提示
     */
    public boolean agreeStatementCheck(Context context, final CheckBox agreeCb){

        // An unchecked box shows the hint alert and returns false; the built-in text is used only
        // when the string resource is empty.
        if (!agreeCb.isChecked()){
            String message = context.getResources().getString(R.string.member_reg_agree_statement_hint);
            if (message.equals("")) message = "請勾選同意「會員服務條款」及「隱私權聲明」";

            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        else return true;
    }
    /**
     * 忘記密碼
     * @param context 上下文
     */
    public void onForgotPassword(Context context, String site, boolean isOfficial){
        // The browser opens with sharing and the spinner turned off and with back navigation
        // through page history; the same setup is repeated in the three page-opening methods
        // below.
        InAppBrowserActivity.BrowserParams param = new InAppBrowserActivity.BrowserParams();
        param.setAllowShare(false).setSupportSpinner(false);
        param.setUseBackHistory(true);
        // The title text and close icon are tinted only when a nonzero resource id comes back,
        // since 0 is never a valid Android resource id.
        int browserColorResId = ScreenHelper.getBrowserColor(context);
        if (browserColorResId != 0){
            param.setTvTitleTextColor(browserColorResId);
            param.setIvCloseFilterColor(browserColorResId);
        }
        // The password page address depends on both site and isOfficial.
        String url = MemberNativeApiConnection.MEMBER_PASSWORD(site, isOfficial);

        InAppBrowserActivity.start(context, url, InAppBrowserActivity.DEFAULT_COLOR, param);
    }
    /**
     * 忘記帳號
     * @param context 上下文
     */
    public void onForgotEmail(Context context){
        // Same browser setup as onForgotPassword, but the address is fixed rather than built from
        // site and isOfficial.
        InAppBrowserActivity.BrowserParams param = new InAppBrowserActivity.BrowserParams();
        param.setAllowShare(false).setSupportSpinner(false);
        param.setUseBackHistory(true);
        int browserColorResId = ScreenHelper.getBrowserColor(context);
        if (browserColorResId != 0){
            param.setTvTitleTextColor(browserColorResId);
            param.setIvCloseFilterColor(browserColorResId);
        }

        InAppBrowserActivity.start(context, "https://member.portal.example/member/memberEmail.jsp", InAppBrowserActivity.DEFAULT_COLOR, param);
    }
    /**
     * 隱私權條款
     * @param context 上下文
     */
    public void onMemberPrivacy(Context context){
        // Same browser setup again; opens the fixed privacy page address.
        InAppBrowserActivity.BrowserParams param = new InAppBrowserActivity.BrowserParams();
        param.setAllowShare(false).setSupportSpinner(false);
        param.setUseBackHistory(true);
        int browserColorResId = ScreenHelper.getBrowserColor(context);
        if (browserColorResId != 0){
            param.setTvTitleTextColor(browserColorResId);
            param.setIvCloseFilterColor(browserColorResId);
        }

        InAppBrowserActivity.start(context, "https://www.portal-group.example/members/privacy", InAppBrowserActivity.DEFAULT_COLOR, param);
    }

    /**
     * 會員條款
     */
    public void onMemberRule(Context context){
        // Same browser setup again; opens the fixed member-rules page address.
        InAppBrowserActivity.BrowserParams param = new InAppBrowserActivity.BrowserParams();
        param.setAllowShare(false).setSupportSpinner(false);
        param.setUseBackHistory(true);
        int browserColorResId = ScreenHelper.getBrowserColor(context);
        if (browserColorResId != 0){
            param.setTvTitleTextColor(browserColorResId);
            param.setIvCloseFilterColor(browserColorResId);
        }

        InAppBrowserActivity.start(context, "https://member.portal.example/member/rule.jsp", InAppBrowserActivity.DEFAULT_COLOR, param);
    }

    /**
     * 先綁定，綁定成功後再以 facebook 登入
     * @param context 上下文
     * @param activity 所在 Activity
     * @param email email 欄位值
     * @param password 密碼
     * @param site site
     * @param isOfficial 傳給綁定及 facebook 登入的參數
     * @param source 來源
     * @param loginResultData 登入結果(含 uid 與 cookie)
     * @param memberJsonResponseListener 回傳 jsonString 用
     */
    public void loadBindAndFBLogin(final Context context, final Activity activity, final String email, String password, final String site,
                                   boolean isOfficial, String source, FBLoginResultData loginResultData,
                                   final MemberJsonResponseListener memberJsonResponseListener) {
        // Chains two requests: a bind that uses the uid from loginResultData as openId, then a
        // Facebook login that runs only when the bind status is "200". The listener gets
        // onLoginFailed when either request errors and onLoginSuccess otherwise.
        memberBindModel = new MemberBindModel();
        // Stored in the field because both the flatMap step and the observer below use this same
        // instance.
        gson = new GsonBuilder().disableHtmlEscaping().create();

        // The uid becomes the openId of the bind request, and the stored cookie string and set are
        // reused for it.
        final String uid = loginResultData.getUid();
        final String cookie = loginResultData.getCookie();
        // Stays null when loginResultData has no cookie set; the interceptor then gets a null set
        // plus the raw cookie string.
        HashSet<String> cookies = null;
        if (loginResultData.getCookieSet() != null){
            cookies = loginResultData.getCookieSet();
        }

        LogHelper.d(TAG, "MemberBindModel loadBindAndFBLogin email: " + email + ", password: ***" +
                ", site: " + site + ", source: " + source +
                ", openid: " + uid);
        // Logs only whether a cookie is present, never its value.
        LogHelper.d(TAG, "MemberBindModel loadBindAndFBLogin cookie: " + (cookie == null || cookie.equals("") ? "empty" : "***"));
        LogHelper.d(TAG, "MemberBindModel loadBindAndFBLogin cookieSet: " + (cookies == null ? "null" : cookies.size() + " items"));

        // Declared before the request chain and subscribed at its end, so every callback here runs
        // on the main thread.
        final Observer<Response<FBLoginResultData>> responseFBLoginObserver = new Observer<Response<FBLoginResultData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Response<FBLoginResultData> fbLoginResultDataResponse) {

                //從  facebook login 抓取 cookie
                String cookie = "";
                HashSet<String> cookies = null;
                FBLoginResultData fbLoginResultData = null;

                // A null response leaves mFBLoginResult unchanged, so onComplete passes on
                // whatever value it already held.
                if (fbLoginResultDataResponse != null){
                    //取得 cookie
                    cookie = ApiHelper.getCookies(fbLoginResultDataResponse);
                    cookies = ApiHelper.getCookieSet(fbLoginResultDataResponse);

                    fbLoginResultData = fbLoginResultDataResponse.body();
                    if (fbLoginResultData != null){
                        fbLoginResultData.setCookie(cookie);
                        fbLoginResultData.setCookieSet(cookies);
                        // When the login body has no email, the email used for binding is filled
                        // in, so the JSON passed on carries that address.
                        if (fbLoginResultData.getEmail() == null || fbLoginResultData.getEmail().equals(""))
                            fbLoginResultData.setEmail(email);
                    }
                    // When the body is null, Gson writes the text "null", and that text becomes
                    // the result.
                    mFBLoginResult = gson.toJson(fbLoginResultData);
                }

                LogHelper.d(TAG, "loadBindAndFBLogin onNext mFBLoginResult: " + mFBLoginResult);
            }

            @Override
            public void onError(Throwable e) {
                String errorMessage = e.getMessage();

                // The exception's message is passed on; an error in either the bind or the login
                // request ends up here.
                if (memberJsonResponseListener != null){
                    memberJsonResponseListener.onLoginFailed(errorMessage);
                }
            }

            @Override
            public void onComplete() {
                if (memberJsonResponseListener != null){
                    memberJsonResponseListener.onLoginSuccess(mFBLoginResult);
                }
            }
        };

        AddCookiesInterceptor addCookiesInterceptor = new AddCookiesInterceptor(context);
        // Both the cookie set and the raw cookie string are given to the interceptor, whereas
        // onlyBinding passes only a set.
        addCookiesInterceptor.setCookies(cookies);
        addCookiesInterceptor.setCookieString(cookie);
        // The bind request runs on io; observeOn(newThread) moves the flatMap step, including the
        // start of the login request, onto a new thread before the final switch to the main
        // thread.
        memberBindModel.loadMemberBindJson(context.getApplicationContext(), email, password, site, isOfficial, source, uid, addCookiesInterceptor)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .flatMap(new Function<Response<MemberBindResultData>, ObservableSource<Response<FBLoginResultData>>>() {

                    @Override
                    public ObservableSource<Response<FBLoginResultData>> apply(Response<MemberBindResultData> memberBindResultDataResponse) throws Exception {

                        //成員綁定資料
                        MemberBindResultData memberBindResultData = memberBindResultDataResponse.body();
                        String json = gson.toJson(memberBindResultData); //json
                        // A null status becomes an empty string, so the check below treats it as a
                        // failure rather than throwing.
                        String status = ""; //memberBind 狀態值
                        if (memberBindResultData.getStatus() != null)
                            status = memberBindResultData.getStatus();

                        LogHelper.d(TAG, "loadBindAndFBLogin loadMemberBindJson json: " + json);

                        if (!status.equals("200")) { //狀態值非 200 直接告知錯誤
                            // A failed bind never reaches the Facebook login. The result is set to
                            // the bind JSON with MEMBER_BIND_ERROR_KEY in front, and
                            // Observable.empty() finishes without onNext. The observer's onComplete
                            // then hands this text to onLoginSuccess, so a caller has to check for
                            // the prefix to tell a bind failure from a successful login.
                            mFBLoginResult = MEMBER_BIND_ERROR_KEY + json; //成員綁定失敗(綁定 json)
                            return Observable.empty();
                        }

                        fbLoginModel = new FBLoginModel();
                        // The login request uses the token from the Facebook SDK's current access
                        // token, not anything stored in loginResultData.
                        String fbToken = AccessToken.getCurrentAccessToken().getToken();
                        return fbLoginModel.loadFBLoginJson(site, isOfficial, fbToken); //FB 登入
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) //UI thread
                .subscribe(responseFBLoginObserver);
    }

    /**
     * 綁定結果提示
     * @param context 上下文
     * @param activity 所在 Activity
     * @param jsonData 要 parser  GSON 的 json
     */
    public void showOnlyBindStatusDialog(final Context context, Activity activity, String jsonData){

        // Parses jsonData as MemberBindResultData; an empty string skips parsing and leaves status
        // empty, which falls through to the default message.
        Log.d(TAG, "showOnlyBindStatusDialog jsonData: " + jsonData);

        String status = "";
        // This parses plain bind JSON only, so text that starts with MEMBER_BIND_ERROR_KEY has to
        // have the prefix removed before it is passed in.
        if (!jsonData.equals("")){
            Gson gson = new Gson();
            MemberBindResultData memberBindResultData = gson.fromJson(jsonData, MemberBindResultData.class);
            status = memberBindResultData.getStatus();
        }

        String message = "";

        // "200" switches a MemberListActivity to MemberBindedFragment built with no argument and
        // shows no dialog.
        if (status.equals("200")){ //成功，切換至已綁定頁面
            if (activity instanceof MemberListActivity) {
                ((MemberListActivity) activity).toFragment(MemberBindedFragment.newInstance());
            }
            return;
        }
        else if (status.equals("001")){
            message = context.getResources().getString(R.string.member_bind_error_default);
        }
        else if (status.equals("002")){
            // Only "002", "003" and "004" have their own messages; every other code, listed or
            // not, uses the default bind error.
            message = context.getResources().getString(R.string.member_bind_error_002);
        }
        else if (status.equals("003")){
            message = context.getResources().getString(R.string.member_bind_error_003);
        }
        else if (status.equals("004")){
            message = context.getResources().getString(R.string.member_bind_error_004);
        }
        else if (status.equals("S01")){
            message = context.getResources().getString(R.string.member_bind_error_default);
        }
        else if (status.equals("S02")){
            message = context.getResources().getString(R.string.member_bind_error_default);
        }
        else if (status.equals("S04")){
            message = context.getResources().getString(R.string.member_bind_error_default);
        }
        else if (status.equals("S05")){
            message = context.getResources().getString(R.string.member_bind_error_default);
        }
        else {
            message = context.getResources().getString(R.string.member_bind_error_default);
        }

        // Guards against an empty string resource, which would otherwise open an alert with no
        // text.
        if (message.equals("")) return;

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public String subscribeResult(CheckBox subscribeCb){
        // Maps the checkbox to the "Y" or "N" value that regestAndBinding takes as isReceive.
        return subscribeCb.isChecked() ? "Y" : "N";
    }

    /**
     * 設定該頁面可點擊區塊點選後軟鍵盤收折動作
     */
    public static void setTouchHideSoftInputFromWindow(final View view, boolean focusable){
        // Nothing is registered when focusable is false; on each ACTION_DOWN the keyboard is
        // hidden for the view's window.
        if (focusable) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch to normal handling, so clicks and focus on
                    // the view still work.
                    return false;
                }
            });
        }
    }
    /**
     * 設定註冊通知選項狀態改變
     */
    public static void setOnCheckedChangeListener(final CheckBox checkBox, boolean isTextAndImageTheme){
        // The listener is set only for the text-and-image theme: checked tints the box
        // member_page_C6, unchecked gray. The tint is not touched until the first change.
        if (isTextAndImageTheme){
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        buttonView.setButtonTintList(checkBox.getContext().getResources().getColorStateList(R.color.member_page_C6));
                    }
                    else {
                        buttonView.setButtonTintList(checkBox.getContext().getResources().getColorStateList(R.color.member_binding_gray_checkbox));
                    }
                }
            });
        }
    }

    /**
     * Releases the bind model through its onDestory, then disposes the shared subscription, which
     * may belong to any of the three request methods.
     */
    public void memberBindDestory(){
        if (memberBindModel != null){
            memberBindModel.onDestory();
        }

        // Disposing stops later callbacks, so a listener waiting on that request is never called.
        if (disposable != null) disposable.dispose();
    }

    /**
     * Same steps as memberBindDestory, but for the register-and-bind model; both dispose the same
     * shared Disposable.
     */
    public void memberRegBindDestory(){
        if (memberRegBindModel != null){
            memberRegBindModel.onDestory();
        }

        if (disposable != null) disposable.dispose();
    }
}
