/*
 * Hosts one WebView created in code and placed beneath the layout's buttons and progress bar. A
 * nested WebViewClient keeps the back and forward icons and the progress bar in step with page
 * loads. The activity's progressBar field is state the two share: onPageStarted sets it and
 * hideProgress clears it, so a non-null value means the bar is showing. Tapped video, phone,
 * messaging and mail addresses are handed to other apps instead of being loaded.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmebex.lib.hybridad.WebViewUtils;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.lib.hybridad.util.UiUtils;

import net.jinfm.app.R;

/**
 * Shows a web page full-screen with back, forward, open-in-browser and close buttons. The
 * launching intent must carry an InAppBrowserActivity.Parameter under "parameter" and the page's
 * address under "url", as InAppBrowserActivity's does, and may carry a "useAnim" boolean.
 */
public class InterstitialActivity extends Activity {
    /**
     * The launching intent has to use these same key strings.
     */
    private static String paramExtraKey = "parameter";
    private static String useAnimExtraKey = "useAnim";
    private static String urlExtraKey = "url";
    WebView webView;
    private InAppBrowserActivity.Parameter browserOptions;
    private boolean useAnimation;
    /**
     * Non-null only between a page start and the next hideProgress call.
     */
    private ProgressBar progressBar;

    /**
     * Back first hides a showing progress bar and does nothing else; the load keeps running. Only
     * a later press goes back in history, or closes the activity when there is no history.
     * Example: on a second page with the bar showing, the first press only hides the bar and the
     * next one returns to the first page.
     */
    @Override
    public void onBackPressed() {
        if (!hideProgress()) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.closeActivity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        Intent intent = getIntent();
        useAnimation = intent.getBooleanExtra(useAnimExtraKey, false);
        browserOptions = (InAppBrowserActivity.Parameter) intent.getSerializableExtra(paramExtraKey);
        // Locks portrait unless the options allow rotation. A missing "parameter" extra leaves
        // browserOptions null, and this call then throws.
        if (!browserOptions.isRotatable()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        webView = new WebView(this);

        if (webView != null) {
            ImageView ivPreviousPage = (ImageView) findViewById(R.id.ivPreviousPage);
            ivPreviousPage.setOnClickListener(new PreviousPageClickListener(this));
            ImageView ivNextPage = (ImageView) findViewById(R.id.ivNextPage);
            ivNextPage.setOnClickListener(new NextPageClickListener(this));
            UiUtils.applyPressedEffect(ivNextPage);

            ImageView ivOpenBrowser = (ImageView) findViewById(R.id.ivOpenBrowser);
            ivOpenBrowser.setOnClickListener(new OpenBrowserClickListener(this));
            UiUtils.applyPressedEffect(ivOpenBrowser);

            ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new CloseClickListener(this));
            UiUtils.applyPressedEffect(ivClose);

            // 加入webview
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new InterstitialWebViewClient());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            RelativeLayout rlRootView = (RelativeLayout) findViewById(R.id.rlRootView);
            // Index 0 makes the WebView the first child of the root, so the buttons and progress
            // bar from the layout draw over it.
            rlRootView.addView(webView, 0, layoutParams);
            // The client is set before loading starts, so the first page already triggers
            // onPageStarted and shows the bar.
            webView.loadUrl(intent.getStringExtra(urlExtraKey));
        }
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            this.webView.onPause();
            WebViewUtils.releaseWebView(webView);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    /**
     * Always finishes with RESULT_CANCELED and no data. The exit animation resource is passed only
     * when "useAnim" was true; otherwise 0 is passed.
     */
    final void closeActivity() {
        UiUtils.finishWithAnimation(InterstitialActivity.this, Activity.RESULT_CANCELED, (Intent) null, useAnimation ? R.anim.translate_out_to_bottom_500 : 0);
    }

    /**
     * Returns true only when it actually hid a bar, which lets onBackPressed consume the key
     * press. Clearing the field lets the next onPageStarted fetch and show the bar again.
     */
    private boolean hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
            this.progressBar = null;
            return true;
        }
        return false;
    }

    final class InterstitialWebViewClient extends WebViewClient {
        private InterstitialActivity outerActivity;

        private InterstitialWebViewClient() {
            outerActivity = InterstitialActivity.this;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            ImageView ivPreviousPage = (ImageView) outerActivity.findViewById(R.id.ivPreviousPage);
            ImageView ivNextPage = (ImageView) outerActivity.findViewById(R.id.ivNextPage);
            ivNextPage.setVisibility(View.VISIBLE);
            ivPreviousPage.setVisibility(View.VISIBLE);

            // Each icon shows its normal drawable when that direction is possible and its _d
            // drawable otherwise; both icons stay visible either way.
            if (view.canGoBack()) {
                ivPreviousPage.setImageResource(R.drawable.btn_backpage);
            } else {
                ivPreviousPage.setImageResource(R.drawable.btn_backpage_d);
            }

            if (view.canGoForward()) {
                ivNextPage.setImageResource(R.drawable.btn_nextpage);
            } else {
                ivNextPage.setImageResource(R.drawable.btn_nextpage_d);
            }

            // Only the first start of a load shows the bar; further starts before it is hidden,
            // such as redirects, leave it as it is.
            if (outerActivity.progressBar == null) {
                outerActivity.progressBar = (ProgressBar) outerActivity.findViewById(R.id.prgProgress);
                outerActivity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {

        }

        @Override
        public final void onPageCommitVisible(WebView view, String url) {

        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            ImageView ivPreviousPage = (ImageView) outerActivity.findViewById(R.id.ivPreviousPage);
            ImageView ivNextPage = (ImageView) outerActivity.findViewById(R.id.ivNextPage);
            ivNextPage.setVisibility(View.VISIBLE);
            ivPreviousPage.setVisibility(View.VISIBLE);

            if (view.canGoBack()) {
                ivPreviousPage.setImageResource(R.drawable.btn_backpage);
            } else {
                ivPreviousPage.setImageResource(R.drawable.btn_backpage_d);
            }

            if (view.canGoForward()) {
                ivNextPage.setImageResource(R.drawable.btn_nextpage);
            } else {
                ivNextPage.setImageResource(R.drawable.btn_nextpage_d);
            }

            outerActivity.hideProgress();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean useSuper = true;

            // 嘗試使用intent的方式來處理URL
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                // The address is split into recipient, subject, cc and body for an ACTION_SEND
                // intent. Unlike the other branches, this one starts from the activity without
                // FLAG_ACTIVITY_NEW_TASK.
                MailTo mailTo = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                outerActivity.startActivity(intent);
            } else {
                useSuper = super.shouldOverrideUrlLoading(view, url);
            }

            return useSuper;
        }
    }
}
