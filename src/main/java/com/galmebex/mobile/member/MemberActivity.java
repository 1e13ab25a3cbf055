/*
 * Runs the member sign-in and account-binding screen. setStyle reads a MemberParameter from the
 * launching intent and picks the theme, API environment, start page and an already logged user.
 * Then either MemberListActivity is launched for request 1100, or a page is shown in
 * R.id.fragment. The external login answers through onActivityResult, which registers observers on
 * LoginViewModel before asking it to log in or bind. Those observers, and the token and user
 * observers, drive StatusDialog and the alert dialogs. Finishing paths report back through
 * setResult, with the user serialized under "user_data" where one is passed.
 */
package com.galmebex.mobile.member;

import app.auth.LiveEventObserver;
import app.auth.LoginViewModel;
import app.auth.SocialProvider;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;

import app.local.LocalDataSource;
import app.local.UserRepository;

import app.member.MemberParameter;
import app.member.MemberUser;

import app.network.RemoteDataSource;
import app.network.RemoteDataSourceImpl;

import app.page.ErrorFragment;

import kotlin.Pair;

import app.common.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.FirebaseApp;
import com.galmebex.mobile.member.model.DeviceObject;
import com.galmebex.mobile.member.task.DeviceAsyncTask;
import com.galmebex.mobile.member.util.PublicVariables;
import com.galmebex.mobile.member.view.dialog.StatusDialog;
import com.galmebex.mobile.member.view.page.DeviceListFragment;
import com.galmebex.mobile.member.view.page.LoginFragment;
import com.galmebex.mobile.member.view.page.PhoneCountryCodeFragment;
import com.galmebex.mobile.member.view.page.PhoneFragment;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Most fields below are filled once by setStyle from the MemberParameter extra. When the intent
 * has no extras, only pageTheme and apiEnvironment get defaults and the rest keep their initial
 * values.
 */
public class MemberActivity extends BaseActivity {
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Read and replaced only through the public getter and setter pair. It keeps this initial
     * value until setPhoneCountryCode is called.
     */
    private String phoneCountryCode = "+886";
    /**
     * Comes from MemberParameter. It is the value getFirebaseInstanceId returns and the id passed
     * to loginWithDeviceId, DeviceAsyncTask and DeviceListFragment.
     */
    private String deviceId = "";
    private String vendorId = "";
    /**
     * Picks the flow when the external login returns. Null means a plain login, and non-null means
     * binding to this user. checkIfBindingUdnMember also sets it for non-UDN users.
     */
    private MemberUser loggedUser = null;
    /**
     * Holds the one StatusDialog kept by this activity. showLoginStatusDialog dismisses the
     * previous one before replacing it, and the alert methods dismiss it before showing their own
     * dialog.
     */
    private StatusDialog dialog;
    private LoginViewModel memberViewModel;
    private RemoteDataSource remoteDataSource;
    private LocalDataSource localDataSource;
    private String pageTheme;
    private String apiEnvironment;
    /**
     * Selects the onCreate branch. When no parameter was given it stays null, and
     * "UDN_MAIN_PAGE".equals(null) is false, so the member login page branch runs.
     */
    private String mainPage;
    private String authType = "未登入";
    private String previousPage = "";  // analytics 使用之上一頁, 由 MemberParameter 帶入
    /**
     * False unless MemberParameter supplies it. It is only exposed through getUdnBindPeriodSwitch.
     */
    private boolean udnBindPeriodSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(MemberActivity.this);
        // setStyle must run before the data sources and view model are built, because it sets
        // apiEnvironment. It must also run before any setContentView call so that its setTheme
        // applies to the inflated layout.
        setStyle(this.getIntent().getExtras());
        remoteDataSource = new RemoteDataSourceImpl(getApiEnvironment());
        localDataSource = new UserRepository(this);
        memberViewModel = new LoginViewModel(this, getApiEnvironment(), remoteDataSource, localDataSource);

        // toolbar and actionBar are set by initView in the last two branches. The UDN_MAIN_PAGE
        // path sets no layout here and only launches the login list, then waits for request 1100;
        // changePage sets the layout if a page is shown later.
        if ("UDN_MAIN_PAGE".equals(mainPage)) {
            // 直接進入 UDN 登入頁
            changeToUdnLoginPage(false, "");
        } else if ("JINFM_BIND_INSTRUCTION_PAGE".equals(mainPage)) {
            // JINFM 綁定說明頁
            this.setContentView(R.layout.activity_member);
            // The bind instruction path keeps the toolbar hidden. changePage makes it visible
            // again only for the phone, country code and device list pages.
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            ViewUtils.applyWindowInsets(this.findViewById(R.id.fragment));
            initView();
            // Uses the user passed in MemberParameter. A null user shows the failure dialog, which
            // logs out, and finishes without a result.
            checkIfBindingUdnMember(loggedUser);
        } else {
            // 進入 Member Login 頁
            this.setContentView(R.layout.activity_member);
            ViewUtils.applyWindowInsets(this.findViewById(R.id.fragment));
            initView();
            // A recreated activity keeps its restored page.
            if (savedInstanceState == null) {
                // The first LoginFragment also goes onto the back stack through changePage.
                // backAction finishes the activity instead of popping it, so back never empties
                // the container.
                changePage(new LoginFragment());
            }
        }

        // The callback is created enabled, so every system back press goes to backAction. When
        // R.id.fragment holds no fragment, backAction does nothing and the press has no effect.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dispatchBack(MemberActivity.this);
            }
        });
    }

    /**
     * Static bridge that lets the anonymous back callback reach the private backAction of the
     * given activity.
     */
    static void dispatchBack(MemberActivity activity) {
        activity.backAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1100 is the request code used by startActivityForResult in changeToUdnLoginPage.
        if (requestCode == 1100) {
            AnalyticsTracker.INSTANCE.setScreen("會員/會員登入/udn會員登入");
            // 操作UDN內建之登入頁流程結束後
            if (data != null) {
                // 初始化登入結果livedata監聽
                initUdnLoginObserver();
                // UDN會員登入中
                showLoginStatusDialog(3, null);

                // 待後端回傳會員資料通知登入完成結果
                String memberJsonStr = data.getExtras().getString("memberDataJson");
                // If the member JSON extra is absent, no login or bind request is made and the
                // type 3 dialog stays up.
                if (memberJsonStr != null) {
                    // A null loggedUser means a fresh login keyed by the device id. Otherwise the
                    // returned member data is bound to loggedUser.
                    if (loggedUser == null) {
                        // 登入流程
                        memberViewModel.loginWithDeviceId(memberJsonStr, getFirebaseInstanceId());
                    }
                    else {
                        // 綁定流程
                        memberViewModel.loginWithMemberData(memberJsonStr, loggedUser);
                    }
                }
            } else {
                // Null data means the login list returned nothing. While binding, the user is
                // logged out and the activity closes with MEMBER_PAGE_LOGIN_CANCEL.
                if (loggedUser != null) {
                    // 綁定流程，先登出用戶帳號再結束
                    memberViewModel.logout();
                    closeActivity(true);
                }
                else {
                    //取得目前用戶資料進行登入成功狀態更新
                    if(memberViewModel.getCurrentUser() != null)
                        loginSuccess(memberViewModel.getCurrentUser());
                    // Finishes without setting a result here. If loginSuccess ran just before, its
                    // MEMBER_PAGE_LOGIN_SUCCESS result is the one kept.
                    closeActivity(false);
                }
            }
        }
    }

    /**
     * Both observers must be registered before the view model request in onActivityResult so that
     * its answer is caught. They are tied to this activity's lifecycle.
     */
    private void initUdnLoginObserver() {
        memberViewModel.getFailureResult().observe(this, new LiveEventObserver(result -> {
            // This stream carries the login outcome. first is a status code and second is the
            // user. -1 marks an error during the process. 200 shows the success dialog, whose
            // dismissal calls loginSuccess. 403 shows the device limit alert, and any other code
            // shows the system error alert.
            Pair<Integer, MemberUser> bindResult = (Pair<Integer, MemberUser>)result;
            // 後端回傳會員資料, 通知是否登入成功
            if (bindResult.getFirst() != -1) {
                // 將表示中的dialog關閉
                if (dialog != null)
                    dialog.dismiss();
                if (bindResult.getFirst() == 200)
                    showLoginStatusDialog(0, bindResult.getSecond());
                else if (bindResult.getFirst() == 403 )
                    showDeviceLimitAlert(bindResult.getSecond());
                else
                    showSystemErrorAlert();
            } else {
                // 登入過程發生錯誤
                showSystemErrorAlert();
            }
            // The Kotlin function type wrapped by LiveEventObserver needs a return value, so the
            // lambda returns null.
            return null;
        }));
        // This stream is used for the bind outcome. A code of 200 maps to status 12, which shows
        // the success texts, and any other code maps to 13.
        memberViewModel.getLoginResult().observe(this, new LiveEventObserver(bindStatus -> {
            Pair<Integer, MemberUser> bindResult = (Pair<Integer, MemberUser>) bindStatus;
            if (bindResult.getFirst() == 200) {
                showBindStatusAlert(12);
            } else {
                showBindStatusAlert(13);
            }
            return null;
        }));

    }

    /**
     * Needs a layout that contains R.id.toolbar. The toolbar's navigation click goes through the
     * back dispatcher, so it follows the same backAction rules as the system back key.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });

        if (getSupportActionBar() != null) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Passing null restores the theme's default up indicator. setNavigationIcon later
            // replaces it with the close or back drawable.
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle(R.string.member_name);
        }
    }

    /**
     * Acts on the fragment currently in R.id.fragment. On LoginFragment it finishes. On the phone,
     * country code and device list pages it resets the icon and title for the page underneath and
     * pops one entry. Any other fragment, ErrorFragment for example, only gets the back arrow and
     * stays.
     */
    private void backAction() {
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragment) != null) {
            if (this.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LoginFragment) {
                this.closeActivity(false);
            } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PhoneFragment) {
                // Going back to LoginFragment, so the close icon replaces the back arrow.
                setNavigationIcon(true);
                actionBar.setTitle(R.string.member_name);
                this.getSupportFragmentManager().popBackStack();
            } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PhoneCountryCodeFragment) {
                setNavigationIcon(false);
                // Going back to PhoneFragment, so the title returns to the phone page title while
                // the back arrow stays.
                actionBar.setTitle(R.string.member_phone_name);
                this.getSupportFragmentManager().popBackStack();
            } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof DeviceListFragment) {
                setNavigationIcon(false);
                actionBar.setTitle(R.string.member_name);
                this.getSupportFragmentManager().popBackStack();
            } else {
                setNavigationIcon(false);
            }
        }
    }

    // -------------------------
    //      Get / Set 參數
    // -------------------------
    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getPageTheme() {
        return pageTheme;
    }

    public String getApiEnvironment() {
        return apiEnvironment;
    }

    /**
     * Returns the deviceId taken from MemberParameter. Nothing is queried here.
     */
    public String getFirebaseInstanceId() {
        return deviceId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public MemberUser getLoggedUser() {
        return loggedUser;
    }

    public String getAuthType() {
        return authType;
    }

    /**
     * 取得 udnBindPeriod 開關
     **/
    public boolean getUdnBindPeriodSwitch(){
        return udnBindPeriodSwitch;
    }

    // 畫面導向
    public void changePage(Fragment fragment) {
        // The UDN_MAIN_PAGE path starts with no layout, so the first page shown there sets the
        // layout and toolbar lazily before the transaction needs the container.
        if (findViewById(R.id.fragment) == null) {
            this.setContentView(R.layout.activity_member);
            ViewUtils.applyWindowInsets(this.findViewById(R.id.fragment));
            initView();
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        // 關鍵的地方，在跳轉 Fragment 的時候，將現在的 Fragment 紀錄進入返回堆疊中
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        // 改變導覽列icon
        if (fragment instanceof PhoneFragment) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            actionBar.setTitle(R.string.member_phone_name);
            setNavigationIcon(false);
        } else if (fragment instanceof PhoneCountryCodeFragment) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            actionBar.setTitle(R.string.member_phone_country);
            setNavigationIcon(false);
        } else if (fragment instanceof DeviceListFragment) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            actionBar.setTitle(R.string.member_device_title);
            setNavigationIcon(false);
        } else if (fragment instanceof ErrorFragment) {
            // ErrorFragment hides the toolbar, so it has no navigation button. System back on it
            // only changes the icon, as backAction shows.
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    // 導向 UDN 自行登入方式
    public void changeToUdnLoginPage(boolean isBindJinFMSystem, String cookie) {
        // Any exception is only printed. No login list is started in that case, and on the
        // UDN_MAIN_PAGE path the activity then has no layout.
        try {
            AnalyticsTracker gaUtil = AnalyticsTracker.INSTANCE;
            // The current screen is cleared before the default screen is set and the ScreenView
            // event is logged.
            gaUtil.setScreen("");
            gaUtil.setDefaultScreen("會員/會員登入/udn會員登入");
            gaUtil.logBasic(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView), new GaCat(GaCat.AppSection.AppOther, GaCat.Event.MemberEvent.INSTANCE));

            String clientID;
            boolean isOfficial;
            // Only "Bundle_API_Test" selects the test client ID and isOfficial false. Every other
            // value, including the default "Bundle_API_Prod", selects production.
            if (apiEnvironment.equals("Bundle_API_Test")) {
                clientID = "TEST_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
                isOfficial = false;
            } else {
                clientID = "PROD_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
                isOfficial = true;
            }
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), MemberListActivity.class);
            Bundle extras = new Bundle();

            extras.putString("siteName", getResources().getString(R.string.app_id_for_sns_login));
            extras.putBoolean("isOfficial", isOfficial);
            extras.putString("googleClinetId", clientID);
            // line channel id
            extras.putString("channelId", getResources().getString(R.string.line_id));
            // Every call in this class passes false here and an empty cookie below.
            extras.putBoolean("GO_UDN_LOGIN_PAGE", isBindJinFMSystem);
            // 將 UDN 登入方式的 cookie 放入參數
            extras.putString("UDN_WEBLOGIN_COOKIE", cookie);
            intent.putExtras(extras);
            // The answer returns to onActivityResult with request code 1100.
            startActivityForResult(intent, 1100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 0 with a user shows style 0, and its dismissal calls loginSuccess. type 0 without a
     * user shows style 1. type 1 shows style 1 and logs out. type 3, used while a request runs, is
     * created with false. Any other type shows style 2.
     */
    public void showLoginStatusDialog(int type, MemberUser user) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        switch (type) {
            case 0:
                if (user != null) {
                    this.dialog = StatusDialog.newInstance(0, true);
                    // The success result is sent only when this dialog is dismissed, so the
                    // activity stays open while the dialog is up.
                    this.dialog.setOnDialogDismissListener(() -> {
                        this.loginSuccess(user);
                    });
                } else {
                    this.dialog = StatusDialog.newInstance(1, true);
                }
                break;
            case 1:
                this.dialog = StatusDialog.newInstance(1, true);
                memberViewModel.logout();
                break;
            case 3:
                this.dialog = StatusDialog.newInstance(3, false);
                break;
            default:
                this.dialog = StatusDialog.newInstance(2, true);
                break;
        }
        // The tag is the same on every call. The earlier dialog was already dismissed above.
        this.dialog.show(getSupportFragmentManager(), "login_dialog");
    }

    // -------------------------
    //  API 串接結束動作
    // -------------------------

    public void closeActivity(boolean isSaveStatus) {
        // true sets MEMBER_PAGE_LOGIN_CANCEL. false sets nothing here, so any result set just
        // before, by loginSuccess or bindSuccess, is what the caller receives.
        if (isSaveStatus) {
            this.setResult(PublicVariables.MEMBER_PAGE_LOGIN_CANCEL);
        }
        this.finish();
    }

    public void loginSuccess(MemberUser user) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("user_data", user);
        result.putExtras(data);
        // The caller reads the user back from the "user_data" extra.
        this.setResult(PublicVariables.MEMBER_PAGE_LOGIN_SUCCESS, result);
        this.closeActivity(false);
    }

    public void bindSuccess(MemberUser user) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("user_data", user);
        result.putExtras(data);
        // Result code 500 marks a finished bind and carries the user the same way loginSuccess
        // does.
        this.setResult(500, result);
        this.closeActivity(false);
    }

    /**
     * Logs out, then finishes with result code 800 and no data.
     */
    public void refuseBindUdnUser(){
        memberViewModel.logout();
        this.setResult(800);
        this.finish();
    }

    public void showSystemErrorAlert() {
        if (dialog != null) dialog.dismiss();
        MaterialAlertDialogBuilder builder = null;
        // Only "Bundle_Theme_Light" selects the light dialog style. Everything else gets the dark
        // one.
        if (pageTheme.equals("Bundle_Theme_Light"))
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DialogTheme));
        else
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DarkDialogTheme));
        builder.setTitle(getString(R.string.member_fail));
        builder.setMessage(getString(R.string.member_fail_msg));
        // This lambda's dialog parameter is the DialogInterface and shadows the StatusDialog
        // field. OK logs out and closes with the cancel result.
        builder.setPositiveButton(getString(R.string.member_device_msg_ok), (dialog, id) -> {
            memberViewModel.logout();
            this.closeActivity(true);
        });

        AlertDialog alertDialog = builder.create();
        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when it is shown.
        alertDialog.setOnShowListener(dialog -> {
            if (pageTheme.equals("Bundle_Theme_Light"))
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
            else
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
        });
        alertDialog.show();
    }

    public void showOriginUdnLoginAlert(String type, MemberUser memberUser) {
        // 登入中的 dialog 須擋掉
        if (dialog != null)
            dialog.dismiss();
        // Each of the two types picks a message for showAlertHint. Any other type only dismisses
        // the pending dialog.
        if (type.equals("NewUdnLogin")) {
            // 來自 new membership 時
            showAlertHint(memberUser, type, getString(R.string.member_old_body));
        } else if (type.equals("OriginUdnLogin")) {
            // 來自原有的udn登入方式
            showAlertHint(memberUser, type, getString(R.string.member_old_msg_body_2));
        }
    }

    public void showDeviceLimitAlert(MemberUser user) {
        if (dialog != null) dialog.dismiss();
        // Starts with the light dialog style and swaps to the dark one only when pageTheme is
        // "Bundle_Theme_Dark".
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DialogTheme));
        if (pageTheme.equals("Bundle_Theme_Dark")) {
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DarkDialogTheme));
        }

        builder.setTitle(R.string.member_device_dialog_title);
        builder.setMessage(R.string.member_device_dialog_message);
        // Deletes this device for the user, and the result continues in deleteDevice's listener.
        builder.setPositiveButton(R.string.member_device_dialog_delete, (dialog, id) -> {
            deleteDevice(MemberActivity.this, user);
        });
        builder.setNegativeButton(R.string.member_device_dialog_view, (dialog, id) -> {
            // Pushes the user into the view model before opening the device list for that user and
            // this deviceId.
            memberViewModel.notifyUserResult(user);
            changePage(DeviceListFragment.newInstanceFromMemberPage(pageTheme, getApiEnvironment(), user, deviceId));
        });
        // Dismissing by back or outside touch logs the user out.
        builder.setOnCancelListener(dialog -> memberViewModel.logout());
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> {
            if (pageTheme.equals("Bundle_Theme_Light")) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
            }
            else {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white, null));
            }
        });
        alertDialog.show();
    }

    public void showBindStatusAlert(int status) {
        MaterialAlertDialogBuilder builder = null;
        if (pageTheme.equals("Bundle_Theme_Light"))
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DialogTheme));
        else
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DarkDialogTheme));

        // 12 selects the success texts and any other status selects the failure texts. In both
        // cases OK reports the view model's current user through bindSuccess.
        builder.setTitle(status == 12 ? getString(R.string.bind_success_title) : getString(R.string.bind_fail_title));
        builder.setMessage(status == 12 ? getString(R.string.bind_success_body) : getString(R.string.bind_fail_body));

        builder.setPositiveButton(getString(R.string.member_device_msg_ok), (dialog, id) -> {
            bindSuccess(memberViewModel.getCurrentUser());
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> {
            if (pageTheme.equals("Bundle_Theme_Light"))
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
            else
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
        });
        alertDialog.show();
    }

    // -------------------------
    //   private functions
    // -------------------------

    private void deleteDevice(Context context, MemberUser user) {
        // Runs on the thread pool executor and passes the device model name with deviceId.
        // onTaskStart shows the type 3 dialog. A delete answering 200 rechecks binding with the
        // returned user. Any other code, or onFailed, shows the type 1 failure, which logs out.
        // The list and credential-expired callbacks do nothing.
        new DeviceAsyncTask(context, user, deviceId, Build.MODEL, getApiEnvironment())
            .setOnDeviceTaskListener(new DeviceAsyncTask.onDeviceTaskListener() {
                @Override
                public void onTaskStart() {
                    showLoginStatusDialog(3, null);
                }
                @Override
                public void onSuccess(int code, int taskType, ArrayList<DeviceObject> deviceList) { }
                @Override
                public void onDeleteSuccess(int code, int message, MemberUser memberUser) {
                    if (code == 200) {
                        checkIfBindingUdnMember(memberUser);
                    } else {
                        showLoginStatusDialog(1, null);
                    }
                }
                @Override
                public void onFailed(int responseCode) {
                    showLoginStatusDialog(1, null);
                }
                @Override
                public void onCredentialExpired() { }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkIfBindingUdnMember(MemberUser user) {
        /**
         * UDN 會員直接顯示登入完成；其他用戶呼叫 check api 確認綁定狀態
         * */
        if (user != null) {
            // A user whose getUdnTapFrom equals the UDN provider value goes straight to the
            // finished dialog with code 200, and no token check is made.
            if (Objects.equals(user.getUdnTapFrom(), SocialProvider.UDN.getValue())) {
                // UDN已登入用戶僅顯示登入成功即可
                showLoginFinishedDialog(200, user);
            }
            else{
                // Stored so that a later login list result runs the binding branch of
                // onActivityResult.
                loggedUser = user;
                //強制要再次check用戶身分狀態
                memberViewModel.getTokenResult().observe(this, new LiveEventObserver(t -> {
                    String checkBindTokenStatusCode = (String) t;

                    // The status arrives as a String. For example, "200" completes the login, and
                    // any other code, say "401", opens ErrorFragment with it.
                    if(checkBindTokenStatusCode.equals(String.valueOf(200))){
                        showLoginFinishedDialog(200, user);
                    }
                    else{
                        // 隱藏加載動畫
                        if (dialog != null) dialog.dismissAllowingStateLoss();
                        changePage(new ErrorFragment(checkBindTokenStatusCode));
                    }
                    return null;
                }));
                memberViewModel.requestToken(user);
            }
        }
        else {
            // Type 1 logs out. closeActivity(false) then finishes without setting a result.
            showLoginStatusDialog(1, null);
            this.closeActivity(false);
        }
    }

    /**
     * Every call shown passes 200. A null user returns without showing anything.
     */
    public void showLoginFinishedDialog(int code, MemberUser user) {
        if (user == null) {
            return;
        }

        // notifyUserResult below feeds the user back through getUserResult. The dialog is then
        // built from the emitted user rather than the argument.
        memberViewModel.getUserResult().observe(this, new LiveEventObserver(userResult -> {
            MemberUser resultUser = (MemberUser) userResult;
            if (code == 200) {
                showLoginStatusDialog(0, resultUser);
            } else {
                showLoginStatusDialog(1, null);
            }
            return null;
        }));
        memberViewModel.notifyUserResult(user);
    }

    /**
     * The positive button reopens the login list with no cookie, and cancelling logs out. Only
     * "NewUdnLogin" changes the button label.
     */
    private void showAlertHint(MemberUser user, String type, String msg) {
        MaterialAlertDialogBuilder builder = null;
        if (pageTheme.equals("Bundle_Theme_Light"))
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DialogTheme));
        else
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.DarkDialogTheme));
        builder.setTitle(getString(R.string.member_udn_login_title));
        builder.setMessage(msg);

        String btnString = getString(R.string.member_device_msg_ok);
        if (type.equals("NewUdnLogin"))
            btnString = getString(R.string.member_old_msg_action);

        builder.setPositiveButton(btnString, (dialog, id) -> {
            changeToUdnLoginPage(false, "");
        });

        builder.setOnCancelListener(dialog -> memberViewModel.logout());
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> {
            if (pageTheme.equals("Bundle_Theme_Light"))
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
            else
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
        });
        alertDialog.show();
    }

    private void setStyle(Bundle extras) {
        if (extras != null) {
            MemberParameter parameter = (MemberParameter) extras.getSerializable("MemberParameter");
            if (parameter != null) {
                // Set theme color
                setTheme(parameter.getPageTheme().equals("Bundle_Theme_Dark") ? R.style.LoginPageTheme_Dark : R.style.LoginPageTheme_Light);
                pageTheme = parameter.getPageTheme().equals("Bundle_Theme_Dark") ? "Bundle_Theme_Dark" : "Bundle_Theme_Light";
                // Set api environment (default: Bundle_API_Prod)
                apiEnvironment = parameter.getApiEnvironment().isEmpty() ? "Bundle_API_Prod" : parameter.getApiEnvironment();
                deviceId = parameter.getDeviceId();
                vendorId = parameter.getVendorId();
                // Set Main Page
                mainPage = parameter.getMainPage();
                // 取得 LoggedUser
                loggedUser = parameter.getLoggedUser();
                // 記錄是透過什麼動作進入 udn 登入
                authType = parameter.getAuthType();
                udnBindPeriodSwitch = parameter.getUdnBindPeriodSwitch();
                // 外部 sdk 的 analytics 參數記錄
                previousPage = parameter.getPreviousPage();
                // The screen the caller reports as previous is set before any screen view is
                // logged here.
                AnalyticsTracker.INSTANCE.setScreen(previousPage);
            }
        } else {
            // Without extras only the theme and environment get defaults. mainPage stays null and
            // leads to the login page branch.
            setTheme(R.style.LoginPageTheme_Light);
            pageTheme = "Bundle_Theme_Light";
            apiEnvironment = "Bundle_API_Prod";
        }
    }

    private void setNavigationIcon(boolean isClose) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme_name attribute of the active theme. The light theme uses the light
        // drawables, and every other theme uses the mipmap icons.
        getTheme().resolveAttribute(R.attr.theme_name, typedValue, true);
        if (typedValue.string.equals(getString(R.string.theme_name_light))) {
            // isClose true shows the close icon used on the root login page. false shows the back
            // arrow used on deeper pages.
            if (isClose) {
                toolbar.setNavigationIcon(R.drawable.icon_light_panel_close);
            } else {
                toolbar.setNavigationIcon(R.drawable.icon_back_light);
            }
        } else {
            if (isClose) {
                toolbar.setNavigationIcon(R.mipmap.icon_panelclose);
            } else {
                toolbar.setNavigationIcon(R.mipmap.icon_back);
            }
        }
    }
}
