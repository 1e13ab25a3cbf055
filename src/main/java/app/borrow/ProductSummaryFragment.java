/*
 * Shows one channel's product summary in a WebView page loaded from assets, or an empty state when
 * no channel was passed. newInstance stores the home type and channel in the arguments.
 * onViewCreated binds the views, reads the arguments back and, given a channel, configures the
 * WebView and loads product.html. When the page finishes, the WebViewClient injects one script
 * that adds the theme CSS and calls the page's set_* functions with values from the resolve*
 * helpers, each Base64-wrapped by toScriptArg. Links tapped in the page open in
 * InAppBrowserActivity, and the page can open the materials URL through a JavaScript bridge.
 */
package app.borrow;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.common.DateUtils;
import app.common.DurationFormatter;
import app.coupon2.GroupingType;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Author;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ProductSummaryFragment extends Fragment {
    /**
     * Null until onViewCreated finds a "Product" argument; the resolve* helpers dereference it,
     * and the WebViewClient checks it before calling them.
     */
    private Channel channel;
    private ImageButton favoriteButton;
    /**
     * Read from the "HomeType" argument; "2C" changes both the buy-info cell and which reload
     * AnimationTimer runs.
     */
    private String homeType;
    private ImageView coverImage;
    private WebView webView;
    private View rootView;
    private TextView titleView;
    private TextView emptyView;
    private ViewGroup contentContainer;

    /**
     * Package-level access for AnimationTimer, which reads the button to clear its animation and
     * the home type to pick a reload.
     */
    static ImageButton getFavoriteButton(ProductSummaryFragment fragment) {
        return fragment.favoriteButton;
    }

    static String getHomeType(ProductSummaryFragment fragment) {
        return fragment.homeType;
    }

    /**
     * Escapes HTML characters first, then turns each \n and each \r into <br>, so a<b followed by
     * \r\n and c becomes a&lt;b<br><br>c.
     */
    private String htmlEscapeWithBreaks(String text) {
        return TextUtils.htmlEncode(text).replaceAll("\n|\r", "<br>");
    }

    /**
     * Encodes the text as UTF-8 Base64 and wraps it in a call to the txt decoder defined in the
     * injected script, so quotes or line breaks cannot end the JavaScript string literal. A null
     * value becomes the text "null" through String.valueOf. Example: A' gives bytes 0x41 0x27,
     * Base64 QSc=, result txt('QSc=').
     */
    private String toScriptArg(String value) {
        String encoded = Base64.encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return "txt('" + encoded + "')";
    }

    /**
     * Returns the author's avatar URL, or an empty string when it is null or empty.
     */
    private String resolveAuthorAvatar() {
        Author author = channel.getAuthor();
        if (!TextUtils.isEmpty(author.getImgAvatar())) {
            return author.getImgAvatar();
        }
        return "";
    }

    /**
     * A null author yields an empty string; otherwise the HTML description is returned as stored.
     */
    private String resolveAuthorDetail() {
        if (channel.getAuthor() != null) {
            return channel.getAuthor().getDescriptionHtml();
        }
        return "";
    }

    /**
     * The plain description is escaped, unlike the HTML detail, so the page shows it as text with
     * its line breaks kept.
     */
    private String resolveAuthorIntro() {
        return htmlEscapeWithBreaks(channel.getAuthor().getDescription());
    }

    private String resolveAuthorName() {
        return channel.getAuthor().getTitle();
    }

    /**
     * Theme 0 picks light.css; any other value picks dark.css. Base64.NO_WRAP keeps the result on
     * one line inside atob('...'). I/O failures surface as RuntimeException.
     */
    private String loadCssBase64() {
        String cssFileName = ThemeUtils.getTheme() == 0 ? "light.css" : "dark.css";
        try {
            InputStream inputStream = getResources().getAssets().open(cssFileName);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Feeds set_chapters with the channel's HTML description; null, empty or the literal text
     * "null" all become an empty string.
     */
    private String resolveChapters() {
        String description = channel.getDescriptionHtml();
        if (TextUtils.isEmpty(description) || description.equals("null")) {
            description = "";
        }
        return description;
    }

    /**
     * Same normalization as resolveChapters, applied to the plain description for set_description.
     */
    private String resolveDescription() {
        String result = channel.getDescription();
        if (TextUtils.isEmpty(result) || result.equals("null")) {
            result = "";
        }
        return result;
    }

    /**
     * Must run before any other view access: it binds the view fields from rootView, which
     * onCreateView inflated.
     */
    private void init() {
        webView = rootView.findViewById(R.id.webview);
        contentContainer = rootView.findViewById(R.id.container);
        coverImage = rootView.findViewById(R.id.cover_image);
        favoriteButton = rootView.findViewById(R.id.favorite_btn);
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(v));
        titleView = rootView.findViewById(R.id.title);
        emptyView = rootView.findViewById(R.id.empty_text);
    }

    /**
     * Three outcomes: no materials URL (empty or "null") gives the empty label; a URL with neither
     * ownership nor trial gives the not-purchased label; otherwise the purchased label.
     */
    private String resolveDownloadLabel() {
        String label;
        if (!TextUtils.isEmpty(channel.getMaterialsUrl()) && !channel.getMaterialsUrl().equals("null")) {
            label = !channel.isOwn() && !channel.isTrial()
                    ? getString(R.string.desc_channel_download_purchase_not)
                    : getString(R.string.desc_channel_download_purchase_yes);
        } else {
            label = getString(R.string.desc_channel_download_empty);
        }
        return label;
    }

    /**
     * Same URL test as resolveDownloadLabel plus ownership or trial; the boolean goes to
     * set_download as its second argument, beside the label.
     */
    private boolean isDownloadAvailable() {
        return !TextUtils.isEmpty(channel.getMaterialsUrl())
                && !channel.getMaterialsUrl().equals("null")
                && (channel.isOwn() || channel.isTrial());
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Without a channel nothing is injected, but the bottom padding below still runs.
                if (getArguments() != null && channel != null) {
                    // One javascript: URL carries the whole update. It defines txt to turn Base64
                    // back into UTF-8 text, appends a style element with the atob-decoded theme
                    // CSS to the head, then calls the page's set_* functions in order. String
                    // arguments to the set_* calls pass through toScriptArg; booleans are
                    // concatenated as true or false.
                    view.loadUrl("javascript:(function(){var txt=function(s){return decodeURIComponent(escape(window.atob(s)));};var parent=document.getElementsByTagName('head').item(0);var style=document.createElement('style');style.type='text/css';style.innerHTML = window.atob('"
                            + loadCssBase64() + "');parent.appendChild(style);" +
                            "set_updated(" + toScriptArg(resolveUpdateText()) + ");" +
                            "set_calendar(" + toScriptArg(DateUtils.toDateString(channel.getPublishedTime()) + " " + getString(R.string.desc_channel_calendar)) + ");" +
                            "set_clock(" + toScriptArg(resolveTotalDuration()) + ");" +
                            "set_finished(" + toScriptArg(resolveFinishedLabel()) + ");" +
                            "set_tag(" + toScriptArg(getChannelTag()) + ");" +
                            "set_media(" + toScriptArg(GroupingType.getGroupingName(channel.getGrouping())) + ");" +
                            "set_download(" + toScriptArg(resolveDownloadLabel()) + ", " + isDownloadAvailable() + ");" +
                            "set_cp_cell_isHidden(" + toScriptArg(resolveCpCellText()) + ");" +
                            "set_content_title(" + toScriptArg(getResources().getString(R.string.desc_product_content_title)) + ");" +
                            "set_description(" + toScriptArg(resolveDescription()) + ");" +
                            "set_episode_title(" + toScriptArg(getResources().getString(R.string.desc_product_chapters_title)) + ");" +
                            "set_chapters(" + toScriptArg(resolveChapters()) + ");" +
                            "set_buyinfo_cell_isHidden(" + isNotSpecialHome() + ", " + toScriptArg(getResources().getString(R.string.desc_product_favorite_title)) + "," +
                            " " + hasPriceLabelText() + ", " + toScriptArg(resolvePriceLabel()) + "," +
                            " " + isBuyInfoHidden() + ", " + toScriptArg(getResources().getString(R.string.desc_product_buyinfo_title)) + "," +
                            " " + hasBuyInfoText() + ", " + toScriptArg(resolveBuyInfo()) + ");" +
                            "set_author_title(" + toScriptArg(getResources().getString(R.string.desc_product_author_title)) + ");" +
                            "set_author_avatar(" + toScriptArg(resolveAuthorAvatar()) + ");" +
                            "set_author_name(" + toScriptArg(resolveAuthorName()) + ");" +
                            "set_author_intro(" + toScriptArg(resolveAuthorIntro()) + ");" +
                            "set_author_detail(" + toScriptArg(resolveAuthorDetail()) + ");})()");
                }

                // Runs on every finished page load, adding space under the content.
                view.loadUrl("javascript:document.body.style.paddingBottom=\"25%\"; void 0");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation from the page is rewritten by AnalyticsTracker with the fixed
                // "2C" type and opened in the in-app browser; an empty rewrite falls back to the
                // original URL. Returning true keeps the WebView from navigating itself.
                String resolvedUrl = AnalyticsTracker.INSTANCE.resolveUrl(true, url, "2C");
                InAppBrowserActivity.start(view.getContext(), resolvedUrl.isEmpty() ? url : resolvedUrl, InAppBrowserActivity.DEFAULT_COLOR);
                return true;
            }
        });
    }

    /**
     * A serialized channel gets the finished label, and any other gets the not-finished label.
     */
    private String resolveFinishedLabel() {
        return channel.isEpisodesSerialize()
                ? getString(R.string.desc_channel_finished)
                : getString(R.string.desc_channel_notfinished);
    }

    /**
     * Empty or the literal "null" becomes an empty string; hasBuyInfoText relies on this to decide
     * whether the text is present.
     */
    private String resolveBuyInfo() {
        String buyInfo = channel.getPurchaseInfo();
        if (buyInfo.isEmpty() || buyInfo.equals("null")) {
            buyInfo = "";
        }
        return buyInfo;
    }

    /**
     * Hidden when either promotion flag is explicitly false; a null flag counts as not hidden, so
     * two null flags give false.
     */
    private boolean isBuyInfoHidden() {
        if (channel.isChannelPromotion() != null && Boolean.FALSE.equals(channel.isChannelPromotion())) {
            return true;
        }
        return channel.isCpPromotion() != null && Boolean.FALSE.equals(channel.isCpPromotion());
    }

    /**
     * Returns the sales region description only when a region exists, its first nation code is not
     * "All", and the description is non-empty. Example: codes ["All"] give an empty string
     * whatever the description; a first code other than "All" with description "X" gives "X".
     */
    private String resolvePriceLabel() {
        String priceLabel = "";
        if (channel.getSalesRegion() != null) {
            if (channel.getSalesRegion().getNationCodes().get(0).equals("All")) {
                priceLabel = "";
            } else {
                if (TextUtils.isEmpty(channel.getSalesRegion().getDescription())) {
                    priceLabel = "";
                } else {
                    priceLabel = channel.getSalesRegion().getDescription();
                }
            }
        } else {
            priceLabel = "";
        }
        return priceLabel;
    }

    /**
     * Serialized channels report their episode count and others their total, each through its own
     * format string.
     */
    private String resolveUpdateText() {
        String updateText;
        if (channel.isEpisodesSerialize()) {
            updateText = getString(R.string.desc_channel_update, channel.getEpisodeCount());
        } else {
            updateText = getString(R.string.desc_channel_update_single, channel.getTotal());
        }
        return updateText;
    }

    /**
     * Sums getTimeLength over all episodes, or 0 when the list is null, and formats the sum; for
     * lengths 120 and 300 the formatter receives 420.
     */
    private String resolveTotalDuration() {
        long duration = 0L;
        if (channel.getEpisodes() != null) {
            for (int i = 0; i < channel.getEpisodes().size(); i++) {
                duration = duration + channel.getEpisodes().get(i).getTimeLength();
            }
        }
        return DurationFormatter.formatDurationText(rootView.getContext(), duration);
    }

    private void loadProduct() {
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Registered before loadUrl so the page can call it as SummaryWebView; the bridge keeps
        // the materials URL read at this moment.
        webView.addJavascriptInterface(new ProductSummaryFragment.SummaryJsBridge(channel.getMaterialsUrl()), "SummaryWebView");
        // A transparent background lets the fragment background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/product.html");
    }

    /**
     * False only for the exact home type "2C"; it is the first argument of
     * set_buyinfo_cell_isHidden.
     */
    private boolean isNotSpecialHome() {
        return !homeType.equals("2C");
    }

    /**
     * This and hasPriceLabelText recompute their resolvers to give the presence flags that sit
     * beside each text in set_buyinfo_cell_isHidden.
     */
    private boolean hasBuyInfoText() {
        return !TextUtils.isEmpty(resolveBuyInfo());
    }

    private boolean hasPriceLabelText() {
        return !TextUtils.isEmpty(resolvePriceLabel());
    }

    /**
     * Starts the repeating rotation and a 2000 ms timer with 1000 ms ticks; AnimationTimer clears
     * the rotation when it finishes. Each click starts another timer.
     */
    private void onFavoriteClicked(View v) {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_repeat);
        favoriteButton.startAnimation(rotate);
        new AnimationTimer(this, 2000, 1000).start();
    }

    /**
     * Stores the arguments under the keys onViewCreated reads back, "HomeType" and "Product".
     */
    public static ProductSummaryFragment newInstance(String homeType, Channel channel) {
        ProductSummaryFragment summaryFragment = new ProductSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("HomeType", homeType);
        bundle.putSerializable("Product", channel);
        summaryFragment.setArguments(bundle);
        return summaryFragment;
    }

    /**
     * Publisher name for set_cp_cell_isHidden, with null, empty or "null" mapped to an empty
     * string.
     */
    public String resolveCpCellText() {
        String cpCell = channel.getPublisher();
        if (TextUtils.isEmpty(cpCell) || cpCell.equals("null")) {
            cpCell = "";
        }
        return cpCell;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; rootView is kept because init and resolveTotalDuration read
        // from it.
        rootView = inflater.inflate(R.layout.fragment_summary, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy, as WebView requires, then
        // stopped, stripped of JavaScript, cleared and pointed at about:blank so no page keeps
        // running.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");

            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses its work while the fragment is paused.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // homeType is read on both paths, since AnimationTimer and isNotSpecialHome use it.
        homeType = getArguments().getString("HomeType");
        if (getArguments().get("Product") != null && getArguments().get("Product") != "null") {
            // With a channel the native container is hidden; loadProduct configures and loads the
            // page, and setupWebView installs the client whose onPageFinished fills it.
            contentContainer.setVisibility(View.GONE);
            channel = (Channel) getArguments().get("Product");
            if (webView != null) {
                loadProduct();
                setupWebView();
            }
        } else {
            // Empty state: native container and empty text shown, title hidden.
            contentContainer.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((MainActivity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            // The cover takes a quarter of the display height: a display 2000 px tall gives 500
            // px.
            coverImage.getLayoutParams().height = (int) ((double) height * 0.25);
            coverImage.requestLayout();
        }
    }

    public String getChannelTag() {
        return channel.getTarget();
    }

    /**
     * Exposed to page JavaScript as SummaryWebView; it holds the materials URL given at
     * construction while reading ownership and trial from the current channel.
     */
    private class SummaryJsBridge {
        String url;

        SummaryJsBridge(String url) {
            this.url = url;
        }

        @JavascriptInterface
        public void openMaterialUrl() {
            // Opens the URL in an external viewer only for owned or trial channels, and only for a
            // non-empty URL that is not "null" and starts with "https"; otherwise the call does
            // nothing.
            if ((channel.isOwn() || channel.isTrial())
                    && !TextUtils.isEmpty(url)
                    && !url.equals("null")
                    && url.startsWith("https")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        }
    }
}
