/*
 * Shows a phone verification page: it can ask CasResendVerifyPhone to send a code for the current
 * account, then collects a four-box code and a real name and submits them through
 * ActivateMemberByActtel. onCreateView reads the account and flags from the arguments, wires the
 * views through initUI and initUIAction, sends the first code when asked to, and starts a
 * 25-second countdown that keeps the resend button disabled. The sendRegister_flag field is shared
 * by resend's callbacks and the resend button. It stays true only until the entry-time send
 * answers, so that first answer is silent and later answers raise alerts. The activation status
 * code decides between an inline hint, an alert, or a dialog that leaves the page. Loading
 * indicators and most alerts go through MemberListActivity and are skipped under any other host.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.task.ActivateMemberByActtel;
import com.galmebex.tools.snslogin.task.CasResendVerifyPhone;
import com.galmebex.tools.snslogin.verify.VerifyForAppActivity;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.json.JSONObject;

/**
 * Built through newInstance, optionally followed by setMemberIsOldOfficial, so onCreateView finds
 * every input it needs in the arguments bundle.
 */
public class Fragment_NativeRegisterMobileForApp extends Fragment {

    private static final String TAG = "Fragment_NativeRegisterMobileForApp";
    /**
     * The two error views serve as inline hints under the code boxes and the name field;
     * activation responses reuse them and also set their text.
     */
    private TextView member_native_verify_tv,
            member_page_account_error_tv, member_page_security_prompt_error_tv, member_page_enter_real_name_tv;

    private EditText editText_udn_real_name;
    private Button member_page_submit_button,
            member_page_previous_step;

    /**
     * siteName is turned into a site id before each request; cas_id goes only to activation, and
     * currentAccount goes only to the resend request and the masked prompt text.
     */
    String siteName;
    String pageView;
    String cas_id;
    String currentAccount;
    String password;
    /**
     * Passed unchanged to both the resend task and the activation task; false unless
     * setMemberIsOldOfficial or the arguments set it.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false;

    private ImageView icon_cancel;
    private EditText otpBox1, otpBox2, otpBox3, otpBox4;
    private Button resendButton;

    /**
     * Shared by two places: resendButtonTimerUI resets it, and the timer runnable counts it down
     * once per second. The label shows the value before each decrement.
     */
    int resendTime = 25; // 重送等待時間 預設 25 秒
    private SharedPreferences settings;
    /**
     * Cleared by the first response, failure or parse error of any send; after that, every resend
     * response shows an alert.
     */
    private Boolean sendRegister_flag = true; // 為 true 時，進入頁面會先發送一次驗證碼

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_native_register_mobile, container , false);
        try {
            if (getArguments() != null) {
                // The stored account is read only under the same condition as the arguments below,
                // so the argument value replaces it whenever the currentAccount key is present.
                settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);
                currentAccount = settings.getString("currentWebAccount", null); // 如果之前有存讀到的 會員資訊 則讀出來
            }
            if (getArguments() != null) {
                siteName = getArguments().getString("siteName");
                pageView = getArguments().getString("pageView");
                // cas_id and currentAccount must be present: a missing one throws on trim, and the
                // catch below then skips initUI, initUIAction and the timer, leaving an inflated
                // view with no listeners.
                cas_id = getArguments().getString("cas_id").trim();
                currentAccount = getArguments().getString("currentAccount").trim();
                // Bundle.getBoolean returns false for a missing key; newInstance always stores
                // this key.
                sendRegister_flag = getArguments().getBoolean("sendRegister_flag");
                // The current field value is the fallback, so a value set through
                // setMemberIsOldOfficial survives even if the key is absent.
                OLD_MEMBER_IS_OFFICIAL = getArguments().getBoolean("OLD_MEMBER_IS_OFFICIAL", OLD_MEMBER_IS_OFFICIAL);
            }

            /* 初始化變數 */
            initUI(rootView);

            /* UI Action 相關 點擊 監聽 */
            initUIAction();

            // The send starts while the flag is still true, which is what keeps its own response
            // from raising an alert.
            if (sendRegister_flag){
                resend();
            }

            // The reset must come before the timer starts, because the runnable reads resendTime
            // and re-enables the button only when it reaches zero.
            resendButtonTimerUI();
            startResendTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  rootView;
    }

    /**
     * 初始化所有要使用的變數
     * @param rootView Fragment的 view
     */
    private void initUI(View rootView) {
        try {
            icon_cancel = rootView.findViewById(R.id.icon_cancel);

            member_native_verify_tv = rootView.findViewById(R.id.member_native_verify_tv);
            String tmp_currentAccount = currentAccount;
            // Masks the account for display only; the unmasked currentAccount is still what the
            // resend request gets. For example, 0900000000 becomes 0900***000 when checkFormat
            // classifies it as PHONE.
            if (MemberListActivity.checkFormat(tmp_currentAccount) == MemberListActivity.InputType.PHONE) {
                StringBuilder sb = new StringBuilder(currentAccount);
                // StringBuilder.replace clamps an end past the length, but a start past the length
                // throws. That exception lands in this method's catch and leaves the later views
                // unassigned.
                sb.replace(4, 7, "***");
                tmp_currentAccount = sb.toString();
            }
            // The prompt shows the two resource strings with the masked account between them.
            member_native_verify_tv.setText(getResources().getString(R.string.member_page_verification_info_1) + " " + tmp_currentAccount + " " +getResources().getString(R.string.member_page_verification_info_2));

            // 檢驗碼 與 真實姓名 錯誤提示
            member_page_account_error_tv = rootView.findViewById(R.id.member_page_account_error_tv);
            member_page_security_prompt_error_tv = rootView.findViewById(R.id.member_page_security_prompt_error_tv);
            // 真實姓名 輸入完成後的提示
            member_page_enter_real_name_tv = rootView.findViewById(R.id.member_page_enter_real_name_tv);
            // 真實姓名
            editText_udn_real_name = rootView.findViewById(R.id.editText_udn_real_name);
            // 驗證碼
            otpBox1 = rootView.findViewById(R.id.otpBox1);
            otpBox2 = rootView.findViewById(R.id.otpBox2);
            otpBox3 = rootView.findViewById(R.id.otpBox3);
            otpBox4 = rootView.findViewById(R.id.otpBox4);
            // 重送
            resendButton = rootView.findViewById(R.id.resendButton);
            //確定送出
            member_page_submit_button = rootView.findViewById(R.id.member_page_submit_button);
            member_page_previous_step = rootView.findViewById(R.id.member_page_previous_step);
            // Hidden from the start; initUIAction still wires its click to pop the back stack.
            member_page_previous_step.setVisibility(View.GONE);

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Fragment UI Action要寫在這
     */
    private void initUIAction() {
        // The cast assumes a VerifyForAppActivity host; under any other host it throws
        // ClassCastException, which is only printed, so the page stays open.
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((VerifyForAppActivity) getActivity()).finishActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 真實姓名 輸入完成後的提示
        editText_udn_real_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint is visible exactly while the name field holds at least one character,
                // spaces included.
                if (s != null && !s.toString().isEmpty()) {
                    member_page_enter_real_name_tv.setVisibility(View.VISIBLE);
                } else {
                    member_page_enter_real_name_tv.setVisibility(View.INVISIBLE);
                }
            }
        });


        // 按了確認送出按鈕後 這裡會呼叫驗證的部分
        member_page_submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Boolean allow = true; // 是否允許送出 預設允許

                    // Both checks always run, so the real-name hint and the code hint can show
                    // together; a filled field hides its hint.
                    if (editText_udn_real_name.getText().toString().equals("")){
                        // 真實姓名不允許空白
                        member_page_security_prompt_error_tv.setVisibility(View.VISIBLE); // 顯示錯誤提示訊息
                        allow = false; // 不允許 false
                    } else {
                        member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);
                    }

                    // Any single empty box blocks submission; the check does not look at what the
                    // boxes contain, only whether they are empty.
                    if (otpBox1.getText().toString().equals("") || otpBox2.getText().toString().equals("") ||
                            otpBox3.getText().toString().equals("") || otpBox4.getText().toString().equals("")){
                        // 若 驗證碼不允許空白
                        member_page_account_error_tv.setVisibility(View.VISIBLE); // 檢驗碼 錯誤提示
                        allow = false; // 不允許 false
                    } else {
                        member_page_account_error_tv.setVisibility(View.INVISIBLE);
                    }

                    // 將輸出的驗證碼合併
                    String otp = otpBox1.getText().toString() + otpBox2.getText().toString() + otpBox3.getText().toString() + otpBox4.getText().toString();
                    // 若 允許送出 則 送出
                    if (allow) {
                        // The name is passed untrimmed, so a name of only spaces passes the
                        // emptiness check above and is sent as is.
                        activateMemberByActtel(editText_udn_real_name.getText().toString(), otp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        member_page_previous_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must run after initUI, since it attaches watchers to the four boxes found there.
        setupOTPInput();

        // 重送驗證碼
        resendButton.setOnClickListener(view -> {

            // 重置UI狀態
            resendButtonTimerUI();

            // 開始計時
            startResendTimer();

            // sendRegister_flag 為 false 時才重送
            if (!sendRegister_flag){
                // The flag becomes false once the entry-time send gets a response or fails.
                // Until then a press only resets and restarts the countdown. If
                // the fragment was created with sendRegister_flag false, every press sends a new
                // code.
                resend();
            }

        });
    }

    /**
     * 重送驗證碼
     */
    private void resend(){

        // 顯示 loading
        try {
            // Loading is shown only for a MemberListActivity host; each callback hides it through
            // the same check.
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity) getActivity()).showLoading();
            }
        } catch (Exception e) { e.printStackTrace(); }

        try {
            // 取得SiteId
            String siteId = Misc.decideSiteId(siteName);

            // requireContext throws when the fragment is detached; the outer catch then hides the
            // loading and no request starts.
            CasResendVerifyPhone casResendVerifyPhone = new CasResendVerifyPhone(requireContext(), currentAccount, OLD_MEMBER_IS_OFFICIAL, siteId);
            casResendVerifyPhone.setOnCasResendVerifyPhoneListener(new CasResendVerifyPhone.OnCasResendVerifyPhoneListener() {
                @Override
                public void onReceiveTaskStart() {

                }

                @Override
                public void onReceiveFailed(String message) {
                    // 隱藏 loading
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) { e.printStackTrace(); }

                    Log.d(TAG, "CasResendVerifyPhone onReceiveFailed: " + message);
                    // A failed send also clears the flag, so the next resend press sends a new
                    // code and reports its result by alert.
                    setSendRegisterFlag(false);
                }

                @Override
                public void onReceiveSuccess(JSONObject result) {
                    // 隱藏 loading
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) { e.printStackTrace(); }

                    try {
                        Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess result: " + result);
                        // statusCode is read before status is checked, so a response missing
                        // either key throws here. The catch below then logs and clears
                        // sendRegister_flag; the loading has already been hidden and no alert is shown.
                        Boolean status = result.getBoolean("status");
                        String status_code = result.getString("statusCode");

                        if (status){
                            Log.d(TAG, "CasResendVerifyPhone 發送驗證碼");
                            Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess status: " + status);

                            try {
                                // The first answer after entry only clears the flag; every later
                                // successful send shows the success alert.
                                if (getSendRegisterFlag()) {
                                    // 第一次發送的回應不顯示 alert，之後重送才顯示
                                    setSendRegisterFlag(false);
                                } else {
                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("發送成功");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess 其他錯誤 status: " + status);
                            Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess 其他錯誤 statusCode: " + status_code);

                            // Each branch follows the same rule as the success path: clear the
                            // flag silently on the first answer, otherwise show that code's alert
                            // text.
                            switch (status_code) {
                                // S01, S02 and S03 share one alert text; S06 and S07 share
                                // another.
                                case "S01":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("帳號錯誤");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "S02":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("帳號錯誤");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "S03":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("帳號錯誤");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "S05":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("驗證碼發送失敗");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "S06":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("已完成認證");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "S07":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("已完成認證");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "S08":
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("超過今日發送簡訊上限");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                case "999":
                                    try {
                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("發送驗證碼出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                                // Any code not listed, including one missing from this switch,
                                // gets the generic connection alert.
                                default:
                                    try {

                                        if (getSendRegisterFlag()) {
                                            setSendRegisterFlag(false);
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("連線異常，請稍後再試");
                                            }
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess Crash: ");
                        e.printStackTrace();
                        // A malformed response still clears the flag, so it counts as the first
                        // answer.
                        setSendRegisterFlag(false);
                    }
                }
            });
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // queuing on the default serial executor.
            casResendVerifyPhone.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            // Reached when building or starting the task throws; only the loading indicator is
            // reset, and the flag is left as it was.
            e.printStackTrace();
            // 隱藏 loading
            try {
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).hideLoading();
                }
            } catch (Exception e1) { e1.printStackTrace(); }
        }
    }

    /**
     * 設定 驗證碼的格
     */
    private void setupOTPInput() {
        // Typing into a box moves focus forward along the chain 1 to 2 to 3 to 4.
        otpBox1.addTextChangedListener(new OTPTextWatcher(otpBox1, otpBox2));
        otpBox2.addTextChangedListener(new OTPTextWatcher(otpBox2, otpBox3));
        otpBox3.addTextChangedListener(new OTPTextWatcher(otpBox3, otpBox4));
        // The last box has no next box, so focus stays there once it is filled.
        otpBox4.addTextChangedListener(new OTPTextWatcher(otpBox4, null));
    }

    /**
     * 重送倒數 UI
     */
    private void resendButtonTimerUI(){
        // Puts the button back to its disabled, greyed state and the count back to 25 before any
        // new chain starts.
        resendTime = 25;
        resendButton.setBackgroundColor(getResources().getColor(R.color.member_page_C4));
        resendButton.setEnabled(false); // 先禁止點擊
    }

    /**
     * 重送倒數
     */
    private void startResendTimer() {
        try {
            // The no-argument Handler binds to the calling thread's Looper; here that is the UI
            // thread, so the runnable may touch views.
            Handler timerHandler = new Handler();
            Runnable timerRunnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        // Trace from 25: the labels show 25 down to 1 at one-second steps. On the
                        // twenty-sixth tick the count is 0, so the button is re-enabled about 26
                        // seconds after the start.
                        if (resendTime > 0) {
                            resendButton.setText("重發(" + resendTime + ")");
                            resendTime--;
                            // The runnable reposts itself until the count hits zero; nothing
                            // removes it early, so it keeps running even if the view goes away.
                            timerHandler.postDelayed(this, 1000);
                        } else {
                            // 計時結束後，允許重送
                            resendButton.setText("重發");
                            resendButton.setEnabled(true);
                            resendButton.setBackgroundColor(getResources().getColor(R.color.member_page_color8));
                        }
                    } catch (Exception e) { e.printStackTrace(); }


                }
            };

            // The first tick waits a full second, so the counted label first appears one second
            // after the reset.
            timerHandler.postDelayed(timerRunnable, 1000);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * 驗證碼的格 監聽器
     */
    private static class OTPTextWatcher implements TextWatcher {
        private final EditText currentBox;
        private final EditText nextBox;

        OTPTextWatcher(EditText currentBox, EditText nextBox) {
            this.currentBox = currentBox;
            this.nextBox = nextBox;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only forward movement is handled: clearing a box does not move focus back, and a box
            // with a null next box never moves focus.
            if (!s.toString().isEmpty() && nextBox != null) {
                nextBox.requestFocus();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * sendRegister_flag is unboxed by putBoolean, so passing null throws a NullPointerException
     * here. OLD_MEMBER_IS_OFFICIAL is not stored by this method and needs setMemberIsOldOfficial.
     */
    public static Fragment_NativeRegisterMobileForApp newInstance(String siteName, String pageView, String cas_id, String currentAccount, Boolean sendRegister_flag) {
        Fragment_NativeRegisterMobileForApp fragment = new Fragment_NativeRegisterMobileForApp();

        Bundle args = new Bundle();

        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        args.putString("cas_id", cas_id);
        args.putString("currentAccount", currentAccount);
        args.putBoolean("sendRegister_flag", sendRegister_flag);

        // Every value onCreateView reads must be in this bundle, because the fields themselves are
        // not set here.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance. The value is kept in a field and, when
     * present, in the arguments bundle.
     */
    public Fragment_NativeRegisterMobileForApp setMemberIsOldOfficial(boolean memberIsOldOfficial) {
        this.OLD_MEMBER_IS_OFFICIAL = memberIsOldOfficial;
        // onCreateView reads the bundle key with the field as fallback, so either copy reaches the
        // tasks.
        if (getArguments() != null) getArguments().putBoolean("OLD_MEMBER_IS_OFFICIAL", memberIsOldOfficial);
        return this;
    }

    /**
     * 檢查驗證碼並啟用帳號
     * @param realName 用戶輸入的實名
     * @param code 驗證碼
     */
    private void activateMemberByActtel(String realName, String code) {

        try {
            // Same host rule as resend: loading and alerts appear only for MemberListActivity.
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity) getActivity()).showLoading();
            }
        } catch (Exception e) { e.printStackTrace(); }

        try {
            // 取得SiteId
            String siteId = Misc.decideSiteId(this.siteName);

            // The account is identified by cas_id here, not by the currentAccount that resend
            // used.
            ActivateMemberByActtel activateMemberByActtel = new ActivateMemberByActtel(requireContext(), OLD_MEMBER_IS_OFFICIAL, cas_id, realName, code, siteId);
            activateMemberByActtel.setOnActivateMemberByActtelListener(new ActivateMemberByActtel.setOnActivateMemberByActtelListener() {

                @Override
                public void onReceiveFailed(int responseCode) {
                    // 隱藏 loading
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) { e.printStackTrace(); }

                    Log.d(TAG, "CasLoginByEmail onReceiveFailed: " + responseCode);
                    try {
                        // A transport failure clears both inline hints and reports only through
                        // the generic alert.
                        member_page_account_error_tv.setVisibility(View.INVISIBLE);
                        member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).showAlert("連線異常，請稍後再試");
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void onReceiveSuccess(String result) {
                    // 隱藏 loading
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) { e.printStackTrace(); }

                    try {
                        // A body that is not JSON, or that lacks statusCode, throws into the catch
                        // at the end and gets the same generic alert as the default case.
                        JSONObject jsonResult = new JSONObject(result);
                        String status_code = jsonResult.getString("statusCode");

                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess result: " + result);
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess status_code: " + status_code);

                        // Only A04 and Q04 answer with an inline hint; 000 opens the leave-page
                        // dialog, and every other code clears both hints and shows an alert.
                        switch (status_code) {
                            case "A01": // 已啟用過
                                try {
                                    System.out.println("已啟用過");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("已啟用過");
                                    }

                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "A02": // 啟用碼錯誤
                                try {
                                    System.out.println("啟用碼錯誤");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("啟用碼錯誤");
                                    }
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "A03": // 帳號錯誤
                                try {
                                    System.out.println("帳號錯誤");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("帳號錯誤");
                                    }
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "A04": // 驗證碼錯誤
                                try {
                                    System.out.println("驗證碼錯誤");
                                    // Reuses the hint used for empty boxes, replacing its layout
                                    // text, so a later empty-box submission shows this text.
                                    member_page_account_error_tv.setText("驗證碼錯誤");
                                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "A05": // 非手機註冊
                                try {
                                    System.out.println("非手機註冊");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("非手機註冊");
                                    }
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "A06": // 手機號碼尚未設定
                                try {
                                    System.out.println("手機號碼尚未設定");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("手機號碼尚未設定");
                                    }
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "A07": // 手機號碼已被其他帳號驗證過
                                try {
                                    System.out.println("手機號碼已被其他帳號驗證過");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("手機號碼已被其他帳號驗證過");
                                    }
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "000": // 啟用成功，讓用戶重新登入
                                try {
                                    System.out.println("啟用成功，讓用戶重新登入");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    // Unlike the other outcomes, this dialog does not depend on
                                    // the host type, because it is built from requireContext.
                                    showAlertGoLoginPage("帳號啟用完成，請重新登入會員");
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "Q04": // 安全性提示錯誤
                                try {
                                    System.out.println("安全性提示錯誤");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    // Reuses the real-name hint view and replaces its text, like
                                    // A04 does for the code hint.
                                    member_page_security_prompt_error_tv.setText("安全性提示錯誤");
                                    member_page_security_prompt_error_tv.setVisibility(View.VISIBLE);
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            case "999": // 驗證與啟用出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。
                                try {
                                    System.out.println("驗證與啟用出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                                    member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                    member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("驗證與啟用出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                                    }
                                } catch (Exception e) { e.printStackTrace(); }
                                break;
                            // This branch has no try of its own, so an exception here reaches the
                            // outer catch, which clears the hints and shows the same alert again.
                            default:
                                System.out.println("未知的錯誤碼");
                                member_page_account_error_tv.setVisibility(View.INVISIBLE);
                                member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                                if (getActivity() instanceof MemberListActivity) {
                                    ((MemberListActivity) getActivity()).showAlert("連線異常，請稍後再試");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // Catches parse errors and errors thrown from the default branch; loading
                        // was already hidden before parsing began.
                        e.printStackTrace();
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess Crash: ");
                        try {
                            member_page_account_error_tv.setVisibility(View.INVISIBLE);
                            member_page_security_prompt_error_tv.setVisibility(View.INVISIBLE);

                            if (getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity) getActivity()).showAlert("連線異常，請稍後再試");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
            // Same parallel executor as the resend task, so an activation can run while a resend
            // is still in flight.
            activateMemberByActtel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();

            // 隱藏 loading
            try {
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).hideLoading();
                }
            } catch (Exception e1) { e1.printStackTrace(); }
        }
    }

    /**
     * 顯示 alert 並在關閉後回到 會員登入頁面
     * @param title 要顯示的標題
     */
    private void showAlertGoLoginPage(String title) {
        try {
            // The dialog is built from requireContext, so a detached fragment throws here and the
            // catch below leaves the page where it is.
            new AlertDialog.Builder(requireContext())
                    .setTitle(title)
                    .setMessage("")
                    .setPositiveButton("確定", (dialog, which) -> {
                    })
                    .setOnDismissListener(dialog -> {
                        try {

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            String backStateName = Fragment_NativeMember.class.getName();
                            // The check uses the fragment tag, while the pop below uses the same
                            // string as a back stack entry name.
                            boolean fragmentPopped = fragmentManager.findFragmentByTag(backStateName) != null;

                            // When findFragmentByTag returns null for this name, the host activity is closed,
                            // each host type through its own method. Otherwise popBackStack is called with
                            // the same name.
                            if (!fragmentPopped) {
                                if (getActivity() instanceof MemberListActivity) {
                                    ((MemberListActivity) getActivity()).close();
                                } else if (getActivity() instanceof VerifyForAppActivity) {
                                    ((VerifyForAppActivity) getActivity()).finishActivity();
                                }
                            } else {
                                // With flags 0, FragmentManager pops every entry above the named
                                // one and keeps the named entry itself.
                                fragmentManager.popBackStack(backStateName, 0);
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    })
                    .show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The field is only ever assigned non-null values, so unboxing at the call sites cannot throw.
     */
    private Boolean getSendRegisterFlag(){
        try {
            return sendRegister_flag;
        } catch (Exception e) { e.printStackTrace(); return true; }
    }

    /**
     * Called only from resend's callbacks; each call clears the flag, and nothing shown sets it
     * back to true.
     */
    private void setSendRegisterFlag(Boolean send){
        try {
            sendRegister_flag = send;
        } catch (Exception e) { e.printStackTrace(); }
    }
}
