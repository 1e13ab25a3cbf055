/*
 * Runs the registration screen for a native member account. It reads an account (phone or e-mail)
 * and a password, requires the terms checkbox, and sorts the account with
 * MemberListActivity.checkFormat. It then starts a background CasRegisterByPhone or
 * CasRegisterByEmail task. The JSON reply is parsed in the listener: failures show inline error
 * text or a dialog, and success shows a dialog whose dismissal hands a phone or e-mail
 * verification fragment to the host MemberListActivity. State shared across these steps is
 * siteName, pageView, currentAccount, password, cas_id and OLD_MEMBER_IS_OFFICIAL, which must be
 * set before the register button is pressed.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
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

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.task.CasRegisterByEmail;
import com.galmebex.tools.snslogin.task.CasRegisterByPhone;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.json.JSONObject;

public class Fragment_NativeRegister extends Fragment {
    private final static String TAG = "Fragemtn_NativeRegister";
    /**
     * siteName and pageView come from the arguments bundle and are only forwarded to
     * Misc.decideSiteId and the next fragment; currentAccount and password are overwritten from
     * the input fields on each register click.
     */
    String siteName, pageView, currentAccount, password;
    /**
     * Starts empty and is replaced only when a reply carries a data object, so a reply without
     * data leaves the previous value, which is then passed on to the verification fragment.
     */
    String cas_id = "";
    /**
     * Read when each register task is built and again when the next fragment is created, so
     * setMemberIsOldOfficial must run before the user taps register.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false;
    private EditText editText_udn_email_or_phone, editText_udn_password;
    private RelativeLayout imageView_toggle_password_visibility_rl;
    private ImageView imageView_toggle_password_visibility,icon_cancel,my_checkbox;
    private TextView member_page_login_member_tv, member_udn_password_title_tv, member_page_account_error_tv, member_page_password_error_text;
    private Button member_page_register_button;
    /**
     * Tracks what the eye toggle last applied, not what the layout declares: the first tap always
     * takes the else branch and switches the field to visible text.
     */
    private boolean isPasswordVisible = false;
    // 紀錄使用者點選會員條款
    private Boolean my_checkbox_flag = true;
    private SharedPreferences settings;
    /**
     * Empty public constructor so the fragment can be recreated by the framework; data goes
     * through newInstance instead.
     */
    public Fragment_NativeRegister() {
    }

    /**
     * Puts siteName and pageView into the arguments bundle, where onCreateView reads them back;
     * building the fragment with new skips this, and both stay null.
     */
    public static Fragment_NativeRegister newInstance(String siteName, String pageView) {
        Fragment_NativeRegister fragment = new Fragment_NativeRegister();
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_member_register, container, false);
        // The stored account is read only when arguments exist, and it is only a starting value:
        // the register click replaces currentAccount with the typed text before it is used.
        if (getArguments() != null) {
            settings = getActivity().getSharedPreferences("udnAccountData",
                    getActivity().MODE_PRIVATE);
            currentAccount = settings.getString("currentWebAccount", null);
        }
        // The same null check runs again, so a fragment built without arguments leaves siteName
        // and pageView null for Misc.decideSiteId.
        if (getArguments() != null) {
            siteName = getArguments().getString("siteName");
            pageView = getArguments().getString("pageView");
        }

        // 初始化 UI 元件
        initUI(view);
        // 初始化 UI 行為 (包含各種 click event)
        initUIAction();

        return view;
    }

    private void initUI(View view) {
        icon_cancel = view.findViewById(R.id.icon_cancel);
        imageView_toggle_password_visibility_rl = view.findViewById(R.id.imageView_toggle_password_visibility_rl);
        imageView_toggle_password_visibility = view.findViewById(R.id.imageView_toggle_password_visibility);
        member_page_login_member_tv = view.findViewById(R.id.member_page_login_member_tv);
        member_udn_password_title_tv = view.findViewById(R.id.member_udn_password_title_tv);
        member_page_account_error_tv = view.findViewById(R.id.member_page_account_error_tv);
        member_page_password_error_text = view.findViewById(R.id.member_page_password_error_text);
        editText_udn_email_or_phone = view.findViewById(R.id.editText_udn_email_or_phone);
        editText_udn_password = view.findViewById(R.id.editText_udn_password);
        my_checkbox = view.findViewById(R.id.my_checkbox);
        member_page_register_button = view.findViewById(R.id.member_page_register_button);
    }
    private void initUIAction() {
        // 綁定 x 鈕
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Closes this screen by popping the back stack; any failure, such as a
                    // detached fragment making requireActivity throw, is only printed.
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 監聽 帳號輸入匡
        editText_udn_email_or_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the floating account label only while the field has text; INVISIBLE rather
                // than GONE keeps its space so the layout does not jump, e.g. clearing "abc" to ""
                // hides it in place.
                if (s == null || s.toString().isEmpty()) {
                    member_page_login_member_tv.setVisibility(View.INVISIBLE);
                } else {
                    member_page_login_member_tv.setVisibility(View.VISIBLE);
                }
            }
        });

        // 監聽 密碼輸入匡
        editText_udn_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the account field, applied to the password label.
                if (s == null || s.toString().isEmpty()) {
                    member_udn_password_title_tv.setVisibility(View.INVISIBLE);
                } else {
                    member_udn_password_title_tv.setVisibility(View.VISIBLE);
                }
            }
        });

        // 綁定 eye 按鈕 (控制密碼可不可被看見的邏輯)
        imageView_toggle_password_visibility_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input type and the icon are switched together, so the icon always shows the
                // current masking state and isPasswordVisible stays in step with both.
                if (isPasswordVisible) {
                    imageView_toggle_password_visibility.setImageResource(R.drawable.ic_view_off);         // 隱藏密碼圖標
                    editText_udn_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隱藏密碼輸入文字
                    isPasswordVisible = false;
                } else {
                    imageView_toggle_password_visibility.setImageResource(R.drawable.ic_view_on);         // 顯示密碼圖標
                    editText_udn_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 顯示密碼輸入文字
                    isPasswordVisible = true;
                }
            }
        });

        // 會員條款勾選框綁 click
        my_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flips the flag before choosing the image, so the drawable shown always
                    // matches the new value.
                    my_checkbox_flag = !my_checkbox_flag;
                    if (my_checkbox_flag) {
                        my_checkbox.setImageResource(R.drawable.btn_checkbox_on);
                    } else {
                        my_checkbox.setImageResource(R.drawable.btn_checkbox_off);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 綁定註冊 btn
        member_page_register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both fields fresh on each click, so edits made after a failed attempt are
                // picked up; the keyboard is hidden before the network work starts.
                try {
                    // 先確認有點同意會員條款了嗎？
                    if (my_checkbox_flag) {
                        // 帳號
                        currentAccount = editText_udn_email_or_phone.getText().toString();
                        // 密碼
                        password = editText_udn_password.getText().toString();

                        // 隱藏鍵盤
                        hideKeyboard();

                        // 處理 註冊 作業
                        checkRegisterInputType();

                    } else {
                        // Nothing is read or sent while the terms are unchecked; the fields keep
                        // their text.
                        showAlert("請勾選同意「會員服務條款」與「隱私權聲明」");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 註冊 初始作業
    private void checkRegisterInputType() {
        try {
            // 判斷輸入格式
            MemberListActivity.InputType inputType = MemberListActivity.checkFormat(currentAccount);

            // checkFormat decides the route: PHONE and EMAIL start the matching register task, and
            // INVALID only shows the account error without any network call. The password error
            // text is left as it was.
            switch (inputType) {
                case PHONE:
                    // currentAccount 是手機: 執行手機註冊
                    try {
                        hideKeyboard();
                        casRegisterByPhone(currentAccount, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case EMAIL:
                    // currentAccount 是 e-mail: 執行 e-mail 註冊
                    try {
                        hideKeyboard();
                        casRegisterByEmail(currentAccount, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case INVALID:
                    try {
                        // 帳號 ERROR 提示
                        member_page_account_error_tv.setText("帳號錯誤");
                        // The account error shown here stays visible until a later reply code
                        // hides it; editing the field does not clear it.
                        member_page_account_error_tv.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles errors related to the registration result code.
     *
     * @param code The error code to be processed.
     */
    private void handleRegisterResultErrorCode(String code) {
        try {
            // Maps a server status code to a UI hint. For example, "R04" puts "已有相同的帳號" under the
            // account field and hides the password error. Codes R32 and 999 use a dialog, and any
            // unlisted code falls to the generic connection alert.
            switch (code) {
                // 帳號已被註冊
                case "R01":
                case "R04":
                case "R43":
                    System.out.println("已有相同的帳號");
                    member_page_account_error_tv.setText("已有相同的帳號");
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    break;

                // 帳號格式錯誤
                case "R02":
                case "R05":
                case "R18":
                case "R19":
                case "R41":
                    System.out.println("帳號格式錯誤");
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                    member_page_account_error_tv.setText("帳號格式錯誤");
                    member_page_password_error_text.setVisibility(View.INVISIBLE);
                    break;

                // 密碼格式 (密碼 length<6 or length>20)
                case "R03":
                    System.out.println("密碼須為 6~20 碼");
                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    member_page_password_error_text.setText("密碼須為 6~20 碼");
                    member_page_password_error_text.setVisibility(View.VISIBLE);
                    break;

                // 此手機號碼已被認證使用過
                case "R32":
                    System.out.println("此手機號碼已被認證使用過");
                    showAlert("此手機號碼已被認證使用過");
                    break;

                // 註冊出現問題提示
                case "999":
                    System.out.println("註冊出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                    showAlert("註冊出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                    break;
                // Unknown codes, including ones the server adds later, end here with the generic
                // connection message rather than a specific hint.
                default:
                    System.out.println("未知的錯誤碼");
                    showAlert("連線異常，請稍後再試");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to register a new user using their email address.
     *
     * @param cas_strEmail The email address to be used for registration.
     * @param cas_strPassword The password associated with the account.
     */
    private void casRegisterByEmail(String cas_strEmail, String cas_strPassword) {
        try {
            try {
                // instanceof is also false when getActivity() returns null after detaching, so the
                // spinner call is skipped instead of throwing; a host that is not
                // MemberListActivity simply gets no spinner.
                if (getActivity() instanceof MemberListActivity){
                    ((MemberListActivity) getActivity()).showLoading();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // 依 siteName 取得 site id
                String SITE_ID = Misc.decideSiteId(siteName);
                // requireContext throws if the fragment is already detached; the catch below then
                // hides the loading indicator, so the spinner is not left running.
                CasRegisterByEmail task = new CasRegisterByEmail(requireContext(), OLD_MEMBER_IS_OFFICIAL, cas_strEmail, cas_strPassword, SITE_ID);
                // 監聽註冊結果
                CasRegisterByEmail.setOnCasRegisterByEmailListener listener = new CasRegisterByEmail.setOnCasRegisterByEmailListener() {
                    // 成功...
                    @Override
                    public void onReceiveSuccess(String result) {

                        try {
                            // Loading is hidden first, before any JSON parsing, so a malformed
                            // reply that throws below still removes the spinner.
                            try {
                                if (getActivity() instanceof MemberListActivity){
                                    ((MemberListActivity) getActivity()).hideLoading();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // 拿到回傳的字串, 轉 JSONObject
                            Log.d(TAG, "CasRegisterByEmail onReceiveSuccess result: " + result);
                            // getBoolean and getString throw when status or statusCode is missing;
                            // the outer catch then only logs, and the user sees no message.
                            JSONObject jObj = new JSONObject(result);

                            // 拿 "狀態" (轉 boolean)
                            boolean statusBoolean = jObj.getBoolean("status");
                            // 拿 "狀態碼" (轉 String)
                            String statusCode = jObj.getString("statusCode");

                            // 拿 data 內的物件
                            if (jObj.has("data")) {
                                // cas_id is taken only when the reply has a data object, and data
                                // without a cas_id key throws into the outer catch before the
                                // status is acted on.
                                JSONObject dataObj = jObj.getJSONObject("data");
                                // data 內的物件取得 cas_id
                                cas_id = dataObj.getString("cas_id").trim();
                            }

                            // A true status counts as success only with code "000"; any other code
                            // under a true status falls through the switch, so the spinner is gone
                            // but no message is shown.
                            if (statusBoolean) {
                                Log.d(TAG, "CasRegisterByEmail onReceiveSuccess statusCode: " + statusCode);
                                switch (statusCode){
                                    case "000":
                                        System.out.println("註冊成功，將 cas_id 和 email 帶到下一頁");
                                        member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                        member_page_password_error_text.setVisibility(View.INVISIBLE);
                                        showAlertGoEmailNextFragmentEmail("註冊成功");
                                        break;
                                }
                            } else {
                                Log.d(TAG, "CasRegisterByEmail onReceiveSuccess 其他錯誤: " + statusCode);
                                // A false status sends its code to handleRegisterResultErrorCode,
                                // which sets the inline errors or shows a dialog.
                                handleRegisterResultErrorCode(statusCode);
                            }
                        } catch (Exception e){
                            Log.d(TAG, "CasRegisterByEmail onReceiveSuccess Crash: ");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReceiveFailed(int errCode) {

                        try {
                            try {
                                if (getActivity() instanceof MemberListActivity){
                                    ((MemberListActivity) getActivity()).hideLoading();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Log.d(TAG, "CasRegisterByEmail onReceiveFailed: " + errCode);
                            // onReceiveFailed covers cases where no reply was parsed; errCode is
                            // only logged, and the user sees the generic connection alert.
                            showAlert("連線異常，請稍後再試");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                task.setOnCasRegisterByEmailListener(listener);
                // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks
                // instead of waiting on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                // Reached when the site id lookup, the task constructor or the execute call
                // throws; the spinner shown above is removed here, since no callback will run.
                e.printStackTrace();
                try {
                    if (getActivity() instanceof MemberListActivity){
                        ((MemberListActivity) getActivity()).hideLoading();
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to register a new user using their phone number.
     *
     * @param cas_strPhone The phone number to be used for registration.
     * @param password The password associated with the account.
     */
    private void casRegisterByPhone(String cas_strPhone, String password) {
        try {
            try {
                if (getActivity() instanceof MemberListActivity){
                    ((MemberListActivity) getActivity()).showLoading();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // 依 siteName 取得 site id
                String SITE_ID = Misc.decideSiteId(siteName);
                // Mirrors the e-mail path step by step; the differences are the task class and the
                // success dialog, which leads to phone verification instead of e-mail
                // verification.
                CasRegisterByPhone task = new CasRegisterByPhone(requireContext(), OLD_MEMBER_IS_OFFICIAL, cas_strPhone, password, SITE_ID);
                // 監聽註冊結果
                CasRegisterByPhone.setOnCasRegisterByPhoneListener listener = new CasRegisterByPhone.setOnCasRegisterByPhoneListener() {
                    // 成功...
                    @Override
                    public void onReceiveSuccess(String result) {

                        try {
                            try {
                                // As in the e-mail path, the spinner is hidden before parsing so a
                                // parse failure cannot leave it visible.
                                if (getActivity() instanceof MemberListActivity){
                                    ((MemberListActivity) getActivity()).hideLoading();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // 拿到回傳的字串, 轉 JSONObject
                            Log.d(TAG, "CasRegisterByPhone onReceiveSuccess result: " + result);
                            JSONObject jObj = new JSONObject(result);

                            // 拿 "狀態" (轉 boolean)
                            boolean statusBoolean = jObj.getBoolean("status");
                            // 拿 "狀態碼" (轉 String)
                            String statusCode = jObj.getString("statusCode");

                            // 拿 data 內的物件
                            if (jObj.has("data")) {
                                // Same cas_id rule as the e-mail path: it is overwritten only when
                                // data is present.
                                JSONObject dataObj = jObj.getJSONObject("data");
                                // data 內的物件取得 cas_id
                                cas_id = dataObj.getString("cas_id").trim();
                            }

                            if (statusBoolean) {
                                Log.d(TAG, "CasRegisterByPhone onReceiveSuccess statusCode: " + statusCode);
                                switch (statusCode){
                                    case "000":
                                        System.out.println("註冊成功，將 cas_id 和 email 帶到下一頁");
                                        member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                        member_page_password_error_text.setVisibility(View.INVISIBLE);
                                        // Success clears both inline errors first, so a hint left
                                        // from an earlier failed attempt is not still on screen
                                        // when the dialog appears.
                                        showAlertGoNextFragmentPhone("註冊成功");
                                        break;
                                }
                            } else {
                                Log.d(TAG, "CasRegisterByPhone onReceiveSuccess 其他錯誤: " + statusCode);
                                handleRegisterResultErrorCode(statusCode);
                            }
                        } catch (Exception e){
                            Log.d(TAG, "CasRegisterByPhone onReceiveSuccess Crash: ");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReceiveFailed(int errCode) {

                        try {
                            try {
                                if (getActivity() instanceof MemberListActivity){
                                    ((MemberListActivity) getActivity()).hideLoading();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // errCode is only logged; every transport failure gives the same alert
                            // text.
                            Log.d(TAG, "CasRegisterByPhone onReceiveFailed: " + errCode);
                            showAlert("連線異常，請稍後再試");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                task.setOnCasRegisterByPhoneListener(listener);
                // Runs on the shared thread pool, as the e-mail task does.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Removes the spinner when the task could not be built or started, because
                    // neither callback will fire in that case.
                    if (getActivity() instanceof MemberListActivity){
                        ((MemberListActivity) getActivity()).hideLoading();
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callActivateService() {}

    // 傳入是否舊會員
    public Fragment_NativeRegister setMemberIsOldOfficial(boolean member_is_old_official) {
        // Returns this so the call can be chained onto newInstance, e.g. newInstance(site,
        // page).setMemberIsOldOfficial(true).
        OLD_MEMBER_IS_OFFICIAL = member_is_old_official;
        return Fragment_NativeRegister.this;
    }

    private void hideKeyboard(){
        // Needs the view that holds focus for its window token; if nothing is focused, nothing is
        // hidden and no error occurs.
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Single-button message dialog; the button only dismisses it, and any failure to build or show
     * it, such as a detached fragment, is printed and ignored.
     */
    private void showAlert(String alertTxt){
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                    .setMessage(alertTxt)
                    .setPositiveButton("確定", (dialogInterface, identify) -> {
                        dialogInterface.dismiss();
                    })
                    .create();
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Navigation is tied to the dismiss listener rather than the button, so tapping the button,
     * pressing back or touching outside all lead to the next page.
     */
    private void showAlertGoNextFragmentPhone(String alertTitle){
        try {
            // 只有成功
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(alertTitle)
                    .setMessage("")
                    .setPositiveButton("確定", (dialogInterface, identify) -> {
                    })
                    .create();

            // cas_id and currentAccount are read when the dialog closes, not when it opened, so
            // the values forwarded are the latest ones held by this fragment.
            alertDialog.setOnDismissListener(dialogInterface -> {
                hideKeyboard();
                // Builds the phone verification page with the same site, page view and old-member
                // flag; without a MemberListActivity host the dialog closes and nothing further
                // happens.
                Fragment_NativeRegisterMobile fragment = Fragment_NativeRegisterMobile.newInstance(siteName, pageView, cas_id, currentAccount, false)
                        .setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL);
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).handleUdnNativeMemberFragment(fragment);
                }
            });
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same dismiss-driven navigation as the phone variant, but it targets e-mail verification.
     */
    private void showAlertGoEmailNextFragmentEmail(String alertTitle){
        try {
            // 只有成功
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(alertTitle)
                    .setMessage("")
                    .setPositiveButton("確定", (dialogInterface, identify) -> {
                    })
                    .create();

            // Like the phone path, any way of closing the success dialog moves on, since the
            // button's own listener is empty.
            alertDialog.setOnDismissListener(dialogInterface -> {
                hideKeyboard();
                // The verification page is set to ACTIVATION_EMAIL mode, so it handles activation
                // of the new account; it receives the cas_id and e-mail from this registration.
                Fragment_NativeEmailVerify fragment = Fragment_NativeEmailVerify.newInstance(siteName, pageView, cas_id, currentAccount, false)
                        .setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL)
                        .setVerifyType(MemberListActivity.VerifyType.ACTIVATION_EMAIL);
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).handleUdnNativeMemberFragment(fragment);
                }
            });
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
