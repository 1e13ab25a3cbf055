package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.utils.SettingsStore;

/**
 * Explains borrowing on the library (client) tab. The client list shows it on every visit until
 * the user confirms it once, which clears the first-visit flag in SettingsStore.
 */
public class InfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.info_dialog_title)
                .setMessage(R.string.info_dialog_message)
                .setPositiveButton(R.string.dialog_button_i_know, (dialog, which) ->
                        new SettingsStore(requireContext()).setFirstTimeBorrowPage(false))
                .create();
    }
}
