package com.galmebex.tools.snslogin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Holds a process-wide debug switch and shows a one-button alert dialog.
 */
public class AlertDebugHelper {

    private static final String TAG = "AlertDebugHelper";
    /**
     * Static and kept only in memory, so it is false after every process start until setIsTest is
     * called.
     */
    private static boolean IS_TEST = false;

    public interface CallBack {
        void onPositiveClick();
    }

    /**
     * get show the debug alert can show the message code. or not..
     * @return get show boolean true or false. (alert dialog);
     */
    public static boolean isIsTest() {
        return IS_TEST;
    }

    /**
     * set alert can show the message code. or not..
     * @param isTest boolean ture or false. (alert dialog);
     */
    public static void setIsTest(boolean isTest) {
        IS_TEST = isTest;
    }

    /**
     * show the test dialog text message view
     * @param activity current activity class
     * @param context current context class
     * @param title current dialog title text
     * @param message current message string value (you can send http code msg)
     * @param callBack current callback event
     */
    public static void show(Activity activity, Context context, String title, String message, CallBack callBack) {
        // Posted to the UI thread so callers may invoke show from background callbacks. show
        // itself never checks IS_TEST; callers test isIsTest first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Not cancelable, so the positive button is the only way to close it, and callBack
                // runs only from that button.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if(callBack != null) callBack.onPositiveClick();
                            }
                        }).show();
            }
        });
    }

}
