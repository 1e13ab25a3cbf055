/*
 * Shows a full-screen purchase sheet whose content frame holds a ProductPurchaseFragment built
 * from the arguments saved by newInstance. Child screens end the sheet with finishWithPosition or
 * finishWithList, which store the outcome in fields. onDismiss then hands those fields to the
 * SelectionCallback set through setListener. While the sheet is resumed, Back is routed to a
 * coupon or redeem child's close button when one fills the frame, and otherwise dismisses the
 * sheet.
 */
package app.borrow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.redeem.CouponListFragment;
import app.redeem.RedeemCodeFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galmebex.jinfm.R;

import java.util.List;

public class ChannelBottomSheet extends BottomSheetDialogFragment {
    private static final String FRAGMENT_TAG = "b";

    /**
     * Only the value set by the last finish call is meaningful; the other of items and position
     * keeps its default, null or 0.
     */
    public interface SelectionCallback {
        void onSelected(boolean isSelected, List items, int position);
    }

    private boolean selected = false;
    private List items;
    private int position;
    private SelectionCallback listener;

    /**
     * Acts only when Back is released. Returns true when a child's close button took the key;
     * after dismissing the sheet it returns false, so the key is not consumed.
     */
    private boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
            // Ensure the fragment is still attached
            if (!this.isAdded()) return false;

            // The frame's current child decides the outcome: coupon and redeem screens close
            // themselves instead of closing the whole sheet.
            Fragment child = getChildFragmentManager().findFragmentById(R.id.content_frame);

            if (child instanceof CouponListFragment) {
                ((CouponListFragment) child).closeButton.callOnClick();
                return true;
            } else if (child instanceof RedeemCodeFragment) {
                ((RedeemCodeFragment) child).closeButton.callOnClick();
                return true;
            }

            this.dismiss();
        }
        return false;
    }

    /**
     * The keys written here must match the ones loadContent reads back.
     */
    public static ChannelBottomSheet newInstance(int id, int category, int range, boolean isReversed, String homeType) {
        ChannelBottomSheet fragment = new ChannelBottomSheet();
        Bundle args = new Bundle();
        args.putInt("CHANNEL_ID", id);
        args.putInt("PRODUCT_CATEGORY", category);
        args.putInt("EPISODE_MENU_SELECT_RANGE", range);
        args.putBoolean("IS_REVERSE", isReversed);
        args.putString("HOME_TYPE", homeType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * dismissAllowingStateLoss lets this run even after state is saved. For example,
     * finishWithPosition(true, 3) with no earlier finishWithList reaches the callback as
     * onSelected(true, null, 3).
     */
    public void finishWithPosition(boolean isSelected, int targetPosition) {
        selected = isSelected;
        position = targetPosition;
        dismissAllowingStateLoss();
    }

    public void finishWithList(boolean selected, List selectedItems) {
        this.selected = selected;
        items = selectedItems;
        dismissAllowingStateLoss();
    }

    /**
     * Replaces the frame's content, so a second call restarts the purchase screen.
     */
    public void loadContent() {
        // Safety check before loading fragment
        if(getArguments() != null && isAdded()) {
            Fragment fragment = ProductPurchaseFragment.newInstance(
                    getArguments().getInt("CHANNEL_ID"),
                    getArguments().getInt("PRODUCT_CATEGORY"),
                    getArguments().getInt("EPISODE_MENU_SELECT_RANGE"),
                    getArguments().getBoolean("IS_REVERSE"),
                    getArguments().getString("HOME_TYPE")
            );

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }

    /**
     * A plain Dialog with the sheet style replaces the superclass dialog; the title feature has to
     * be requested before any content is set.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity(), R.style.PurchaseSheetDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.layout_channel_bottom_sheet, container, false);
   }

    /**
     * Fires on every dismissal, including Back, where selected stays false unless a finish method
     * ran first.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSelected(selected, items, position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChannelBottomSheet sheet = this;
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            return sheet.handleBackKey(dialog, keyCode, event);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // From API 35 the decor view is coloured and padded down by the status bar inset, so a
            // 24 px inset gives 24 px of top padding. The insets are returned unchanged so
            // children still receive them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                View decorView = getDialog().getWindow().getDecorView();
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                        Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
                        v.setBackgroundColor(getResources().getColor(R.color.color_press_dark, null));
                        v.setPadding(0, statusBars.top, 0, 0);
                        return insets;
                    }
                });
            } else {
                getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.color_press_dark, null));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager may already have restored the child, and reloading
        // would replace it.
        if (getChildFragmentManager().findFragmentById(R.id.content_frame) == null) {
            loadContent();
        }
    }
}
