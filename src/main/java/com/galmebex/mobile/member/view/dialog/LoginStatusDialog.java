/*
 * Shows a small status popup for login and purchase flows: a progress bar while loading, or
 * otherwise an image with a message. Callers build it with a newInstance overload, which stores
 * the style code, optional text and auto-close flag in the arguments Bundle. onCreateView inflates
 * the layout, and initView reads those arguments to set the visible widgets, the message and
 * whether the dialog can be cancelled. onStart makes the window transparent with no dim and, if
 * auto-close was requested, schedules a dismiss two seconds later. show commits without a state
 * check, and onDismiss forwards to an optional listener.
 */
package com.galmebex.mobile.member.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.util.PublicVariables;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoginStatusDialog extends DialogFragment {

    private ImageView dialog_image;
    private TextView dialog_text;
    private ProgressBar dialog_progress;
    /**
     * initView sets this from the arguments during onCreateView, which runs before onStart reads
     * it.
     */
    private boolean isAutoDismissDialog = false;


    private OnDialogDismissListener mDialogDismissListener;


    /**
     * This overload stores no auto-close key, so getBoolean later returns false and the dialog
     * stays open until it is dismissed.
     */
    public static LoginStatusDialog newInstance(int viewStyle) {
        LoginStatusDialog loginStatusDialog = new LoginStatusDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PublicVariables.LOGIN_STATUS_DIALOG_STYLE, viewStyle);
        loginStatusDialog.setArguments(bundle);
        return loginStatusDialog;
    }

    public static LoginStatusDialog newInstance(int viewStyle, boolean isAutoClose) {
        LoginStatusDialog loginStatusDialog = new LoginStatusDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PublicVariables.LOGIN_STATUS_DIALOG_STYLE, viewStyle);
        bundle.putBoolean(PublicVariables.LOGIN_STATUS_DIALOG_AUTO_CLOSE, isAutoClose);
        loginStatusDialog.setArguments(bundle);
        return loginStatusDialog;
    }

    /**
     * Only the four purchase styles (4 to 7) show content; the other styles use fixed string
     * resources.
     */
    public static LoginStatusDialog newInstance(int viewStyle, String content, boolean isAutoClose) {
        LoginStatusDialog loginStatusDialog = new LoginStatusDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PublicVariables.LOGIN_STATUS_DIALOG_STYLE, viewStyle);
        bundle.putString(PublicVariables.LOGIN_STATUS_DIALOG_TEXT, content);
        bundle.putBoolean(PublicVariables.LOGIN_STATUS_DIALOG_AUTO_CLOSE, isAutoClose);
        loginStatusDialog.setArguments(bundle);
        return loginStatusDialog;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        mDialogDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_login_dialog, container);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The auto-close is scheduled only when the dialog has a window, so if getWindow returns
        // null the dialog is not auto-closed.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().setDimAmount(0);
            if (isAutoDismissDialog) {
                autoDismissDialog();
            }
        }
    }

    private void initView(View view) {
        dialog_image = (ImageView) view.findViewById(R.id.dialog_image);
        dialog_text = (TextView) view.findViewById(R.id.dialog_text);
        dialog_progress = (ProgressBar) view.findViewById(R.id.dialog_progress);

        // With no arguments, the widgets keep their layout defaults and auto-close stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isAutoDismissDialog = bundle.getBoolean(PublicVariables.LOGIN_STATUS_DIALOG_AUTO_CLOSE);
            // getInt returns 0 when the style key is missing, so a Bundle with no style selects
            // the success branch.
            switch (bundle.getInt(PublicVariables.LOGIN_STATUS_DIALOG_STYLE)) {
                case PublicVariables.LOGIN_STATUS_DIALOG_SUCCESS: { //登入成功
                    dialog_image.setVisibility(View.VISIBLE);
                    dialog_progress.setVisibility(View.GONE);
                    dialog_text.setText(R.string.member_success);
                    // Only the two loading styles call setCancelable(false), so back presses and
                    // outside taps close every other style.
                    setCancelable(true);
                    break;
                }
                // Cases 1 to 7 are LOGIN_STATUS_DIALOG_FAILED through
                // LOGIN_STATUS_DIALOG_PURCHASE_COUPON_SUCCESS.
                case PublicVariables.LOGIN_STATUS_DIALOG_FAILED: {//登入失敗
                    dialog_image.setVisibility(View.VISIBLE);
                    dialog_progress.setVisibility(View.GONE);
                    dialog_text.setText(R.string.member_fail);
                    setCancelable(true);
                    break;
                }
                case PublicVariables.LOGIN_STATUS_DIALOG_LOADING: {//loading
                    dialog_image.setVisibility(View.GONE);
                    dialog_progress.setVisibility(View.VISIBLE);
                    dialog_text.setText(R.string.member_loading);
                    setCancelable(false);
                    break;
                }
                case PublicVariables.LOGIN_STATUS_DIALOG_PURCHASE_LOADING: {//訂單處理中
                    dialog_image.setVisibility(View.GONE);
                    dialog_progress.setVisibility(View.VISIBLE);
                    String text = bundle.getString(PublicVariables.LOGIN_STATUS_DIALOG_TEXT);
                    // For example, newInstance(4) has no text and shows member_loading_default,
                    // while newInstance(4, "Paying", false) shows "Paying".
                    if (text != null)
                        dialog_text.setText(text);
                    else
                        dialog_text.setText(R.string.member_loading_default);
                    setCancelable(false);
                    break;
                }
                case PublicVariables.LOGIN_STATUS_DIALOG_PURCHASE_SUCCESS: {//訂單成功
                    dialog_image.setVisibility(View.VISIBLE);
                    dialog_progress.setVisibility(View.GONE);
                    String text = bundle.getString(PublicVariables.LOGIN_STATUS_DIALOG_TEXT);
                    // Without text, this style and the next two keep whatever text the layout
                    // defines.
                    if (text != null)
                        dialog_text.setText(text);

                    setCancelable(true);
                    break;
                }
                case PublicVariables.LOGIN_STATUS_DIALOG_PURCHASE_FAILED: { //order fail
                    dialog_image.setVisibility(View.VISIBLE);
                    dialog_progress.setVisibility(View.GONE);
                    String text = bundle.getString(PublicVariables.LOGIN_STATUS_DIALOG_TEXT);
                    if (text != null)
                        dialog_text.setText(text);
                    setCancelable(true);
                    break;
                }
                case PublicVariables.LOGIN_STATUS_DIALOG_PURCHASE_COUPON_SUCCESS:{
                    dialog_image.setVisibility(View.VISIBLE);
                    dialog_progress.setVisibility(View.GONE);
                    String text = bundle.getString(PublicVariables.LOGIN_STATUS_DIALOG_TEXT);
                    if (text != null)
                        dialog_text.setText(text);
                    setCancelable(true);
                    break;
                }
                // Style 2 and any unknown code share this branch.
                case PublicVariables.LOGIN_STATUS_DIALOG_ERROR:
                default: { //error
                    dialog_image.setVisibility(View.VISIBLE);
                    dialog_progress.setVisibility(View.GONE);
                    dialog_text.setText(R.string.member_error);
                    setCancelable(true);
                    break;
                }
            }
        }
    }


    private void autoDismissDialog() {
        // A new single-thread executor is created on each call. Calling shutdown right after
        // scheduling still lets the delayed task run, because by default a scheduled executor
        // keeps delayed tasks after shutdown, and the thread ends once the task finishes.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                LoginStatusDialog.this.dismiss();
            }
        }, 2000, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show run after the host has saved its state, where a plain
        // commit would throw IllegalStateException; the added fragment may then be lost if the
        // host is restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is optional, and with none set only the base dismissal runs.
        super.onDismiss(dialog);
        if (mDialogDismissListener != null) {
            mDialogDismissListener.onDismiss();
        }
    }

    /**
     * This callback fires from onDismiss, including when the two-second auto-close dismisses the
     * dialog.
     */
    public interface OnDialogDismissListener {
        void onDismiss();
    }
}
