/*
 * Adds blank space below the last item of a RecyclerView, sized as a fraction of the screen
 * height. The constructor stores the system display metrics in a static field and computes the
 * spacing once. getItemOffsets then applies that spacing only to the item at the last adapter
 * position.
 */
package com.galmebex.jinfm.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration
{
    private static DisplayMetrics displayMetrics;
    private final int bottomSpacing;

    public BottomSpacingDecoration()
    {
        displayMetrics = Resources.getSystem().getDisplayMetrics();
        bottomSpacing = computeBottomSpacing();
    }

    /**
     * The divider starts at 6 and gains one for each height threshold passed. The height is turned
     * into dp, divided, and turned back into pixels: a 2400 px screen at density 3 gives 800.5 dp
     * / 8, about 100 dp, or 300 px.
     */
    public int computeBottomSpacing()
    {
        int divider = 6;

        if (displayMetrics.heightPixels >= 720)
        {
            divider++;

            if (displayMetrics.heightPixels >= 1920)
            {
                divider++;

                if (displayMetrics.heightPixels >= 2560)
                {
                    divider++;
                }
            }
        }

        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                ((displayMetrics.heightPixels / displayMetrics.density + 0.5f) / divider),
                displayMetrics);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildLayoutPosition(view) == state.getItemCount() - 1)
        {
            outRect.bottom = bottomSpacing;
            outRect.top = 0;
        }
    }
}
