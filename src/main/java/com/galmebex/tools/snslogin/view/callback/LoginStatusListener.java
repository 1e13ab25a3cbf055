package com.galmebex.tools.snslogin.view.callback;

/**
 * Login results reported by MemberListFragment to its host activity.
 */
public interface LoginStatusListener {
    /** 登入類型 (callbackLoginType)，在結果回傳前通知 */
    void from(int callbackType);
    /** LINE 登入成功，帶回 ID token */
    void onLoginLineSuccess(String token);
    /** 登入成功，帶回結果 json */
    void onLoginSuccess(String result);
    /** Facebook 登入成功，帶回 access token */
    void onLoginFBSuccess(String token);
    /** 登入失敗 */
    void onLoginFailed(String status);
}
