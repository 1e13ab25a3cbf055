package com.galmebex.tools.snslogin.view;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;

/**
 * Headless fragment (attached by tag) that hands the activity results it receives to the
 * Facebook CallbackManager shared with MemberListFragment.
 */
public class FBLoginFragment extends Fragment {
    private CallbackManager callbackManager;

    public static FBLoginFragment newInstance(CallbackManager callbackManager) {
        FBLoginFragment fragment = new FBLoginFragment();
        fragment.callbackManager = callbackManager;
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
