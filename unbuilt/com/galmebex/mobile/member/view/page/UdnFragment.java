/*
 * Runs a two-stage sign-in from an account and password form. The typed credentials go to
 * UdnCredentialTask. Its custom token signs in to Firebase Auth. The user's freshly fetched ID
 * token then goes, with the account, the Firebase instance ID and device names, to
 * UserCredentialTask. The fragment is the listener for each stage, so control passes through
 * onUdnCredentialSuccess, onComplete and onSuccess in turn. Outcomes appear through the hosting
 * MemberActivity as status dialogs (3 in progress, 0 success, 1 error) or a device-limit alert.
 */
package com.galmebex.mobile.member.view.page;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.database.User;
import com.galmebex.mobile.member.google.GoogleAnalyticsHelper;
import com.galmebex.mobile.member.task.UdnCredentialTask;
import com.galmebex.mobile.member.task.UserCredentialTask;
import com.galmebex.mobile.member.view.dialog.LoginStatusDialog;

public class UdnFragment extends Fragment implements View.OnClickListener, OnCompleteListener<AuthResult>,
        OnSuccessListener<GetTokenResult>, UdnCredentialTask.onCredentialListener{

    private TextInputEditText edit_udn_account,edit_udn_password;
    private TextInputLayout edit_layout_udn_account,edit_layout_udn_password;
    private Button btn_login_confirm;

    /**
     * Each login attempt replaces this reference with a new task; nothing here cancels an earlier
     * one, and its listener, this fragment, still receives its result.
     */
    private UdnCredentialTask udnCredentialTask;
    private UserCredentialTask userCredentialTask;

    private FirebaseAuth mAuth;

    private String TAG = "UdnFragment";
    private LoginStatusDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_udn, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAuth is set only here, after the view exists; onUdnCredentialSuccess depends on it.
        mAuth = FirebaseAuth.getInstance();
        GoogleAnalyticsHelper.sendPageView(getActivity(), "/會員登入/udn會員登入");
    }

    private void initView(View view){
        edit_udn_account = (TextInputEditText) view.findViewById(R.id.edit_udn_account);
        edit_udn_password = (TextInputEditText) view.findViewById(R.id.edit_udn_password);
        // The keyboard's send action in the password field starts the same login as the confirm
        // button; other actions return false so default handling still applies.
        edit_udn_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    startLogin();
                    handled = true;
                }
                return handled;
            }
        });

        edit_layout_udn_account =  (TextInputLayout) view.findViewById(R.id.edit_layout_udn_account);
        edit_layout_udn_password = (TextInputLayout) view.findViewById(R.id.edit_layout_udn_password);
        btn_login_confirm = (Button) view.findViewById(R.id.btn_login_confirm);
        btn_login_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login_confirm) {
            startLogin();
        }
    }

    /**
     * Account and password are passed as typed, with no empty-field check here; UdnCredentialTask
     * reports back through onUdnCredentialSuccess or onUdnCredentialFailed.
     */
    final void startLogin(){
        udnCredentialTask = new UdnCredentialTask(getActivity(),
                edit_udn_account.getText().toString(),
                edit_udn_password.getText().toString());

        udnCredentialTask.setCredentialListener(this);
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queued behind other
        // AsyncTasks on the default serial executor.
        udnCredentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The task starts regardless; the progress dialog appears only while attached to a
        // MemberActivity.
        if(isAdded() && (getActivity() instanceof MemberActivity)){
            // status 3: login in progress
            ((MemberActivity)getActivity()).showLoginStatusDialog(3,null);
        }
    }

    @Override
    public void onUdnCredentialSuccess(String custom_token) {
        // The activity is needed to scope the completion listener, so a detached fragment skips
        // the Firebase sign-in.
        if (getActivity() == null) {
            return;
        }
        // Firebase removes activity-scoped listeners when that activity stops, so onComplete is
        // not delivered after that.
        mAuth.signInWithCustomToken(custom_token).addOnCompleteListener(getActivity(),this);
    }

    @Override
    public void onUdnCredentialFailed() {
        // Failures of the credential task, the Firebase sign-in and the token fetch all end here
        // as status 1.
        if(isAdded() && (getActivity() instanceof MemberActivity)) {
            // status 1: error
            ((MemberActivity) getActivity()).showLoginStatusDialog(1,null);
        }
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            if(user!=null) {
                // Passing true forces a fresh ID token from the server instead of a cached one;
                // a failure is shown as an error (status 1).
                user.getIdToken(true)
                        .addOnSuccessListener(this)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                onUdnCredentialFailed();
                            }
                        });
            }
        } else {
            onUdnCredentialFailed();
        }
    }

    @Override
    public void onSuccess(GetTokenResult r) {
        // The account is read again from the field now, not reused from startLogin, so it reflects
        // the field's current text.
        userCredentialTask = new UserCredentialTask(getActivity(),
                r.getToken(),
                edit_udn_account.getText().toString(),
                FirebaseInstanceId.getInstance().getId(),
                Build.MODEL, Build.DEVICE);
        // Without a MemberActivity host the task keeps whatever API environment it uses when none
        // is set.
        if((getActivity() instanceof MemberActivity)){
            String api_env = ((MemberActivity)getActivity()).getAPI_Environment();
            userCredentialTask.setAPIEnvironment(api_env);
        }
        userCredentialTask.setCredentialListener(new UserCredentialTask.onCredentialListener(){
            @Override
            public void onSuccess(User user) {
                if(isAdded() && (getActivity() instanceof MemberActivity)) {
                    // A success callback carrying a null user is still shown as an error (status
                    // 1).
                    if (user != null) {
                        // status 0: login succeeded
                        ((MemberActivity) getActivity()).showLoginStatusDialog(0, user);
                    } else {
                        ((MemberActivity) getActivity()).showLoginStatusDialog(1, null);
                    }
                }
            }

            @Override
            public void onFailed(int status_code) {
                if(isAdded() && (getActivity() instanceof MemberActivity)) {
                    ((MemberActivity) getActivity()).showLoginStatusDialog(1, null);
                }
            }

            @Override
            public void onDeviceLimitFailed(int status_code, User user) {
                // Device-limit failures skip the status dialog and show a separate alert with the
                // returned user.
                if (isAdded() && (getActivity() instanceof MemberActivity)) {
                    ((MemberActivity) getActivity()).showDeviceLimitAlert(user);
                }
            }
        });
        // Like the first task this runs on the shared pool, and each callback above checks
        // isAdded, so a fragment that has left its activity shows nothing.
        userCredentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
