/*
 * Signs in with Google through the GoogleApiClient sign-in API, then logs into the member backend
 * with the signed-in Account. startLogin builds sign-in options requesting the ID, profile, email,
 * an extra scope and an ID token. It makes sure a client exists that is auto-managed by the given
 * activity, then launches the sign-in screen with request code PublicVariable.RC_SIGN_IN. The
 * caller must pass the matching activity result to getSignResult, which starts a MemberLoginTask
 * and relays its outcome to the LoginListener. Connection failures reported by the client go to
 * that listener as well, so it must be set before any of these arrive.
 */
package com.galmebex.tools.snslogin.google;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import java.util.HashMap;

public class GPlusLogin implements GoogleApiClient.OnConnectionFailedListener {
    private LoginListener mListener;

    /**
     * Kept across startLogin calls while connected, and replaced when it is not.
     */
    private GoogleApiClient mGoogleApiClient;

    private MemberLoginTask mLoginTask;

    public void setLoginListener(LoginListener listener) {
        mListener = listener;
    }

    public void startLogin(Context mContext, FragmentActivity mFragment) {

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestIdToken(PublicVariable.requestIdToken)
                .build();

        // A client that exists but is not connected is detached from the activity and disconnected
        // first. enableAutoManage allows only one auto-managed client per activity, so building a
        // second one without stopAutoManage would throw.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage(mFragment);
                mGoogleApiClient.disconnect();
            }
            // enableAutoManage ties connect and disconnect to the activity's lifecycle and routes
            // connection failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .enableAutoManage(mFragment, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

            mFragment.startActivityForResult(intent, PublicVariable.RC_SIGN_IN);
        } else {
            // A connected client is reused as is, keeping the sign-in options it was built with.
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mFragment.startActivityForResult(intent, PublicVariable.RC_SIGN_IN);
        }
    }

    /**
     * @param mContext
     * @param mIntent
     * @param last_app
     * @param AWS_Cognito_ID
     */
    public void getSignResult(final Context mContext, Intent mIntent, final String last_app, final String AWS_Cognito_ID) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(mIntent);
        if (result.isSuccess()) {
            // A result that arrives while the previous task is still RUNNING is ignored, with no
            // listener call, so each instance has at most one backend login in flight.
            if (mLoginTask == null || !mLoginTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                GoogleSignInAccount acct = result.getSignInAccount();
                Account mAccount = null;
                try {
                    // The task needs the Account. A missing one is reported with a literal message
                    // rather than the resource string.
                    if (acct != null && acct.getAccount() != null) {
                        mAccount = acct.getAccount();
                        // Left empty because the Account carries the identity, whereas FBLogin
                        // puts its access token here.
                        HashMap<String, String> otherData = new HashMap<>();
                        mLoginTask = (MemberLoginTask) new MemberLoginTask(mContext, PublicVariable.login_type_google, otherData, mAccount, last_app, AWS_Cognito_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mLoginTask.setLoginListener(new MemberLoginTask.LoginListener() {
                            @Override
                            public void onLoginFailed(String message) {
                                if (message != null) {
                                    mListener.onLoginFailed(message);
                                } else {
                                    mListener.onLoginFailed(mContext.getResources().getString(R.string.member_udn_login_dialog_result_failed));
                                }
                            }

                            @Override
                            public void onLoginSuccess(MemberData mData) {
                                if (mData != null) {
                                    mListener.onLoginSuccess(mData);
                                }
                            }
                        });
                    } else {
                        mListener.onLoginFailed("mAccount is null");
                    }
                } catch (Exception e) {
                    // An exception here is only printed, so the listener receives no callback.
                    e.printStackTrace();
                }
            }
        } else {
            // Any unsuccessful sign-in status, including a cancel, is reported with the generic
            // failure string.
            mListener.onLoginFailed(mContext.getResources().getString(R.string.member_udn_login_dialog_result_failed));
        }
    }

    public void signOut(Context mContext) {
        // Only a connected client is released. The field keeps that client, so the next startLogin
        // finds it not connected and takes the rebuild path. mContext must be a FragmentActivity,
        // or the cast throws ClassCastException.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) mContext);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The error message may be null, and unlike the other failure paths it is passed through
        // without the resource fallback.
        mListener.onLoginFailed(connectionResult.getErrorMessage());
    }

    public interface LoginListener {
        void onLoginSuccess(MemberData mData);

        void onLogout(String logout_msg);

        void onLoginFailed(String message);
    }
}
