/*
 * Shows a dialog fragment that, depending on the login flag given to newInstance, asks a guest to
 * log in or a logged-in user to redeem, and sends each button to a page of the host activity.
 * onViewCreated reads the arguments, then initView binds the views and wires the clicks, and then
 * updateViews sets texts and visibility. That order matters, because updateViews needs both the
 * views and the flag. Every dismissal, and a back key press, calls resetPendingFlags on the host
 * MainActivity. As a coupon callback, it also closes itself and shows a gift coupon page.
 */
package app.promo;

import app.coupon.gift.GiftCouponFragment;

import app.coupon.CouponCallback;

import app.coupon2.GiftType;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;

import category.viewmodel.CategoryViewModel;

import ui.category.CategoryFragment;

/**
 * Gift purchase prompt. It shows a login prompt for guests and a redeem prompt for logged-in
 * users. The context must be a MainActivity; setContext sets it before showing, and a recreated
 * dialog takes it from onAttach.
 */
public class GiftPurchaseDialog extends DialogFragment implements CouponCallback, View.OnClickListener {
    private int purchaseNum;
    private View rootView;
    private TextView guestNotice;
    private TextView primaryButton;
    private TextView secondaryButton;
    private TextView totalText;
    private TextView extraText;
    private TextView countText;
    private ImageView giftImage;
    private TextView titleText;
    /**
     * Filled from the arguments in onViewCreated and read by updateViews, so arguments must be set
     * before the view is created.
     */
    private Boolean isUserLogin;
    private String totalTitle;
    /**
     * The host activity, set by setContext or onAttach and cast to MainActivity wherever it is
     * used.
     */
    private Context context;

    /**
     * Packs the values into the argument bundle so they survive the fragment being recreated;
     * title is used as the course name or the total line.
     */
    public static GiftPurchaseDialog newInstance(boolean isLogin, int purchaseCount, String title) {
        GiftPurchaseDialog dialog = new GiftPurchaseDialog();
        Bundle args = new Bundle(0);
        args.putBoolean("IsUserLogin", isLogin);
        args.putInt("GppPurchaseNum", purchaseCount);
        args.putString("GppTotalTitle", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Clears the window background so only the inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touching outside does nothing, so the dialog closes only through its buttons or the
            // back key.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener((di, keyCode, event) -> onDialogKey(di, keyCode, event));
        }
        rootView = inflater.inflate(R.layout.layout_dialog_gift_purchase, container, false);
        return rootView;
    }

    /**
     * Returning false leaves the key unhandled, so back still cancels the dialog after the flags
     * are reset.
     */
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            ((MainActivity) context).resetPendingFlags();
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal: the button paths via dismissAllowingStateLoss, and cancel by
        // the back key, which has already reset the flags in onDialogKey.
        super.onDismiss(dialog);
        ((MainActivity) context).resetPendingFlags();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            isUserLogin = getArguments().getBoolean("IsUserLogin");
            purchaseNum = getArguments().getInt("GppPurchaseNum");
            totalTitle = getArguments().getString("GppTotalTitle");
        }
        initView();
        updateViews();
    }

    private void updateViews() {
        if (!isUserLogin) {
            countText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            extraText.setVisibility(View.GONE);
            guestNotice.setVisibility(View.VISIBLE);
            guestNotice.setText(R.string.gpp_guest_notice);
            guestNotice.setVisibility(View.VISIBLE);
            // Example: purchaseNum 3 gives the plain payment title; purchaseNum 1 with a non-empty
            // title formats that title into the course title string, and an empty title falls back
            // to the payment title.
            if (purchaseNum > 1)
                titleText.setText(R.string.gpp_title_payment);
            else {
                if (!TextUtils.isEmpty(totalTitle))
                    titleText.setText(context.getResources().getString(R.string.gp_purchase_course_title, totalTitle));
                else
                    titleText.setText(R.string.gpp_title_payment);
            }
            // setPadding takes pixels, not dp, so the on-screen size varies with screen density.
            titleText.setPadding(130, 100, 130, 0);
            primaryButton.setText(R.string.gpp_bt_login);
            giftImage.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            extraText.setVisibility(View.VISIBLE);
            guestNotice.setVisibility(View.GONE);
            countText.setText(R.string.gpp_text_count);
            totalText.setText(totalTitle);
            titleText.setText(R.string.gpp_title_check);
            titleText.setPadding(130, 100, 130, 0);
            primaryButton.setText(R.string.action_content_redeem_now);
            secondaryButton.setText(R.string.gpp_bt_later);
            giftImage.setVisibility(View.VISIBLE);
        }
        // The one-argument setTextSize uses scaled sp units, and it applies in both states.
        countText.setTextSize(21);
    }

    private void initView() {
        guestNotice = rootView.findViewById(R.id.gpp_guest_notice);
        countText = rootView.findViewById(R.id.gpp_count_text);
        totalText = rootView.findViewById(R.id.gpp_total_text);
        extraText = rootView.findViewById(R.id.gpp_nav_stay);
        titleText = rootView.findViewById(R.id.gpp_title_text);
        primaryButton = rootView.findViewById(R.id.gpp_nav_primary);
        secondaryButton = rootView.findViewById(R.id.gpp_nav_secondary);
        giftImage = rootView.findViewById(R.id.gpp_payment_gift);
        // Both buttons and the close view share onClick, which tells them apart by id.
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        rootView.findViewById(R.id.gpp_nav_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.gpp_nav_primary) {
            // Allowing state loss avoids an exception if the activity has already saved its state.
            dismissAllowingStateLoss();
            if (!isUserLogin) {
                ((MainActivity) getActivity()).openMemberPage(false, "JINFM_MAIN_PAGE");
            } else {
                openPurchase();
            }
        } else if (viewId == R.id.gpp_nav_secondary) {
            dismissAllowingStateLoss();
            // The secondary button is only visible to logged-in users; it switches the home screen
            // to its settings tab.
            HomeFragment.getInstance().selectSettingTab();
        } else
            dismissAllowingStateLoss();
    }

    /**
     * Builds a category view model on the app's task repository, selects category 0, and has the
     * host activity show a category page keyed "2C" with that model.
     */
    public void openPurchase() {
        CategoryViewModel categoryViewModel = new CategoryViewModel(JinFMApplication.getInstance().getTaskRepository());
        categoryViewModel.changeCategory(0);
        ((MainActivity) context).showFragment(new CategoryFragment("2C", categoryViewModel));
    }

    /**
     * Call before showing; onAttach does not overwrite a value set here.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Covers a recreated dialog, where setContext is not called again.
        if (this.context == null)
            this.context = context;
    }

    @Override
    public void onCouponResult(CouponInfo couponInfo) {
        // Dismisses first, then asks the host to show a gift coupon page built from the coupon
        // info with the PRESENT_GIFT_RECEIVE type.
        dismiss();
        ((MainActivity) context).showFragmentIfResumed(GiftCouponFragment.newInstanceFromInfo(GiftType.PRESENT_GIFT_RECEIVE.getValue(), couponInfo));
    }
}
