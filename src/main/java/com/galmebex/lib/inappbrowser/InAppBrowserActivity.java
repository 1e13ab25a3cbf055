/*
 * Runs an in-app web browser: an activity that hosts a WebView under a toolbar with a back button,
 * a title, a share button and a drop-down menu, and can open its start page with a POST body. The
 * static start methods pack the URL, theme color, a serializable BrowserParams and extra pairs
 * into an Intent. onCreate reads these back, builds the views, issues the first load and then
 * loads SSL trust managers. The WebView client sends special schemes to other apps, shows a
 * bundled offline page when the network is down, and on every page start and finish updates the
 * progress bar, the share icon and the drop-down's back/forward state. When post data or external
 * open is set, a custom VisitHistory replaces the WebView's own back/forward stack, so going back
 * can re-POST to the start URL; subclasses can hook in through the empty protected methods.
 */
package com.galmebex.lib.inappbrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmebex.lib.inappbrowser.ericlib2.androidx.appcompat.widget.SpinnerX;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.galmebex.lib.inappbrowser.res.Anims;
import com.galmebex.lib.inappbrowser.res.Drawables;
import com.galmebex.lib.inappbrowser.res.Layouts;
import com.galmebex.lib.inappbrowser.res.Strings;
import com.galmebex.lib.inappbrowser.util.WebViewUtil;

import com.galmebex.lib.inappbrowser.databinding.ActivityInAppBrowserBinding;
import com.galmebex.lib.inappbrowser.databinding.FunctionItemBinding;
import com.galmebex.lib.inappbrowser.databinding.NavigationItemBinding;
import com.galmebex.lib.inappbrowser.databinding.SpinnerViewBinding;

import com.galmebex.lib.inappbrowser.util.NetUtils;

import app.ssl.SslCertificateUtils;

import com.galmebex.lib.inappbrowser.util.BrowserUtils;

import com.galmebex.lib.inappbrowser.util.ViewHelper;

import com.galmebex.lib.inappbrowser.util.WebViewSetup;

import com.galmebex.lib.inappbrowser.util.CommonUtils;

/**
 * Subclasses can change behaviour through onIntentRead, onTitleReceived, onContentLoaded,
 * onInterceptUrl and onBeforeFinish, but the start overloads below always pass a null class, so
 * buildIntent launches this class itself.
 */
public class InAppBrowserActivity extends Activity {

    /**
     * primaryColor is compared with this value in every place that picks a theme. Only an equal
     * value gives a black toolbar, a white title and the dark icon variants; any other value gets
     * the light ones.
     */
    public static int THEME_DARK = 1;

    /**
     * Uses the runtime class, so a subclass's logError messages carry the subclass name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Fallback for primaryColor when the intent has no color extra.
     */
    public static int DEFAULT_COLOR;
    /**
     * Extra keys that buildIntent writes and readIntentExtras reads; both sides must use the same
     * strings.
     */
    private static final String EXTRA_USE_ANIM = "useAnim";
    private static final String EXTRA_URL = "url";// 網址
    private static final String EXTRA_PRIMARY_COLOR = "primaryColor";
    private static final String EXTRA_PARAMETER = "parameter";// 參數
    private static final String EXTRA_CALLER = "caller";
    /**
     * Passed unchanged to SslCertificateUtils.createTrustManagerFactories in loadSslCerts.
     */
    private static String[] assetPaths;
    /**
     * Set in onCreate before any view is wired. Callbacks still null-check it and log; the back
     * paths also finish with RESULT_CANCELED when it is missing.
     */
    private ActivityInAppBrowserBinding binding;
    /**
     * The start URL. goBackInHistory compares entries against it to decide whether to re-send the
     * POST body.
     */
    private String url;
    private int primaryColor;
    /**
     * Never null after readIntentExtras, which substitutes a default BrowserParams when the extra
     * is absent.
     */
    private BrowserParams parameter;
    /**
     * True only when the launching context was an Activity; finishWith then asks for the close
     * animation.
     */
    private boolean useAnim;
    /**
     * Holds the trust manager factories from loadSslCerts, which are handed to handleSslError.
     */
    private List trustManagerFactories;
    private final List pendingList = new ArrayList<>();
    /**
     * Filled only while useCustomHistory is true, from doUpdateVisitedHistory.
     */
    private final VisitHistory visitHistory = new VisitHistory();
    /**
     * Set in readIntentExtras when post data or external open is present. While true, the hardware
     * back key and the drop-down arrows step through visitHistory instead of the WebView's own
     * list.
     */
    private boolean useCustomHistory = false;

    /**
     * A resource id of 0 means "not configured" and falls back to defaultRes. With no pressed id,
     * the plain drawable is returned. Otherwise a two-state selector is built; for example iconRes
     * 0, pressedRes P and default D give a drawable that shows P while pressed and D at all other
     * times.
     */
    private Drawable getPressableIcon(PressableIconRes res, int defaultRes) {
        int resId = res.getIconRes();
        if (resId == 0) {
            resId = defaultRes;
        }

        int pressedRes = res.getPressedIconRes();
        if (pressedRes == 0) {
            return ContextCompat.getDrawable(this, resId);
        } else {
            StateListDrawable selector = new StateListDrawable();
            // StateListDrawable uses the first entry that matches, and the empty state set matches
            // every state, so the pressed entry must be added before it or it would never show.
            selector.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(this, pressedRes));
            selector.addState(new int[]{}, ContextCompat.getDrawable(this, resId));
            return selector;
        }
    }

    private void finishWith(int result) {
        // All cookies are removed only when preserveHistory is set, and the removal is not
        // awaited. result is passed to onBeforeFinish and returned to the caller.
        if (parameter.preserveHistory) {
            clearCookies();
        }

        // Runs before the activity finishes, so a subclass sees the result code while the views
        // still exist.
        onBeforeFinish(result);
        // When useAnim is false, 0 is passed instead of the close animation.
        CommonUtils.finishActivity(this, result, null, useAnim ? Anims.closeExit : 0);
    }

    /**
     * Picks the configured disabled-state icon, or defaultRes when it is 0. For example
     * getDisabledIconRes() 0 with default icShareDisabled returns icShareDisabled.
     */
    private int resolveIconResId(DisabledIconRes res, int defaultRes) {
        int resId = res.getDisabledIconRes();
        if (resId == 0) {
            return defaultRes;
        } else {
            return resId;
        }
    }

    /**
     * Returns null when the item is missing or the lookup throws. syncWithView treats null as
     * "nothing to compare" and skips that index.
     */
    private static String getUrlAtIndex(WebBackForwardList webList, int index) {
        WebHistoryItem item = null;
        try {
            item = webList.getItemAtIndex(index);
        } catch (Exception e) {
            CommonUtils.logError("InAppBrowserActivity.prvGetBackForwardUrl(): e = " + e);
        }

        String url = null;
        if (item != null) {
            url = item.getUrl();
        }

        return url;
    }

    protected void logError(String msg) {
        CommonUtils.logError(tag + "." + msg);
    }

    /**
     * Browser-style history: a list of entries with a cursor, currentIndex, that is -1 while the
     * list is empty. baseBackForwardList is the WebView snapshot from the previous sync.
     * removedUrls collects URLs that the WebView replaced in its own list; addVisit ignores them
     * from then on.
     */
    private static class VisitHistory extends ArrayList {
        private static final long serialVersionUID = -5555638285464390698L;
        private int currentIndex = -1;
        private WebBackForwardList baseBackForwardList;
        private final List removedUrls = new ArrayList<>();

        /**
         * False at index 0 and while empty (-1); true from index 1 up.
         */
        private boolean hasPreviousEntry() {
            return currentIndex > 0;
        }

        /**
         * Compares the cursor with the last index. For example size 3 with the cursor at 1 gives
         * true; an empty list gives -1 < -1, false.
         */
        private boolean hasNextEntry() {
            return currentIndex < size() - 1;
        }

        /**
         * Compares the previous WebView snapshot with the current one slot by slot, up to the old
         * size. Where both URLs exist and differ, the WebView has replaced that slot: every entry
         * with the old URL takes the new one, and the old URL is recorded. For example base [A, B]
         * and current [A, C] rename each B entry to C and add B to removedUrls. Slots past the
         * current list's end give null and are skipped.
         */
        private void syncWithView(WebView view) {
            WebBackForwardList curBackForwardList = view.copyBackForwardList();

            if (baseBackForwardList != null) {
                for (int ii = 0; ii < baseBackForwardList.getSize(); ii++) {
                    String oldUrl = getUrlAtIndex(baseBackForwardList, ii);
                    String newUrl = getUrlAtIndex(curBackForwardList, ii);

                    if ((oldUrl != null) && (newUrl != null) && !oldUrl.equals(newUrl)) {
                        for (HistoryEntry entry : (Iterable<HistoryEntry>) this) {
                            if (entry.url.equals(oldUrl)) {
                                entry.url = newUrl;// 以最新的URL為基準
                            }
                        }
                        // The same old URL can be recorded more than once; contains() in addVisit
                        // only needs one copy.
                        removedUrls.add(oldUrl);
                    }
                }
            }
            // Stored for the next call. The first call has no base, so it only records the
            // snapshot.
            baseBackForwardList = curBackForwardList;
        }

        /**
         * Null and replaced URLs are ignored. The URL of the current entry is a reload and changes
         * nothing. The URL of the next or previous entry moves the cursor there. Any other URL
         * drops everything after the cursor and is appended. For example [A, B, C] with the cursor
         * on A and a visit to D becomes [A, D] with the cursor at 1. An empty list skips the
         * checks and gets its first entry at index 0.
         */
        private void addVisit(String newUrl) {
            if ((newUrl == null) || removedUrls.contains(newUrl)) {
                return;
            }

            // 以最後的URL為基準
            if (currentIndex >= 0) {
                // goBackInHistory and goForwardInHistory move the cursor before they load, so the
                // load they start reports the current entry's URL and returns here.
                if (newUrl.equals(((HistoryEntry) get(currentIndex)).url)) {
                    return;
                }

                int nextIndex = currentIndex + 1;
                if (nextIndex < size()) {
                    if (newUrl.equals(((HistoryEntry) get(nextIndex)).url)) {
                        currentIndex = nextIndex;
                        return;
                    }
                }

                int previousIndex = currentIndex - 1;
                if (previousIndex >= 0) {
                    if (newUrl.equals(((HistoryEntry) get(previousIndex)).url)) {
                        currentIndex = previousIndex;
                        return;
                    }
                }

                try {
                    // ArrayList.removeRange is protected and reachable because this class extends
                    // ArrayList. The cursor is at most size() - 1, so fromIndex is at most size();
                    // when it equals size(), nothing is removed.
                    removeRange(currentIndex + 1, size());
                } catch (IndexOutOfBoundsException e) {
                    CommonUtils.logError("InAppBrowserActivity.PrvVisitHisList.update(): e = " + e);
                }
            }

            // The cursor always ends on the newly appended entry.
            add(new HistoryEntry(newUrl));
            currentIndex = size() - 1;
        }
    }

    /**
     * url is mutable so syncWithView can rename entries in place.
     */
    private static class HistoryEntry {
        String url;

        private HistoryEntry(String url) {
            this.url = url;
        }
    }

    /**
     * Moves the cursor back first and then loads, so the history callback finds the entry already
     * current. The start URL is loaded again with parameter.postData, and every other entry with a
     * plain load. Returns false when there is no earlier entry, which lets onBackPressed finish
     * the activity.
     */
    private boolean goBackInHistory() {
        if (binding == null) {
            logError("prvGoBackWithCustVisitedHisList(): mBinding == null");
            finishWith(RESULT_CANCELED);
            return false;
        }

        String backUrl;
        if (visitHistory.hasPreviousEntry()) {
            visitHistory.currentIndex = visitHistory.currentIndex - 1;
            backUrl = ((HistoryEntry) visitHistory.get(visitHistory.currentIndex)).url;

            if (backUrl.equals(url)) {
                binding.webView.postUrl(backUrl, parameter.postData);
            } else {
                binding.webView.loadUrl(backUrl);
            }
            return true;
        }
        return false;
    }

    /**
     * Items for the spinner. itemTypes maps each position to a row type. The three function rows
     * are there from the start, and a navigation row with back and forward arrows is put in front
     * of them once any history exists.
     */
    private class DropDownAdapter extends ArrayAdapter {
        /**
         * Row types; 0 is the navigation row and 1 to 3 are the function rows. getDropDownView
         * switches on them.
         */
        private static final int TYPE_NAVIGATION = 0;
        private static final int FUNC_COPY_URL = 1;
        private static final int FUNC_OPEN_URL = 2;
        private static final int FUNC_REFRESH = 3;

        private final List itemTypes = new ArrayList<>();
        private boolean hasBack = false;
        private boolean hasForward = false;

        private DropDownAdapter() {
            super(InAppBrowserActivity.this, Layouts.spinnerView);
            itemTypes.addAll(Arrays.asList(
                    Integer.valueOf(FUNC_COPY_URL),
                    Integer.valueOf(FUNC_OPEN_URL),
                    Integer.valueOf(FUNC_REFRESH)
            ));
        }

        /**
         * Inserts the navigation row only when position 0 is not already one, so it is added at
         * most once. Nothing in this class removes it, so later calls with both flags false keep
         * the row and only switch its arrows to their disabled icons. notifyDataSetChanged makes
         * the open list redraw with the new flags.
         */
        private void applyState(boolean booHasBack, boolean booHasForward) {
            if ((booHasBack || booHasForward) && (((Integer) itemTypes.get(0)) != TYPE_NAVIGATION)) {
                itemTypes.add(0, TYPE_NAVIGATION);
            }

            hasBack = booHasBack;
            hasForward = booHasForward;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemTypes.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Rows come in two layouts, so a new view is inflated on every call and convertView is
            // not reused.
            int type = ((Integer) itemTypes.get(position)).intValue();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout layout;
            if (type == TYPE_NAVIGATION) {
                NavigationItemBinding itemBinding = NavigationItemBinding.inflate(inflater, parent, false);
                layout = itemBinding.getRoot();

                ImageView ivPreviousPage = itemBinding.ivPreviousPage;
                // An enabled arrow gets a pressable drawable; a disabled one gets a static image
                // resource with no pressed state.
                if (hasBack) {
                    ivPreviousPage.setImageDrawable(getPressableIcon(parameter.getPreviousPageParams(), Drawables.icPreviousPage));
                } else {
                    ivPreviousPage.setImageResource(resolveIconResId(parameter.getPreviousPageParams(), Drawables.icPreviousPageDisabled));
                }
                ivPreviousPage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (binding == null) {
                            logError("ivPreviousPage.onClick(): mBinding == null");
                            return;
                        }

                        // Uses the same source as updatePageStatus used to draw the arrows, so the
                        // arrow's enabled state matches what a tap can do.
                        if (useCustomHistory) {
                            goBackInHistory();
                        } else if (binding.webView.canGoBack()) {
                            binding.webView.goBack();
                        }
                        hideDropDown();
                    }
                });

                ImageView ivNextPage = itemBinding.ivNextPage;
                if (hasForward) {
                    ivNextPage.setImageDrawable(getPressableIcon(parameter.getNextPageParams(), Drawables.icNextPage));
                } else {
                    ivNextPage.setImageResource(resolveIconResId(parameter.getNextPageParams(), Drawables.icNextPageDisabled));
                }
                ivNextPage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (binding == null) {
                            logError("ivNextPage.onClick(): mBinding == null");
                            return;
                        }

                        if (useCustomHistory) {
                            goForwardInHistory();
                        } else if (binding.webView.canGoForward()) {
                            binding.webView.goForward();
                        }
                        hideDropDown();
                    }
                });

                // The row has no click action of its own; only the two arrows react.
                itemBinding.getRoot().setOnClickListener(null);
            } else {
                FunctionItemBinding itemBinding = FunctionItemBinding.inflate(inflater, parent, false);
                layout = itemBinding.getRoot();

                // The divider shows only on a function row at position 0, which happens while no
                // navigation row exists. For example copy URL starts at 0 with a divider, then
                // moves to 1 and loses it once the navigation row is inserted.
                itemBinding.vDivider.setVisibility((position == 0) ? View.VISIBLE : View.GONE);

                ImageView ivIcon = itemBinding.ivIcon;
                TextView tvItemText = itemBinding.tvItemText;
                switch (((Integer) itemTypes.get(position)).intValue()) {
                    case FUNC_COPY_URL: {
                        ivIcon.setImageDrawable(getIcon(parameter.getCopyUrlParams(), Drawables.icCopyUrl));
                        tvItemText.setText(Strings.copyUrl);
                        itemBinding.getRoot().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (binding == null) {
                                    logError("FUNC_COPY_URL.onClick(): mBinding == null");
                                    return;
                                }

                                // Reads the WebView's URL at tap time, so the copied URL follows
                                // redirects and navigation rather than the start URL.
                                String url = binding.webView.getUrl();
                                if (url == null) {
                                    logError("PrvSpinnerAdapter.getDropDownView().onClick(): url == null");
                                    return;
                                }

                                // Copies the URL with an empty clip label.
                                CommonUtils.copyToClipboard(InAppBrowserActivity.this, "", url, false);
                                hideDropDown();
                            }
                        });
                        break;
                    }

                    case FUNC_OPEN_URL: {
                        ivIcon.setImageDrawable(getIcon(parameter.getOpenInBrowserParams(), Drawables.icOpenInBrowser));
                        tvItemText.setText(Strings.openInBrowser);
                        itemBinding.getRoot().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (binding == null) {
                                    logError("FUNC_OPEN_URL.onClick(): mBinding == null");
                                    return;
                                }

                                String url = binding.webView.getUrl();
                                if (url == null) {
                                    logError("PrvSpinnerAdapter.getDropDownView().onClick(): url == null");
                                    return;
                                }

                                // Hands the current page URL to BrowserUtils.openUrl.
                                BrowserUtils.openUrl(InAppBrowserActivity.this, url);
                                hideDropDown();
                            }
                        });
                        break;
                    }

                    case FUNC_REFRESH: {
                        ivIcon.setImageDrawable(getIcon(parameter.getRefreshParams(), Drawables.icRefresh));
                        tvItemText.setText(Strings.refresh);
                        itemBinding.getRoot().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (binding == null) {
                                    logError("FUNC_REFRESH.onClick(): mBinding == null");
                                    return;
                                }

                                binding.webView.reload();
                                hideDropDown();
                            }
                        });
                        break;
                    }
                }
            }

            return layout;
        }

        /**
         * The collapsed spinner shows only the "more" icon, whatever item is selected. convertView
         * is inflated once and then reused. If binding fails, the view is returned without an
         * icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(Layouts.spinnerView, parent, false);
            }

            SpinnerViewBinding itemBinding;
            try {
                itemBinding = SpinnerViewBinding.bind(convertView);
            } catch (Exception e) {
                logError("PrvSpinnerAdapter.getView(): e = " + e);
                return convertView;
            }

            int defaultIconRes;
            // The dark theme gets a dark-variant icon unless a custom icon is configured.
            if (primaryColor == THEME_DARK) {
                defaultIconRes = Drawables.icMoreDark;
            } else {
                defaultIconRes = Drawables.icMore;
            }
            itemBinding.ivIcon.setImageDrawable(getPressableIcon(parameter.getMoreParams(), defaultIconRes));

            return convertView;
        }
    }

    /**
     * Options passed to the activity as a Serializable intent extra; the defaults below apply when
     * no instance is passed. The icon holders are final, and their getters return those same
     * objects. Every resource id inside them starts at 0, meaning "use the built-in icon".
     */
    public static class BrowserParams implements Serializable {
        private static final long serialVersionUID = 6047025147824750903L;
        /**
         * When false, the share button is hidden and applyToolbarMargin does nothing.
         */
        private boolean showShareButton = true;
        /**
         * Read only for the close-popup URL: when false that URL is decoded and loaded, and when
         * true the activity finishes with result 1.
         */
        private boolean showNavigation = true;
        private boolean showDropDown = true;
        /**
         * When non-null it stays as the toolbar text, and page titles no longer replace it.
         */
        private String title;
        private boolean showPageTitle = true;
        private Integer titleColor;
        /**
         * Applied with SRC_ATOP to the back button icon only.
         */
        private Integer iconColorFilter;
        /**
         * When false, onCreate locks the screen to portrait.
         */
        private boolean useBackHistory = true;
        /**
         * Adds WebViewSetup.OPTION_INLINE_FALLBACK when the WebView is configured.
         */
        private boolean useInlineFallback = false;
        /**
         * When true, the custom visit history is used even without post data.
         */
        private boolean useExternalOpen = false;
        private final PressableIconRes backParams = new PressableIconRes();
        private final IconRes copyUrlParams = new IconRes();
        private final PressableIconRes moreParams = new PressableIconRes();
        private final DisabledIconRes nextPageParams = new DisabledIconRes();
        private final IconRes openInBrowserParams = new IconRes();
        private final DisabledIconRes previousPageParams = new DisabledIconRes();
        private final IconRes refreshParams = new IconRes();
        private final DisabledIconRes shareParams = new DisabledIconRes();
        /**
         * When non-null, the start URL and any return to it through goBackInHistory are loaded by
         * POST with these bytes, and the custom history is turned on.
         */
        private byte[] postData;// 傳輸的資料
        /**
         * When true, finishWith removes all cookies before closing.
         */
        private boolean preserveHistory = false;
        /**
         * When true, onCreate removes all cookies before the views are built.
         */
        private boolean clearCacheOnExit = false;

        public Integer getIconColorFilter() {
            return iconColorFilter;
        }

        public boolean isShowShareButton() {
            return showShareButton;
        }

        public boolean isShowNavigation() {
            return showNavigation;
        }

        public PressableIconRes getBackParams() {
            return backParams;
        }

        public boolean isUseInlineFallback() {
            return useInlineFallback;
        }

        public IconRes getCopyUrlParams() {
            return copyUrlParams;
        }

        public String getTitle() {
            return title;
        }

        public PressableIconRes getMoreParams() {
            return moreParams;
        }

        public Integer getTitleColor() {
            return titleColor;
        }

        public DisabledIconRes getNextPageParams() {
            return nextPageParams;
        }

        public IconRes getOpenInBrowserParams() {
            return openInBrowserParams;
        }

        public DisabledIconRes getPreviousPageParams() {
            return previousPageParams;
        }

        public IconRes getRefreshParams() {
            return refreshParams;
        }

        public DisabledIconRes getShareParams() {
            return shareParams;
        }

        public boolean isUseBackHistory() {
            return useBackHistory;
        }

        public byte[] getPostDataBytes() {
            return postData;
        }

        public boolean isShowPageTitle() {
            return showPageTitle;
        }

        public boolean isShowDropDown() {
            return showDropDown;
        }

        public ExtraData getExtraData() {
            return null;
        }

        public ExtraPayload getExtraPayload() {
            return null;
        }

        /**
         * Setters return this so calls can be chained.
         */
        public BrowserParams setUseBackHistory(boolean booUseBackHistory) {
            useBackHistory = booUseBackHistory;
            return this;
        }

        public BrowserParams setAllowShare(boolean allowShare) {
            showShareButton = allowShare;
            return this;
        }

        /**
         * Controls the drop-down spinner: false hides it, and then no adapter is set.
         */
        public BrowserParams setSupportSpinner(boolean supportSpinner) {
            showDropDown = supportSpinner;
            return this;
        }

        public BrowserParams setTvTitleTextColor(int color) {
            titleColor = color;
            return this;
        }

        /**
         * Sets the color filter that setupBackButton applies to the back icon.
         */
        public BrowserParams setIvCloseFilterColor(int color) {
            iconColorFilter = color;
            return this;
        }

        public boolean isUseExternalOpen() {
            return useExternalOpen;
        }
    }

    /**
     * Icon holders form a chain: IconRes has the normal icon, PressableIconRes adds a pressed
     * icon, and this class adds a disabled icon. In each one a 0 makes the activity use its
     * built-in drawable for that state.
     */
    public static class DisabledIconRes extends PressableIconRes implements java.io.Serializable {
        private static final long serialVersionUID = 1672773955539150436L;
        private int disabledIconRes = 0;

        public int getDisabledIconRes() {
            return disabledIconRes;
        }
    }

    public static class PressableIconRes extends IconRes implements java.io.Serializable {
        private static final long serialVersionUID = 5345724920103114956L;
        private int pressedIconRes = 0;

        public int getPressedIconRes() {
            return pressedIconRes;
        }
    }

    public static class IconRes implements java.io.Serializable {
        private static final long serialVersionUID = 7730226582879297282L;
        private int iconRes = 0;

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * Type of the caller extra that buildIntent puts into the intent.
     */
    public interface CallerInfo extends Serializable {}

    /**
     * Abstract serializable type with no members; BrowserParams.getExtraData returns one of these.
     */
    public abstract static class ExtraData implements Serializable {
        private static final long serialVersionUID = -745621237971823888L;
    }

    public abstract static class ExtraPayload implements Serializable {
        private static final long serialVersionUID = 7737815161133245749L;
    }

    /**
     * Builds the launch intent. A null class falls back to this activity, and a null URL adds no
     * URL extra, so nothing is loaded. Pairs in pendingList become extra extras when their value
     * is an Integer, Float, String or other Serializable; any other value is logged and skipped.
     * Each pair has its own try, so a bad pair, for example one with a non-String key, is logged
     * without stopping the rest.
     */
    private static Intent buildIntent(Context context, Class clazz, String url, int primaryColor, BrowserParams parameter, List pendingList, CallerInfo caller) {
        boolean isActivitySource = context instanceof Activity;

        if (clazz == null) {
            clazz = InAppBrowserActivity.class;
        }

        Intent intent = new Intent(context, clazz);
        // Records whether the caller is an Activity; the opened activity uses it to decide on the
        // close animation.
        intent.putExtra(EXTRA_USE_ANIM, isActivitySource);
        if (url != null) {
            intent.putExtra(EXTRA_URL, url);
        }
        intent.putExtra(EXTRA_PRIMARY_COLOR, primaryColor);
        // A null parameter is stored as is; readIntentExtras then falls back to a default
        // BrowserParams.
        intent.putExtra(EXTRA_PARAMETER, parameter);
        intent.putExtra(EXTRA_CALLER, caller);
        if (pendingList != null) {
            for (Pair extPara : (List<Pair>) pendingList) {
                try {
                    String key = (String) extPara.first;
                    Object value = extPara.second;
                    // Integer, Float and String are checked before Serializable, because all three
                    // are also Serializable and would otherwise go through the generic overload.
                    if (value instanceof Integer) {
                        intent.putExtra(key, ((Integer) value).intValue());
                    } else if (value instanceof Float) {
                        intent.putExtra(key, ((Float) value).floatValue());
                    } else if (value instanceof String) {
                        intent.putExtra(key, (String) value);
                    } else if (value instanceof Serializable) {
                        intent.putExtra(key, (Serializable) value);
                    } else {
                        CommonUtils.logError("InAppBrowserActivity.prvNewIntent(): Unexpected val, extPara = " + extPara);
                    }
                } catch (Exception e) {
                    CommonUtils.logError("InAppBrowserActivity.prvNewIntent(): e = " + e);
                }
            }
        }

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as an application or service context.
        if (!isActivitySource) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Integer.MIN_VALUE means no result is wanted. A result is asked for only when the context is
     * an Activity, because only an Activity can receive one. Failures such as a missing activity
     * are logged and swallowed, so the caller gets no signal.
     */
    private static void launch(Context context, Class clazz, String url, int primaryColor, BrowserParams parameter, List pendingList, CallerInfo caller, int requestCode) {
        Intent intent = buildIntent(context, clazz, url, primaryColor, parameter, pendingList, caller);

        boolean isActivitySource = context instanceof Activity;
        try {
            if (requestCode != Integer.MIN_VALUE && isActivitySource) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }

            // The open transition is applied only for Activity contexts.
            if (isActivitySource) {
                ((Activity) context).overridePendingTransition(Anims.openEnter, Anims.openExit);
            }
        } catch (Exception e) {
            CommonUtils.logError("InAppBrowserActivity.prvShow(): e = " + e);
        }
    }

    public static void start(Context context, String url, int primaryColor) {
        launch(context, null, url, primaryColor, null, null, null, Integer.MIN_VALUE);
    }

    public static void start(Context context, String url, int primaryColor, BrowserParams parameter) {
        launch(context, null, url, primaryColor, parameter, null, null, Integer.MIN_VALUE);
    }

    /**
     * When context is an Activity, its onActivityResult receives this requestCode with the code
     * that finishWith passes, RESULT_CANCELED or 1 in this class.
     */
    public static void start(Context context, String url, int primaryColor, int requestCode) {
        launch(context, null, url, primaryColor, null, null, null, requestCode);
    }

    /**
     * Runs at the end of onCreate, after setupViews has issued the first load. onReceivedSslError
     * passes on whatever is stored here when it fires, null before this has run.
     */
    private void loadSslCerts() {
        trustManagerFactories = SslCertificateUtils.createTrustManagerFactories(this, assetPaths);
    }

    /**
     * Must run before anything reads parameter, url or primaryColor; onCreate calls it right after
     * inflating the layout.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        useAnim = intent.getBooleanExtra(EXTRA_USE_ANIM, false);
        url = intent.getStringExtra(EXTRA_URL);// 網址
        primaryColor = intent.getIntExtra(EXTRA_PRIMARY_COLOR, DEFAULT_COLOR);

        Object gotParameter = intent.getSerializableExtra(EXTRA_PARAMETER);
        if (gotParameter == null) {
            parameter = new BrowserParams();
        } else {
            parameter = (BrowserParams) gotParameter;
        }

        // Reads the caller extra; the value is not stored.
        intent.getSerializableExtra(EXTRA_CALLER);

        if ((parameter.getPostDataBytes() != null) || parameter.isUseExternalOpen()) {
            useCustomHistory = true;
        }

        // Runs after all fields are set and before any view is set up.
        onIntentRead(intent);
    }

    protected void onIntentRead(Intent intent) {}

    /**
     * setupWebView comes last because it issues the first load. Page callbacks touch the share
     * button and the spinner, so those must be configured by then.
     */
    private void setupViews(ActivityInAppBrowserBinding binding) {
        applyBackground(binding);
        setupBackButton(binding);
        setupTitle(binding);
        applyToolbarMargin(binding);
        setupShareButton(binding);
        setupSpinner(binding);
        setupWebView(binding);
    }

    /**
     * The toolbar back button always closes the activity with RESULT_CANCELED; it does not step
     * back through web history.
     */
    private void setupBackButton(ActivityInAppBrowserBinding binding) {
        ImageView ivBack = binding.ivBack;
        int defaultIconRes;
        if (primaryColor == THEME_DARK) {
            defaultIconRes = Drawables.icBackDark;
        } else {
            defaultIconRes = Drawables.icBack;
        }
        ivBack.setImageDrawable(getPressableIcon(parameter.getBackParams(), defaultIconRes));
        Integer iconColorFilter = parameter.getIconColorFilter();
        if (iconColorFilter != null) {
            ivBack.setColorFilter(iconColorFilter.intValue(), PorterDuff.Mode.SRC_ATOP);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWith(Activity.RESULT_CANCELED);
            }
        });
    }

    /**
     * Window insets are applied only when both the device SDK and the app's target SDK are at
     * least 35. Older combinations return early and keep the layout unchanged.
     */
    private void applyInsets(View view) {
        if (view == null) {
            logError("prvChkApplyInset(): view == null");
            return;
        }

        if (Build.VERSION.SDK_INT < 35) {
            return;
        }

        if (getApplicationInfo().targetSdkVersion < 35) {
            return;
        }

        ViewHelper.applyWindowInsets(view);
    }

    /**
     * Clears the CookieManager shared by every WebView in the app process. The null callback means
     * the call does not wait for the removal to finish.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
    }

    /**
     * Starts with the disabled share icon; setShareEnabled swaps it as pages start and finish. A
     * tap builds one explicit text share intent for each app that handles ACTION_SEND with
     * text/plain and shows them all in one chooser. When no app is found, the tap does nothing.
     */
    private void setupShareButton(ActivityInAppBrowserBinding binding) {
        ImageView ivShare = binding.ivShare;
        if (!parameter.isShowShareButton()) {
            ivShare.setVisibility(View.GONE);
            return;
        }

        int defaultIconRes;
        if (primaryColor == THEME_DARK) {
            defaultIconRes = Drawables.icShareDisabledDark;
        } else {
            defaultIconRes = Drawables.icShareDisabled;
        }
        ivShare.setImageResource(resolveIconResId(parameter.getShareParams(), defaultIconRes));
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (InAppBrowserActivity.this.binding == null) {
                    logError("ivShare.onClick(): mBinding == null");
                    return;
                }

                WebView webView = InAppBrowserActivity.this.binding.webView;
                List actionWarehouse = new ArrayList();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The query intent has no component, so every activity that accepts plain-text
                // sends is listed.
                List<ResolveInfo> shareApps = getPackageManager().queryIntentActivities(sendIntent, 0);
                String gmailStr = webView.getUrl(); // 當作html使用
                String shareStr = webView.getUrl();
                if (!shareApps.isEmpty()) {
                    for (ResolveInfo resInfo : shareApps) {
                        String packageName = resInfo.activityInfo.packageName;
                        // Matches one specific mail package or any package whose name contains
                        // "mail". Those apps get the URL passed through Html.fromHtml as a styled
                        // text body; all others get the plain URL string.
                        if (TextUtils.equals(packageName, "com.google.android.gm") || packageName.contains("mail")) {
                            Intent emailIntent = new Intent();
                            emailIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            emailIntent.setAction(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(gmailStr));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
                            emailIntent.setPackage(packageName);
                            actionWarehouse.add(emailIntent);
                        } else {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                            intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
                            intent.setPackage(packageName);
                            actionWarehouse.add(intent);
                        }
                    }
                    try {
                        // The chooser needs one target intent, so the first collected intent
                        // becomes it. The rest go in EXTRA_INITIAL_INTENTS so every found app is
                        // offered.
                        Intent openInChooser = Intent.createChooser((Intent) actionWarehouse.remove(0),
                                "Choose app to share");
                        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                (Parcelable[]) actionWarehouse.toArray(new Parcelable[0]));
                        startActivity(openInChooser);
                    } catch (Exception e) {
                        logError("ivShare.onClick(): e = " + e);
                    }
                }
            }
        });
    }

    /**
     * Runs only when the share button is shown and the drop-down is hidden. In every other
     * combination the share container keeps its layout margins. Otherwise ViewHelper gets a 10 dp
     * value, converted to pixels, as its third margin argument.
     */
    private void applyToolbarMargin(ActivityInAppBrowserBinding binding) {
        if (!parameter.isShowShareButton()) {
            return;
        }

        if (parameter.isShowDropDown()) {
            return;
        }

        ViewHelper marginSetter = new ViewHelper(binding.shareContainer);
        int margin = CommonUtils.dpToPx(this, 10);
        marginSetter.setMargins(0, 0, margin, 0);
    }

    /**
     * The toolbar is black only for THEME_DARK and white for every other color value.
     */
    private void applyBackground(ActivityInAppBrowserBinding binding) {
        if (primaryColor == THEME_DARK) {
            binding.toolbar.setBackgroundResource(android.R.color.black);
        } else {
            binding.toolbar.setBackgroundResource(android.R.color.white);
        }
    }

    /**
     * Same fallback rule as getPressableIcon, but with no pressed state.
     */
    private Drawable getIcon(IconRes res, int defaultRes) {
        int resId = res.getIconRes();
        if (resId == 0) {
            resId = defaultRes;
        }
        return ContextCompat.getDrawable(this, resId);
    }

    /**
     * When hidden, the spinner gets no adapter. updatePageStatus checks visibility before casting
     * the adapter.
     */
    private void setupSpinner(ActivityInAppBrowserBinding binding) {
        SpinnerX spinner = binding.spinner;
        if (!parameter.isShowDropDown()) {
            spinner.setVisibility(View.GONE);
            return;
        }

        spinner.setAdapter(new DropDownAdapter());
    }

    /**
     * Sets the theme color first, so a configured titleColor overrides it. With no fixed title the
     * text stays empty until onReceivedTitle fills it.
     */
    private void setupTitle(ActivityInAppBrowserBinding binding) {
        TextView tvTitle = binding.tvTitle;
        if (primaryColor == THEME_DARK) {
            tvTitle.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            tvTitle.setTextColor(getResources().getColor(android.R.color.black));
        }
        Integer titleColor = parameter.getTitleColor();
        if (titleColor != null) {
            tvTitle.setTextColor(titleColor.intValue());
        }

        String title = parameter.getTitle();
        if (title != null) {
            tvTitle.setText(title);
        }

        parameter.getExtraData();
    }

    protected void onTitleReceived(String title) {}

    protected void onContentLoaded(WebView view) {}

    /**
     * Options are bit flags combined with OR. For example, page title and inline fallback both on
     * give OPTION_PAGE_TITLE | OPTION_INLINE_FALLBACK. With post data the start URL is loaded by
     * POST, otherwise by GET; with no URL nothing is loaded.
     */
    private void setupWebView(ActivityInAppBrowserBinding binding) {
        final WebView webView = binding.webView;
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());

        int options = 0;
        if (parameter.isShowPageTitle()) {
            options |= WebViewSetup.OPTION_PAGE_TITLE;
        }
        if (parameter.isUseInlineFallback()) {
            options |= WebViewSetup.OPTION_INLINE_FALLBACK;
        }
        WebViewSetup.apply(webView, options);

        if (url != null) {
            if (parameter.postData != null) {
                webView.postUrl(url, parameter.postData);
            } else {
                webView.loadUrl(url);
            }
        } else {
            parameter.getExtraPayload();
        }

        // Called right after the load is issued, not after the page finishes loading;
        // onPageFinished marks the end of each load.
        onContentLoaded(webView);
    }

    /**
     * With the custom history, back goes to the previous entry when one exists. Otherwise it uses
     * the WebView's own history, except on the bundled offline page, where back leaves. In every
     * other case the activity finishes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (binding == null) {
            logError("onBackPressed(): mBinding == null");
            finishWith(RESULT_CANCELED);
            return;
        }

        WebView webView = binding.webView;
        if (useCustomHistory) {
            if (goBackInHistory()) {
                return;
            }
        } else {
            // The offline page is skipped as a back source, so back from it closes the browser
            // instead of returning to the page that failed.
            if (webView.canGoBack() & !"file:///android_asset/html/offline/offline.html".equals(webView.getUrl())) {
                webView.goBack();
                return;
            }
        }
        finishWith(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView is overridden below, so the window insets are applied to this root view.
        binding = ActivityInAppBrowserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must come before the checks below, which read parameter.
        readIntentExtras();
        if (!parameter.isUseBackHistory()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (parameter.clearCacheOnExit) {
            clearCookies();
        }

        setupViews(binding);
        loadSslCerts();
    }

    /**
     * Every root view set through this overload gets the same insets handling.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyInsets(view);
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            // The WebView is paused before WebViewUtil.release and before super.onDestroy.
            binding.webView.onPause();
            WebViewUtil.release(binding.webView);
        }

        super.onDestroy();
    }

    /**
     * Checked last in shouldOverrideUrlLoading, after the built-in schemes. Returning true stops
     * the WebView from loading the URL.
     */
    protected boolean onInterceptUrl(WebView view, String url) {
        return false;
    }

    /**
     * Receives the same result code that finishWith returns to the caller.
     */
    protected void onBeforeFinish(int result) {}

    /**
     * Moves the cursor forward first, so the history callback finds the entry already current. The
     * entry is always loaded by GET, even the start URL, unlike goBackInHistory.
     */
    private boolean goForwardInHistory() {
        if (binding == null) {
            logError("prvGoForwardWithPostData(): mBinding == null");
            return false;
        }

        if (visitHistory.hasNextEntry()) {
            visitHistory.currentIndex = visitHistory.currentIndex + 1;
            binding.webView.loadUrl(((HistoryEntry) visitHistory.get(visitHistory.currentIndex)).url);
            return true;
        }
        return false;
    }

    /**
     * Called after every drop-down action so the list closes once the action is done.
     */
    private void hideDropDown() {
        if (binding == null) {
            logError("prvHideSpinnerDropDownList(): mBinding == null");
            return;
        }

        binding.spinner.detachFromWindow();
    }

    private class BrowserWebViewClient extends WebViewClient {
        /**
         * Loads the bundled offline page only when no network is available and returns true. With
         * a network present it returns false, and the caller falls back to the default error
         * handling.
         */
        private boolean showOfflinePage(WebView view) {
            // 檢查目前網路是否連線正常
            if (!NetUtils.isNetworkAvailable(InAppBrowserActivity.this)) {
                String url = "file:///android_asset/html/offline/offline.html";
                view.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Both the newer request-based error callback and the older code-based one go through
            // showOfflinePage, so the offline page appears whichever one the WebView calls.
            if (showOfflinePage(view)) {
                return;
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            logError("PrvWebViewClient.onReceivedSslError(): error = " + error);
            // The decision to proceed or cancel is made by SslCertificateUtils using the trust
            // managers loaded in loadSslCerts.
            SslCertificateUtils.handleSslError(handler, error, trustManagerFactories);
        }

        private boolean handleIntentUrl(WebView view, String url) {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // 網頁傳入的 intent 只允許開啟可瀏覽的外部頁面
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl == null) {
                            logError("PrvWebViewClient.prvShouldOverrideUrlLoadingIntent(): fallbackUrl == null");
                            return false;
                        }
                        view.loadUrl(fallbackUrl);
                    }
                    return true;
                } catch (Exception e) {
                    logError("PrvWebViewClient.prvShouldOverrideUrlLoadingIntent(): e = " + e);
                    return false;
                }
            }
            return false;
        }

        private boolean handlePlayStoreUrl(String url) {
            if (url.contains("://play.google.com/store/apps/details?")) {
                try {
                    String query = url.substring(url.indexOf("?") + 1);
                    String[] parts = query.split(";");
                    for (String part : parts) {
                        if (part.startsWith("id=")) {
                            String id = part.substring("id=".length());
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                                return true;
                            } catch (ActivityNotFoundException e) {
                                logError("PrvWebViewClient.prvShouldOverrideUrlLoadingPlayGoogleCom(): e = " + e);
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    logError("PrvWebViewClient.prvShouldOverrideUrlLoadingPlayGoogleCom(): e = " + e);
                }
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((view == null) || (url == null)) {
                return false;
            }

            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                // Started from the WebView's context, so the new-task flag lets this work even
                // when that context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // MailTo gives single to and cc strings, which are wrapped into the arrays that
                // EXTRA_EMAIL and EXTRA_CC expect.
                MailTo mt = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                intent.putExtra(Intent.EXTRA_CC, new String[] {mt.getCc()});
                intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(intent);
                return true;
            }

            final String popup = "https://www.facebook.com/plugins/close_popup.php";
            // With navigation hidden, the decoded URL is loaded here. If decoding fails, the URL
            // falls through to the default handling at the end. With navigation shown, the
            // keyboard is hidden and the activity finishes with result 1; the method then also
            // falls through to the default return.
            if (url.startsWith(popup)) {
                if (!parameter.isShowNavigation()) {
                    try {
                        view.loadUrl(NetUtils.decodeUrl(url));
                        return true;
                    } catch (UnsupportedEncodingException e) {
                        logError("PrvWebViewClient.shouldOverrideUrlLoading(): e = " + e);
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    finishWith(1);
                }
            } else if (url.startsWith("fb://")) {
                return true;
            } else if (handleIntentUrl(view, url)) {
                return true;
            } else if (handlePlayStoreUrl(url)) {
                return true;
            } else if (InAppBrowserActivity.this.onInterceptUrl(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Hides the progress bar, makes share usable again and refreshes the arrows, as back and
         * forward may have changed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (binding != null) {
                binding.progressBar.setVisibility(View.GONE);
            }
            setShareEnabled(true);
            updatePageStatus(view);
        }

        /**
         * While a page loads, share is disabled and the progress bar is shown; onPageFinished
         * turns both back.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (binding != null) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
            setShareEnabled(false);
            updatePageStatus(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (showOfflinePage(view)) {
                return;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Sync comes first: it renames entries and fills removedUrls before addVisit checks the
         * new URL against them.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (useCustomHistory) {
                visitHistory.syncWithView(view);
                visitHistory.addVisit(url);
            }
        }
    }

    private class BrowserChromeClient extends WebChromeClient {

        /**
         * Copies the WebView's 0 to 100 progress straight into the progress bar.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (binding != null) {
                binding.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * A fixed title from parameter is never replaced, but onTitleReceived still gets every
         * non-null page title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (parameter.title == null) {
                if (binding != null) {
                    binding.tvTitle.setText(title);
                }
            }

            if (title != null) {
                onTitleReceived(title);
            }
        }
    }

    /**
     * Toggles clickability together with the icon. The enabled state gets a pressable drawable;
     * the disabled state gets a static resource with no pressed feedback.
     */
    private void setShareEnabled(boolean booEnabled) {
        if (binding == null) {
            logError("prvSetIvShareStatus(): mBinding == null");
            return;
        }

        ImageView ivShare = binding.ivShare;
        ivShare.setClickable(booEnabled);

        if (booEnabled) {
            int defaultIconRes;
            if (primaryColor == THEME_DARK) {
                defaultIconRes = Drawables.icShareDark;
            } else {
                defaultIconRes = Drawables.icShare;
            }
            ivShare.setImageDrawable(getPressableIcon(parameter.getShareParams(), defaultIconRes));
        } else {
            int defaultIconRes;
            if (primaryColor == THEME_DARK) {
                defaultIconRes = Drawables.icShareDisabledDark;
            } else {
                defaultIconRes = Drawables.icShareDisabled;
            }
            ivShare.setImageResource(resolveIconResId(parameter.getShareParams(), defaultIconRes));
        }
    }

    /**
     * Returns early while the spinner is hidden, since a hidden spinner has no adapter to cast.
     * The back and forward flags come from the same source the arrows act on, the custom history
     * or the WebView.
     */
    private void updatePageStatus(WebView view) {
        if (binding == null) {
            logError("prvSetIvXXXPageStatus(): mBinding == null");
            return;
        }

        SpinnerX spinner = binding.spinner;
        if (spinner.getVisibility() != View.VISIBLE) {
            return;
        }

        boolean booHasBack;
        boolean booHasForward;
        if (useCustomHistory) {
            booHasBack = visitHistory.hasPreviousEntry();
            booHasForward = visitHistory.hasNextEntry();
        } else {
            booHasBack = view.canGoBack();
            booHasForward = view.canGoForward();
        }
        ((DropDownAdapter) spinner.getAdapter()).applyState(booHasBack, booHasForward);
    }
}
