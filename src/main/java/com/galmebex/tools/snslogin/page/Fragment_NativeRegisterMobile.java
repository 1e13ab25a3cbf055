/*
 * Shows a phone-verification form where the user types a name and a four-digit SMS code, requests
 * the SMS through CasResendVerifyPhone and submits name plus code through ActivateMemberByActtel.
 * Callers build it with newInstance and may chain setMemberIsOldOfficial; onCreateView then reads
 * the arguments, binds views, wires listeners, optionally sends the first SMS and starts a
 * 25-second resend countdown. Both background tasks report back through listeners that hide the
 * host's loading overlay and turn the server's status code into an inline error text, a host alert
 * or, on success, a dialog that returns to an earlier page. The resend path and the resend button
 * share sendRegister_flag, which keeps the first SMS response silent and lets later ones raise
 * alerts, while resendTime is shared by the button setup and the countdown.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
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
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.json.JSONObject;

/**
 * Loading overlays, alerts and closing all go through MemberListActivity; when the fragment is
 * hosted elsewhere or already detached, getActivity() fails the instanceof checks and those steps
 * are skipped without error.
 */
public class Fragment_NativeRegisterMobile extends Fragment {

    private static final String TAG = "Fragment_NativeRegisterMobile";

    /**
     * Only assigned in onCreateView; the preference read from it there is replaced by the
     * "currentAccount" argument a few lines later.
     */
    private SharedPreferences settings;
    private ImageView icon_cancel;

    private TextView member_native_verify_tv;
    private TextView member_page_account_error_tv;
    private TextView member_page_security_prompt_error_tv;
    private EditText editText_udn_real_name;
    private TextView member_page_enter_real_name_tv;
    private Button resendButton;
    private EditText otpBox1, otpBox2, otpBox3, otpBox4;
    private Button member_page_submit_button;

    private Button member_page_previous_step;


    /**
     * siteName is turned into a site id by Misc.decideSiteId before each request, so both tasks
     * target the same site.
     */
    String siteName, pageView;
    String cas_id;
    /**
     * currentAccount is shown masked in the header and sent as the account to
     * CasResendVerifyPhone.
     */
    String currentAccount, password;

    /**
     * Passed unchanged to both background tasks; restored from the "OLD_MEMBER_IS_OFFICIAL"
     * argument so a recreated fragment keeps the value set through setMemberIsOldOfficial.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false;

    /**
     * Counted down once per second by startResendTimer and reset to 25 by resendButtonTimerUI
     * before each new countdown.
     */
    int resendTime = 25; // 初始倒計時秒數
    /**
     * Boxed Boolean: true means no SMS response has been handled yet. The first response only
     * flips it to false with no alert, later responses show alerts, and the resend button only
     * calls resend() once it is false.
     */
    private Boolean sendRegister_flag = true;    //檢查是否已經發送簡訊



    /**
     * Submits the name and the joined four-digit code. The overlay is shown before the task starts
     * and hidden in every callback and in the catch, so each path that gets past showLoading also
     * hides it.
     */
    private void activateMemberByActtel(String udn_real_name, String verify_code) {

        try {
            // 觸發 loading window
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity)getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Derived per call from siteName, so a null or unknown site name is handled inside
            // Misc.decideSiteId, not here.
            String site_id = Misc.decideSiteId(siteName);

            ActivateMemberByActtel task = new ActivateMemberByActtel(
                    requireContext(),
                    OLD_MEMBER_IS_OFFICIAL,
                    cas_id,
                    udn_real_name,
                    verify_code,
                    site_id);

            // Callbacks run after the request completes; each one first hides the overlay, then
            // maps the result to UI.
            task.setOnActivateMemberByActtelListener(new ActivateMemberByActtel.setOnActivateMemberByActtelListener() {
                @Override
                public void onReceiveSuccess(String result) {

                    try {
                        // 關閉 loading window
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // A body that is not JSON or lacks "statusCode" throws into the catch at
                        // the end of this callback, which shows the generic connection alert.
                        JSONObject jObj = new JSONObject(result);
                        String status_code = jObj.getString("statusCode");
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess result: " + result);
                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess status_code: " + status_code);

                        // Only A04 and Q04 are reported inline; every other code hides both inline
                        // error views and, apart from 000, goes to a host alert.
                        switch (status_code) {

                            // Success hands off to showAlertGoLoginPage, whose dialog decides
                            // where the user lands once it is dismissed.
                            case "000":
                                // 啟用成功，讓用戶重新登入
                                try {
                                    System.out.println("啟用成功，讓用戶重新登入");
                                    // Clearing both inline errors first keeps an earlier A04 or
                                    // Q04 message from staying on screen under the dialog.
                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    Fragment_NativeRegisterMobile.this.callShowAlertGoLoginPage(
                                            "帳號啟用完成，請重新登入會員");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }



                                break;

                            // A01, A02, A03, A05, A06, A07 and 999 all follow this shape: hide
                            // both inline errors, then show the matching text as a host alert.
                            case "A01":
                                // 已啟用過
                                try {
                                    System.out.println("已啟用過");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("已啟用過");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "A02":
                                // 啟用碼錯誤
                                try {
                                    System.out.println("啟用碼錯誤");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("啟用碼錯誤");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "A03":
                                // 帳號錯誤
                                try {
                                    System.out.println("帳號錯誤");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("帳號錯誤");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                break;

                            // The wrong-code text is written into the account error view, the same
                            // view the submit check shows when any OTP box is empty, so that view
                            // keeps this text afterwards.
                            case "A04":
                                // 驗證碼錯誤
                                try {
                                    System.out.println("驗證碼錯誤");

                                    // setText is needed because the view may still hold its layout
                                    // text; the empty-box check in the submit handler only toggles
                                    // visibility and reuses whatever text is there.
                                    getAccountErrorView().setText("驗證碼錯誤");
                                    getAccountErrorView().setVisibility(View.VISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "A05":
                                // 非手機註冊
                                try {
                                    System.out.println("非手機註冊");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("非手機註冊");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "A06":
                                // 手機號碼尚未設定
                                try {
                                    System.out.println("手機號碼尚未設定");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("手機號碼尚未設定");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "A07":
                                // 手機號碼已被其他帳號驗證過
                                try {
                                    System.out.println("手機號碼已被其他帳號驗證過");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("手機號碼已被其他帳號驗證過");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            // Mirrors A04 but on the security-prompt view, which the submit check
                            // also uses for an empty name field.
                            case "Q04":
                                // 安全性提示錯誤
                                try {
                                    System.out.println("安全性提示錯誤");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setText("安全性提示錯誤");
                                    getSecurityPromptErrorView().setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            case "999":
                                // 驗證與啟用出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。
                                try {
                                    System.out.println("驗證與啟用出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");

                                    getAccountErrorView().setVisibility(View.INVISIBLE);
                                    getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("驗證與啟用出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            // Any code not listed above, including an unexpected or empty string,
                            // lands here with the generic connection alert.
                            default :
                                // 失敗回應，提示連線異常
                                System.out.println("未知的錯誤碼");

                                getAccountErrorView().setVisibility(View.INVISIBLE);
                                getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                                if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                    ((MemberListActivity)getActivity()).showAlert("連線異常，請稍後再試");
                                }

                                break;
                        }

                    } catch (Exception e) {

                        // Also reached when JSON parsing or getString("statusCode") throws; the
                        // fallback alert has its own try so a second failure cannot escape the
                        // callback.
                        e.printStackTrace();

                        Log.d(TAG, "CasLoginByEmail onReceiveSuccess Crash: ");

                        try {
                            getAccountErrorView().setVisibility(View.INVISIBLE);
                            getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity)Fragment_NativeRegisterMobile.this.getActivity()).showAlert("連線異常，請稍後再試");
                            }

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // Called with the transport-level response code, which is only logged; the user
                // always sees the generic connection alert.
                @Override
                public void onReceiveFailed(int responseCode) {

                    try {
                        // 關閉 loading window
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "CasLoginByEmail onReceiveFailed: " + responseCode);

                    try {
                        // -- 失敗回應，提示連線異常 ----------
                        getAccountErrorView().setVisibility(View.INVISIBLE);
                        getSecurityPromptErrorView().setVisibility(View.INVISIBLE);

                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity)getActivity()).showAlert("連線異常，請稍後再試");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
            });

            // Runs on the shared thread pool, so several submits can be in flight at once; nothing
            // here disables the submit button while waiting.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {

            // Reached if building or starting the task throws, for example requireContext() on a
            // detached fragment; only the overlay is undone, with no alert.
            e.printStackTrace();

            try {
                // 關閉 loading window
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity)getActivity()).hideLoading();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }



    /**
     * Binds every view field; initUIAction and all getters depend on this having run first, and an
     * exception here leaves the remaining fields null.
     */
    private void initUI(View view) {

        try {
            icon_cancel = (ImageView) view.findViewById(R.id.icon_cancel);

            member_native_verify_tv = (TextView) view.findViewById(R.id.member_native_verify_tv);

            // 手機號碼中間四碼以星號遮蔽
            MemberListActivity.InputType inputType = MemberListActivity.checkFormat(currentAccount);
            // currentAccount is displayed unchanged unless checkFormat classifies it as a phone
            // number.
            String account = currentAccount;
            if (inputType == MemberListActivity.InputType.PHONE){
                StringBuilder sb = new StringBuilder(currentAccount);
                // Replaces characters 4 to 6 with asterisks, e.g. "abcdefghij" becomes
                // "abcd***hij". An account shorter than four characters makes replace throw; the
                // catch below swallows it and the views bound after this point stay null.
                sb.replace(4, 7, "***");
                account = sb.toString();
            }
            // The header is built as info_1, space, the (possibly masked) account, space, info_2.
            member_native_verify_tv.setText(getResources().getString(R.string.member_page_verification_info_1) + " " +
                    account + " " + getResources().getString(R.string.member_page_verification_info_2));



            member_page_account_error_tv = (TextView) view.findViewById(R.id.member_page_account_error_tv);
            member_page_security_prompt_error_tv = (TextView) view.findViewById(R.id.member_page_security_prompt_error_tv);
            member_page_enter_real_name_tv=(TextView) view.findViewById(R.id.member_page_enter_real_name_tv);
            editText_udn_real_name=(EditText) view.findViewById(R.id.editText_udn_real_name);


            otpBox1 = view.findViewById(R.id.otpBox1);
            otpBox2 = view.findViewById(R.id.otpBox2);
            otpBox3 = view.findViewById(R.id.otpBox3);
            otpBox4 = view.findViewById(R.id.otpBox4);

            resendButton = view.findViewById(R.id.resendButton);


            member_page_submit_button = (Button) view.findViewById(R.id.member_page_submit_button);

            member_page_previous_step = (Button) view.findViewById(R.id.member_page_previous_step);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Attaches every listener; it assumes initUI has bound all views, otherwise the first null
     * view throws into onCreateView's catch and the remaining listeners are never set.
     */
    private void initUIAction() {

        // The cancel icon and the previous-step button both pop one back-stack entry, so they
        // behave the same.
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });



        // Toggles the enter-real-name hint view: visible while the name field has text, invisible
        // when it is empty.
        editText_udn_real_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s!=null&&!s.toString().isEmpty()) {
                    getEnterRealNameView().setVisibility(View.VISIBLE);
                } else {
                    getEnterRealNameView().setVisibility(View.INVISIBLE);
                }
            }
        });


        // Validates both inputs before sending; each check updates its own error view so the user
        // sees every problem in one tap.
        member_page_submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // ---- 檢查表單輸入 ----------
                    boolean isValid = true;
                    // An empty name shows the security-prompt error view; this view is also the
                    // one used for server code Q04.
                    if (getEditTextRealName().getText().toString().equals("")) {
                        getSecurityPromptErrorView().setVisibility(View.VISIBLE);
                        isValid = false;
                    } else {
                        getSecurityPromptErrorView().setVisibility(View.INVISIBLE);
                    }
                    // Any empty box shows the account error view; content is only checked for
                    // emptiness, not length or digits.
                    if (getOtpBox1().getText().toString().equals("")||
                            getOtpBox2().getText().toString().equals("")||
                            getOtpBox3().getText().toString().equals("")||
                            getOtpBox4().getText().toString().equals("")) {
                        getAccountErrorView().setVisibility(View.VISIBLE);
                        isValid = false;
                    } else {
                        getAccountErrorView().setVisibility(View.INVISIBLE);
                    }


                    String udn_real_name = getEditTextRealName().getText().toString();
                    // Joins the boxes in order, e.g. "1","2","3","4" gives "1234"; it is built
                    // even when invalid but only sent when isValid is true.
                    String verify_code= getOtpBox1().getText().toString() +
                            getOtpBox2().getText().toString() +
                            getOtpBox3().getText().toString() +
                            getOtpBox4().getText().toString();


                    // Both checks must pass; one failing check is enough to skip the request.
                    if (isValid) {
                        callActivateMemberByActtel(udn_real_name,verify_code);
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

        // Must run after initUI because the watchers are attached to the bound OTP boxes.
        setupOTPInput();

        // The button is disabled during the countdown, so a click can only come after it ends; the
        // click restarts the countdown first, then sends.
        resendButton.setOnClickListener(v -> {
            resendButtonTimerUI();
            startResendTimer();

            // While the first SMS response is still pending the flag is true, so a click only
            // restarts the countdown without sending a second request.
            if (!sendRegister_flag) {
                resend();
            }
        });
    }


    /**
     * Moves focus forward as each OTP box receives text so the four digits can be typed in one go;
     * deleting a character does not move focus back.
     */
    private static class OTPTextWatcher implements TextWatcher {
        private final EditText currentBox;
        private final EditText nextBox;

        OTPTextWatcher(EditText currentBox, EditText nextBox) {
            this.currentBox = currentBox;
            this.nextBox = nextBox;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-empty text moves focus; the last box has no next box and keeps focus.
            if (!s.toString().isEmpty() && nextBox != null) {
                nextBox.requestFocus();
            }
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    }



    /**
     * The keys must match the ones read in onCreateView. putBoolean unboxes sendRegister_flag, so
     * a null throws here. OLD_MEMBER_IS_OFFICIAL is set with setMemberIsOldOfficial, which also
     * keeps it in the arguments.
     */
    public static Fragment_NativeRegisterMobile newInstance(
            String siteName, String pageView, String cas_id,String currentAccount, Boolean sendRegister_flag) {

        Fragment_NativeRegisterMobile fragment = new Fragment_NativeRegisterMobile();
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        args.putString("cas_id", cas_id);
        args.putString("currentAccount", currentAccount);
        args.putBoolean("sendRegister_flag",sendRegister_flag);
        fragment.setArguments(args);

        return fragment;
    }



    /**
     * Requests an SMS for currentAccount. Called automatically from onCreateView on first show and
     * from the resend button afterwards; sendRegister_flag decides whether the result is silent or
     * alerted.
     */
    private void resend() {

        try {
            // 觸發 loading window
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity)getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String site_id = Misc.decideSiteId(siteName);

            // Built with the same site id and member flag as the activation request so both calls
            // target the same account context.
            CasResendVerifyPhone task = new CasResendVerifyPhone(
                    requireContext(),
                    currentAccount,
                    OLD_MEMBER_IS_OFFICIAL,
                    site_id);

            task.setOnCasResendVerifyPhoneListener(new CasResendVerifyPhone.OnCasResendVerifyPhoneListener() {

                @Override
                public void onReceiveTaskStart() {
                }

                // Hides the overlay first, then reads "status" and "statusCode"; both are read
                // before branching, so a body missing either one fails even when status would be
                // true.
                @Override
                public void onReceiveSuccess(JSONObject result) {

                    try {
                        // 關閉 loading window
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess result: " + result);
                        // A missing "status" or "statusCode" key throws into the catch at the end,
                        // which clears sendRegister_flag and shows nothing.
                        Boolean status = result.getBoolean("status");
                        String statusCode = result.getString("statusCode");

                        // status true is a successful send: the first response just clears the
                        // flag, later ones alert the user that the send succeeded.
                        if (status) {

                            Log.d(TAG, "CasResendVerifyPhone 發送驗證碼");
                            Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess status: " + status);
                            try {
                                if (sendRegister_flag) {    //第一次發送簡訊
                                    sendRegister_flag = false;
                                }
                                else {
                                    if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("發送成功");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {

                            Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess 其他錯誤 status: " + status);
                            Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess 其他錯誤 statusCode: " + statusCode);
                            // Every case clears the flag on the first response and alerts only on
                            // later ones, so an error on the automatic first send is never shown;
                            // S01 to S03, S06 and S07 share messages by falling through.
                            switch (statusCode) {

                                case "S01":
                                case "S02":
                                case "S03":
                                    // 帳號錯誤
                                    try {
                                        if (sendRegister_flag) {    //第一次發送簡訊
                                            sendRegister_flag = false;
                                        }
                                        else {
                                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("帳號錯誤");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "S05":
                                    // 驗證碼發送失敗
                                    try {
                                        if (sendRegister_flag) {    //第一次發送簡訊
                                            sendRegister_flag = false;
                                        }
                                        else {
                                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("驗證碼發送失敗");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "S06":
                                case "S07":
                                    //已完成認證
                                    try {
                                        if (sendRegister_flag) {    //第一次發送簡訊
                                            sendRegister_flag = false;
                                        }
                                        else {
                                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("已完成認證");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "S08":
                                    // 超過今日發送簡訊上限
                                    try {
                                        if (sendRegister_flag) {    //第一次發送簡訊
                                            sendRegister_flag = false;
                                        }
                                        else {
                                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("超過今日發送簡訊上限");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "999":
                                    //其他失敗
                                    try {
                                        if (sendRegister_flag) {    //第一次發送簡訊
                                            sendRegister_flag = false;
                                        }
                                        else {
                                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("發送驗證碼出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                // Unlisted codes get the generic connection message, again only
                                // after the first response.
                                default:
                                    // 其他錯誤
                                    // -- 失敗回應，提示連線異常 ----------
                                    try {
                                        if (sendRegister_flag) {    //第一次發送簡訊
                                            sendRegister_flag = false;
                                        }
                                        else {
                                            if (Fragment_NativeRegisterMobile.this.getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) Fragment_NativeRegisterMobile.this.getActivity()).showAlert("連線異常，請稍後再試");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        // Clearing the flag here too means any parse failure still enables manual
                        // resends through the button.
                        Log.d(TAG, "CasResendVerifyPhone onReceiveSuccess Crash: ");
                        e.printStackTrace();
                        sendRegister_flag = false;
                    }
                }

                @Override
                public void onReceiveFailed(String result) {

                    try {
                        // 關閉 loading window
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity)getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This path clears sendRegister_flag and shows no alert.
                    sendRegister_flag = false;
                    Log.d(TAG, "CasResendVerifyPhone onReceiveFailed: " + result);
                }

            });

            // Shares the thread pool with the activation task, so the two requests do not wait on
            // each other.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // If the task could not be created or started, only the overlay is undone;
            // sendRegister_flag is left as it was.
            e.printStackTrace();

            try {
                // 關閉 loading window
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity)getActivity()).hideLoading();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Resets the counter to 25, greys the button and disables it; startResendTimer must follow,
     * since only the timer re-enables the button.
     */
    private void resendButtonTimerUI() {
        resendTime = 25; // 初始倒計時秒數
        resendButton.setBackgroundColor(getResources().getColor(R.color.member_page_C4));
        resendButton.setEnabled(false);  // 禁用按鈕
    }


    /**
     * Chains the boxes 1 to 2 to 3 to 4; otpBox4 gets null so typing there keeps focus in place.
     */
    private void setupOTPInput() {
        otpBox1.addTextChangedListener(new OTPTextWatcher(otpBox1, otpBox2));
        otpBox2.addTextChangedListener(new OTPTextWatcher(otpBox2, otpBox3));
        otpBox3.addTextChangedListener(new OTPTextWatcher(otpBox3, otpBox4));
        otpBox4.addTextChangedListener(new OTPTextWatcher(otpBox4, null));
    }



    /**
     * Shows the success title with an OK button; the navigation happens in the dismiss listener,
     * so it runs whether the dialog closes by the button, back or an outside tap.
     */
    private void showAlertGoLoginPage(String msg) {

        try {
            new AlertDialog.Builder(requireContext())
                    .setTitle(msg)
                    .setMessage("")
                    .setPositiveButton("確定", (dialog, which) -> {
                    })
                    .setOnDismissListener(dialog -> {
                        // Runs when the dialog closes; by then the fragment may be detached, so
                        // getActivity() can be null and the catch keeps the dismissal from
                        // crashing.
                        try {
                            FragmentManager manager = (getActivity().getSupportFragmentManager());
                            // Uses the Fragment_NativeMember class name both to look up the
                            // fragment tag and as the back-stack entry name to pop to.
                            String register_page_view_fragment_tag = Fragment_NativeMember.class.getName();
                            if (manager.findFragmentByTag(register_page_view_fragment_tag) != null) {
                                // Flags 0 pops the entries above the named one and leaves the
                                // named entry itself on the stack, so the user returns to that
                                // page.
                                manager.popBackStack(register_page_view_fragment_tag, 0);
                            } else {
                                // Without that page to return to, the host activity is closed
                                // instead.
                                if (getActivity() instanceof MemberListActivity) {
                                    ((MemberListActivity) getActivity()).close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Counts down on a main-thread Handler: the first tick comes after one second, so with
     * resendTime 25 the label reads 25 down to 1 on ticks 1 to 25 and the button is re-enabled on
     * tick 26.
     */
    private void startResendTimer() {
        try {
            // The no-argument Handler binds to the calling thread's Looper; callers here are
            // onCreateView and a click listener, both on the main thread.
            final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each tick shows the current value and decrements it before scheduling
                        // the next, so the label never displays 0.
                        if (resendTime > 0) {
                            getResendButton().setText("重發(" + resendTime + ")");
                            resendTime--;
                            handler.postDelayed(this, 1000); // 每1秒更新一次
                        } else {
                            // Restores the plain label, enables the button and switches to the
                            // active color, undoing resendButtonTimerUI.
                            getResendButton().setText("重發");
                            getResendButton().setEnabled(true); // 啟用按鈕
                            getResendButton().setBackgroundColor(getResources().getColor(R.color.member_page_color8));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The view is always returned, even if argument parsing or setup throws; in that case the
     * catch leaves the form shown without listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_member_native_register_mobile, container, false);

        try {
            if (getArguments() != null) {
                settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);

                currentAccount = settings.getString("currentWebAccount", null);
            }
            // When arguments exist they replace the preference value of currentAccount with the
            // passed one.
            if (getArguments() != null) {
                siteName = getArguments().getString("siteName");
                pageView = getArguments().getString("pageView");
                // trim() on a missing cas_id or currentAccount argument throws, which skips all
                // setup below and leaves the form inert.
                cas_id = getArguments().getString("cas_id").trim();
                currentAccount= getArguments().getString("currentAccount").trim();
                // With no arguments the field keeps its default true, so the first SMS is still
                // sent automatically.
                sendRegister_flag=getArguments().getBoolean("sendRegister_flag");
                // Defaults to the current field value, so it works whether or not
                // setMemberIsOldOfficial was called.
                OLD_MEMBER_IS_OFFICIAL = getArguments().getBoolean("OLD_MEMBER_IS_OFFICIAL", OLD_MEMBER_IS_OFFICIAL);
            }


            // Order matters: views must be bound before listeners are attached, and both before
            // resend() or the timer touch them.
            initUI(view);
            initUIAction();
            // Sends the first SMS automatically; the countdown below starts either way, so the
            // resend button stays disabled for about 26 seconds on entry.
            if (sendRegister_flag) {
                resend();
            }

            resendButtonTimerUI();
            startResendTimer(); // 開始倒數


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }



    /**
     * Call after newInstance so the value is also written to the arguments; called before
     * setArguments, only the field changes and onCreateView keeps it as the default.
     */
    public Fragment_NativeRegisterMobile setMemberIsOldOfficial(boolean memberIsOldOfficial) {
        this.OLD_MEMBER_IS_OFFICIAL = memberIsOldOfficial;
        if (getArguments() != null) getArguments().putBoolean("OLD_MEMBER_IS_OFFICIAL", memberIsOldOfficial);
        return this;
    }

    /**
     * These accessors return fields set by initUI and are null until it runs; the listener
     * callbacks reach the views through them.
     */
    private TextView getAccountErrorView() {
        return member_page_account_error_tv;
    }
    private TextView getEnterRealNameView() {
        return member_page_enter_real_name_tv;
    }

    private EditText getEditTextRealName() {
        return editText_udn_real_name;
    }
    private TextView getSecurityPromptErrorView() {
        return member_page_security_prompt_error_tv;
    }

    private EditText getOtpBox1(){return otpBox1;}
    private EditText getOtpBox2(){return otpBox2;}
    private EditText getOtpBox3(){return otpBox3;}
    private EditText getOtpBox4(){return otpBox4;}

    private Button getResendButton(){ return resendButton;}


    /**
     * Lets the anonymous listener classes open the success dialog through the outer instance.
     */
    private void callShowAlertGoLoginPage(String msg) {
        Fragment_NativeRegisterMobile.this.showAlertGoLoginPage(msg);
    }


    /**
     * Forwarding wrapper used by the submit click handler to start the activation request on the
     * outer instance.
     */
    private void callActivateMemberByActtel(String udn_real_name, String verify_code) {
        Fragment_NativeRegisterMobile.this.activateMemberByActtel(udn_real_name,verify_code);
    }
}
