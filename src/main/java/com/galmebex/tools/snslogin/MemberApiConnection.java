/*
 * Supplies the endpoint URLs for member login, registration, social account binding, activation
 * and password reset. Each static method takes an isProduction flag and returns one of two fixed
 * URLs, one per environment. A few methods return the same URL for both environments, and one
 * takes a second flag. The class holds no state, so calls can come in any order.
 */
package com.galmebex.tools.snslogin;

/**
 * Only static methods and no fields, so nothing needs to be created or initialised before use.
 */
public class MemberApiConnection {

    /**
     * Production uses the api host and test uses the new host; the site query value is what
     * separates this from the ccstore variant below.
     */
    public static String BOOK_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/login.jsp?site=app_reading&app=ya" :
                "https://new.member-portal.example/member/login.jsp?site=app_reading&app=ya";
    }

    public static String CCSTORE_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/login.jsp?site=app_ccstore&app=ya" :
                "https://new.member-portal.example/member/login.jsp?site=app_ccstore&app=ya";
    }

    /**
     * The two environments differ only in the lab2- host prefix.
     */
    public static String EDN_NATIVE_MODE_FB_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://money.news-portal.example/api/v1/user/login/facebookAuth" : "https://lab2-money.news-portal.example/api/v1/user/login/facebookAuth";
    }

    public static String EDN_NATIVE_MODE_GOOGLE_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "" : "https://lab2-money.news-portal.example/api/v1/user/login/googleAuth";
    }

    /**
     * The test host here is lab7, not the lab2 host used by the other methods for this service.
     */
    public static String EDN_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://money.news-portal.example/member/member_login?app=y"
                : "https://lab7-money.news-portal.example/member/member_login?app=y";
    }

    /**
     * Two flags give four URLs. usingFmLogin picks login_fm.jsp on the www or cas host; otherwise
     * login.jsp on the api or cas host. Example: (true, false) gives the api host's login.jsp with
     * site=app_jinfm.
     */
    public static String JINFM_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(boolean isProduction, boolean usingFmLogin) {
        if (usingFmLogin) {
            return isProduction ? "https://www.member-portal.example/member/login_fm.jsp?site=app_jinfm&app=ya"
                    :"https://cas.member-portal.example/member/login_fm.jsp?site=app_jinfm&app=ya";
        }
        return isProduction ? "https://api.member-portal.example/member/login.jsp?site=app_jinfm&app=ya"
                :"https://cas.member-portal.example/member/login.jsp?site=app_jinfm&app=ya";
    }

    public static String NEWS_REMOVE_BINDING_URL(boolean isProduction) {
        return isProduction ? "https://www.member-portal.example/member/sns_cancel.jsp" :
                "https://new.member-portal.example/member/sns_cancel.jsp";
    }

    /**
     * The test URL points at the www host rather than the new host used by most other methods for
     * the member service.
     */
    public static String NEWS_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/login.jsp?app=y" :
                "https://www.member-portal.example/member/login.jsp?app=y";
    }

    public static String NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/wbs/FB2Auth?site=app_news" :
                "https://new.member-portal.example/member/wbs/FB2Auth?site=app_news";
    }

    /**
     * Both branches hold the same string, so isProduction has no effect on the result.
     */
    public static String NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_FINISH_URL(boolean isProduction) {
        return isProduction ? "https://new.member-portal.example/member/wbs/MemberAppLogin" :
                "https://new.member-portal.example/member/wbs/MemberAppLogin";
    }

    public static String NEWS_NATIVE_MODE_GOOGLE_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/wbs/Google2Auth?site=app_news" :
                "https://new.member-portal.example/member/wbs/Google2Auth?site=app_news";
    }

    public static String NEWS_NATIVE_MODE_GOOGLE_MEMBER_LOGIN_FINISH_URL(boolean isProduction) {
        return isProduction ? "" : "";
    }

    public static String NEWS_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/login.jsp?site=app_news&app=ya" : "https://cas.member-portal.example/member/login.jsp?site=app_news&app=ya";
    }

    /**
     * The flag is unused, so the one URL is returned for both environments. Its path uses
     * membernew, unlike the member path in MEMBER_UDN_LOGIN_RESULT.
     */
    public static String READING_MEMBER_LOGIN_RESULT(boolean isProduction) {
        return "https://new.member-portal.example/membernew/wbs/MemberAppLogin";
    }

    public static String MEMBER_UDN_LOGIN_RESULT(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/wbs/MemberAppLogin" : "https://www.member-portal.example/member/wbs/MemberAppLogin";
    }

    /**
     * This method and the three after it share the api and www hosts and differ only in the final
     * path segment.
     */
    public static String FACEBOOK_ACTIVE_ACCOUNT(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/ProcessSnsLogin" : "https://www.member-portal.example/member/ProcessSnsLogin";
    }

    public static String FACEBOOK_ACTIVE_UDN_ACCOUNT(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/ProcessSnsSave" : "https://www.member-portal.example/member/ProcessSnsSave";
    }

    public static String FACEBOOK_ACTIVE_OTHERS_ACCOUNT(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/ProcessMember" : "https://www.member-portal.example/member/ProcessMember";
    }

    public static String FACEBOOK_LOGIN_RESULT(boolean isProduction) {
        return isProduction ? "https://api.member-portal.example/member/sns_set.jsp" : "https://www.member-portal.example/member/sns_set.jsp";
    }

    /**
     * From here on, production uses member-api.example and test uses member-api-dev.example, both
     * under /fb_member. The email and phone variants differ only in the last path segment.
     */
    public static String UDN_NATIVE_CAS_MEMBER_LOGIN_URL_BY_EMAIL(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/casLoginByEmail" :
                "https://member-api-dev.example/fb_member/member/casLoginByEmail";
    }

    public static String UDN_NATIVE_CAS_MEMBER_LOGIN_URL_BY_PHONE(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/casLoginByPhone" :
                "https://member-api-dev.example/fb_member/member/casLoginByPhone";
    }

    public static String UDN_NATIVE_CAS_MEMBER_REGISTER_BY_EMAIL(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/casRegisterByEmail" :
                "https://member-api-dev.example/fb_member/member/casRegisterByEmail";
    }

    public static String UDN_NATIVE_CAS_MEMBER_REGISTER_BY_PHONE(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/casRegisterByPhone" :
                "https://member-api-dev.example/fb_member/member/casRegisterByPhone";
    }

    public static String Profile(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/profile" :
                "https://member-api-dev.example/fb_member/member/profile";
    }

    /**
     * Facebook check uses /fb/login, but FbLoginBinding below is /member-binding directly under
     * /fb_member, not under /fb/.
     */
    public static String FbLoginCheck(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/fb/login" :
                "https://member-api-dev.example/fb_member/fb/login";
    }

    public static String FbLoginBinding(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member-binding" :
                "https://member-api-dev.example/fb_member/member-binding";
    }

    public static String GoogleLoginCheck(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/google/login" :
                "https://member-api-dev.example/fb_member/google/login";
    }

    /**
     * Google and line binding sit under their own provider segment, /google/binding and
     * /line/binding, unlike the Facebook binding path.
     */
    public static String GoogleLoginBinding(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/google/binding" :
                "https://member-api-dev.example/fb_member/google/binding";
    }

    /**
     * Lower-case method name, but it follows the same two-host pattern as the Google pair above.
     */
    public static String lineLoginCheck(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/line/login" :
                "https://member-api-dev.example/fb_member/line/login";
    }

    public static String lineLoginBinding(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/line/binding" :
                "https://member-api-dev.example/fb_member/line/binding";
    }

    /**
     * Email and phone resend share the /member/ prefix and differ only in the trailing Email or
     * Phone.
     */
    public static String ResendVerifyEmail(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/resendVerifyEmail" :
                "https://member-api-dev.example/fb_member/member/resendVerifyEmail";
    }

    public static String ResendVerifyPhone(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/resendVerifyPhone" :
                "https://member-api-dev.example/fb_member/member/resendVerifyPhone";
    }

    public static String ActivateService(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/activateService" :
                "https://member-api-dev.example/fb_member/member/activateService";
    }

    public static String CasGetMemberByActtel(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/getMemberByActtel" :
                "https://member-api-dev.example/fb_member/member/getMemberByActtel";
    }

    /**
     * Same prefix as CasGetMemberByActtel; only the final segment differs.
     */
    public static String CasGetFastWaitActivateMemberByActtel(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/getFastWaitActivateMemberByActtel" :
                "https://member-api-dev.example/fb_member/member/getFastWaitActivateMemberByActtel";
    }

    public static String ActivateMemberByActtel(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/activateMemberByActtel" :
                "https://member-api-dev.example/fb_member/member/activateMemberByActtel";
    }

    /**
     * Email and phone password reset differ only in the trailing Email or Phone.
     */
    public static String ResetPasswordByEmail(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/resetPasswordByEmail" :
                "https://member-api-dev.example/fb_member/member/resetPasswordByEmail";
    }

    public static String ResetPasswordByPhone(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/resetPasswordByPhone" :
                "https://member-api-dev.example/fb_member/member/resetPasswordByPhone";
    }

    /**
     * The last endpoint follows the same member-api host pair and /fb_member/member/ prefix as the
     * methods above.
     */
    public static String AuthMobileCode(boolean isProduction) {
        return isProduction ?
                "https://member-api.example/fb_member/member/authMobileCode" :
                "https://member-api-dev.example/fb_member/member/authMobileCode";
    }
}
