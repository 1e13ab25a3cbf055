/*
 * Base for activities that applies the app theme and pins the font scale to 1, so the system
 * font-size setting does not resize text. It also installs a CrashHandler as the default uncaught
 * exception handler once per process.
 */
package com.galmebex.jinfm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galmebex.jinfm.utils.CrashHandler;
import com.galmebex.jinfm.utils.ThemeUtils;

abstract class BaseActivity extends AppCompatActivity {

    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Without a window service, the metrics from the resources are used as they are.
        if (getSystemService(Context.WINDOW_SERVICE) != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // With fontScale forced to 1, scaledDensity equals density (e.g. 2.0 gives 2.0), so sp and
        // dp map to the same pixels.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration configuration = new Configuration();
        // This call must stay ahead of any resource access, as applyOverrideConfiguration throws
        // once resources exist.
        applyOverrideConfiguration(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        adjustFontScale(getResources().getConfiguration());
        // The instanceof check stops later activities from wrapping the handler again; the prior
        // default handler is passed on to CrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        }
    }
}
