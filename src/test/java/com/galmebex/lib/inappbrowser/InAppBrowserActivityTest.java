/*
 * Drives InAppBrowserActivity from its static start method through the actions of its toolbar. The
 * intent that start fires is captured from the application and handed to Robolectric to build the
 * activity. The activity's WebView must then have loaded the given page. The drop-down rows are
 * clicked by position, and each effect is read back from the clipboard, the started activities or
 * the WebView's reload count. The share button comes last, after a plain-text receiver has been
 * registered with the package manager.
 */
package com.galmebex.lib.inappbrowser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;
import com.galmebex.jinfm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * InAppBrowserActivity.start opens the page, and the drop-down's copy URL, open in browser and refresh and
 * the share button act on it.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {
    private static final String PAGE = "https://jinfm.example/about";

    @Test
    public void thePageOpensAndTheMenuActsOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        InAppBrowserActivity.start(app, PAGE, InAppBrowserActivity.DEFAULT_COLOR);
        // start only fires an intent on the given context; the activity is not created until it is
        // built from that intent below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent hands the activity whatever start packed into it.
        InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup().get();
        // Idling the main looper lets work posted during setup run before the last loaded URL is
        // read.
        shadowOf(getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // The spinner's adapter is used directly: its drop-down views are built against a
        // throwaway parent, so their click handlers can run without the list being opened.
        SpinnerAdapter menu = ((android.widget.AbsSpinner) activity.findViewById(R.id.spinner)).getAdapter();
        FrameLayout parent = new FrameLayout(activity);
        // Rows without back/forward history: copy URL, open in browser, refresh.
        menu.getDropDownView(0, null, parent).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu.getDropDownView(1, null, parent).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        // The open-in-browser row may start the view intent itself or wrap it in a chooser, so the
        // URL is taken from whichever intent carries it.
        assertEquals(PAGE, String.valueOf(browser.getData() != null ? browser.getData()
                : ((Intent) browser.getParcelableExtra(Intent.EXTRA_INTENT)).getData()));

        menu.getDropDownView(2, null, parent).performClick();
        // Exactly one reload is counted for the single tap on refresh.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Share offers the page to the apps that take plain text (one mail app here).
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registering this resolve info makes the mail app the only match for a plain-text send.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        activity.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser. Its inner intent is aimed at the registered package
        // and carries the page URL as its text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent target = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        assertEquals(PAGE, target.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
