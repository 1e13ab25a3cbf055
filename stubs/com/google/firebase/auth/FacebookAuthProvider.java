/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: nobody is ever signed in by this stand-in.
 */
package com.google.firebase.auth;

public final class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    /**
     * A credential for a Facebook access token (FacebookLoginManager). The token is not kept:
     * FirebaseAuth.signInWithCredential cannot use it in this build.
     */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", "facebook.com");
    }
}
