/*
 * Shows one announcement full-screen in a WebView. The announcement arrives as a serialized
 * argument from newInstance; onViewCreated reads it, fills the title, category, content and date
 * fields, and renders them as an HTML page styled by asset stylesheets. Views are looked up in
 * initView before listeners and WebView settings are applied, and the WebView is configured before
 * renderContent loads the page. Links tapped in the page go through AnalyticsTracker and open in
 * InAppBrowserActivity instead of navigating the WebView. Analytics screen names are built from
 * the category and title, both when the view is created and when back is pressed.
 */
package app.announcement;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;
import app.common.DateUtils;
import app.common.ViewUtils;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Announcements;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;

public class AnnouncementDetailFragment extends Fragment {

    /**
     * Raw HTML body of the announcement, appended to the page without escaping.
     */
    private String content;

    /**
     * Start time string, formatted by DateUtils only when the page is rendered.
     */
    private String date;
    private WebView webView;

    private String title;

    private String category;
    private ViewGroup emptyView;
    private ImageView backButton;
    private View rootView;

    /**
     * Accessor the anonymous WebViewClient uses to reach this fragment's WebView.
     */
    static WebView getWebView(AnnouncementDetailFragment announcementDetailFragment) {
        return announcementDetailFragment.webView;
    }

    private void renderContent() {
        // Title, category and the formatted date are HTML-escaped, while content is appended as
        // markup. The relative hrefs for reset.css and page.css resolve against the asset base URL
        // passed to loadDataWithBaseURL below.
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1.0\"/><link rel=\"stylesheet\" href=\"reset.css\"/><link rel=\"stylesheet\" href=\"page.css\"/></head><body ontouchstart=\"\">" + "<article class=\"article_page\">" + "<h1>" + TextUtils.htmlEncode(String.valueOf(this.title)) + "</h1>" + "<div class=\"metadata_byline\"><p class=\"cate\">" + TextUtils.htmlEncode(String.valueOf(this.category)) + "</p><p class=\"update_time\">" + TextUtils.htmlEncode(String.valueOf(DateUtils.toDateString(this.date))) + "</p></div>" + this.content + "</body></html>";
        // The theme stylesheet is spliced in just before the closing head tag, after reset.css and
        // page.css, so its rules override theirs at equal specificity. Theme 1 gets night.css;
        // theme 0 and any other value get day.css.
        if (ThemeUtils.getTheme() == 0) {
            html = html.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"day.css\" /></head>");
        } else if (ThemeUtils.getTheme() == 1) {
            html = html.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"night.css\" /></head>");
        } else {
            html = html.replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"day.css\" /></head>");
        }
        // The android_asset base lets the page load its CSS from the app's assets.
        this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(view -> onBackClick(view));
    }

    private void setupWebView() {
        // setSafeBrowsingEnabled exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            this.webView.getSettings().setSafeBrowsingEnabled(true);
        }
        // A transparent background lets the fragment layout show through behind the themed page.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be on for the padding script injected when each page finishes loading.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Returning true consumes long presses, so the WebView's default long-press handling, such
        // as text selection, does not start.
        this.webView.setOnLongClickListener(view -> true);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
                // Adds bottom padding of 30% of the containing block's width so the last text can
                // scroll clear of the screen edge. The trailing void 0 makes the script evaluate
                // to undefined, so the WebView keeps the current page instead of replacing it with
                // the result.
                getWebView(AnnouncementDetailFragment.this).loadUrl("javascript:document.body.style.paddingBottom=\"30%\"; void 0");
            }

            // Links inside the announcement open in the in-app browser
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // resolveUrl may return an empty string, in which case the original URL is opened
                // instead.
                String resolved = AnalyticsTracker.INSTANCE.resolveUrl(true, url, "2C");
                InAppBrowserActivity.start(webView.getContext(),
                        !resolved.isEmpty() ? resolved : url,
                        InAppBrowserActivity.DEFAULT_COLOR, 101);
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        });
    }

    /**
     * Records the screen name before leaving, then lets MainActivity handle back navigation; the
     * host must be a MainActivity.
     */
    private void onBackClick(View view) {
        AnalyticsTracker.INSTANCE.setScreen("通知/內頁/" + this.category + "/" + this.title);
        ((MainActivity) view.getContext()).backAction();
    }

    /**
     * The announcement is passed as a Serializable fragment argument, so it is restored with the
     * fragment. onViewCreated reads it back under the same key.
     */
    public static AnnouncementDetailFragment newInstance(Announcements announcements) {
        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("Announcements", announcements);
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        this.backButton = (ImageView) this.rootView.findViewById(R.id.back_button);
        this.webView = (WebView) this.rootView.findViewById(R.id.web_view);
        this.emptyView = (ViewGroup) this.rootView.findViewById(R.id.empty_view);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen-view event is wrapped in a RunOnceObserver registered on this fragment's
        // lifecycle rather than logged directly here.
        RunOnceObserver observer = new RunOnceObserver(() -> AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.AnnounceEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppOther, GaCat.Event.AnnounceEvent.INSTANCE), "2C"));
        getLifecycle().addObserver(observer);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.header_layout));
        initView();
        bindListeners();
        setupWebView();
        // A null announcement under this key shows the empty view and hides the WebView instead of
        // rendering.
        Announcements announcement = (Announcements) getArguments().getSerializable("Announcements");
        if (announcement != null) {
            this.emptyView.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
            this.title = announcement.getTitle();
            this.category = announcement.getAnnouncementCategory().getTitle();
            this.content = announcement.getContent();
            this.date = announcement.getStartAt();
            renderContent();
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
        }
        // Runs in both branches; without an announcement, category and title are still unset here.
        AnalyticsTracker.INSTANCE.setDefaultScreen("通知/內頁/" + this.category + "/" + this.title);
    }
}
