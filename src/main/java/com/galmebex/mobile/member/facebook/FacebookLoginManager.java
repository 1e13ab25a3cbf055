/*
 * Runs Facebook login for a MemberActivity and turns it into an app session. The Facebook access
 * token becomes a Firebase credential, a fresh Firebase ID token is fetched, and
 * UserCredentialTask sends it with the email, the activity's Firebase instance id and the device
 * model. The class is its own listener at each asynchronous step, so control runs startLogin,
 * firebaseAuthWithFacebook, onComplete, onSuccess(GetTokenResult), then one credential callback.
 * The email field carries state from onComplete to the token step. Every step acts only when the
 * context is a MemberActivity, and results are shown through that activity's dialogs, alerts and
 * member check.
 */
package com.galmebex.mobile.member.facebook;

import app.member.MemberUser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.task.UserCredentialTask;

import java.util.ArrayList;
import java.util.List;

//負責Facebook第三方登入的行為
public class FacebookLoginManager implements OnCompleteListener<AuthResult>, OnSuccessListener<GetTokenResult>, UserCredentialTask.onCredentialListener {
    private FirebaseAuth mAuth;

    private Context mContext;
    private LoginManager loginManager;
    private CallbackManager callbackManager;
    private List<String> permissions;
    /**
     * Set in onComplete and read later, when the credential task is built.
     */
    private String email;

    /**
     * Requests the email and public_profile read permissions; LoginManager is the Facebook SDK's
     * process-wide singleton.
     */
    public FacebookLoginManager(Context context) {
        permissions = new ArrayList<>();
        mContext = context;
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        mAuth = FirebaseAuth.getInstance();
        permissions.add("email");
        permissions.add("public_profile");
    }

    /**
     * Shows a status dialog, then signs in to Firebase with the Facebook token. Passing the
     * activity to addOnCompleteListener scopes the callback to that activity, so it is removed
     * once the activity stops.
     */
    private void firebaseAuthWithFacebook(AccessToken token) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showLoginStatusDialog(3, null);
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            mAuth.signInWithCredential(credential).addOnCompleteListener((MemberActivity) mContext, this);
        }
    }

    /**
     * The host must forward activity results to this manager, or the callback registered in
     * startLogin never fires.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            if (user != null) {
                if (user.getProviderData().size() != 0) {
                    for (int i = 0; i < user.getProviderData().size(); i++) {
                        email = user.getProviderData().get(i).getEmail();
                        if (email != null) {
                            break;
                        }
                    }
                }
            } else {
                return;
            }
            Task<GetTokenResult> tokenTask = user.getIdToken(true);
            tokenTask.addOnSuccessListener(this);
            tokenTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (mContext instanceof MemberActivity) {
                        ((MemberActivity) mContext).showLoginStatusDialog(1, null);
                    }
                }
            });
        } else {
            if (mContext instanceof MemberActivity) {
                ((MemberActivity) mContext).showLoginStatusDialog(1, null);
            }
        }
    }

    @Override
    public void onDeviceLimitFailed(int code, MemberUser user) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showDeviceLimitAlert(user);
        }
    }

    @Override
    public void onFailed(int code) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showLoginStatusDialog(1, null);
        }
    }

    @Override
    public void onMemberNotExistFailed(int code) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showOriginUdnLoginAlert("NewUdnLogin", null);
        }
    }

    @Override
    public void onMemberNotInUdnSystemFailed(int code) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).showOriginUdnLoginAlert("OriginUdnLogin", null);
        }
    }

    /**
     * NATIVE_WITH_FALLBACK uses the installed Facebook app when present and the web dialog
     * otherwise. Cancel and error both show the same status dialog.
     */
    public void startLogin(Fragment fragment) {
        if (mContext instanceof MemberActivity) {
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            loginManager.logInWithReadPermissions(fragment, permissions);
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    if (mContext instanceof MemberActivity) {
                        ((MemberActivity) mContext).showLoginStatusDialog(1, null);
                    }
                }

                @Override
                public void onError(@NonNull FacebookException exception) {
                    exception.printStackTrace();
                    if (mContext instanceof MemberActivity) {
                        ((MemberActivity) mContext).showLoginStatusDialog(1, null);
                    }
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    firebaseAuthWithFacebook(loginResult.getAccessToken());
                }
            });
        }
    }

    @Override
    public void onSuccess(GetTokenResult getTokenResult) {
        if (mContext instanceof MemberActivity) {
            UserCredentialTask task = new UserCredentialTask(mContext, ((MemberActivity) mContext).getApiEnvironment(), getTokenResult.getToken(), getTokenResult.getExpirationTimestamp(), email, ((MemberActivity) mContext).getFirebaseInstanceId(), Build.MODEL);
            task.setCredentialListener(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSuccess(MemberUser user) {
        if (mContext instanceof MemberActivity) {
            ((MemberActivity) mContext).checkIfBindingUdnMember(user);
        }
    }
}
