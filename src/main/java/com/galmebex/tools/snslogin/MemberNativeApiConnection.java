package com.galmebex.tools.snslogin;

public class MemberNativeApiConnection {
    private static final String TAG = "MemberNativeApiConnect";
    /**
     * These must equal PublicVariable.UDNNEWS_SITE_NAME and EDN_SITE_NAME; matching uses exact,
     * case-sensitive equals, so a change to either copy must be made in both.
     */
    private static final String UDN_NEWS_SITE_NAME = "app_udnnews";
    private static final String EDN_SITE_NAME = "app_money_edn";

    /**
     * siteName must be non-null because equals is called on it. For app_money_edn the full URL is
     * written out rather than built with getDomain: it uses the same hosts getDomain gives and
     * adds an app=y query.
     */
    public static String MEMBER_PASSWORD(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/memberPassword.jsp";

        } else if(siteName.equals(EDN_SITE_NAME)) {
            if(isOfficial) {
                refLink = "https://money.portal.example/member/member_getpassword?app=y";

            } else {
                refLink = "https://lab2-money.portal.example/member/member_getpassword?app=y";
            }
        }
        return refLink;
    }

    /**
     * Only app_udnnews yields a URL; app_money_edn and unknown names both return the empty string.
     */
    public static String GUEST_LOGIN(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/GuestLogin";
        } else if(siteName.equals(EDN_SITE_NAME)) {

        }
        return refLink;
    }

    /**
     * Example: ("app_money_edn", false) takes the second branch, getDomain gives the lab2 host,
     * and the result ends in /api/v1/app/FBLogin; app_udnnews uses /member/wbs/ instead.
     */
    public static String FB_LOGIN(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/FBLogin";
        } else if(siteName.equals(EDN_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/api/v1/app/FBLogin";
        }
        return refLink;
    }

    public static String APPLE_LOGIN(String siteName, boolean isOfficial) {
        // /member/wbs/AppleLogin
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/AppleLogin";
        } else if(siteName.equals(EDN_SITE_NAME)) {

        }
        return refLink;
    }

    public static String MEMBER_CANCEL_BIND(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/MemberCancelBind";
        } else if(siteName.equals(EDN_SITE_NAME)) {

        }
        return refLink;
    }

    public static String MEMBER_BIND(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/MemberBind";

        } else if(siteName.equals(EDN_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/api/v1/app/MemberBind";
        }
        return refLink;
    }

    public static String MEMBER_REG_BIND(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/MemberRegBind";
        } else if(siteName.equals(EDN_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/api/v1/app/MemberRegBind";
        }
        return refLink;
    }

    public static String MEMBER_CHK_EMAIL(String siteName, boolean isOfficial) {
        String refLink = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/member/wbs/MemberChkEmail";
        } else if(siteName.equals(EDN_SITE_NAME)) {
            refLink = "https://" + getDomain(siteName, isOfficial) + "/api/v1/app/MemberChkEmail";
        }
        return refLink;
    }

    /**
     * Returns a bare host name, with no scheme or path. Unknown names get the empty string, but
     * the public methods call this only inside a branch that has already matched a site.
     */
    private static String getDomain(String siteName, boolean isOfficial) {
        String domain = "";
        if(siteName.equals(UDN_NEWS_SITE_NAME)) {
            if(isOfficial) {
                domain = "umapi.portal.example";
            } else {
                domain = "membernew.portal.example";
            }

        } else if(siteName.equals(EDN_SITE_NAME)) {
            if(isOfficial) {
                domain = "money.portal.example";
            } else {
                domain = "lab2-money.portal.example";
            }

        }
        return domain;
    }

}
