/*
 * Keeps the selected style in static fields and in SettingsStore's style key. applyTheme creates
 * the static store and picks the activity theme from the saved style, so it must run before
 * setTheme, which otherwise throws NullPointerException. getTheme returns 0 while no store exists.
 */
package com.galmebex.jinfm.utils;

import android.app.Activity;
import com.galmebex.jinfm.R;

public abstract class ThemeUtils
{
    public static void setTheme(int theme)
    {
        ThemeUtils.theme = theme;
        settings.setStyle(theme);
    }

    public static int getTheme() {
        if (settings == null) {
            return 0;
        } else {
            return settings.getStyle();
        }
    }

    public static void applyTheme(Activity activity) {
        settings = new SettingsStore(activity);
        theme = getTheme();

        // style 1 selects the alternate theme resource
        if (theme == 1) {
            activity.setTheme(R.style.AppTheme_Dark);
        } else {
            activity.setTheme(R.style.AppTheme);
        }
    }

    private static SettingsStore settings;
    private static int theme;
}
