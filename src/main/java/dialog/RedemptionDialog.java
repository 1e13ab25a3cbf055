package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galmebex.jinfm.R;

/**
 * Opened from the footer of the coupon list: tells how a coupon serial bought or received
 * elsewhere is redeemed online into the account.
 */
public class RedemptionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.redemption_dialog_title)
                .setMessage(R.string.redemption_dialog_message)
                .setPositiveButton(R.string.dialog_button_i_know, null)
                .create();
    }
}
