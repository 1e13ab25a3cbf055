/*
 * Starts each login offered by the member list screen and reports its outcome through a
 * LoginStatusListener. The two udn paths build a member-page fragment and hand it to
 * MemberListActivity. That fragment's success or failure goes through shared helpers, which first
 * call from(LOGIN_TYPE_UDN). The Facebook and LINE paths call from(...) up front and only launch
 * the external flow, whose result is delivered elsewhere. The udn paths need a MemberListActivity;
 * with any other Activity nothing opens and only an error is logged.
 */
package com.galmebex.tools.snslogin.viewmodel;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.member.WebMemberData;
import com.galmebex.tools.snslogin.page.Fragment_NativeMember;
import com.galmebex.tools.snslogin.page.Fragment_WebMember;
import com.galmebex.tools.snslogin.view.MemberListActivity;
import com.galmebex.tools.snslogin.view.MemberListFragment;
import com.galmebex.tools.snslogin.view.callback.LoginStatusListener;
import com.google.gson.Gson;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.util.Arrays;

/**
 * 登入選單 (MemberListFragment) 的動作：udn 會員登入頁 (原生或網頁)、Facebook、LINE 登入。
 * 每種登入先以 LoginStatusListener.from 告知登入類型，再回傳結果。
 */
public class MemberListFgViewModel {
    /** udn 會員登入 (原生/網頁頁面) */
    public static final int LOGIN_TYPE_UDN = 801;
    /** Facebook 登入 */
    public static final int LOGIN_TYPE_FB = 802;
    /** Google 登入 (MemberListActivity 自行設定) */
    public static final int LOGIN_TYPE_GOOGLE = 803;
    /** LINE 登入 */
    public static final int LOGIN_TYPE_LINE = 804;

    private int appicon;

    public int getAppicon() {
        return appicon;
    }

    public void setAppicon(int appicon) {
        this.appicon = appicon;
    }

    /** udn 會員資料轉為 json 交給 listener */
    private void onUdnLoginSuccess(LoginStatusListener listener, WebMemberData data) {
        // A null listener drops the result silently, with no log.
        if (listener == null) return;
        listener.from(LOGIN_TYPE_UDN);
        // The listener gets the member data as a JSON string made by Gson, not the object, and
        // from() is called just before it so the receiver knows which login produced it.
        listener.onLoginSuccess(new Gson().toJson(data));
    }

    private void onUdnLoginFailed(LoginStatusListener listener, String status) {
        if (listener == null) return;
        listener.from(LOGIN_TYPE_UDN);
        listener.onLoginFailed(status);
    }

    /**
     * 原生 udn 會員登入頁 (帳號密碼)。只在 MemberListActivity 中開啟。
     */
    public void udnLoginNative(Activity activity, String site, String pageView, String GA_TrackerID,
                               final LoginStatusListener listener, boolean isOfficial, String memberLoginUrlValue) {
        // Both udn pages are shown through MemberListActivity.handleUdnNativeMemberFragment, so
        // any other Activity, or null, ends here with an error log and no callback to the
        // listener.
        if (!(activity instanceof MemberListActivity)) {
            Misc.logE("MemberListFgViewModel.udnLoginNative(): activity is not MemberListActivity");
            return;
        }
        // The fragment's own listener interface is adapted onto the shared helpers, so success and
        // failure reach the caller's listener with LOGIN_TYPE_UDN already announced.
        Fragment_NativeMember fragment = Fragment_NativeMember.newInstance(site, pageView)
                .setMemberIsOldOfficial(isOfficial)
                .setLoginListener(new Fragment_NativeMember.LoginStatusListener() {
                    @Override
                    public void onLoginSuccess(WebMemberData data) {
                        onUdnLoginSuccess(listener, data);
                    }

                    @Override
                    public void onLoginFailed(String status) {
                        onUdnLoginFailed(listener, status);
                    }
                });
        ((MemberListActivity) activity).handleUdnNativeMemberFragment(fragment);
    }

    /**
     * 網頁 udn 會員登入頁，帶入預設的 email、手機、cookie 與是否直接進登入頁。
     */
    public void udnLogin(Activity activity, String site, String pageView, String GA_TrackerID,
                         final LoginStatusListener listener, boolean isOfficial, String memberLoginUrlValue,
                         String email, String phone, String cookie, boolean goUdnLoginPage) {
        if (!(activity instanceof MemberListActivity)) {
            Misc.logE("MemberListFgViewModel.udnLogin(): activity is not MemberListActivity");
            return;
        }
        // A null login URL is passed on as an empty string. The one isOfficial flag is applied to
        // all four membership flags below, and the page opens with actions enabled.
        Fragment_WebMember fragment = Fragment_WebMember.newInstance(site, pageView, GA_TrackerID)
                .setWebUrlValue(memberLoginUrlValue == null ? "" : memberLoginUrlValue)
                .setMemberIsOldOfficial(isOfficial)
                .setEdnMemberIsOfficial(isOfficial)
                .setNewsMemberIsOfficial(isOfficial)
                .setReadingMemberIsOfficial(isOfficial)
                .setUDN_LOGIN_EMAIL(email)
                .setUDN_LOGIN_PHONE(phone)
                .setUDN_LOGIN_COOKIE(cookie)
                .setGO_UDN_LOGIN_PAGE(goUdnLoginPage)
                .setActionEnable(true)
                .setLoginListener(new Fragment_WebMember.LoginStatusListener() {
                    @Override
                    public void onLoginSuccess(WebMemberData memberData) {
                        onUdnLoginSuccess(listener, memberData);
                    }

                    @Override
                    public void onLoginFailed(String statusCode) {
                        onUdnLoginFailed(listener, statusCode);
                    }
                });
        ((MemberListActivity) activity).handleUdnNativeMemberFragment(fragment);
    }

    /**
     * Facebook 登入；結果經 LoginManager 註冊的 callback 回到 MemberListFragment。
     */
    public void fbLogin(Fragment fragment, LoginManager loginManager, LoginStatusListener listener) {
        // The login type is announced now, before the flow starts; the result itself does not come
        // back through this method.
        if (listener != null) {
            listener.from(LOGIN_TYPE_FB);
        }
        // Requests only the public_profile and email read permissions, with the fragment as the
        // host that receives the activity result.
        loginManager.logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    /**
     * LINE 登入 (profile 與 openid，以取得 ID token)；結果回到 MemberListFragment.onActivityResult。
     */
    public void lineLogin(Fragment fragment, LoginStatusListener listener) {
        if (listener != null) {
            listener.from(LOGIN_TYPE_LINE);
        }
        // The channel id is read only from a MemberListFragment; for any other fragment it is an
        // empty string and the login is still attempted.
        String channelId = fragment instanceof MemberListFragment ? ((MemberListFragment) fragment).lineChannelId : "";
        try {
            // requireContext throws IllegalStateException when the fragment is not attached. That
            // exception, and any thrown while building or starting the intent, lands in the catch
            // below.
            Intent loginIntent = LineLoginApi.getLoginIntent(fragment.requireContext(), channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT))
                            .build());
            // MemberListFragment.REQ_CODE_LINE_LOG_IN is the code its onActivityResult must match
            // to read the LINE result.
            fragment.startActivityForResult(loginIntent, MemberListFragment.REQ_CODE_LINE_LOG_IN);
        } catch (Exception e) {
            Misc.logE("MemberListFgViewModel.lineLogin(): e = " + e);
            // On failure the listener, already told LOGIN_TYPE_LINE above, gets the exception
            // message, which may be null.
            if (listener != null) {
                listener.onLoginFailed(e.getMessage());
            }
        }
    }
}
