/*
 * Shows the screen that tells a member an activation email, a password-reset email or a phone
 * message has been sent, and lets them resend it or leave. A caller builds the fragment with
 * newInstance, whose Bundle supplies the site, account, cas_id and send_flag, and then chains
 * setVerifyType, setMemberIsOldOfficial, setJSONObject and isForgetPassword before the view is
 * created. onCreateView reads the arguments, initUI fills the texts for the verify type, and
 * initUIAction wires the buttons; when send_flag is set, an activation resend starts at once.
 * resend and resetPasswordByEmail run background tasks whose listeners hide the host's loading
 * indicator and turn status codes into alerts. send_flag and cas_id are shared between those
 * callbacks and the screen setup.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.task.CasResendVerifyEmail;
import com.galmebex.tools.snslogin.task.ResetPasswordByEmail;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_NativeEmailVerify extends Fragment {
    private static final String TAG = "Fragemtn_NativeEmailActivation";


    private ImageView icon_cancel;
    private TextView member_page_resend_email_if_not_received;
    private Button member_page_login_member;
    private Button member_page_previous_step;
    private TextView title_tv;
    private TextView member_page_verification_info_tv;
    private TextView member_page_verification_email_sent_to;
    private TextView member_page_verification_email;
    private TextView member_page_verification_email_info;
    /**
     * siteName is turned into a site id by Misc.decideSiteId before each request.
     */
    String siteName;
    String pageView;
    /**
     * cas_id names the account in a resend request; handleResult replaces it with the trimmed
     * data.cas_id from a reset-password response, or with an empty string when that key is absent.
     */
    String cas_id;
    /**
     * currentAccount is the email or phone shown on screen, and also the account sent with a
     * reset-password request.
     */
    String currentAccount;

    String password;


    private SharedPreferences settings;
    /**
     * Passed unchanged to both background tasks; set through setMemberIsOldOfficial.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false;
    /**
     * Only resend's callbacks read or clear this flag; resetPasswordByEmail always shows an alert
     * whatever its value.
     */
    private Boolean send_flag = true;
    private Boolean isForgetPassword = false;
    /**
     * Must be set through setVerifyType before onCreateView, because initUI switches on it and a
     * switch on a null enum throws NullPointerException.
     */
    private MemberListActivity.VerifyType verifyType = null;
    /**
     * Response handed in by setJSONObject; only the RESET_PASSWORD_PHONE case in initUI reads it,
     * looking for data.REDIRECTURL.
     */
    private JSONObject jsonObject = null;

    /**
     * The empty public constructor lets the framework recreate the fragment; callers use
     * newInstance so that the arguments Bundle is set.
     */
    public Fragment_NativeEmailVerify() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_member_native_email_verify, container, false);

        // The stored preference is read first, but when arguments are present the next block
        // assigns currentAccount again from them, so the argument value is the one used.
        if (getArguments() != null) {
            settings  = getActivity().getSharedPreferences("udnAccountData", getActivity().MODE_PRIVATE);
            currentAccount = settings.getString("currentWebAccount", null);
        }

        if (getArguments() != null) {
            siteName = getArguments().getString("siteName");
            pageView = getArguments().getString("pageView");
            // currentAccount and cas_id are trimmed here, so newInstance must be given non-null
            // values for both.
            currentAccount = getArguments().getString("currentAccount").trim();
            cas_id = getArguments().getString("cas_id").trim();
            send_flag = getArguments().getBoolean("send_flag");
        }


        // initUI must run before initUIAction, which attaches listeners to the views that initUI
        // looks up.
        initUI(view);
        initUIAction();

        // The automatic send on open is silent. Its first response clears send_flag without an
        // alert, and only later manual resends show one. onReceiveFailed also clears send_flag,
        // so after a failed automatic send the next response shows an alert.
        if (send_flag) resend();

        return view;
    }

    private void handleResult(JSONObject result, MemberListActivity.VerifyType verifyType) {
        try {

            // getString throws when statusCode is missing; the catch below then shows the generic
            // connection message.
            String status_code = result.getString("statusCode");

            // cas_id is refreshed from the response before the status is checked, so it changes
            // even when the code reports an error.
            if (result.has("data")) {
                JSONObject data = result.getJSONObject("data");
                cas_id = data.optString("cas_id", "").trim();
            }


            // Each known status code maps to its own alert, with P03 and P11 sharing one message;
            // any unlisted code, for example E01, falls to default and gets the generic connection
            // message.
            switch (status_code) {
                // 000 is the only success code handled here.
                case "000":
                    System.out.println("更新成功");
                    showAlert("更新成功");

                    break;
                case "P02":
                    System.out.println("帳號錯誤");
                    showAlert("帳號錯誤");
                    break;
                case "P03":
                case "P11":
                    System.out.println("重設密碼信件發送失敗");
                    showAlert("重設密碼信件發送失敗");
                    break;
                case "P10":
                    System.out.println("超過今日重設密碼上限");
                    showAlert("超過今日重設密碼上限");
                    break;
                case "P12":
                    System.out.println("未設定安全性問答，請改用 Email 重設密碼");
                    showAlert("未設定安全性問答，請改用 Email 重設密碼");
                    break;
                case "P07":
                    System.out.println("手機尚未認證");
                    showAlert("手機尚未認證");
                    break;
                case "999":
                    System.out.println("重設密碼出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                    showAlert("重設密碼出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                    break;
                default:
                    System.out.println("未知的錯誤碼");
                    showAlert("連線異常，請稍後再試");
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "handleCasLoginResult Crash: ");
            System.out.println("未知的錯誤");
            showAlert("連線異常，請稍後再試");
        }
    }


    private void initUI(View view) {
        this.icon_cancel = view.findViewById(R.id.icon_cancel);

        this.member_page_resend_email_if_not_received = view.findViewById(R.id.member_page_resend_email_if_not_received);
        this.member_page_login_member = view.findViewById(R.id.member_page_login_member);
        this.member_page_previous_step = view.findViewById(R.id.member_page_previous_step);
        this.title_tv = view.findViewById(R.id.title_tv);
        this.member_page_verification_info_tv = view.findViewById(R.id.member_page_verification_info_tv);
        this.member_page_verification_email_sent_to = view.findViewById(R.id.member_page_verification_email_sent_to);
        this.member_page_verification_email = view.findViewById(R.id.member_page_verification_email);
        this.member_page_verification_email_info = view.findViewById(R.id.member_page_verification_email_info);

        // The forget-password texts are set before the verify-type switch, so the switch can still
        // override the title; for ACTIVATION_EMAIL the email-verification title wins.
        if (isForgetPassword) {
            this.title_tv.setText(R.string.member_page_forgot_or_change_password);
            this.member_page_verification_info_tv.setText(R.string.member_page_forgot_or_change_password);

        }

        // ACTIVATION_EMAIL and RESET_PASSWORD_EMAIL show the account as entered, while
        // RESET_PASSWORD_PHONE may mask it and may open a link.
        switch (verifyType) {
            case ACTIVATION_EMAIL:
                this.title_tv.setText(R.string.member_page_email_verification);
                this.member_page_verification_email.setText(currentAccount);
                break;
            case RESET_PASSWORD_EMAIL:
                this.member_page_verification_email.setText(currentAccount);
                this.member_page_verification_email_sent_to.setText(R.string.member_page_verification_email_password_sent_to);
                break;
            case RESET_PASSWORD_PHONE:
                try {
                    String phone = currentAccount;
                    // Masking applies only when checkFormat reports PHONE; any other input is
                    // shown unchanged.
                    MemberListActivity.InputType inputType = MemberListActivity.checkFormat(currentAccount);
                    if (inputType == MemberListActivity.InputType.PHONE) {
                        // mask the middle digits of the phone number
                        StringBuilder stringBuilder = new StringBuilder(currentAccount);
                        // replace(4, 7, ...) swaps the characters at indexes 4 to 6, so 0912345678
                        // becomes 0912***678; a string shorter than four characters throws, and
                        // the catch below then skips the remaining text updates.
                        stringBuilder.replace(4, 7, "***");
                        phone = stringBuilder.toString();
                    }

                    this.member_page_verification_email.setText(phone);
                    this.member_page_verification_email_sent_to.setText(R.string.member_page_verification_phone_sent_to);
                    this.member_page_verification_email_info.setText(R.string.member_page_verification_phone_sent_info);


                    // When the response passed to setJSONObject carries a non-empty
                    // data.REDIRECTURL, that URL is opened with an ACTION_VIEW intent as soon as
                    // the view is built.
                    if (jsonObject != null && jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("REDIRECTURL")) {

                            String redirectUrl = data.getString("REDIRECTURL");

                            if (redirectUrl != null && !redirectUrl.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                                this.requireContext().startActivity(intent);
                            }
                        }
                    }

                    // INVISIBLE hides the resend link but, unlike GONE, keeps its layout space.
                    this.member_page_resend_email_if_not_received.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }


    }

    private void initUIAction() {
        // The cancel icon and the previous-step button make the same popBackStack() call.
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

        this.member_page_resend_email_if_not_received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "Fragment_NativeEmailVerify 發送驗證信件");

                    // Only the two email types send anything; any other type matches no case and
                    // the click does nothing.
                    switch (verifyType) {
                        case ACTIVATION_EMAIL:
                            resend();
                            break;
                        case RESET_PASSWORD_EMAIL:
                            resetPasswordByEmail();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.member_page_login_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    String tag = Fragment_NativeMember.class.getName();

                    // Both calls get the class name of Fragment_NativeMember as the tag. When findFragmentByTag
                    // yields null, the host is closed instead, but only when it is a
                    // MemberListActivity.
                    if (fm.findFragmentByTag(tag) != null) {
                        // popBackStack(name, 0) pops every entry above the one with that name and
                        // keeps that entry on top, so this works only if that transaction was
                        // added to the back stack under the class name.
                        fm.popBackStack(tag, 0); // 回到之前的 Fragment
                    } else {
                        if (getActivity() instanceof MemberListActivity){
                            ((MemberListActivity) getActivity()).close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.member_page_previous_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores these five values in the arguments Bundle, which onCreateView reads back.
     */
    public static Fragment_NativeEmailVerify newInstance(String siteName, String pageView, String cas_id, String currentAccount, Boolean send_flag) {
        Fragment_NativeEmailVerify fragment = new Fragment_NativeEmailVerify();
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        args.putString("cas_id", cas_id);
        args.putString("currentAccount", currentAccount);
        args.putBoolean("send_flag", send_flag);
        fragment.setArguments(args);
        return fragment;
    }


    private void resend() {
        try {
            // The loading indicator is shown only when the host is a MemberListActivity; each
            // callback, and the catch at the end, hides it again.
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity) getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Exceptions while building or starting the task, such as requireContext on a detached
            // fragment, go to the outer catch, which hides the loading indicator so it is not left
            // showing.
            String site_id = Misc.decideSiteId(siteName);
            CasResendVerifyEmail resendVerifyEmail = new CasResendVerifyEmail(requireContext(), cas_id, OLD_MEMBER_IS_OFFICIAL, site_id);

            resendVerifyEmail.setOnCasResendVerifyEmailListener(new CasResendVerifyEmail.OnCasResendVerifyEmailListener() {


                @Override
                public void onReceiveTaskStart() {

                }

                @Override
                public void onReceiveSuccess(JSONObject result) {
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.d(TAG, "CasResendVerifyEmail onReceiveSuccess result: " + result);

                        // getBoolean and getString throw if either key is missing; the outer catch
                        // then only logs, so no alert is shown and send_flag keeps its value.
                        Boolean status = result.getBoolean("status");
                        String statusCode = result.getString("statusCode");


                        // A true status means the mail was sent; a false status is explained by
                        // statusCode, with E01 and E02 getting their own messages and any other
                        // code the generic one.
                        if (status) {
                            Log.d(TAG, "CasResendVerifyEmail 驗證信件已發送");
                            Log.d(TAG, "CasResendVerifyEmail onReceiveSuccess status: " + status);

                            try {
                                if (send_flag) {
                                    send_flag = false;
                                } else {
                                    if (getActivity() instanceof MemberListActivity) {
                                        ((MemberListActivity) getActivity()).showAlert("驗證信發送成功");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Log.d(TAG, "CasResendVerifyEmail onReceiveSuccess 其他錯誤 status: " + status);
                            Log.d(TAG, "CasResendVerifyEmail onReceiveSuccess 其他錯誤 statusCode: " + statusCode);
                            switch (statusCode) {
                                case "E01":
                                    try {
                                        if (send_flag) {
                                            send_flag = false;
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("重送失敗");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "E02":
                                    try {
                                        if (send_flag) {
                                            send_flag = false;
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("帳號錯誤");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    try {
                                        if (send_flag) {
                                            send_flag = false;
                                        } else {
                                            if (getActivity() instanceof MemberListActivity) {
                                                ((MemberListActivity) getActivity()).showAlert("連線異常，請稍後再試");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        }


                    } catch (Exception e) {
                        Log.d(TAG, "CasResendVerifyEmail onReceiveSuccess Crash: ");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceiveFailed(String error) {
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed request shows no alert here; the loading indicator is hidden above
                    // so the screen stays usable.
                    Log.d(TAG, "CasResendVerifyEmail onReceiveFailed: " + error);
                    send_flag = false;

                }
            });
            // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it
            // behind them on the default serial executor.
            resendVerifyEmail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();

            try {
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).hideLoading();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each setter returns this so calls can be chained after newInstance; these values live only
     * in fields, so a fragment the system recreates from its arguments starts again with the field
     * defaults.
     */
    public Fragment_NativeEmailVerify setMemberIsOldOfficial(boolean isOldOfficial) {
        this.OLD_MEMBER_IS_OFFICIAL = isOldOfficial;
        return this;
    }

    public Fragment_NativeEmailVerify setVerifyType(MemberListActivity.VerifyType verifyType) {
        this.verifyType = verifyType;
        return this;
    }

    public Fragment_NativeEmailVerify setJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    /**
     * Affects only the title and info text set in initUI, so it must be called before the view is
     * created.
     */
    public Fragment_NativeEmailVerify isForgetPassword(Boolean isForgetPassword) {
        this.isForgetPassword = isForgetPassword;
        return this;
    }

    /**
     * Unlike resend, this request sends currentAccount rather than cas_id, and every outcome ends
     * in an alert through this fragment's own showAlert, whatever send_flag holds.
     */
    private void resetPasswordByEmail() {

        try {
            if (getActivity() instanceof MemberListActivity) {
                ((MemberListActivity) getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            String site_id = Misc.decideSiteId(siteName);
            ResetPasswordByEmail resetPasswordByEmail = new ResetPasswordByEmail(requireContext(), OLD_MEMBER_IS_OFFICIAL, currentAccount, site_id);

            resetPasswordByEmail.setOnResetPasswordByEmailListener(new ResetPasswordByEmail.setOnResetPasswordByEmailListener() {
                @Override
                public void onReceiveSuccess(String result) {
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // This local jsonObject hides the field of the same name; the field set by
                        // setJSONObject is left untouched.
                        JSONObject jsonObject = new JSONObject(result);
                        String status_code = jsonObject.getString("statusCode");

                        Log.d(TAG, "ResetPasswordByEmail onReceiveSuccess result: " + result);
                        Log.d(TAG, "ResetPasswordByEmail onReceiveSuccess status_code: " + status_code);

                        // The status code read above serves only the log line; handleResult reads
                        // it again and picks the alert.
                        handleResult(jsonObject, MemberListActivity.VerifyType.RESET_PASSWORD_EMAIL);


                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks statusCode, ends here with the generic
                        // connection message.
                        e.printStackTrace();
                        Log.d(TAG, "ResetPasswordByEmail onReceiveSuccess Crash: ");
                        System.out.println("未知的錯誤");
                        showAlert("連線異常，請稍後再試");
                    }
                }

                @Override
                public void onReceiveFailed(int httpCode) {
                    try {
                        if (getActivity() instanceof MemberListActivity) {
                            ((MemberListActivity) getActivity()).hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every HTTP failure gets the same generic message whatever its code; the code
                    // itself is only logged.
                    Log.d(TAG, "ResetPasswordByEmail onReceiveFailed: " + httpCode);
                    System.out.println("未知的錯誤");
                    showAlert("連線異常，請稍後再試");
                }
            });

            resetPasswordByEmail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (Exception e) {
            e.printStackTrace();

            try {
                if (getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).hideLoading();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }




    /**
     * requireContext throws once the fragment is detached, so a response that arrives after the
     * user has left is caught here and shows nothing.
     */
    private void showAlert(String msg) {
        try {
            // The dialog has a single button, which only dismisses it.
            new AlertDialog.Builder(requireContext())
                    .setMessage(msg)
                    .setPositiveButton("確定", (dialog, which) -> dialog.dismiss())
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
