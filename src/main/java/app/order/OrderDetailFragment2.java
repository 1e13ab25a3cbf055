/*
 * Shows the full detail of one order picked from a list of orders passed in through the fragment
 * arguments, and offers a follow-up action for that order. After the view is inflated,
 * onViewCreated looks up the views, reads the order list and index, then fills every view in one
 * long branch on the order type and its status code. The same order type and status code also
 * produce the analytics category, title and message strings. The action button can retry a point
 * purchase through the activity's billing manager, rerun a product purchase or rental through a
 * background task, retry a subscription, or open a prefilled support email. Each outcome is
 * reported through a single status dialog, which can also update the status text on screen.
 */
package app.order;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;
import app.analytics.RunOnceObserver;

import app.api.PointsFetchTask;

import app.billing.BillingManager;
import app.billing.BillingManagerProvider;

import app.common.DateUtils;
import app.common.ViewUtils;

import app.coupon2.OrderType;
import app.coupon2.PaymentType;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.kotlin.data.OrderItem;
import com.galmebex.kotlin.data.OrderWebDetail;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself, so the four clickable views registered in init all route
 * to onClick, which dispatches on the view id.
 */
public class OrderDetailFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Inflated layout root from onCreateView; its Context supplies resources, the package lookup
     * in the email helpers and the MainActivity casts in onClick.
     */
    private View rootView;
    /**
     * Order list restored from the "ORDERS" argument; it is a raw ArrayList, so every read casts
     * the element at position to OrderItem. It stays null until initData runs, and every helper
     * below reads it.
     */
    private ArrayList orders;
    /**
     * Index into orders of the order this screen shows; read from the "POSITION" argument and used
     * unchanged by every helper.
     */
    private int position;
    /**
     * The hosting activity cast to BillingManagerProvider in onViewCreated; its billing manager
     * receives the flow listener and the purchases replayed by the retry methods.
     */
    private BillingManagerProvider host;
    /**
     * Store queried for cached price items, saved serial ids and failed purchases per sku; it must
     * exist before initData runs, because the retry-button checks read from it.
     */
    private SettingsStore billingHelper;
    /**
     * The status dialog currently shown; showStatusDialog dismisses it before building the next
     * one, so dialogs do not stack.
     */
    private StatusDialog statusDialog;
    /**
     * Purchase or rental task last started by the action button; kept so that starting a new one
     * can cancel the previous one first.
     */
    private PointsFetchTask resendTask;

    /**
     * Wired to R.id.order_item_list; made visible only for episode orders, where a click opens the
     * episode list.
     */
    private ImageView giftButton;

    private TextView titleView;

    private TextView subtitleView;

    private TextView dateText;

    private TextView labelTop;

    private TextView valueTop;

    private TextView paymentLabel;

    private TextView paymentValue;

    private TextView labelBottom;

    private TextView valueBottom;

    private TextView infoLabel;

    private TextView statusText;

    private TextView descriptionText;

    /**
     * Follow-up button (R.id.order_item_re_send): a retry for point, product and subscription
     * orders, and a contact-support email for gift and website orders; onActionClick picks the
     * action by order type.
     */
    private TextView actionButton;

    /**
     * Opens the list of website order lines; hidden when the website order has no lines or was not
     * paid.
     */
    private ImageView webButton;

    private TextView priceLabel;

    private TextView quantityText;

    /**
     * Used as the dismiss callback of the success dialog built in showStatusDialog case 5.
     */
    private void dismissStatusDialog(){
        statusDialog.dismissAllowingStateLoss();
    }

    /**
     * Packs the order list and the chosen index into the arguments bundle so they survive fragment
     * recreation. The list is cast to Serializable, so a List implementation that is not
     * serializable throws ClassCastException here rather than later.
     */
    public static OrderDetailFragment2 newInstance(List list, int position) {
        OrderDetailFragment2 orderDetailFragment = new OrderDetailFragment2();
        Bundle args = new Bundle();
        args.putSerializable("ORDERS", (Serializable) list);
        args.putInt("POSITION", position);
        orderDetailFragment.setArguments(args);
        return orderDetailFragment;
    }

    /**
     * Builds a prefilled support email about a gift order and starts it. The subject embeds the
     * current time as a 14-digit yyyyMMddHHmmss stamp. The body embeds the app version name, OS
     * release, manufacturer, model and order number; the user number and login type label are
     * added only when a user is signed in, because the two body templates take different argument
     * lists.
     */
    private void sendGiftEmail(String number){
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String email = this.rootView.getContext().getResources().getString(R.string.help_email);
        String subject      = getResources().getString(R.string.help_email_gift,dateFormat.format(new Date()));
        String body,versionName;
        try {
            // Looks up this app's own package for its version name; if that throws
            // NameNotFoundException, the catch only prints the trace and no email is started.
            versionName = this.rootView.getContext().getPackageManager().getPackageInfo(this.rootView.getContext().getPackageName(), 0).versionName;

            if (JinFMApplication.getCurrentUser() != null){
                body = getResources().getString(R.string.help_email_text,versionName,Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, JinFMApplication.getCurrentUserNo(), JinFMApplication.getLoginTypeLabel(), number);
            }else {
                body = getResources().getString(R.string.help_email_notlogin_gift, versionName,Build.VERSION.RELEASE,  Build.MANUFACTURER, Build.MODEL, number);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // ACTION_SEND carries the recipient, subject and body extras, while the mailto:
            // selector limits the apps that may handle it to email clients.
            intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);

            // When no email client resolves, a store listing is opened through a market: URI
            // instead.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) { // 查詢是否安裝有處理這個動作的程式
                startActivity(intent);
            } else{
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));

                startActivity(marketIntent);
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendGiftEmail but with the website-order subject and body templates; the format
     * arguments of each method must stay in step with its string resources.
     */
    private void sendWebsiteEmail(String number){
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String email = this.rootView.getContext().getResources().getString(R.string.help_email);
        String subject      = getResources().getString(R.string.help_email_website,dateFormat.format(new Date()));
        String body,versionName;
        try {
            versionName = this.rootView.getContext().getPackageManager().getPackageInfo(this.rootView.getContext().getPackageName(), 0).versionName;

            if (JinFMApplication.getCurrentUser() != null){
                body = getResources().getString(R.string.help_email_website_text,versionName,Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, JinFMApplication.getCurrentUserNo(), JinFMApplication.getLoginTypeLabel(), number);
            }else {
                body = getResources().getString(R.string.help_email_website_notlogin_text, versionName,Build.VERSION.RELEASE,  Build.MANUFACTURER, Build.MODEL, number);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);

            if (intent.resolveActivity(getActivity().getPackageManager()) != null) { // 查詢是否安裝有處理這個動作的程式
                startActivity(intent);
            } else{
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));

                startActivity(marketIntent);
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the detail views into fields and registers this fragment as click listener for the
     * back, website, action and list buttons. It must run before initData, which writes into these
     * fields.
     */
    private void init(View view){
        ImageView backButton;

        backButton = view.findViewById(R.id.order_item_back);
        titleView = view.findViewById(R.id.order_item_title);
        subtitleView = view.findViewById(R.id.order_item_subtitle);
        webButton = view.findViewById(R.id.order_item_website);
        priceLabel = view.findViewById(R.id.order_item_price);
        quantityText = view.findViewById(R.id.order_item_quantity);
        giftButton = view.findViewById(R.id.order_item_list);
        labelTop = view.findViewById(R.id.order_item_label_top);
        valueTop = view.findViewById(R.id.order_item_value_top);
        actionButton = view.findViewById(R.id.order_item_re_send);
        dateText = view.findViewById(R.id.order_item_date);
        labelBottom = view.findViewById(R.id.order_item_label_bottom);
        valueBottom = view.findViewById(R.id.order_item_value_bottom);
        infoLabel = view.findViewById(R.id.order_item_info);
        descriptionText = view.findViewById(R.id.order_item_info_value);
        statusText = view.findViewById(R.id.order_item_status);
        paymentLabel = view.findViewById(R.id.order_item_payment_label);
        paymentValue = view.findViewById(R.id.order_item_payment_value);

        backButton.setOnClickListener(this);
        webButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);

        View container = view.findViewById(R.id.order_item_container);
        // Only the bottom edge gets padding, sized by whatever BottomSpacingDecoration computes.
        container.setPadding(0, 0, 0, new BottomSpacingDecoration().computeBottomSpacing());
    }

    /**
     * Reads the arguments, then fills the views for the selected order, with one branch per order
     * type. Each branch sets the title, status text and colour, the price and amount lines and the
     * info row. Status codes are compared against fixed values: 1000 for point types, 8000 for
     * sent gifts, and 7000 for products, received gifts, episodes and subscriptions. Only a match
     * gets the success wording and colours. Views a branch does not touch keep their layout state,
     * and an order type that matches no branch leaves the layout as inflated.
     */
    private void initData(){
        // The fragment must be created through newInstance; without arguments, orders stays null
        // for every read below.
        if (getArguments() != null) {
            orders         = (ArrayList) getArguments().getSerializable("ORDERS");
            position       = getArguments().getInt("POSITION");
        }

        // Shared fallback text: used as the empty period suffix for subscriptions, and as the
        // payment-method label for website orders when no payment type matches.
        String text = "";
        // 點數交易
        if (((OrderItem) orders.get(position)).getOrderType() == OrderType.POINT.getType()) {
            titleView.setText(R.string.iap_web_desc);
            subtitleView.setText(R.string.iap_web_desc);

            if (((OrderItem) orders.get(position)).getStatusCode() == 1000){

                // Theme values 0 and 1 choose between two colour sets; any other theme value
                // leaves the text colour from the layout. The same pattern repeats in every branch
                // below.
                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                statusText.setText(R.string.payment_complete);

            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }
                statusText.setText(R.string.payment_incomplete);

                // The retry button appears only when the cached price list has an item for this
                // point amount that still has a saved serial id and a list of failed purchases to
                // replay.
                if (hasGooglePlayPriceItem()){
                    actionButton.setVisibility(View.VISIBLE);
                }
            }


            infoLabel.setText(getString(R.string.payment_id));
            infoLabel.setVisibility(View.VISIBLE);
            descriptionText.setText(((OrderItem) orders.get(position)).getTransactionId());
            priceLabel.setVisibility(View.GONE);
            quantityText.setVisibility(View.GONE);
            labelTop.setText(getString(R.string.point_title));
            // Point orders show the point amount, formatted through channel_value, in the top row,
            // the order number in the bottom row and the transaction id in the info row.
            valueTop.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));

            labelBottom.setText(R.string.payment_order_no);
            valueBottom.setText(((OrderItem) orders.get(position)).getOrderNumber());

        } else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.GOOGLE_PLAY_POINT.getType()) {
            titleView.setText(R.string.gpp_web_desc);
            subtitleView.setText(R.string.gpp_web_desc);

            if (((OrderItem) orders.get(position)).getStatusCode() == 1000){

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                statusText.setText(R.string.payment_complete);

                descriptionText.setText(((OrderItem) orders.get(position)).getTransactionId());

            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }

                statusText.setText(R.string.payment_incomplete);

                descriptionText.setText(((OrderItem) orders.get(position)).getTransactionId());

                // This GOOGLE_PLAY_POINT branch uses hasPointPriceItem, which reads the Gpp
                // caches, while the POINT branch uses hasGooglePlayPriceItem, which reads the
                // regular price items.
                if (hasPointPriceItem()){
                    actionButton.setVisibility(View.VISIBLE);
                }
            }


            infoLabel.setText(getString(R.string.payment_id));
            infoLabel.setVisibility(View.VISIBLE);

            priceLabel.setVisibility(View.GONE);
            quantityText.setVisibility(View.GONE);
            labelTop.setText(getString(R.string.point_title));
            valueTop.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));

            labelBottom.setText(R.string.payment_order_no);
            valueBottom.setText(((OrderItem) orders.get(position)).getOrderNumber());
            // 商品交易
        } else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.PRODUCT.getType()){

            // The channel may be absent, in which case the title and subtitle keep their layout
            // text.
            if (((OrderItem) orders.get(position)).getOrderChannel() != null){
                titleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
                subtitleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
            }

            if (((OrderItem) orders.get(position)).getStatusCode() == 7000){

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }


                // Rental products get the rent wording. getOrderProduct is dereferenced without a
                // null check here and at every other product-type check, so PRODUCT orders are
                // expected to carry a product.
                if (((OrderItem) orders.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()){
                    statusText.setText(getString(R.string.rent_success));
                }else {
                    statusText.setText(R.string.payment_success);
                }

            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }

                descriptionText.setText("");
                // A failed product order always offers the retry, unlike point orders, which first
                // check the billing caches.
                actionButton.setVisibility(View.VISIBLE);

                if (((OrderItem) orders.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()){
                    statusText.setText(getString(R.string.rent_failed));
                }else{
                    statusText.setText(R.string.payment_incomplete_clear);
                }
            }

            labelBottom.setVisibility(View.GONE);
            valueBottom.setVisibility(View.GONE);
            priceLabel.setVisibility(View.VISIBLE);
            quantityText.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));

            labelTop.setText(rootView.getContext().getString(R.string.pay_has));

            // With a coupon, the paid-amount text depends on the coupon type: types 2 and 5 show
            // the remaining points plus the coupon points, types 3 and 4 show the gift label, and
            // any other type shows the full points.
            if (((OrderItem) orders.get(position)).getOrderCoupon() != null) {
                switch (((OrderItem) orders.get(position)).getOrderCoupon().getType()){
                    case 2:
                    case 5:
                        // Points left to pay after the coupon
                        int pointItemLeft = ((OrderItem) orders.get(position)).getPoints() - ((OrderItem) orders.get(position)).getOrderCoupon().getPoints();
                        // Example: 100 points with a 30-point coupon leaves 70, shown as the
                        // bundle value for 70, then " + ", the coupon label and the value for 30.
                        // A 100-point coupon leaves 0, so only the coupon part is shown; a larger
                        // coupon gives a negative remainder, which takes the same path.
                        if (pointItemLeft > 0) {
                            valueTop.setText(getString(R.string.channel_value_bundle, pointItemLeft) + " + " + getString(R.string.coupon) + getString(R.string.channel_value, ((OrderItem) orders.get(position)).getOrderCoupon().getPoints()));
                        } else {
                            valueTop.setText(getString(R.string.coupon) +  getString(R.string.channel_value, ((OrderItem) orders.get(position)).getOrderCoupon().getPoints()));
                        }
                        break;
                    case 3:
                    case 4:
                        valueTop.setText(rootView.getContext().getString(R.string.gift));
                        break;
                    default:
                        valueTop.setText(rootView.getContext().getString(R.string.channel_value_bundle, ((OrderItem) orders.get(position)).getPoints()));
                }
            } else {
                // Without a coupon, rentals use the bundle wording and other products the plain
                // point value.
                if (((OrderItem) orders.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()){
                    valueTop.setText(getString(R.string.channel_value_bundle, ((OrderItem) orders.get(position)).getPoints()));
                }else {
                    valueTop.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));
                }
            }
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));
            infoLabel.setText(getString(R.string.payment_id_clear));
            infoLabel.setVisibility(View.VISIBLE);
            descriptionText.setText(((OrderItem) orders.get(position)).getOrderNumber());

        } else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.PRESENT_GIFT.getType()){
            // Sent-gift orders apply the coupon rules only when a channel is present; with no
            // channel, the plain point value is shown whatever coupon the order has.
            priceLabel.setVisibility(View.VISIBLE);
            quantityText.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));

            labelTop.setText(rootView.getContext().getString(R.string.pay_has));

            if (((OrderItem) orders.get(position)).getOrderChannel() != null){


                titleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
                subtitleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());

                if (((OrderItem) orders.get(position)).getOrderCoupon() != null) {

                    switch (((OrderItem) orders.get(position)).getOrderCoupon().getType()){
                        case 2:
                        case 5:
                            // Points left to pay after the coupon
                            int pointItemLeft = ((OrderItem) orders.get(position)).getPoints() - ((OrderItem) orders.get(position)).getOrderCoupon().getPoints();
                            if (pointItemLeft > 0) {
                                valueTop.setText(rootView.getContext().getString(R.string.channel_value_bundle,pointItemLeft) + " + " + getString(R.string.coupon) + getString(R.string.channel_value, ((OrderItem) orders.get(position)).getOrderCoupon().getPoints()));
                            } else {
                                valueTop.setText(getString(R.string.coupon) +  getString(R.string.channel_value, ((OrderItem) orders.get(position)).getOrderCoupon().getPoints()));
                            }
                            break;
                        case 3:
                        case 4:
                            valueTop.setText(rootView.getContext().getString(R.string.gift));
                            break;
                        default:
                            valueTop.setText(rootView.getContext().getString(R.string.channel_value_bundle, ((OrderItem) orders.get(position)).getPoints()));
                    }

                }else {
                    valueTop.setText(rootView.getContext().getString(R.string.channel_value_bundle, ((OrderItem) orders.get(position)).getPoints()));
                }
            }else {
                valueTop.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));
            }



            // Sent gifts count as complete on status 8000 rather than 7000; on failure, the action
            // button is relabelled as contact support.
            if (((OrderItem) orders.get(position)).getStatusCode() == 8000){

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                statusText.setText(R.string.gift_complete);

            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }

                statusText.setText(R.string.gift_incomplete);
                descriptionText.setText("");
                actionButton.setText(R.string.pay_contact_customer);
                actionButton.setVisibility(View.VISIBLE);

            }

            labelBottom.setVisibility(View.GONE);
            valueBottom.setVisibility(View.GONE);
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));
            infoLabel.setText(R.string.gift_payment_id);
            infoLabel.setVisibility(View.VISIBLE);
            descriptionText.setText(((OrderItem) orders.get(position)).getOrderNumber());

        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.RECEIVE_GIFT.getType()){

            if (((OrderItem) orders.get(position)).getOrderChannel() != null){
                titleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
                subtitleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
            }
            priceLabel.setVisibility(View.VISIBLE);
            quantityText.setText(getString(R.string.channel_value, ((OrderItem) orders.get(position)).getPoints()));
            labelTop.setText(rootView.getContext().getString(R.string.pay_has));
            // Received gifts show a fixed label in place of a paid amount.
            valueTop.setText(R.string.receive_gift_label);

            if (((OrderItem) orders.get(position)).getStatusCode() == 7000){

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                statusText.setText(R.string.receive_gift_complete);

            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }

                statusText.setText(R.string.receive_gift_incomplete);
                descriptionText.setText("");
                actionButton.setText(R.string.pay_contact_customer);
                actionButton.setVisibility(View.VISIBLE);

            }

            labelBottom.setVisibility(View.GONE);
            valueBottom.setVisibility(View.GONE);
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));
            infoLabel.setText(R.string.payment_id_clear);
            infoLabel.setVisibility(View.VISIBLE);
            descriptionText.setText(((OrderItem) orders.get(position)).getOrderNumber());
        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.PRODUCT_EPISODE.getType()){
            if (((OrderItem) orders.get(position)).getOrderChannel() != null){
                titleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
                subtitleView.setText(((OrderItem) orders.get(position)).getOrderChannel().getTitle());
            }

            if (((OrderItem) orders.get(position)).getStatusCode() == 7000){

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                statusText.setText(R.string.episode_success);

            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }

                statusText.setText(R.string.episode_failed);
                descriptionText.setText("");
                // A failed episode order offers no retry.
                actionButton.setVisibility(View.GONE);

            }

            labelBottom.setVisibility(View.GONE);
            valueBottom.setVisibility(View.GONE);
            priceLabel.setVisibility(View.VISIBLE);

            // The first argument is the per-episode points times the number of episodes in the
            // order, followed by the per-episode points and the count. For example, 20 points and
            // 3 episodes give the arguments 60, 20, 3. The order's stored points appear separately
            // in valueTop.
            quantityText.setText(getString(R.string.pay_point_episode,
                    ((OrderItem) orders.get(position)).getOrderProduct().getEpisodePoints() * ((OrderItem) orders.get(position)).getOrderEpisodeList().size(),
                    ((OrderItem) orders.get(position)).getOrderProduct().getEpisodePoints(),
                    ((OrderItem) orders.get(position)).getOrderEpisodeList().size()));


            labelTop.setText(rootView.getContext().getString(R.string.pay_has));
            valueTop.setText(getString(R.string.channel_value_bundle, ((OrderItem) orders.get(position)).getPoints()));
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));
            infoLabel.setText(getString(R.string.payment_id_clear));
            infoLabel.setVisibility(View.VISIBLE);
            descriptionText.setText(((OrderItem) orders.get(position)).getOrderNumber());
            // Only episode orders show this button, which opens the episode list in onClick.
            giftButton.setVisibility(View.VISIBLE);

        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.SUBSCRIPTION.getType()){
            if (((OrderItem) orders.get(position)).getOrderArea() != null){
                titleView.setText(((OrderItem) orders.get(position)).getOrderArea().getDisplayName());
                subtitleView.setText(((OrderItem) orders.get(position)).getOrderArea().getDisplayName());
            }
            if (((OrderItem) orders.get(position)).getStatusCode() == 7000){

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                statusText.setText(getString(R.string.payment_web_complete));


            }else {

                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.red, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.red_light, null));
                }
                statusText.setText(getString(R.string.payment_web_pending));

                // getOrderArea is dereferenced here without the null check used for the title. The
                // button shows only when a cached area price item matches the order's points and
                // has both a serial id and failed purchases saved.
                if (hasSubscriptionPriceItem(((OrderItem) orders.get(position)).getOrderArea().getId())){
                    actionButton.setVisibility(View.VISIBLE);
                }



            }

            priceLabel.setVisibility(View.VISIBLE);

            priceLabel.setText(getString(R.string.pay_price_web));


            // Discounted subscriptions show the amount per month. Otherwise the suffix is "/" plus
            // the product's subscription period, or nothing when the product is missing, since
            // text is still empty here.
            if (((OrderItem) orders.get(position)).getDiscountStatus()){

                quantityText.setText(rootView.getContext().getString(R.string.payment_month, ((OrderItem) orders.get(position)).getPoints()) + "/" + getString(R.string.month));

            }else {
                String paymentPeriod = text;

                if (((OrderItem) orders.get(position)).getOrderProduct() != null) {
                    paymentPeriod = "/" + ((OrderItem) orders.get(position)).getOrderProduct().getSubscriptionPeriod();
                }

                quantityText.setText(rootView.getContext().getString(R.string.payment_month, ((OrderItem) orders.get(position)).getPoints()) + paymentPeriod);

            }

            // Subscription orders hide the top pair and use the bottom pair for the order number,
            // while the info row carries the transaction id.
            labelTop.setVisibility(View.GONE);
            valueTop.setVisibility(View.GONE);

            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));

            labelBottom.setVisibility(View.VISIBLE);
            valueBottom.setVisibility(View.VISIBLE);
            valueBottom.setText(((OrderItem) orders.get(position)).getOrderNumber());
            infoLabel.setText(getString(R.string.payment_id));
            infoLabel.setVisibility(View.VISIBLE);
            descriptionText.setText(((OrderItem) orders.get(position)).getTransactionId());
            giftButton.setVisibility(View.GONE);

        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.WEBSITE.getType()){
            // The title is the first line's title; with more than one line, the subtitle appends
            // "...等" to it. For example, three lines titled A, B and C give title A and subtitle
            // "A...等".
            if (((OrderItem) orders.get(position)).getOrderWebDetailList() != null && !((OrderItem) orders.get(position)).getOrderWebDetailList().isEmpty()){

                String secondContent;

                if (((OrderItem) orders.get(position)).getOrderWebDetailList().size() > 1){
                    secondContent = ((OrderItem) orders.get(position)).getOrderWebDetailList().get(0).getTitle() + "...等";
                }else {
                    secondContent = ((OrderItem) orders.get(position)).getOrderWebDetailList().get(0).getTitle();
                }

                titleView.setText(((OrderItem) orders.get(position)).getOrderWebDetailList().get(0).getTitle());
                subtitleView.setText(secondContent);
            }



            // Website orders start from the success colours whatever the outcome; only the text
            // changes on error.
            if (ThemeUtils.getTheme() == 0) {
                statusText.setTextColor(getResources().getColor(R.color.white, null));
            } else if (ThemeUtils.getTheme() == 1) {
                statusText.setTextColor(getResources().getColor(R.color.cherry, null));
            }

            if (((OrderItem) orders.get(position)).getOrderWebDetailList() != null && !((OrderItem) orders.get(position)).getOrderWebDetailList().isEmpty()){

                boolean hasError = false;
                // Any line whose status is not 7000 marks the whole order as failed: lines with
                // 7000, 7000 and any other code give the error text and the contact button. The
                // loop does not stop early, but the result is the same.
                for (int i = 0; i < ((OrderItem) orders.get(position)).getOrderWebDetailList().size(); i++){
                    if (((OrderItem) orders.get(position)).getOrderWebDetailList().get(i).getStatusCode() != 7000){
                        hasError = true;
                    }
                }

                if (!hasError) {
                    statusText.setText(getString(R.string.payment_web_complete_clear));
                }else {
                    statusText.setText(getString(R.string.payment_web_error));
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.pay_contact_customer);

                }

                if (((OrderItem) orders.get(position)).getPaymentType() == PaymentType.UN_PAYMENT.getType()){
                    webButton.setVisibility(View.GONE);
                } else {
                    webButton.setVisibility(View.VISIBLE);
                }
            }else {
                // An order with no lines at all is treated as an error and cannot open the line
                // list.
                statusText.setText(getString(R.string.payment_web_error));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.pay_contact_customer);
                webButton.setVisibility(View.GONE);
            }

            priceLabel.setVisibility(View.VISIBLE);

            priceLabel.setText(R.string.pay_price);
            quantityText.setText(rootView.getContext().getString(R.string.payment_month, ((OrderItem) orders.get(position)).getPoints()));

            labelTop.setText(R.string.email_address);

            // Unpaid website orders hide both the payment-method and transaction rows. Paid ones
            // show the transaction id and a method label chosen from the payment type, which stays
            // empty when none of the four types match.
            if (((OrderItem) orders.get(position)).getPaymentType() == PaymentType.UN_PAYMENT.getType()){
                labelTop.setVisibility(View.GONE);
                valueTop.setVisibility(View.GONE);
                paymentLabel.setVisibility(View.GONE);
                paymentValue.setVisibility(View.GONE);
            }else {
                labelTop.setVisibility(View.VISIBLE);
                valueTop.setVisibility(View.VISIBLE);
                paymentLabel.setVisibility(View.VISIBLE);
                paymentValue.setVisibility(View.VISIBLE);
                paymentValue.setText(((OrderItem) orders.get(position)).getTransactionId());

                if (((OrderItem) orders.get(position)).getPaymentType() == PaymentType.CREDIT_CARD.getType()){
                    text = rootView.getContext().getString(R.string.credit_card);
                }else if (((OrderItem) orders.get(position)).getPaymentType() == PaymentType.GOOGLE_PAY.getType()) {
                    text = "Google Pay";
                }else if (((OrderItem) orders.get(position)).getPaymentType() == PaymentType.APPLE_PAY.getType()){
                    text = "Apple Pay";
                }else if (((OrderItem) orders.get(position)).getPaymentType() == PaymentType.LINE_PAY.getType()){
                    text = "Line Pay";
                }
            }

            // Runs on both paths, so an unpaid order also writes the still-empty text into the
            // hidden valueTop.
            valueTop.setText(text);
            dateText.setText(DateUtils.toDateTimeString(((OrderItem) orders.get(position)).getCreatedAt()));
            labelBottom.setVisibility(View.VISIBLE);
            valueBottom.setVisibility(View.VISIBLE);
            valueBottom.setText(((OrderItem) orders.get(position)).getOrderNumber());
            // Website orders carry their ids in the bottom row and the payment row, so the info
            // row and its value are hidden.
            infoLabel.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true at the first Gpp price item with the same point amount as this order and a Gpp
     * serial id saved for its sku; returns false when none match or the list is empty. initData
     * uses it to decide whether the retry button appears for GOOGLE_PLAY_POINT orders.
     */
    private boolean hasPointPriceItem(){

        boolean hasSku;
        List priceItems = this.billingHelper.getGppItems();
        for (int i=0; i < priceItems.size(); i++) {
            String sku = ((IabPriceItem) priceItems.get(i)).getPaymentId();
            String serialNumber = this.billingHelper.getGppSerialId(sku);

            if (((OrderItem) orders.get(this.position)).getPoints() == ((IabPriceItem) priceItems.get(i)).getPoints() && serialNumber != null && (((OrderItem) orders.get(this.position)).getPoints() == ((IabPriceItem) priceItems.get(i)).getPoints())) {
                hasSku = true;
                return hasSku;
            }
        }
        return false;
    }

    /**
     * Scans the regular price items and returns true at the first one with the same point amount
     * as this order that also has a saved serial id and a non-null list of failed purchases for
     * its sku. retryPointPurchase(false) looks up the same sku's failed purchases, so this check
     * gates the retry button to cases that have something to replay.
     */
    private boolean hasGooglePlayPriceItem(){

        boolean hasSku;
        List priceItems = this.billingHelper.getPriceItems();
        for (int i=0; i < priceItems.size(); i++) {
            String sku = ((IabPriceItem) priceItems.get(i)).getPaymentId();
            String serialNumber = this.billingHelper.getSerialId(sku);
            List errorPurchasesList = this.billingHelper.getErrorPurchases(sku);

            if (((OrderItem) orders.get(this.position)).getPoints() == ((IabPriceItem) priceItems.get(i)).getPoints() && serialNumber != null && errorPurchasesList != null) {
                hasSku = true;
                return hasSku;
            }
        }
        return false;
    }

    /**
     * Same check for subscriptions, using the area's price items from LocalCacheStore and the
     * subscription serial ids and failed-purchase lists; areaId is the id of the order's area.
     */
    private boolean hasSubscriptionPriceItem(int areaId){

        LocalCacheStore tool = new LocalCacheStore();
        List<IabPriceItem> priceItems = tool.getAreaChannels(areaId);

        for (int i=0; i < priceItems.size(); i++) {
            String sku = priceItems.get(i).getPaymentId();
            String serialNumber = this.billingHelper.getSubsSerialId(sku);

            List errorPurchasesList = this.billingHelper.getErrorSubsPurchases(priceItems.get(i).getPaymentId());

            if (((OrderItem) orders.get(this.position)).getPoints() == priceItems.get(i).getPoints()   && serialNumber != null && errorPurchasesList != null ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a RunOnceObserver on the fragment lifecycle so that logScreenView is invoked
     * through it. logScreenView reads orders and position, which are only set by initData during
     * onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RunOnceObserver runOnceObserver = new RunOnceObserver(this::logScreenView);
        getLifecycle().addObserver(runOnceObserver);
    }

    /**
     * Logs one screen-view event whose category, message and item title come from the current
     * order through getOrderCategory, getStatusMessage and getTitle.
     */
    private void logScreenView() {
        AnalyticsTracker.INSTANCE.logItem(
                GaDefaultEvent.DefaultEventCategory.MemberEvent,
                new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null, null, getOrderCategory(), getStatusMessage()),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.TransactionEvent.INSTANCE),
                new GaItem(null, null, null, null, null, null, null, getTitle()),
                "2C"
        );
    }

    /**
     * Builds the analytics title from the order. Order types 2 to 5 use the channel title, and
     * type 8 uses the first website line's title, with "...等" appended when there are several
     * lines. Subscriptions use the area display name, and point orders use the point amount
     * followed by "點", so 500 points give "500點". A category without a case returns an empty
     * string.
     */
    private String getTitle() {
        String title = "";
        // Switches on the category first, so a type-2 rental lands in the "單租限時" case and still
        // reaches the inner type-2 channel title.
        switch (getOrderCategory()) {
            case "內容兌換":
            case "單租限時":
                switch (((OrderItem) orders.get(position)).getOrderType()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        title = ((OrderItem) orders.get(position)).getOrderChannel().getTitle();
                        break;
                    case 8:
                        if (((OrderItem) orders.get(position)).getOrderWebDetailList() == null || ((OrderItem) orders.get(position)).getOrderWebDetailList().isEmpty()) {
                            break;
                        }
                        if (((OrderItem) orders.get(position)).getOrderWebDetailList().size() > 1) {
                            title = ((OrderItem) orders.get(position)).getOrderWebDetailList().get(0).getTitle() + "...等";
                        } else {
                            title = ((OrderItem) orders.get(position)).getOrderWebDetailList().get(0).getTitle();
                        }
                        break;
                }
                break;
            case "訂閱":
                title = ((OrderItem) orders.get(position)).getOrderArea().getDisplayName();
                break;
            case "點數交易":
                title = ((OrderItem) orders.get(position)).getPoints() + "點";
        }
        return title;
    }

    /**
     * Derives the analytics status message from the category, order type and status code, using
     * the same success codes as initData: 1000 for point types, 8000 for sent gifts and 7000
     * otherwise.
     */
    private String getStatusMessage() {
        String message;
        int orderType = ((OrderItem) orders.get(position)).getOrderType();
        int statusCode = ((OrderItem) orders.get(position)).getStatusCode();
        boolean orderSuccess = statusCode == 7000;
        switch (getOrderCategory()) {
            case "點數交易":
                boolean purchaseSuccess = statusCode == 1000;
                // Within the point category, type 1 gets the top-up wording and any other type
                // (only type 7 maps here) gets the GPP wording.
                message = orderType == 1 ?
                        purchaseSuccess ? "點數加值成功" : "點數加值失敗" :
                        purchaseSuccess ? "GPP交易成功" : "GPP交易失敗";
                break;
            case "內容兌換":
                switch (orderType) {
                    case 2:
                        message = orderSuccess ? "課程兌換成功" : "課程兌換失敗";
                        break;
                    case 3:
                        message = statusCode == 8000 ? "贈禮交易成功" : "贈禮交易失敗";
                        break;
                    case 4:
                        message = orderSuccess ? "贈禮兌換成功" : "贈禮兌換失敗";
                        break;
                    case 5:
                        message = orderSuccess ? "單集兌換成功" : "單集兌換失敗";
                        break;
                    case 8:
                        // A website order gets the first, longer message when it has no lines or
                        // when any line is not at 7000, and the short message only when every line
                        // is at 7000.
                        if (((OrderItem) orders.get(position)).getOrderWebDetailList() == null || ((OrderItem) orders.get(position)).getOrderWebDetailList().isEmpty()) {
                            message = "官網購買成功，等待授權";
                        } else if (((OrderItem) orders.get(position)).getOrderWebDetailList().stream().anyMatch(detail -> detail.getStatusCode() != 7000)) {
                            message = "官網購買成功，等待授權";
                        } else {
                            message = "官網購買成功";
                        }
                        break;
                    default:
                        message = "";
                }
                break;
            case "訂閱":
                message = orderSuccess ? "訂閱成功" : "訂閱失敗";
                break;
            case "單租限時":
                message = orderSuccess ? "課程租借成功" : "課程租借失敗";
                break;
            default:
                message = "";
        }
        return message;
    }

    /**
     * Maps the numeric order type to one of four analytics categories. Type 2 splits on product
     * type so that rentals get their own category. Unknown types give an empty string, which
     * getTitle and getStatusMessage turn into an empty title and message.
     */
    private String getOrderCategory() {
        String category;
        switch (((OrderItem) orders.get(position)).getOrderType()) {
            case 1: // 購買點數
            case 7: // GPP
                category = "點數交易";
                break;
            case 2: // 購買商品
                if (((OrderItem) orders.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()) {
                    category = "單租限時";
                } else {
                    category = "內容兌換";
                }
                break;
            case 3: // 送禮
            case 4: // 收禮
            case 5: // 單集兌換
            case 8: // 外部官網
                category = "內容兌換";
                break;
            case 6: // 訂閱
                category = "訂閱";
                break;
            default:
                category = "";
        }

        return category;
    }

    /**
     * Inflates the layout and keeps it in rootView for later Context lookups and the MainActivity
     * casts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_order_detail, container, false);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the analytics screen name again when the fragment stops; the same name is set as
        // the default in onViewCreated and when back is pressed.
        AnalyticsTracker.INSTANCE.setScreen("設定/交易紀錄/單一交易紀錄");
    }

    /**
     * Order matters here: host and billingHelper are set and init finds the views before initData
     * fills them and runs the price checks. The billing listener is attached only when an activity
     * is present.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.order_item_container));

        // The cast assumes the hosting activity implements BillingManagerProvider; otherwise it
        // throws ClassCastException.
        host = (BillingManagerProvider) getActivity();
        billingHelper   = new SettingsStore(view.getContext());
        init(view);
        initData();
        if (host != null){
            // Replaces the billing manager's flow listener with one that reports outcomes through
            // showStatusDialog: 3003 for the success paths and 4002 for the failure paths. The
            // onStart and restore callbacks do nothing.
            host.getBillingManager().setFlowListener(new BillingManager.PurchaseFlowListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onPurchaseCompleted(boolean googlePay, int responseType, int serial, Purchase purchase) {
                    if (purchase != null){
                        // On a completed purchase, the purchase's first product id is passed along
                        // as the dialog code; a completion without a purchase is reported as a
                        // failure.
                        showStatusDialog(3003, googlePay, responseType,purchase.getProducts().get(0));
                    }else {
                        showStatusDialog(4002, googlePay, responseType, "");
                    }
                }

                @Override
                public void onPurchaseFailed(boolean googlePay, int responseType, Purchase purchase) {
                    showStatusDialog(4002, googlePay, responseType, "");
                }

                @Override
                public void onPurchasesRestored(int responseType, List purchases) {

                }

                @Override
                public void onVerified(int responseType, String msgCode, String msgText, String serial) {
                    // A verified purchase counts as success and passes the server's message text
                    // along.
                    showStatusDialog(3003, false, responseType, msgText);
                }

                @Override
                public void onServerError(int responseType, String serial) {
                    showStatusDialog(4002, false, responseType, "");
                }

                @Override
                public void onError(int responseType) {
                    showStatusDialog(4002, false, responseType, "");
                }
            });
        }
        AnalyticsTracker.INSTANCE.setDefaultScreen("設定/交易紀錄/單一交易紀錄");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_item_re_send){
             onActionClick();
        }else if (id == R.id.order_item_website){
            // Copies the line list into a new ArrayList before handing it, with the same analytics
            // strings this screen logs, to OrderDetailFragment.newWebsiteInstance. The rootView
            // context is cast to MainActivity to show it.
            ArrayList<OrderWebDetail> data = new ArrayList<>(((OrderItem) orders.get(position)).getOrderWebDetailList());
            ((MainActivity) rootView.getContext()).showFragmentIfResumed(OrderDetailFragment.newWebsiteInstance(data, OrderType.WEBSITE, getOrderCategory(), getStatusMessage(), getTitle()));
        }else if (id == R.id.order_item_list){
            // Same as the website list, but passes the order's episode list to newEpisodeInstance.
            ArrayList data = new ArrayList<>(((OrderItem) orders.get(position)).getOrderEpisodeList());
            ((MainActivity) rootView.getContext()).showFragmentIfResumed(OrderDetailFragment.newEpisodeInstance(data, getOrderCategory(), getStatusMessage(), getTitle()));
        } else if (id == R.id.order_item_back) {
            // Back acts only when the fragment is attached to a MainActivity; it then records the
            // screen name and delegates to backAction.
            if (!isAdded() || !(getActivity() instanceof MainActivity)) return;

            AnalyticsTracker.INSTANCE.setScreen("設定/交易紀錄/單一交易紀錄");

            MainActivity activity = (MainActivity) getActivity();
            activity.backAction();
        }
    }

    /**
     * Chooses the follow-up for the order type. Point types show the progress dialog and replay
     * failed purchases. Products rerun the purchase or rental, but only for a signed-in user. Gift
     * and website orders open a support email, and subscriptions replay failed subscription
     * purchases. Order types without a branch do nothing.
     */
    private void onActionClick(){
        if (((OrderItem) orders.get(position)).getOrderType() == OrderType.POINT.getType()) {
            showStatusDialog(4, false, -1,"");
            retryPointPurchase(false);
        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.GOOGLE_PLAY_POINT.getType()){
            showStatusDialog(4, false, -1, "");
            retryPointPurchase(true);
        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.PRODUCT.getType()){
            if (JinFMApplication.getCurrentUser() != null) {
                showStatusDialog(4, false, -1, "");
                // Rental products take the rent task and other products the purchase task; both
                // receive the user's uid, the product id, the pay_point string and the channel id.
                if (((OrderItem) orders.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()){
                    startRentTask(JinFMApplication.getCurrentUser().getUid(), ((OrderItem) orders.get(position)).getOrderProduct().getId(), getString(R.string.pay_point),((OrderItem) orders.get(position)).getOrderChannel().getId());
                }else {
                    startPurchaseTask(JinFMApplication.getCurrentUser().getUid(), ((OrderItem) orders.get(position)).getOrderProduct().getId(), getString(R.string.pay_point),((OrderItem) orders.get(position)).getOrderChannel().getId());
                }
            }
        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.PRESENT_GIFT.getType() || ((OrderItem) orders.get(position)).getOrderType() == OrderType.RECEIVE_GIFT.getType()){
            sendGiftEmail(((OrderItem) orders.get(position)).getOrderNumber());
        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.SUBSCRIPTION.getType()){
            showStatusDialog(4, false, -1, "");
            retrySubscription(((OrderItem) orders.get(position)).getOrderArea().getId());
        }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.WEBSITE.getType()){
            sendWebsiteEmail(((OrderItem) orders.get(position)).getOrderNumber());
        }
    }

    /**
     * Central dialog handler. The first argument selects which dialog to build, and only case 5
     * reads code. Any current dialog is dismissed first, then a new one is built for the case, and
     * whatever statusDialog holds afterwards is shown.
     */
    private void showStatusDialog(int responseType, boolean isGooglePay, int status, String code){

        if (statusDialog != null){
            statusDialog.dismissAllowingStateLoss();
        }
        // 3003 and 4002 build a dialog only for POINT and SUBSCRIPTION orders. Case 4 is the
        // progress dialog, built with false as its last argument, case 5 is the success dialog and
        // case 6 the error dialog.
        switch (responseType){
            case 3003:
                //success
                actionButton.setVisibility(View.GONE);
                if (ThemeUtils.getTheme() == 0) {
                    statusText.setTextColor(getResources().getColor(R.color.white, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                }
                if (((OrderItem) orders.get(position)).getOrderType() == OrderType.POINT.getType()) {
                    statusDialog = StatusDialog.newInstance(5, getString(R.string.success_msg_web), true);
                    statusText.setText(R.string.payment_complete);
                }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.SUBSCRIPTION.getType()){
                    statusDialog = StatusDialog.newInstance(5, getString(R.string.web_replace_success), true);
                    statusText.setText(getString(R.string.web_replace_success));
                }
                break;
            case 4002:
                //error

                if (((OrderItem) orders.get(position)).getOrderType() == OrderType.POINT.getType()) {
                    statusDialog = StatusDialog.newInstance(6, getString(R.string.error_msg), true);
                }else if (((OrderItem) orders.get(position)).getOrderType() == OrderType.SUBSCRIPTION.getType()){
                    statusDialog = StatusDialog.newInstance(5, getString(R.string.web_replace_failed), true);
                }

                break;
            case 4:
                statusDialog = StatusDialog.newInstance(4, getString(R.string.payment_progress), false);
                break;
            case 5:
                statusDialog = StatusDialog.newInstance(5, getString(R.string.success_msg_web), true);
                statusDialog.setOnDialogDismissListener(()->dismissStatusDialog());

                // Only the purchase and rent tasks pass this code, so only they turn the status
                // text into the success wording and hide the retry button.
                if (code.equals("PURCHASE_RESEND_SUCCESS")){
                    if (ThemeUtils.getTheme() == 0) {
                        statusText.setTextColor(getResources().getColor(R.color.white, null));
                    } else if (ThemeUtils.getTheme() == 1) {
                        statusText.setTextColor(getResources().getColor(R.color.cherry, null));
                    }
                    statusText.setText(R.string.payment_success);
                    actionButton.setVisibility(View.GONE);
                }



                break;
            case 6:
                statusDialog = StatusDialog.newInstance(6, getString(R.string.error_msg), true);
                break;
        }
        // Shown through the child fragment manager, so the dialog's lifetime follows this
        // fragment.
        if (statusDialog != null) {
            statusDialog.show(getChildFragmentManager(), "Dialog");
        }
    }

    /**
     * Finds the first price item, from the Gpp items when isGooglePay is set and the regular items
     * otherwise, whose point amount equals this order's, and loads the failed purchases saved for
     * its sku. If the first saved purchase is non-null, the whole list goes to the billing manager
     * to process again, and the outcome arrives through the flow listener set in onViewCreated.
     * Otherwise the saved serial id and failed purchase for that sku are cleared. Nothing happens
     * when no user is signed in.
     */
    private void retryPointPurchase(boolean isGooglePay){

        if (JinFMApplication.getCurrentUser() != null) {
            String sku = "";
            List errorPurchasesList = new ArrayList();
            if (isGooglePay){
                List priceItems = this.billingHelper.getGppItems();
                for (int i=0; i < priceItems.size(); i++){
                    if (((OrderItem) orders.get(this.position)).getPoints() == ((IabPriceItem) priceItems.get(i)).getPoints()) {
                        sku = ((IabPriceItem) priceItems.get(i)).getPaymentId();
                        errorPurchasesList = this.billingHelper.getGppErrorPurchases(((IabPriceItem) priceItems.get(i)).getPaymentId());
                        break;
                    }
                }
            }else {
                List priceItems = this.billingHelper.getPriceItems();
                for (int i=0; i < priceItems.size(); i++){
                    if (((OrderItem) orders.get(this.position)).getPoints() == ((IabPriceItem) priceItems.get(i)).getPoints()) {
                        sku = ((IabPriceItem) priceItems.get(i)).getPaymentId();
                        errorPurchasesList = this.billingHelper.getErrorPurchases(((IabPriceItem) priceItems.get(i)).getPaymentId());
                        break;
                    }
                }
            }

            if (errorPurchasesList.get(0) != null) {
                this.host.getBillingManager().processPurchases(isGooglePay, errorPurchasesList);
            } else if (isGooglePay) {
                this.billingHelper.clearGppSerialId(sku);
                this.billingHelper.clearGppErrorPurchase(sku);
            } else {
                this.billingHelper.clearSerialId(sku);
                this.billingHelper.clearErrorPurchase(sku);
            }
        }

    }

    /**
     * Starts a background purchase task for the product after cancelling any earlier one. Its
     * callbacks show progress on start, and on status 7000 the success dialog with
     * PURCHASE_RESEND_SUCCESS, so showStatusDialog also updates the status text. Any other status,
     * and any error, shows the error dialog.
     */
    private void startPurchaseTask(String userId, int item,String url, int episodeId) {
        if (this.resendTask != null) {
            // Cancelling first means only the newest task is tracked in resendTask.
            this.resendTask.cancel(true);
        }

        this.resendTask = new PointsFetchTask(getContext(), userId, item, url, episodeId, 1, null);
        this.resendTask.setCallback(new PointsFetchTask.RentTaskListener() {
            @Override
            public void onStart() {
                showStatusDialog(4, false, -1,"");
            }

            @Override
            public void onSuccess(int code, int status, int user) {
                if (status == 7000) {
                    showStatusDialog(5, false, status,"PURCHASE_RESEND_SUCCESS");
                } else {
                    showStatusDialog(6, false, status, "");
                }
            }

            @Override
            public void onError(int status, int message) {
                showStatusDialog(6, false, message, "");

            }
        });
        // Runs on the shared thread-pool executor with no execute parameters; all inputs go
        // through the constructor.
        this.resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Identical to startPurchaseTask, except that the task is created with 6 instead of 1 as its
     * sixth constructor argument.
     */
    private void startRentTask(String userId, int item,String url, int episodeId) {
        if (this.resendTask != null) {
            this.resendTask.cancel(true);
        }

        this.resendTask = new PointsFetchTask(getContext(), userId, item, url, episodeId, 6, null);
        this.resendTask.setCallback(new PointsFetchTask.RentTaskListener() {
            @Override
            public void onStart() {
                showStatusDialog(4, false, -1,"");
            }

            @Override
            public void onSuccess(int code, int status, int user) {
                if (status == 7000) {
                    showStatusDialog(5, false,status, "PURCHASE_RESEND_SUCCESS");
                } else {
                    showStatusDialog(6, false, status, "");
                }
            }

            @Override
            public void onError(int status, int message) {
                showStatusDialog(6, false, message, "");
            }
        });
        this.resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Loads the area's price items from LocalCacheStore, takes the failed subscription purchases
     * saved for the first item matching the order's points, and passes them to
     * handleSubscriptionPurchase. If no item matches, an empty list is passed. Nothing happens
     * without a signed-in user.
     */
    private void retrySubscription(int areaId){
        if (JinFMApplication.getCurrentUser() != null) {
            List errorPurchasesList = new ArrayList();
            LocalCacheStore tool = new LocalCacheStore();
            List<IabPriceItem> priceItems = tool.getAreaChannels(areaId);
            for (int i=0; i < priceItems.size(); i++){
                if (((OrderItem) orders.get(this.position)).getPoints() == priceItems.get(i).getPoints()) {
                    errorPurchasesList = this.billingHelper.getErrorSubsPurchases(priceItems.get(i).getPaymentId());
                    break;
                }
            }

            this.host.getBillingManager().handleSubscriptionPurchase(errorPurchasesList);

        }
    }
}
