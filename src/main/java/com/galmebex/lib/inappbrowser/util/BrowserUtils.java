/*
 * BrowserUtils holds a single static helper that hands a URL to another app.
 */
package com.galmebex.lib.inappbrowser.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUtils {
    private BrowserUtils() {
    }

    /**
     * Opens the URL in the device's browser (whatever handles ACTION_VIEW for it).
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_BROWSABLE limits the choice to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.logError("BrowserUtils.openUrl(): e = " + e);
        }
    }
}
