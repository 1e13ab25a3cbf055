/*
 * Hosts a form that binds an FB login to a member account. newInstance packs the site, the
 * official flag and two JSON strings into arguments, and init unpacks them once onBindView has
 * attached the view models. The FB login JSON supplies the email shown on screen and sent at
 * submit, while the email-check JSON decides whether choosing the non-member option is refused
 * with a hint. Clicks are routed by view id to handlers that switch radio and frame states through
 * MemberBindingViewModel. Submit checks the required fields, then calls the view model's combined
 * bind-and-login, and its callback either shows a status dialog or hands the JSON to a
 * MemberListActivity host.
 */
package com.galmebex.tools.snslogin.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.databinding.FragmentMemberBindingBinding;
import com.galmebex.tools.snslogin.retrofit.callback.MemberJsonResponseListener;
import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberChkEmailResultData;
import com.galmebex.tools.snslogin.utils.AlertDebugHelper;
import com.galmebex.tools.snslogin.utils.CustomTextHelper;
import com.galmebex.tools.snslogin.utils.LogHelper;
import com.galmebex.tools.snslogin.utils.ScreenHelper;
import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberBindingViewModel;
import com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel;

public class MemberBindingFragment extends BaseBindFragment<FragmentMemberBindingBinding> implements ClickPresenter {
    private static final String TAG = "MemberBindingFragment";

    /**
     * Argument key for the FB login JSON; newInstance writes it and init reads it, so both must
     * use the same value.
     */
    public static final String FBLOGIN_JSON_DATA = "fbloginjsonData";

    private String site;

    /**
     * Stays true when the arguments lack "isOfficial", because init only overwrites it when the
     * key is present.
     */
    private boolean isOfficial = true;

    /**
     * Raw JSON kept as a string; init parses it for the email, and onSubmit parses it again to
     * build the bind request.
     */
    private String fbloginJson;

    private String chkEmailJson;

    /**
     * Set from ScreenHelper in init and pushed into both view models, so layout choices follow the
     * device type.
     */
    private boolean isTable;


    private Spanned passwordHintSp;

    private Spanned checkboxAgreeSp;


    private String fb_email;

    /**
     * 這個email是否是正式會員
     */
    private boolean isEmailExist;


    /**
     * 是否擁有FB回傳email
     */
    private boolean isHasFbEmail = false;

    private CustomTextHelper.CustomTextClickListener customTextClickListener;

    private MemberBindingViewModel viewModel;

    private MemberPageBarViewModel barViewModel;

    /**
     * The literal keys "siteName", "isOfficial" and "chkEmailjsonData" must match the ones init
     * looks up, or init keeps the field defaults.
     */
    public static MemberBindingFragment newInstance(String site, boolean isOfficial, String fbloginJsonData, String chkEmailJsonData) {
        Bundle args = new Bundle();
        MemberBindingFragment fragment = new MemberBindingFragment();
        args.putString("siteName", site);
        args.putBoolean("isOfficial", isOfficial);
        args.putString(FBLOGIN_JSON_DATA, fbloginJsonData);
        args.putString("chkEmailjsonData", chkEmailJsonData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_binding;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must come before initHandler, because the UI changes in initHandler act on the
        // views that init fills.
        init();
        initHandler();
    }

    @Override
    protected void onBindView(View view, ViewGroup container, Bundle savedInstanceState) {
        // Creates fresh view models on each view binding and wires this fragment as the click
        // presenter for the page and its bar.
        viewModel = new MemberBindingViewModel();
        barViewModel = new MemberPageBarViewModel();
        mBinding.setVm(viewModel);
        mBinding.setPresenter(this);
        mBinding.memberPageBar.setVm(barViewModel);
        mBinding.memberPageBar.setPresenter(this);
    }


    private void init() {
        LogHelper.d(TAG, "dev MemberBindingFragment " + "沒人呼叫這個檔案");
        // Each argument is read only when its key exists, so a missing key leaves site,
        // fbloginJson and chkEmailJson null and isOfficial true.
        isTable = ScreenHelper.isTableStatus(getContext());
        if (getArguments().containsKey("siteName")) {
            site = getArguments().getString("siteName");
        }
        if (getArguments().containsKey("isOfficial")) {
            isOfficial = getArguments().getBoolean("isOfficial");
        }
        if (getArguments().containsKey(FBLOGIN_JSON_DATA)) {
            fbloginJson = getArguments().getString(FBLOGIN_JSON_DATA);
        }
        if (getArguments().containsKey("chkEmailjsonData")) {
            chkEmailJson = getArguments().getString("chkEmailjsonData");
        }
        barViewModel.setTable(isTable);
        barViewModel.setTitleRightOfRid(mBinding.memberPageBar.memberPageBarCloseBtn.getId());
        viewModel.setTable(isTable);

        //密碼欄位提示
        passwordHintSp = Html.fromHtml(getString(R.string.member_binding_password_hint));
        mBinding.memberBindingPasswordEdit.setHint(passwordHintSp);

        //同意個資法TextView
        checkboxAgreeSp = Html.fromHtml(getString(R.string.member_binding_checkbox_agree));
        mBinding.memberBindingCheckboxAgreeText.setText(checkboxAgreeSp);
        mBinding.memberBindingCheckboxAgreeText.setMovementMethod(LinkMovementMethod.getInstance());


        // If the JSON parses to null, fb_email stays null and isHasFbEmail stays false.
        Gson gson = new Gson();
        FBLoginResultData fBLoginResultData = gson.fromJson(fbloginJson, FBLoginResultData.class);
        if (fBLoginResultData != null) {
            fb_email = fBLoginResultData.getEmail();

            if (fb_email != null) {
                isHasFbEmail = fb_email.equals("") ? false : true;
            }
        }
        LogHelper.d(TAG, "FBLoginGraphModel " + "fb_email: " + fb_email);
        mBinding.memberBindingFbAccount.setText(fb_email);


        // isEmailExist becomes true only for status "200", e.g. "404" gives false; a null parse
        // leaves the earlier value, false by default.
        MemberChkEmailResultData memberChkEmailResultData = gson.fromJson(chkEmailJson, MemberChkEmailResultData.class);
        if (memberChkEmailResultData != null) {
            if (memberChkEmailResultData.getStatus().equals("200")) {
                isEmailExist = true;
            } else {
                isEmailExist = false;
            }
        }

    }


    private void initHandler() {
        // The form opens in password-only mode, with the member radio group, the email field and
        // the non-member frame hidden.
        onlyPasswordUiChange();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored, so a new clickable view needs its own branch.
        int i = view.getId();
        if (i == R.id.member_page_bar_close_btn) {
            onClose();
        } else if (i == R.id.member_binding_not_udn_radiobtn_layout) {
            onNotUdnMember();
        } else if (i == R.id.member_binding_is_udn_radiobtn_layout) {
            onIsUdnMember();
        } else if (i == R.id.member_binding_submit) {
            onSubmit();
        } else if (i == R.id.member_binding_forgot_password) {
            onForgotPassword();
        } else if (i == R.id.member_binding_forgot_email) {
            onForgotEmail();
        }
    }

    /**
     * 是否勾選同意 隱私權 與 會員規範
     * --- 列入檢查 ---
     *
     * @return true: 同意隱私權 與 會員規範
     * false: 尚未同意隱私權 與 會員規範
     */
    private boolean agreeStatementCheck() {
        // The view model reads the agree checkbox and returns true only when it is ticked.
        return viewModel.agreeStatementCheck(getContext(), mBinding.memberBindingCheckboxAgree);
    }

    /**
     * 檢查 必填欄位 否為空值
     * --- 列入檢查 ---
     *
     * @return true ： 不為空值
     * false ：有空值
     */
    private boolean mustFieldCheck() {
        // Passes isHasFbEmail so the view model can decide which of the email, password, confirm
        // and phone fields count as required.
        return viewModel.mustFieldCheck(getContext(), true, isHasFbEmail, mBinding.memberBindingEmailEdit, mBinding.memberBindingPasswordEdit, mBinding.memberBindingCheckPasswordEdit, mBinding.memberBindingPhoneEdit);
    }

    /**
     * Flags other than the two matched strings fall through with no action.
     */
    private void customTextOnClick(String flag) {
        //判斷TextView的Flag 判斷哪個地方被點選
        if (flag.equals("member_binding_service")) {
            LogHelper.d(TAG, "CustomTextClick member_binding_rule onCall~");
            onMemberRule();
        } else if (flag.equals("member_binding_privacy")) {
            LogHelper.d(TAG, "CustomTextClick member_binding_privacy onCall~");
            onMemberPrivacy();
        }
    }

    private String subscribeResult() {
        return viewModel.subscribeResult(mBinding.memberBindingCheckboxSubscribe);
    }

    //---- UI Change ----
    private void udnRadioUiChange(boolean isUdnMember) {
        // Activity.runOnUiThread runs at once when called on the UI thread, as from onClick, so
        // the radio update finishes before the frame update that follows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewModel.udnRadioUiChange(getContext(), isUdnMember, mBinding.memberBindingNotUdnRadiobtnLayout, mBinding.memberBindingIsUdnRadiobtnLayout, mBinding.memberBindingNotUdnRadiobtn, mBinding.memberBindingIsUdnRadiobtn);
            }
        });
    }

    private void memberSelectFrameUiChange(boolean isUdnMember, boolean isHasFbEmail) {
        viewModel.memberSelectFrameUiChange(getContext(), isUdnMember, isHasFbEmail, mBinding.memberBindingEmailPasswordFrame, mBinding.memberBindingNotUdnSelectFrame,
                mBinding.memberBindingUnderSelectFrame, mBinding.memberBindingEditTitle);
    }

    private void fbAccountUiChange(boolean isHasFbEmail) {
        viewModel.fbAccountUiChange(isHasFbEmail, mBinding.memberBindingFbAccountTitle, mBinding.memberBindingFbAccount);

    }


    private void onlyPasswordUiChange() {
        // Hides the member-choice and email inputs and shows only the frame used for a member
        // password.
        mBinding.memberBindingCheckUdnRadiobtnLayout.setVisibility(View.GONE);
        mBinding.memberBindingEmailEdit.setVisibility(View.GONE);
        mBinding.memberBindingNotUdnSelectFrame.setVisibility(View.GONE);
        mBinding.memberBindingUnderSelectFrame.setVisibility(View.VISIBLE);
    }

    private void hasUdnMemberHint() {
        String hintMsg = getActivity().getResources().getString(R.string.member_reg_bind_error_004);
        // An empty resource string falls back to the built-in message, so the dialog never shows
        // blank text.
        if (hintMsg.equals("")) {
            hintMsg = "這個 E-mail 已是Example會員，請選擇「我是Example會員」進行綁定。";
        }
        new AlertDialog.Builder(getContext())
                .setMessage(hintMsg)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    //---- Button OnClick ----
    private void onClose() {
        // Closing is handled by the bar view model against the host activity.
        barViewModel.onClose(getActivity());
    }

    /**
     * 不是會員
     */
    private void onNotUdnMember() {

        // When the check-email JSON reported status "200", the non-member choice is refused and
        // the user is told to pick the member option instead.
        if (isEmailExist) {
            //已是會員提示
            hasUdnMemberHint();
        } else {
            // Returns early when the option is already selected, so repeated taps do not re-run
            // the UI switch.
            if (mBinding.memberBindingNotUdnRadiobtn.isChecked()) return;

            udnRadioUiChange(false);
            memberSelectFrameUiChange(false, isHasFbEmail);
        }
    }

    /**
     * 是會員
     */
    private void onIsUdnMember() {
        // Same early return as the non-member handler; no email check is needed to pick the member
        // option.
        if (mBinding.memberBindingIsUdnRadiobtn.isChecked()) return;

        udnRadioUiChange(true);
        memberSelectFrameUiChange(true, isHasFbEmail);
    }

    private void onSubmit() {
        // Stops at the first failed field check; the view model handles any message shown to the
        // user.
        boolean isPass = mustFieldCheck();
        if (!isPass) return;


        String email = "";
        // The email always comes from the FB login data, not from the hidden email field.
        email = fb_email;
        String pwd = "";
        pwd = mBinding.memberBindingPasswordEdit.getText().toString();

        String phone;
        phone = mBinding.memberBindingPhoneEdit.getText().toString();

        FBLoginResultData fbLoginResultData = new Gson().fromJson(fbloginJson, FBLoginResultData.class);
        String uid = fbLoginResultData.getUid();
        String cookie = fbLoginResultData.getCookie();

        // "F" is the bind type passed to the view model for this FB login flow.
        String bindType = "F";
        loadBindAndFBLogin(email, pwd, bindType, fbLoginResultData);


    }

    private void onForgotPassword() {
        viewModel.onForgotPassword(getActivity(), site, isOfficial);
    }

    private void onForgotEmail() {
        viewModel.onForgotEmail(getActivity());
    }

    private void onMemberRule() {
        viewModel.onMemberRule(getContext());
    }

    private void onMemberPrivacy() {
        viewModel.onMemberPrivacy(getContext());
    }


    /**
     * 會員註冊+綁定
     *
     * @param email     新email
     * @param pwd
     * @param uid
     * @param cookie
     * @param bindType
     * @param phone
     */
    private void regestAndBinding(String email, String pwd, String uid, String cookie, String bindType, String phone) {
        // Forwards the fragment's site, official flag and isHasFbEmail along with the given
        // account details, so the view model has the full request context.
        viewModel.regestAndBinding(getContext(), getActivity(), isHasFbEmail, email, pwd, uid, site, isOfficial, cookie, bindType, phone);
    }


    /**
     * 原會員綁定
     *
     * @param udnEmail
     * @param udnPwd
     * @param bindType
     * @param uid
     * @param cookie
     */
    private void onlyBinding(String udnEmail, String udnPwd, String bindType, String uid, String cookie) {
        // Both outcomes end in the same status dialog; a failure passes an empty string, a success
        // passes the server result.
        viewModel.onlyBinding(getContext(), getActivity(), udnEmail, udnPwd, site, isOfficial, bindType, uid, cookie, new MemberJsonResponseListener() {
            @Override
            public void onLoginFailed(String error) {
                LogHelper.d(TAG, "onLoginFailed error: " + error);
                viewModel.showOnlyBindStatusDialog(getContext(), getActivity(), "");
            }

            @Override
            public void onLoginSuccess(String result) {
                viewModel.showOnlyBindStatusDialog(getContext(), getActivity(), result);
            }
        });
    }

    /**
     * fblogin+綁定
     *
     * @param udnEmail
     * @param udnPwd
     * @param bindType
     * @param fbLoginData
     */
    private void loadBindAndFBLogin(String udnEmail, String udnPwd, String bindType, FBLoginResultData fbLoginData) {
        // In test mode every outcome first shows a debug alert, and the normal action runs only
        // when its positive button is pressed.
        viewModel.loadBindAndFBLogin(getContext(), getActivity(), udnEmail, udnPwd, site, isOfficial, bindType, fbLoginData, new MemberJsonResponseListener() {
            @Override
            public void onLoginFailed(String error) {
                // A failed request shows the status dialog with an empty result, after the debug
                // alert when testing.
                if (AlertDebugHelper.isIsTest()) {
                    AlertDebugHelper.show(getActivity(), getContext(), "MemberBind And FBlogin Error", error, new AlertDebugHelper.CallBack() {
                        @Override
                        public void onPositiveClick() {
                            viewModel.showOnlyBindStatusDialog(getContext(), getActivity(), "");
                        }
                    });
                } else {
                    viewModel.showOnlyBindStatusDialog(getContext(), getActivity(), "");
                    LogHelper.d(TAG, "loadBindAndFBLogin onLoginFailed error: " + error);
                }
            }

            @Override
            public void onLoginSuccess(String json) {
                //成功
                if (json.contains("MemberBindErrorData:")) {
                    if (AlertDebugHelper.isIsTest()) {
                        AlertDebugHelper.show(getActivity(), getContext(), "MemberBind not 200", json.replace("MemberBindErrorData:", ""), new AlertDebugHelper.CallBack() {
                            @Override
                            public void onPositiveClick() {
                                String errorInfo = json.replace("MemberBindErrorData:", "");
                                viewModel.showOnlyBindStatusDialog(getContext(), getActivity(), errorInfo);
                            }
                        });
                    } else {
                        String errorInfo = json.replace("MemberBindErrorData:", "");
                        viewModel.showOnlyBindStatusDialog(getContext(), getActivity(), errorInfo);
                    }
                } else {
                    // A clean result is handed to the host only when it is a MemberListActivity;
                    // any other host gets no further action.
                    boolean isFragmentToAct = getActivity() instanceof MemberListActivity;
                    if (isFragmentToAct) {
                        if (AlertDebugHelper.isIsTest()) {
                            AlertDebugHelper.show(getActivity(), getContext(), "MemberBind Success to FbLogin", json, new AlertDebugHelper.CallBack() {
                                @Override
                                public void onPositiveClick() {
                                    ((MemberListActivity) getActivity()).onLoginResult(json);
                                }
                            });
                        } else {
                            ((MemberListActivity) getActivity()).onLoginResult(json);
                        }

                    }
                }
            }
        });
    }


    // ---- Fragment life cycle ---
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases both the bind and the register-bind work held by the view model when the view
        // goes away.
        viewModel.memberBindDestory();
        viewModel.memberRegBindDestory();
    }
}
