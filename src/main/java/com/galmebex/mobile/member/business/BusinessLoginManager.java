/*
 * Drives a business login through a hidden WebView that loads a local asset page and talks to it
 * in both directions. Native code sends logout, token-refresh and login calls into the page as
 * escaped JavaScript, which waits in a single pending slot until the page has loaded. The page
 * answers through the WebInterface bridge, which encrypts values, writes them through
 * UserDataManager on a background thread and shows a StatusDialog on the main thread.
 * loginWithLibrary starts a BusinessCredentialTask that reports to onCredentialSuccess or
 * onCredentialFailed, and the dialog's dismissal notifies the listener.
 */
package com.galmebex.mobile.member.business;

import app.auth.AwsKmsCipher;
import app.auth.SourceType;

import app.member.BusinessUser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.mobile.member.task.BusinessCredentialTask;
import com.galmebex.mobile.member.util.JwtUtil;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BusinessLoginManager implements BusinessCredentialTask.onCredentialListener {
    private final WebView webView;
    /**
     * Set once the asset page finishes loading; until then, calls into the page go to
     * pendingJavascriptCall, and only the latest such call is kept.
     */
    private boolean isPageLoaded = false;
    private Runnable pendingJavascriptCall = null; // 等待 WebView 加載完成後執行的 JavaScript
    private onLoginResultListener mListener;
    private final UserDataManager userDataManager;
    private StatusDialog statusDialog;
    /**
     * Set by loginWithLibrary and passed to onBusinessLoginFailed when the failure dialog is
     * dismissed; it is null until a library login has started.
     */
    private SourceType loginType;
    /**
     * Library JWT from loginWithLibrary, stored as the id token of the user that loginSuccess
     * builds; it is empty until then.
     */
    private String libToken;
    private final Context mContext;
    private FragmentManager mFragmentManager;
    private final String apiEnvironment;
    /**
     * Codes for showLoginStatusDialog: codes 1 and 2 fall into its default branch, and code 3
     * selects the dialog shown while the credential task runs.
     */
    private final static int LOGIN_FAILED_TYPE_TOKEN_IS_NULL = 1;
    private final static int LOGIN_FAILED_TYPE_LAMBDA_ERROR = 2;
    private final static int LOGIN_FAILED_TYPE_WEB_FIREBASE_ERROR = 3;

    /**
     * onBusinessIdTokenRefresh is called on a background thread, and the other two are called from
     * dialog dismiss listeners.
     */
    public interface onLoginResultListener {
        void onBusinessLoginSuccess(BusinessUser user);
        void onBusinessLoginFailed(int errorCode, SourceType sourceType);
        void onBusinessIdTokenRefresh(String customerId, String bid, String idToken);
    }

    // The page's calls run off the main thread; the status dialog is shown on it.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BusinessLoginManager(Context context, String apiEnvironment, FragmentManager manager) {
        this.libToken= "";
        this.mContext = context;
        // The WebView is created and the page load starts in the constructor, so page calls made
        // right after construction are queued rather than dropped.
        this.webView = new WebView(mContext);
        this.userDataManager = new UserDataManager(mContext);
        this.apiEnvironment = apiEnvironment;
        this.mFragmentManager = manager;
        initWebView();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    public void setLoginListener(onLoginResultListener loginListener) {
        this.mListener = loginListener;
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true); // 啟用 JavaScript
        webView.getSettings().setDomStorageEnabled(true); // 啟用 DOM 儲存
        webView.getSettings().setAllowFileAccess(true); // 允許讀取本地檔案

        // 監聽 WebView 頁面加載完成事件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the exact asset URL marks the page as ready, so any other load leaves
                // isPageLoaded false.
                if (url.equals("file:///android_asset/business_login.html")) {
                    isPageLoaded = true; // 標記頁面已加載完成

                    // 若有等待執行的呼叫，則立即執行
                    if (pendingJavascriptCall != null) {
                        // Runs the queued call and then clears the slot, so a later finish of the
                        // same page does not replay it.
                        pendingJavascriptCall.run();
                        pendingJavascriptCall = null; // 清除已執行的呼叫
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // 註冊供網頁呼叫的 WebInterface
        webView.addJavascriptInterface(new BusinessLoginManager.WebInterface(), "BusinessWebView");

        // 載入本地 business_login.html
        webView.loadUrl("file:///android_asset/business_login.html");
    }

    public class WebInterface {
        WebInterface() {}

        @JavascriptInterface
        public void getRefreshIdToken(String customerId, String bid, String oldToken, String expirationTimestamp) {
            AsyncTask.execute(() -> {
                AwsKmsCipher awsKmsCipher = new AwsKmsCipher(mContext, apiEnvironment, "Aws_Old_Identity_Id_Environment");
                String encryptedToken = awsKmsCipher.encrypt(oldToken);
                // 更新idtoken
                userDataManager.updateBusinessIdToken(customerId, bid, encryptedToken);
                // 更新expiration timestamp
                userDataManager.updateBusinessTokenTimeStamp(customerId, bid, transferTimeStampType(expirationTimestamp));
                mListener.onBusinessIdTokenRefresh(customerId, bid, oldToken);
            });
        }
        @JavascriptInterface
        public void loginSuccess(String customerId, String bid, String uid, String name, String timestamp, int orgType) {
            SourceType sourceType = SourceType.from(orgType);
            AsyncTask.execute(() -> {
                AwsKmsCipher awsKmsCipher = new AwsKmsCipher(mContext, apiEnvironment,"Aws_Old_Identity_Id_Environment");
                String encryptedName = awsKmsCipher.encrypt(name);
                BusinessUser businessUser = createBusinessUser(customerId, bid, uid, encryptedName, libToken, sourceType, timestamp);
                userDataManager.insertBusinessUser(businessUser);
                mainHandler.post(() -> showLoginStatusDialog(0, businessUser));
            });
        }
        @JavascriptInterface
        public void loginFailed(String customerId, int errorMessage) {
            SourceType sourceType = SourceType.from(errorMessage);
            mainHandler.post(() -> showLoginStatusDialog(LOGIN_FAILED_TYPE_TOKEN_IS_NULL, null));
        }
    }

    private BusinessUser createBusinessUser(String customerId,String bid,String uid, String name, String idToken, SourceType orgType, String expirationTimestamp) {
        // Returns null when customerId or uid is null; the success dialog still shows, but its
        // dismiss listener skips the callback.
        if (customerId != null && uid != null) {
            String account = "";
            // account stays empty when the token is empty or cannot be decoded, because the
            // exception is only printed.
            if (!TextUtils.isEmpty(idToken)) {
                try {
                    account = JwtUtil.decodeJwtAndGetAccount(idToken);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The last argument records the creation time as Date.toString text, not as a number.
            return new BusinessUser(customerId,
                    bid,
                    uid,
                    orgType.getValue(),
                    name,
                    transferTimeStampType(expirationTimestamp),
                    idToken,
                    account,
                    new Date().toString());
        }
        return null;
    }

    // 轉義字串，使其可安全放入 JavaScript 單引號字串中
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s. A null value is returned as null,
        // and string concatenation then writes the text null inside the quotes.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @SuppressLint("JavascriptInterface")
    public void logOut(String customerId,String bid) {
        if (webView != null) {
            // Each argument goes into a single-quoted JavaScript literal, which is why escapeJs is
            // applied to every one.
            String jsCode = "javascript:logout('" + escapeJs(customerId) + "', '" + escapeJs(bid) + "')";

            // Before the page has loaded, the call waits in pendingJavascriptCall and replaces
            // anything already queued there.
            if (isPageLoaded) {
                webView.evaluateJavascript(jsCode, null);
            } else {
                pendingJavascriptCall = () -> webView.evaluateJavascript(jsCode, null);
            }

            if (userDataManager != null) {
                // The stored id token for bid is cleared off the main thread, whether or not the
                // page call has run yet.
                AsyncTask.execute(() -> userDataManager.clearIdTokenByBusinessId(bid));
            }
        }
    }

    public void loginWithLibrary(String deviceId, String businessBid, String businessCid, String libraryId, String libraryToken) {
        // loginType and libToken are kept for the later failure report and for the user saved by
        // loginSuccess.
        this.loginType = SourceType.LIBRARY;
        this.libToken = libraryToken;
        String account = "";
        if (!TextUtils.isEmpty(libraryToken)) {
            try {
                account = JwtUtil.decodeJwtAndGetAccount(libraryToken);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Code 3 shows a dialog with no dismiss listener; it goes away when a later
        // showLoginStatusDialog call dismisses the current dialog.
        showLoginStatusDialog(LOGIN_FAILED_TYPE_WEB_FIREBASE_ERROR, null);
        BusinessCredentialTask credentialTask = new BusinessCredentialTask(mContext, apiEnvironment, businessBid, businessCid, libraryId, account, deviceId, SourceType.LIBRARY, libraryToken);
        credentialTask.setCredentialListener(this);
        // The task runs on the shared thread pool and reports back to this object's
        // onCredentialSuccess or onCredentialFailed.
        credentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("JavascriptInterface")
    public void refreshIdToken(String bid, String customerId, String idToken) {
        if (webView != null) {
            String jsCode = "javascript:refreshIdToken('" + escapeJs(bid) + "', '" + escapeJs(customerId) + "', '" + escapeJs(idToken) + "')";
            if (isPageLoaded) {
                webView.evaluateJavascript(jsCode, null);
            } else {
                pendingJavascriptCall = () -> webView.evaluateJavascript(jsCode, null);
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCredentialSuccess(String bid, String customerId, String uid, String name, String idToken, SourceType sourceType) {
        // A null id token is treated as a credential failure, and the failure dialog is shown only
        // when a listener is set.
        if (idToken != null) {
            // The logout is issued first, so a loaded page receives logout before businessLogin;
            // if the page has not loaded yet, only businessLogin stays queued, while the token
            // clearing inside logOut still runs.
            logOut(bid, customerId);
            // sourceType is sent as an unquoted number, and the other values are sent as escaped
            // strings.
            String jsCode = "javascript:businessLogin('" + escapeJs(bid) + "', '" + escapeJs(customerId) + "', '" + escapeJs(uid) + "', '" + escapeJs(name) + "', '" + escapeJs(idToken) + "', " + sourceType.getValue() + ")";
            if (isPageLoaded) {
                webView.evaluateJavascript(jsCode, null);
            } else {
                pendingJavascriptCall = () -> webView.evaluateJavascript(jsCode, null);
            }
        } else {
            if (mListener != null) {
                showLoginStatusDialog(LOGIN_FAILED_TYPE_LAMBDA_ERROR, null);
            }
        }
    }

    @Override
    public void onCredentialFailed(SourceType sourceType) {
        if (mListener != null) {
            showLoginStatusDialog(LOGIN_FAILED_TYPE_LAMBDA_ERROR, null);
        }
    }

    public void showLoginStatusDialog(int code, BusinessUser user) {
        // When the state is already saved, no dialog is shown and no listener is called.
        if (
                mFragmentManager != null && mFragmentManager.isStateSaved()
        ) {
            return;
        }
        // Any dialog still showing is dismissed first, so only one is on screen at a time.
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
        switch (code) {
            case 0:
                // The user reaches the listener only after this dialog is dismissed, and only when
                // the user is not null.
                statusDialog = StatusDialog.newInstance(9, true);
                statusDialog.setOnDialogDismissListener(() -> {
                    if (user != null)
                        mListener.onBusinessLoginSuccess(user);
                });
                break;
            case 3:
                statusDialog = StatusDialog.newInstance(11, false);
                break;
            case 10:
                statusDialog = StatusDialog.newInstance(10, true);
                break;
            // Codes 1 and 2 land here; whatever the code, the listener receives error 3 with
            // loginType when the dialog is dismissed.
            default:
                statusDialog = StatusDialog.newInstance(10, true);
                statusDialog.setOnDialogDismissListener(() -> mListener.onBusinessLoginFailed(3, loginType));
                break;
        }
        // Uses the manager from the constructor or from setFragmentManager, with the tag
        // login_dialog.
        statusDialog.show(mFragmentManager, "login_dialog");
    }

    private long transferTimeStampType(String rawDate) {
        long timeStamp;
        // Expects US-English text made of a day name, day, month name, year, time and a numeric
        // zone offset.
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        try {
            Date date = dateFormat.parse(rawDate);
            long millis = date.getTime();
            // The value is cut to whole seconds and scaled back to milliseconds, so 1234567 ms
            // becomes 1234 s and then 1234000 ms.
            long second = millis / 1000;
            timeStamp = Long.parseLong(Long.toString(second));
            return timeStamp * 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that does not match the pattern yields 0.
        return 0;
    }

    public void close() {
        // Clears every stored id token on a background thread and leaves the WebView as it is.
        if (userDataManager != null)
            AsyncTask.execute(userDataManager::clearAllIdToken);
    }
}
