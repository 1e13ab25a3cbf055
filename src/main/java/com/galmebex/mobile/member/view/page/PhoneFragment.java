/*
 * Signs a member in by phone with Firebase phone authentication, then exchanges the Firebase ID
 * token for a member account. The send button joins the country-code and number fields and asks
 * Firebase to text a code. It also starts a 60-second countdown that blocks resending, and
 * onCodeSent keeps the verification id and resend token. The confirm button turns the entered code
 * into a credential and signs in, while auto-retrieval can fill the code or sign in directly. A
 * successful sign-in fetches a fresh ID token, whose success runs UserCredentialTask; that task's
 * callbacks lead to the activity's dialogs, alerts or binding check.
 */
package com.galmebex.mobile.member.view.page;

import app.member.MemberUser;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.task.UserCredentialTask;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneFragment extends Fragment implements View.OnClickListener,
        OnCompleteListener<AuthResult>, OnSuccessListener<GetTokenResult>,
        UserCredentialTask.onCredentialListener{
    private final String TAG = "PhoneFragment";
    /**
     * Countdown length in milliseconds, matching the 60-second timeout given to Firebase.
     */
    private final int countDownTime = 60 * 1000;
    private boolean isVerificationCodeSend = false;

    private CountDownTimer smsCountDownTimer;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private String smsCode;
    /**
     * mVerificationId and mResendToken stay null until onCodeSent. Before then, confirm does
     * nothing and each send is a first send.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private TextInputEditText edit_country_code;
    private TextInputEditText edit_phone_number;
    private TextInputEditText edit_phone_verification;
    private TextInputLayout edit_layout_phone_number;
    private TextInputLayout edit_layout_phone_verification;
    private Button btn_phone_verification;


    private void initView(View rootView) {
        edit_country_code = (TextInputEditText) rootView.findViewById(R.id.edit_country_code);
        edit_layout_phone_number = (TextInputLayout) rootView.findViewById(R.id.edit_layout_phone_number);
        edit_phone_number = (TextInputEditText) rootView.findViewById(R.id.edit_phone_number);

        // The watcher gates the send button on the number's length as the user types.
        edit_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Eight or more characters enable sending. For example, 7 digits disable it and
                // show the error, and an empty field disables it with error space enabled but no
                // message. btn_phone_verification is assigned further down, which works because
                // this callback only runs on later text changes.
                if(s.toString().length() >= 8){
                    btn_phone_verification.setEnabled(true);
                    edit_layout_phone_number.setErrorEnabled(false);
                    edit_layout_phone_number.setError(null);
                }else if(s.toString().length() == 0){
                    btn_phone_verification.setEnabled(false);
                    edit_layout_phone_number.setErrorEnabled(true);
                    edit_layout_phone_number.setError(null);
                }else{
                    btn_phone_verification.setEnabled(false);
                    edit_layout_phone_number.setErrorEnabled(true);
                    edit_layout_phone_number.setError(getString(R.string.member_phone_verification_error));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit_phone_verification = (TextInputEditText) rootView.findViewById(R.id.edit_phone_verification);
        btn_phone_verification = (Button) rootView.findViewById(R.id.btn_phone_verification);
        Button btn_phone_confirm = (Button) rootView.findViewById(R.id.btn_phone_confirm);
        edit_layout_phone_verification = (TextInputLayout) rootView.findViewById(R.id.edit_layout_phone_verification);

        edit_country_code.setOnClickListener(this);
        btn_phone_verification.setOnClickListener(this);
        btn_phone_confirm.setOnClickListener(this);
    }

    /**
     * Returns without sending when the number is empty. Both branches bind the callbacks and
     * activity with a 60-second timeout, and a non-null token makes Firebase resend to the same
     * number.
     */
    private void sendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        if(TextUtils.isEmpty(phoneNumber)) return;
        PhoneAuthOptions options;
        if (token != null) {
            options = PhoneAuthOptions.newBuilder(mAuth)
                    .setPhoneNumber(phoneNumber)       // Phone number to verify
                    .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(getActivity())                 // Activity (for callback binding)
                    .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                    .setForceResendingToken(token)
                    .build();
        } else {
            options = PhoneAuthOptions.newBuilder(mAuth)
                    .setPhoneNumber(phoneNumber)       // Phone number to verify
                    .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(getActivity())                 // Activity (for callback binding)
                    .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                    .build();
        }
        // Results arrive later through mCallbacks as onCodeSent, onVerificationCompleted or
        // onVerificationFailed.
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The sign-in result comes back to this fragment's onComplete.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this);
    }

    private void verifyPhoneNumber(String verificationId, String code) {
        // Returns when no code has been sent yet (null id) or there is no entered code.
        if(verificationId == null || code == null) return;
        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithPhoneAuthCredential(credential);
            // Status dialog 3 shows right after the sign-in request starts, before its result
            // arrives. If getCredential throws, the catch shows status 1 instead.
            if (isAdded() && getActivity() instanceof MemberActivity) {
                ((MemberActivity)getActivity()).showLoginStatusDialog(3, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isAdded() && getActivity() instanceof MemberActivity) {
                ((MemberActivity)getActivity()).showLoginStatusDialog(1, null);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.edit_country_code){
            if(getActivity() != null){
               ((MemberActivity) getActivity()).changePage(new PhoneCountryCodeFragment());
            }
        }else if(view.getId() == R.id.btn_phone_verification){
            // The country code and the number are joined as typed, then formatted for the device
            // locale's country. An empty or null result marks the number field with an error and
            // sends nothing.
            String fullNumber = edit_country_code.getText().toString() + edit_phone_number.getText().toString();
            String formatNumber = PhoneNumberUtils.formatNumber(fullNumber, Locale.getDefault().getCountry());
            if (TextUtils.isEmpty(formatNumber)) {
                edit_layout_phone_number.setErrorEnabled(true);
                edit_layout_phone_number.setError(getString(R.string.member_phone_verification_error));
                return;
            }
            // mResendToken is null on the first send. Once a code has been sent, later taps ask
            // for a resend.
            sendVerificationCode(formatNumber, mResendToken);
            // The button stays disabled until the countdown finishes or verification fails.
            btn_phone_verification.setEnabled(false);
            smsCountDownTimer.start();
        }else if(view.getId() == R.id.btn_phone_confirm){
            smsCode = edit_phone_verification.getText().toString();
            verifyPhoneNumber(mVerificationId, smsCode);
        }
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // Skips a result that arrives after detaching, since getString and the activity both need
        // an attached fragment.
        if (!isAdded()) return;
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            if(user != null){
                // getIdToken(true) forces a fresh token. Success goes to
                // onSuccess(GetTokenResult), and failure shows status 1.
                Task<GetTokenResult> tokenTask = user.getIdToken(true);
                tokenTask.addOnSuccessListener(this);
                tokenTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (isAdded() && getActivity() instanceof MemberActivity) {
                            ((MemberActivity)getActivity()).showLoginStatusDialog(1, null);
                        }
                    }
                });
            }
            // The code field's error clears on any successful sign-in, even when the user is null.
            edit_layout_phone_verification.setErrorEnabled(false);
            edit_layout_phone_verification.setError(null);
        } else {
            Log.w(TAG, "signInWithCredential:failure", task.getException());
            // Sign in failed, display a message and update the UI
            edit_layout_phone_verification.setErrorEnabled(true);
            edit_layout_phone_verification.setError(getString(R.string.member_code_verification_error)) ;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone, container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer touch the button after the fragment is
        // destroyed.
        smsCountDownTimer.cancel();
    }

    @Override
    public void onDeviceLimitFailed(int code, MemberUser user) {
        if(isAdded() && getActivity() instanceof MemberActivity){
            ((MemberActivity)getActivity()).showDeviceLimitAlert(user);
        }
    }

    @Override
    public void onFailed(int code) {
        if(getActivity() instanceof MemberActivity){
            ((MemberActivity)getActivity()).showLoginStatusDialog(1, null);
        }
    }

    @Override
    public void onMemberNotExistFailed(int code) {
        // This case and onMemberNotInUdnSystemFailed differ only in the tag they pass to
        // showOriginUdnLoginAlert.
        if(getActivity() instanceof MemberActivity){
            ((MemberActivity)getActivity()).showOriginUdnLoginAlert("NewUdnLogin", null);
        }
    }

    @Override
    public void onMemberNotInUdnSystemFailed(int code) {
        if(getActivity() instanceof MemberActivity){
            ((MemberActivity)getActivity()).showOriginUdnLoginAlert("OriginUdnLogin", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show the country code chosen in PhoneCountryCodeFragment.
        if(isAdded() && getActivity() instanceof MemberActivity){
            // Runs on every resume, including the first, so the field always shows the activity's
            // current code.
            edit_country_code.setText(((MemberActivity)getActivity()).getPhoneCountryCode());
        }
    }

    @Override
    public void onSuccess(GetTokenResult getTokenResult) {
        if(getActivity() instanceof MemberActivity) {
            // Passes the token, its expiry, an empty string, the activity's Firebase instance id
            // and the device model. The task runs on the shared thread pool, so it need not wait
            // behind other AsyncTasks.
            UserCredentialTask userCredentialTask = new UserCredentialTask(getActivity(),
                    ((MemberActivity)getActivity()).getApiEnvironment(),
                    getTokenResult.getToken(), getTokenResult.getExpirationTimestamp(), "",
                    ((MemberActivity)getActivity()).getFirebaseInstanceId(),
                    Build.MODEL);
            userCredentialTask.setCredentialListener(this);
            userCredentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSuccess(MemberUser memberUser) {
        // Last step of a successful login: the member is handed to the activity's binding check.
        if (getActivity() instanceof MemberActivity) {
            ((MemberActivity)getActivity()).checkIfBindingUdnMember(memberUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here, after the view exists, so mAuth, the timer and the callbacks are ready before
        // any tap reaches onClick.
        mAuth = FirebaseAuth.getInstance();

        // Ticks every second, and onTick shows the whole seconds left. For example, 59500 ms left
        // shows 59.
        smsCountDownTimer = new CountDownTimer(countDownTime, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                btn_phone_verification.setText(view.getContext().getString(R.string.member_phone_resend, String.valueOf(millisUntilFinished/1000)));
            }

            @Override
            public void onFinish() {
                isVerificationCodeSend = true;
                btn_phone_verification.setEnabled(true);
                btn_phone_verification.setText(R.string.member_phone_getkey);
            }
        };

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                if (credential != null) {
                    Log.d(TAG, "onVerificationCompleted: provider: " + credential.getProvider());
                    Log.d(TAG, "onVerificationCompleted: signInMethod: " + credential.getSignInMethod());
                    // With an auto-read SMS code, the field is only filled and the user still taps
                    // confirm. Without a code, the credential signs in at once.
                    if (credential.getSmsCode() != null) {
                        smsCode = credential.getSmsCode();
                        edit_phone_verification.setText(smsCode);
                    } else {
                        // No SMS code: sign in with the credential directly.
                        signInWithPhoneAuthCredential(credential);
                    }
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Logged, then the countdown stops, the send button re-enables and an error shows.
                Log.d(TAG, "onVerificationFailed:" + e);
                // Guarded because getString and the views need an attached fragment when a late
                // failure arrives.
                if (isAdded()) {
                    smsCountDownTimer.cancel();
                    btn_phone_verification.setEnabled(true);
                    btn_phone_verification.setText(R.string.member_phone_getkey);
                    edit_layout_phone_number.setErrorEnabled(true);
                    edit_layout_phone_number.setError(getString(R.string.member_phone_verification_error));
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                Log.d(TAG, "onCodeSent");
                // Kept for confirm and for the next send, which then becomes a resend.
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
    }
}
