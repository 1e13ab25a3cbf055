/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: nobody is ever signed in by this stand-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * A signed-in Firebase user. The stand-in creates none: this type is only what callers read from
 * an AuthResult or FirebaseAuth.getCurrentUser().
 */
public abstract class FirebaseUser {
    /** A task for the user's ID token; forceRefresh asks for a new one instead of a cached one. */
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    /** One entry per linked sign-in provider (Facebook, Google, phone...). */
    public abstract List<? extends UserInfo> getProviderData();
}
