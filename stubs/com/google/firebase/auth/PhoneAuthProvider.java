/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: the stand-in signs in the user that a credential or
 * custom token names and keeps that user on the device; the program's servers decide the member.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Phone-number sign-in. No SMS can be sent from this build: verifyPhoneNumber makes a six-digit
 * code for the number and answers onCodeSent with the number's verification id, then hands the
 * code over as the SMS auto-retrieval of Play services does (onVerificationCompleted). A credential
 * signs in when its code is the one last sent for its verification id.
 */
public final class PhoneAuthProvider {
    static final String PROVIDER_ID = "phone";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The code last sent for each verification id. */
    private static final Map<String, String> SENT = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        // The verification id is the number itself, without the spaces and dashes of its formatting.
        String verificationId = options.phoneNumber.replaceAll("[^+0-9]", "");
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        SENT.put(verificationId, code);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        main.post(() -> callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code)));
    }

    /** The credential for the code the user typed for verificationId (PhoneFragment); both must be given. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (TextUtils.isEmpty(verificationId) || TextUtils.isEmpty(smsCode)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number of a credential whose code was sent for its verification id (used up), else null. */
    static String verify(PhoneAuthCredential credential) {
        String code = credential.getSmsCode();
        return code != null && SENT.remove(credential.verificationId, code) ? credential.verificationId : null;
    }

    /** Token a later verifyPhoneNumber passes back to resend the code (from onCodeSent). */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    /** How verifyPhoneNumber reports back; PhoneFragment implements it. */
    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        /** The code was sent; PhoneFragment calls super, which does nothing. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
