/*
 * Runs the native account-and-password login screen. A login click classifies the account as phone
 * or email and starts the matching CAS login task on the thread pool. The JSON reply is turned
 * into a cookie string, the um2 value and a status code, and that code decides between field
 * errors, an alert, a verification page, or a profile fetch. A successful profile is reshaped into
 * a flat JSON, parsed into WebMemberData, saved to the "udnAccountData" preferences and the member
 * database, and passed to the listener. The fields cookie, um2, cas_id and currentAccount carry
 * state from one step to the next.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.member.WebMemberData;
import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper;
import com.galmebex.tools.snslogin.task.CasLoginByEmail;
import com.galmebex.tools.snslogin.task.CasLoginByPhone;
import com.galmebex.tools.snslogin.task.GetProfile;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one login attempt in mutable fields. The listener and the old-official flag
 * are set through chained setters after newInstance, and they are not stored in the arguments
 * bundle.
 */
public class Fragment_NativeMember extends Fragment {
    private static final String TAG = "Fragment_NativeMember";
    /**
     * siteName picks the site id, the site-specific preference writes and whether a result dialog
     * appears; pageView is only passed on to child fragments.
     */
    String siteName;
    String pageView;
    /**
     * Starts as the saved "currentWebAccount" preference, is replaced by the typed account on each
     * login click, and is read again by checkInputTypeByVerify.
     */
    String currentAccount;
    String password;
    /**
     * Kept so that showing a new result dialog can dismiss the one before it.
     */
    AlertDialog mAlertDialog;

    private EditText editText_udn_email_or_phone;
    private ImageView icon_cancel;
    private TextView member_page_login_member_tv;
    private TextView member_udn_password_title_tv;
    private TextView member_page_account_error_tv;
    private EditText editText_udn_password;
    private ImageView imageView_toggle_password_visibility;
    private TextView member_page_password_error_text;
    private TextView member_page_forgot_password_text;
    private TextView member_page_resend_activation_text;
    private Button member_page_login_button;
    private Button member_page_register_new_member;

    private SharedPreferences settings;
    private LoginStatusListener mLoginListener;

    private RelativeLayout imageView_toggle_password_visibility_rl;

    /**
     * Passed unchanged to every login and profile task and to every child fragment this screen
     * opens.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false;

    private boolean isPasswordVisible = false;

    /**
     * Holds "name=value; name=value" text built by handleCookie from the last login reply;
     * handleMemberData reads it after the profile fetch, so it must be set before GetProfile runs.
     */
    private String cookie ="";

    private String um2 = "";

    /**
     * Assigned only in the app_udnnews L14/L03 branch of handleCasLoginResult; otherwise it keeps
     * its earlier value, which starts empty, when passed to the verification pages.
     */
    private String cas_id = "";

    private static final String LOGIN_FROM_UDN = "udn";
    private static final String LOGIN_FROM_FB = "fb";
    private static final String LOGIN_FROM_GOOGLE = "google";
    /**
     * Nothing in this class reassigns it, so handleMemberData tags every result as UDN.
     */
    private String loginFrom = LOGIN_FROM_UDN;

    /**
     * The site name and page view travel in the arguments bundle, which the fragment reads back in
     * onCreateView.
     */
    public static Fragment_NativeMember newInstance(String siteName, String pageView) {
        Fragment_NativeMember fragment = new Fragment_NativeMember();
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_member_native, container, false);

        // The preferences and the saved account are loaded only when arguments exist, which
        // newInstance always provides.
        if (getArguments() != null) {
            settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);
            currentAccount = settings.getString("currentWebAccount", null);
        }

        if (getArguments() != null) {
            siteName = getArguments().getString("siteName");
            pageView = getArguments().getString("pageView");
        }

        // initUI must run first, because every listener in initUIAction is attached to a view
        // field that initUI assigns.
        initUI(view);

        initUIAction();

        return view;
    }

    /**
     * onLogin calls onLoginSuccess with the parsed member data, or onLoginFailed with the raw
     * status string when the status is not the success value.
     */
    public interface LoginStatusListener {
        void onLoginSuccess(WebMemberData data);
        void onLoginFailed(String status);
    }

    /**
     * Returns this so it can chain after newInstance, e.g. newInstance(site,
     * page).setLoginListener(l).setMemberIsOldOfficial(true).
     */
    public Fragment_NativeMember setLoginListener(LoginStatusListener listener) {
        mLoginListener = listener;
        return this;
    }

    public Fragment_NativeMember setMemberIsOldOfficial(boolean isOldOfficial) {
        OLD_MEMBER_IS_OFFICIAL = isOldOfficial;
        return this;
    }

    /** 初始化 UI 控件 */
    private void initUI(View view) {

        // Each id must exist in fragment_member_native; a missing id leaves the field null, and
        // initUIAction would then throw when it attaches a listener.
        icon_cancel = (ImageView) view.findViewById(R.id.icon_cancel);
        imageView_toggle_password_visibility_rl  = (RelativeLayout) view.findViewById(R.id.imageView_toggle_password_visibility_rl);
        imageView_toggle_password_visibility = (ImageView) view.findViewById(R.id.imageView_toggle_password_visibility);

        member_page_login_member_tv = (TextView) view.findViewById(R.id.member_page_login_member_tv);
        member_udn_password_title_tv = (TextView) view.findViewById(R.id.member_udn_password_title_tv);

        member_page_account_error_tv = (TextView) view.findViewById(R.id.member_page_account_error_tv);
        member_page_password_error_text = (TextView) view.findViewById(R.id.member_page_password_error_text);

        member_page_forgot_password_text = (TextView) view.findViewById(R.id.member_page_forgot_password_text);
        member_page_resend_activation_text = (TextView) view.findViewById(R.id.member_page_resend_activation_text);

        editText_udn_email_or_phone = (EditText) view.findViewById(R.id.editText_udn_email_or_phone);
        editText_udn_password = (EditText) view.findViewById(R.id.editText_udn_password);

        member_page_login_button = (Button) view.findViewById(R.id.member_page_login_button);
        member_page_register_new_member = (Button) view.findViewById(R.id.member_page_register_new_member);
    }

    private void initUIAction() {

        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireActivity throws IllegalStateException once the fragment is detached; that
                // exception and any back-stack failure are printed and ignored.
                try {
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        editText_udn_email_or_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Acts as a floating label: the title stays visible while the field has text.
                // INVISIBLE, rather than GONE, keeps its space in the layout so the field does not
                // jump.
                if (s != null && !s.toString().isEmpty()) {
                    member_page_login_member_tv.setVisibility(View.VISIBLE);
                } else {
                    member_page_login_member_tv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 監聽 EditText 的內容變化
        editText_udn_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().isEmpty()) {
                    member_udn_password_title_tv.setVisibility(View.VISIBLE);
                } else {
                    member_udn_password_title_tv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 切換密碼可見性
        imageView_toggle_password_visibility_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPasswordVisible starts false, so the first tap reveals the password. Each tap
                // swaps the icon and the input type together, so the two always match.
                if (isPasswordVisible) {
                    // 隱藏密碼
                    imageView_toggle_password_visibility.setImageResource(R.drawable.ic_view_off);
                    // A class flag combined with a variation flag is needed; the variation alone
                    // would not give a text field.
                    editText_udn_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordVisible = false;
                } else {
                    // 顯示密碼
                    imageView_toggle_password_visibility.setImageResource(R.drawable.ic_view_on);
                    editText_udn_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordVisible = true;
                }
            }
        });

        // 忘記密碼
        member_page_forgot_password_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();

                    // The host activity does the navigation. If the host is not a
                    // MemberListActivity, the child fragment is built but never shown.
                    Fragment_NativeForgetPassword memberForgetPasswordFragment = Fragment_NativeForgetPassword.newInstance(siteName, pageView)
                            .setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL);

                    if(getActivity() instanceof MemberListActivity){
                        ((MemberListActivity)getActivity()).handleUdnNativeMemberFragment(memberForgetPasswordFragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // 重發認證信
        member_page_resend_activation_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 登入
        member_page_login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();

                    // This overwrites the account loaded from preferences, so
                    // checkInputTypeByVerify later classifies what was typed on this click.
                    currentAccount = editText_udn_email_or_phone.getText().toString();

                    password = editText_udn_password.getText().toString();

                        // 帳號
                    if(currentAccount.trim().equals("")){

                        member_page_account_error_tv.setVisibility(View.VISIBLE);
                        member_page_account_error_tv.setText("帳號錯誤");
                    }
                        // 密碼
                    if(password.trim().equals("")){

                        System.out.println("密碼錯誤");
                        member_page_password_error_text.setText("密碼錯誤");
                        member_page_password_error_text.setVisibility(View.VISIBLE);
                    }


                    // The trim is used only for the emptiness test, so the login tasks receive the
                    // untrimmed account and password.
                    if (!currentAccount.trim().equals("") && !password.trim().equals("")) {
                        /** 依帳號格式決定登入方式 */

                        MemberListActivity.InputType inputType = MemberListActivity.checkFormat(currentAccount);
                        // checkFormat decides the login channel from the account text alone; e.g.
                        // a value classified as EMAIL runs loginCasLoginByEmail, and an INVALID
                        // one never reaches the server.
                        switch (inputType) {
                            case PHONE:

                                try {
                                    loginCasLoginByPhone();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case EMAIL:

                                try {
                                    loginCasLoginByEmail();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case INVALID:

                                try {
                                    member_page_account_error_tv.setText("帳號錯誤");
                                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 註冊新會員
        member_page_register_new_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    hideKeyboard();

                    Fragment_NativeRegister memberRegisterFragment = Fragment_NativeRegister.newInstance(siteName, pageView)
                            .setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL);

                    if(getActivity() instanceof MemberListActivity){
                        ((MemberListActivity)getActivity()).handleUdnNativeMemberFragment(memberRegisterFragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /** 做電話登入 */
    private void loginCasLoginByPhone(){

        // The loading indicator is shown first. Both callbacks and the setup catch below hide it
        // again.
        try {
            if(getActivity() instanceof MemberListActivity){
                ((MemberListActivity)getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Misc.decideSiteId turns the site name into the id sent with the login request.
            String siteId = Misc.decideSiteId(siteName);

            // requireContext throws if the fragment is detached; the outer catch then hides the
            // loading indicator.
            CasLoginByPhone task = new CasLoginByPhone(requireContext(), OLD_MEMBER_IS_OFFICIAL,
                    currentAccount, password, siteId);

            task.setOnCasLoginByPhoneListener(new CasLoginByPhone.setOnCasLoginByPhoneListener() {
                @Override
                public void onReceiveSuccess(final String result) {

                    try {
                        if(getActivity() instanceof MemberListActivity){
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A reply without "statusCode" makes getString throw JSONException, which
                        // leads to the generic connection alert below.
                        JSONObject jObject = new JSONObject(result);
                        // 後台回傳的狀態碼
                        String status_code = jObject.getString("statusCode");

                        // These values are computed again inside handleCasLoginResult from the
                        // same object, so both passes give the same cookie and um2.
                        cookie = handleCookie(jObject);

                        um2 = getUm2(jObject);

                        // setCookie is masked and cookie/um2 are reduced to "***" markers, so
                        // cookie values never reach logcat.
                        Log.d(TAG, "CasLoginByPhone onReceiveSuccess result: "+ maskedForLog(jObject));
                        Log.d(TAG, "CasLoginByPhone onReceiveSuccess status_code: "+ status_code);
                        Log.d(TAG, "CasLoginByPhone onReceiveSuccess cookie: "+ (cookie.isEmpty() ? "" : "***"));
                        Log.d(TAG, "CasLoginByPhone onReceiveSuccess um2: "+ (um2.isEmpty() ? "" : "***"));

                        // The site name is tested first, so other sites never read "data". For
                        // app_udnnews, a missing "data" object throws JSONException into the alert
                        // path. e.g. RETURNCODE " L14 " trims to "L14" and stores the login type
                        // "acttel".
                        if (siteName.equals("app_udnnews") &&
                                (jObject.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L14")
                                        || jObject.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L03")
                                )) {
                            settings.edit().putString("sp_c03_udn_login_type_key", "acttel").apply();
                            Log.d(TAG, "handleCasLoginResult LoginDebug sp_c03_udn_login_type_key: "+ settings.getString("sp_c03_udn_login_type_key", ""));
                        }

                        handleCasLoginResult(jObject);
                    } catch (JSONException e) {
                        // A malformed reply clears both field errors, so no stale field message
                        // sits under the generic alert.
                        e.printStackTrace();
                        Log.d(TAG, "CasLoginByPhone onReceiveSuccess Crash: ");

                        member_page_account_error_tv.setVisibility(View.INVISIBLE);
                        member_page_password_error_text.setVisibility(View.INVISIBLE);

                        System.out.println("未知的錯誤");
                        showAlert("連線異常，請稍後再試");
                    }
                }

                @Override
                public void onReceiveFailed(int errorCode) {

                    try {
                        if(getActivity() instanceof MemberListActivity){
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the numeric error code is logged; the user sees the same generic alert
                    // whatever the code is.
                    Log.d(TAG, "CasLoginByPhone onReceiveFailed: "+ errorCode);

                    System.out.println("未知的錯誤");
                    showAlert("連線異常，請稍後再試");
                }
            });
            // THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                if(getActivity() instanceof MemberListActivity){
                    ((MemberListActivity)getActivity()).hideLoading();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 做 Email 登入 */
    private void loginCasLoginByEmail(){

        // Same flow as the phone login, except that it runs CasLoginByEmail and records the login
        // type "email".
        try {
            if(getActivity() instanceof MemberListActivity){
                ((MemberListActivity)getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            String siteId = Misc.decideSiteId(siteName);

            CasLoginByEmail task = new CasLoginByEmail(requireContext(), OLD_MEMBER_IS_OFFICIAL,
                    currentAccount, password, siteId);

            task.setOnCasLoginByEmailListener(new CasLoginByEmail.setOnCasLoginByEmailListener() {
                @Override
                public void onReceiveSuccess(final String result) {
                    try {
                        if(getActivity() instanceof MemberListActivity){
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jObject = new JSONObject(result);
                        // 後台回傳的狀態碼
                        String status_code = jObject.getString("statusCode");

                        cookie = handleCookie(jObject);

                        um2 = getUm2(jObject);

                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess result: "+ maskedForLog(jObject));
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess status_code: "+ status_code);
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess cookie: "+ (cookie.isEmpty() ? "" : "***"));
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess um2: "+ (um2.isEmpty() ? "" : "***"));

                        if (siteName.equals("app_udnnews") &&
                                (jObject.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L14")
                                        || jObject.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L03")
                                )) {
                            // This value takes the place of "acttel" from the phone path, so the
                            // stored login type shows which channel succeeded.
                            settings.edit().putString("sp_c03_udn_login_type_key", "email").apply();
                            Log.d(TAG, "handleCasLoginResult LoginDebug sp_c03_udn_login_type_key: "+ settings.getString("sp_c03_udn_login_type_key", ""));
                        }

                        handleCasLoginResult(jObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess Crash: ");

                        member_page_account_error_tv.setVisibility(View.INVISIBLE);
                        member_page_password_error_text.setVisibility(View.INVISIBLE);

                        System.out.println("未知的錯誤");
                        showAlert("連線異常，請稍後再試");
                    }
                }

                @Override
                public void onReceiveFailed(int errorCode) {

                    try {
                        if(getActivity() instanceof MemberListActivity){
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Log.d(TAG, "CasLoginByEmail onReceiveFailed: "+ errorCode);

                        System.out.println("未知的錯誤");
                        showAlert("連線異常，請稍後再試");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /** 關閉鍵盤 */
  private void hideKeyboard() {
    // getCurrentFocus returns null when no view has focus, and then nothing happens.
    // requireActivity throws when detached, which is why every caller wraps this in try.
    View view = requireActivity().getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /** Click: 關閉 */
  private void memberBarCloseClick(){

    // Asks the host MemberListActivity to close; under any other host it does nothing.
    if(getActivity() instanceof MemberListActivity){
      ((MemberListActivity)getActivity()).close();
    }
  }

    /** 顯示錯誤提示視窗 */
    private void showAlert(String message) {
        // Alerts go only through MemberListActivity; under any other host the message is dropped.
        try {
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity) getActivity()).showAlert(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetProfileCAS(String pageView){}

    /** 取得會員資料 */
    private void GetProfile(String um2) {

        // The um2 from the last login reply is the credential for the profile request, even when
        // it is empty.
        GetProfile task = new GetProfile(getActivity(),
                um2, OLD_MEMBER_IS_OFFICIAL);

        task.setOnDataReceiveListener(new GetProfile.OnMemberCheckListener() {

            @Override
            public void onReceiveTaskStart() {}  @Override
            public void onReceiveFailed(String errorMsg) {

                // The failure message goes to the log, and the user sees only the generic
                // connection alert.
                Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
                showAlert("連線異常，請稍後再試");
            }

            @Override
            public void onReceiveSuccess(final JSONObject jObject) {

                try {
                    Log.d(TAG, "GetProfile onReceiveSuccess jsonObject: " + jObject.toString());

                    // For app_udnnews the raw profile JSON is kept in preferences before it is
                    // reshaped.
                    if (siteName.equals("app_udnnews")) {
                        settings.edit().putString("sp_c03_udn_login_get_profile", jObject.toString()).apply();
                        Log.d(TAG, "handleCasLoginResult LoginDebug sp_c03_udn_login_get_profile: "+ settings.getString("sp_c03_udn_login_get_profile", ""));
                    }

                    // If transformProfile returns null, getMemberData returns null for the null
                    // string and handleMemberData does nothing.
                    String outputJson = transformProfile(jObject);

                    Log.d(TAG, "GetProfile onReceiveSuccess transformedProfile: " + outputJson);

                    handleMemberData(outputJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the trimmed data.setCookie.um2. It returns "" when "data" is missing, when um2 is
     * absent, or when setCookie is missing, in which case the JSONException is caught.
     */
    private String getUm2(JSONObject json) {
        try {

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");

                JSONObject setCookie = data.getJSONObject("setCookie");

                String um2 = setCookie.optString("um2", "").trim();
                System.out.println("um2: " + (um2.isEmpty() ? "" : "***"));

                System.out.println(um2.isEmpty() ? "" : "***");

                return um2.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 產生隱藏 setCookie 內容的回應字串 */
    private String maskedForLog(JSONObject json) {
        // Re-parsing the text makes a deep copy, so replacing setCookie does not change the
        // caller's object. e.g. {"data":{"setCookie":{"um2":"x"}}} logs as
        // {"data":{"setCookie":"***"}}; a parse failure logs "".
        try {
            JSONObject copy = new JSONObject(json.toString());
            JSONObject data = copy.optJSONObject("data");
            if (data != null && data.has("setCookie")) {
                data.put("setCookie", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** 判斷 RETURNCODE */
    private void handleCasLoginResult(JSONObject json){
        try {
            // A missing "statusCode" throws here and goes to the catch, which shows the generic
            // alert.
            String status_code = json.getString("statusCode");
            cookie = handleCookie(json);
            um2 = getUm2(json);

            // For app_udnnews only, an L14 or L03 in data.RETURNCODE supplies the cas_id that the
            // verification pages need.
            if (json.has("data")
                    && siteName.equals("app_udnnews")
                    && (json.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L14")
                    || json.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L03"))) {

                // 取得 cas id
                cas_id = json.getJSONObject("data").optString("cas_id", "").trim();
                settings.edit().putString("sp_c03_cas_id", cas_id).apply();
                Log.d(TAG, "handleCasLoginResult LoginDebug sp_c03_cas_id: "+ settings.getString("sp_c03_cas_id", ""));
            }

            Log.d(TAG, "handleCasLoginResult LoginDebug result: "+ maskedForLog(json));
            Log.d(TAG, "handleCasLoginResult LoginDebug status_code: "+ status_code);
            Log.d(TAG, "handleCasLoginResult LoginDebug cookie: "+ (cookie.isEmpty() ? "" : "***"));
            Log.d(TAG, "handleCasLoginResult LoginDebug um2: "+ (um2.isEmpty() ? "" : "***"));
            Log.d(TAG, "handleCasLoginResult LoginDebug cas_id: "+ cas_id);

            // This is the same test as above. It marks the login as done in preferences and forces
            // "000", so the switch fetches the profile instead of opening a verification page.
            // e.g. statusCode "L14" with RETURNCODE "L14" goes to GetProfile on app_udnnews, but
            // to checkInputTypeByVerify on any other site.
            if (json.has("data")
                    && siteName.equals("app_udnnews")
                    && (json.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L14")
                    || json.getJSONObject("data").optString("RETURNCODE", "").trim().equals("L03"))) {
                settings.edit().putBoolean("sp_c03_status", true).apply();

                Log.d(TAG, "handleCasLoginResult LoginDebug sp_c03_status: "+ settings.getBoolean("sp_c03_status", false));

                // 直接變成成功狀態
                status_code = "000";

                Log.d(TAG, "handleCasLoginResult LoginDebug status_code 變更後: "+ status_code);
            }

            // The switch tests the top-level statusCode, or "000" after the override, never
            // RETURNCODE itself.
            switch (status_code) {
                case "000":

                    System.out.println("登入成功，直接登入 APP");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setVisibility(View.INVISIBLE);

                    // Both field errors are already hidden; the profile fetch then leads to
                    // handleMemberData and the login result.
                    GetProfile(um2);
                    break;
                // These three codes share one outcome: the account error is shown and the password
                // error is hidden.
                case "L01":
                case "L04":
                case "L06":
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                    member_page_account_error_tv.setText("帳號錯誤");
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    break;
                case "L02":
                    System.out.println("密碼錯誤");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setText("密碼錯誤");
                    member_page_password_error_text.setVisibility(View.VISIBLE);
                    break;
                // L03, L13 and L14 all call checkInputTypeByVerify, which picks the page from the
                // account's format, not from the code.
                case "L03": // Email 未啟用，切換至提示啟用頁
                    System.out.println("Email 未啟用，切換至提示啟用頁");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    checkInputTypeByVerify();
                    break;
                case "L05":
                    System.out.println("Email 已存在多組會員資料");
                    showAlert("Email 已存在多組會員資料");

                    break;
                // The user is told only that the phone is not verified, and the screen stays as it
                // is.
                case "L07":
                    System.out.println("手機尚未完成認證，原本要切換至手機驗證碼頁，但由於無法取得 CAS_ID 因此停留在本頁面");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    showAlert("手機尚未完成認證");
                    break;
                case "L13": // Email 未啟用，切換至提示啟用頁
                    System.out.println("Email 未啟用，切換至提示啟用頁");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    checkInputTypeByVerify();
                    break;
                case "L14": // 手機尚未完成認證，切換至手機驗證碼頁
                    System.out.println("手機尚未完成認證，切換至手機驗證碼頁");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    checkInputTypeByVerify();
                    break;
                case "L15":
                    System.out.println("手機號碼對應多組待啟用帳號");
                    showAlert("手機號碼對應多組待啟用帳號");

                    break;
                case "999":
                    System.out.println("系統異常");
                    showAlert("連線異常，請稍後再試");
                    break;
                default:
                    System.out.println("未知的錯誤碼");
                    showAlert("連線異常，請稍後再試");
                    break;
            }

        } catch (Exception e) {
            // Any exception in this method, including one from the view updates, clears both field
            // errors and shows the generic alert.
            e.printStackTrace();
            Log.d(TAG, "handleCasLoginResult LoginDebug Crash: ");

            member_page_account_error_tv.setVisibility(View.INVISIBLE);
            member_page_password_error_text.setVisibility(View.INVISIBLE);

            System.out.println("未知的錯誤");
            showAlert("連線異常，請稍後再試");
        }
    }

    /** 將 setCookie 內容組成 Cookie 字串 */
    private String handleCookie(JSONObject json) {
        // Joins every non-empty trimmed setCookie entry as "key=value; ", in the order
        // setCookie.keys() yields them. e.g. {"um2":"a","x":"","udnmember":" b "} becomes "um2=a;
        // udnmember=b". A missing "data" returns ""; a missing setCookie throws and returns "".
        try {

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");

                JSONObject setCookie = data.getJSONObject("setCookie");

                // This local um2 hides the field and is used only for the masked print below.
                String um2 = setCookie.optString("um2", "").trim();
                System.out.println("um2: " + (um2.isEmpty() ? "" : "***"));

                // 用來存放 Cookie 鍵值對的 StringBuilder
                StringBuilder cookieStringBuilder = new StringBuilder();

                // 遍歷 JSONObject 中的所有鍵
                Iterator<String> keys = setCookie.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = setCookie.optString(key).trim();

                    // 只添加非空值的鍵值對
                    if (!value.isEmpty()) {
                        cookieStringBuilder.append(key)
                                .append("=")
                                .append(value)
                                .append("; ");
                    }
                }

                // 如果有多餘的分號和空格，去掉最後的 "; "
                if (cookieStringBuilder.length() > 0) {
                    // Cutting exactly two characters removes the final "; " separator; an empty
                    // builder is left as it is.
                    cookieStringBuilder.setLength(cookieStringBuilder.length() - 2);
                }

                System.out.println(cookieStringBuilder.length() > 0 ? "***" : "");

                return cookieStringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 從 Cookie 字串取出指定名稱的值 */
    private String getCookie(String httpCookie, String cookieName) {
        // Removes every space, including spaces inside values, then returns the value of the first
        // pair that begins with the name plus "=". e.g. "um2=a=b; um22=c" gives "a=b" for um2, and
        // um22 is not matched. It returns null when no pair matches.
        String returnCookie = null;

        String cookies = httpCookie.replace(" ", "");
        String[] cookiePairs = cookies.split(";");

        for (String pair : cookiePairs) {
            if (pair.startsWith(cookieName + "=")) {
                // Index 1 is the text after the first "=".
                String[] nameAndValue = pair.split("=", 2);
                returnCookie = nameAndValue[1];
                break;
            }
        }

        // 去除值中的雙引號
        if (returnCookie != null && cookieName.equals("fg_avatar")) {
            // Only fg_avatar has its double quotes stripped; every other value comes back with any
            // quotes it had.
            returnCookie = returnCookie.replace("\"", "");
        }

        return returnCookie;
    }

    /**
     * Returns null for null, empty or non-object text, or when "status" is missing. Status "200"
     * builds the full record with um2, udnmember, fg_avatar and fg_user from the cookie string;
     * any other status gives just status and message. transformProfile's output always has status
     * "200" and from "udn", so the profile path takes the full branch.
     */
    private WebMemberData getMemberData(String jsonStr, String szCookie) throws JSONException {

        Log.d(TAG, "getMemberData result: "+ jsonStr);

        if (jsonStr == null || jsonStr.length() == 0 || !jsonStr.startsWith("{")) {
            return null;
        }

        JSONObject jsonObj = new JSONObject(jsonStr);

        if (jsonObj.has("status")) {
            String tokenBusiness = null;

            // "from" takes precedence over "token_for_business" when both keys exist.
            if (jsonObj.has("from")) {
                tokenBusiness = jsonObj.optString("from", null);
            } else {
                tokenBusiness = jsonObj.optString("token_for_business", null);
            }

            String szStatus = jsonObj.getString("status");

            if (szStatus.equals("200")) {

                return new WebMemberData(jsonObj.optString("status", null), jsonObj.optString("message",
                        null), jsonObj.optString("account", null),
                        getCookie(szCookie, "um2"), getCookie(szCookie, "udnmember"), szCookie,
                        jsonObj.optString("email", null), jsonObj.optString("bindingMember", null),
                        jsonObj.optString("activeService", null), tokenBusiness,
                        getCookie(szCookie, "fg_avatar"), getCookie(szCookie, "fg_user"));
            } else {
                return new WebMemberData(jsonObj.optString("status", null), jsonObj.optString("message",
                        null));
            }
        }
        return null;
    }

    /** 處理網站回傳json */
    private void handleMemberData(final String json) {
        // Uses the cookie field from the last login reply, so the cookie values in the record come
        // from that response, not from the profile call.
        try {
            WebMemberData data = getMemberData(json, cookie);
            if (data != null) {
                if(loginFrom.equals(LOGIN_FROM_UDN)){
                    data.setFrom(WebMemberData.WebMemberFrom.UDN);
                }else if(loginFrom.equals(LOGIN_FROM_FB)){
                    data.setFrom(WebMemberData.WebMemberFrom.FB);
                }else if(loginFrom.equals(LOGIN_FROM_GOOGLE)){
                    data.setFrom(WebMemberData.WebMemberFrom.GOOGLE);
                }
                // The record's own status and message are handed on, and showAlertDialog decides
                // whether the user must confirm first.
                showAlertDialog(data.getStatus(), data.getMessage(), data);
            }
        } catch (JSONException e) {
            Log.d(TAG, "loginResult error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /** 登入結果處理：成功時保存帳號資料並通知 listener */
    private void onLogin(String status, WebMemberData data) {
        // A null status or any status other than the success value only notifies onLoginFailed,
        // and nothing is saved.
        if (status != null && status.equals(PublicVariable.udn_loginStatus_Success)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("currentWebAccount", data.getAccount());
            editor.putString("currentWebCookies", data.getCookies());
            // The cookie set is written only when present, so an older saved set stays when the
            // new data has none.
            if (data.getCookieSet() != null) {
                editor.putStringSet("currentWebCookieSet", data.getCookieSet());
            }
            editor.apply();
            // Preferences are written before the database insert, and both happen before the
            // listener runs.
            saveMemberData(data);

            if (mLoginListener != null) {
                mLoginListener.onLoginSuccess(data);
            }
        } else {
            if (mLoginListener != null) {
                mLoginListener.onLoginFailed(status);
            }
        }
    }

    /** 寫入資料庫 */
    private void saveMemberData(WebMemberData data) {
        // Detached fragments and null data are skipped before the helper needs a context.
        if (!isAdded() || data == null) {
            return;
        }

        WebMemberDBHelper dbHelper = new WebMemberDBHelper(getActivity());
        // A non-null token means an insert into the social-login table with "token:FROM" in the
        // token column; e.g. profile data with from "udn" and source UDN stores "udn:UDN".
        if (data.getTokenBusiness() != null) {

            String strFrom = "";
            if (data.getFrom() != null) {
                strFrom = data.getFrom().name();
            }

            dbHelper.insertFacebookUser(data.getAccount(), data.getTokenBusiness() + ":" + strFrom, null, data.getBindingMember(), null,
                    data.getCookies(), data.getUm2(), data.getActiveService(), data.getAvatar(), data.getEmail(), data.getName(),
                    data.getStatus(), data.getMessage(), data.getFrom().name());

        } else {
            // Without a token the record goes to the plain member table with fewer columns.
            dbHelper.insertUdnUser(data.getAccount(), data.getEmail(), data.getActiveService(), data.getCookies(),
                    data.getUm2(), data.getStatus(), data.getMessage(), data.getFrom().name());
        }
    }

    /** 顯示登入結果提示框 */
    private void showAlertDialog(final String status, String message, WebMemberData data) {

        Log.d(TAG, "showAlertDialog~");

        // These four site names skip the dialog and log in straight away, whatever the status is.
        if (siteName.equals("app_udnnews") || siteName.equals("app_money_edn") || siteName.equals("app_reading")
                || siteName.equals("app_jinfm")) {

            onLogin(status, data);
            return;
        }

        WebMemberData dataTmp = data;

        // On success an empty message becomes the success string; on failure a message gets the
        // status added, e.g. "bad\nStatus: 401", and an empty one becomes the failed string.
        if (status != null && status.equals(PublicVariable.udn_loginStatus_Success)) {
            if (message != null && message.length() > 0) {
            } else {
                message = getString(R.string.member_udn_login_dialog_result_success);
            }
        } else {
            if (message != null && message.length() > 0) {
                message = message + "\nStatus: " + status;
            } else {
                message = getString(R.string.member_udn_login_dialog_result_failed);
            }
        }

        // Any earlier dialog is dismissed before a new one is built. runOnUiThread makes sure the
        // dialog is created on the main thread.
        if (isAdded()) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            final String _message = message;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be cancelled, so onLogin runs only through the confirm
                    // button.
                    mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.member_udn_login_dialog_title)
                            .setMessage(_message).setCancelable(false)
                            .setPositiveButton(R.string.member_udn_login_dialog_result_confirm,
                                    new DialogInterface.OnClickListener() {
                                        /** 按下確認後登入 */
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onLogin(status, dataTmp);
                                        }
                                    })
                            .show();
                }
            });
        }
    }

    /**
     * Classifies the account from the last login click again. PHONE opens mobile verification and
     * EMAIL opens activation-email verification, both with cas_id and the account; INVALID shows
     * the account error.
     */
    private void checkInputTypeByVerify() {
        MemberListActivity.InputType inputType = MemberListActivity.checkFormat(currentAccount);
        switch (inputType) {
            case PHONE:

                try {
                    hideKeyboard();

                    Fragment_NativeRegisterMobile memberRegisterMobileFragment = Fragment_NativeRegisterMobile.newInstance(siteName, pageView,
                                    cas_id, currentAccount, true)
                            .setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL);

                    if(getActivity() instanceof MemberListActivity){
                        ((MemberListActivity)getActivity()).handleUdnNativeMemberFragment(memberRegisterMobileFragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case EMAIL:

                try {
                    hideKeyboard();

                    Fragment_NativeEmailVerify memberRegisterEmailVerifyFragment = Fragment_NativeEmailVerify.newInstance(siteName, pageView,
                                    cas_id, currentAccount, true)
                            .setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL)
                            .setVerifyType(MemberListActivity.VerifyType.ACTIVATION_EMAIL);

                    if(getActivity() instanceof MemberListActivity){
                        ((MemberListActivity)getActivity()).handleUdnNativeMemberFragment(memberRegisterEmailVerifyFragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case INVALID:

                try {
                    member_page_account_error_tv.setText("帳號錯誤");
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /** 將會員資料轉成 getMemberData 所用的格式 */
    private String transformProfile(JSONObject input) {
        // Reshapes a profile reply into the format getMemberData expects, with a fixed status
        // "200" and from "udn". e.g. data {"cas_id":" 42 ","email":"a@b"} gives account "42",
        // email "a@b" and activeService "N". A missing "data" returns null.
        try {
            JSONObject dataObj = input.getJSONObject("data");
            JSONObject outputJson = new JSONObject();

            outputJson.put("status", "200");
            outputJson.put("message", "登入成功");

            String email = dataObj.optString("email", "");

            // cas_id from the profile becomes the account that onLogin saves as
            // "currentWebAccount".
            outputJson.put("account", dataObj.optString("cas_id", "").trim());

            outputJson.put("email", email);
            outputJson.put("activeService", "N");
            outputJson.put("from", "udn");

            Misc.logD("OnMemberCheckListener.onReceiveSuccess() outputJson.toString():   " + outputJson.toString());

            return outputJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
