/*
 * The back/forward row is built the same way as FunctionItemBinding: it is inflated detached,
 * added to the parent only on request, and its two arrow icons are looked up by id.
 */
package com.galmebex.lib.inappbrowser.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmebex.jinfm.R;

/**
 * View binding of R.layout.inappbrowser_navigation_item: the drop-down's back / forward row.
 */
public final class NavigationItemBinding {
    private final LinearLayout rootView;
    public final ImageView ivPreviousPage;
    public final ImageView ivNextPage;

    private NavigationItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ivPreviousPage = rootView.findViewById(R.id.iv_previous_page);
        this.ivNextPage = rootView.findViewById(R.id.iv_next_page);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NavigationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation is kept detached for the same reason as FunctionItemBinding: the inflater then
        // returns the row, not the parent, so the cast holds.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.inappbrowser_navigation_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new NavigationItemBinding(root);
    }
}
