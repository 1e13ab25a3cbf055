/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: the stand-in signs in the user that a credential or
 * custom token names and keeps that user on the device; the program's servers decide the member.
 */
package com.google.firebase.auth;

/** A Firebase ID token with its expiry. */
public class GetTokenResult {
    private final String token;
    private final long expirationTimestamp;

    public GetTokenResult(String token, long expirationTimestamp) {
        this.token = token;
        this.expirationTimestamp = expirationTimestamp;
    }

    /** The encoded ID token. */
    public String getToken() {
        return token;
    }

    /** When the token expires, in seconds since the epoch. */
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
