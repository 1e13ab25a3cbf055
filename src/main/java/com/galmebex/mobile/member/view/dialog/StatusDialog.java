/*
 * Shows a small status dialog, with an image or a progress spinner plus a message, whose look is
 * picked from an integer style stored in its arguments by one of the newInstance factories. When
 * the view is created, initView reads that bundle. It sets which of the image and progress bar is
 * visible, the text and whether the user can cancel, and it records the auto-close flag. onStart
 * then clears the window background and dim and, if the flag is set, schedules a dismissal two
 * seconds later. show replaces any earlier attachment of the same instance, and onDismiss forwards
 * to an optional listener.
 */
package com.galmebex.mobile.member.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmebex.mobile.member.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StatusDialog extends DialogFragment {

    /**
     * Set from the "dialog_auto_close" argument in initView and read in onStart; it stays false
     * when the key is absent because Bundle.getBoolean defaults to false.
     */
    private boolean isAutoDismissDialog;

    /**
     * Optional; while it is null, dismissal is not reported to anyone.
     */
    private OnDialogDismissListener mDialogDismissListener;

    private TextView dialog_text;
    private ImageView dialog_image;
    private ProgressBar dialog_progress;

    public StatusDialog() {
        this.isAutoDismissDialog = false;
    }

    /**
     * Uses a fresh single-thread scheduler per call. Calling shutdown right after schedule stops
     * new work but still lets the queued delayed task run, since that is the default policy for
     * delayed tasks, and the thread ends after it. dismissAllowingStateLoss is used so the
     * dismissal does not throw if the host has saved its state within those 2000 ms.
     */
    private void autoDismissDialog() {
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 2000, TimeUnit.MILLISECONDS);
        scheduledExecutorService.shutdown();
    }

    /**
     * Must run on the inflated layout, since it looks up the three views first. With no arguments
     * nothing is changed and the layout's own defaults stay. Cases that never call
     * setImageResource keep the image from the layout, and text cases leave the layout text in
     * place when "dialog_text" is null.
     */
    private void initView(View view) {
        dialog_image = view.findViewById( R.id.dialog_image );
        dialog_text = view.findViewById( R.id.dialog_text );
        dialog_progress = view.findViewById( R.id.dialog_progress );

        Bundle bundle = getArguments();
        if (bundle != null) {
            isAutoDismissDialog = bundle.getBoolean( "dialog_auto_close" );
            // getInt returns 0 for a missing key, so a bundle without "dialog_style" takes case 0.
            // Any value with no case of its own, such as 2 or 12, reaches default and shows the
            // error image and text.
            switch (bundle.getInt( "dialog_style" )) {

                case 0://LOGINSUCCESS
                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    dialog_text.setText( R.string.member_success );
                    setCancelable( true );
                    break;

                case 1://LOGINFAIL
                    dialog_image.setImageResource( R.mipmap.status_fail );
                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    dialog_text.setText( R.string.member_fail );
                    setCancelable( true );
                    break;

                // Loading styles are not cancelable, so back presses and outside taps do not close
                // them; they close only from code or through auto-dismiss.
                case 3://LOADING
                    dialog_image.setVisibility( View.GONE );
                    dialog_progress.setVisibility( View.VISIBLE );
                    dialog_text.setText( R.string.member_loading );
                    setCancelable( false );
                    break;

                case 4://LOADING WITH TEXT
                    dialog_image.setVisibility( View.GONE );
                    dialog_progress.setVisibility( View.VISIBLE );
                    String loadingText = bundle.getString( "dialog_text" );
                    if (loadingText != null) {
                        dialog_text.setText( loadingText );
                    } else {
                        dialog_text.setText( R.string.member_loading_default );
                    }
                    setCancelable( false );
                    break;

                // Case 5 falls through into case 7, so both show the visible image with the
                // caller's text and are cancelable.
                case 5://SUCCESS WITH TEXT

                case 7://LOGOUTSUCCESS WITH TEXT

                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    String successText = bundle.getString( "dialog_text" );
                    if (successText != null) {
                        dialog_text.setText( successText );
                    }
                    setCancelable( true );
                    break;

                case 6://FAIL WITH TEXT
                    dialog_image.setImageResource( R.mipmap.status_fail );
                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    String failText = bundle.getString( "dialog_text" );
                    if (failText != null) {
                        dialog_text.setText( failText );
                    }
                    setCancelable( true );
                    break;
                // Used with the five-argument newInstance. An image id of 0, which is also what
                // getInt returns for a missing key, keeps the layout image, and "dialog_progress"
                // true shows the spinner instead of the image. For example, newInstance(8, 0,
                // "Saved", false, true) shows the layout image and the text Saved, then closes
                // itself after two seconds.
                case 8://ALL CUSTOM
                    int imgRes = bundle.getInt( "dialog_image" );
                    if (imgRes != 0) {
                        dialog_image.setImageResource( imgRes );
                    }
                    if (bundle.getBoolean( "dialog_progress" )) {
                        dialog_progress.setVisibility( View.VISIBLE );
                        dialog_image.setVisibility( View.GONE );
                    } else {
                        dialog_progress.setVisibility( View.GONE );
                        dialog_image.setVisibility( View.VISIBLE );
                    }
                    String customText = bundle.getString( "dialog_text" );
                    if (customText != null) {
                        dialog_text.setText( customText );
                    }
                    setCancelable( true );
                    break;

                // Styles 9 to 11 use fixed business-login strings and, unlike styles 0 and 1,
                // cannot be cancelled by the user.
                case 9:
                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    dialog_text.setText( R.string.member_business_login_success );
                    setCancelable( false );
                    break;
                case 10:
                    dialog_image.setImageResource( R.mipmap.status_fail );
                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    dialog_text.setText( R.string.member_business_login_failed );
                    setCancelable( false );
                    break;
                case 11:
                    dialog_image.setVisibility( View.GONE );
                    dialog_progress.setVisibility( View.VISIBLE );
                    dialog_text.setText( R.string.member_business_login_loading );
                    setCancelable( false );
                    break;

                default:
                    dialog_image.setImageResource( R.mipmap.status_fail );
                    dialog_image.setVisibility( View.VISIBLE );
                    dialog_progress.setVisibility( View.GONE );
                    dialog_text.setText( R.string.member_error );
                    setCancelable( true );
                    break;
            }

        }
    }

    /**
     * Stores only the style, so no text is set and auto-close stays off.
     */
    public static StatusDialog newInstance(int style) {

        StatusDialog statusDialog = new StatusDialog();

        Bundle bundle = new Bundle();
        bundle.putInt( "dialog_style", style );
        statusDialog.setArguments( bundle );
        return statusDialog;
    }

    /**
     * Adds the auto-close flag; the text comes only from the style's fixed string or from the
     * layout.
     */
    public static StatusDialog newInstance(int style, boolean autoDismiss) {

        StatusDialog statusDialog = new StatusDialog();

        Bundle bundle = new Bundle();
        bundle.putInt( "dialog_style", style );
        bundle.putBoolean( "dialog_auto_close", autoDismiss );
        statusDialog.setArguments( bundle );
        return statusDialog;
    }

    /**
     * Meant for the text styles 4 to 8. A null text is stored as null, so those cases keep their
     * fallback string or the layout text.
     */
    public static StatusDialog newInstance(int style, String text, boolean autoDismiss) {

        StatusDialog statusDialog = new StatusDialog();

        Bundle bundle = new Bundle();
        bundle.putInt( "dialog_style", style );
        bundle.putString( "dialog_text", text );
        bundle.putBoolean( "dialog_auto_close", autoDismiss );
        statusDialog.setArguments( bundle );
        return statusDialog;
    }

    /**
     * Fills every key that case 8 reads; other styles ignore the image and progress values.
     */
    public static StatusDialog newInstance(int style, int image, String text, boolean isProgress, boolean autoDismiss) {

        StatusDialog statusDialog = new StatusDialog();

        Bundle bundle = new Bundle();
        bundle.putInt( "dialog_style", style );
        bundle.putInt( "dialog_image", image );
        bundle.putString( "dialog_text", text );
        bundle.putBoolean( "dialog_progress", isProgress );
        bundle.putBoolean( "dialog_auto_close", autoDismiss );
        statusDialog.setArguments( bundle );
        return statusDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs here, so the arguments are read again each time the view is rebuilt, for
        // example after a configuration change.
        View view = inflater.inflate( R.layout.layout_login_dialog,container );
        initView( view );
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called after the base class has finished its own dismissal handling.
        super.onDismiss( dialog );
        if (mDialogDismissListener != null) {
            mDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the background and setting the dim to 0 leaves only the inflated layout visible
        // over the page. The auto-close timer is started only when the dialog has a window, and
        // each onStart with the flag set schedules another dismissal.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource( android.R.color.transparent );
            getDialog().getWindow().setDimAmount( 0 );
            if (isAutoDismissDialog) {
                autoDismissDialog();
            }
        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.mDialogDismissListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing this instance first, in its own transaction, means calling show on an
            // instance that is already attached re-adds it rather than adding it twice. Both
            // commits allow state loss, so showing after the host has saved its state does not
            // throw, and any other exception is only printed.
            manager.beginTransaction().remove( this ).commitAllowingStateLoss();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add( this, tag );
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from onDismiss with no arguments, so receivers cannot tell how the dialog was closed.
     */
    public interface OnDialogDismissListener {
        void onDismiss();
    }
}
