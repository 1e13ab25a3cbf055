/*
 * Base activity that draws edge to edge, pins text scaling to the default size and fills the
 * status bar area with the navy color. onCreate turns off system-window fitting and then resets
 * the font scale. onCreateView then handles the status bar by API level: on API 35 and above it
 * pads the decor view by the status-bar inset, and on older versions it lets the parent fit system
 * windows and colors the status bar directly.
 */
package com.galmebex.mobile.member;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

public class BaseActivity extends AppCompatActivity {

    public void adjustFontScale(Configuration configuration) {
        // Pin the font scale to normal size regardless of system settings
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if(getSystemService(WINDOW_SERVICE) != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        // With fontScale fixed at 1, scaledDensity equals density, so sp and dp size text alike;
        // for example, density 2.75 gives scaledDensity 2.75.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        adjustFontScale(getResources().getConfiguration());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // setOnApplyWindowInsetsListener replaces any earlier listener, so repeated calls
            // leave only one in place.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                    Insets statusBar = insets.getInsets(WindowInsets.Type.statusBars());

                    v.setBackgroundColor(getColor(R.color.light_navy));
                    v.setPadding(0, statusBar.top, 0, 0);

                    // Returning the insets unconsumed lets child views still receive them.
                    return insets;
                }
            });
        }else{
            if (parent != null) {
                parent.setFitsSystemWindows(true);
            }
            getWindow().setStatusBarColor(getColor(R.color.light_navy));
        }

        return super.onCreateView(parent, name, context, attrs);
    }
}
