/*
 * Shows an update reminder dialog built from an UpdateConfig that the back key and outside touches
 * cannot dismiss. The config's selector type picks which of the three buttons appear, and its
 * title and body fill a custom view. The positive button opens the config's Android URL, or the
 * fallback URL when that is empty. The neutral button records the config's version code, and the
 * negative button moves a stored reminder date two days ahead. isReminderDue reports whether the
 * current time is past a reminder click date read from settings. Labels, context and fallback URL
 * come only from the setters and must be set before the dialog is created.
 */
package app.promo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.UpdateConfig;

import java.util.Calendar;
import java.util.Date;

public class ReminderDialog extends DialogFragment {
    private Context context;
    private String positiveLabel;
    private String negativeLabel;
    private String neutralLabel;
    private UpdateConfig config;
    /**
     * Stays 1, with all three buttons, when there are no arguments or no config.
     */
    private int dialogType = 1;
    private SettingsStore reminderStore;
    /**
     * Snooze length in days for the negative button.
     */
    private final int defaultSnoozeDays = 2;
    /**
     * Used by the positive button only when the config's Android URL is empty.
     */
    private String fallbackUrl;

    /**
     * True once now is strictly after the stored date; for example, a date stored two days ahead
     * keeps this false until those two days have passed.
     */
    public static boolean isReminderDue(Context context) {
        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        SettingsStore store = new SettingsStore(context);
        cal.setTimeInMillis(store.getReminderClickDate());
        now.setTime(new Date());
        return now.after(cal);
    }

    // The config's type decides which buttons the dialog shows.
    private AlertDialog.Builder buildDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Type 1 adds negative, neutral and positive; 2 drops neutral; 3 drops negative; 4 keeps
        // only positive; any other value adds no buttons. The order of the calls does not matter,
        // because the dialog places buttons by role.
        switch (type) {
            case 1:
                addNegativeButton(builder);
                addNeutralButton(builder);
                addPositiveButton(builder);
                return builder;
            case 2:
                addNegativeButton(builder);
                addPositiveButton(builder);
                return builder;
            case 3:
                addNeutralButton(builder);
                addPositiveButton(builder);
                return builder;
            case 4:
                addPositiveButton(builder);
                return builder;
            default:
                return builder;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the context from setContext; the fragment's attached context is not consulted.
        reminderStore = new SettingsStore(context, "ReminderData");
        if (getArguments() != null) {
            // The selector type is taken before the builder is made, since buildDialog adds the
            // buttons from it.
            config = (UpdateConfig) getArguments().getSerializable("UpdateConfig");
            if (config != null)
                dialogType = config.getSelectorType();
        }
        AlertDialog.Builder builder = buildDialog(dialogType);
        // Inflated without a parent because the builder attaches it as the dialog's view.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_reminder_dialog, null);
        TextView title = contentView.findViewById(R.id.title);
        TextView body = contentView.findViewById(R.id.body);
        LinearLayout line = contentView.findViewById(R.id.line);
        if (config != null) {
            title.setText(config.getTitle());
            body.setText(config.getBody());
        }
        title.setTextColor(ContextCompat.getColor(context, R.color.brand_green));
        // An alpha of 76 out of 255 makes the divider brand green at about 30% opacity.
        line.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.brand_green), 76));
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Button views exist only once the dialog is shown, so their colours are set here rather
        // than in onCreateDialog.
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.brand_green));
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.brand_green));
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, R.color.brand_green));
            getDialog().setCanceledOnTouchOutside(false);
            // Consume every key so the dialog cannot be dismissed with the back key.
            getDialog().setOnKeyListener((di, i, event) -> true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onPositiveClicked(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An empty Android URL falls back to fallbackUrl; if that is null too, the intent has no
        // data.
        if (!config.getAndroidUrl().isEmpty()) {
            intent.setData(Uri.parse(config.getAndroidUrl()));
        } else {
            if (fallbackUrl != null)
                intent.setData(Uri.parse(fallbackUrl));
        }
        // Starts the activity only when some app can handle the intent, so a missing handler is
        // skipped rather than throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            startActivity(intent);
    }

    private void onNeutralClicked(DialogInterface dialogInterface, int i) {
        // The version code is stored only when it is non-zero and the store exists; the dialog is
        // dismissed either way.
        if (reminderStore != null && config.getVersionCode() != 0)
            reminderStore.setReminderClickVersion(config.getVersionCode());
        dialogInterface.dismiss();
    }

    private void onLaterClicked(DialogInterface dialogInterface, int i) {
        // AlertDialog buttons close the dialog on their own; this only pushes the stored date
        // forward.
        snoozeDays(defaultSnoozeDays);
    }

    /**
     * Only the config goes in the arguments; labels, context and fallback URL are not saved here
     * and must be set again by the caller.
     */
    public static ReminderDialog newInstance(UpdateConfig config) {
        ReminderDialog dialog = new ReminderDialog();
        Bundle args = new Bundle();
        args.putSerializable("UpdateConfig", config);
        dialog.setArguments(args);
        return dialog;
    }

    private void snoozeDays(int days) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(new Date());
        // Example: on the 10th with days 2 this gives the 12th at the same time of day; adding to
        // DAY_OF_YEAR carries over month and year ends.
        dateCal.add(Calendar.DAY_OF_YEAR, days);
        Date snoozeDate = dateCal.getTime();
        // Stored as epoch milliseconds.
        reminderStore.setReminderClickDate(snoozeDate.getTime());
    }

    private void addPositiveButton(AlertDialog.Builder builder) {
        builder.setPositiveButton(positiveLabel, (dialogInterface, i) -> onPositiveClicked(dialogInterface, i));
    }

    private void addNeutralButton(AlertDialog.Builder builder) {
        builder.setNeutralButton(neutralLabel, (dialogInterface, i) -> onNeutralClicked(dialogInterface, i));
    }

    private void addNegativeButton(AlertDialog.Builder builder) {
        builder.setNegativeButton(negativeLabel, (dialogInterface, i) -> onLaterClicked(dialogInterface, i));
    }

    /**
     * Must be called before the dialog is created, since the buttons take their labels when
     * buildDialog runs.
     */
    public void setLabels(String positiveLabel, String negativeLabel, String neutralLabel) {
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFallbackUrl(String url) {
        fallbackUrl = url;
    }
}
