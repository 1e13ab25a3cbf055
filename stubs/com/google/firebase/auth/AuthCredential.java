/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: nobody is ever signed in by this stand-in.
 */
package com.google.firebase.auth;

/** A credential from one sign-in provider, handed to FirebaseAuth.signInWithCredential. */
public class AuthCredential {
    private final String provider;
    private final String signInMethod;

    protected AuthCredential(String provider, String signInMethod) {
        this.provider = provider;
        this.signInMethod = signInMethod;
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
