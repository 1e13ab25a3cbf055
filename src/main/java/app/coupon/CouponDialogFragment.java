/*
 * Shows a coupon dialog for one coupon number. When signed in, it patches the coupon in the
 * background and switches the layout into a state chosen by the response code; when not signed in,
 * it shows a login prompt. Each state sets button texts plus two fields, pendingChannelId and
 * isExchangeable, which onClick later reads to choose where the confirm and secondary buttons
 * lead: home, a help email, a channel, the coupon list or a gift page. The context field must be
 * set through setContext before the dialog shows, because the back, dismiss and click handlers
 * cast it to MainActivity. Gift details come back from CouponInfoLoader into onCouponResult.
 */
package app.coupon;

import app.coupon.gift.GiftCouponFragment;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;

import app.coupon2.Coupon;
import app.coupon2.GiftType;
import app.coupon2.GroupingType;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Property;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import app.home.HomeFragment;

import app.redeem.CouponListFragment;

import app.api.CouponPatchTask;

import app.property.PropertyLoadCallback;
import app.property.PropertyLoader;

import category.viewmodel.CategoryViewModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponDialogFragment extends DialogFragment implements CouponCallback, View.OnClickListener {
    /**
     * Set only through setContext, not by the fragment lifecycle. Most handlers cast it to
     * MainActivity, so it must be that activity.
     */
    private Context context;
    private View rootView;
    private RelativeLayout bottomLayout;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView headerText;
    private TextView messageText;
    private TextView detailText;
    private TextView channelText;
    private TextView leftButton;
    private TextView secondaryButton;
    private TextView confirmButton;
    private ImageView giftImage;
    /**
     * Destination for the confirm button. -1 opens the home page, codeInvalid (-2) sends a help
     * email, and any other value is a channel id to open. It is set by the show*State methods.
     */
    private int pendingChannelId = -1;
    /**
     * Selects the secondary button's action. True opens the coupon list; false fetches gift
     * details for the coupon number. Only the 203 exchange state sets it to false.
     */
    private boolean isExchangeable = true;
    /**
     * Coupon number saved from a 204 response so that the confirm button can put it in the help
     * email.
     */
    private String couponCode = "";
    /**
     * Progress dialog shown while the patch request runs. Several paths dismiss it, and
     * showLoading replaces it.
     */
    private StatusDialog loadingDialog;
    private CouponInfoLoader couponLoader;
    private final int codeNotFound = -1;
    /**
     * Sentinel that the 204 state stores in pendingChannelId. onClick compares against it to send
     * the help email instead of opening a channel.
     */
    private final int codeInvalid = -2;

    /**
     * Stores the coupon number and sign-in flag as arguments. onViewCreated and onClick read them
     * back under the same keys.
     */
    public static CouponDialogFragment newInstance(String couponNum, boolean isLogin) {
        CouponDialogFragment fragment = new CouponDialogFragment();
        Bundle args = new Bundle();
        args.putString("CouponNum", couponNum);
        args.putBoolean("IsLogin", isLogin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the activity's pending flags on a back press and returns false, so the dialog still
     * handles the key in its usual way. The listener sees both the key-down and key-up events, so
     * the reset runs for each.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MainActivity) context).resetPendingFlags();
        }
        return false;
    }

    /**
     * Maps the patch response code to a view state. 200 shows the earned points, 201 and 202 the
     * redeemed states, and 203 and 204 the exchange or mail states; each of those four also
     * reloads properties. Any other code, for example 410, closes this dialog and opens a separate
     * error dialog.
     */
    private void handleResult(int responseCode, Coupon coupon) {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }

        if (responseCode == 200) {
            showActiveState(coupon);
        } else if (responseCode == 201 || responseCode == 202) {
            showRedeemState(responseCode, coupon);
            showPromotion();
        } else if (responseCode == 203 || responseCode == 204) {
            showExchangeState(responseCode, coupon);
            showPromotion();
        } else {
            // Closes this dialog before the error dialog appears. The error dialog is built from
            // context, not from this fragment, so it is a separate window.
            dismiss();
            showErrorDialog(responseCode);
        }
    }

    /**
     * Shows the loading dialog, then runs the patch task on the thread-pool executor, so it does
     * not wait behind other AsyncTasks on the default serial queue.
     */
    private void getCouponInfo(String token, String couponNum) {
        showLoading();
        new CouponPatchTask(token, couponNum)
                .setCallback((responseCode, coupon) -> {
                    // The response can arrive after the fragment has been removed. isAdded
                    // prevents the state methods from touching views and resources in that case.
                    if (isAdded()) handleResult(responseCode, coupon);
                })
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs a redeem analytics event for the coupon's channel and returns silently when the coupon
     * or its channel is null. The author title falls back to an empty string. The coupon's points
     * fill two numeric slots of the item, with a count of 1.
     */
    private void trackRedeemEvent(Coupon coupon) {
        if (coupon == null) return;
        Channel channel = coupon.getChannel();
        if (channel == null) return;

        AnalyticsTracker.INSTANCE.logCourseItem(
                GaDefaultEvent.DefaultEventCategory.RedeemEvent,
                new GaEvent(GaEvent.EventName.Redeem, null, null, null, null, "full"),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.ChannelPurchaseEvent.INSTANCE),
                new GaCourse(
                        GroupingType.getGroupingName(channel.getGrouping()),
                        "",
                        String.valueOf(channel.getId()),
                        channel.getTitle(),
                        channel.getAuthor() != null ? channel.getAuthor().getTitle() : ""
                ),
                new GaItem(
                        null, "App", null, null, null, null,
                        String.valueOf(channel.getId()),
                        channel.getTitle(),
                        channel.getAuthor() != null ? channel.getAuthor().getTitle() : "",
                        channel.getCategoryTitle(),
                        "",
                        GroupingType.getGroupingName(channel.getGrouping()),
                        null, null,
                        coupon.getPoints(),
                        coupon.getPoints(),
                        1
                ), "2C");
    }

    /**
     * Reloads properties only for a signed-in user who has an id token. Both completion callbacks
     * just dismiss the loading dialog and the cached-load callback does nothing, so the loaded
     * Property is not used here.
     */
    private void showPromotion() {
        if (JinFMApplication.getCurrentUser() == null || JinFMApplication.getCurrentUser().getIdToken() == null)
            return;

        PropertyLoader loader = new PropertyLoader();
        loader.setLoadCallback(new PropertyLoadCallback() {
            @Override
            public void onLoadFailed() {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onLoadSucceeded(Property property) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onCachedLoaded(Property property) {

            }
        });
        loader.loadProperties(true);
    }

    /**
     * Builds a support email. The subject carries a 14-digit local timestamp running from year to
     * second. The body carries the app version, OS release, device maker and model, and the coupon
     * number; when a user is signed in it also carries the user number and login type.
     */
    private void sendEmail(String originalCode) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.jinfm_help_email_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jinfm_help_email_subject, sdf.format(new Date())));

            // Without an attached activity nothing is sent, because the package manager comes from
            // the activity.
            if (getActivity() != null) {
                if (JinFMApplication.getCurrentUser() != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.jinfm_help_email_body,
                            getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName,
                            Build.VERSION.RELEASE,
                            Build.MANUFACTURER,
                            Build.MODEL,
                            JinFMApplication.getCurrentUserNo(),
                            JinFMApplication.getLoginTypeLabel(),
                            originalCode));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.jinfm_help_email_body_no_jwt,
                            getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName,
                            Build.VERSION.RELEASE,
                            Build.MANUFACTURER,
                            Build.MODEL,
                            originalCode));
                }

                // If no installed app handles the send intent, a view intent to a store listing is
                // started instead.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                    activityIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
                    startActivity(activityIntent);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If getPackageInfo throws, only the stack trace is printed and no email or store page
            // is opened.
            e.printStackTrace();
        }
    }

    /**
     * Chooses the title and message by code, and several codes share strings. 402 and 405 share a
     * title, and 404 and 423 show the same title and message. Any unlisted code, such as 500, gets
     * the out-of-stock message.
     */
    private void showErrorDialog(int responseCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CouponErrorDialog);
        switch (responseCode) {
            case 402:
                builder.setTitle(R.string.redeem_wrong_not_exist_error_title);
                builder.setMessage(R.string.redeem_error_msg_402);
                break;
            case 404:
                builder.setTitle(R.string.gift_redeem_error_title);
                builder.setMessage(R.string.redeem_error_msg_404);
                break;
            case 405:
                builder.setTitle(R.string.redeem_wrong_not_exist_error_title);
                builder.setMessage(R.string.redeem_code_expire_expire_msg);
                break;
            case 409:
                builder.setTitle(R.string.gift_empty_error_title);
                builder.setMessage(R.string.gift_empty_error_msg);
                break;
            case 410:
                builder.setTitle(R.string.redeem_code_expire_title);
                builder.setMessage(R.string.redeem_code_expire_msg);
                break;
            case 422:
                builder.setTitle(R.string.gift_redeem_fail_title);
                builder.setMessage(R.string.gift_redeem_fail_msg);
                break;
            case 423:
                builder.setTitle(R.string.gift_redeem_error_title);
                builder.setMessage(R.string.redeem_error_msg_404);
                break;
            default:
                builder.setTitle(R.string.redeem_code_expire_title);
                builder.setMessage(R.string.gift_out_of_stock);
                break;
        }
        // The only button, OK, just closes this error dialog.
        builder.setPositiveButton(R.string.coupon_dialog_ok, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Dismisses any earlier loading dialog first so that two are not stacked. The new one is shown
     * on the child fragment manager, which ties it to this dialog.
     */
    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        loadingDialog = StatusDialog.newInstance(4, context.getString(R.string.loading), false);
        loadingDialog.show(getChildFragmentManager(), "Dialog");
    }

    /**
     * Shows the earned points. If the channel is missing or its id is -1, the points are presented
     * as usable anywhere and confirm goes home (pendingChannelId -1). Otherwise the channel title
     * is shown and confirm opens that channel.
     */
    private void showActiveState(Coupon coupon) {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        if (coupon == null) return;
        Channel channel = coupon.getChannel();
        if (channel == null || channel.getId() == -1) {
            headerText.setText(R.string.coupon_dialog_title);

            SpannableString ss = new SpannableString(getString(R.string.coupon_dialog_points, coupon.getPoints()));
            // Both spans cover every character of the formatted points text except the last one.
            // They enlarge those characters to 44dp and apply the points color.
            ss.setSpan(new AbsoluteSizeSpan(44, true), 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coupon_dialog_points_color)), 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setText(ss);
            contentLayout.setVisibility(View.VISIBLE);

            detailText.setText(R.string.coupon_dialog_detail_any);
            detailText.setTextSize(16);
            leftButton.setText(R.string.coupon_dialog_later);
            isExchangeable = true;
            secondaryButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.coupon_dialog_confirm);
            bottomLayout.setVisibility(View.VISIBLE);
            pendingChannelId = -1;
        } else {
            headerText.setText(R.string.coupon_dialog_title);

            SpannableString ss = new SpannableString(getString(R.string.coupon_dialog_points, coupon.getPoints()));
            ss.setSpan(new AbsoluteSizeSpan(44, true), 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coupon_dialog_points_color)), 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setText(ss);
            contentLayout.setVisibility(View.VISIBLE);

            // In the channel case the id prefix is filled with an empty string, and channelText
            // carries the channel title.
            detailText.setText(getString(R.string.coupon_id_prefix, ""));
            channelText.setText(getString(R.string.coupon_dialog_channel, channel.getTitle()));
            channelText.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.coupon_dialog_later);
            isExchangeable = true;
            secondaryButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.coupon_dialog_confirm);
            bottomLayout.setVisibility(View.VISIBLE);
            pendingChannelId = channel.getId();
        }
    }

    /**
     * Branches on the coupon's own channel id rather than on the channel object. With -1 it shows
     * the generic redeemed text and confirm goes home. With 202 it shows the redeemed-before text
     * for the channel. With 201 it logs the redeem event, shows the exchange text, hides the
     * secondary button and makes confirm open the channel.
     */
    private void showRedeemState(int responseCode, Coupon coupon) {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        if (coupon == null) return;
        Channel channel = coupon.getChannel();
        if (coupon.getChannelId() == -1) {
            titleView.setText(R.string.coupon_dialog_title);
            titleView.setVisibility(View.VISIBLE);

            detailText.setText(R.string.coupon_dialog_redeemed_any);
            detailText.setTextSize(16);
            leftButton.setText(R.string.coupon_dialog_later);
            isExchangeable = true;
            secondaryButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.coupon_dialog_confirm);
            bottomLayout.setVisibility(View.VISIBLE);
            pendingChannelId = -1;
        } else {
            if (responseCode == 202) {
                titleView.setText(R.string.coupon_dialog_title);
                titleView.setVisibility(View.VISIBLE);

                detailText.setText(R.string.coupon_dialog_redeemed_before);
                channelText.setText(getString(R.string.coupon_dialog_channel, channel.getTitle()));
                channelText.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.coupon_dialog_later);
                isExchangeable = true;
                secondaryButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.coupon_dialog_confirm);
                bottomLayout.setVisibility(View.VISIBLE);
                pendingChannelId = channel.getId();
            } else {
                // Only code 201 is tracked here. isExchangeable keeps its earlier value, but the
                // secondary button is hidden in this state.
                trackRedeemEvent(coupon);

                titleView.setText(R.string.coupon_dialog_exchange_title);
                titleView.setVisibility(View.VISIBLE);

                detailText.setText(R.string.coupon_dialog_exchange_detail);
                channelText.setText(getString(R.string.coupon_dialog_channel, channel.getTitle()));
                channelText.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.coupon_dialog_exchange_later);
                secondaryButton.setVisibility(View.GONE);
                confirmButton.setText(R.string.coupon_dialog_exchange_play);
                bottomLayout.setVisibility(View.VISIBLE);
                pendingChannelId = channel.getId();
            }
        }
    }

    /**
     * For 204, switches to a mail state whose only visible button sends the help email with the
     * coupon number. For 203, logs the redeem event and sets isExchangeable to false, so the
     * secondary button fetches the gift details, while confirm opens the channel.
     */
    private void showExchangeState(int responseCode, Coupon coupon) {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        if (coupon == null) {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            return;
        }
        Channel channel = coupon.getChannel();
        if (responseCode == 204) {
            titleView.setText(R.string.coupon_dialog_mail_title);
            titleView.setVisibility(View.VISIBLE);

            // The mail text names the channel only when a channel is present and its id is not -1.
            if (channel != null && channel.getId() != -1) {
                detailText.setText(getString(R.string.coupon_dialog_mail_detail, coupon.getChannel().getTitle()));
            } else {
                detailText.setText(R.string.coupon_dialog_exchange_detail);
            }
            // Uses the same 206/100/206/0 pixel padding as the login prompt, which also hides the
            // left and secondary buttons.
            detailText.setPadding(206, 100, 206, 0);
            channelText.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            confirmButton.setText(R.string.coupon_dialog_mail_send);
            bottomLayout.setVisibility(View.VISIBLE);
            // Makes confirm call sendEmail(couponCode) instead of opening a channel.
            pendingChannelId = codeInvalid;
            couponCode = coupon.getNumber();
        } else {
            trackRedeemEvent(coupon);

            titleView.setText(R.string.coupon_dialog_exchange_title);
            titleView.setVisibility(View.VISIBLE);

            detailText.setText(R.string.coupon_dialog_exchange_detail);
            channelText.setText(getString(R.string.coupon_dialog_channel, channel.getTitle()));
            channelText.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.coupon_dialog_gift_later);
            isExchangeable = false;
            secondaryButton.setText(R.string.coupon_dialog_gift_view);
            secondaryButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.coupon_dialog_confirm);
            bottomLayout.setVisibility(View.VISIBLE);
            pendingChannelId = channel.getId();
        }
    }

    /**
     * Must run after onCreateView has set rootView, since the show*State methods and onClick use
     * these fields. Only the secondary, confirm and back views send their clicks to this fragment.
     */
    private void initView() {
        bottomLayout = rootView.findViewById(R.id.rl_coupon_buttons);
        titleView = rootView.findViewById(R.id.tv_coupon_title);
        contentLayout = rootView.findViewById(R.id.rl_coupon_exchange_success_content);
        headerText = rootView.findViewById(R.id.tv_coupon_exchange_success_header);
        messageText = rootView.findViewById(R.id.tv_coupon_exchange_success_message);
        detailText = rootView.findViewById(R.id.tv_coupon_detail);
        channelText = rootView.findViewById(R.id.tv_coupon_channel);
        leftButton = rootView.findViewById(R.id.tv_coupon_left_btn);
        secondaryButton = rootView.findViewById(R.id.tv_coupon_secondary_btn);
        confirmButton = rootView.findViewById(R.id.tv_coupon_confirm_btn);
        giftImage = rootView.findViewById(R.id.iv_get_present);

        secondaryButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(R.id.imv_dialog_back).setOnClickListener(this);
    }

    /**
     * The host calls this before showing the dialog. The value is also used for the error dialog
     * builder and the loading text.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCouponResult(CouponInfo couponInfo) {
        dismiss();
        ((MainActivity) context).showFragmentIfResumed(GiftCouponFragment.newInstanceFromInfo(GiftType.PRESENT_GIFT_RECEIVE.getValue(), couponInfo));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_coupon_secondary_btn) {
            dismiss();
            // When true, opens the coupon list, but only if the fragment is still added, its
            // activity is MainActivity and a user is signed in. When false, fetches gift details
            // for the coupon number, and the result lands in onCouponResult.
            if (isExchangeable) {
                if (!isAdded() || !(getActivity() instanceof MainActivity) || JinFMApplication.getCurrentUser() == null)
                    return;
                ((MainActivity) getActivity()).showFragment(CouponListFragment.newInstance(3000));
            } else if (getArguments() != null) {
                couponLoader.fetchCouponInfo(getArguments().getString("CouponNum"));
            }
        } else if (id == R.id.tv_coupon_confirm_btn) {
            dismiss();
            // When signed in, confirm is routed by pendingChannelId. When not signed in, confirm
            // opens the member page so the user can log in.
            if (getArguments() != null && getArguments().getBoolean("IsLogin")) {
                if (pendingChannelId == -1) {
                    CategoryViewModel viewModel = new CategoryViewModel(JinFMApplication.getInstance().getTaskRepository());
                    // Selects category 0 on a fresh view model before the home fragment is built
                    // with it.
                    viewModel.changeCategory(0);
                    ((MainActivity) context).showFragment(new HomeFragment("2C", viewModel));
                } else if (pendingChannelId == codeInvalid) {
                    sendEmail(couponCode);
                } else {
                    ((MainActivity) context).openChannel("2C", String.valueOf(pendingChannelId), 1001);
                }
            } else {
                ((MainActivity) getActivity()).openMemberPage(false, "JINFM_MAIN_PAGE");
            }
        } else if (id == R.id.imv_dialog_back) {
            ((MainActivity) context).clearIntent();
            ((MainActivity) context).resetPendingFlags();
            // The back image clears the activity's intent and pending flags before closing, and
            // onDismiss then resets the flags again.
            dismiss();
        } else {
            // Any other clicked view only closes the dialog.
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is used without a dialog, and window setup is
        // skipped then. The transparent background replaces the default window background.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setOnKeyListener((dialog, keyCode, event) -> onBackKey(dialog, keyCode, event));
        }
        rootView = inflater.inflate(R.layout.fragment_coupon_redeem_dialog, container, false);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Every dismissal, from any button or the back key, passes through here and resets the
        // activity's pending flags.
        super.onDismiss(dialog);
        ((MainActivity) context).resetPendingFlags();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is created before any click can need it, and it reports back to this
        // fragment.
        couponLoader = new CouponInfoLoader(this);

        initView();

        // Without arguments the views stay in their layout defaults and no request is made.
        if (getArguments() == null) return;
        if (getArguments().getBoolean("IsLogin")) {
            // The buttons stay hidden until handleResult picks a state. With no current user, no
            // request is made and the empty layout remains.
            bottomLayout.setVisibility(View.GONE);
            if (JinFMApplication.getCurrentUser() == null) return;
            getCouponInfo(JinFMApplication.getCurrentUser().getIdToken(), getArguments().getString("CouponNum"));
        } else {
            // When not signed in, a login prompt is shown whose confirm button opens the member
            // page.
            titleView.setText(R.string.coupon_dialog_login_title);
            titleView.setTextSize(21);
            titleView.setVisibility(View.VISIBLE);

            detailText.setText(R.string.coupon_dialog_login_detail);
            detailText.setPadding(206, 100, 206, 0);

            leftButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            confirmButton.setText(R.string.coupon_dialog_login_confirm);
            giftImage.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }
}
