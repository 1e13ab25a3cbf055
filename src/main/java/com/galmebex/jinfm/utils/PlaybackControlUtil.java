package com.galmebex.jinfm.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The bottom bar's behavior: the bar (bottom navigation with the mini player and the download
 * hint on top) slides down out of sight as the content scrolls up and comes back as it scrolls
 * down. MainActivity tells it through updateVisibility whether the player rows are in use.
 */
public class PlaybackControlUtil extends CoordinatorLayout.Behavior<View> {
    private final Context context;
    private boolean playerVisible = false;
    private boolean shown = true;

    public PlaybackControlUtil(Context context) {
        this.context = context;
    }

    /**
     * playerVisible: the mini player rows are in use. show: the bar is to be shown. A shown bar
     * is moved back fully into view.
     */
    public void updateVisibility(boolean playerVisible, boolean show, BottomNavigationView bottomNavigation) {
        this.playerVisible = playerVisible;
        this.shown = show;
        if (bottomNavigation == null) {
            return;
        }
        if (show || playerVisible) {
            bottomNavigation.setTranslationY(0f);
        }
    }

    public boolean isPlayerVisible() {
        return playerVisible;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!shown) {
            return;
        }
        float translation = child.getTranslationY() + dy;
        child.setTranslationY(Math.max(0f, Math.min((float) child.getHeight(), translation)));
    }
}
