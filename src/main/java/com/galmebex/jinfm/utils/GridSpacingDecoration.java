/*
 * Each cell's left, right, top and bottom offsets are worked out from its column (position modulo
 * spanCount) and from whether it sits in the first row. Across a row, each cell's right offset
 * plus the next cell's left offset adds up to one spacing.
 */
package com.galmebex.jinfm.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid of spanCount columns. spacing is in dp; with
 * includeEdge the outer edges get the same spacing as the gaps between cells.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacingDp, boolean includeEdge) {
        this.spanCount = spanCount;
        // The dp value is converted once, with the system display metrics, and the pixel value is
        // stored.
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                Resources.getSystem().getDisplayMetrics());
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A negative position, such as RecyclerView.NO_POSITION, leaves outRect as it is.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // For example, with 3 columns and spacing 30: the left offsets are 30, 20, 10 and the
            // right offsets are 10, 20, 30. The outer edges get 30 and each inner gap gets 10 + 20
            // = 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top offset; every cell gets a bottom one, so rows are
            // spaced by a single spacing.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // For example, with 3 columns and spacing 30: the left offsets are 0, 10, 20 and the
            // right offsets are 20, 10, 0. The outer edges get 0 and each gap gets 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Every row after the first gets a top offset; the first row touches the top edge.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
