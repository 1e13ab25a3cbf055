/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: the stand-in signs in the user that a credential or
 * custom token names and keeps that user on the device; the program's servers decide the member.
 */
package com.google.firebase.auth;

/** A credential from one sign-in provider, handed to FirebaseAuth.signInWithCredential. */
public class AuthCredential {
    private final String provider;
    private final String signInMethod;
    /** The provider's token that names the account (Facebook access token, Google ID token). */
    final String token;

    protected AuthCredential(String provider, String signInMethod) {
        this(provider, signInMethod, null);
    }

    AuthCredential(String provider, String signInMethod, String token) {
        this.provider = provider;
        this.signInMethod = signInMethod;
        this.token = token;
    }

    /** The provider id, e.g. "facebook.com", "google.com", "phone". */
    public String getProvider() {
        return provider;
    }

    /** The sign-in method; for these providers the same as the provider id. */
    public String getSignInMethod() {
        return signInMethod;
    }
}
