package com.galmebex.tools.snslogin.retrofit.callback;

/**
 * Result of a member API call, handed over as a json string.
 */
public interface MemberJsonResponseListener {
    void onLoginSuccess(String result);
    void onLoginFailed(String errStatus);
}
