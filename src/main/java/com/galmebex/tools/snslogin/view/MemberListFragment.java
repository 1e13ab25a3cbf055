/*
 * Shows a login screen with a udn login and native Facebook, Google and LINE buttons, and passes
 * login results to a LoginStatusListener. A host builds it with newInstance, which puts string
 * options into the arguments bundle, then chains setters for the listener, icon, environment,
 * button flags and udn login values before attaching it. onBindView reads the arguments, registers
 * the Facebook callback and creates the view models. onActivityCreated then hides the disabled
 * buttons and may go straight to the udn login. Clicks go through onClick to one method per
 * provider, and the LINE result comes back through onActivityResult.
 */
package com.galmebex.tools.snslogin.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.databinding.FragmentMemberListBinding;
import com.galmebex.tools.snslogin.retrofit.model.CallBackFromModel;
import com.galmebex.tools.snslogin.retrofit.model.FBLoginGraphModel;
import com.galmebex.tools.snslogin.utils.ScreenHelper;
import com.galmebex.tools.snslogin.view.callback.LoginStatusListener;
import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberListFgViewModel;
import com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel;

/**
 * 官方登入元件
 */
public class MemberListFragment extends BaseBindFragment<FragmentMemberListBinding> implements ClickPresenter {
    private static final String TAG = "MemberListFragment";

    /**
     * Set only by newInstance through setCallbackManager. It is not kept in the arguments bundle,
     * so it exists only on the instance newInstance built.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private MemberListFgViewModel viewModel;
    private MemberPageBarViewModel barViewModel;
    private LoginStatusListener mLoginListener;

    /**
     * Set by setAppIcon before attachment and handed to the view model in init.
     */
    private int appIconRid;
    /**
     * Per the setter's doc, true selects the production environment and false the test one. It is
     * passed to the udn login and to the Facebook graph model.
     */
    private boolean isOfficial = true;

    /**
     * Defaults that initData replaces only when the matching argument key is present.
     */
    private String site = "app_ccstore";
    private String pageView = "";
    private String GA_TrackerID = "";
    private String subcategoryid = "";
    private String articleid = "";
    private String googleClinetId;

    /**
     * These flags can come from setters or from arguments. newInstance never puts these keys, so a
     * value set through a setter survives initData.
     */
    private boolean isNativeFBEnable = true;
    private boolean isNativeGoogleEnable = true;
    private boolean isNativeLineEnable = true;

    /**
     * Passed unchanged to both udn login paths in the view model.
     */
    private String memberLoginUrlValue = "";
    /**
     * When true, init hides the native buttons and starts the udn login at once.
     */
    private boolean GO_UDN_LOGIN_PAGE = false;//判斷要不要去登入頁
    private boolean isTable;

    private String UDN_LOGIN_EMAIL = "";
    private String UDN_LOGIN_PHONE = "";
    private String UDN_LOGIN_COOKIE = "";

    private BeginSignInRequest signInRequest;
    private SignInClient oneTapClient;
    GoogleSignInAccount account;

    /**
     * initData turns a null channelId argument into "". Note that newInstance always puts the key,
     * even when the value is null.
     */
    public String lineChannelId = "";

    private FBLoginGraphModel fbLoginGraphModel;

    /**
     * Only the LINE code is matched in onActivityResult. The Google code is given to the
     * activity's startIntentSenderForResult.
     */
    public final static int REQ_CODE_LINE_LOG_IN = 2;
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_list;
    }

    /**
     * init uses viewModel, barViewModel and mBinding, so it depends on onBindView having already
     * created and bound them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initHandler();
    }

    /**
     * Only the LINE result is handled here. Any other request code is logged with its result code
     * and data and then passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_LINE_LOG_IN:
                onActResultLine(data);
                break;
            default:
                Misc.logE("MemberListFragment.onActivityResult(): Unknown requestCode <" + requestCode + ">");
                Misc.logE("MemberListFragment.onActivityResult(): resultCode = " + resultCode);
                Misc.logE("MemberListFragment.onActivityResult(): data = " + data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reads the LINE result from the intent without checking resultCode. Any exception during
     * parsing or dispatch is only logged, and the listener is not told.
     */
    private void onActResultLine(Intent data) {
        try {
            LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

            switch (loginResult.getResponseCode()) {
                // An authentication agent error is dropped silently, with no log and no listener
                // call.
                case AUTHENTICATION_AGENT_ERROR:
                    break;

                case SUCCESS:        // 登入成功
                    LineIdToken idToken = loginResult.getLineIdToken();

                    if (idToken != null) {
                        if (mLoginListener != null) {
                            mLoginListener.onLoginLineSuccess(idToken.getRawString());
                        } else {
                            Misc.logE("MemberListFragment.onActResultLine(): mLoginListener == null");
                        }
                        // Returning here skips the "idToken == null" log below. A success without
                        // a token is only logged and does not reach the listener.
                        return;
                    }

                    Misc.logE("MemberListFragment.onActResultLine(): idToken == null");
                    break;

                default:
                    // Any response code other than SUCCESS or AUTHENTICATION_AGENT_ERROR, such as
                    // a cancel, is reported to the listener as a failure.
                    onActResultLineErr(loginResult);
                    break;
            }
        } catch (Exception e) {
            Misc.logE("MemberListFragment.onActResultLine(): e = " + e);
        }
    }

    /**
     * Logs the LINE error data and passes its message to onLoginFailed when a listener is set.
     */
    private void onActResultLineErr(LineLoginResult loginResult) {
        // 登入失敗
        LineApiError lineApiError = loginResult.getErrorData();

        Misc.logE("MemberListFragment.onActResultLineErr(): err = " + lineApiError);
        Misc.logE("MemberListFragment.onActResultLineErr(): err.getMessage() = " + lineApiError.getMessage());

        if (mLoginListener != null) {
            mLoginListener.onLoginFailed(lineApiError.getMessage());
        } else {
            Misc.logE("MemberListFragment.onActResultLineErr(): mLoginListener == null");
        }
    }

    /**
     * Uses the flags that setters and initData gathered before this point, so it has to run after
     * onBindView.
     */
    private void init() {
        //判斷手機螢幕是否為平版規格
        isTable = ScreenHelper.isTableStatus(getContext());
        // The icon resource id and the tablet flag go into the view models that the layout binds
        // to.
        viewModel.setAppicon(appIconRid);
        barViewModel.setTable(isTable);
        barViewModel.setTitleRightOfRid(mBinding.memberPageBar.memberPageBarCloseBtn.getId());
        //判斷要不要顯示Native button
        if (!isNativeFBEnable)
            mBinding.memberListFbBtn.setVisibility(View.GONE);


        // A native button is hidden only when its flag is false. The defaults are true, so all
        // three buttons show unless a setter or an argument turned one off.
        if (!isNativeGoogleEnable)
            mBinding.memberListGoogleBtn.setVisibility(View.GONE);

        if (!isNativeLineEnable)
            mBinding.memberListLineBtn.setVisibility(View.GONE);


        //判斷要不要顯示button
        if (!GO_UDN_LOGIN_PAGE)
            mBinding.memberListNativeLayout.setVisibility(View.VISIBLE);
        else {
            // The same click path as a tap on the udn button: onClick sets the click origin to
            // "udn" and then calls udnLogin.
            mBinding.memberListNativeLayout.setVisibility(View.GONE);
            onClick(mBinding.memberListUdnBtn);
        }

    }

    /**
     * Calls getArguments() without a null check, so the fragment must have arguments, as
     * newInstance provides. Absent keys leave the field defaults in place.
     */
    private void initData() {
        if (getArguments().containsKey("siteName")) {
            site = getArguments().getString("siteName");
        }
        if (getArguments().containsKey("pageView")) {
            pageView = getArguments().getString("pageView");
        }
        if (getArguments().containsKey("GA_TrackerID")) {
            GA_TrackerID = getArguments().getString("GA_TrackerID");
        }
        if (getArguments().containsKey("subcategoryid")) {
            subcategoryid = getArguments().getString("subcategoryid");
        }
        if (getArguments().containsKey("articleid")) {
            articleid = getArguments().getString("articleid");
        }
        if (getArguments().containsKey("isNativeFBEnable")) {
            isNativeFBEnable = getArguments().getBoolean("isNativeFBEnable");
        }
        if (getArguments().containsKey("isNativeGoogleEnable")) {
            isNativeGoogleEnable = getArguments().getBoolean("isNativeGoogleEnable");
        }
        if (getArguments().containsKey("isNativeLineEnable")) {
            isNativeLineEnable = getArguments().getBoolean("isNativeLineEnable");
        }
        if (getArguments().containsKey("googleClinetId")) {
            googleClinetId = getArguments().getString("googleClinetId");
        }
        if (getArguments().containsKey("GO_UDN_LOGIN_PAGE")) {
            GO_UDN_LOGIN_PAGE = getArguments().getBoolean("GO_UDN_LOGIN_PAGE");
        }
        if (getArguments().containsKey("channelId")) {
            lineChannelId = getArguments().getString("channelId");
            // Bundle.getString returns null when the key was stored with a null value, so the
            // value is replaced by "".
            if (lineChannelId == null) {
                Misc.logE("MemberListFragment.initData(): lineChannelId == null");
                lineChannelId = "";
            }
        }
    }

    /**
     * Starts the Facebook login and binding check in FBLoginGraphModel with the shared
     * LoginManager and callbackManager, and forwards its response or failure message to the
     * listener. A thrown exception is also reported to the listener as a failure.
     */
    private void initRxJavaFB() {
        loginManager = LoginManager.getInstance();

        fbLoginGraphModel = new FBLoginGraphModel();
        try {
            fbLoginGraphModel.
                    loginAndCheckBinding(
                            getContext().getApplicationContext(),
                            loginManager,
                            callbackManager,
                            site,
                            isOfficial,
                            new CallBackFromModel() {
                                @Override
                                public void onResponse(String result) {
                                    if (mLoginListener != null) {
                                        mLoginListener.onLoginSuccess(result);
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    if (mLoginListener != null) {
                                        mLoginListener.onLoginFailed(msg);
                                    }
                                }
                            }
                    );
        } catch (Exception ex) {
            if (mLoginListener != null) {
                mLoginListener.onLoginFailed(ex.getMessage());
            }
        }
    }

    /**
     * Only the string options go into the bundle. The CallbackManager is set directly on the
     * instance because it cannot be placed in a Bundle.
     */
    public static MemberListFragment newInstance(CallbackManager callbackManager, String siteName, String pageView, String GA_TrackerID, String subcategoryid, String articleid, String googleClinetId, String channelId) {
        Bundle bundle = new Bundle();
        MemberListFragment fragment = new MemberListFragment();
        fragment.setCallbackManager(callbackManager);
        bundle.putString("siteName", siteName);
        bundle.putString("pageView", pageView);
        bundle.putString("GA_TrackerID", GA_TrackerID);
        bundle.putString("subcategoryid", subcategoryid);
        bundle.putString("articleid", articleid);
        bundle.putString("googleClinetId", googleClinetId);
        bundle.putString("channelId", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs initData first so that site and the flags are ready. It then registers the Facebook
     * callback and creates both view models before the binding receives them.
     */
    @Override
    protected void onBindView(View view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initData();
        loginManager = LoginManager.getInstance();

        // The callback is registered on the LoginManager singleton through the host's
        // callbackManager, so Facebook results reach these handlers only if the host forwards its
        // activity results to that manager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            Log.d(TAG, "jingmin Facebook login 5-1. FB Callback onSuccess 這裡會取得 token 並且再往回傳 token");
                            // memberLoginLogString records the steps of the Facebook flow. For
                            // example, onClick sets "fb,1", fbLogin appends "2", and this appends
                            // "51,", giving "fb,1251,".
                            PublicVariable.memberLoginLogString += "51,";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The access token is handed over first, and then the Facebook session is
                        // logged out. Each of the three outcomes ends with facebook_logout.
                        mLoginListener.onLoginFBSuccess(loginResult.getAccessToken().getToken());
                        PublicVariable.facebook_logout();

                    }

                    @Override
                    public void onCancel() {
                        try {
                            Log.d(TAG, "jingmin Facebook login 5-2. FB Callback onCancel");
                            PublicVariable.memberLoginLogString += "52,";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // A cancel only logs out. The listener is not notified.
                        PublicVariable.facebook_logout();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        try {
                            Log.d(TAG, "jingmin Facebook login 5-3. FB Callback onError 這裡要新增 code 呼叫 onLoginFailed，exception.getMessage(): " + exception.getMessage() );
                            PublicVariable.memberLoginLogString += "53,";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Both the logout and the listener call sit inside a try, so an exception
                        // from either one is printed and not rethrown.
                        try {
                            PublicVariable.facebook_logout();
                            if (mLoginListener != null) {
                                mLoginListener.onLoginFailed(exception.getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        // These view models are created here and used later by init and by every login method.
        viewModel = new MemberListFgViewModel();
        barViewModel = new MemberPageBarViewModel();

        mBinding.setVm(viewModel);
        mBinding.setPresenter(this);
        mBinding.memberPageBar.setVm(barViewModel);
        mBinding.memberPageBar.setPresenter(this);
    }

    /**
     * Dispatches by view id. Before each provider login starts, PublicVariable.setClickFrom
     * records which provider was clicked.
     */
    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();

        if (id == R.id.member_list_udn_btn) {
            Misc.dProcD("MemberListFragment.onClick(): id == R.id.member_list_udn_btn");

            PublicVariable.setClickFrom("udn");
            udnLogin();
        } else if (id == R.id.member_list_fb_btn) {
            Misc.dProcD("MemberListFragment.onClick(): id == R.id.member_list_fb_btn");
            try {
                Log.d(TAG, "jingmin Facebook login 1. onClick member_list_fb_btn ==========================");
                // Assigns the log string instead of appending to it, which starts a new trace for
                // each Facebook attempt.
                PublicVariable.memberLoginLogString = "fb,1";
            } catch (Exception ex) {
                Misc.logE("MemberListFragment.onClick(): e = " + ex);
            }

            PublicVariable.setClickFrom("fb");
            fbLogin();
        } else if (id == R.id.member_list_google_btn) {
            Misc.dProcD("MemberListFragment.onClick(): id == R.id.member_list_google_btn");

            PublicVariable.setClickFrom("google");
            googleLogin();
        } else if (id == R.id.member_list_line_btn) {
            Misc.dProcD("MemberListFragment.onClick(): id == R.id.member_list_line_btn");

            PublicVariable.setClickFrom("line");
            lineLogin();
        } else if (id == R.id.member_page_bar_close_btn) {
            Misc.dProcD("MemberListFragment.onClick(): id == R.id.member_page_bar_close_btn");

            onClose();
        } else {
            Misc.logE("MemberListFragment.onClick(): Unexpected id <" + id + ">");
        }
    }

    private void onClose() {
        barViewModel.onClose(getActivity());
    }

    /**
     * Chooses the udn login path from the siteName argument, not from the site field. The values
     * app_udnnews and app_money_edn take udnLoginNative, and every other value goes to udnLogin
     * with the email, phone, cookie and auto-login values. Exceptions are only printed.
     */
    private void udnLogin() {
        try {
            String from = "";
            if (getArguments() != null) {
                if (getArguments().containsKey("siteName")) {
                    from = getArguments().getString("siteName");
                }
            }

            if (from.equals("app_udnnews") || from.equals("app_money_edn")) {
                viewModel.udnLoginNative(getActivity(), site, pageView, GA_TrackerID, mLoginListener, isOfficial, memberLoginUrlValue);
            } else {
                viewModel.udnLogin(getActivity(), site, pageView, GA_TrackerID, mLoginListener, isOfficial, memberLoginUrlValue, UDN_LOGIN_EMAIL, UDN_LOGIN_PHONE, UDN_LOGIN_COOKIE, GO_UDN_LOGIN_PAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends step "2" to the trace and then leaves the login to the view model, which gets this
     * fragment, the shared LoginManager and the listener.
     */
    private void fbLogin() {
        try {
            Log.d(TAG, "jingmin Facebook login 2. fbLogin() fb登入觸發事件");
            PublicVariable.memberLoginLogString += "2";
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewModel.fbLogin(this, loginManager, mLoginListener);
    }

    /**
     * Asks the Google Identity client for a sign-in intent tied to googleClinetId and launches it
     * from the host activity. Because of this, the result goes to the activity's onActivityResult
     * with request code 1.
     */
    private void googleLogin() {
        Activity act = getActivity();

        // Returns without doing anything when the fragment is detached, because the sign-in client
        // and the launch both need an activity.
        if (act == null) {
            Misc.logE("MemberListFragment.googleLogin(): act == null");
            return;
        }

        GetSignInIntentRequest request = GetSignInIntentRequest.builder()
                .setServerClientId(googleClinetId)
                .build();

        Identity.getSignInClient(act)
                .getSignInIntent(request)
                .addOnSuccessListener(
                        (pendingIntent) -> {
                            try {
                                // A SendIntentException is only logged, and a failure to get the
                                // intent is only logged in the failure listener. In neither case
                                // is the listener told.
                                act.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_GOOGLE_SIGN_IN, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException ex) {
                                Misc.logE("MemberListFragment.googleLogin().onSuccess(): e = " + ex);
                            }
                        }
                )
                .addOnFailureListener(
                        (e) -> Misc.logE("MemberListFragment.googleLogin().onFailure(): e = " + e)
                );
    }

    private void setCallbackManager(CallbackManager manager) {
        callbackManager = manager;
    }

    /**
     * The public setters return this so the host can chain them after newInstance. Calls made
     * after init has run do not change the buttons already shown.
     */
    public MemberListFragment setLoginListener(LoginStatusListener loginListener) {
        mLoginListener = loginListener;
        return this;
    }

    public MemberListFragment setAppIcon(int appIcon) {
        appIconRid = appIcon;
        return this;
    }

    private void initHandler() {
    }

    /**
     * 設定是否是正式區
     *
     * @param isOfficial ture:正式區/false:測試區
     */
    public MemberListFragment setMemberIsOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
        return this;
    }

    public MemberListFragment setNativeFBEnable(boolean isNativeFBEnable) {
        this.isNativeFBEnable = isNativeFBEnable;
        return this;
    }

    public MemberListFragment setNativeGoogleEnable(boolean isNativeGoogleEnable) {
        this.isNativeGoogleEnable = isNativeGoogleEnable;
        return this;
    }

    public MemberListFragment setNativeLineEnable(boolean isNativeLineEnable) {
        this.isNativeLineEnable = isNativeLineEnable;
        return this;
    }

    /**
     * 設定要不要自動登入以及登入參數，不需要就不用call
     *
     * @param url 打API的ＵＲＬ
     */
    public MemberListFragment setMemberLoginUrlValue(String url) {
        this.memberLoginUrlValue = url;
        return this;
    }

    /**
     * 設定要不要自動登入以及登入參數，不需要就不用call
     *
     * @param GO_UDN_LOGIN_PAGE true = 自動進入登入頁，不顯示App自帶button
     */
    public MemberListFragment setGO_UDN_LOGIN_PAGE(Boolean GO_UDN_LOGIN_PAGE) {
        this.GO_UDN_LOGIN_PAGE = GO_UDN_LOGIN_PAGE;
        return this;
    }

    /**
     * Stores the last signed-in Google account, or null if there is none, before calling the
     * superclass onStart.
     */
    @Override
    public void onStart() {
        // 取得登入時候的資訊 (如果之前有登入的話會有值)
        account = GoogleSignIn.getLastSignedInAccount(getActivity());
        super.onStart();
    }

    /**
     * Gets the account from a finished Google sign-in task and logs the status code of an
     * ApiException. The account is stored in a local variable, so the field account is not
     * changed.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Builds a one-tap request that accepts saved passwords and Google ID tokens for
     * googleClinetId, limited to accounts already authorized. It only stores the client and the
     * request and does not begin a sign-in.
     */
    private void signInClient() {
        oneTapClient = Identity.getSignInClient(getActivity());
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(googleClinetId)
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * The LINE login is run by the view model, and its result comes back through onActivityResult
     * with REQ_CODE_LINE_LOG_IN.
     */
    private void lineLogin() {
        viewModel.lineLogin(this, mLoginListener);
    }

    /**
     * 設定會員Email
     *
     */
    public MemberListFragment setUDN_LOGIN_EMAIL(String email) {
        // The email, phone and cookie setters feed the non-native udnLogin path only.
        this.UDN_LOGIN_EMAIL = email;
        return this;
    }

    /**
     * 設定會員電話
     *
     */
    public MemberListFragment setUDN_LOGIN_PHONE(String phone) {
        this.UDN_LOGIN_PHONE = phone;
        return this;
    }

    /**
     * 設定會員Cookie
     *
     */
    public MemberListFragment setUDN_LOGIN_COOKIE(String cookie) {
        this.UDN_LOGIN_COOKIE = cookie;
        return this;
    }
}
