/*
 * A settings screen that shows the notification state, a Wi-Fi preference switch, the theme choice
 * and the app version, and routes taps to a theme dialog, sharing, in-app browser pages and system
 * notification settings. onViewCreated creates the settings store. Each onResume reruns init and
 * registers a connectivity receiver, which onPause removes. For feedback, the log option collects
 * failed purchases on a worker thread, encrypts them and posts the result to a main-looper
 * handler; the handler builds an email with that result saved as an attachment. The mail option
 * builds a plain email at once.
 */
package settings;

import app.auth.AwsKmsCipher;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;

import app.common.AppState;
import app.common.SignalState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class OtherSettingsFragment extends Fragment implements View.OnClickListener {

  /**
   * Analytics screen name, set as the default screen on create and on view creation, and as the
   * current screen on stop and on back navigation.
   */
  private static final String OTHER_SETTINGS_STATS = "\u8a2d\u5b9a/\u5176\u4ed6\u8a2d\u5b9a";

 /**
  * Bound in init; its checked state is written through userPrefs.setWifi by the change listener.
  */
 private SwitchCompat wifiSwitch;
  /**
   * Created in onViewCreated, which runs before onResume calls init, so init and the purchase
   * worker thread can read it.
   */
  private SettingsStore userPrefs;
  /**
   * Set in onCreateView; init's view lookups and the contexts used for dialogs, email and version
   * text all come from it.
   */
  private View rootView;
  /**
   * Shows the current theme label; init sets it from the stored theme and onChoiceConfirmed
   * updates it after OK.
   */
  private TextView statusText;
 private FrameLayout frameContainer;
 /**
  * Pending theme pick in the dialog, 0 for system theme and 1 for dark; only onChoiceConfirmed
  * applies it.
  */
 private int selectedOption = 0;

  /**
   * Bound to the main looper so handleMessage runs on the UI thread, although collectPurchaseData
   * posts from a worker thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);


    /**
     * Ignores the intent contents and reads the shared AppState signal instead, so any
     * connectivity broadcast re-syncs the notice's visibility.
     */
    final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
    public void onReceive(Context context, Intent intent) {
      // 當網路狀態改的時候
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE)
                frameContainer.setVisibility(View.VISIBLE);
            else
                frameContainer.setVisibility(View.GONE);
        }
    };


  /**
   * Keeps the stored-purchase reads and encryption off the UI thread; the result comes back
   * through handler.
   */
  private void startCollectPurchases() {
        new Thread(() -> collectPurchaseData()).start();
    }

  /**
   * For each price item with stored error purchases, puts an encrypted JSON body under
   * EncryptData, and later items overwrite earlier ones. With items A, B and C where A and C have
   * errors, C's payload is sent. With no errored items the key is never set and handleMessage
   * reads null.
   */
  private void collectPurchaseData() {
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        List<IabPriceItem> priceItems = userPrefs.getPriceItems();
        for (int i = 0; i < priceItems.size(); i++) {
            List<Purchase> errorPurchases = userPrefs.getErrorPurchases(priceItems.get(i).getPaymentId());
            if (errorPurchases != null && !errorPurchases.isEmpty()) {
                JSONObject body = new JSONObject();
                try {
                    // Only the first error purchase and its first product are used; other
                    // purchases for the same payment id are left out.
                    body.put("transactionId", errorPurchases.get(0).getOrderId());
                    body.put("serialId", userPrefs.getSerialId(priceItems.get(i).getPaymentId()));
                    body.put("paymentType", "2");
                    // If no user is signed in, this dereference throws and the catch below stores
                    // null.
                    body.put("customerUid", JinFMApplication.getCurrentUser().getUid());
                    body.put("appId", "YOUR_APP_ID");
                    body.put("productId", errorPurchases.get(0).getProducts().get(0));

                    AwsKmsCipher cipher = new AwsKmsCipher(JinFMApplication.getInstance(), "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment");

                    bundle.putString("EncryptData", cipher.encrypt(body.toString()));

                } catch (Exception e) {
                    // Any failure while building or encrypting leaves null under the key, and the
                    // email flow still runs with null as callbackText.
                    bundle.putString("EncryptData", null);
                }
            }
        }
        msg.setData(bundle);
        // The handler delivers this on the main thread, where handleMessage opens the email.
        handler.sendMessage(msg);
    }

  /**
   * Acts only on code 0 and only while the fragment is attached, since the worker can finish after
   * the user has left and sendFeedbackEmail needs resources and startActivity. Returning false
   * lets Handler fall through to its own handleMessage.
   */
  private boolean handleMessage(Message msg) {
        if (msg.what == 0 && isAdded()) {
            String callbackText = msg.getData().getString("EncryptData");
            sendFeedbackEmail(5001, callbackText);
        }
        return false;
    }

  /**
   * Only indices 0 and 1 change the pick, and any other value keeps the previous one.
   * showThemeDialog also calls this with a null dialog to seed the pick from the stored theme.
   */
  private void onChoiceSelected(DialogInterface dialog, int which) {
        if (which == 0) selectedOption = 0;
        else if (which == 1) selectedOption = 1;
    }

  /**
   * Runs only for OK, so the label and ThemeUtils change only on confirmation.
   */
  private void onChoiceConfirmed(DialogInterface dialog, int which) {
        if (selectedOption == 0) {
            statusText.setText(getString(R.string.system_theme));
            ThemeUtils.setTheme(0);
        } else if (selectedOption == 1) {
            statusText.setText(getString(R.string.dark_theme));
            ThemeUtils.setTheme(1);
        }
    }

  /**
   * The positive and negative buttons exist only once the dialog is shown, hence the show
   * listener.
   */
  private void tintDialogButtons(AlertDialog dialog, DialogInterface shownDialog) {
        // Red buttons for the system theme and white for dark; any other stored theme keeps the
        // style's default colours.
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryRed, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryRed, null));
        } else if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white, null));
        }
    }

  /**
   * Dismisses right after starting the log flow; the email itself opens later, once the worker
   * thread reports back.
   */
  private void onSendLogClicked(BottomSheetDialog dialog, View v) {
        onFeedbackTypeSelected(5001);
        dialog.dismiss();
    }

  private void onSendEmailClicked(BottomSheetDialog dialog, View v) {
        onFeedbackTypeSelected(5002);
        dialog.dismiss();
    }

  private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        boolean isOn = wifiSwitch.isChecked();
        userPrefs.setWifi(isOn);
    }

  /**
   * Builds an ACTION_SEND email to the address in R.string.email. Type 5001 gets a log subject, a
   * diagnostic body and the callback text saved as an attachment. Every other type gets the mail
   * subject and body with no attachment.
   */
  private void sendFeedbackEmail(int type, String callbackText) {

        String[] TO = {rootView.getContext().getResources().getString(R.string.email)};

        try {
            // Subject timestamp: 14 digits from year down to seconds, with no separators.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            //文字:text/plain , application/pdf 等等
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            //紀錄檔
            if (type == 5001) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feed_back_log_title, dateFormat.format(new Date())));
                // The body template depends on sign-in: signed-in users add their user number and
                // login type label to the app version, OS release, manufacturer and model.
                if (JinFMApplication.getCurrentUser() != null)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feed_back_log_message, rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName, android.os.Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, JinFMApplication.getCurrentUserNo(), JinFMApplication.getLoginTypeLabel()));
                else
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feed_back_default_log_message, rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName, android.os.Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //檔案存到app內
                File logFile = LocalCacheStore.savePaymentInfo(rootView.getContext(), callbackText);
                if (logFile != null) {
                    // Turns the private file into a content URI under the given provider
                    // authority, so the mail app can read it through the permission flag granted
                    // above.
                    Uri outgoingFile = FileProvider.getUriForFile(rootView.getContext(), "net.jinfm.app.fileprovider", logFile);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, outgoingFile);
                }
            } else {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feed_back_mail_title, dateFormat.format(new Date())));
                if (JinFMApplication.getCurrentUser() != null)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feed_back_mail_message, rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName, android.os.Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, JinFMApplication.getCurrentUserNo(), JinFMApplication.getLoginTypeLabel()));
                else
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feed_back_default_mail_message, rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName, android.os.Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL));
            }

            // resolveActivity returns null when no installed app accepts the intent; startActivity
            // would otherwise throw ActivityNotFoundException. In that case a store listing for a
            // mail app opens instead.
            if (emailIntent.resolveActivity(rootView.getContext().getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.android.gm"));
                startActivity(intent);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Only getPackageInfo on the app's own package throws this; the whole email is then
            // dropped, leaving just a stack trace.
            e.printStackTrace();
        }
    }

  private void showFeedbackSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(rootView.getContext());
        View view = getLayoutInflater().inflate(R.layout.feedback_bottom_sheet, null);
        bottomSheetDialog.setContentView(view);
        RelativeLayout log = view.findViewById(R.id.layout_feedback_log);
        RelativeLayout mail = view.findViewById(R.id.layout_feedback_mail);
        bottomSheetDialog.show();
        log.setOnClickListener(v -> {
            onSendLogClicked(bottomSheetDialog, v);
        });
        mail.setOnClickListener(v -> {
            onSendEmailClicked(bottomSheetDialog, v);
        });
    }

  /**
   * Runs on every onResume, so the notification state, the switch and the theme label are re-read
   * whenever the user returns, for example from the notification settings opened in onClick.
   */
  private void init() {
        ImageView backImg = rootView.findViewById(R.id.header_back_img);

        TextView notification = rootView.findViewById(R.id.tv_notification);
        RelativeLayout languageLayout = rootView.findViewById(R.id.rel_language);
        TextView feedbackLayout = rootView.findViewById(R.id.tv_feedback);
        TextView shareAppLayout = rootView.findViewById(R.id.tv_share_app);
        TextView helpLayout = rootView.findViewById(R.id.tv_help);
        TextView termsLayout = rootView.findViewById(R.id.tv_terms_privacy);
        TextView appVision = rootView.findViewById(R.id.tv_app_vision);
        statusText = rootView.findViewById(R.id.tv_status);
        wifiSwitch = rootView.findViewById(R.id.switch_wifi);
        frameContainer = rootView.findViewById(R.id.frame_internet_connection);


        try {
            appVision.setText(getString(R.string.version, rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Overwrites the stored flag with the system's real notification permission before the
        // label reads it, so the ON/OFF text follows the system setting.
        userPrefs.setNotificationEnabled(isNotificationEnabled());

        if (userPrefs.isNotificationEnabled()) {
            notification.setText("ON");
        } else {
            notification.setText("OFF");
        }

        // The switch is set before its listener is attached, so restoring the stored value does
        // not write it back through setWifi.
        wifiSwitch.setChecked(userPrefs.isWifiEnabled());
        this.setupSwitchListener();

        if (ThemeUtils.getTheme() == 0) {
            statusText.setText(getString(R.string.system_theme));

            selectedOption = 0;
        } else if (ThemeUtils.getTheme() == 1) {
            statusText.setText(getString(R.string.dark_theme));
            selectedOption = 1;
        }

        // set OnClick
        rootView.findViewById(R.id.header_back_text).setOnClickListener(this);
        backImg.setOnClickListener(this);
        notification.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);

    }

  public boolean isNotificationEnabled() {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(rootView.getContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

  public void showThemeDialog() {

        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogTheme_Dark);

        } else {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogTheme);
        }

        // set title
        builder.setTitle(getString(R.string.settings_general_theme));

        // The item index doubles as the theme code, 0 for system and 1 for dark, matching
        // onChoiceSelected and onChoiceConfirmed.
        final String items[] = {getString(R.string.system_theme), getString(R.string.dark_theme)};
        // The stored theme starts as the choice, so a choice left by Cancel is not kept.
        onChoiceSelected(null, ThemeUtils.getTheme());
        builder.setSingleChoiceItems(items, selectedOption, (dialog, which) -> {
            onChoiceSelected(dialog, which);
        });

        // add OK and Cancel buttons
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            onChoiceConfirmed(dialog, which);
        });

        builder.setNegativeButton(getString(R.string.cancel), null);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(shownDialog -> {
            tintDialogButtons(dialog, shownDialog);
        });

        dialog.show();

    }

  /**
   * Always goes through a chooser, so the user picks the target app for the share text.
   */
  public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text, "https://radio.example/index"));
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_title));
        startActivity(shareIntent);
    }

    // feedback email type
//  mail
//  log
    public void onFeedbackTypeSelected(int type) {
        // For 5001 this returns at once and the email opens later from handleMessage; every other
        // value sends the plain mail synchronously as type 5002.
        if (type == 5001) {
            startCollectPurchases();
        } else {
            sendFeedbackEmail(5002, null);
        }
    }

  public void setupSwitchListener() {
        wifiSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onSwitchChanged(compoundButton, isChecked);
        });
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // The back image and back text share one path, which is taken only while the fragment is
        // attached to a MainActivity host.
        if (viewID == R.id.header_back_img || viewID == R.id.header_back_text) {
            if (this.isAdded() && getActivity() instanceof MainActivity) {
                AnalyticsTracker.INSTANCE.setScreen(OTHER_SETTINGS_STATS);
                ((MainActivity) getActivity()).backAction();
            }
    }  else if (viewID == R.id.rel_language) {
            showThemeDialog();
    } else if (viewID == R.id.tv_feedback) {
            showFeedbackSheet();
    } else if (viewID == R.id.tv_share_app) {
            shareApp();
    } else if (viewID == R.id.tv_help) {
            // An empty resolved URL falls back to the plain help address; the terms branch below
            // uses the same fallback.
            String cookieStr = AnalyticsTracker.INSTANCE.resolveUrl(true,"https://radio.example/help_app","2C");
            InAppBrowserActivity.start(v.getContext(), cookieStr.isEmpty() ? "https://radio.example/help_app":cookieStr, InAppBrowserActivity.DEFAULT_COLOR, 101);
    } else if (viewID == R.id.tv_terms_privacy) {
            String cookieStr = AnalyticsTracker.INSTANCE.resolveUrl(true,"https://radio.example/terms_app","2C");
            InAppBrowserActivity.start(v.getContext(), cookieStr.isEmpty() ? "https://radio.example/terms_app":cookieStr , InAppBrowserActivity.DEFAULT_COLOR, 101);
    } else if (viewID == R.id.tv_notification) {
            android.content.Intent intent = new android.content.Intent();
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // From Android O the standard package extra is used; older releases get the
            // app_package and app_uid extras instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
        } else {
                intent.putExtra("app_package", requireActivity().getPackageName());
                intent.putExtra("app_uid", requireActivity().getApplicationInfo().uid);
        }
            startActivity(intent);
    }


    }

  @Override
  public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    AnalyticsTracker.INSTANCE.setDefaultScreen(OTHER_SETTINGS_STATS);
    AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent( GaEvent.EventName.ScreenView),
            new GaCat(GaCat.AppSection.AppOther, GaCat.Event.SettingEvent.INSTANCE), "2C");

    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_other_setting, container, false);
        return rootView;
    }

  @Override
  public void onDestroy() {
        super.onDestroy();
        // Drops any pending purchase-result message so no email opens after destruction.
        handler.removeMessages(0);
    }

  @Override
  public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so both calls must stay in these lifecycle
        // callbacks.
        requireActivity().unregisterReceiver(settingsReceiver);
    }

  @Override
  public void onResume() {
        super.onResume();
        init();
        // 網路
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // On Android 14 and later the receiver is registered as not exported; the return stops the
        // two-argument call below from registering it a second time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().registerReceiver(settingsReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
            return;
        }
        requireActivity().registerReceiver(settingsReceiver, filter);
    }

  @Override
  public void onStop() {
        super.onStop();
    AnalyticsTracker.INSTANCE.setScreen(OTHER_SETTINGS_STATS);
    }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    AnalyticsTracker.INSTANCE.setDefaultScreen(OTHER_SETTINGS_STATS);
    userPrefs = new SettingsStore(view.getContext());
    }
}
