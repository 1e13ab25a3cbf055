/*
 * Shows one coupon or gift coupon in detail and lets the user write or read gift messages, send,
 * cancel or redeem a gift, preview it, and copy its serial. The factory methods store a mode int
 * plus either a Coupon or a CouponInfo in the arguments, and onViewCreated reads them back,
 * creates the CouponGiftService, finds the views in initView and fills them through bindContent.
 * Button clicks and confirmation dialogs call the service with a task id, and the service answers
 * through onResult, which closes the progress dialog and then shares the gift or navigates back.
 * The state shared across these steps is giftMode, whichever of coupon or couponInfo was loaded,
 * the current statusDialog, and the analytics label and title. initView must run before
 * bindContent because every binder writes into the view fields that initView assigns.
 */
package app.coupon.gift;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;

import app.coupon2.Coupon;
import app.coupon2.CouponType;
import app.coupon2.GiftType;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import app.common.DateUtils;

/**
 * Implements ResultCallback so that CouponGiftService can report finished tasks back through
 * onResult. As View.OnClickListener, one onClick handles the back, send, preview, cancel and copy
 * buttons, which initView all register with this fragment.
 */
public class GiftCouponFragment extends Fragment implements ResultCallback, View.OnClickListener {
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout toolbarLayout;
    private ImageView backButton;
    private ImageView qrImage;
    private TextView serialText;
    private TextView titleText;
    private TextView channelText;
    private TextView quantityText;
    private TextView detailText;
    private TextView senderText;
    private TextView dateText;
    private TextView recipientText;
    private TextView validityText;
    private TextInputEditText noteInput;
    private TextView messageHeaderText;
    private TextInputEditText messageInput;
    private TextView messageLabel;
    private TextView counterText;
    private TextView previewButton;
    private TextView cancelButton;
    private TextView sendButton;
    private ImageView giftIcon;
    private RelativeLayout statusSection;
    private LinearLayout actionSection;
    private RelativeLayout giverSection;
    private RelativeLayout messageSection;
    /**
     * Filled only when giftMode is neither NORMAL nor GIFT. Many methods test coupon != null to
     * decide whether this or coupon holds the serial number and channel title.
     */
    private CouponInfo couponInfo;
    /**
     * Filled only for NORMAL and GIFT modes, read from the "Coupon" argument. Whichever of coupon
     * or couponInfo is set decides where the serial number and channel title come from.
     */
    private Coupon coupon;
    /**
     * Holds the most recently shown progress or status dialog. onResult and the non-cancel branch
     * of showCancelGiftDialog dismiss it, and every new show replaces the reference.
     */
    private StatusDialog statusDialog;
    /**
     * couponTitle and giftTypeLabel are assigned at the end of onViewCreated. onStop, onClick and
     * the preview dismiss listener then build analytics screen names from them.
     */
    private String couponTitle;
    private String giftTypeLabel;
    /**
     * Created at the start of onViewCreated with this fragment as its callback. It must exist
     * before bindContent runs, because the binders call createQrCode on it.
     */
    private CouponGiftService presenter;
    /**
     * Decoded from the "GiftType" argument. It selects the binder, the back-key and back-button
     * behaviour, and what the send and cancel buttons do.
     */
    private GiftType giftMode;

    /**
     * Looks up every view under rootView and attaches the listeners, so it needs onCreateView to
     * have set rootView first. It sets no text; the binders that run afterwards fill in the
     * content.
     */
    private void initView() {
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        backButton = rootView.findViewById(R.id.backButton);
        giftIcon = rootView.findViewById(R.id.giftIcon);
        titleText = rootView.findViewById(R.id.titleText);
        channelText = rootView.findViewById(R.id.channelText);
        quantityText = rootView.findViewById(R.id.quantityText);
        detailText = rootView.findViewById(R.id.detailText);
        senderText = rootView.findViewById(R.id.senderText);
        dateText = rootView.findViewById(R.id.dateText);
        recipientText = rootView.findViewById(R.id.recipientText);
        actionSection = rootView.findViewById(R.id.actionSection);
        validityText = rootView.findViewById(R.id.validityText);
        backButton.setOnClickListener(this);
        giverSection = rootView.findViewById(R.id.giverSection);
        messageLabel = rootView.findViewById(R.id.messageLabel);
        messageInput = rootView.findViewById(R.id.messageInput);
        messageSection = rootView.findViewById(R.id.messageSection);
        messageHeaderText = rootView.findViewById(R.id.messageHeaderText);
        counterText = rootView.findViewById(R.id.counterText);
        noteInput = rootView.findViewById(R.id.noteInput);
        sendButton = rootView.findViewById(R.id.sendButton);
        previewButton = rootView.findViewById(R.id.previewButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
        sendButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Keeps the counter in step with the note length. The binders fill noteInput with setText,
        // which also fires this watcher. In PRESENT_GIFT_GIVER the counter is made visible before
        // the default note is set, so a 20-character default shows "20/50" at once.
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is updated only while visible. Binders that make the note read-only
                // hide the counter, so its text is left unchanged there.
                if (counterText.getVisibility() == View.VISIBLE) {
                    counterText.setText(s.length() + "/50");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tint the back button and swap the background once the toolbar is collapsed
        ((AppBarLayout) rootView.findViewById(R.id.appbar)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // Height plus verticalOffset is the part of the toolbar still visible, because the
            // offset is 0 when fully expanded and grows more negative as it collapses. With a
            // height of 600 and an offset of -500, 100 is compared against twice
            // ViewCompat.getMinimumHeight(toolbarLayout).
            if ((toolbarLayout.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(toolbarLayout))) {
                // Collapsed state: the back icon gets the dark tint and the coordinator gets a
                // solid yellow background, so the icon stays visible against the bar.
                backButton.setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.bg_dark), PorterDuff.Mode.MULTIPLY);
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.yellow_a600, null));
            } else {
                // Expanded state: the icon is tinted yellow and the background returns to a
                // gradient, white under theme 0 and black under any other theme.
                backButton.setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.MULTIPLY);
                if (ThemeUtils.getTheme() == 0) {
                    coordinatorLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_white, null));
                } else {
                    coordinatorLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_black, null));
                }
            }
        });
        statusSection = rootView.findViewById(R.id.statusSection);
        qrImage = rootView.findViewById(R.id.qrImage);
        serialText = rootView.findViewById(R.id.serialText);
        TextView copyButton = rootView.findViewById(R.id.copyButton);
        // The copy icon is set as the left compound drawable, which is why index 0 of
        // getCompoundDrawables is the one tinted next. Under theme 0 it is tinted blue, otherwise
        // yellow.
        copyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_copy_coupon, 0, 0, 0);
        if (ThemeUtils.getTheme() == 0) {
            copyButton.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.blue_a600), PorterDuff.Mode.MULTIPLY);
        } else {
            copyButton.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.yellow_a600), PorterDuff.Mode.MULTIPLY);
        }
        copyButton.setOnClickListener(this);
        // The key listener is installed only when getView() returns a view. The view is made
        // focusable and takes focus so that it receives hardware key events.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Every event that is not ACTION_DOWN returns true, so key-up events are consumed
                // as well and never reach the activity. Only the down event of the back key
                // triggers an action, but all keys are reported as handled.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back from the giver view opens the stop-gift confirmation with isCancel
                        // false, so confirming only leaves the screen. Back from the receiver view
                        // opens the redeem confirmation. Back in any other mode leaves directly
                        // through MainActivity.backAction.
                        if (giftMode == GiftType.PRESENT_GIFT_GIVER) {
                            showCancelGiftDialog(false);
                        } else if (giftMode == GiftType.PRESENT_GIFT_RECEIVE) {
                            showRedeemConfirmDialog();
                        } else {
                            ((MainActivity) rootView.getContext()).backAction();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Picks exactly one binder by mode. Both PRESENT_GIFT modes read couponInfo, while GIFT and
     * NORMAL read coupon. NORMAL falls into the last branch, matching the "Coupon" argument that
     * onViewCreated loads for it.
     */
    private void bindContent() {
        if (giftMode == GiftType.PRESENT_GIFT_GIVER || giftMode == GiftType.PRESENT_GIFT_RECEIVE) {
            bindPresentGiftView();
        } else if (giftMode == GiftType.GIFT) {
            bindGiftView();
        } else {
            bindCouponView();
        }
    }

    /**
     * Fills the view from couponInfo for the two PRESENT_GIFT modes. The giver branch shows an
     * editable note plus the QR and serial. The receiver branch shows the giver's message and a
     * reply box, and hides the preview and cancel buttons.
     */
    private void bindPresentGiftView() {
        if (giftMode == GiftType.PRESENT_GIFT_GIVER) {
            giverSection.setVisibility(View.GONE);
            messageSection.setVisibility(View.VISIBLE);
            statusSection.setVisibility(View.VISIBLE);
            quantityText.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            senderText.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.my_gift_single));
            messageHeaderText.setText(getString(R.string.coupon_preview_gift_m_title));
            counterText.setVisibility(View.VISIBLE);
            // The default giver note is the stock message, plus a new line with "－from " and the
            // giver's nickname when one exists. For nickname "abc" the note ends with "\n－from
            // abc". With no nickname it is the stock message alone.
            if (!TextUtils.isEmpty(couponInfo.getGiftCustomer().nickname)) {
                noteInput.setText(getString(R.string.coupon_preview_gift_m_message0) + "\n－from " + couponInfo.getGiftCustomer().nickname);
            } else {
                noteInput.setText(getString(R.string.coupon_preview_gift_m_message0));
            }
            channelText.setText(couponInfo.getChannelTitle());
            ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.grayDark600, null));
            SpannableString spanStartText = new SpannableString(getString(R.string.gift_start_date, DateUtils.toDateString(couponInfo.getStartTime())));
            // Only characters 0 to 3 of the formatted start-date text are painted gray, and the
            // rest keeps the view's colour. SpannableString.setSpan throws
            // IndexOutOfBoundsException if the text is shorter than the end index, so the string
            // resource must be at least four characters long.
            spanStartText.setSpan(textColor, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(spanStartText);
            validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_clock, 0,0,0);
            validityText.setText(getString(R.string.gift_valid_date_with_time, DateUtils.toDateString(couponInfo.getEndTime())));
            sendButton.setText(getString(R.string.coupon_preview_gift_m_send));
            // The service turns the serial number into a QR bitmap. The same serial is shown as
            // text next to it, and the copy button copies it.
            qrImage.setImageBitmap(presenter.createQrCode(rootView.getContext(), couponInfo.getSerialNumber()));
            serialText.setText(couponInfo.getSerialNumber());
        } else if (giftMode == GiftType.PRESENT_GIFT_RECEIVE) {
            // Receiver branch. The giver section and message section are shown and the status
            // section with the QR is hidden. The sender line appears only when the giver has a
            // nickname.
            giverSection.setVisibility(View.VISIBLE);
            messageSection.setVisibility(View.VISIBLE);
            statusSection.setVisibility(View.GONE);
            quantityText.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
            recipientText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.my_gift_single));
            channelText.setText(couponInfo.getChannelTitle());
            if (!TextUtils.isEmpty(couponInfo.getGiftCustomer().nickname)) {
                senderText.setText(getString(R.string.coupon_share_sender, couponInfo.getGiftCustomer().nickname));
                senderText.setVisibility(View.VISIBLE);
            } else {
                senderText.setVisibility(View.GONE);
            }
            messageLabel.setText(getString(R.string.coupon_preview_gift_message));
            // messageInput shows the giver's own message when there is one. Otherwise it shows the
            // same default that the giver branch would have prefilled, so the receiver sees the
            // text the giver started from.
            if (!TextUtils.isEmpty(couponInfo.getGiftCustomer().message)) {
                messageInput.setText(couponInfo.getGiftCustomer().message);
            } else {
                if (!TextUtils.isEmpty(couponInfo.getGiftCustomer().nickname)) {
                    messageInput.setText(getString(R.string.coupon_preview_gift_m_message0) + "\n－from " + couponInfo.getGiftCustomer().nickname);
                } else {
                    messageInput.setText(getString(R.string.coupon_preview_gift_m_message0));
                }
            }
            messageHeaderText.setText(getString(R.string.coupon_preview_gift_r_title));
            counterText.setVisibility(View.VISIBLE);
            // noteInput holds the receiver's reply. It shows the saved reply if one exists,
            // otherwise the receiver default signed with the receiver's nickname in the same
            // "\n－from " form.
            if (!TextUtils.isEmpty(couponInfo.getReceiveCustomer().message)) {
                noteInput.setText(couponInfo.getReceiveCustomer().message);
            } else {
                if (!TextUtils.isEmpty(couponInfo.getReceiveCustomer().nickname)) {
                    noteInput.setText(getString(R.string.coupon_preview_gift_r_message0) + "\n－from " + couponInfo.getReceiveCustomer().nickname);
                } else {
                    noteInput.setText(getString(R.string.coupon_preview_gift_r_message0));
                }
            }
            previewButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // In this mode the send button does not send directly. onClick routes
            // PRESENT_GIFT_RECEIVE to showRedeemConfirmDialog, and that dialog calls receiveGift.
            sendButton.setText(getString(R.string.coupon_preview_gift_r_send));
            ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.grayDark600));
            SpannableString spanStartText = new SpannableString(getString(R.string.group_buying_start_date, DateUtils.toDateString(couponInfo.getEnterDate())));
            spanStartText.setSpan(textColor, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(spanStartText);
            SpannableString spanRecipientText;
            // The recipient line prefers the extension time whenever it is non-null and falls back
            // to the end time. Here the test is only for null, unlike the isEmpty checks on Coupon
            // fields elsewhere. Its first seven characters are colored gray.
            if (couponInfo.getExtensionTime() != null) {
                spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(couponInfo.getExtensionTime())));
            } else {
                spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(couponInfo.getEndTime())));
            }
            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            recipientText.setText(spanRecipientText);
            validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calendar, 0, 0, 0);
            // SRC_IN replaces the calendar icon's colours with the yellow tint while keeping its
            // shape. The validity text shows the enter date.
            validityText.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.SRC_IN);
            validityText.setText(getString(R.string.gift_valid_date, DateUtils.toDateString(couponInfo.getEnterDate())));
        } else {
            // Any mode other than the two PRESENT_GIFT ones throws. bindContent calls this method
            // only for those two, so the throw guards direct calls.
            throw new IllegalStateException("Unexpected value: " + giftMode);
        }
    }

    /**
     * Binds GIFT mode from coupon. The channel and start-date header is always set. Further
     * binding happens only for PRESENT_GIFT coupons with a non-null start time and end date. Any
     * other coupon keeps the layout's default visibility for the remaining sections.
     */
    private void bindGiftView() {
        ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.grayDark600, null));
        quantityText.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        channelText.setText(coupon.getChannel().getTitle());
        SpannableString spanStartText = new SpannableString(getString(R.string.gift_start_date, DateUtils.toDateString(coupon.getStartTime())));
        spanStartText.setSpan(textColor, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setText(spanStartText);
        dateText.setVisibility(View.VISIBLE);
        if (coupon.getType() == CouponType.PRESENT_GIFT) {
            titleText.setText(getString(R.string.my_gift_single));
            if (coupon.getStartTime() != null && coupon.getEndDate() != null) {
                // An end date in the past gives the expired view. The validity line says past due
                // with no icon, the giver's message is shown read-only, and the message and status
                // sections are hidden, so nothing can be sent.
                if (DateUtils.isPast(coupon.getEndDate())) {
                    senderText.setVisibility(View.GONE);
                    recipientText.setVisibility(View.VISIBLE);
                    // The end date is known to be non-null here, but the isEmpty test also skips
                    // an empty string. In that case the recipient line keeps whatever text the
                    // layout had.
                    if (!TextUtils.isEmpty(coupon.getEndDate())) {
                        SpannableString spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                        spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        recipientText.setText(spanRecipientText);
                    }
                    validityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    validityText.setText(R.string.past_due);
                    actionSection.setVisibility(View.VISIBLE);
                    giverSection.setVisibility(View.VISIBLE);
                    messageLabel.setText(getString(R.string.coupon_preview_gift_message));
                    if (!TextUtils.isEmpty(coupon.getGiftCustomer().getMessage())) {
                        messageInput.setText(coupon.getGiftCustomer().getMessage());
                    } else {
                        if (!TextUtils.isEmpty(coupon.getGiftCustomer().getNickname())) {
                            messageInput.setText(getString(R.string.coupon_preview_gift_m_message0) + "－from " + coupon.getGiftCustomer().getNickname());
                        } else {
                            messageInput.setText(getString(R.string.coupon_preview_gift_m_message0));
                        }
                    }
                    messageSection.setVisibility(View.GONE);
                    statusSection.setVisibility(View.GONE);
                } else {
                    // A non-null consumeProduct means the gift was already taken. The sender line
                    // shows the receiver's nickname, the validity shows the enter date, and the
                    // receiver's reply fills noteInput as read-only text.
                    if (coupon.getConsumeProduct() != null) {
                        if (!TextUtils.isEmpty(coupon.getReceiveCustomer().getNickname())) {
                            SpannableString spanSenderText = new SpannableString(getString(R.string.coupon_preview_gift_sender, coupon.getReceiveCustomer().getNickname()));
                            spanSenderText.setSpan(textColor, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            senderText.setText(spanSenderText);
                            senderText.setVisibility(View.VISIBLE);
                        } else {
                            senderText.setVisibility(View.GONE);
                        }
                        validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calendar, 0, 0, 0);
                        validityText.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.SRC_IN);
                        validityText.setText(getString(R.string.gift_valid_date, DateUtils.toDateString(coupon.getEnterDate())));
                        recipientText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(coupon.getEndDate())) {
                            SpannableString spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            recipientText.setText(spanRecipientText);
                        }
                        messageLabel.setText(getString(R.string.coupon_preview_gift_message));
                        if (!TextUtils.isEmpty(coupon.getGiftCustomer().getMessage())) {
                            messageInput.setText(coupon.getGiftCustomer().getMessage());
                        } else {
                            if (!TextUtils.isEmpty(coupon.getGiftCustomer().getNickname())) {
                                messageInput.setText(getString(R.string.coupon_preview_gift_m_message0) + "－from " + coupon.getGiftCustomer().getNickname());
                            } else {
                                messageInput.setText(getString(R.string.coupon_preview_gift_m_message0));
                            }
                        }
                        if (!TextUtils.isEmpty(coupon.getReceiveCustomer().getMessage())) {
                            noteInput.setText(coupon.getReceiveCustomer().getMessage());
                        } else {
                            if (!TextUtils.isEmpty(coupon.getReceiveCustomer().getNickname())) {
                                noteInput.setText(getString(R.string.coupon_preview_gift_r_message0) + "\n－from " + coupon.getReceiveCustomer().getNickname());
                            } else {
                                noteInput.setText(getString(R.string.coupon_preview_gift_r_message0));
                            }
                        }
                        messageSection.setVisibility(View.VISIBLE);
                        messageHeaderText.setText(getString(R.string.coupon_preview_gift_message_title));
                        // Read-only styling: gray text, chosen by theme, and a rounded background.
                        // With focusable-in-touch-mode off, tapping the note does not open it for
                        // editing. The counter and all three buttons are hidden, so there is no
                        // action on this state.
                        if (ThemeUtils.getTheme() == 0) {
                            noteInput.setTextColor(getResources().getColor(R.color.grayDark400));
                        } else {
                            noteInput.setTextColor(getResources().getColor(R.color.grayDark600));
                        }
                        noteInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_rounded_32px, null));
                        noteInput.setFocusableInTouchMode(false);
                        counterText.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                        previewButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        statusSection.setVisibility(View.GONE);
                    } else {
                        senderText.setVisibility(View.GONE);
                        recipientText.setVisibility(View.INVISIBLE);
                        validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_clock, 0, 0, 0);
                        validityText.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.SRC_IN);
                        if (!TextUtils.isEmpty(coupon.getEndDate())) {
                            SpannableString spanRecipientText = new SpannableString(getString(R.string.gift_valid_date_with_time, DateUtils.toDateMinuteString(coupon.getEndDate())));
                            // Here only the first six characters are painted gray, not seven as
                            // with the other valid-date labels.
                            spanRecipientText.setSpan(textColor, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            validityText.setText(spanRecipientText);
                        }
                        actionSection.setVisibility(View.VISIBLE);
                        giverSection.setVisibility(View.GONE);
                        messageSection.setVisibility(View.VISIBLE);
                        counterText.setVisibility(View.VISIBLE);
                        messageHeaderText.setText(getString(R.string.coupon_preview_gift_m_title));
                        previewButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        sendButton.setText(getString(R.string.coupon_preview_gift_m_send));
                        sendButton.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(coupon.getGiftCustomer().getMessage())) {
                            noteInput.setText(coupon.getGiftCustomer().getMessage());
                        } else {
                            if (!TextUtils.isEmpty(coupon.getGiftCustomer().getNickname())) {
                                noteInput.setText(getString(R.string.coupon_preview_gift_m_message0) + "\n－from " + coupon.getGiftCustomer().getNickname());
                            } else {
                                noteInput.setText(getString(R.string.coupon_preview_gift_m_message0));
                            }
                        }
                        statusSection.setVisibility(View.VISIBLE);
                        qrImage.setImageBitmap(presenter.createQrCode(rootView.getContext(), coupon.getNumber()));
                        serialText.setText(coupon.getNumber());
                    }
                }
            }
        }
    }

    /**
     * Binds NORMAL mode from coupon. It sets the channel and the enter-date header first, then
     * switches on the coupon type. Each case returns, so no code after the switch runs.
     */
    private void bindCouponView() {
        ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.grayDark600, null));
        // A channel with a non-zero id supplies its own title. Without one, PRESENT_GIFT and
        // PRESENT_POINT coupons fall back to the coupon's channel title. Every other type shows
        // the no-store text.
        if (coupon.getChannel() != null && coupon.getChannel().getId() != 0) {
            channelText.setText(coupon.getChannel().getTitle());
        } else {
            if (coupon.getType() == CouponType.PRESENT_GIFT || coupon.getType() == CouponType.PRESENT_POINT) {
                channelText.setText(coupon.getChannelTitle());
            } else {
                channelText.setText(R.string.no_store);
            }
        }
        SpannableString spanStartText = new SpannableString(getString(R.string.group_buying_start_date, DateUtils.toDateString(coupon.getEnterDate())));
        spanStartText.setSpan(textColor, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setText(spanStartText);
        dateText.setVisibility(View.VISIBLE);
        SpannableString spanRecipientText;
        switch (coupon.getType()) {
            case PURCHASE_POINT:
            case MARKETING:
                titleText.setText(getString(R.string.coupon_share_discount_title));
                giftIcon.setVisibility(View.INVISIBLE);
                quantityText.setVisibility(View.VISIBLE);
                detailText.setVisibility(View.VISIBLE);
                senderText.setVisibility(View.GONE);
                actionSection.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.giftMessageContainer).setVisibility(View.GONE);
                // The quantity line is the quantity label formatted with an empty argument, a
                // space, then the suffix formatted with the count. For quantity 3 it reads
                // "<label> <suffix with 3>", with the first three characters gray. This span is
                // INCLUSIVE_EXCLUSIVE, while the others in this method are EXCLUSIVE_EXCLUSIVE.
                spanRecipientText = new SpannableString(getString(R.string.coupon_share_quantity, "") + " " + getString(R.string.coupon_share_quantity_post, String.valueOf(coupon.getQuantity())));
                spanRecipientText.setSpan(textColor, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                quantityText.setText(spanRecipientText);
                spanRecipientText = new SpannableString(getString(R.string.coupon_share_detail, coupon.getChannelTitle()));
                spanRecipientText.setSpan(textColor, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailText.setText(spanRecipientText);
                rootView.findViewById(R.id.statusContainer).setVisibility(View.GONE);
                // Clearing the scroll flags stops the collapsing toolbar from scrolling away for
                // discount coupons. The header stays fixed.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
                params.setScrollFlags(0);
                // The expiry test uses the extension time when it is non-null and non-empty,
                // otherwise the end date. An extension of "" therefore falls back to the end date,
                // both here and in the label choice below.
                String dateString = (coupon.getExtensionTime() != null && !TextUtils.isEmpty(coupon.getExtensionTime()) ? coupon.getExtensionTime() : coupon.getEndDate());
                // Expired: past-due text with no icon, and the recipient line shows whichever date
                // decided the expiry. history_valid_at is used for an extension and
                // coupon_share_valid_date for the plain end date.
                if (DateUtils.isPast(dateString)) {
                    validityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    validityText.setText(R.string.past_due);
                    recipientText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                        spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateString(coupon.getExtensionTime())));
                        spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        recipientText.setText(spanRecipientText);
                    } else {
                        spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                        spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        recipientText.setText(spanRecipientText);
                    }
                } else {
                    // Not expired but already used: a calendar icon with the consumption's
                    // creation date, and the recipient line shows the valid-until date.
                    if (coupon.getConsumeProduct() != null) {
                        validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calendar, 0, 0, 0);
                        validityText.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.SRC_IN);
                        validityText.setText(getString(R.string.gift_valid_date, DateUtils.toDateString(coupon.getConsumeProduct().getCreatedAt())));
                        recipientText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                            spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateString(coupon.getExtensionTime())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            recipientText.setText(spanRecipientText);
                        } else {
                            spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            recipientText.setText(spanRecipientText);
                        }
                    } else {
                        // Not expired and unused: the recipient line is made INVISIBLE, not GONE,
                        // so it keeps its space in the layout. The validity moves to the clock
                        // line with minute precision. The extension label here gets no gray span,
                        // while the end-date label does.
                        recipientText.setVisibility(View.INVISIBLE);
                        validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_clock, 0, 0, 0);
                        validityText.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.yellow_a600, null), PorterDuff.Mode.MULTIPLY);
                        if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                            spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateMinuteString(coupon.getExtensionTime())));
                            validityText.setText(spanRecipientText);
                        } else {
                            spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateMinuteString(coupon.getEndDate())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            validityText.setText(spanRecipientText);
                        }
                    }
                }
                // Returning here keeps the later cases from running for discount coupons. No code
                // follows the switch, so every case ends the method.
                return;
            // Exchange-type coupons share the discount layout and expiry logic. They differ only
            // in the exchange_coupon title and in a quantity line that shows the voucher text
            // instead of a count.
            case AUTHOR_PB:
            case PUBLIC_RELATION:
            case PRESENT_EXTERNAL_ACCESS:
            case GROUP_BUYING:
                titleText.setText(getString(R.string.exchange_coupon));
                giftIcon.setVisibility(View.INVISIBLE);
                quantityText.setVisibility(View.VISIBLE);
                detailText.setVisibility(View.VISIBLE);
                senderText.setVisibility(View.GONE);
                actionSection.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.giftMessageContainer).setVisibility(View.GONE);
                spanRecipientText = new SpannableString(getString(R.string.coupon_share_quantity, "") + " " + getString(R.string.group_buying_voucher));
                spanRecipientText.setSpan(textColor, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                quantityText.setText(spanRecipientText);
                spanRecipientText = new SpannableString(getString(R.string.coupon_share_detail, coupon.getChannelTitle()));
                spanRecipientText.setSpan(textColor, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailText.setText(spanRecipientText);
                rootView.findViewById(R.id.statusContainer).setVisibility(View.GONE);
                AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
                param.setScrollFlags(0);
                // Chooses the same expiry date as the discount case: the extension time when
                // non-empty, otherwise the end date.
                String dateisPast = (coupon.getExtensionTime() != null && !TextUtils.isEmpty(coupon.getExtensionTime()) ? coupon.getExtensionTime() : coupon.getEndDate());
                if (DateUtils.isPast(dateisPast)) {
                    validityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    validityText.setText(R.string.past_due);
                    recipientText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                        spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateString(coupon.getExtensionTime())));
                        spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        recipientText.setText(spanRecipientText);
                    } else {
                        spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                        spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        recipientText.setText(spanRecipientText);
                    }
                } else {
                    if (coupon.getConsumeProduct() != null) {
                        validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calendar, 0, 0, 0);
                        validityText.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.SRC_IN);
                        validityText.setText(getString(R.string.gift_valid_date, DateUtils.toDateString(coupon.getConsumeProduct().getCreatedAt())));
                        recipientText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                            spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateString(coupon.getExtensionTime())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            recipientText.setText(spanRecipientText);
                        } else {
                            spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            recipientText.setText(spanRecipientText);
                        }
                    } else {
                        recipientText.setVisibility(View.INVISIBLE);
                        validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_clock, 0, 0, 0);
                        validityText.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.yellow_a600, null), PorterDuff.Mode.MULTIPLY);
                        if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                            spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateMinuteString(coupon.getExtensionTime())));
                            validityText.setText(spanRecipientText);
                        } else {
                            spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateMinuteString(coupon.getEndDate())));
                            spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            validityText.setText(spanRecipientText);
                        }
                    }
                }
                return;
            // A gift coupon shown in NORMAL mode. The gift icon is visible, and the sender line
            // uses the giver's nickname with three gray characters. What follows depends on
            // whether the gift has been consumed.
            case PRESENT_GIFT:
                titleText.setText(getString(R.string.my_gift_single));
                giftIcon.setVisibility(View.VISIBLE);
                quantityText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
                statusSection.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(coupon.getGiftCustomer().getNickname())) {
                    senderText.setVisibility(View.VISIBLE);
                    spanRecipientText = new SpannableString(getString(R.string.group_share_sender, coupon.getGiftCustomer().getNickname()));
                    spanRecipientText.setSpan(textColor, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    senderText.setText(spanRecipientText);
                } else {
                    senderText.setVisibility(View.GONE);
                }
                // A consumed gift shows the message container, the giver's message and the
                // receiver's reply. The preview and cancel buttons are always hidden here. In
                // NORMAL mode the send button opens the redeem confirmation.
                if (coupon.getConsumeProduct() != null) {
                    rootView.findViewById(R.id.giftMessageContainer).setVisibility(View.VISIBLE);
                    recipientText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(coupon.getExtensionTime())) {
                        spanRecipientText = new SpannableString(getString(R.string.history_valid_at, DateUtils.toDateString(coupon.getExtensionTime())));
                    } else {
                        spanRecipientText = new SpannableString(getString(R.string.coupon_share_valid_date, DateUtils.toDateString(coupon.getEndDate())));
                    }
                    spanRecipientText.setSpan(textColor, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recipientText.setText(spanRecipientText);
                    actionSection.setVisibility(View.VISIBLE);
                    validityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calendar, 0, 0, 0);
                    validityText.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.yellow_a600), PorterDuff.Mode.SRC_IN);
                    validityText.setText(getString(R.string.gift_valid_date, DateUtils.toDateString(coupon.getEnterDate())));
                    messageLabel.setText(getString(R.string.coupon_preview_gift_message));
                    if (!TextUtils.isEmpty(coupon.getGiftCustomer().getMessage())) {
                        messageInput.setText(coupon.getGiftCustomer().getMessage());
                    } else {
                        if (!TextUtils.isEmpty(coupon.getGiftCustomer().getNickname())) {
                            messageInput.setText(getString(R.string.coupon_preview_gift_m_message0) + "－from " + coupon.getGiftCustomer().getNickname());
                        } else {
                            messageInput.setText(getString(R.string.coupon_preview_gift_m_message0));
                        }
                    }
                    previewButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    // If the receiver already left a message, the reply is shown read-only and the
                    // send button becomes a disabled "sent" button with a theme-specific disabled
                    // background. Otherwise the reply box is prefilled with the receiver default
                    // and the send button can still be used.
                    if (!TextUtils.isEmpty(coupon.getReceiveCustomer().getMessage())) {
                        messageHeaderText.setText(getString(R.string.coupon_preview_gift_message_title));
                        counterText.setVisibility(View.GONE);
                        noteInput.setText(coupon.getReceiveCustomer().getMessage());
                        if (ThemeUtils.getTheme() == 0) {
                            noteInput.setTextColor(getResources().getColor(R.color.grayDark400, null));
                        } else {
                            noteInput.setTextColor(getResources().getColor(R.color.grayDark600, null));
                        }
                        noteInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_rounded_32px, null));
                        noteInput.setFocusableInTouchMode(false);
                        sendButton.setText(R.string.sent);
                        sendButton.setEnabled(false);
                        if (ThemeUtils.getTheme() == 0) {
                            sendButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_rounded_disabled_16px, null));
                        } else {
                            sendButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_rounded_black_disabled_16px, null));
                        }
                    } else {
                        messageHeaderText.setText(getString(R.string.coupon_preview_gift_r_title));
                        sendButton.setText(getString(R.string.coupon_preview_gift_r_send));
                        if (!TextUtils.isEmpty(coupon.getReceiveCustomer().getNickname())) {
                            noteInput.setText(getString(R.string.coupon_preview_gift_r_message0) + "\n－from " + coupon.getReceiveCustomer().getNickname());
                        } else {
                            noteInput.setText(getString(R.string.coupon_preview_gift_r_message0));
                        }
                    }
                } else {
                    // An unconsumed gift hides the recipient line, the action section and the
                    // message container, so only the header details remain.
                    recipientText.setVisibility(View.GONE);
                    actionSection.setVisibility(View.GONE);
                    rootView.findViewById(R.id.giftMessageContainer).setVisibility(View.GONE);
                }
                return;
            // Any other coupon type shows only the channel and enter-date header set before the
            // switch.
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the screen-view analytics event in a RunOnceObserver and attaches it to the
        // fragment lifecycle, which then drives when the wrapped logging call runs.
        RunOnceObserver runOnceObserver = new RunOnceObserver(() ->
                AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppOther, GaCat.Event.CouponEvent.INSTANCE), "2C")
        );
        getLifecycle().addObserver(runOnceObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container. rootView is kept because initView, the binders and the dialogs all read from
        // it.
        rootView = inflater.inflate(R.layout.fragment_coupon_gift, container, false);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the analytics screen name to this screen's path when the fragment stops. It
        // relies on giftTypeLabel and couponTitle, which are set in onViewCreated.
        AnalyticsTracker.INSTANCE.setScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The service is created first because the binders called from bindContent use it to build
        // QR codes, and it needs this fragment as its ResultCallback.
        presenter = new CouponGiftService(this);
        if (getArguments() != null) {
            giftMode = GiftType.from(getArguments().getInt("GiftType"));
            // The mode decides which argument key is read. NORMAL and GIFT read "Coupon", as
            // written by newInstance. Every other mode reads "CouponInfo", as written by
            // newInstanceFromInfo, so the caller must pair the mode with the matching factory.
            if (giftMode == GiftType.NORMAL || giftMode == GiftType.GIFT) {
                coupon = (Coupon) getArguments().getSerializable("Coupon");
            } else {
                couponInfo = (CouponInfo) getArguments().getSerializable("CouponInfo");
            }
        }
        initView();
        bindContent();
        if (coupon != null) {
            // Maps coupon types to the analytics label. Discount types, exchange types and gift
            // coupons each get their own label, and types without a case leave giftTypeLabel
            // unset.
            switch (coupon.getType()) {
                case PURCHASE_POINT:
                case MARKETING:
                    giftTypeLabel = "折價券";
                    break;
                case AUTHOR_PB:
                case PUBLIC_RELATION:
                case PRESENT_EXTERNAL_ACCESS:
                case GROUP_BUYING:
                    giftTypeLabel = "兌換券";
                    break;
                case PRESENT_GIFT:
                    giftTypeLabel = "禮品券";
                    break;
            }
        } else {
            // A CouponInfo is always treated as a gift coupon for analytics labelling.
            giftTypeLabel = "禮品券";
        }
        // The title comes from whichever model was loaded. The same label and title pair is
        // registered as the default screen name.
        couponTitle = coupon != null ? coupon.getChannelTitle() : couponInfo.getChannelTitle();
        AnalyticsTracker.INSTANCE.setDefaultScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
    }

    @Override
    public void onResult(int taskId) {
        // A result that arrives after the fragment has left its activity is ignored, since the
        // dialogs and navigation below need the activity.
        if (getActivity() == null) {
            return;
        }
        if (statusDialog != null) {
            // The progress dialog that was shown before the request is closed first.
            // dismissAllowingStateLoss avoids the exception a normal dismiss would throw if the
            // activity state has already been saved.
            statusDialog.dismissAllowingStateLoss();
        }
        switch (taskId) {
            case 2000:
                // Task 2000 is the id the send button passes to sendGiftMessage. Only GIFT and
                // PRESENT_GIFT_GIVER modes then open the share flow, with the serial, the channel
                // title and the current note text.
                if (giftMode == GiftType.GIFT || giftMode == GiftType.PRESENT_GIFT_GIVER) {
                    if (coupon != null) {
                        presenter.shareGift(getActivity(), coupon.getNumber(), coupon.getChannel().getTitle(), String.valueOf(noteInput.getText()));
                    } else {
                        presenter.shareGift(getActivity(), couponInfo.getSerialNumber(), couponInfo.getChannelTitle(), String.valueOf(noteInput.getText()));
                    }
                }
                break;
            case 2001:
                // Task 2001 comes from the cancel paths. It replaces statusDialog with a status
                // message and then leaves the screen through MainActivity.
                statusDialog = StatusDialog.newInstance(8, 0, getString(R.string.coupon_preview_gift_start), false, true);
                statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                ((MainActivity) rootView.getContext()).backAction();
                break;
            case 2002:
                // Task 2002 also shows a status dialog, with the stop text, and then navigates
                // back the same way.
                statusDialog = StatusDialog.newInstance(8, 0, getString(R.string.coupon_preview_gift_stop), false, true);
                statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                ((MainActivity) rootView.getContext()).backAction();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the fragment has no activity, because every branch below shows a
        // dialog or navigates.
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.backButton:
                // Both branches set the analytics screen first. The two PRESENT_GIFT modes then
                // ask for confirmation with isCancel false, where confirming only leaves the
                // screen. Every other mode leaves at once.
                if (giftMode == GiftType.PRESENT_GIFT_GIVER || giftMode == GiftType.PRESENT_GIFT_RECEIVE) {
                    AnalyticsTracker.INSTANCE.setScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
                    showCancelGiftDialog(false);
                } else {
                    AnalyticsTracker.INSTANCE.setScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
                    ((MainActivity) rootView.getContext()).backAction();
                }
                break;
            case R.id.sendButton:
                // The giver modes show a progress dialog and send the note under task 2000, which
                // onResult turns into sharing. NORMAL and PRESENT_GIFT_RECEIVE ask for redeem
                // confirmation first. The last branch calls receiveGift directly with the note.
                if (giftMode == GiftType.PRESENT_GIFT_GIVER || giftMode == GiftType.GIFT) {
                    statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
                    statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    if (coupon != null) {
                        presenter.sendGiftMessage(String.valueOf(noteInput.getText()), 2000, coupon.getNumber());
                    } else {
                        presenter.sendGiftMessage(String.valueOf(noteInput.getText()), 2000, couponInfo.getSerialNumber());
                    }
                } else if (giftMode == GiftType.NORMAL || giftMode == GiftType.PRESENT_GIFT_RECEIVE) {
                    showRedeemConfirmDialog();
                } else {
                    statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
                    statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    if (coupon != null) {
                        presenter.receiveGift(String.valueOf(noteInput.getText()), coupon.getNumber());
                    } else {
                        presenter.receiveGift(String.valueOf(noteInput.getText()), couponInfo.getSerialNumber());
                    }
                }
                break;
            case R.id.cancelButton:
                // The giver in PRESENT_GIFT mode must confirm the cancellation. In other modes,
                // such as GIFT, which shows this button, the request goes straight out under task
                // 2001 with a progress dialog.
                if (giftMode == GiftType.PRESENT_GIFT_GIVER) {
                    showCancelGiftDialog(true);
                } else {
                    statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
                    statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                    if (coupon != null) {
                        presenter.sendGiftMessage(String.valueOf(noteInput.getText()), 2001, coupon.getNumber());
                    } else {
                        presenter.sendGiftMessage(String.valueOf(noteInput.getText()), 2001, couponInfo.getSerialNumber());
                    }
                }
                break;
            case R.id.previewButton:
                // The preview dialog gets the current note text and whichever model is loaded. The
                // screen name is set before showing. On dismiss the preview screen name is logged,
                // then the default screen is set back to this screen's path.
                if (couponInfo != null) {
                    CouponDialogFragment fragment = CouponDialogFragment.newInstanceWithInfo(String.valueOf(noteInput.getText()), couponInfo);
                    fragment.setOnDismissListener(dialog -> {
                        AnalyticsTracker.INSTANCE.setScreen("設定/紅包/贈送預覽/禮品券 - " + couponTitle);
                        AnalyticsTracker.INSTANCE.setDefaultScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
                    });
                    AnalyticsTracker.INSTANCE.setScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
                    fragment.show(getActivity().getSupportFragmentManager(), "GiftPreviewDialog");
                } else {
                    CouponDialogFragment fragment = CouponDialogFragment.newInstance(String.valueOf(noteInput.getText()), coupon);
                    fragment.setOnDismissListener(dialog -> {
                        AnalyticsTracker.INSTANCE.setScreen("設定/紅包/贈送預覽/禮品券 - " + couponTitle);
                        AnalyticsTracker.INSTANCE.setDefaultScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
                    });
                    AnalyticsTracker.INSTANCE.setScreen("設定/紅包/單一紅包/" + giftTypeLabel + " - " + couponTitle);
                    fragment.show(getActivity().getSupportFragmentManager(), "GiftPreviewDialog");
                }

                break;
            case R.id.copyButton:
                // The system clipboard is reached through the application context. It receives the
                // serial as plain text, from couponInfo if present or else from the coupon number,
                // and a status dialog confirms the copy.
                ClipboardManager clipboardManager = (ClipboardManager) JinFMApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData;
                if (couponInfo != null) {
                    clipData = ClipData.newPlainText("CouponSerial", couponInfo.getSerialNumber());
                } else {
                    clipData = ClipData.newPlainText("CouponSerial", coupon.getNumber());
                }
                clipboardManager.setPrimaryClip(clipData);
                statusDialog = StatusDialog.newInstance(8, getString(R.string.coupon_serial_copied), true);
                statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
        }
    }

    /**
     * Asks the user to confirm stopping the gift. With isCancel true, confirming shows a progress
     * dialog and sends task 2001, whose result navigates back in onResult. With isCancel false,
     * confirming navigates back at once and closes the progress dialog it just opened.
     */
    private void showCancelGiftDialog(boolean isCancel) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = null;
        // The dialog style depends on the theme: 0 selects the light style and 1 the dark style.
        if (ThemeUtils.getTheme() == 0) {
            alertDialogBuilder = new AlertDialog.Builder(rootView.getContext(), R.style.DialogNonTitleTheme);
        } else if (ThemeUtils.getTheme() == 1) {
            alertDialogBuilder = new AlertDialog.Builder(rootView.getContext(), R.style.DialogNonTitleDarkTheme);
        }
        alertDialogBuilder.setTitle(getString(R.string.coupon_preview_gift_stop_title));
        alertDialogBuilder.setMessage(getString(R.string.coupon_preview_gift_stop_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
            statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
            statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            if (isCancel) {
                if (coupon != null) {
                    presenter.sendGiftMessage(String.valueOf(noteInput.getText()), 2001, coupon.getNumber());
                } else {
                    presenter.sendGiftMessage(String.valueOf(noteInput.getText()), 2001, couponInfo.getSerialNumber());
                }
            } else {
                ((MainActivity) rootView.getContext()).backAction();
                if (statusDialog != null) {
                    statusDialog.dismissAllowingStateLoss();
                }
            }
        });
        // The negative button has an empty handler. AlertDialog closes itself on any button press,
        // so choosing cancel just closes the dialog.
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {

        });
        AlertDialog dialog = alertDialogBuilder.create();
        // The button colours are applied in the show listener because AlertDialog creates its
        // buttons only when the dialog is shown, so getButton would return null before that.
        dialog.setOnShowListener(dialog1 -> {
            if (ThemeUtils.getTheme() == 0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue_a600, null));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.blue_a600, null));
            } else if (ThemeUtils.getTheme() == 1) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.yellow_a600, null));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.yellow_a600, null));
            }
        });
        dialog.show();
    }

    /**
     * Confirms redeeming a received gift. The positive button shows a progress dialog and calls
     * receiveGift with the reply text and the serial from whichever model is loaded. The negative
     * button only closes the dialog.
     */
    private void showRedeemConfirmDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = null;
        if (ThemeUtils.getTheme() == 0) {
            alertDialogBuilder = new AlertDialog.Builder(rootView.getContext(), R.style.DialogNonTitleTheme);
        } else if (ThemeUtils.getTheme() == 1) {
            alertDialogBuilder = new AlertDialog.Builder(rootView.getContext(), R.style.DialogNonTitleDarkTheme);
        }
        alertDialogBuilder.setTitle(getString(R.string.coupon_preview_gift_start_title));
        alertDialogBuilder.setMessage(getString(R.string.coupon_preview_gift_start_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.coupon_preview_gift_start_confirm), (dialog, which) -> {
            statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
            statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            if (coupon != null) {
                presenter.receiveGift(String.valueOf(noteInput.getText()), coupon.getNumber());
            } else {
                presenter.receiveGift(String.valueOf(noteInput.getText()), couponInfo.getSerialNumber());
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {

        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(dialog1 -> {
            if (ThemeUtils.getTheme() == 0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue_a600, null));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.blue_a600, null));
            } else if (ThemeUtils.getTheme() == 1) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.yellow_a600, null));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.yellow_a600, null));
            }
        });
        dialog.show();
    }

    /**
     * Builds the fragment for a Coupon. The mode should be NORMAL or GIFT, because onViewCreated
     * reads the "Coupon" key only for those modes and looks up "CouponInfo" for all others.
     */
    public static GiftCouponFragment newInstance(int couponMode, Coupon coupon) {
        GiftCouponFragment fragment = new GiftCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("GiftType", couponMode);
        bundle.putSerializable("Coupon", coupon);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the fragment for a CouponInfo, to be used with a mode other than NORMAL or GIFT, such
     * as either PRESENT_GIFT mode, since those are the modes that read the "CouponInfo" key.
     */
    public static GiftCouponFragment newInstanceFromInfo(int couponMode, CouponInfo couponInfo) {
        GiftCouponFragment fragment = new GiftCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("GiftType", couponMode);
        bundle.putSerializable("CouponInfo", couponInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

}
