/*
 * The private constructor finds each child view by id once and keeps it in a public final field. A
 * binding can only be obtained through inflate, which builds the layout without a parent. The
 * caller attaches getRoot itself, for example as the activity's content view.
 */
package com.galmebex.lib.inappbrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmebex.jinfm.R;
import com.galmebex.lib.inappbrowser.ericlib2.androidx.appcompat.widget.SpinnerX;

/**
 * View binding of R.layout.activity_in_app_browser.
 */
public final class ActivityInAppBrowserBinding {
    private final LinearLayout rootView;
    /**
     * The toolbar and the share container are typed only as ViewGroup, so code that uses them
     * needs no particular layout class.
     */
    public final ViewGroup toolbar;
    public final ImageView ivBack;
    public final TextView tvTitle;
    public final ViewGroup shareContainer;
    public final ImageView ivShare;
    public final SpinnerX spinner;
    public final ProgressBar progressBar;
    public final WebView webView;

    private ActivityInAppBrowserBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Unlike SpinnerViewBinding.bind, these lookups are not checked, so an id missing from the
        // layout leaves its field null.
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.ivBack = rootView.findViewById(R.id.iv_back);
        this.tvTitle = rootView.findViewById(R.id.tv_title);
        this.shareContainer = rootView.findViewById(R.id.share_container);
        this.ivShare = rootView.findViewById(R.id.iv_share);
        this.spinner = rootView.findViewById(R.id.spinner);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.webView = rootView.findViewById(R.id.web_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityInAppBrowserBinding inflate(LayoutInflater inflater) {
        // The view is inflated with a null parent, so root layout attributes that depend on a
        // parent take effect only once it is attached.
        View root = inflater.inflate(R.layout.activity_in_app_browser, null, false);
        // The cast requires the layout's root to be a LinearLayout; any other root throws
        // ClassCastException.
        return new ActivityInAppBrowserBinding((LinearLayout) root);
    }
}
