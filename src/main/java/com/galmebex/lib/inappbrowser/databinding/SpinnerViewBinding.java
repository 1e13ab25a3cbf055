/*
 * The binding wraps a view inflated elsewhere. bind checks for the single icon child before
 * building the binding, so ivIcon is never null.
 */
package com.galmebex.lib.inappbrowser.databinding;

import android.view.View;
import android.widget.ImageView;

import com.galmebex.jinfm.R;

/**
 * View binding of R.layout.inappbrowser_spinner_view.
 */
public final class SpinnerViewBinding {
    private final View rootView;
    public final ImageView ivIcon;

    /**
     * The constructor receives the icon already found and checked by bind, and does no lookup of
     * its own.
     */
    private SpinnerViewBinding(View rootView, ImageView ivIcon) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException when the view is not that layout.
     */
    public static SpinnerViewBinding bind(View view) {
        // findViewById searches the whole subtree of view, including view itself.
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        if (ivIcon == null) {
            throw new NullPointerException("Missing required view with ID: iv_icon");
        }
        return new SpinnerViewBinding(view, ivIcon);
    }
}
