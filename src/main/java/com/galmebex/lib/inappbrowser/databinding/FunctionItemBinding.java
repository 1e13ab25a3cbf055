/*
 * inflate always inflates the row detached and adds it to parent by hand when asked. The private
 * constructor then finds the divider, icon and label by id inside the row.
 */
package com.galmebex.lib.inappbrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.jinfm.R;

/**
 * View binding of R.layout.inappbrowser_function_item: a drop-down row with an icon and a label.
 */
public final class FunctionItemBinding {
    private final LinearLayout rootView;
    public final View vDivider;
    public final ImageView ivIcon;
    public final TextView tvItemText;

    private FunctionItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.vDivider = rootView.findViewById(R.id.v_divider);
        this.ivIcon = rootView.findViewById(R.id.iv_icon);
        this.tvItemText = rootView.findViewById(R.id.tv_item_text);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FunctionItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the inflater return the row itself, with the
        // parent's layout params, so the cast to LinearLayout holds. Attaching here would return
        // the parent instead.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.inappbrowser_function_item, parent, false);
        // When attachToParent is true, parent must not be null.
        if (attachToParent) {
            parent.addView(root);
        }
        return new FunctionItemBinding(root);
    }
}
