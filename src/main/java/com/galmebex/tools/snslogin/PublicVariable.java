/*
 * Static settings shared by the whole login module: intent and preference key strings, request
 * codes, endpoint URLs in official and test pairs, server status codes, alert and status-dialog
 * type numbers, and site names. Besides constants, it holds mutable shared state: the isOfficial
 * flag and two ArrayLists that any class can change through the fields or the small helper
 * methods. Many fields are public and non-final, so any caller can replace their values at
 * runtime.
 */
package com.galmebex.tools.snslogin;

import com.facebook.login.LoginManager;

import java.util.ArrayList;

public class PublicVariable {
    // ---- login 登入類別
    public static final int sp_c03_ActivityForResult = 2025070203;
    public static final String sp_c03_status = "sp_c03_status";
    public static final String sp_c03_cas_id = "sp_c03_cas_id";
    public static final String sp_c03_udn_login_get_profile = "sp_c03_udn_login_get_profile";
    public static final String sp_c03_udn_login_type_key = "sp_c03_udn_login_type_key";

    /**
     * Login-type numbers 1 to 3; they are not final, so they cannot serve as switch case labels.
     */
    public static int login_type_udn = 1;
    public static int login_type_google = 2;
    public static int login_type_facebook = 3;

    public static String udn_login_url = "https://auth.portal.example/Member/MobileAuth";
    public static String udn_member_profile_url = "https://auth.portal.example/Member/GetMemberProfile";
    public static String udn_google_auth_url = "https://auth.portal.example/Member/GoogleAuth";
    public static String udn_facebook_auth_url = "https://auth.portal.example/Member/FBAuth";

    // 登入會員帳號判斷 isOfficial -> true 正式, false 測試
    public static boolean isOfficial;

    // 登入狀態
    public static String udn_loginStatus_Success = "200";//登入成功
    public static String udn_login_status_timeout_code = "002";//連線逾時

    // 會員帳號
    public static String udn_get_member_data_api = "https://api.members.example/member/api/GetMemberData.php";
    public static String udn_get_member_data_api_test = "https://test.members.example/member/api/GetMemberData.php";
    public static boolean udn_mobile_official_api = true;
    // 登入帳號後 call Record
    public static String udn_start_app_record_api = "https://api.members.example/member/api/StartAppForMember.php";
    public static String udn_start_app_record_api_test = "https://test.members.example/member/api/StartAppForMember.php";

    public static int udn_check_email_register_type = 1;
    public static int udn_check_email_forgot_password_type = 2;
    public static String udn_check_email_api = "https://mbd7.portal.example/official/Member/v2/MemberCheckEmail.php";
    public static String udn_forgot_password_api = "https://mbd7.portal.example/official/Member/v2/MemberForgotPwd.php";
    public static String udn_register_account_api = "https://mbd7.portal.example/official/Member/v2/MemberRegister.php";

    /**
     * Result codes are compared as strings, so leading zeros matter: "000" is not "0".
     */
    public static String udn_check_email_not_found = "000";
    public static String udn_check_email_already_have = "E01";

    public static String udn_member_login_record_api = "https://api.members.example/member/api/LoginAppForMember.php";
    public static String udn_member_login_record_api_test = "https://test.members.example/member/api/LoginAppForMember.php";

    /******************** 會員登入狀態檢核 *********/
    // Memory store
    final public static String MEMBER_EMAIL = "email";
    final public static String MEMBER_CAS_ID = "cas_id";
    final public static String MEMBER_PHONE = "phone";
    final public static String MEMBER_UM2 = "um2";
    final public static String MEMBER_SITE = "site";

    /*********** 會員登入 error message *************/
    public static int alert_type_email_is_empty;
    public static int alert_type_password_is_empty = 1;
    public static int alert_type_phone_is_empty = 2;
    public static int alert_type_email_format_error = 3;
    public static int alert_type_password_less_six = 4;
    public static int alert_type_password_more_twenty = 5;
    public static int alert_type_phone_format_error = 6;

    /*************** 會員登入 *******************/
    public static ArrayList<String> clickFromList = new ArrayList<>();

    // 會員登入紀錄, 暫存用
    public static ArrayList<Object> memberLoginLogArray = new ArrayList<>();
    public static String memberLoginLogString = "";

    //是否為客製化會員登入
    public static final String IS_NATVIE_FB_ENABLE = "isNativeFBEnable";
    public static final String IS_NATVIE_GOOGLE_ENABLE = "isNativeGoogleEnable";

    //fb 登入狀態
    public static final String FB_CANCEL = "fb_login_cancel";

    public static void setClickFrom(String clickFrom) {
        PublicVariable.clickFromList.add(clickFrom);
    }

    public static void clearClickFromList() {
        PublicVariable.clickFromList.clear();
    }

    /**
     * Returns the shared list itself, not a copy, so a caller that edits the result edits the
     * state every other caller sees.
     */
    public static ArrayList<String> getClickFrom() {
        return PublicVariable.clickFromList;
    }

    public static void addMemberLoginLogArray(String log) {
        PublicVariable.memberLoginLogArray.add(log);
    }

    /**
     * Like getClickFrom, this returns the live list, not a copy.
     */
    public static ArrayList<Object> getMemberLoginLogArray() {
        return PublicVariable.memberLoginLogArray;
    }

    public static void clearLogArray() {
        // 清空會員log記錄
        PublicVariable.memberLoginLogArray.clear();
    }

    /**
     * Logs out through the Facebook SDK's singleton LoginManager; it changes none of the fields in
     * this class.
     */
    public static void facebook_logout() {
        LoginManager.getInstance().logOut();
    }

    /************** 進度條風格 ******************/
    public static final String STATUS_DIALOG_STYLE = "dialog_style";

    public static final String STATUS_DIALOG_TEXT = "dialog_text";
    public static final String STATUS_DIALOG_IMAGE = "dialog_image";
    public static final String STATUS_DIALOG_AUTO_CLOSE = "dialog_auto_close";
    public static final String STATUS_DIALOG_PROGRESS = "dialog_progress";
    // 狀態列(如: 登入成功、登入失敗等等) 秀出來的風格
    public static final int STATUS_DIALOG_FAILED = 1;
    public static final int STATUS_DIALOG_ERROR = 2;
    public static final int STATUS_DIALOG_LOADING = 3;
    public static final int STATUS_DIALOG_SUCCESS = 0;
    public static final int STATUS_DIALOG_PURCHASE_LOADING = 4;
    public static final int STATUS_DIALOG_PURCHASE_SUCCESS = 5;
    public static final int STATUS_DIALOG_PURCHASE_FAILED = 6;
    public static final int STATUS_DIALOG_PURCHASE_COUPON_SUCCESS = 7;
    public static final int STATUS_DIALOG_CUSTOM = 8;
    public static final int STATUS_DIALOG_CREDENTIAL_SUCCESS = 9;
    public static final int STATUS_DIALOG_CREDENTIAL_FAILED = 10;
    public static final int STATUS_DIALOG_CREDENTIAL_LOADING = 11;

    public static final String SITE_NAME_KEY = "siteName";

    public static final String GO_UDN_LOGIN_PAGE = "GO_UDN_LOGIN_PAGE";

    // google login
    public static final String GOOGLE_CLINET_ID = "googleClinetId";
    /**
     * Non-final, unlike the GOOGLE_CLINET_ID key name above, so its value can be replaced at
     * runtime; RC_SIGN_IN is likewise mutable.
     */
    public static String requestIdToken = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    public static int RC_SIGN_IN = 9991;

    // Site Name
    public static final String UDNNEWS_SITE_NAME = "app_udnnews";
    public static final String READING_SITE_NAME = "app_reading";
    public static final String EDN_SITE_NAME = "app_money_edn";
    public static final String CCSTORE_SITE_NAME = "app_ccstore";
    public static final String JINFM_SITE_NAME = "app_jinfm";

    // 參數 tracker id
    public static final String GA_TRACKER_ID_KEY = "GA_TrackerID";
    // 參數 article id
    public static final String ARTICLE_ID_KEY = "articleid";
    public static final String PAGE_VIEW_KEY = "pageView";
    // 參數 subCategory id
    public static final String SUB_CATEGORY_ID_KEY = "subcategoryid";

    // 登入 webview 參數
    public static final String CURRENT_COOKIES_KEY = "currentWebCookies";

    public static final String CURRENT_COOKIESET_KEY = "currentWebCookieSet";
    public static final String PREF_KEY_IV = "keyIV";
    public static final String PREF_KEY_AES = "keyAES";
    public static final String CHK_EMAIL_JSON_DATA = "chkEmailjsonData";
    public static final String UDN_ACCOUNT_DATA = "udnAccountData";

    /**
     * This is only a key name for passing the official or test choice; it is separate from the
     * isOfficial field above.
     */
    public static final String IS_OFFICIAL_KEY = "isOfficial";

    // LINE
    public static final String LINE_CHANNEL_ID = "channelId";
    public static final String IS_NATVIE_LINE_ENABLE = "isNativeLineEnable";

    // 會員登入, 暫時儲存cookie、email 用
    public static final String UDN_LOGIN_EMAIL = "UDN_WEBLOGIN_EMAIL";
    public static final String UDN_LOGIN_PHONE = "UDN_WEBLOGIN_PHONE";
    public static final String UDN_LOGIN_STATUS = "UDN_WEBLOGIN_STATUS";
    public static final String UDN_LOGIN_COOKIE = "UDN_WEBLOGIN_COOKIE";

    // webview 進入用
    public static final String MEMBER_LOGIN_URL_VALUE = "memberLoginUrlValue";
    public static final String CURRENT_ACCOUNT_KEY = "currentWebAccount";
    public static final String CURRENT_SECRET_DATA   = "currentSecret";
    public static final String IS_ADD_SECRET = "isAddSecret";

    public static final String BROWSER_COLOR = "browser_color";

    public static final String ALERT_DEBUG_TEST = "alertDebugTest";
}
