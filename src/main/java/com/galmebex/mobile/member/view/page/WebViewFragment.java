/*
 * Shows a web page in a WebView and passes a token read from a cookie to a registered listener.
 * newInstance stores the URL, uid and device id as fragment arguments. onViewCreated fills the
 * "[uid]" and "[deviceid]" placeholders in the URL, configures the WebView, wipes its cache,
 * history and every cookie, then loads the page. Each time a page finishes loading,
 * BusinessWebViewClient looks for the "2Bum2Tk=" cookie and hands its value to the listener.
 * onPause and onResume forward to the WebView, and onDestroy detaches it and tears it down.
 */
package com.galmebex.mobile.member.view.page;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.galmebex.mobile.member.R;

public class WebViewFragment extends Fragment {

    /**
     * Assigned in onViewCreated; onPause and onResume dereference it with no null check, so they
     * depend on the view having been created first.
     */
    private WebView webView;
    /**
     * May be null, and then any token found on page finish is dropped; it must be set before the
     * page finishes loading to receive the token.
     */
    private GetLibraryTokenListener getLibraryTokenListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is taken out of the view hierarchy before it is stopped, blanked and
            // destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();

            // Replaces the current page content so nothing from it stays loaded before destroy()
            // frees the WebView.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * The default shouldOverrideUrlLoading returns false, so link navigation stays inside this
     * WebView instead of going to another app.
     */
    public class BusinessWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Returns every cookie for the URL as one "name=value; name2=value2" string, or null
            // if there are none.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.contains("2Bum2Tk=")) {
                // The token is the cookie value after the 8-character key, up to the next ';'
                int tokenIndex = cookie.indexOf("2Bum2Tk=");
                String token = cookie.substring(tokenIndex + 8);
                // Example: for "a=1; 2Bum2Tk=abc; b=2" the substring is "abc; b=2" and the cut
                // gives "abc"; when the cookie is last, the rest of the string is kept.
                if (token.contains(";")) {
                    token = token.substring(0, token.indexOf(";"));
                }
                // This runs on every finished page that carries the cookie, so a listener can be
                // called more than once.
                if (getLibraryTokenListener != null) {
                    getLibraryTokenListener.getTokenSuccess(token);
                }
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * The three keys written here must match the keys read in onViewCreated.
     */
    public static WebViewFragment newInstance(String url, String uid, String deviceId) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putString("Uid", uid);
        args.putString("DeviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments every value stays empty, but a key missing from the arguments yields
        // null, and replace then throws NullPointerException.
        String url = "";
        String uid = "";
        String deviceId = "";
        if (getArguments() != null) {
            url = getArguments().getString("Url");
            uid = getArguments().getString("Uid");
            deviceId  = getArguments().getString("DeviceId");
        }
        url = url.replace("[uid]", uid);
        url = url.replace("[deviceid]", deviceId);
        // When the view is created again, the previous WebView is stopped and destroyed before the
        // field points at the new one.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        webView = view.findViewById(R.id.fragment_webView);
        // setSafeBrowsingEnabled exists only from API level 26, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 26) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl so that the finish of the first page is also
        // seen.
        webView.setWebViewClient(new BusinessWebViewClient());
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/83.0.1025.166 Mobile Safari/535.19");

        // Clearing the cache, history and cookies before loading means every view creation starts
        // without a previous session's state.
        webView.clearCache(true);
        webView.clearHistory();

        clearCredentialCookie();
        webView.loadUrl(url);
    }

    private void clearCredentialCookie() {
        // CookieManager is a singleton shared by every WebView in the process, so this removes all
        // of the app's web cookies. A null callback gives no notice when removal completes; flush
        // writes the store to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public void setGetLibraryTokenListener(WebViewFragment.GetLibraryTokenListener getLibraryTokenListener) {
        this.getLibraryTokenListener = getLibraryTokenListener;
    }

    public interface GetLibraryTokenListener {
        void getTokenSuccess(String token);
    }
}
