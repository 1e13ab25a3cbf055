/*
 * Android fragment for the mobile-verification step of a forget-password flow. It shows the
 * account with a phone number partly masked, four one-character code boxes that pass focus
 * forward, a resend button with a countdown, and submit, back and cancel controls. newInstance
 * packs the site, page and account into arguments, and onCreateView reads them back. onCreateView
 * then calls initUI to bind every view field and only after that calls initUIAction, because the
 * listeners attach to those fields. The resend click handler and the countdown runnable share
 * resendTime, so each new countdown starts from the value the click just set.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.view.MemberListActivity;

public class Fragment_NativeForgetPasswordVerifyMobile extends Fragment {
    private static final String TAG = "Fragment_NativeForgetPasswordVerifyMobile";
    //views
    private ImageView icon_cancel ;
    private TextView member_native_verify_tv , member_page_account_error_tv , member_page_security_prompt_error_tv
            , member_page_new_password_error_tv ;
    private Button member_page_submit_button , member_page_previous_step ,resendButton;
    private EditText editText_udn_new_password , editText_udn_real_name ;
    private EditText otpBox1, otpBox2, otpBox3, otpBox4;

    private TextView member_page_enter_new_password_tv;
    private TextView member_page_enter_real_name_tv;

    //data
    String siteName , pageView;
    /**
     * Defaults to false and is changed only through setMemberIsOldOfficial, which can be chained
     * after newInstance.
     */
    private Boolean OLD_MEMBER_IS_OFFICIAL = false ;

    String password , currentAccount;

    public Fragment_NativeForgetPasswordVerifyMobile() {
        // Required empty public constructor
    }

    /**
     * The three keys written here must match the keys onCreateView reads. For example,
     * newInstance(site, view, " 0912345678 ") stores the account with its spaces, and onCreateView
     * trims them later.
     */
    public static Fragment_NativeForgetPasswordVerifyMobile newInstance(String siteName, String pageView , String account) {
        Fragment_NativeForgetPasswordVerifyMobile fragment = new Fragment_NativeForgetPasswordVerifyMobile();
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("pageView", pageView);
        args.putString("currentAccount", account);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_member_native_forget_password_verify_mobile, container, false);

        // The account from the "udnAccountData" preferences is read first, but whenever arguments
        // exist the argument value on the line below replaces it, so the preference value never
        // survives.
        if(getArguments() != null) {
            settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);
            currentAccount = settings.getString("currentWebAccount", null);
        }
        if (getArguments() != null) {
            siteName = getArguments().getString("siteName");
            pageView = getArguments().getString("pageView");
            // Trimming matters because the phone mask in initUI replaces fixed character
            // positions, and a leading space would shift which digits are hidden.
            currentAccount = getArguments().getString("currentAccount").trim();  // 去除前後空白

        }

        initUI(view);
        initUIAction();
        return view;
    }

    /**
     * Holds the "udnAccountData" preferences, opened in onCreateView only when arguments are
     * present.
     */
    private SharedPreferences settings;

    private void initUI(View view){
        try {
            icon_cancel = view.findViewById(R.id.icon_cancel);
            member_native_verify_tv = view.findViewById(R.id.member_native_verify_tv);
            String tempAccount = currentAccount;
            // Only an account classified as PHONE is masked. Characters at positions 4 to 6 become
            // "***", so "0912345678" is shown as "0912***678", while other accounts are shown
            // unchanged.
            if (MemberListActivity.checkFormat(currentAccount)==MemberListActivity.InputType.PHONE) {
                StringBuilder sbPhone= new StringBuilder(currentAccount);
                sbPhone.replace(4, 7, "***");
                tempAccount = sbPhone.toString();
            }
            member_native_verify_tv.setText(getResources().getString(R.string.member_page_verification_info_1)+" "+
                    tempAccount + " "+getResources().getString(R.string.member_page_verification_info_2));
            member_page_account_error_tv = view.findViewById(R.id.member_page_account_error_tv);
            member_page_security_prompt_error_tv = view.findViewById(R.id.member_page_security_prompt_error_tv);

            member_page_enter_real_name_tv = view.findViewById(R.id.member_page_enter_real_name_tv);
            member_page_enter_new_password_tv = view.findViewById(R.id.member_page_enter_new_password_tv);

            member_page_new_password_error_tv = view.findViewById(R.id.member_page_new_password_error_tv);
            editText_udn_real_name = view.findViewById(R.id.editText_udn_real_name);

            otpBox1 = view.findViewById(R.id.otpBox1);
            otpBox2 = view.findViewById(R.id.otpBox2);
            otpBox3 = view.findViewById(R.id.otpBox3);
            otpBox4 = view.findViewById(R.id.otpBox4);
            editText_udn_new_password = view.findViewById(R.id.editText_udn_new_password);
            resendButton = view.findViewById(R.id.resendButton);
            member_page_submit_button = view.findViewById(R.id.member_page_submit_button);
            member_page_previous_step = view.findViewById(R.id.member_page_previous_step);
        }catch (Exception e){
            e.printStackTrace();
        }//end catch
    }

    private void initUIAction(){
        // Cancel and "previous step" both pop the activity's fragment back stack, returning to
        // whatever screen added this fragment.
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    requireActivity().getSupportFragmentManager().popBackStack();
                }catch (Exception e){
                    e.printStackTrace();
                }//end catch
            }
        });

        editText_udn_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label above the new-password field shows only while the field has text.
                // INVISIBLE rather than GONE keeps its layout space, so the form does not jump
                // when the label toggles.
                if (s != null && !s.toString().isEmpty()) {
                    member_page_enter_new_password_tv.setVisibility(View.VISIBLE);
                }else{
                    member_page_enter_new_password_tv.setVisibility(View.INVISIBLE);
                }
            }
        });

        editText_udn_real_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same floating-label rule as the password field, applied to the real-name field.
                if (s != null && !s.toString().isEmpty()) {
                    member_page_enter_real_name_tv.setVisibility(View.VISIBLE);
                }else{
                    member_page_enter_real_name_tv.setVisibility(View.INVISIBLE);
                }
            }
        });

        member_page_submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The submit handler reads none of the inputs here. It makes all three error
                    // labels visible on every click.
                    member_page_account_error_tv.setVisibility(View.VISIBLE);
                    member_page_new_password_error_tv.setVisibility(View.VISIBLE);
                    member_page_security_prompt_error_tv.setVisibility(View.VISIBLE);

                }catch (Exception e){
                    e.printStackTrace();
                }//end catch
            }
        });

        member_page_previous_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    requireActivity().getSupportFragmentManager().popBackStack();
                }catch (Exception e){
                    e.printStackTrace();
                }//end catch
            }
        });
        //驗證碼的方法注入
        setupOTPInput();

        // Each click restarts the countdown at 25 and disables the button, so no second timer can
        // start while one is running.
        resendButton.setOnClickListener(v -> {
            resendTime = 25;  // 重置倒數時間
            resendButton.setBackgroundColor(getResources().getColor(R.color.member_page_C4));
            resendButton.setEnabled(false);  // 禁用按鈕
            startResendTimer();  // 開始倒數
        });
    }   //end initUIAction

    private void resend() {
    }

    //----------------------驗證碼部分---------------------------
    int resendTime = 25;
    //驗證碼的方法注入 start---------------------------
    private void setupOTPInput() {
        // Each watcher moves focus from one box to the next as soon as a character arrives, so the
        // code is typed as one sequence: box 1 to 2, then 3, then 4. The last box has no
        // successor.
        otpBox1.addTextChangedListener(new OTPTextWatcher(otpBox1, otpBox2));
        otpBox2.addTextChangedListener(new OTPTextWatcher(otpBox2, otpBox3));
        otpBox3.addTextChangedListener(new OTPTextWatcher(otpBox3, otpBox4));
        otpBox4.addTextChangedListener(new OTPTextWatcher(otpBox4, null));
    }

    // 倒數計時功能
    private void startResendTimer() {
        try {
            // The handler is created on the thread that runs the click listener, so every later
            // tick, including the UI updates, runs on that same thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first tick comes one second after the click. With resendTime at 25,
                        // the ticks show "重發(25)" down to "重發(1)", decrementing after each
                        // display. The tick that finds 0 restores the plain label and the colour
                        // and re-enables the button, about 26 seconds after the click.
                        if (resendTime > 0) {
                            resendButton.setText("重發(" + resendTime + ")");
                            resendTime--;
                            // Reposting the same runnable forms the loop. Once the else branch
                            // runs, nothing is posted again and the countdown ends.
                            handler.postDelayed(this, 1000);  // 每秒更新一次
                        } else {
                            resendButton.setText("重發");
                            resendButton.setEnabled(true);  // 重新啟用按鈕
                            resendButton.setBackgroundColor(getResources().getColor(R.color.member_page_color8));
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
     * A static nested watcher holds only the two boxes it was given, not the fragment.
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
            // 不需要使用
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged sees the text after the edit, so typing a digit advances focus.
            // Clearing a box leaves the text empty, so focus does not move back to the previous
            // box.
            if (!s.toString().isEmpty() && nextBox != null) {
                nextBox.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 不需要使用
        }
    }
    //驗證碼的方法注入 end---------------------------

    public Fragment_NativeForgetPasswordVerifyMobile setMemberIsOldOfficial(boolean memberIsOldOfficial){

        // Returns this so the flag can be set in one expression, for example newInstance(site,
        // view, account).setMemberIsOldOfficial(true).
        OLD_MEMBER_IS_OFFICIAL = memberIsOldOfficial;
        return this;
    }

}
