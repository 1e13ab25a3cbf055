/*
 * An instance holds one view and changes its margins. The static applyWindowInsets works on any
 * view and needs no instance.
 */
package com.galmebex.lib.inappbrowser.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Sets a view's margins; the static applyWindowInsets pads a view by the system bars (edge to
 * edge windows).
 */
public class ViewHelper {
    private final View view;

    public ViewHelper(View view) {
        this.view = view;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // A null view makes setMargins do nothing.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins can only be set on MarginLayoutParams. For any other params type, or when the
        // view has no params, the call does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Setting the params again makes the view request a new layout, so the new margins
            // take effect.
            view.setLayoutParams(params);
        }
    }

    public static void applyWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The view's own padding is replaced by the system bar sizes whenever new insets
            // arrive.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Returning CONSUMED keeps the insets from reaching the view's children, so they are
            // not padded a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
