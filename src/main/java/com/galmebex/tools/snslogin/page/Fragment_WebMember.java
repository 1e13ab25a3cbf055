/*
 * Runs a member login inside a WebView and turns the login page's answer into a WebMemberData
 * record. onCreateView picks a login URL from the "siteName" argument and either loads it at once
 * or, in native mode, shows login buttons that load a URL chosen by provider. The result comes
 * back in one of two ways. Either onPageFinished injects JavaScript that logs the result page's
 * body text with a prefix, which the WebChromeClient's console handler parses, or the page calls
 * loginResult on the interface registered as "AndroidEDNFunction". Both paths go through
 * getMemberData, showAlertDialog and onLogin, which write preferences and the database and notify
 * the LoginStatusListener.
 */
package com.galmebex.tools.snslogin.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin.MemberApiConnection;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.analytic.GATools;
import com.galmebex.tools.snslogin.member.WebMemberData;
import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_WebMember extends Fragment {
    /**
     * pageType values. PAGE_GOOGLE makes onActivityCreated start the Google login at once, without
     * the slide-up animation.
     */
    public static final int PAGE_UDN = 0;
    public static final int PAGE_GOOGLE = 101;
    /**
     * Preferences file "udnAccountData". It is assigned in onCreateView and again on every
     * loadWebsite call, and onLogin writes through it, so a load must have run before any login
     * result is handled.
     */
    private SharedPreferences settings;
    String currentAccount;
    private Button testResultBtn;
    private Button testRemoveBindingBtn;
    /**
     * Holds the most recent result dialog so that showAlertDialog can dismiss it before building
     * the next one.
     */
    AlertDialog mAlertDialog;
    /**
     * Replaces the WebView's default user agent in initWebView.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
    private String UDN_LOGIN_EMAIL = "";
    private String UDN_LOGIN_PHONE = "";
    /**
     * When non-empty and GO_UDN_LOGIN_PAGE is true, loadWebsite sets this as a "jinfm" cookie on
     * the target origin before the page loads.
     */
    private String UDN_LOGIN_COOKIE = "";
    /**
     * A Boolean object rather than a primitive. A null here fails when loadWebsite unboxes it,
     * inside the inner try, so the cookie step is skipped but the page still loads.
     */
    private Boolean GO_UDN_LOGIN_PAGE = false;
    /**
     * Static, so it is shared by every instance in the process: a value set through
     * setNativeModeEnable on one fragment carries over to later ones until it is set again.
     */
    private static boolean IS_NATIVE_MODE_ENABLE = false;
    /**
     * Static like the native-mode flag. initNativeModeView hides the Facebook button when this is
     * false.
     */
    private static boolean IS_NATVIE_FB_ENABLE = true;
    /**
     * Static. initNativeModeView hides the Google button when this is false, in addition to the
     * rule that always hides it for app_money_edn.
     */
    private static boolean IS_NATVIE_GOOGLE_ENABLE = true;
    private LinearLayout nativeLayout;
    private RelativeLayout webOutsideLayout;
    private RelativeLayout nativeUdnLoginBtn;
    private RelativeLayout nativeFbLoginBtn;
    private RelativeLayout nativeGoogleLoginBtn;

    private RelativeLayout member_page_bar_layout;
    private ImageView member_page_bar_close_btn;
    private WebView memberWebView;
    private String member_url;
    private static final String EDN_MEMBER_LOGIN_URL = "https://money.newsgroup.example/member/login?app=y";
    private static final String EDN_MEMBER_RESULT_DOMAIN = "";
    private static final String EDN_MEMBER_LOGIN_DOMAIN = "";

    private static final String EDN_MOBILE_MEMBER_RESULT_DOMAIN = "";
    private static final String EDN_MEMBER_LOGIN_DOMAIN_TEST = "lab2-money.newsgroup.example/member/login";
    private static final String EDN_MEMBER_LOGIN_URL_TEST = "https://lab2-money.newsgroup.example/member/login?app=y";
    private static final String EDN_MOBILE_MEMBER_RESULT_DOMAIN_TEST = "lab2-money.newsgroup.example/api/v1/member/isLogin";
    private static final String EDN_MEMBER_RESULT_DOMAIN_TEST = "lab2-money.newsgroup.example/member/resultforapp";
    /**
     * These static flags are passed as the boolean argument of the MemberApiConnection URL
     * builders, through isOldOfficial or the getters. When the edn flag is false, the HTTP auth
     * handler answers challenges with fixed credentials.
     */
    private static boolean EDN_MEMBER_IS_OFFICIAL = true;
    private static boolean NEWS_MEMBER_IS_OFFICIAL = true;
    private static boolean READING_MEMBER_IS_OFFICIAL = true;
    private String NEWS_MEMBER_LOGIN_URL = "https://umapi.newsgroup.example/member/login.jsp?app=y";
    private String NEWS_MEMBER_LOGIN_TEST_URL = "https://member.newsgroup.example/member/login.jsp?app=y";
    /**
     * When true, native mode shows a test button, and loginResult accepts any body and shows it in
     * a confirm dialog before it is processed.
     */
    private boolean IS_JAVA_LOGIN_RESULT = false;
    /**
     * Set by openTestRemoveBindingBtn. Native mode then shows a button that loads the
     * remove-binding URL.
     */
    private boolean IS_REMOVE_BINDING_BTN = false;
    private static final String LOGIN_FROM_UDN = "udn";
    private static final String LOGIN_FROM_FB = "fb";
    private static final String LOGIN_FROM_GOOGLE = "google";
    /**
     * Set together with IS_OLD by setMemberIsOldOfficial. onCreateView copies this value into the
     * news flag or the edn flag, depending on the site name.
     */
    private static boolean OLD_MEMBER_IS_OFFICIAL = true;
    /**
     * Static and only ever set to true in this class, so once one instance calls
     * setMemberIsOldOfficial, every later instance also applies the copy.
     */
    private static boolean IS_OLD = false;
    private static boolean IS_ACTION_BAR_ENABLE = false;
    /**
     * Suffix appended to the edn login URL in initUrl. setWebUrlValue stores it with a leading
     * "&", or as empty.
     */
    private String EDN_MEMBER_LOGIN_URL_VALUE = "";
    /**
     * Records which login path the user took. The *LoginToWeb methods set it, and loginResult
     * reads it to choose the cookie URL and the WebMemberFrom tag. It starts as udn.
     */
    private String loginFrom = LOGIN_FROM_UDN;
    private int pageType = PAGE_UDN;

    private static final String TAG = "Fragment_WebMember";
    /**
     * Stores the arguments that onCreateView reads: "siteName" drives URL choice and
     * "GA_TrackerID" drives analytics.
     */
    public static Fragment_WebMember newInstance(String site_name, String pageView, String GATrackerID) {
        Fragment_WebMember fragmentFirst = new Fragment_WebMember();
        Bundle bundle = new Bundle();
        bundle.putString("siteName", site_name);
        bundle.putString("pageView", pageView);
        bundle.putString("GA_TrackerID", GATrackerID);
        fragmentFirst.setArguments(bundle);
        return fragmentFirst;
    }
    /**
     * Same as the three-argument factory, plus two extra bundle entries.
     */
    public static Fragment_WebMember newInstance(String site_name, String pageView, String GATrackerID, String subId, String articleId) {
        Fragment_WebMember fragmentFirst = new Fragment_WebMember();
        Bundle bundle = new Bundle();
        bundle.putString("siteName", site_name);
        bundle.putString("pageView", pageView);
        bundle.putString("GA_TrackerID", GATrackerID);
        bundle.putString("subcategoryid", subId);
        bundle.putString("articleid", articleId);
        fragmentFirst.setArguments(bundle); //這邊要記得 用setArguments把bundle屬性束綁到這個fragment!!
        return fragmentFirst;
    }

    public Fragment_WebMember() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_website, container, false);
        if(getArguments() != null){
            siteName = getArguments().getString("siteName");
            if (IS_OLD) {
                // The four news-family sites take the old value into the news flag and
                // app_money_edn takes it into the edn flag; any other site name leaves both flags
                // unchanged.
                if (siteName.equals("app_udnnews") || siteName.equals("app_ccstore") || siteName.equals("app_reading") || siteName.equals("app_jinfm")) {
                    NEWS_MEMBER_IS_OFFICIAL = OLD_MEMBER_IS_OFFICIAL;
                } else if (siteName.equals("app_money_edn")) {
                    EDN_MEMBER_IS_OFFICIAL = OLD_MEMBER_IS_OFFICIAL;
                }
            }
            initUrl(siteName);
        }
        // WebView 設定
        initWebView(rootView);
        if (IS_NATIVE_MODE_ENABLE) {
            initNativeModeView(rootView);
        }
        if(IS_ACTION_BAR_ENABLE) {
            initActionBar(rootView);
        }
        if(getArguments() != null) {
            GATools.setTrackingId(getArguments().getString("GA_TrackerID"));
            GATools.sendScreenTracker(getActivity(), getString(R.string.google_analytics_page_view));
            settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);
            currentAccount = settings.getString("currentWebAccount", null);
            // In native mode nothing loads here; the page is loaded only when one of the login
            // buttons is pressed.
            if (!IS_NATIVE_MODE_ENABLE) {
                loadWebsite(true);
            }
        }
        return rootView;
    }

    String siteName;

    /**
     * Chooses the login URL builder by site name. For app_money_edn with setWebUrlValue("x=1"),
     * the result is the builder's URL followed by "&x=1". Any site name not listed leaves
     * member_url null.
     */
    private void initUrl(String siteName) {
        if(siteName.equals("app_money_edn")){
            member_url = MemberApiConnection.EDN_MEMBER_LOGIN_URL(isEdnMemberIsOfficial()) + getWebUrlValue();
        }else if(siteName.equals("app_udnnews")){
            member_url = MemberApiConnection.NEWS_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isNewsMemberIsOfficial());
        }else if(siteName.equals("app_reading")){
            member_url = MemberApiConnection.BOOK_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isNewsMemberIsOfficial());
        }else if(siteName.equals("app_ccstore")){
            member_url = MemberApiConnection.CCSTORE_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isNewsMemberIsOfficial());
        }else if(siteName.equals("app_jinfm")){
            member_url = MemberApiConnection.JINFM_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isNewsMemberIsOfficial(), GO_UDN_LOGIN_PAGE);
        }
        Log.d(TAG, "initUrl member_url : " + member_url);
    }

    private String getWebUrlValue() {
        return EDN_MEMBER_LOGIN_URL_VALUE;
    }

    /**
     * Only PAGE_GOOGLE triggers work here; every other pageType value does nothing.
     */
    private void initHandler() {
        if (pageType == PAGE_GOOGLE) {
            googleLoginToWeb();
        }
    }

    /**
     * Swaps the WebView area for the native button panel; each button later slides the web area
     * back in and loads its provider's URL.
     */
    private void initNativeModeView(View rootView) {
        Log.d(TAG, "initNativeModeView: ");
        nativeLayout = rootView.findViewById(R.id.member_webview_native_layout);
        webOutsideLayout = rootView.findViewById(R.id.member_webciew_layout);

        nativeUdnLoginBtn = rootView.findViewById(R.id.member_webview_native_udn_login);
        nativeFbLoginBtn = rootView.findViewById(R.id.member_webview_native_fb_login);
        nativeGoogleLoginBtn = rootView.findViewById(R.id.member_webview_native_google_login);

        nativeLayout.setVisibility(View.VISIBLE);
        webOutsideLayout.setVisibility(View.GONE);

        // The news-family sites keep all three buttons; only app_money_edn loses the Google
        // button. The enable flags checked below can hide more.
        if (siteName.equals("app_udnnews") || siteName.equals("app_ccstore") || siteName.equals("app_reading") || siteName.equals("app_jinfm")) {
        } else if (siteName.equals("app_money_edn")) {
            nativeGoogleLoginBtn.setVisibility(View.GONE);
        }
        nativeUdnLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                udnLoginToWeb();
            }
        });
        nativeFbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbLoginToWeb();
            }
        });
        nativeGoogleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLoginToWeb();
            }
        });
        if (!IS_NATVIE_FB_ENABLE) {
            nativeFbLoginBtn.setVisibility(View.GONE);
        }
        if (!IS_NATVIE_GOOGLE_ENABLE) {
            nativeGoogleLoginBtn.setVisibility(View.GONE);
        }

        if (IS_JAVA_LOGIN_RESULT) {
            testResultBtn = rootView.findViewById(R.id.test_btn);
            testResultBtn.setVisibility(View.VISIBLE);
            testResultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testLoginResultWeb("file:///android_asset/index_test.html");
                }
            });
        }
        if (IS_REMOVE_BINDING_BTN) {
            testRemoveBindingBtn = rootView.findViewById(R.id.remove_binding_btn);
            testRemoveBindingBtn.setVisibility(View.VISIBLE);
            testRemoveBindingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testLoginResultWeb(MemberApiConnection.NEWS_REMOVE_BINDING_URL(isOldOfficial(siteName)));
                }
            });
        }
    }

    /**
     * Shows the top bar, whose close button reaches memberBarCloseClick.
     */
    private void initActionBar(View rootView) {
        member_page_bar_layout = rootView.findViewById(R.id.member_page_bar_layout);
        member_page_bar_layout.setVisibility(View.VISIBLE);

        member_page_bar_close_btn = rootView.findViewById(R.id.member_page_bar_close_btn);

        member_page_bar_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberBarCloseClick();
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(View rootView) {
        memberWebView = rootView.findViewById(R.id.member_webview);
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are accepted so that login cookies set by other domains during the
        // redirect chain are kept and can be read back later.
        cookieManager.setAcceptThirdPartyCookies(Fragment_WebMember.this.memberWebView, true);

        memberWebView.getSettings().setJavaScriptEnabled(true); //允許Javascript執行
        // 啟用 DOM Storage
        memberWebView.getSettings().setDomStorageEnabled(true);
        // 將圖片調整到適合webview的大小
        memberWebView.getSettings().setLoadWithOverviewMode(true);
        // 允許 file:// 頁面存取任何來源
        memberWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // 設置 UserAgent
        memberWebView.getSettings().setUserAgentString(USER_AGENT);

        memberWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "consoleMessage.message(): "+consoleMessage.message());
                // Results are taken only while the WebView is on the login site's domain; anything
                // else is passed on untouched.
                if (!isLoginSitePage(memberWebView.getUrl())) {
                    return super.onConsoleMessage(consoleMessage);
                }
                try {
                    if(consoleMessage.message().startsWith("UdnLoginResult@")){
                        // The cookie string is read from the result page's URL by default. In
                        // native mode it is read from a site-specific URL instead: the news finish
                        // URL for news-family sites, or the edn login URL for app_money_edn.
                        String fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.MEMBER_UDN_LOGIN_RESULT(isOldOfficial(siteName)));
                        if (IS_NATIVE_MODE_ENABLE) {
                            if (siteName.equals("app_udnnews") || siteName.equals("app_ccstore") || siteName.equals("app_reading") || siteName.equals("app_jinfm")) {
                                fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_FINISH_URL(isOldOfficial(siteName)));
                            } else if (siteName.equals("app_money_edn")) {
                                fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.EDN_MEMBER_LOGIN_URL(isOldOfficial(siteName)));
                            }
                        }
                        WebMemberData memberData = getMemberData(consoleMessage.message().replace("UdnLoginResult@", ""), fd_result_cookie);
                        if(memberData != null) {
                            if (memberData.getBindingMember() != null) {
                                // A bindingMember of "N" means the account still needs Facebook
                                // binding. The WebView is made visible again and sent to the
                                // Facebook result page, with "?app=y&iab=y&site=" and the site
                                // name appended. For example, app_udnnews gives the suffix
                                // "?app=y&iab=y&site=app_udnnews".
                                if (memberData.getBindingMember().equals("N")) {
                                    memberWebView.setVisibility(View.VISIBLE);
                                    memberWebView.loadUrl(MemberApiConnection.FACEBOOK_LOGIN_RESULT(isOldOfficial(siteName)) + "?app=y&iab=y&site=" + Fragment_WebMember.this.siteName);
                                } else {
                                    memberData.setFrom(WebMemberData.WebMemberFrom.UDN);
                                    showAlertDialog(memberData.getStatus(), memberData.getMessage(), memberData);
                                }
                            } else {
                                memberData.setFrom(WebMemberData.WebMemberFrom.UDN);
                                showAlertDialog(memberData.getStatus(), memberData.getMessage(), memberData);
                            }
                        }
                    } else if (consoleMessage.message().startsWith("FacebookActiveResult@")) {
                        String fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.MEMBER_UDN_LOGIN_RESULT(isOldOfficial(siteName)));
                        if (IS_NATIVE_MODE_ENABLE) {
                            if (siteName.equals("app_udnnews") || siteName.equals("app_ccstore") || siteName.equals("app_reading") || siteName.equals("app_jinfm")) {
                                fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_FINISH_URL(isOldOfficial(siteName)));
                            } else if (siteName.equals("app_money_edn")) {
                                fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.EDN_NATIVE_MODE_FB_MEMBER_LOGIN_URL(isOldOfficial(siteName)));
                            }
                        }
                        // The prefix is stripped so that getMemberData receives only the JSON
                        // text.
                        WebMemberData memberData = getMemberData(consoleMessage.message().replace("FacebookActiveResult@", ""), fd_result_cookie);
                        if(memberData != null){
                            memberData.setFrom(WebMemberData.WebMemberFrom.FB);
                            showAlertDialog(memberData.getStatus(), memberData.getMessage(), memberData);
                        }
                    }
                } catch (Exception e) {
                    // A JSONException from getMemberData, or any other failure, ends here and
                    // reports a failed login with a null status.
                    e.printStackTrace();
                    if (mLoginListener != null) {
                        mLoginListener.onLoginFailed(null);
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        memberWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d(TAG, "onLoadResource url: "+url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished url: "+url);
                if(url.equals(MemberApiConnection.MEMBER_UDN_LOGIN_RESULT(isOldOfficial(siteName))) ||
                        url.equals(MemberApiConnection.FACEBOOK_LOGIN_RESULT(isOldOfficial(siteName))) ||
                        url.startsWith(MemberApiConnection.FACEBOOK_ACTIVE_UDN_ACCOUNT(isOldOfficial(siteName))) ||
                        url.startsWith(MemberApiConnection.FACEBOOK_ACTIVE_OTHERS_ACCOUNT(isOldOfficial(siteName))) ||
                        url.startsWith(MemberApiConnection.FACEBOOK_ACTIVE_ACCOUNT(isOldOfficial(siteName)))
                ){
                    if(!url.equals(MemberApiConnection.MEMBER_UDN_LOGIN_RESULT(isOldOfficial(siteName)))){
                        if(!url.equals(MemberApiConnection.FACEBOOK_LOGIN_RESULT(isOldOfficial(siteName)))){
                            if(!url.startsWith(MemberApiConnection.FACEBOOK_ACTIVE_OTHERS_ACCOUNT(isOldOfficial(siteName)))){
                                view.setVisibility(View.INVISIBLE);
                            }
                            Log.d(TAG, "onPageFinished old FacebookActiveResult build innertext");
                            view.loadUrl( "javascript:try{console.log('FacebookActiveResult@' + document.body.innerText);}catch(e){console.log('FacebookActiveResult innerText error');}");
                        }else {
                            view.setVisibility(View.INVISIBLE);
                            Log.d(TAG, "onPageFinished old UdnLoginResult build innertext");
                            view.loadUrl( "javascript:try{console.log('UdnLoginResult@' + document.body.innerText);}catch(e){console.log('GoogleActiveResult innerText error');}");
                        }

                    }else{
                        view.setVisibility(View.INVISIBLE);
                        Log.d(TAG, "onPageFinished old UdnLoginResult build innertext");
                        view.loadUrl( "javascript:try{console.log('UdnLoginResult@' + document.body.innerText);}catch(e){console.log('GoogleActiveResult innerText error');}");
                    }
                }
                // This check is separate rather than an else, so the native finish page is also
                // reported, with the Facebook prefix. A URL that matches both checks gets both
                // scripts.
                if (url.startsWith(MemberApiConnection.NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_FINISH_URL(isOldOfficial(siteName)))) {
                    view.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "onPageFinished FacebookActiveResult build innertext");
                    view.loadUrl( "javascript:try{console.log('FacebookActiveResult@' + document.body.innerText);}catch(e){console.log('FacebookActiveResult innerText error');}");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "---------------------------------------------------------");
                Log.d(TAG, "onPageStarted url: "+url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                if(!isEdnMemberIsOfficial()) {
                    handler.proceed("mobile", "YOUR_HTTP_AUTH_PASSWORD");
                }else{
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError error: "+error.toString());
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Log.d(TAG, "shouldOverrideUrlLoading url: "+ s);
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading request url: "+ request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Page scripts reach MyJavaInterface under this name, for example by calling
        // AndroidEDNFunction.loginResult(body).
        memberWebView.addJavascriptInterface(new MyJavaInterface(), "AndroidEDNFunction");
    }

    /**
     * Marks the login as Facebook and slides the web area in. Only app_udnnews and app_money_edn
     * have Facebook URLs; other sites pass "", which loadWebsite replaces with member_url.
     */
    private void fbLoginToWeb() {
        Log.d(TAG, "fbLoginToWeb: ");
        loginFrom = LOGIN_FROM_FB;
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_from_bottom);
        webOutsideLayout.startAnimation(mAnimation);
        webOutsideLayout.setVisibility(View.VISIBLE);
        loadWebsite(true, siteName.equals("app_udnnews") ? MemberApiConnection.NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : siteName.equals("app_money_edn") ? MemberApiConnection.EDN_NATIVE_MODE_FB_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : "");
    }

    /**
     * The tag "test" matches none of the three login constants. loginResult therefore uses an
     * empty cookie for news-family sites and the edn login cookie for app_money_edn, and it sets
     * no WebMemberFrom.
     */
    private void testLoginResultWeb(String url) {
        Log.d(TAG, "fbLoginToWeb: ");
        loginFrom = "test";
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_from_bottom);
        webOutsideLayout.startAnimation(mAnimation);
        webOutsideLayout.setVisibility(View.VISIBLE);
        loadWebsite(true, url);
    }

    /**
     * Picks the udn login URL for each of the five known sites; any other name gets "", meaning
     * member_url.
     */
    private void udnLoginToWeb() {
        Log.d(TAG, "udnLoginToWeb: ");
        loginFrom = LOGIN_FROM_UDN;
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_from_bottom);
        webOutsideLayout.startAnimation(mAnimation);
        webOutsideLayout.setVisibility(View.VISIBLE);

        loadWebsite(true, siteName.equals("app_udnnews") ? MemberApiConnection.NEWS_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : siteName.equals("app_reading") ? MemberApiConnection.BOOK_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : siteName.equals("app_ccstore") ? MemberApiConnection.CCSTORE_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : siteName.equals("app_jinfm") ? MemberApiConnection.JINFM_NATIVE_MODE_UDN_MEMBER_LOGIN_URL(isOldOfficial(siteName), GO_UDN_LOGIN_PAGE) : siteName.equals("app_money_edn") ? MemberApiConnection.EDN_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : "");
    }

    /**
     * For PAGE_GOOGLE, when called from onActivityCreated, loginFrom and the layout are left as
     * they are and only the load runs. This replaces the load that onCreateView started when
     * native mode is off.
     */
    private void googleLoginToWeb() {
        Log.d(TAG, "googleLoginToWeb: ");
        if (pageType != Fragment_WebMember.PAGE_GOOGLE) {
            loginFrom = LOGIN_FROM_GOOGLE;
            Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_from_bottom);
            webOutsideLayout.startAnimation(mAnimation);
            webOutsideLayout.setVisibility(View.VISIBLE);
        }
        loadWebsite(true, siteName.equals("app_udnnews") ? MemberApiConnection.NEWS_NATIVE_MODE_GOOGLE_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : siteName.equals("app_money_edn") ? MemberApiConnection.EDN_NATIVE_MODE_GOOGLE_MEMBER_LOGIN_URL(isOldOfficial(siteName)) : "");
    }

    /**
     * Returns null for null, empty or non-"{" text, and also when the "status" key is missing.
     * Malformed JSON throws JSONException to the caller. Status "200" builds a full record with
     * cookie fields from getCookie; any other status, such as {"status":"401","message":"m"},
     * builds a record with only status and message.
     */
    private WebMemberData getMemberData(String json, String cookie_result) throws JSONException {
        Log.d(TAG, "getMemberData result: "+json);
        if(json == null || json.length() == 0 || !json.startsWith("{")) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        if(object.has("status")) {
            String status = object.getString("status");
            if (status.equals("200")) {
                // The "from" key, when present, takes the place of token_for_business; optString
                // with a null default leaves the value null when neither key is present.
                String tokenBusiness = object.has("from") ? object.optString("from", null) : object.optString("token_for_business", null);
                return new WebMemberData(object.optString("status", null), object.optString("message", null), object.optString("account", null), getCookie(cookie_result, "um2"), getCookie(cookie_result, "udnmember"), cookie_result, object.optString("email", null), object.optString("bindingMember", null), object.optString("activeService", null), tokenBusiness, getCookie(cookie_result, "fg_avatar"), getCookie(cookie_result, "fg_user"));
            } else {
                return new WebMemberData(object.optString("status", null), object.optString("message", null));
            }
        }
        return null;
    }

    private void showAlertDialog(final String status, String alertMessage, final WebMemberData memberData){

        Log.d(TAG, "showAlertDialog~");
        if(siteName.equals("app_udnnews") || siteName.equals("app_money_edn") || siteName.equals("app_reading") || siteName.equals("app_jinfm")){
            onLogin(status, memberData);
        }else {
            if (status != null && status.equals(PublicVariable.udn_loginStatus_Success)) {
                if (alertMessage == null || alertMessage.length() <= 0) {
                    alertMessage = getString(R.string.member_udn_login_dialog_result_success);
                }
            } else {
                // A failure with message "m" and status "s" shows "m\nStatus: s"; a failure
                // without a message shows the stock failure text.
                if (alertMessage != null && alertMessage.length() > 0) {
                    alertMessage = alertMessage + "\nStatus: " + status;
                } else {
                    alertMessage = getString(R.string.member_udn_login_dialog_result_failed);
                }
            }
            // Skipped when the fragment is detached, so onLogin is then never reached for these
            // sites. runOnUiThread runs at once when the caller is already on the UI thread.
            if (isAdded()) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                final String finalAlertMessage = alertMessage;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.member_udn_login_dialog_title)
                                .setMessage(finalAlertMessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        onLogin(status, memberData);
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    /**
     * On success, stores the account and cookies in preferences, saves the database row, and then
     * calls onLoginSuccess. On failure, reloads member_url with cleared cookies and passes the raw
     * status to onLoginFailed. The status is compared with PublicVariable.udn_loginStatus_Success.
     */
    private void onLogin(String status, WebMemberData memberData) {
        if (status != null && status.equals(PublicVariable.udn_loginStatus_Success)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("currentWebAccount", memberData.getAccount());
            editor.putString("currentWebCookies", memberData.getCookies());
            // The cookie set is written only when present, so an older "currentWebCookieSet" value
            // stays in place otherwise.
            if (memberData.getCookieSet() != null)
                editor.putStringSet("currentWebCookieSet", memberData.getCookieSet());
            editor.apply();
            saveMemberData(memberData);
            if (mLoginListener != null) {
                mLoginListener.onLoginSuccess(memberData);
            }
        } else {
            loadWebsite(true);
            if (mLoginListener != null) {
                mLoginListener.onLoginFailed(status);
            }
        }
    }

    private void saveMemberData(WebMemberData memberData) {
        // Records with a business token go to the Facebook table, with the token and source joined
        // by ":". For example, token "abc" from FB is stored as "abc:FB". Records with no token go
        // to the udn table. A missing source is stored as "".
        if(isAdded() && memberData != null) {
            WebMemberDBHelper dbHelper = new WebMemberDBHelper(getActivity());
            String from = memberData.getFrom() != null ? memberData.getFrom().name() : "";
            if (memberData.getTokenBusiness() != null) {
                dbHelper.insertFacebookUser(memberData.getAccount(), memberData.getTokenBusiness() + ":" + from, null, memberData.getBindingMember(), null, memberData.getCookies(),
                        memberData.getUm2(), memberData.getActiveService(),
                        memberData.getAvatar(), memberData.getEmail(), memberData.getName(), memberData.getStatus(), memberData.getMessage(), from);
            } else {
                dbHelper.insertUdnUser(memberData.getAccount(), memberData.getEmail(), memberData.getActiveService(),
                        memberData.getCookies(), memberData.getUm2(), memberData.getStatus(), memberData.getMessage(), from);
            }
        }
    }

    /**
     * An empty URL makes the two-argument form use member_url.
     */
    private void loadWebsite(boolean clearCache) {
        loadWebsite(clearCache, "");
    }
    /**
     * Resets the preference flag "UDN_WEBLOGIN_STATUS" to false, clears cookies and cache,
     * optionally plants the jinfm cookie, then loads the URL with a timestamp query added. The
     * preference step has its own try, so a detached fragment (null activity) does not stop the
     * load.
     */
    private void loadWebsite(boolean clearCache, String url) {
        try {
            settings = getActivity().getSharedPreferences("udnAccountData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("UDN_WEBLOGIN_STATUS", false);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
        try{
            Log.d(TAG, "20250807 jinfm 客製化前往 udn 登入頁 UDN_LOGIN_COOKIE : " + (UDN_LOGIN_COOKIE == null || UDN_LOGIN_COOKIE.isEmpty() ? "(none)" : "(set)"));
            if (url.isEmpty()) {
                url = member_url;
            }
            Uri uri = Uri.parse(url);
            String cookieKey = uri.getHost();
            // The origin is built as scheme plus host, without path or query. It is the target for
            // the planted cookie.
            String domain = uri.getScheme() + "://" + uri.getHost();
            if(clearCache){
                CookieManager.getInstance().removeAllCookies(null);
            }
            //清除WebView Session Cookie的部分
            CookieSyncManager.createInstance(getContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();

            memberWebView.clearCache(true);
            memberWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            memberWebView.setVisibility(View.VISIBLE);

            // 若有登入 cookie 且需前往登入頁，在載入前先設定登入 cookie
            try {
                // The cookie is set after the clearing above so that it survives into the load.
                // Max-Age=180 makes it expire three minutes later.
                if (UDN_LOGIN_COOKIE != null && !UDN_LOGIN_COOKIE.isEmpty()) {
                    if (GO_UDN_LOGIN_PAGE) {
                        String cookieStr = "jinfm=" + UDN_LOGIN_COOKIE + "; Path=/; Secure; SameSite=Strict; Max-Age=180";

                        CookieManager cookieManager = CookieManager.getInstance();
                        // ✅ 先確保接受Cookies
                        cookieManager.setAcceptCookie(true);
                        // 允許跨來源Cookies
                        cookieManager.setAcceptThirdPartyCookies(memberWebView, true);

                        // ✅ 設定Cookie
                        cookieManager.setCookie(domain, cookieStr);

                        // ✅ 強制同步
                        cookieManager.flush();

                        // ✅ Log檢查
                        String checkCookie = cookieManager.getCookie(domain);
                        if (checkCookie != null && checkCookie.contains("jinfm")) {
                            Log.d(TAG, "20250807 jinfm 客製化前往 udn 登入頁 Cookie 設定成功");
                        } else {
                            Log.w(TAG, "20250807 jinfm 客製化前往 udn 登入頁 ⚠ Cookie 設定失敗");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A URL that already has "?" gets "&timestamptest=" plus the 14-digit time; any other
            // URL gets "?timestamptest=" instead. The changing value keeps caches from serving an
            // old page.
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(new Date());
            String urlTimestamp = "";
            if(url.contains("?")){
                urlTimestamp = url + "&timestamptest="+timestamp;
            }else{
                urlTimestamp = url + "?timestamptest="+timestamp;
            }
            Log.d(TAG, "member_url: "+urlTimestamp);
            //WebView載入登入畫面
            memberWebView.loadUrl(urlTimestamp);
        }catch (Exception e){
            // Any failure here, including a null URL when initUrl matched no site, is only logged,
            // and nothing is loaded.
            e.printStackTrace();
        }
    }

    /*
    從 cookie 字串中取出指定名稱的值
     */
    public String getCookie(String httpCookie, String cookieName) {
        // Removes every space (including spaces inside values), splits on ";", and returns the
        // first pair that starts with the name plus "=". For example, "a=1; um2=xyz" with "um2"
        // gives "xyz", while "um22=q" would not match. Returns null when the input is null or the
        // name is absent.
        String cookieValue = null;
        if (httpCookie == null) {
            return null;
        }
        String[] cookiePairs = httpCookie.replace(" ","").split(";");
        for (String cookie : cookiePairs) {
            if (cookie.startsWith(cookieName + "=")) {
                cookieValue = cookie.substring(cookieName.length() + 1);
                break;
            }
        }
        // fg_avatar values have double quotes stripped, so "\"p\"" becomes "p".
        if (cookieValue != null && cookieName.equals("fg_avatar")) {
            cookieValue = cookieValue.replace("\"", "");
        }
        return cookieValue;
    }

    /**
     * onLoginSuccess is called after preferences and the database are written. onLoginFailed gets
     * the server's status, or null when the result could not be parsed.
     */
    public interface LoginStatusListener {
        void onLoginSuccess(WebMemberData memberData);
        void onLoginFailed(String statusCode);
    }
    private LoginStatusListener mLoginListener;

    /**
     * This and the setters below return the fragment so that calls can be chained. Most must run
     * before onCreateView, because the flags are read there.
     */
    public Fragment_WebMember setLoginListener(LoginStatusListener listener) {
        mLoginListener = listener;
        return this;
    }

    /**
     * Has effect only if set before onActivityCreated runs initHandler.
     */
    public Fragment_WebMember setPageType(int type) {
        pageType = type;
        return this;
    }

    public Fragment_WebMember setWebUrlValue(String type) {
        // Calling this with null throws a NullPointerException. Must run before onCreateView,
        // because initUrl reads the value there.
        if (type.equals("")) {
            EDN_MEMBER_LOGIN_URL_VALUE = "";
        } else {
            EDN_MEMBER_LOGIN_URL_VALUE = "&" + type;
        }
        return this;
    }

    public Fragment_WebMember setEdnMemberIsOfficial(boolean isOfficial) {
        EDN_MEMBER_IS_OFFICIAL = isOfficial;
        return this;
    }

    public Fragment_WebMember setNewsMemberIsOfficial(boolean isOfficial) {
        NEWS_MEMBER_IS_OFFICIAL = isOfficial;
        return this;
    }

    public Fragment_WebMember setReadingMemberIsOfficial(boolean isOfficial) {
        READING_MEMBER_IS_OFFICIAL = isOfficial;
        return this;
    }

    public boolean isEdnMemberIsOfficial() {
        return EDN_MEMBER_IS_OFFICIAL;
    }

    public boolean isNewsMemberIsOfficial() {
        return NEWS_MEMBER_IS_OFFICIAL;
    }

    /**
     * Maps a site name to the official flag used in its URL builders: the news flag for the four
     * news-family sites, the edn flag for app_money_edn, and true for any other name.
     */
    public boolean isOldOfficial(String siteName){
        if(siteName.equals("app_udnnews") || siteName.equals("app_ccstore") || siteName.equals("app_reading") || siteName.equals("app_jinfm")){
            return NEWS_MEMBER_IS_OFFICIAL;
        }else if(siteName.equals("app_money_edn")){
            return EDN_MEMBER_IS_OFFICIAL;
        }else{
            return true;
        }
    }

    public boolean isReadingMemberIsOfficial() {
        return READING_MEMBER_IS_OFFICIAL;
    }

    public Fragment_WebMember setUDN_LOGIN_PHONE(String phone) {
        UDN_LOGIN_PHONE = phone;
        return this;
    }

    public Fragment_WebMember setUDN_LOGIN_EMAIL(String email) {
        UDN_LOGIN_EMAIL = email;
        return this;
    }

    public Fragment_WebMember setUDN_LOGIN_COOKIE(String cookie) {
        UDN_LOGIN_COOKIE = cookie;
        return this;
    }

    /**
     * Read in initUrl, udnLoginToWeb and loadWebsite, so changing it after the view is created
     * affects only later loads.
     */
    public Fragment_WebMember setGO_UDN_LOGIN_PAGE(Boolean goUdnLoginPage) {
        GO_UDN_LOGIN_PAGE = goUdnLoginPage;
        return this;
    }

    public Fragment_WebMember setNativeModeEnable(boolean isNativeModeEnable) {
        IS_NATIVE_MODE_ENABLE = isNativeModeEnable;
        return this;
    }

    public Fragment_WebMember setActionEnable(boolean isActionEnable) {
        IS_ACTION_BAR_ENABLE = isActionEnable;
        return this;
    }

    private void memberBarCloseClick() {
        // Closes only when the host activity is a MemberListActivity; under any other host the
        // button does nothing.
        if(IS_ACTION_BAR_ENABLE) {
            if (getActivity() instanceof MemberListActivity){
                MemberListActivity memberListActivity = (MemberListActivity) getActivity();
                memberListActivity.close();
            }
        }
    }

    public Fragment_WebMember setNativeFBEnable(boolean isNativeFBEnable) {
        IS_NATVIE_FB_ENABLE = isNativeFBEnable;
        return this;
    }

    public Fragment_WebMember setNativeGoogleEnable(boolean isNativeGoogleEnable) {
        IS_NATVIE_GOOGLE_ENABLE = isNativeGoogleEnable;
        return this;
    }

    /**
     * Takes effect in onCreateView. Because IS_OLD is static, the copy then also happens for every
     * later instance.
     */
    public Fragment_WebMember setMemberIsOldOfficial(boolean member_is_old_official) {
        OLD_MEMBER_IS_OFFICIAL = member_is_old_official;
        IS_OLD = true;
        return this;
    }

    /**
     * Read only by initNativeModeView, so it matters only in native mode and before the view is
     * created.
     */
    public Fragment_WebMember openTestRemoveBindingBtn(boolean isRemoveBinding) {
        IS_REMOVE_BINDING_BTN = isRemoveBinding;
        return this;
    }


    /**
     * A login result is taken only from a page of the login site's own domains: those of the login
     * page and of the member site's result page, each its host less the first label (e.g.
     * member-portal.example for api.member-portal.example).
     */
    private boolean isLoginSitePage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        String resultPage = siteName == null ? null : MemberApiConnection.MEMBER_UDN_LOGIN_RESULT(isOldOfficial(siteName));
        for (String site : new String[]{member_url, resultPage}) {
            String siteHost = site == null ? null : Uri.parse(site).getHost();
            // The text after the first dot is kept, so "api.member-portal.example" gives
            // "member-portal.example". A host with no dot gives indexOf of -1 plus 1, which is 0,
            // so the whole host is kept.
            String domain = siteHost == null ? null : siteHost.substring(siteHost.indexOf('.') + 1);
            // Matching is either exact or on a dot-separated suffix, so
            // "evilmember-portal.example" does not pass for "member-portal.example".
            if (host != null && domain != null && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    public class MyJavaInterface{

        @JavascriptInterface
        public void loginResult(final String body){
            Log.d(TAG, "loginResult body: " + body);
            // Outside test mode, the body must at least start with "{" and end with "}"; anything
            // else is ignored without notifying the listener.
            if( (body.startsWith("{") && body.endsWith("}")) || IS_JAVA_LOGIN_RESULT ) {
                final String fd_result_cookie;
                // The cookie source depends on the site family and on which login path the user
                // took. An edn Google login, and any site outside the five, get an empty cookie
                // string.
                if (siteName.equals("app_udnnews") || siteName.equals("app_ccstore") || siteName.equals("app_reading") || siteName.equals("app_jinfm")) {
                    // UDN
                    if (loginFrom.equals(LOGIN_FROM_UDN)) {
                        fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_FINISH_URL(isOldOfficial(siteName)));
                    // FB
                    } else if (loginFrom.equals(LOGIN_FROM_FB)) {
                        fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.NEWS_NATIVE_MODE_FB_MEMBER_LOGIN_URL(isOldOfficial(siteName)));
                    // GOOGLE
                    } else if (loginFrom.equals(LOGIN_FROM_GOOGLE)) {
                        fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.NEWS_NATIVE_MODE_GOOGLE_MEMBER_LOGIN_URL(isOldOfficial(siteName)));
                    } else {
                        fd_result_cookie = "";
                    }

                } else if (siteName.equals("app_money_edn")) {
                    // FB
                    if (loginFrom.equals(LOGIN_FROM_FB)) {
                        fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.EDN_NATIVE_MODE_FB_MEMBER_LOGIN_URL(isOldOfficial(siteName)));
                    // GOOGLE
                    } else if (loginFrom.equals(LOGIN_FROM_GOOGLE)) {
                        fd_result_cookie = "";
                    } else {
                        fd_result_cookie = CookieManager.getInstance().getCookie(MemberApiConnection.EDN_MEMBER_LOGIN_URL(isEdnMemberIsOfficial()));
                    }
                } else {
                    fd_result_cookie = "";
                }

                Log.d(TAG, "loginResult cookies: " + (fd_result_cookie == null || fd_result_cookie.isEmpty() ? "(none)" : "(set)"));
                String message = "log:\n" + body + "\nCookie: " + fd_result_cookie;

                if(IS_JAVA_LOGIN_RESULT){
                    // Test mode shows the raw body and cookie in a dialog, and processes them only
                    // after confirmation. A JSONException here is only logged and the listener is
                    // not told.
                    new AlertDialog.Builder(getContext())
                            .setMessage(message)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        WebMemberData memberData = getMemberData(body, fd_result_cookie);

                                        if(memberData != null) {
                                            if (loginFrom.equals(LOGIN_FROM_UDN)) {
                                                memberData.setFrom(WebMemberData.WebMemberFrom.UDN);
                                            } else if (loginFrom.equals(LOGIN_FROM_FB)) {
                                                memberData.setFrom(WebMemberData.WebMemberFrom.FB);
                                            } else if (loginFrom.equals(LOGIN_FROM_GOOGLE)) {
                                                memberData.setFrom(WebMemberData.WebMemberFrom.GOOGLE);
                                            }
                                            showAlertDialog(memberData.getStatus(), memberData.getMessage(), memberData);
                                        }
                                    } catch (JSONException e) {
                                        Log.d(TAG, "loginResult error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Posting moves the work to the UI thread, where getUrl and the dialogs may be
                    // used. The domain check is repeated there, so bodies sent from pages outside
                    // the login site are dropped.
                    memberWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isLoginSitePage(memberWebView.getUrl())) {
                                return;
                            }
                            try {
                                WebMemberData memberData = getMemberData(body, fd_result_cookie);

                                if(memberData != null) {
                                    if (loginFrom.equals(LOGIN_FROM_UDN)) {
                                        memberData.setFrom(WebMemberData.WebMemberFrom.UDN);
                                    } else if (loginFrom.equals(LOGIN_FROM_FB)) {
                                        memberData.setFrom(WebMemberData.WebMemberFrom.FB);
                                    } else if (loginFrom.equals(LOGIN_FROM_GOOGLE)) {
                                        memberData.setFrom(WebMemberData.WebMemberFrom.GOOGLE);
                                    }
                                    showAlertDialog(memberData.getStatus(), memberData.getMessage(), memberData);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON reports a failed login with a null status, the
                                // same as the console path.
                                Log.d(TAG, "loginResult error: " + e.getMessage());
                                e.printStackTrace();
                                if (mLoginListener != null) {
                                    mLoginListener.onLoginFailed(null);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
