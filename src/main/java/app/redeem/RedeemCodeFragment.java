/*
 * Collects a redeem code from the user and sends it, with the channel id from the fragment
 * arguments, to a RedeemCodePresenter while a loading StatusDialog is shown. The presenter's
 * result code goes through onRedeemResult: a success StatusDialog, a watch-ad StatusDialog, or an
 * AlertDialog whose title and message are chosen per code. The dialog's positive button may
 * refresh the parent ChannelBottomSheet or open a support email. The entry type and channel id,
 * read from the arguments, decide which dialogs appear and how the close button leaves the screen.
 * The statusDialog field is the one dialog slot that all these steps share.
 */
package app.redeem;

import app.borrow.ChannelBottomSheet;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;

import app.coupon2.GroupingType;
import app.coupon2.Coupon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for both the close view and the submit view, and onClick tells them
 * apart by view id.
 */
public class RedeemCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Entry mode taken from the EnterType argument. 1000 closes through MainActivity.backAction,
     * and 2000 or 2001 pops the fragment manager's back stack. Only 2000 and 2001 enable the 9998
     * and 9999 channel-mismatch dialogs. With any other value the close button does nothing.
     */
    private int enterType;

    private RedeemCodePresenter presenter;
    private View rootView;
    public ImageView closeButton;
    private TextInputEditText codeInput;
    /**
     * Stays -1 when there are no arguments. Both -1 and 0 count as "no channel", so any redeemed
     * channel then passes the match check in showConfirmDialog and handleRedeemResponse.
     */
    private int channelId = -1;
    private String channelTitle;

    /**
     * Single slot for the current StatusDialog. showLoadingDialog dismisses any earlier dialog
     * before filling it, and onRedeemResult dismisses the loading dialog before a result dialog
     * overwrites the slot.
     */
    private StatusDialog statusDialog;

    /**
     * Acts only when the activity has a focused view. Focus is cleared first, then the input
     * method is hidden against the root view's window token.
     */
    private void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Dismisses the loading dialog before branching, so no outcome leaves it on screen. 200 and
     * 201/203 are dropped if the view is gone; every other code goes to showResultDialog, which
     * checks isAdded itself.
     */
    private void onRedeemResult(int code, Coupon coupon) {
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
        // Example: code 404 matches neither branch and reaches showResultDialog, which picks the
        // 404 title and message.
        if (code == 200) {
            if (getView() != null)
                showConfirmDialog(coupon);
            return;
        } else if (code == 201 || code == 203) {
            if (getView() != null)
                handleRedeemResponse(code, coupon);
        } else {
            showResultDialog(code, coupon);
            return;
        }

    }

    /**
     * Positive-button handler for result dialogs; with a null coupon it does nothing itself. Code
     * 9998 refreshes the host sheet only when the entry type is 2000/2001 and the coupon's channel
     * id equals channelId. Code 204 opens the feedback email with the coupon number. Every other
     * case dismisses the dialog.
     */
    private void handleResultAction(Coupon coupon, int code, DialogInterface dialog, int which) {
        if (coupon != null) {
            Channel channel = coupon.getChannel();
            // 從正在收聽的kv頻道兌換的同頻道的禮物
            if (code == 9998 && (enterType == 2000 || enterType == 2001) && channel.getId() == channelId) {
                closeSelf();
            } else if (code == 204) {
                sendFeedbackEmail(coupon.getNumber());
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs from the OnShowListener because AlertDialog.getButton returns the button only once the
     * dialog has been shown.
     */
    private void styleDialogButton(androidx.appcompat.app.AlertDialog alertDialog, DialogInterface dialog) {
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.jinfm_color_theme_red));
    }

    /**
     * Stores the three values under the keys that onCreate and onViewCreated read back.
     */
    public static RedeemCodeFragment newInstance(int enterType, int channelId, String channelTitle) {
        RedeemCodeFragment fragment = new RedeemCodeFragment();
        Bundle args = new Bundle();
        args.putInt("EnterType", enterType);
        args.putInt("ChannelId", channelId);
        args.putString("ChannelTitle", channelTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does not pop this fragment. It refreshes the ChannelBottomSheet parent of the first fragment in
     * the manager with (true, -1). It does nothing if the manager is null or empty or that parent
     * is not a ChannelBottomSheet.
     */
    private void closeSelf() {
        List<Fragment> fragments = null;
        if (getFragmentManager() != null) {
            fragments = getFragmentManager().getFragments();
        }
        if (fragments != null && !fragments.isEmpty() && fragments.get(0).getParentFragment() instanceof ChannelBottomSheet) {
            ((ChannelBottomSheet) (fragments.get(0).getParentFragment())).finishWithPosition(true, -1);
        }
    }

    // Logs the redeem analytics event for the coupon's channel.
    private void logRedeemEvent(Coupon coupon) {
        if (coupon != null) {
            Channel channel = coupon.getChannel();
            if (channel != null) {
                // The course and item payloads both carry the channel id, title, author title
                // (empty when there is no author) and grouping name. coupon.getPoints() fills two
                // consecutive item arguments, followed by a count of 1.
                AnalyticsTracker.INSTANCE.logCourseItem(GaDefaultEvent.DefaultEventCategory.RedeemEvent,
                        new GaEvent(GaEvent.EventName.Redeem, null, null, null,
                                null, "full"),
                        new GaCat(GaCat.AppSection.AppOther, GaCat.Event.ChannelPurchaseEvent.INSTANCE),
                        new GaCourse(GroupingType.getGroupingName(channel.getGrouping()),
                                "",
                                String.valueOf(channel.getId()),
                                channel.getTitle(),
                                channel.getAuthor() != null ? channel.getAuthor().getTitle() : ""),
                        new GaItem(null, "App",
                                null, null, null,
                                null,
                                String.valueOf(channel.getId()),
                                channel.getTitle(),
                                channel.getAuthor() != null ? channel.getAuthor().getTitle() : "",
                                channel.getCategoryTitle(), "",
                                GroupingType.getGroupingName(channel.getGrouping()),
                                null, null,
                                coupon.getPoints(), coupon.getPoints(), 1),
                        "2C"
                );
            }
        }
    }

    /**
     * Builds a send intent to the help address held in resources. The subject includes the current
     * time formatted as yyyyMMddHHmmss, and the body holds the app version name, OS release,
     * manufacturer, model and the coupon number. If the package info lookup throws
     * NameNotFoundException, the error is only printed and no intent is started.
     */
    private void sendFeedbackEmail(String couponNumber) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits resolution to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.jinfm_help_email_address)});
            String subject = getResources().getString(R.string.jinfm_help_email_subject, df.format(new Date()));
            String body;
            // Without a signed-in member the body template leaves out user id and email. Both branches read
            // getActivity() non-null.
            if (getActivity() != null && JinFMApplication.getCurrentUser() != null) {
                body = getResources().getString(R.string.jinfm_help_email_body, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, JinFMApplication.getCurrentUserNo(), JinFMApplication.getCurrentUser().getEmail(), couponNumber);
            } else {
                body = getResources().getString(R.string.jinfm_help_email_body_no_jwt, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, couponNumber);
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            // resolveActivity returns null when no installed app handles the intent, and
            // startActivity would then throw, so a store page is opened instead.
            if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
                startActivity(marketIntent);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the dialog only while the fragment is attached to an activity, so late results after
     * detach are dropped. Unlisted codes fall back to the default out-of-stock message. Codes
     * 9997, 9998 and 9999 are also passed in by handleRedeemResponse and showConfirmDialog.
     */
    private void showResultDialog(int code, Coupon coupon) {
        if (isAdded() && getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.JinfmAlertDialogTheme);
            String positiveButtonText = getString(R.string.confirm);
            switch (code) {
                case 202:
                    alertDialog.setTitle(R.string.redeem_success);
                    alertDialog.setMessage(R.string.redeem_success_msg);
                    break;
                // Only 204 relabels the positive button; handleResultAction turns that click into
                // the feedback email.
                case 204:
                    alertDialog.setTitle(R.string.mail_redeem_error_title);
                    alertDialog.setMessage(R.string.mail_redeem_error_msg);
                    positiveButtonText = getString(R.string.mail_redeem_send);
                    break;
                case 402:
                    alertDialog.setTitle(R.string.redeem_wrong_not_exist_error_title);
                    alertDialog.setMessage(R.string.redeem_error_msg_402);
                    break;
                case 404:
                    alertDialog.setTitle(R.string.gift_redeem_error_title);
                    alertDialog.setMessage(R.string.redeem_error_msg_404);
                    break;
                case 405:
                    alertDialog.setTitle(R.string.redeem_wrong_not_exist_error_title);
                    alertDialog.setMessage(R.string.redeem_code_expire_expire_msg);
                    break;
                case 409:
                    alertDialog.setTitle(R.string.gift_empty_error_title);
                    alertDialog.setMessage(R.string.gift_empty_error_msg);
                    break;
                case 410:
                    alertDialog.setTitle(R.string.redeem_code_expire_title);
                    alertDialog.setMessage(R.string.redeem_code_expire_msg);
                    break;
                case 422:
                    alertDialog.setTitle(R.string.gift_redeem_fail_title);
                    alertDialog.setMessage(R.string.gift_redeem_fail_msg);
                    break;
                // 423 reuses the 404 message under the generic gift error title.
                case 423:
                    alertDialog.setTitle(R.string.gift_redeem_error_title);
                    alertDialog.setMessage(R.string.redeem_error_msg_404);
                    break;
                case 9997:
                    alertDialog.setTitle(R.string.redeem_success);
                    alertDialog.setMessage(R.string.redeem_success_autorenew_msg);
                    break;
                case 9998:
                    alertDialog.setTitle(R.string.redeem_success_diff_channel_title);
                    alertDialog.setMessage(R.string.redeem_success_diff_channel_msg);
                    break;
                case 9999:
                    alertDialog.setTitle(R.string.redeem_success_boost_channel_title);
                    alertDialog.setMessage(R.string.redeem_success_boost_channel_msg);
                    break;
                default:
                    alertDialog.setTitle(R.string.redeem_code_expire_title);
                    alertDialog.setMessage(R.string.gift_out_of_stock);
                    break;
            }
            // The lambda captures code and coupon, so the button handler acts on the same values
            // the dialog was built from.
            alertDialog.setPositiveButton(positiveButtonText, (dialog, which)
                    -> handleResultAction(coupon, code, dialog, which));
            final androidx.appcompat.app.AlertDialog alert = alertDialog.create();
            alert.setOnShowListener((dialog) -> styleDialogButton(alert, dialog));
            alert.show();
        }

    }

    /**
     * The loading dialog gets an empty dismiss listener, so dismissing it in onRedeemResult starts
     * nothing more. The watch-ad dialog, by contrast, calls closeSelf on dismissal.
     */
    private void showLoadingDialog() {
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
        statusDialog =
                StatusDialog.newInstance(4, getString(R.string.loading), false);

        statusDialog.setOnDialogDismissListener(() -> {
        });
        statusDialog.show(getChildFragmentManager(), "Dialog");
    }

    private void onStatusDismissed() {
        closeSelf();
    }

    /**
     * Handles code 200. The redeemed channel matches this screen when either id is -1, channelId
     * is 0, or the ids are equal. Example: with channelId 12, a coupon channel 12 shows the
     * success StatusDialog. A coupon channel 15 shows result 9999 for entry type 2000 and nothing
     * for 1000. A null coupon or channel also shows nothing.
     */
    private void showConfirmDialog(Coupon coupon) {
        if (coupon != null) {
            Channel channel = coupon.getChannel();
            // first check whether channel equals
            if (channel != null) {
                if (channelId == -1 || channel.getId() == -1 || channel.getId() == channelId || channelId == 0) {
                    statusDialog =
                            StatusDialog.newInstance(8, getString(R.string.gift_dialog_success_title), true);
                    statusDialog.show(getChildFragmentManager(), "Dialog");
                } else {
                    if (enterType == 2000
                            || enterType == 2001)
                        showResultDialog(9999, coupon);
                }
            }
        }
    }

    /**
     * Handles codes 201 and 203 with the same match rule as showConfirmDialog. On a match with a
     * titled channel it shows the watch-ad StatusDialog, which calls closeSelf when dismissed. On
     * a match with a null title it shows 9997, but only for 201, so 203 shows nothing. On a
     * mismatch it logs the redeem analytics event and, for entry types 2000/2001, shows 9998.
     */
    private void handleRedeemResponse(int code, Coupon coupon) {
        if (coupon != null && coupon.getChannel() != null) {
            Channel channel = coupon.getChannel();
            // first check whether channel equals
            if (channelId == -1 || channel.getId() == -1 || channel.getId() == channelId || channelId == 0) {
                if (channel.getTitle() != null) {
                    statusDialog =
                            StatusDialog.newInstance(8, getString(R.string.redeem_watch_ad), true);

                    statusDialog.setOnDialogDismissListener(() -> {
                        onStatusDismissed();
                    });
                    statusDialog.show(getChildFragmentManager(), "Dialog");
                } else {
                    if (code == 201)
                        showResultDialog(9997, coupon);
                }
            } else {
                logRedeemEvent(coupon);
                if (enterType == 2000
                        || enterType == 2001)
                    showResultDialog(9998, coupon);
            }
        }
    }

    /**
     * enterType is read here, before the view exists, because the screen-view event picks its
     * label from the entry type; onViewCreated reads it again along with the other arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u7d05\u5305/\u8f38\u5165\u5e8f\u865f");
        if (getArguments() != null) {
            enterType = getArguments().getInt("EnterType");
        }
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent,
                new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null,
                        enterType == 2000
                                || enterType == 2001 ? "\u514c\u63db\u5167\u5bb9" : "\u8a2d\u5b9a"),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.CouponEvent.INSTANCE),
                "2C"
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept because initView and hideKeyboard need it. attachToRoot is false
        // because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_redeem_code_layout, container, false);
        return rootView;
    }

    /**
     * Needs rootView from onCreateView, which is why onViewCreated calls it. The done IME action
     * only changes the keyboard key; submitting still goes through the next button.
     */
    private void initView() {
        closeButton = rootView.findViewById(R.id.fragment_redeem_code_close_button);
        closeButton.setOnClickListener(this);

        codeInput = rootView.findViewById(R.id.fragment_redeem_code_input_text);
        View submitButton = rootView.findViewById(R.id.fragment_redeem_code_next_button);
        submitButton.setOnClickListener(this);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.fragment_redeem_code_close_button) {
            // Entry type 1000 leaves through MainActivity.backAction and only when the host is
            // that activity. Entry types 2000/2001 pop the fragment manager's back stack.
            if (enterType == 1000) {
                if (isAdded() && getActivity() instanceof MainActivity) {
                    AnalyticsTracker.INSTANCE.setScreen("");
                    ((MainActivity) getActivity()).backAction();
                }
            } else if (enterType == 2000 || enterType == 2001) {
                FragmentManager fragmentManager = getFragmentManager();

                if (fragmentManager != null) {
                    AnalyticsTracker.INSTANCE.setScreen("");
                    fragmentManager.popBackStack();
                }
            }
        } else if (id == R.id.fragment_redeem_code_next_button) {
            // The keyboard is hidden and the loading dialog is shown before the request, so
            // onRedeemResult has a dialog to dismiss.
            hideKeyboard();
            showLoadingDialog();

            // The input text is sent without trimming or validation here. Each submit registers a
            // new result listener on the presenter.
            presenter.redeem(channelId, codeInput.getText().toString());
            presenter.setOnResultListener((code, coupon) -> {
                onRedeemResult(code, coupon);
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the analytics screen name whenever the fragment stops.
        AnalyticsTracker.INSTANCE.setScreen("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new presenter is created for each created view.
        presenter = new RedeemCodePresenter();

        // Bundle.getInt returns 0 for a missing key, so an absent ChannelId leaves channelId at 0,
        // which the match checks treat like -1.
        if (getArguments() != null) {
            enterType = getArguments().getInt("EnterType");
            channelId = getArguments().getInt("ChannelId");
            channelTitle = getArguments().getString("ChannelTitle");
        }
        initView();
        AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u7d05\u5305/\u8f38\u5165\u5e8f\u865f");
    }
}
