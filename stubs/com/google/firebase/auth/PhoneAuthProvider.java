/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: nobody is ever signed in by this stand-in.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

/**
 * Phone-number sign-in. No SMS can be sent from this build: verifyPhoneNumber reports
 * onVerificationFailed on the main thread, and the credential getCredential builds from a typed
 * code then fails in FirebaseAuth.signInWithCredential.
 */
public final class PhoneAuthProvider {
    static final String PROVIDER_ID = "phone";

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        final FirebaseException error = new FirebaseException(
                "Phone verification is not available in this build (no SMS sent to " + options.phoneNumber + ")");
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onVerificationFailed(error));
    }

    /** The credential for the code the user typed for verificationId (PhoneFragment). */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(smsCode);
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
