/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: the stand-in signs in the user that a credential or
 * custom token names and keeps that user on the device; the program's servers decide the member.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** A signed-in Firebase user, as callers read it from an AuthResult or FirebaseAuth.getCurrentUser(). */
public abstract class FirebaseUser {
    /** A task for the user's ID token; forceRefresh asks for a new one instead of a cached one. */
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    /** One entry per linked sign-in provider (Facebook, Google, phone...). */
    public abstract List<? extends UserInfo> getProviderData();
}
