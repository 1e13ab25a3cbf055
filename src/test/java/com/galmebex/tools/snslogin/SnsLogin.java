package com.galmebex.tools.snslogin;


import android.content.Intent;
import android.os.Bundle;

import com.galmebex.tools.snslogin.view.MemberListActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests of the SNS login share: the launch that MemberActivity makes, and waiting for background work. */
public final class SnsLogin {
    private SnsLogin() {
    }

    /** The intent com.galmebex.mobile.member.MemberActivity starts MemberListActivity with (request 1100). */
    public static Intent memberListIntent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class);
        Bundle b = new Bundle();
        b.putString("siteName", RuntimeEnvironment.getApplication().getString(com.galmebex.mobile.member.R.string.app_id_for_sns_login));
        b.putBoolean("isOfficial", true);
        b.putString("googleClinetId", "PROD_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
        b.putString("channelId", RuntimeEnvironment.getApplication().getString(com.galmebex.mobile.member.R.string.line_id));
        b.putBoolean("GO_UDN_LOGIN_PAGE", false);
        b.putString("UDN_WEBLOGIN_COOKIE", null);
        i.putExtras(b);
        return i;
    }

    /** The message of the dialog shown last (android.app or androidx AlertDialog). */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null) return null;
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The dialog shown last by this activity that is still showing, or null. */
    public static android.app.Dialog dialogOf(android.app.Activity activity) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context context = shown.get(i).getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (context == activity && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it), at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        try {
            if (testsupport.MainLooper.idleUntil(condition, 15000)) return;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }
}
