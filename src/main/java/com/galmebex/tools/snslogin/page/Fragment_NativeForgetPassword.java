/*
 * Runs the forgot-password screen, where a user enters an email or phone number and asks for a
 * password reset. Submitting reads the field, classifies it with MemberListActivity.checkFormat,
 * and starts the matching phone or email reset task on the AsyncTask thread pool. Each task's
 * success callback parses the JSON reply and passes it to handleResult, which branches on
 * statusCode. Code "000" hands a verification fragment to the hosting MemberListActivity. Code
 * "P08" chains a pending-activation lookup that, when it returns a cas_id, opens a mobile
 * registration fragment instead. The fields currentAccount, cas_id, siteName, pageView and
 * OLD_MEMBER_IS_OFFICIAL are set before a request starts and are read again when the next fragment
 * is built.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.task.CasGetFastWaitActivateMemberByActtel;
import com.galmebex.tools.snslogin.task.ResetPasswordByEmail;
import com.galmebex.tools.snslogin.task.ResetPasswordByPhone;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_NativeForgetPassword extends Fragment {

    private static final String TAG = "Fragment_NativeForgetPassword";
    /**
     * Passed unchanged into every task constructor and into the next fragment. It stays false
     * unless setMemberIsOldOfficial is called, and the boxed value is unboxed wherever a boolean
     * parameter receives it.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false;
    private ImageView icon_cancel;
    /**
     * Assigned only when the fragment has arguments, so it stays null if the fragment was created
     * without newInstance.
     */
    private SharedPreferences settings;
    private TextView member_page_account_error_tv;
    private TextView member_page_login_member_tv;
    private EditText editText_udn_email_or_phone;
    private Button member_page_submit_button;
    String siteName;
    /**
     * Returns this so it can be chained after newInstance. It must run before a submit, because
     * each task and next fragment reads the field when it is constructed.
     */
    public Fragment_NativeForgetPassword setMemberIsOldOfficial(boolean member_is_old_official) {
        OLD_MEMBER_IS_OFFICIAL = member_is_old_official;
        return this;
    }
    /**
     * Holds the stored account until the first submit, then the trimmed-or-not raw text of the
     * input field, exactly as typed.
     */
    String currentAccount;
    String password;
    String pageView;
    /**
     * Cleared to empty on every submit and refilled from the "data" object of a reply. Its value
     * at the moment of navigation is what the next fragment receives.
     */
    String cas_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_forget_password, container, false);

        // The stored account is read only when arguments exist. It is null when the
        // "currentWebAccount" key was never written.
        if (getArguments() != null) {
            settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);
            currentAccount = settings.getString("currentWebAccount", null);
        }

        if (getArguments() != null) {
            siteName = getArguments().getString("siteName");
            pageView = getArguments().getString("pageView");
            // Starts empty so that building a later fragment never sees a null id, even when no
            // reply has supplied one.
            cas_id = "";
        }

        // initUI must run first, because initUIAction attaches listeners to the views it looks up;
        // reversing the two would dereference null fields.
        initUI(rootView);
        initUIAction();

        return rootView;
    }

    /**
     * Keeps siteName and pageView in the arguments Bundle rather than in plain fields, so
     * onCreateView can read them back when the framework recreates the fragment.
     */
    public static Fragment_NativeForgetPassword newInstance(String siteName, String pageView) {
        Fragment_NativeForgetPassword fragment = new Fragment_NativeForgetPassword();
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        fragment.setArguments(args);
        return fragment;
    }

    private void initUI(View layout) {
        icon_cancel = layout.findViewById(R.id.icon_cancel);
        member_page_login_member_tv = layout.findViewById(R.id.member_page_login_member_tv);
        member_page_account_error_tv = layout.findViewById(R.id.member_page_account_error_tv);
        editText_udn_email_or_phone = layout.findViewById(R.id.editText_udn_email_or_phone);
        member_page_submit_button = layout.findViewById(R.id.member_page_submit_button);
    }

    private void initUIAction() {
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Returns to the previous fragment on the back stack. requireActivity throws
                    // IllegalStateException when the fragment is detached, which the catch
                    // absorbs.
                    requireActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        editText_udn_email_or_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The label shows only while the field holds at least one character. INVISIBLE
                // rather than GONE keeps its layout space, so the form does not shift as the user
                // types.
                if (null != editable && !editable.toString().isEmpty()) {
                    member_page_login_member_tv.setVisibility(View.VISIBLE);
                } else member_page_login_member_tv.setVisibility(View.INVISIBLE);
            }
        });

        member_page_submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    try {
                        // The account is taken from the field at click time, and cas_id is cleared
                        // so an id from an earlier reply is not passed on by this request. The
                        // keyboard is hidden before the request starts.
                        currentAccount = editText_udn_email_or_phone.getText().toString();
                        cas_id = "";
                        hideKeyboard();

                        submit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void hideKeyboard() {
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Invoked only from the "P08" branch of handleResult. It sends currentAccount to the
     * activation lookup, and only a reply whose "data" object contains "cas_id" moves on to the
     * mobile registration screen. A reply lacking either key ends silently after the loading
     * indicator is hidden.
     */
    private void getFastWaitActivateMemberByActtel() {
        try {
            try {
                Context context = getActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                CasGetFastWaitActivateMemberByActtel task = new CasGetFastWaitActivateMemberByActtel(requireContext(), OLD_MEMBER_IS_OFFICIAL, currentAccount);

                task.setOnCasGetFastWaitActivateMemberByActtelListener(new CasGetFastWaitActivateMemberByActtel.setOnCasGetFastWaitActivateMemberByActtelListener() {
                    @Override
                    public void onReceiveSuccess(String result) {
                        try {
                            if(getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity) getActivity()).hideLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonDataRoot = new JSONObject(result);
                            // getString throws JSONException when "statusCode" is absent, which
                            // sends the flow to the generic connection alert below.
                            String statusCode = jsonDataRoot.getString("statusCode");
                            Log.d(TAG, "CasGetFastWaitActivateMemberByActtel onReceiveSuccess result: " + result);

                            if (jsonDataRoot.has("data")) {
                                JSONObject dataJsonObject = jsonDataRoot.getJSONObject("data");
                                if (dataJsonObject.has("cas_id")) {
                                    // Overwrites cas_id with the id from the reply before
                                    // navigation, so the registration fragment is built with it.
                                    cas_id = jsonDataRoot.getJSONObject("data").getString("cas_id");

                                    showAlertGoNextFragmentPhone("");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "CasGetFastWaitActivateMemberByActtel onReceiveSuccess Crash: ");

                            System.out.println("未知的錯誤");

                            showAlert("連線異常，請稍後再試");
                        }
                    }

                    @Override
                    public void onReceiveFailed(int errorCode) {
                        Log.d(TAG, "CasGetFastWaitActivateMemberByActtel onReceiveFailed: " + errorCode);

                        System.out.println("未知的錯誤");

                        showAlert("連線異常，請稍後再試");
                    }
                });

                // Uses the shared thread pool rather than AsyncTask's default serial executor, so
                // this request does not queue behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                // If building or starting the task throws, no callback will ever fire, so the
                // loading indicator is hidden here to keep it from staying on screen.
                e.printStackTrace();

                try {
                    if(getActivity() instanceof MemberListActivity) {
                        ((MemberListActivity) getActivity()).hideLoading();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator, derives a site id from siteName, and starts the email reset
     * task. Success passes the parsed reply to handleResult tagged RESET_PASSWORD_EMAIL. Failure
     * or unparsable JSON hides the inline error and shows the generic connection alert.
     */
    private void resetPasswordByEmail() {
        try {
            try {
                if(getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).showLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // siteName comes from the arguments given to newInstance. A fragment built without
                // them passes null here.
                String siteId = Misc.decideSiteId(siteName);
                ResetPasswordByEmail task = new ResetPasswordByEmail(requireContext(), OLD_MEMBER_IS_OFFICIAL, currentAccount, siteId);
                task.setOnResetPasswordByEmailListener(new ResetPasswordByEmail.setOnResetPasswordByEmailListener() {
                    @Override
                    public void onReceiveSuccess(String result) {
                        try {
                            if(getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity) getActivity()).hideLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonDataRoot = new JSONObject(result);
                            String statusCode = jsonDataRoot.getString("statusCode");
                            Log.d(TAG, "ResetPasswordByEmail onReceiveSuccess result: " + result);
                            Log.d(TAG, "ResetPasswordByEmail onReceiveSuccess status_code: " + statusCode);

                            // The verify type only matters on "000", where handleResult forwards
                            // it to the verification fragment so that screen knows the code went
                            // to an email.
                            MemberListActivity.VerifyType verifyType = MemberListActivity.VerifyType.RESET_PASSWORD_EMAIL;
                            handleResult(jsonDataRoot, verifyType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "ResetPasswordByEmail onReceiveSuccess Crash: ");

                            // Hides any earlier inline error so it is not shown at the same time
                            // as the dialog.
                            member_page_account_error_tv.setVisibility(View.INVISIBLE);

                            System.out.println("未知的錯誤");

                            showAlert("連線異常，請稍後再試");
                        }
                    }

                    @Override
                    public void onReceiveFailed(int errorCode) {
                        try {
                            if(getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity) getActivity()).hideLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "ResetPasswordByEmail onReceiveFailed: " + errorCode);

                        member_page_account_error_tv.setVisibility(View.INVISIBLE);

                        System.out.println("未知的錯誤");

                        showAlert("連線異常，請稍後再試");
                    }
                });

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    if(getActivity() instanceof MemberListActivity) {
                        ((MemberListActivity) getActivity()).hideLoading();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors resetPasswordByEmail step for step. The only differences are the task class and the
     * RESET_PASSWORD_PHONE verify type sent to handleResult.
     */
    private void resetPasswordByPhone() {
        try {
            try {
                if(getActivity() instanceof MemberListActivity) {
                    ((MemberListActivity) getActivity()).showLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String siteId = Misc.decideSiteId(siteName);
                ResetPasswordByPhone task = new ResetPasswordByPhone(requireContext(), OLD_MEMBER_IS_OFFICIAL, currentAccount, siteId);
                task.setOnResetPasswordByPhoneListener(new ResetPasswordByPhone.setOnResetPasswordByPhoneListener() {
                    @Override
                    public void onReceiveSuccess(String result) {
                        try {
                            if(getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity) getActivity()).hideLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonDataRoot = new JSONObject(result);
                            String statusCode = jsonDataRoot.getString("statusCode");
                            Log.d(TAG, "ResetPasswordByPhone onReceiveSuccess result: " + result);
                            Log.d(TAG, "ResetPasswordByPhone onReceiveSuccess status_code: " + statusCode);

                            MemberListActivity.VerifyType verifyType = MemberListActivity.VerifyType.RESET_PASSWORD_PHONE;
                            handleResult(jsonDataRoot, verifyType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "ResetPasswordByPhone onReceiveSuccess Crash: ");

                            member_page_account_error_tv.setVisibility(View.INVISIBLE);

                            System.out.println("未知的錯誤");

                            showAlert("連線異常，請稍後再試");
                        }
                    }

                    @Override
                    public void onReceiveFailed(int errorCode) {
                        try {
                            if(getActivity() instanceof MemberListActivity) {
                                ((MemberListActivity) getActivity()).hideLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "ResetPasswordByPhone onReceiveFailed: " + errorCode);

                        member_page_account_error_tv.setVisibility(View.INVISIBLE);

                        System.out.println("未知的錯誤");

                        showAlert("連線異常，請稍後再試");
                    }
                });

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    if(getActivity() instanceof MemberListActivity) {
                        ((MemberListActivity) getActivity()).hideLoading();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a reply to the UI. For example, {"statusCode":"000","data":{"cas_id":" ab1 "}} sets
     * cas_id to "ab1" and opens the verification fragment. {"statusCode":"P02"} shows the inline
     * account error with no dialog. An unlisted code such as "X9" falls to default and shows the
     * connection alert.
     */
    private void handleResult(JSONObject jsonDataRoot, MemberListActivity.VerifyType verifyType) {
        try {
            String statusCode = jsonDataRoot.getString("statusCode");

            if (jsonDataRoot.has("data")) {
                // optString with an "" default plus trim turns a missing or space-padded id into a
                // usable string. Without a "data" object, cas_id keeps the empty value set on
                // submit.
                cas_id = jsonDataRoot.getJSONObject("data").optString("cas_id", "").trim();
            }

            // statusCode is never null here, because getString throws instead of returning null,
            // so the String switch cannot raise a NullPointerException.
            switch (statusCode) {
                case "000":
                    System.out.println("更新成功");

                    member_page_account_error_tv.setVisibility(View.INVISIBLE);

                    // Success passes the whole reply and the verify type to the next screen, along
                    // with the cas_id just read.
                    showAlertGoNextFragment("更新成功", jsonDataRoot, verifyType);
                    break;
                case "P02":
                    member_page_account_error_tv.setText("帳號錯誤");
                    // "P02" and "P07" keep the user on this page with only the inline message and
                    // no dialog.
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                    break;
                case "P10":
                    System.out.println("超過今日重設密碼上限");

                    member_page_account_error_tv.setVisibility(View.INVISIBLE);

                    showAlert("超過今日重設密碼上限");
                    break;
                case "P07":
                    System.out.println("手機尚未認證");
                    member_page_account_error_tv.setText("手機尚未認證");
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                    break;
                case "P08":
                    System.out.println("手機註冊會員尚未完成啟用");

                    // The inline text is set without changing its visibility, then the activation
                    // lookup runs. Whether anything visible happens depends on that lookup's
                    // reply.
                    member_page_account_error_tv.setText("手機註冊會員尚未完成啟用");
                    getFastWaitActivateMemberByActtel();
                    break;
                case "P12":
                    System.out.println("未設定安全性問答，請改用 Email 重設密碼");

                    member_page_account_error_tv.setVisibility(View.INVISIBLE);

                    showAlert("未設定安全性問答，請改用 Email 重設密碼");
                    break;
                // "P03" and "P11" share one branch and one alert.
                case "P03":
                case "P11":
                    System.out.println("重設密碼信件發送失敗");

                    member_page_account_error_tv.setVisibility(View.INVISIBLE);

                    showAlert("重設密碼信件發送失敗");
                    break;
                // Unlike the other alert branches, this one leaves the inline label's visibility
                // unchanged.
                case "999":
                    System.out.println("重設密碼出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");

                    showAlert("重設密碼出現問題，請稍後再試。若問題持續發生，請改用其他登入方式或聯絡客服取得協助。");
                    break;
                default:
                    System.out.println("未知的錯誤碼");

                    member_page_account_error_tv.setVisibility(View.INVISIBLE);

                    showAlert("連線異常，請稍後再試");
                    break;
            }
        } catch (Exception e) {
            // Reached mainly by JSONException from a missing or non-object field, and falls back
            // to the same generic alert as an unknown code.
            e.printStackTrace();
            Log.d(TAG, "handleCasLoginResult LoginDebug Crash: ");

            member_page_account_error_tv.setVisibility(View.INVISIBLE);
            System.out.println("未知的錯誤");

            showAlert("連線異常，請稍後再試");
        }
    }

    /**
     * Only PHONE and EMAIL start a network request. INVALID shows the inline account error without
     * any request, and any other value of the returned enum falls through the switch with no
     * action.
     */
    private void submit() {
        try {
            // currentAccount cannot be null at this point when submit is reached from the button,
            // since it comes from toString on the field text.
            MemberListActivity.InputType inputTypeOfCurrentAccount = MemberListActivity.checkFormat(currentAccount);

            switch (inputTypeOfCurrentAccount) {
                case PHONE:
                    try {
                        resetPasswordByPhone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case EMAIL:
                    try {
                        resetPasswordByEmail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case INVALID:
                    // 帳號錯誤
                    try {
                        member_page_account_error_tv.setText("帳號錯誤");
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
     * Shows a dialog with a single confirm button that only dismisses it. requireContext throws
     * once the fragment is detached, and the catch keeps a late callback from crashing the app.
     */
    private void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(message)
                    .setPositiveButton("確定", (dialog, id) -> {
                        dialog.dismiss();
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the verification fragment with the current cas_id and account, passes false as its
     * last factory argument, and marks it as part of the forgot-password flow. It is shown only
     * when the host activity is a MemberListActivity; under any other host, nothing happens.
     */
    private void showAlertGoNextFragment(String message, JSONObject jsonDataRoot, MemberListActivity.VerifyType verifyType) {
        try {
            hideKeyboard();

            // Values are captured now, so later changes to cas_id or currentAccount do not reach
            // the fragment already built.
            Fragment_NativeEmailVerify fragment_nativeEmailVerify = Fragment_NativeEmailVerify.newInstance(
                    siteName,
                    pageView,
                    cas_id,
                    currentAccount,
                    false
            ).setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL)
                    .setVerifyType(verifyType)
                    .setJSONObject(jsonDataRoot)
                    .isForgetPassword(true);

            try {
                Context context = getActivity();

                if(context instanceof MemberListActivity) {
                    ((MemberListActivity) context).handleUdnNativeMemberFragment(fragment_nativeEmailVerify);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone-activation counterpart of showAlertGoNextFragment, building the mobile registration
     * fragment with true as its last factory argument.
     */
    private void showAlertGoNextFragmentPhone(String message) {
        try {
            hideKeyboard();

            Fragment_NativeRegisterMobile fragment_nativeRegisterMobile = Fragment_NativeRegisterMobile.newInstance(
                    siteName,
                    pageView,
                    cas_id,
                    currentAccount,
                    true
            ).setMemberIsOldOfficial(OLD_MEMBER_IS_OFFICIAL);

            try {
                Context context = getActivity();

                // Navigation again depends on the host being MemberListActivity; otherwise the
                // fragment is built and discarded.
                if(context instanceof MemberListActivity) {
                    ((MemberListActivity) context).handleUdnNativeMemberFragment(fragment_nativeRegisterMobile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
