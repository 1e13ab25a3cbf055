/*
 * Runs the member login screen: it reads the launch extras into fields, builds the view model,
 * then shows the member list fragment with a view-less Facebook login fragment beside it, and both
 * share one Facebook CallbackManager. Facebook, Google and Line logins each end in a background
 * check task keyed by a site id. On that check, return_code "000" leads to a view-model dialog,
 * "001" (with a member_list) leads to binding, and any other code shows the server's
 * return_message in an alert. Binding either runs directly for a single account or opens
 * FBCheckFragment, and its answers come back through callback(). callbackLoginType, set by the
 * fragment's listener or by the Google result, is read by every later dialog and save, and most
 * steps append a short code to the static PublicVariable.memberLoginLogString.
 */
package com.galmebex.tools.snslogin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.databinding.ActivityMemberListBinding;
import com.galmebex.tools.snslogin.member.WebMemberData;
import com.galmebex.tools.snslogin.retrofit.callback.MemberJsonResponseListener;
import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberChkEmailResultData;
import com.galmebex.tools.snslogin.retrofit.data.MemberRegBindResultData;
import com.galmebex.tools.snslogin.task.ActivateService;
import com.galmebex.tools.snslogin.task.GetFbLoginBinding;
import com.galmebex.tools.snslogin.task.GetFbLoginCheck;
import com.galmebex.tools.snslogin.task.GetGoogleLoginBinding;
import com.galmebex.tools.snslogin.task.GetGoogleLoginCheck;
import com.galmebex.tools.snslogin.task.GetLineLoginBinding;
import com.galmebex.tools.snslogin.task.GetLineLoginCheck;
import com.galmebex.tools.snslogin.utils.AlertDebugHelper;
import com.galmebex.tools.snslogin.utils.LogHelper;
import com.galmebex.tools.snslogin.utils.ScreenHelper;
import com.galmebex.tools.snslogin.view.callback.LoginStatusListener;
import com.galmebex.tools.snslogin.viewmodel.MemberListActViewModel;
import com.galmebex.tools.snslogin.viewmodel.MemberListFgViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FBCheckFragment.CallbackManager so that FBCheckFragment can hand binding answers to
 * callback(), the same method Binding's tasks call. It also supplies the layout and startup steps
 * through the base class's hooks.
 */
public class MemberListActivity extends BaseBindActivity<ActivityMemberListBinding> implements FBCheckFragment.CallbackManager{

    /**
     * The support fragment manager that toFragment and handleUdnNativeMemberFragment use to swap
     * fragments in member_list_fragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Facebook SDK callback manager, created once in init and shared by both fragments built in
     * initFragment. onActivityResult forwards every result to it so the SDK can finish its own
     * login flow.
     */
    private CallbackManager callbackManager;
    /**
     * Public extra keys for callers. init reads IS_TABLE_OVER_TYPE and APP_ICON_RID through these
     * constants, and reads "closeAutoLoginDialog" by the same literal that CLOSE_AUTO_LOGIN_DIALOG
     * holds.
     */
    public static final String MEMBER_DATA_JSON = "memberDataJson";
    public static final String MEMBER_DATA_STATUS = "memberDataStatus";
    public static final String CLOSE_AUTO_LOGIN_DIALOG = "closeAutoLoginDialog";
    public static final String IS_TABLE_OVER_TYPE = "isTableOverType";
    public static final String APP_ICON_RID = "appIconRid";
    private MemberListActViewModel viewModel;
    /**
     * Full-screen overlay looked up in init. It stays null if the lookup throws, which is why
     * showLoading and hideLoading check for null.
     */
    private View loading_overlay;
    /**
     * Set only when the extra is present; otherwise ScreenHelper gets its single-argument form and
     * this stays 0.
     */
    private int isTableOverType;
    private int appIconRid;
    /**
     * onActivityResult treats request code 1 as a Google sign-in result, so whatever starts the
     * sign-in intent must use this same code.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;
    private Gson gson;
    private static final String TAG = "MemberListActivity";
    /**
     * Held in a field so the check task's listener can read the Google id token again when the
     * server answers "001". It is reset to null at the start of each Google result.
     */
    private SignInCredential credential;
    /**
     * These start as empty strings, but init overwrites siteName and the four after it with
     * getString without a containsKey check, so a missing extra leaves null. siteName is later
     * compared with equals in many places, so the caller must supply it.
     */
    private String siteName = "";
    private String pageView = "";
    private String GA_TrackerID = "";
    private String subcategoryid = "";
    private String articleid = "";
    /**
     * These defaults apply when their extras are absent; all four are passed unchanged to
     * MemberListFragment.
     */
    private boolean GO_UDN_LOGIN_PAGE = false;
    private String UDN_LOGIN_EMAIL = "";
    private String UDN_LOGIN_PHONE = "";
    private String UDN_LOGIN_COOKIE = "";
    /**
     * Defaults to true. The extra, when given, sets both this field and the static
     * PublicVariable.isOfficial, and this value goes into every view-model request made here.
     */
    private boolean isOfficial = true;
    /**
     * When the extra is given, it switches AlertDebugHelper into test mode. In that mode each
     * intermediate result is shown in a debug alert, and the flow continues only from the alert's
     * positive button.
     */
    private boolean alertDebugTest = false;
    private String googleClinetId = "";
    private String lineChannelId = "";
    /**
     * 0 means no color, so init applies the color only when it is nonzero.
     */
    private int browser_color = 0;
    /**
     * Passed to view-model dialogs as their close flag. showDialog forces it to true for the four
     * site names it lists, and that value then sticks for later FbCheck and lineCheck dialogs.
     */
    private boolean closeAutoLoginDialog = true;
    /**
     * The login type in progress, using the LOGIN_TYPE constants of MemberListFgViewModel. It is
     * set by the listener's from() or to LOGIN_TYPE_GOOGLE in onActivityResult, and read by
     * onLoginResult and by every view-model call.
     */
    private int callbackLoginType;
    /**
     * Native login switches; each defaults to true and is passed only to MemberListFragment.
     */
    private boolean isNativeFBEnable = true;
    private boolean isNativeGoogleEnable = true;
    private boolean isNativeLineEnable = true;
    /**
     * Passed unchanged to MemberListFragment, and stays empty when its extra is absent.
     */
    private String memberLoginUrlValue = "";
    /**
     * Email taken from the last onLoginResult. checkEmailSuccess uses it for the register-and-bind
     * request when the check returns "001".
     */
    private String userEmail;

    /**
     * Result type of checkFormat. INVALID also covers input that makes the match throw, such as
     * null.
     */
    public enum InputType {
        PHONE,    //手機
        EMAIL,    //電子郵件
        INVALID   //無效輸入
    }

    public enum VerifyType {
        RESET_PASSWORD_EMAIL,    //重設密碼電子郵件
        RESET_PASSWORD_PHONE,    //重設密碼簡訊
        ACTIVATION_EMAIL         //啟用帳號電子郵件
    }

    /**
     * The base class binds this layout. init and the fragment transactions look up loading_overlay
     * and member_list_fragment in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_list;
    }

    /**
     * Order matters here. init fills the fields and creates the callback manager, initDataBinding
     * builds the view model from siteName, and initFragment hands those fields and that manager to
     * the fragments.
     */
    @Override
    protected void initAct() {
        init();
        initDataBinding();
        initFragment();
        initHandler();
    }

    /**
     * Copies the launch extras into fields and statics. Optional keys are read only when present,
     * so their field defaults survive otherwise.
     */
    private void init() {
        fragmentManager = getSupportFragmentManager();
        gson = new Gson();
        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw, so the launcher must always pass a bundle.
        Bundle intent = getIntent().getExtras();

        // With the extra, the given table type is applied; without it, ScreenHelper picks its own
        // default.
        if (intent.containsKey(IS_TABLE_OVER_TYPE)){
            isTableOverType = intent.getInt(IS_TABLE_OVER_TYPE);
            ScreenHelper.initTableStatus(this, isTableOverType);
        } else {
            ScreenHelper.initTableStatus(this);
        }

        // Created before initFragment runs, because both fragments receive this same instance.
        callbackManager = CallbackManager.Factory.create();

        siteName = intent.getString("siteName");
        pageView = intent.getString("pageView");
        GA_TrackerID = intent.getString("GA_TrackerID");
        subcategoryid = intent.getString("subcategoryid");
        articleid = intent.getString("articleid");
        if(intent.containsKey("GO_UDN_LOGIN_PAGE")){
            GO_UDN_LOGIN_PAGE = intent.getBoolean("GO_UDN_LOGIN_PAGE");
        }
        if(intent.containsKey("UDN_WEBLOGIN_EMAIL")){
            UDN_LOGIN_EMAIL = intent.getString("UDN_WEBLOGIN_EMAIL");
        }
        if(intent.containsKey("UDN_WEBLOGIN_PHONE")){
            UDN_LOGIN_PHONE = intent.getString("UDN_WEBLOGIN_PHONE");
        }
        if(intent.containsKey("UDN_WEBLOGIN_COOKIE")){
            UDN_LOGIN_COOKIE = intent.getString("UDN_WEBLOGIN_COOKIE");
        }
        // Written to both the field and a static, so code outside this activity sees the same
        // flag.
        if(intent.containsKey("isOfficial")){
            isOfficial = intent.getBoolean("isOfficial");
            PublicVariable.isOfficial = intent.getBoolean("isOfficial");
        }
        if(intent.containsKey("googleClinetId")) {
            googleClinetId = intent.getString("googleClinetId");
        }
        // getString can return null when the key exists but maps to null; that case is logged and
        // turned into "".
        if(intent.containsKey("channelId")) {
            lineChannelId = intent.getString("channelId");
            if (lineChannelId == null) {
                Misc.logE("MemberListActivity.init(): lineChannelId == null");
                lineChannelId = "";
            }
        }
        if(intent.containsKey("isNativeFBEnable")) {
            isNativeFBEnable = intent.getBoolean("isNativeFBEnable");
        }
        if(intent.containsKey("isNativeGoogleEnable")) {
            isNativeGoogleEnable = intent.getBoolean("isNativeGoogleEnable");
        }
        if(intent.containsKey("isNativeLineEnable")) {
            isNativeLineEnable = intent.getBoolean("isNativeLineEnable");
        }
        if(intent.containsKey("memberLoginUrlValue")) {
            memberLoginUrlValue = intent.getString("memberLoginUrlValue");
        }
        Log.d(TAG, "init: siteName: " + siteName + ", isOfficial: " + isOfficial);

        if(intent.containsKey("browser_color")) {
            browser_color = intent.getInt("browser_color");
            if (browser_color != 0) {
                ScreenHelper.setBrowserColor(this, browser_color);
            }
        }

        if(intent.containsKey("closeAutoLoginDialog")){
            closeAutoLoginDialog = intent.getBoolean("closeAutoLoginDialog");
        }

        // Sets the global test flag that every AlertDebugHelper.isIsTest check below reads.
        if(intent.containsKey("alertDebugTest")){
            alertDebugTest = intent.getBoolean("alertDebugTest");
            AlertDebugHelper.setIsTest(alertDebugTest);
        }

        // Bundle.getInt yields 0 when the key is absent, so a missing icon reaches the fragment as
        // 0.
        appIconRid = intent.getInt(APP_ICON_RID);

        // Any failure here is printed and leaves loading_overlay null instead of stopping startup.
        try {
            loading_overlay = findViewById(R.id.loading_overlay);
            // swallow clicks so views underneath the overlay cannot be touched
            loading_overlay.setOnClickListener((view -> {}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after init, since the view model is keyed by siteName.
     */
    private void initDataBinding() {
        viewModel = new MemberListActViewModel(siteName);
        mBinding.setVm(viewModel);
    }

    /**
     * Puts MemberListFragment in the container, configured from the fields init filled, and adds
     * FBLoginFragment as a view-less companion that shares callbackManager. The listener below
     * routes each login result from the list fragment into this activity's checks and dialogs.
     */
    public void initFragment(){
        toFragment(
                MemberListFragment
                        .newInstance(callbackManager, siteName , pageView, GA_TrackerID, subcategoryid, articleid, googleClinetId, lineChannelId)
                        .setAppIcon(appIconRid)
                        .setMemberIsOfficial(isOfficial)
                        .setNativeFBEnable(isNativeFBEnable)
                        .setNativeGoogleEnable(isNativeGoogleEnable)
                        .setNativeLineEnable(isNativeLineEnable)
                        .setMemberLoginUrlValue(memberLoginUrlValue)
                        .setGO_UDN_LOGIN_PAGE(GO_UDN_LOGIN_PAGE)
                        .setUDN_LOGIN_EMAIL(UDN_LOGIN_EMAIL)
                        .setUDN_LOGIN_PHONE(UDN_LOGIN_PHONE)
                        .setUDN_LOGIN_COOKIE(UDN_LOGIN_COOKIE)
                        .setLoginListener(new LoginStatusListener() {
                            // The fragment calls this to say which login type is under way. The
                            // stored value picks branches in onLoginResult and is passed to every
                            // view-model dialog.
                            @Override
                            public void from(int callbackType) {
                                callbackLoginType = callbackType;
                            }

                            // Appends "63," to the log trail, then sends the Line token to
                            // lineCheck with the site id from decideSiteId.
                            @Override
                            public void onLoginLineSuccess(String token) {
                                // Logs only whether a token is present, never the token itself.
                                Misc.logD("checkLine LoginStatusListener.onLoginLineSuccess(): token = " + (token == null || token.isEmpty() ? "empty" : "present"));

                                try {
                                    Log.d(TAG, "checkLine jingmin Facebook login 6-3. onLoginLineSuccess 這是 Line 登入");
                                    String value = PublicVariable.memberLoginLogString;
                                    value += "63,";
                                    PublicVariable.memberLoginLogString = value;
                                } catch (Exception e){
                                    Misc.logE("checkLine LoginStatusListener.onLoginLineSuccess(): e = " + e);
                                }

                                lineCheck(token, decideSiteId(MemberListActivity.this.siteName));
                            }

                            // Receives a native login result as JSON and hands it to
                            // onLoginResult. In test mode the JSON is shown first and
                            // onLoginResult waits for the positive button; outside test mode "61,"
                            // is appended to the log trail before the call.
                            @Override
                            public void onLoginSuccess(String result) {
                                if (AlertDebugHelper.isIsTest()){
                                    AlertDebugHelper.show(MemberListActivity.this, MemberListActivity.this, "FBLogin", result, new AlertDebugHelper.CallBack() {
                                        @Override
                                        public void onPositiveClick() {
                                            onLoginResult(result);
                                        }
                                    });
                                } else {
                                    try {
                                        Log.d(TAG, "jingmin Facebook login 6-1. onLoginFBSuccess onLoginSuccess native 登入成功，這裡應該是一般 udn 登入的路線");
                                        String value = PublicVariable.memberLoginLogString;
                                        value += "61,";
                                        PublicVariable.memberLoginLogString = value;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onLoginResult(result);
                                }
                            }

                            // Maps siteName to a site id the same way decideSiteId does, appends
                            // "62," and starts the Facebook check with the token.
                            @Override
                            public void onLoginFBSuccess(String token) {
                                // Only the name checked second changes the default to "23"; every
                                // other branch, and any unlisted name, keeps "2".
                                String site_id = "2";
                                String siteName = MemberListActivity.this.siteName;
                                if (siteName.equals("app_udnnews")) {
                                    site_id = "2";
                                } else if (siteName.equals("app_money_edn")) {
                                    site_id = "23";
                                } else if(siteName.equals("app_ccstore")
                                        || siteName.equals("DCStore")
                                        || siteName.equals("app_reading")) {
                                    site_id = "2";
                                } else if(siteName.equals("app_jinfm")) {
                                    site_id = "2";
                                }

                                try {
                                    Log.d(TAG, "jingmin Facebook login 6-2. onLoginFBSuccess site_id 監聽到 fb 回來了 site_id: " + site_id);
                                    String value = PublicVariable.memberLoginLogString;
                                    value += "62,";
                                    PublicVariable.memberLoginLogString = value;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                FbCheck(token, site_id);
                            }

                            // Appends "64," to the trail and reports the failure through
                            // onLoginResultFailed. This happens directly, or in test mode after
                            // the debug alert's positive button.
                            @Override
                            public void onLoginFailed(String status) {
                                try {
                                    Log.d(TAG, "jingmin Facebook login 6-4. onLoginFailed 監聽到登入失敗，不一定是 FB，如果前面 5-3 有新增 callback 的話，應該會來到這裡");
                                    String value = PublicVariable.memberLoginLogString;
                                    value += "64,";
                                    PublicVariable.memberLoginLogString = value;
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                try {
                                    if (AlertDebugHelper.isIsTest()){
                                        AlertDebugHelper.show(MemberListActivity.this, MemberListActivity.this, "FBLogin Error", status, new AlertDebugHelper.CallBack() {
                                            @Override
                                            public void onPositiveClick() {
                                                onLoginResultFailed("failed: " + status);
                                            }
                                        });

                                    } else {
                                        onLoginResultFailed("failed: " + status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }),
                FBLoginFragment.newInstance(callbackManager)
        );

    }

    /**
     * Every result goes to the Facebook callback manager first, whatever its request code. Only
     * REQUEST_CODE_GOOGLE_SIGN_IN then goes on to start the Google server check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Misc.dProcD("================================================");
        Misc.dProcD("MemberListActivity.onActivityResult(): requestCode = " + requestCode);
        Misc.dProcD("MemberListActivity.onActivityResult(): resultCode = " + resultCode);
        Misc.dProcD("MemberListActivity.onActivityResult(): siteName = " + siteName);
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            Misc.dProcD("MemberListActivity.onActivityResult(): requestCode == REQUEST_CODE_GOOGLE_SIGN_IN");

            // Uses Misc.decideSiteId here, not this class's private decideSiteId.
            String site_id = Misc.decideSiteId(siteName);

            credential = null;
            try {
                // Set before the check starts, so the dialogs and saves triggered by its answer
                // use the Google login type.
                callbackLoginType = MemberListFgViewModel.LOGIN_TYPE_GOOGLE;
                // getSignInCredentialFromIntent throws ApiException when the intent holds no
                // credential, for example after the user cancels. The catch below only logs that
                // case, and no check is started.
                credential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
                GetGoogleLoginCheck getGoogleLoginCheck = new GetGoogleLoginCheck(credential.getGoogleIdToken(), site_id, siteName);
                getGoogleLoginCheck.setOnDataReceiveListener(new GetGoogleLoginCheck.OnMemberCheckListener() {
                    // A failed check is only logged; the user sees no dialog.
                    @Override
                    public void onReceiveFailed(String errorMsg) {
                        Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onReceiveSuccess(JSONObject jsonObject) {
                        Misc.dProcD("================================================");
                        Misc.dProcD("OnMemberCheckListener.onReceiveSuccess(): jsonObject = " + jsonObject);
                        // A null answer, or one without return_code, ends the flow without any
                        // message.
                        if (jsonObject != null && jsonObject.has("return_code")) {
                            try {
                                Misc.dProcD("OnMemberCheckListener.onReceiveSuccess(): return_code = " + jsonObject.getString("return_code"));
                                // On "000", member data is saved from the answer first. The dialog
                                // is then shown with status "200" and the close flag fixed at true
                                // rather than closeAutoLoginDialog.
                                if (jsonObject.getString("return_code").equals("000")) {
                                    //先setMember再分別parse json
                                    setMemberData(jsonObject);

                                    // 顯示登入狀態提示
                                    viewModel.showDialog(MemberListActivity.this, "200", jsonObject.toString(), true, callbackLoginType);

                                } else if (jsonObject.getString("return_code").equals("001")) {
                                    // "001" comes with a member_list. fbFragment decides whether
                                    // to bind directly or ask the user, and the Google id token
                                    // travels in the googleIdToken slot.
                                    JSONArray memberList = jsonObject.getJSONArray("member_list");

                                    fbFragment(jsonObject.toString(), memberList, "google", credential.getGoogleIdToken(), "");
                                } else {
                                    // Any other code shows the server's return_message in a
                                    // non-cancelable alert. It is posted to the UI thread so the
                                    // dialog is built on the main thread, whichever thread runs
                                    // the listener.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // 確認(登入失敗)
                                                new AlertDialog.Builder(MemberListActivity.this)
                                                        .setTitle(R.string.member_udn_login_dialog_title)
                                                        .setMessage(jsonObject.getString("return_message"))
                                                        .setCancelable(false)
                                                        .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                Misc.logE("OnMemberCheckListener.onReceiveSuccess(): e = " + e);
                            }
                        }
                    }
                });
                // Runs on the shared thread pool rather than AsyncTask's default serial executor,
                // so it does not queue behind other serial tasks.
                getGoogleLoginCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (ApiException e) {
                Misc.logE("MemberListActivity.onActivityResult(): e = " + e);
            }
        }
    }

    /**
     * Returns "2" for every name except the one checked second, which gives "23". For example, an
     * unlisted name skips every branch and returns the default "2". A null name throws on the
     * first equals.
     */
    private String decideSiteId(String siteName) {
        String site_id = "2";
        if (siteName.equals("app_udnnews")) {
            site_id = "2";
        } else if (siteName.equals("app_money_edn")) {
            site_id = "23";
        } else if(siteName.equals("app_ccstore")
                || siteName.equals("DCStore")
                || siteName.equals("app_reading")) {
            site_id = "2";
        } else if(siteName.equals("app_jinfm")) {
            site_id = "2";
        }
        return site_id;
    }

    /**
     * Asks the server whether the Line token maps to a member for site_id. The answer is handled
     * like the Google check, except that "000" saves no member data here and uses
     * closeAutoLoginDialog as the close flag.
     */
    public void lineCheck(String token, String site_id) {
        GetLineLoginCheck getLineLoginCheck = new GetLineLoginCheck(token,site_id,siteName);
        getLineLoginCheck.setOnDataReceiveListener(new GetLineLoginCheck.OnMemberCheckListener() {
            @Override
            public void onReceiveFailed(String errorMsg) {
                Misc.logE("checkLine OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
            }

            @Override
            public void onReceiveSuccess(JSONObject jsonObject) {
                Misc.logD("checkLine OnMemberCheckListener.onReceiveSuccess(): jsonObject = " + jsonObject);
                // Answers without return_code are only logged, with no dialog.
                if (jsonObject.has("return_code")) {
                    try {
                        switch (jsonObject.getString("return_code")) {
                            case "000": {
                                viewModel.showDialog(MemberListActivity.this, "200", jsonObject.toString(), closeAutoLoginDialog, callbackLoginType);
                                break;
                            }

                            case "001":
                                JSONArray jsonArray = jsonObject.getJSONArray("member_list");
                                // The Line token travels in the fbAccessToken slot, which is the
                                // slot Binding's "line" branch reads.
                                fbFragment(jsonObject.toString(), jsonArray, "line", "", token);
                                break;
                            // Any other code shows return_message in an alert on the UI thread; if
                            // return_message is missing, that is caught and logged.
                            default: {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 確認(登入失敗)
                                            new AlertDialog.Builder(MemberListActivity.this)
                                                    .setTitle(R.string.member_udn_login_dialog_title)
                                                    .setMessage(jsonObject.getString("return_message"))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Misc.logE("checkLine OnMemberCheckListener.onReceiveSuccess().run(): e = " + e);
                                        }

                                    }
                                });
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Misc.logE("checkLine OnMemberCheckListener.onReceiveSuccess(): e = " + e);
                    }
                } else {
                    Misc.logE("checkLine OnMemberCheckListener.onReceiveSuccess(): !jsonObject.has(return_code)");
                    Misc.logE("checkLine OnMemberCheckListener.onReceiveSuccess(): jsonObject = " + jsonObject);
                }
            }
        });
        getLineLoginCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds at once only when the server listed exactly one account and the site needs no password
     * binding. Zero or several accounts, or a site that needs a password, open FBCheckFragment
     * with the full answer instead. For example, a member_list of length 1 with needPasswdBinding
     * false goes to Binding, while a length of 2 goes to the fragment. from names the source
     * ("fb", "line" or "google") and decides which token slot Binding reads.
     */
    public void fbFragment(String json, JSONArray member_list, String from, String googleIdToken, String fbAccessToken) {
        Misc.dProcD("================================================");
        Misc.dProcD("MemberListActivity.fbFragment(): siteName = " + siteName);
        Misc.dProcD("MemberListActivity.fbFragment(): member_list = " + member_list);

        boolean isNeedPasswdBinding = Misc.needPasswdBinding(siteName);

        if (1 == member_list.length() && (false == isNeedPasswdBinding)) {
            Binding(siteName, member_list, from, googleIdToken, fbAccessToken);
        } else {
            toFragment(FBCheckFragment.newInstance(siteName,json, member_list, from, googleIdToken, fbAccessToken));
        }
    }

    /**
     * Builds member data from a "000" Google answer and saves it through the view model before
     * returning it. "cookies" is read twice, once as a whole string and once for its um2 field, so
     * it must be a JSON object. A missing key throws JSONException, which is printed; the save is
     * then skipped and a partly filled object is returned.
     */
    public WebMemberData setMemberData(JSONObject jsonObject) {
        WebMemberData memberData = new WebMemberData();
        try {
            memberData.setEmail(jsonObject.getString("email"));
            memberData.setCookies(jsonObject.getString("cookies"));
            memberData.setAccount(jsonObject.getString("account"));
            memberData.setUm2(jsonObject.getJSONObject("cookies").getString("um2"));
            memberData.setTokenBusiness(jsonObject.getString("token_for_business"));
            viewModel.saveMemberData(this, memberData, true, callbackLoginType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberData;
    }

    /**
     * Leaves the decision to the view model: the status and JSON go straight to its dialog with
     * the close flag true, and nothing is saved.
     */
    private void onlyIntentResult(String status, String json){
        // 僅登入，動作給外部自行判斷
        viewModel.showDialog(this, status, json, true, callbackLoginType);
    }

    /**
     * Appends "641," to the trail and sends the failure to showDialog with an empty JSON. For the
     * four site names that showDialog lists, that empty JSON leads to FbCheck with an empty token
     * rather than a dialog.
     */
    private void onLoginResultFailed(String status) {
        try {
            Log.d(TAG, "jingmin Facebook login 6-4-1. onLoginResultFailed 監聽到登入失敗，可能是其他登入方式的失敗，或 FB 綁定失敗，status: " + status);
            String value = PublicVariable.memberLoginLogString;
            value += "641,";
            PublicVariable.memberLoginLogString = value;
        } catch (Exception e){
            e.printStackTrace();
        }
        LogHelper.d(TAG, "onLoginResultFailed status: " + status);
        showDialog("failed: " + status, "");
    }

    /**
     * Sends a register-and-bind request with type "F". Exceptions thrown while starting the
     * request are caught and logged, and the failure callback does nothing.
     */
    private void regestAndBinding(String email, String json) {
        try {
            viewModel.loadMemberRegBind(getApplicationContext(), email, isOfficial, "F", json, new MemberJsonResponseListener() {
                @Override
                public void onLoginSuccess(String result) {
                    MemberRegBindResultData data = gson.fromJson(result, MemberRegBindResultData.class);
                    String json = gson.toJson(data);
                }

                @Override
                public void onLoginFailed(String errStatus) {

                }
            });
        } catch (Exception e) {
            LogHelper.d(TAG, "regestAndBinding error: " + e.getMessage());
        }
    }

    /**
     * Registers, binds and logs in with the Facebook data. A success string containing the
     * "MemberRegErrorData:" marker is an error payload: the marker is stripped and the rest goes
     * to the register-bind status dialog. Any other success string is treated as login JSON for
     * onLoginResult. Failures, including exceptions thrown when the request starts, go to
     * onLoginResultFailed, and in test mode each case waits for the debug alert's positive button.
     */
    private void regestBindAndFBLogin(Activity activity, Context context, String email, String json, FBLoginResultData data) {
        try {
            viewModel.loadRegBindAndFBLogin(getApplicationContext(), email, json, isOfficial, "F", data, new MemberJsonResponseListener() {

                @Override
                public void onLoginSuccess(String result) {
                    if (result.contains("MemberRegErrorData:")){
                        if (AlertDebugHelper.isIsTest()){
                            AlertDebugHelper.show(activity, context, "MemberRegBind not 200", result.replace("MemberRegErrorData:", ""), new AlertDebugHelper.CallBack() {
                                @Override
                                public void onPositiveClick() {
                                    String restoreData = result.replace("MemberRegErrorData:", "");
                                    viewModel.showRegBindStatusDialog(MemberListActivity.this, MemberListActivity.this, restoreData);
                                }
                            });
                        } else {
                            String restoreData = result.replace("MemberRegErrorData:","");
                            viewModel.showRegBindStatusDialog(MemberListActivity.this, MemberListActivity.this, restoreData);
                        }
                    } else {
                        if (AlertDebugHelper.isIsTest()){
                            AlertDebugHelper.show(activity, context, "MemberRegBind Success to FbLogin", result, new AlertDebugHelper.CallBack() {
                                @Override
                                public void onPositiveClick() {
                                    onLoginResult(result);
                                }
                            });
                        } else {
                            onLoginResult(result);
                        }
                    }
                }

                @Override
                public void onLoginFailed(String errStatus) {
                    if (AlertDebugHelper.isIsTest()){
                        AlertDebugHelper.show(activity, context, "MemberRegBind And FbLogin Error", errStatus, new AlertDebugHelper.CallBack() {
                            @Override
                            public void onPositiveClick() {
                                onLoginResultFailed("failed: " + errStatus);
                            }
                        });
                    } else {
                        onLoginResultFailed("failed: " + errStatus);
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.d(TAG, "regestBindAndFBLogin error: " + e.getMessage());
            onLoginResultFailed("failed: " + e.getMessage());
        }
    }

    /**
     * Checks the Facebook account's email with the server. A failure shows a view-model dialog
     * with fixed text and the close flag false. A success goes to checkEmailSuccess, after the
     * debug alert in test mode.
     */
    private void checkEmail(String status, FBLoginResultData fBLoginData) {
        LogHelper.d(TAG, "jinfm checkEmail 沒人呼叫這段 code");
        try {

            viewModel.loadCheckEmail(getApplicationContext(), status, isOfficial, fBLoginData, new MemberJsonResponseListener() {
                @Override
                public void onLoginFailed(String error) {
                    if (AlertDebugHelper.isIsTest()){
                        AlertDebugHelper.show(MemberListActivity.this, MemberListActivity.this, "CheckEmail Error", error, new AlertDebugHelper.CallBack() {
                            @Override
                            public void onPositiveClick() {
                                viewModel.showDialog(MemberListActivity.this, "error status", "error message", false, callbackLoginType);
                            }
                        });
                    } else {
                        viewModel.showDialog(MemberListActivity.this, "error status", "error message", false, callbackLoginType);
                    }
                }

                @Override
                public void onLoginSuccess(String result) {
                    if (AlertDebugHelper.isIsTest()){
                        AlertDebugHelper.show(MemberListActivity.this, MemberListActivity.this, "CheckEmail", result, new AlertDebugHelper.CallBack() {
                            @Override
                            public void onPositiveClick() {
                                checkEmailSuccess(fBLoginData, result);
                            }
                        });
                    } else {
                        checkEmailSuccess(fBLoginData, result);
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.d(TAG, "checkEmail error: " + e.getMessage());
        }
    }

    /**
     * Status "200" opens MemberBindingFragment with the check result and the Facebook data, both
     * serialized by Gson. "001" starts register-and-bind using userEmail from the last
     * onLoginResult, and any other status does nothing.
     */
    private void checkEmailSuccess(FBLoginResultData fBLoginData, String result) {
        LogHelper.d(TAG, "jinfm checkEmail 沒人呼叫這段 code");
        MemberChkEmailResultData data = gson.fromJson(result, MemberChkEmailResultData.class);
        String status = data.getStatus();
        if (status.equals("200")) {
            String json = gson.toJson(data);
            String fbData = gson.toJson(fBLoginData);
            toFragment(MemberBindingFragment.newInstance(siteName, isOfficial, fbData, json));
        } else if (status.equals("001")) {
            Log.d(TAG, "onLoginSuccess: openId: " + fBLoginData.getUid());
            regestBindAndFBLogin(this, this, userEmail, siteName, fBLoginData);
        }
    }

    /**
     * Parses a native login result, keeps its email in userEmail, and chooses the dialog path from
     * callbackLoginType and the status.
     */
    public void onLoginResult(String json) {
        LogHelper.d(TAG, "onLoginResult json: " + json);

        try {
            Log.d(TAG, "jingmin Facebook login 6-1-1. onLoginResult native 登入流程回傳成功，但裡面的註解不太對，新版 FB 登入不應該看到這個 LOG");
            String value = PublicVariable.memberLoginLogString;
            value += "611,";
            PublicVariable.memberLoginLogString = value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parsed result must carry a status, because it is compared with equals below.
        FBLoginResultData fBLoginData = new Gson().fromJson(json, FBLoginResultData.class);

        userEmail = fBLoginData.getEmail();

        // For login types LOGIN_TYPE_UDN and LOGIN_TYPE_GOOGLE the result only goes to the view model with its status, and
        // nothing is saved here. Otherwise status "200" saves the member data before the dialog,
        // and LOGIN_TYPE_FB also marks that data as coming from Facebook.
        if (callbackLoginType == MemberListFgViewModel.LOGIN_TYPE_UDN ||
                callbackLoginType == MemberListFgViewModel.LOGIN_TYPE_GOOGLE){
            onlyIntentResult(fBLoginData.getStatus(), json);
        } else if (fBLoginData.getStatus().equals("200")){
            WebMemberData webMemberData = FBLoginResultData.parseForWebMemberData(fBLoginData);
            if (callbackLoginType == MemberListFgViewModel.LOGIN_TYPE_FB){
                webMemberData.setFrom(WebMemberData.WebMemberFrom.FB);
            }
            // Saved with the flag false, unlike the true that setMemberData passes. The save
            // happens before showDialog, so the data is stored even when showDialog turns into a
            // fresh FbCheck.
            saveData(webMemberData);
            showDialog(fBLoginData.getStatus(), json);

        } else if (fBLoginData.getStatus().equals("003")){
            showDialog(fBLoginData.getStatus(), json);
        } else {
            showDialog(fBLoginData.getStatus(), json);
        }
    }

    private void saveData(WebMemberData webMemberData) {
        viewModel.saveMemberData(this, webMemberData, false, callbackLoginType);
    }

    /**
     * Sends the binding request for the first account in member_list only, using its email and
     * cas_id; any other entries are ignored. "fb" and "line" both take the token from
     * fbAccessToken, while any other from value takes the Google branch with googleIdToken. Every
     * answer goes to callback() and failures are only logged. An empty list or a missing field
     * throws JSONException before any request starts.
     */
    public void Binding(String siteName, JSONArray member_list, String from, String googleIdToken, String fbAccessToken) {
        Misc.dProcD("================================================");
        Misc.dProcD("MemberListActivity.Binding(): siteName = " + siteName);
        Misc.dProcD("MemberListActivity.Binding(): from = " + from);

        try {
            String site_id = Misc.decideSiteId(siteName);
            if (from.equals("fb")) {
                GetFbLoginBinding getFbLoginBinding = new GetFbLoginBinding(fbAccessToken,
                        site_id,
                        "",
                        member_list.getJSONObject(0).getString("email"),
                        member_list.getJSONObject(0).getString("cas_id"),
                        siteName);
                getFbLoginBinding.setOnDataReceiveListener(new GetFbLoginBinding.OnMemberCheckListener() {
                    @Override
                    public void onReceiveFailed(String errorMsg) {
                        Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onReceiveSuccess(JSONObject jsonObject) {
                        MemberListActivity.this.callback(jsonObject.toString());
                    }
                });
                getFbLoginBinding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (from.equals("line")) {
                GetLineLoginBinding getLineLoginBinding = new GetLineLoginBinding(fbAccessToken,
                        site_id,
                        "",
                        member_list.getJSONObject(0).getString("email"),
                        member_list.getJSONObject(0).getString("cas_id"),
                        siteName);
                getLineLoginBinding.setOnDataReceiveListener(new GetLineLoginBinding.OnMemberCheckListener() {
                    @Override
                    public void onReceiveFailed(String errorMsg) {
                        Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onReceiveSuccess(JSONObject jsonObject) {
                        MemberListActivity.this.callback(jsonObject.toString());
                    }
                });
                getLineLoginBinding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Log.d(TAG, "checkGetGoogleLoginBinding MemberListActivity.java");
                GetGoogleLoginBinding getGoogleLoginBinding = new GetGoogleLoginBinding(googleIdToken,
                        site_id,
                        "",
                        member_list.getJSONObject(0).getString("email"),
                        member_list.getJSONObject(0).getString("cas_id"),
                        siteName);
                getGoogleLoginBinding.setOnDataReceiveListener(new GetGoogleLoginBinding.OnMemberCheckListener() {
                    @Override
                    public void onReceiveFailed(String errorMsg) {
                        Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
                        Log.d(TAG, "checkGetGoogleLoginBinding MemberListActivity.java 失敗");
                    }

                    @Override
                    public void onReceiveSuccess(JSONObject jsonObject) {
                        MemberListActivity.this.callback(jsonObject.toString());
                        Log.d(TAG, "checkGetGoogleLoginBinding MemberListActivity.java 成功");
                    }
                });
                getGoogleLoginBinding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (JSONException e) {
            Misc.logE("OnMemberCheckListener.onReceiveFailed(): e = " + e);
        }
    }

    /**
     * Turns a binding answer into a view-model action. "000" becomes activityResult with status
     * "004", while "001" and "002" become dialogs with "005" and "006", both with the close flag
     * false. Any other code is ignored, and malformed JSON or a missing return_code is logged.
     */
    @Override
    public void callback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("return_code").equals("000")) {
                viewModel.activityResult(this, "004", json, siteName, callbackLoginType);
            } else if (jsonObject.getString("return_code").equals("001")) {
                viewModel.showDialog(this, "005", json, false, callbackLoginType);
            } else if (jsonObject.getString("return_code").equals("002")) {
                viewModel.showDialog(this, "006", json, false, callbackLoginType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Misc.logE("MemberListActivity.callback(): e = " + e);
        }
    }

    public void close(){
        finish();
    }

    /**
     * Shows the overlay; the empty click listener set in init stops touches from reaching views
     * below it. Does nothing if the overlay was not found.
     */
    public void showLoading() {
        try {
            if (loading_overlay != null) {
                loading_overlay.setVisibility(View.VISIBLE);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Hides the overlay with GONE so it takes no layout space; like showLoading, it is null-safe.
     */
    public void hideLoading() {
        try {
            if (loading_overlay != null) {
                loading_overlay.setVisibility(View.GONE);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Appends "611_641," to the trail. For the four site names tested next, no dialog appears;
     * instead the access_token from json goes to FbCheck, and closeAutoLoginDialog is forced to
     * true. All other sites get the view model's status dialog.
     */
    private void showDialog(String status, String json) {
        try {
            Log.d(TAG, "jingmin Facebook login 6-1-1 or 6-4-1. showDialog native 登入成功或登入 Error 顯示登入狀態提示，舊版 FB 登入成功會判斷專案，判斷有沒有綁定的功能，決定要不要呼叫新版 API，新版 FB 只有登入失敗才會看到這個 LOG");
            String value = PublicVariable.memberLoginLogString;
            value += "611_641,";
            PublicVariable.memberLoginLogString = value;
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (siteName.equals("app_udnnews")
                    || siteName.equals("app_ccstore")
                    || siteName.equals("app_reading")
                    || siteName.equals("app_jinfm")
            ) {
                int site_id = 2;
                // Stays true after this call, so later FbCheck and lineCheck dialogs also use
                // true.
                closeAutoLoginDialog = true;

                // Each of the four names admitted above ends with site id 2.
                try {
                    if (siteName.equals("app_udnnews")) {
                        site_id = 2;
                    } else if (siteName.equals("app_money_edn")) {
                        site_id = 23;
                    } else if(siteName.equals("DCStore") || siteName.equals("app_ccstore") || siteName.equals("app_reading")) {
                        site_id = 2;
                    } else if(siteName.equals("app_jinfm")) {
                        site_id = 2;
                    }

                    // An empty json, as sent by onLoginResultFailed, starts FbCheck with an empty
                    // token. A non-empty json without access_token throws JSONException, which is
                    // printed and ends the call with nothing shown.
                    if (!json.equals("")) {
                        JSONObject jsonObject = new JSONObject(json);
                        FbCheck(jsonObject.getString("access_token"), String.valueOf(site_id));
                    } else {
                        FbCheck("", String.valueOf(site_id));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                viewModel.showDialog(this, status, json, closeAutoLoginDialog, callbackLoginType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First server call of the Facebook flow, asking whether the token can log in directly or must
     * be bound to a member first. The trail gets "7_<site_id>_<siteName>," and then one code per
     * outcome, so a direct login after onLoginFBSuccess with site id 2 leaves
     * "62,7_2_<siteName>,71,72_000,73,". Answers are handled like the Google check, except that
     * "000" saves no member data here.
     */
    public void FbCheck(String access_token, String site_id) {
        // 第一隻 API (判斷需不需要綁定會員)
        try {
            Log.d(TAG, "jingmin Facebook login 7. FbCheck 開始呼叫第一支 API 用途是判斷需不需要綁定會員，或可直接登入");
            String value = PublicVariable.memberLoginLogString;
            value += "7_" + site_id + "_" + siteName + ",";
            PublicVariable.memberLoginLogString = value;
            // Logs only whether a token is present.
            Log.d(TAG, "jingmin Facebook login 7. FbCheck access_token: " + (access_token == null || access_token.isEmpty() ? "empty" : "present"));
            Log.d(TAG, "jingmin Facebook login 7. FbCheck site_id: " + site_id);
            Log.d(TAG, "jingmin Facebook login 7. FbCheck siteName: " + siteName);
        } catch (Exception e){
            e.printStackTrace();
        }

        GetFbLoginCheck getFbLoginCheck = new GetFbLoginCheck(access_token, site_id, siteName);
        getFbLoginCheck.setOnDataReceiveListener(new GetFbLoginCheck.OnMemberCheckListener() {
            // A failed request appends "70," and shows nothing to the user.
            @Override
            public void onReceiveFailed(String errorMsg) {
                try {
                    Log.d(TAG, "jingmin Facebook login 7-0. FbCheck getFbLoginCheck onReceiveFailed result 是 null 才會走這裡，而且訊息寫固定 error: " + errorMsg);
                    String value = PublicVariable.memberLoginLogString;
                    value += "70,";
                    PublicVariable.memberLoginLogString = value;
                } catch (Exception e){
                    try {
                        e.printStackTrace();
                    } catch (Exception e2){
                        e2.printStackTrace();
                    }
                }

            }

            @Override
            public void onReceiveSuccess(JSONObject jsonObject) {
                try {
                    try {
                        Log.d(TAG, "jingmin Facebook login 7-1. FbCheck getFbLoginCheck onReceiveSuccess");
                        String value = PublicVariable.memberLoginLogString;
                        value += "71,";
                        PublicVariable.memberLoginLogString = value;
                    } catch (Exception e){
                        try {
                            e.printStackTrace();
                        } catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }

                    // A null answer appends "78," and stops here.
                    if (jsonObject == null){
                        try {
                            Log.d(TAG, "jingmin Facebook login 7-8. FbCheck getFbLoginCheck onReceiveSuccess 回傳的 json 是 null");
                            String value = PublicVariable.memberLoginLogString;
                            value += "78,";
                            PublicVariable.memberLoginLogString = value;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }

                    if (jsonObject.has("return_code")) {
                        try {
                            Log.d(TAG, "jingmin Facebook login 7-2. FbCheck getFbLoginCheck onReceiveSuccess have return_code: " + jsonObject.getString("return_code"));
                            String value = PublicVariable.memberLoginLogString;
                            value += "72_" + jsonObject.getString("return_code") + ",";
                            PublicVariable.memberLoginLogString = value;
                        } catch (Exception e){
                            try {
                                e.printStackTrace();
                            } catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }

                        // "000" shows the dialog with status "200" and the current
                        // closeAutoLoginDialog.
                        if (jsonObject.getString("return_code").equals("000")) {
                            try {
                                Log.d(TAG, "jingmin Facebook login 7-3. FbCheck getFbLoginCheck onReceiveSuccess 000 call viewModel.showDialog");
                                String value = PublicVariable.memberLoginLogString;
                                value += "73,";
                                PublicVariable.memberLoginLogString = value;
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            // 顯示登入狀態提示
                            viewModel.showDialog(MemberListActivity.this, "200", jsonObject.toString(), closeAutoLoginDialog, callbackLoginType);
                        } else if (jsonObject.getString("return_code").equals("001")) {
                            try {
                                Log.d(TAG, "jingmin Facebook login 7-4. FbCheck getFbLoginCheck onReceiveSuccess 001 登入失敗有找到歷史紀錄，要走綁定流程");
                                String value = PublicVariable.memberLoginLogString;
                                value += "74,";
                                PublicVariable.memberLoginLogString = value;
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // "001" lists the matching accounts, which go to fbFragment as an "fb"
                            // login carrying this access token.
                            JSONArray member_list = jsonObject.getJSONArray("member_list");
                            fbFragment(jsonObject.toString(), member_list, "fb", "", access_token);
                        } else {
                            // Any other code appends "75," and shows return_message in an alert on
                            // the UI thread. If building that alert throws, "76," is appended
                            // instead.
                            try {
                                Log.d(TAG, "jingmin Facebook login 7-5. FbCheck getFbLoginCheck onReceiveSuccess otherError Facebook未授權電子郵件，註冊失敗，請改用電子郵件或電話註冊udn會員 return_message: " + jsonObject.getString("return_message"));
                                String value = PublicVariable.memberLoginLogString;
                                value += "75,";
                                PublicVariable.memberLoginLogString = value;
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // 確認(登入失敗)
                                        new AlertDialog.Builder(MemberListActivity.this)
                                                .setTitle(R.string.member_udn_login_dialog_title)
                                                .setMessage(jsonObject.getString("return_message"))
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Log.d(TAG, "jingmin Facebook login 7-6. FbCheck getFbLoginCheck onReceiveSuccess runOnUiThread Exception");
                                            String value = PublicVariable.memberLoginLogString;
                                            value += "76,";
                                            PublicVariable.memberLoginLogString = value;
                                        } catch (Exception e2){
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Without return_code, the trail gets "77_" plus return_message when that
                        // key exists; if it is missing too, the append throws and is skipped. The
                        // error dialog is shown either way, with the close flag false.
                        try {
                            Log.d(TAG, "jingmin Facebook login 7-7. FbCheck getFbLoginCheck onReceiveSuccess return_code: 沒有這個 key");
                            String value = PublicVariable.memberLoginLogString;
                            value += "77_" + jsonObject.getString("return_message") + ",";
                            PublicVariable.memberLoginLogString = value;
                        } catch (Exception e){
                            try {
                                e.printStackTrace();
                            } catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }

                        viewModel.showDialog(MemberListActivity.this, "error", jsonObject.toString(), false, callbackLoginType);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    try {
                        Log.d(TAG, "jingmin Facebook login 7-9. FbCheck getFbLoginCheck onReceiveSuccess Exception");
                        String value = PublicVariable.memberLoginLogString;
                        value += "79,";
                        PublicVariable.memberLoginLogString = value;
                    } catch (Exception e2){
                        e2.printStackTrace();
                    }
                }


            }
        });
        // Runs on the shared thread pool, like the other checks.
        getFbLoginCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the container with only the first fragment and records the step on the back stack
     * under its class name, so Back returns to the previous fragment. Any further arguments are
     * ignored.
     */
    public void handleUdnNativeMemberFragment(Fragment... fragments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.member_list_fragment, fragments[0], fragments[0].getClass().getName());
        transaction.addToBackStack(fragments[0].getClass().getName());
        transaction.commit();
    }

    /**
     * The first fragment replaces the container's content. Each later one is added without a
     * container, as a view-less fragment, in the same transaction; this is how initFragment
     * attaches FBLoginFragment. Unlike handleUdnNativeMemberFragment, nothing goes on the back
     * stack. commit() applies the change asynchronously and throws IllegalStateException once the
     * activity state has been saved.
     */
    public void toFragment(Fragment... fragments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.member_list_fragment, fragments[0], fragments[0].getClass().getName());
        fragmentManager.popBackStack(fragments[0].getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
        for (int i = 0; i < fragments.length; i++) {
            if (i == 0) continue;
            Fragment fragment = fragments[i];
            transaction.add(fragment, fragment.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * Shows a message with one confirm button that only dismisses it. Any exception while building
     * or showing the dialog is printed and ignored.
     */
    public void showAlert(String message) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage(message).setPositiveButton("確定", (dialog, which) -> dialog.dismiss()).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
    }
    /**
     * Asks the server to activate cas_id and retries while the answer's status is false and
     * retries remain. Each retry calls this method again with count minus one, so count 2 gives at
     * most three requests (2, then 1, then 0), after which a false status stops. A failed request
     * is only logged and not retried, and an answer without a boolean status is caught in the
     * listener.
     */
    public void callActivateService(String cas_id, int count){
        try {
            String site_id = Misc.decideSiteId(siteName);

            // remaining retries, kept in an array so the listener can update it
            int[] count_check = {count};

                ActivateService activateService= new ActivateService(this, isOfficial, cas_id, site_id, "");

                activateService.setOnActivateServiceListener(new ActivateService.setOnActivateServiceListener() {
                    @Override
                    public void onReceiveFailed(int code) {
                        Log.d(TAG, "CasRegisterByEmail onReceiveFailed: " + code);
                    }

                    @Override
                    public void onReceiveSuccess(final String msg) {
                        try {
                            Log.d(TAG, "ActivateService onReceiveSuccess result: " + msg);
                            JSONObject jsonObject = new JSONObject(msg);
                            boolean status = jsonObject.getBoolean("status");
                            if (!status) {
                                if (count_check[0] != 0) {
                                    count_check[0] = count_check[0] - 1;
                                    callActivateService(cas_id, count_check[0]);
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "ActivateService onReceiveSuccess Crash: ");
                            e.printStackTrace();
                        }
                    }
                });
                activateService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the email of a Google id token with a GET to Google's token-info service on
     * AsyncTask's serial executor, then logs that email on the UI thread. Any network, HTTP or
     * JSON failure, including a missing email field, is logged with its message.
     */
    private void getEmailFromToken(String token) {
        AsyncTask.execute(() -> {
            try {
                URL url = new URL("https://www.googleapis.com/oauth2/v3/tokeninfo?id_token=" + token);
                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance Monitoring records this request.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setDoOutput(false);

                // getInputStream throws for HTTP error statuses such as 400, so an invalid token
                // ends in the catch block.
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without separators, which the JSON parse does not need.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                inputStreamReader.close();

                JSONObject json = new JSONObject(response.toString());
                String email = json.getString("email");
                runOnUiThread(() -> {
                    Misc.logE("Email: " + email);
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Misc.logE("Failed to get email: " + e.getMessage());
                });
            }
        });
    }

    public static MemberListActivity.InputType checkFormat(String input) {
        try{
            // Exactly ten digits, with no spaces, dashes or leading plus.
            String phonePattern = "^[0-9]{10}$";  //手機號碼
            // A local part of letters, digits and ._%+-, then "@", then a domain that contains a
            // dot and ends in at least two letters.
            String emailPattern = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";  //email

            if (input.matches(phonePattern)) {
                Log.d(TAG, "輸入為手機號碼格式: " + input);
                return MemberListActivity.InputType.PHONE;
            }

            if (input.matches(emailPattern)) {
                Log.d(TAG, "輸入為 Email 格式: " + input);
                return MemberListActivity.InputType.EMAIL;
            }

            Log.e(TAG, "輸入既不是手機號碼也不是 Email 格式: " + input);

            return MemberListActivity.InputType.INVALID;
        } catch (Exception e){
            e.printStackTrace();
            return MemberListActivity.InputType.INVALID;
        }

    }
}
