/*
 * Runs a Facebook login and hands the resulting access token to the member login backend.
 * startLogin asks LoginManager for the configured read permissions and registers a callback. On
 * success the callback issues two Graph "me" requests, and only the second one, when it completes,
 * starts a MemberLoginTask. The task's result is relayed to the LoginListener, while the cancel
 * and error paths report a generic failure string from resources. setFBLoginListener and
 * setPermissionsList must be called before startLogin: with no permission list nothing happens,
 * and a null listener would throw once any result arrives.
 */
package com.galmebex.tools.snslogin.facebook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.member.MemberLoginTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FBLogin {
    private LoginListener mListener;

    /**
     * While this is null, startLogin does nothing at all: it neither logs in nor calls the
     * listener.
     */
    private List<String> mPermissionsList;

    /**
     * Holds the task just started so its listener can be attached after executeOnExecutor returns.
     */
    private MemberLoginTask mLoginTask;

    public void setFBLoginListener(LoginListener listener) {
        mListener = listener;
    }

    public void setPermissionsList(List<String> permissionList) {
        mPermissionsList = permissionList;
    }

    public void startLogin(final Activity mActivity, CallbackManager callbackManager, final String last_app, final String AWS_Cognito_ID) {
        if (mPermissionsList != null) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, mPermissionsList);
            // The callback is registered after the login is launched. Results reach it through
            // callbackManager, which the caller must feed from onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    AccessToken accessToken = loginResult.getAccessToken();

                    GraphRequest t_f_request = GraphRequest.newMeRequest(accessToken,
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                }
                            });


                    t_f_request.executeAsync();

                    GraphRequest request = GraphRequest.newMeRequest(
                            accessToken,
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(
                                        JSONObject object,
                                        GraphResponse response) {

                                    HashMap<String, String> otherData = new HashMap<>();
                                    AccessToken.getCurrentAccessToken().getUserId();
                                    AccessToken.getCurrentAccessToken().getApplicationId();
                                    // Only the token goes to the backend. It is read from the
                                    // SDK's current token, which LoginManager sets to the newly
                                    // granted one on success.
                                    otherData.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                                    // Runs on the shared thread pool. Only the login type, the
                                    // token, last_app and AWS_Cognito_ID go in, with null in the
                                    // account slot that GPlusLogin fills; nothing from the Graph
                                    // response is passed.
                                    mLoginTask = (MemberLoginTask) new MemberLoginTask(mActivity.getApplicationContext(), PublicVariable.login_type_facebook, otherData, null, last_app, AWS_Cognito_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    // The listener is attached only after the task has already
                                    // been started on the pool.
                                    mLoginTask.setLoginListener(new MemberLoginTask.LoginListener() {
                                        @Override
                                        public void onLoginFailed(String message) {
                                            // A null message from the task is replaced by the
                                            // generic failure string, so the listener always
                                            // receives text.
                                            if (message != null) {
                                                mListener.onLoginFailed(message);
                                            } else {
                                                mListener.onLoginFailed(mActivity.getResources().getString(R.string.member_udn_login_dialog_result_failed));
                                            }
                                        }

                                        @Override
                                        public void onLoginSuccess(MemberData mData) {
                                            // A null MemberData is dropped, and the listener hears
                                            // neither success nor failure.
                                            if (mData != null) {
                                                mListener.onLoginSuccess(mData);
                                            }
                                        }
                                    });

                                }
                            }
                    );
                    Bundle parameters = new Bundle();
                    // Limits the Graph response to the id, name and link fields.
                    parameters.putString("fields", "id,name,link");
                    request.setParameters(parameters);
                    request.executeAsync();

                }

                @Override
                public void onCancel() {
                    Log.d("Fragment_Member", "onCancel");
                    // A cancelled login is reported as a failure with the same generic string.
                    mListener.onLoginFailed(mActivity.getString(R.string.member_udn_login_dialog_result_failed));
                }

                @Override
                public void onError(FacebookException e) {
                    // After an authorization error while a token is still held, the user is logged
                    // out, so the next startLogin begins with no current token.
                    if (e instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                    }
                    e.printStackTrace();
                    Log.d("Fragment_Member", "onError " + e.toString());
                    mListener.onLoginFailed(mActivity.getString(R.string.member_udn_login_dialog_result_failed));
                }
            });
        }
    }

    public interface LoginListener {
        void onLoginSuccess(MemberData mData);

        void onLoginFailed(String message);
    }
}
