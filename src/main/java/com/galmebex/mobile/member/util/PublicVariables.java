/*
 * Holds app-wide constants for the member module: Bundle extra keys and their values, HTTP-style
 * and purchase status codes, per-environment credentials endpoints, dialog style codes, and
 * activity request and result codes. All members are public static final compile-time constants,
 * so they are inlined wherever they are used, including the switch cases in LoginStatusDialog.
 */
package com.galmebex.mobile.member.util;

public class PublicVariables {
    /*Language*/
    public static final String LANGUAGE_ZH_TW = "Bundle_Language_zhTW";
    public static final String LANGUAGE_ZH_CN = "Bundle_Language_zhCN";
    /**
     * BUNDLE_LANGUAGE is the extras key, and the two language values above it are what is stored
     * under that key.
     */
    public static final String BUNDLE_LANGUAGE = "Bundle_Language";

    /*Theme*/
    public static final String THEME_LIGHT = "Bundle_Theme_Light";
    public static final String THEME_DARK = "Bundle_Theme_Dark";
    /**
     * BUNDLE_THEME is the key, and THEME_LIGHT and THEME_DARK are its possible values.
     */
    public static final String BUNDLE_THEME = "Bundle_Theme";

    /*Environment*/
    public static final String API_ENVIRONMENT_TEST = "Bundle_API_Test";
    public static final String API_ENVIRONMENT_TEMP = "Bundle_API_Temp";
    public static final String API_ENVIRONMENT_PROD = "Bundle_API_Prod";
    /**
     * BUNDLE_API_ENVIRONMENT is the key, and the three API_ENVIRONMENT values above it select
     * test, temp or prod.
     */
    public static final String BUNDLE_API_ENVIRONMENT = "Bundle_API_Environment";

    /*Response Status Code*/
    public static final int RESPONSE_CODE_SUCCESS = 200;
    /**
     * These codes are standard HTTP statuses (200 OK, 400 Bad Request, 401 Unauthorized, 403
     * Forbidden, 422 Unprocessable Entity), and each name gives this module's meaning for it.
     */
    public static final int RESPONSE_CODE_NO_PARAMS = 400;
    public static final int RESPONSE_CODE_EXPIRED = 401;
    public static final int RESPONSE_CODE_DEVICE_LIMIT_ERROR = 403;
    public static final int RESPONSE_CODE_FORMAT_ERROR = 422;

    /*Purchase Exchange Type*/
    public static final int PurchaseExchangeType_Point = 1;
    public static final int PurchaseExchangeType_Subscript = 2;

    /*UDN API*/
    public static final String API_TEST_USER_CREDENTIALS = "https://test.backend.example/ear/public/api/mobile/v1/credentials";
    /**
     * There is one credentials endpoint per API environment, paired by name with the
     * API_ENVIRONMENT values, and callers choose among them.
     */
    public static final String API_TEMP_USER_CREDENTIALS = "https://temp.backend.example/ear/public/api/mobile/v1/credentials";
    public static final String API_PROD_USER_CREDENTIALS = "https://prod.backend.example/ear/public/api/mobile/v1/credentials";

    /*Login Status*/
    public static final String LOGIN_STATUS_DIALOG_STYLE = "login_dialog_style";
    /**
     * These are the argument keys LoginStatusDialog reads: the style code as an int, optional text
     * as a String, and the auto-close flag as a boolean.
     */
    public static final String LOGIN_STATUS_DIALOG_TEXT = "login_dialog_text";
    public static final String LOGIN_STATUS_DIALOG_AUTO_CLOSE = "login_dialog_auto_close";

    /*Purchase Status Code*/
    public static final int PURCHASE_STATUS_CODE_COUPON_STATUS_FAILED = 8003;
    /**
     * The purchase codes are listed out of numeric order but share a leading digit by family, for
     * example order steps 3001 to 3004 and order failures 4001 to 4005, and each value must stay
     * unique.
     */
    public static final int PURCHASE_STATUS_CODE_COUPON_STATUS_SUCCESS = 8000;
    public static final int PURCHASE_STATUS_CODE_POINT_UPDATE_FAILED = 4005;
    public static final int PURCHASE_STATUS_CODE_ORDER_CREATE_FAILED = 4004;
    public static final int PURCHASE_STATUS_CODE_SERIAL_CREATE_FAILED = 4003;
    public static final int PURCHASE_STATUS_CODE_DATA_NOT_FOUND = 8888;
    public static final int PURCHASE_STATUS_CODE_DATA_FROMAT_INVALID = 9999;
    public static final int PURCHASE_STATUS_CODE_ORDER_VERIFY_FAILED = 4002;
    public static final int PURCHASE_STATUS_CODE_ORDER_INVALID = 4001;
    public static final int PURCHASE_STATUS_CODE_KMS_ENCRYPT_FAILED = 5001;
    public static final int PURCHASE_STATUS_CODE_MYSQL_ERROR = 5002;
    public static final int PURCHASE_STATUS_CODE_FAILED = 2002;
    public static final int PURCHASE_STATUS_CODE_CANCEL = 2001;
    public static final int PURCHASE_STATUS_CODE_GET_PROPERITES_SUCCESS = 7000;
    public static final int PURCHASE_STATUS_CODE_POINT_UPDATED = 3004;
    public static final int PURCHASE_STATUS_CODE_ORDER_VERIFY_SUCCESS = 3003;
    public static final int PURCHASE_STATUS_CODE_ORDER_VERIFYING = 3002;
    public static final int PURCHASE_STATUS_CODE_ORDER_CREATED = 3001;
    public static final int PURCHASE_STATUS_CODE_SUCCESS = 1000;
    public static final int PURCHASE_STATUS_CODE_INITIAL_SUCCESS = 2000;

    /*Dialog Status*/
    public static final int LOGIN_STATUS_DIALOG_SUCCESS = 0;
    /**
     * These style codes drive LoginStatusDialog.initView: codes 0 to 7 each have a branch, and 2
     * shares the default error branch, so an unknown int also shows the error view.
     */
    public static final int LOGIN_STATUS_DIALOG_FAILED = 1;
    public static final int LOGIN_STATUS_DIALOG_ERROR = 2;
    public static final int LOGIN_STATUS_DIALOG_LOADING = 3;
    public static final int LOGIN_STATUS_DIALOG_PURCHASE_LOADING = 4;
    public static final int LOGIN_STATUS_DIALOG_PURCHASE_SUCCESS = 5;
    public static final int LOGIN_STATUS_DIALOG_PURCHASE_FAILED = 6;
    public static final int LOGIN_STATUS_DIALOG_PURCHASE_COUPON_SUCCESS = 7;

    //Function
    public static final int Function_Status_Develop = 0;
    public static final int Function_Status_Test = 1;
    public static final int Function_Status_Official = 2;

    public static final String ANDROID_PAYMENT_TYPE = "2";


    /**
     * Some values repeat across groups, for example 1000 also equals PURCHASE_STATUS_CODE_SUCCESS
     * and 200 equals RESPONSE_CODE_SUCCESS, so compare them only within their own group.
     */
    public static final int MEMBER_PAGE_REQUEST = 1000;
    /**
     * MEMBER_PAGE_LOGIN_SUCCESS and MEMBER_PAGE_LOGIN_CANCEL are the two result codes paired with
     * MEMBER_PAGE_REQUEST.
     */
    public static final int MEMBER_PAGE_LOGIN_SUCCESS = 200;
    public static final int MEMBER_PAGE_LOGIN_CANCEL = 300;
    public static final String MEMBER_PAGE_USER_KEY = "user_data";
    /**
     * This code differs from MEMBER_PAGE_REQUEST, so onActivityResult can tell a Google sign-in
     * result from a member page result.
     */
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9001;
    }
