/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: the stand-in signs in the user that a credential or
 * custom token names and keeps that user on the device; the program's servers decide the member.
 */
package com.google.firebase.auth;

public final class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    /** A credential for a Facebook access token (FacebookLoginManager): it signs in that account's user. */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", "facebook.com", accessToken);
    }
}
