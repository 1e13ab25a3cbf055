/*
 * Runs Google sign-in through Firebase and on to the app's own credential check. The constructor
 * builds a Google sign-in client that requests an ID token and the email. The caller launches
 * getSignInIntent for a result and hands the returned Intent to getSignedInAccount, which trades
 * the Google ID token for a Firebase credential. onComplete then forces a fresh Firebase ID token,
 * and onSuccess(GetTokenResult) sends it with the cached email to a UserCredentialTask whose
 * callbacks land back in this class. Screen calls, the Firebase sign-in and the credential task
 * each run only when the context is a MemberActivity.
 */
package com.galmebex.mobile.member.google;

import app.member.MemberUser;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.task.UserCredentialTask;

public class GoogleSignInManager implements
        OnCompleteListener<AuthResult>, OnSuccessListener<GetTokenResult>, UserCredentialTask.onCredentialListener {
    private final FirebaseAuth mAuth;
    private final GoogleSignInClient mGoogleSignInClient;
    private final Context mContext;
    /**
     * Set from the Google account in getSignedInAccount and read in onSuccess(GetTokenResult), so
     * it must be filled before the token step; it stays null if the account result is null.
     */
    private String email;

    public GoogleSignInManager(Context context) {
        mContext = context;
        mAuth = FirebaseAuth.getInstance();

        // The release web client ID is used unless the activity reports the test environment;
        // requestIdToken below asks Google for an ID token for whichever ID is chosen.
        String client_id = context.getString(R.string.release_google_web_client_id);

        // check api environment param if Bundle_API_Test(debug), link to debug client_id
        if (context instanceof MemberActivity && ((MemberActivity) context).getApiEnvironment().equals("Bundle_API_Test")) {
            client_id = context.getString(R.string.debug_google_web_client_id);
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(client_id)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Shows status dialog 3 while the Google ID token becomes a Firebase credential; the access
     * token argument is null, so only the ID token is used. Completion goes to onComplete, with
     * the listener scoped to the activity.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showLoginStatusDialog(3, null);

            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(((MemberActivity) mContext), this);
        }
    }

    public GoogleSignInClient getSignInClient() {
        return mGoogleSignInClient;
    }

    // for starting for result
    public Intent getSignInIntent() {
        return (mGoogleSignInClient != null) ? mGoogleSignInClient.getSignInIntent() : null;
    }

    /**
     * Reads the result Intent returned to the activity; getResult(ApiException.class) throws when
     * Google sign-in failed or was cancelled, and that path shows status dialog 1 instead of going
     * on.
     */
    public void getSignedInAccount(Intent intent) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

        try {
            GoogleSignInAccount result = task.getResult(ApiException.class);
            if (result != null) {
                // Cached for the credential task, which starts two asynchronous steps later.
                email = result.getEmail();
            }
            firebaseAuthWithGoogle(result);
        } catch (ApiException e) {
            e.printStackTrace();
            if (mContext instanceof MemberActivity) {
                ((MemberActivity) mContext).showLoginStatusDialog(1, null);
            }
        }

    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // On success the ID token is fetched with forceRefresh true, so a newly issued token
        // rather than a cached one reaches the backend; a failed sign-in or token fetch shows
        // status dialog 1, while a null user ends the flow with no dialog.
        if (task.isSuccessful()) {
            FirebaseUser firebaseUser = task.getResult().getUser();

            if (firebaseUser != null) {
                firebaseUser.getIdToken(true)
                        .addOnSuccessListener(this)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                if (mContext instanceof MemberActivity) {
                                    ((MemberActivity) mContext).showLoginStatusDialog(1, null);
                                }
                            }
                        });
            }
        } else {
            if (mContext instanceof MemberActivity) {
                ((MemberActivity) mContext).showLoginStatusDialog(1, null);
            }
        }
    }

    @Override
    public void onSuccess(MemberUser user) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).checkIfBindingUdnMember(user);
        }
    }

    @Override
    public void onDeviceLimitFailed(int status, MemberUser user) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showDeviceLimitAlert(user);
        }
    }

    @Override
    public void onMemberNotExistFailed(int status) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showOriginUdnLoginAlert("NewUdnLogin", null);
        }
    }

    @Override
    public void onMemberNotInUdnSystemFailed(int status) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showOriginUdnLoginAlert("OriginUdnLogin", null);
        }
    }

    @Override
    public void onFailed(int status) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showLoginStatusDialog(1, null);
        }
    }

    @Override
    public void onSuccess(GetTokenResult getTokenResult) {
        if (mContext instanceof MemberActivity) {
            UserCredentialTask credentialTask = new UserCredentialTask(mContext,
                    ((MemberActivity) mContext).getApiEnvironment(),
                    getTokenResult.getToken(),
                    getTokenResult.getExpirationTimestamp(),
                    email,
                    ((MemberActivity) mContext).getFirebaseInstanceId(),
                    Build.MODEL);
            credentialTask.setCredentialListener(this);
            credentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
