/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: nobody is ever signed in by this stand-in.
 */
package com.google.firebase.auth;

/**
 * A phone-number credential: the SMS code the user typed for a verification id. Only the code is
 * kept (PhoneFragment reads it); sign-in with it fails in this build anyway.
 */
public class PhoneAuthCredential extends AuthCredential {
    private final String smsCode;

    PhoneAuthCredential(String smsCode) {
        super(PhoneAuthProvider.PROVIDER_ID, PhoneAuthProvider.PROVIDER_ID);
        this.smsCode = smsCode;
    }

    /** The SMS code, or null when verification needed none. */
    public String getSmsCode() {
        return smsCode;
    }
}
