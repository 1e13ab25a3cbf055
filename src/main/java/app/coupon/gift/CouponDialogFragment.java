/*
 * Shows a gift coupon preview dialog; on share it records the gift message on the server and then
 * opens the system share chooser. The coupon arrives through fragment arguments in one of two
 * forms, a Coupon or a CouponInfo, and populateViews fills the same views from whichever is
 * present. The flow runs onCreateView, then onViewCreated, which creates CouponGiftService with
 * this fragment as its ResultCallback, fills the views and logs the screen, then onClick. The
 * share button shows a loading dialog and calls sendGiftMessage, whose completion returns to
 * onResult, which closes that dialog and calls shareGift.
 */
package app.coupon.gift;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.common.DateUtils;
import app.coupon2.Coupon;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

public class CouponDialogFragment extends DialogFragment implements View.OnClickListener, ResultCallback {
    private View rootView;
    /**
     * populateViews sets couponInfo when the CouponInfo argument exists and coupon otherwise, so
     * later code chooses its branch by null-testing one of the two.
     */
    private Coupon coupon;
    private CouponInfo couponInfo;
    /**
     * Taken from the arguments and reused unchanged both as the server message and in the share
     * text, so it may be null or empty.
     */
    private String message;
    private CouponGiftService presenter;
    /**
     * Created only when share is pressed; onResult closes it.
     */
    private StatusDialog loadingDialog;
    /**
     * Optional outside listener; onDismiss forwards to it after the framework's own handling.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Derived in onViewCreated from whichever coupon form is present, and appended to every
     * analytics screen name here.
     */
    private String channelTitle;

    /**
     * Stores under the Coupon key; populateViews reads it only when no CouponInfo argument exists.
     */
    public static CouponDialogFragment newInstance(String message, Coupon coupon) {
        CouponDialogFragment fragment = new CouponDialogFragment();

        Bundle args = new Bundle();
        args.putString("Message", message);
        args.putSerializable("Coupon", coupon);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores under the CouponInfo key, which populateViews checks first.
     */
    public static CouponDialogFragment newInstanceWithInfo(String message, CouponInfo couponInfo) {
        CouponDialogFragment fragment = new CouponDialogFragment();

        Bundle args = new Bundle();
        args.putString("Message", message);
        args.putSerializable("CouponInfo", couponInfo);
        fragment.setArguments(args);

        return fragment;
    }

    private void populateViews() {
        message = getArguments().getString("Message");
        if (getArguments().getSerializable("CouponInfo") != null) {
            couponInfo = (CouponInfo) getArguments().getSerializable("CouponInfo");
            // Message text priority: explicit message, else the hint plus the gifter's nickname on
            // a new line, else the hint alone. With an empty message and nickname abc, the result
            // is the hint, a line break and " －from abc".
            if (!TextUtils.isEmpty(message)) {
                ((TextView) rootView.findViewById(R.id.tv_message)).setText(message);
            } else if (couponInfo.getGiftCustomer() != null && !TextUtils.isEmpty(couponInfo.getGiftCustomer().nickname)) {
                ((TextView) rootView.findViewById(R.id.tv_message)).setText(getString(R.string.receive_gift_hint) + "\n" + " －from " + couponInfo.getGiftCustomer().nickname);
            } else {
                ((TextView) rootView.findViewById(R.id.tv_message)).setText(getString(R.string.receive_gift_hint));
            }

            // A failed image load shows placeholder_image instead.
            Picasso.get().load(couponInfo.getChannelImgCover())
                    .error(R.drawable.placeholder_image)
                    .into((ImageView) rootView.findViewById(R.id.iv_cover));

            ((TextView) rootView.findViewById(R.id.tv_channel)).setText(couponInfo.getChannelTitle());
            ((TextView) rootView.findViewById(R.id.tv_author)).setText(couponInfo.getAuthorTitle());
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(getString(R.string.gift_dialog_date, DateUtils.toDateString(couponInfo.getEndTime())));
        } else {
            // Mirrors the CouponInfo branch but reads nested channel and author objects and
            // formats getEndDate instead of getEndTime.
            coupon = (Coupon) getArguments().getSerializable("Coupon");
            if (!TextUtils.isEmpty(message)) {
                ((TextView) rootView.findViewById(R.id.tv_message)).setText(message);
            } else if (coupon.getGiftCustomer() != null && !TextUtils.isEmpty(coupon.getGiftCustomer().getNickname())) {
                ((TextView) rootView.findViewById(R.id.tv_message)).setText(getString(R.string.receive_gift_hint) + "\n" + " －from " + coupon.getGiftCustomer().getNickname());
            } else {
                ((TextView) rootView.findViewById(R.id.tv_message)).setText(getString(R.string.receive_gift_hint));
            }

            // Unlike the other branch, tv_time also gets a countdown icon on its left, tinted grey
            // with MULTIPLY; getCompoundDrawables()[0] is that left drawable just set.
            Picasso.get().load(coupon.getChannel().getImgCover())
                    .error(R.drawable.placeholder_image)
                    .into((ImageView) rootView.findViewById(R.id.iv_cover));

            ((TextView) rootView.findViewById(R.id.tv_channel)).setText(coupon.getChannel().getTitle());
            ((TextView) rootView.findViewById(R.id.tv_author)).setText(coupon.getChannel().getAuthor().getTitle());
            ((TextView) rootView.findViewById(R.id.tv_time)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_countdown_time, 0, 0, 0);
            ((TextView) rootView.findViewById(R.id.tv_time)).getCompoundDrawables()[0]
                    .setColorFilter(getResources().getColor(R.color.grey_primary), PorterDuff.Mode.MULTIPLY);
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(getString(R.string.gift_dialog_date, DateUtils.toDateString(coupon.getEndDate())));
        }

        // Both buttons route to onClick, which switches on the view id.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share).setOnClickListener(this);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel only re-sets the screen name and closes the dialog; no request is made.
                AnalyticsTracker.INSTANCE.setScreen("設定/紅包/贈送預覽/禮品券 - " + channelTitle);
                dismiss();
                break;

            case R.id.btn_share:
                AnalyticsTracker.INSTANCE.setScreen("設定/紅包/贈送預覽/禮品券 - " + channelTitle);
                // The preview closes before the request starts; the loading dialog below is a
                // separate dialog shown on the activity's fragment manager.
                dismiss();
                // presenter is assigned in onViewCreated, so a click before then only dismisses.
                if (presenter != null) {
                    // Show a loading dialog until the gift message request finishes
                    loadingDialog = StatusDialog.newInstance(8, 0, "", true, false);
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    // coupon is non-null only when the dialog was built from a Coupon, so this
                    // picks the number of whichever form was given. The code 2000 is echoed back
                    // unchanged to onResult.
                    if (coupon != null) {
                        presenter.sendGiftMessage(message, 2000, coupon.getNumber());
                    } else {
                        presenter.sendGiftMessage(message, 2000, couponInfo.getSerialNumber());
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.fragment_coupon_dialog, container, false);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-sets the screen name each time the fragment stops.
        AnalyticsTracker.INSTANCE.setScreen("設定/紅包/贈送預覽/禮品券 - " + channelTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before populateViews and holding this fragment as its ResultCallback, so
        // sendGiftMessage's completion arrives in onResult here.
        presenter = new CouponGiftService(this);
        populateViews();

        // Must run after populateViews, since that is where couponInfo or coupon is read from the
        // arguments.
        if (couponInfo != null) {
            channelTitle = couponInfo.getChannelTitle();
        } else {
            channelTitle = coupon.getChannel().getTitle();
        }
        AnalyticsTracker.INSTANCE.setDefaultScreen("設定/紅包/贈送預覽/禮品券 - " + channelTitle);
        // Logs a screen-view event under the member category, in the other-app section with the
        // coupon event.
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent,
                new GaEvent(GaEvent.EventName.ScreenView),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.CouponEvent.INSTANCE),
                "2C");
    }

    // Called once the gift message request ends; opens the share chooser
    @Override
    public void onResult(int resultCode) {
        // resultCode is not read, so every completion, success or failure, leads to sharing.
        // dismissAllowingStateLoss lets this run even after the activity has saved its state.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        // Chooses number and title from the same coupon form used for the request, so the shared
        // link matches the coupon whose message was sent.
        if (coupon != null) {
            presenter.shareGift(rootView.getContext(), coupon.getNumber(), coupon.getChannel().getTitle(), message);
        } else {
            presenter.shareGift(rootView.getContext(), couponInfo.getSerialNumber(), couponInfo.getChannelTitle(), message);
        }
    }
}
