/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: nobody is ever signed in by this stand-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * The sign-in entry point. Every sign-in fails with a FirebaseException (no Firebase Auth service
 * can be reached from this build), so getCurrentUser() stays null.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    protected FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user: always null, since no sign-in succeeds here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    /** Facebook, Google and phone credentials: the returned task has already failed. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String provider = credential == null ? "null" : credential.getProvider();
        return Tasks.forException(new FirebaseException(
                "Firebase Auth is not available in this build (sign-in with " + provider + " credential)"));
    }

    /** A custom token from the member Lambda: the returned task has already failed. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        return Tasks.forException(new FirebaseException(
                "Firebase Auth is not available in this build (sign-in with custom token)"));
    }

    /** Nobody is signed in, so there is nothing to clear. */
    public void signOut() {
    }
}
