/*
 * Hosts the business-member login flow in one fragment container and returns its outcome to the
 * caller as a result code. onCreate reads the BusinessMemberParameter from the intent, applies the
 * dark or light login theme, inflates the layout and, on a fresh start with a business id and
 * device id, shows BusinessLoginFragment. Fragments call changePage to move forward, which also
 * sets the toolbar title and icon; the back callback and the toolbar arrow undo this one step at a
 * time. loginSuccess, loginFailed and a back press on the login page finish with codes 200, 400
 * and 300.
 */
package com.galmebex.mobile.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.ViewUtils;
import app.member.BusinessMemberParameter;
import app.member.BusinessUser;
import app.analytics.AnalyticsTracker;

import com.google.firebase.FirebaseApp;
import com.galmebex.mobile.member.view.page.BusinessLoginFragment;
import com.galmebex.mobile.member.view.page.LibraryFragment;
import com.galmebex.mobile.member.view.page.LibraryLoginFragment;
import com.galmebex.mobile.member.view.page.LibraryPasswordFragment;
import com.galmebex.mobile.member.view.page.WebViewFragment;

public class BusinessMemberActivity extends BaseActivity {
    /**透過intent傳進來的商業會員物件*/
    private BusinessMemberParameter businessMemberParameter;
    /**紀錄商業方案被選擇的登入位置*/
    private int selectLoginPosition = -1;
    Toolbar toolbar;
    ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        // Order matters: setStyle reads the businessMemberParameter set here, and both must run
        // before setContentView so the chosen theme applies to the inflated layout.
        setBaseLoginParam(getIntent().getExtras());
        setStyle(getIntent().getExtras());
        setContentView(R.layout.activity_business_member);
        initView();
        // On recreation savedInstanceState is non-null and the fragment manager restores the shown
        // fragment, so the login page is added only once.
        if (savedInstanceState == null && !TextUtils.isEmpty(businessMemberParameter.getBusinessId())
                && !TextUtils.isEmpty(businessMemberParameter.getDeviceId())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, BusinessLoginFragment.newInstance(businessMemberParameter));
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();

        }

        // The callback is enabled from the start, so every system back press goes to backAction
        // instead of the default finish.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backFromDispatcher(BusinessMemberActivity.this);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    static void backFromDispatcher(BusinessMemberActivity businessMemberActivity) {
        businessMemberActivity.backAction();
    }

    /**
     * Acts on whichever fragment fills the container. The login page ends the activity with code
     * 300 and no data. Every other known page pops one back-stack entry and resets the icon to a
     * back arrow. With an empty container nothing happens and the activity stays open.
     */
    private void backAction() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) != null) {
            if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BusinessLoginFragment) {
                setResult(300);
                finish();
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LibraryFragment) {
                setNavigationIcon(false);
                getSupportFragmentManager().popBackStack();
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LibraryLoginFragment) {
                setNavigationIcon(false);
                getSupportFragmentManager().popBackStack();
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof WebViewFragment) {
                setNavigationIcon(false);
                getSupportFragmentManager().popBackStack();
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LibraryPasswordFragment) {
                setNavigationIcon(false);
                // Restores the title that changePage gives LibraryFragment and
                // LibraryLoginFragment before leaving the password page.
                actionBar.setTitle(R.string.member_udn_login);
                getSupportFragmentManager().popBackStack();
            } else {
                setNavigationIcon(false);
            }
        }
    }

    private void initView() {
        ViewUtils.applyWindowInsets(findViewById(R.id.fragment));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Routes the toolbar arrow through onBackPressed, which reaches the dispatcher callback
        // and so backAction.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getSupportActionBar() != null) {
            // actionBar is set only here, and changePage and backAction expect it to be set.
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
        }
    }

    /**
     * 從intent接收登入所需要的參數
     * 並記錄來源頁面
     *
     * @param bundle intent中保存的bundle
     */
    private void setBaseLoginParam(Bundle bundle) {
        if (bundle != null && bundle.getSerializable("BusinessMemberParameter") != null) {
            businessMemberParameter = (BusinessMemberParameter) bundle.getSerializable("BusinessMemberParameter");
            if (businessMemberParameter != null) {
                AnalyticsTracker.INSTANCE.setScreen(businessMemberParameter.getPreviousPage());
            }
        }
    }

    /**
     * The argument is the intent extras, not saved state; with no extras the theme is left
     * unchanged. Any page theme other than "Bundle_Theme_Dark" selects the light theme. The method
     * needs businessMemberParameter, so it runs after setBaseLoginParam.
     */
    private void setStyle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (businessMemberParameter.getPageTheme().equals("Bundle_Theme_Dark")) {
                setTheme(R.style.LoginPageTheme_Dark);
            } else {
                setTheme(R.style.LoginPageTheme_Light);
            }
        }
    }


    /**
     * Adds each page to the back stack so backAction can return to it. Library pages get their
     * title and a back arrow, while any other fragment gets an empty title and the close icon.
     */
    public void changePage(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        if (fragment instanceof LibraryFragment) {
            actionBar.setTitle(R.string.member_udn_login);
            setNavigationIcon(false);
        } else if (fragment instanceof LibraryLoginFragment) {
            actionBar.setTitle(R.string.member_udn_login);
            setNavigationIcon(false);
        } else if (fragment instanceof LibraryPasswordFragment) {
            actionBar.setTitle(R.string.business_library_forget_pwd);
            setNavigationIcon(false);
        } else {
            actionBar.setTitle("");
            setNavigationIcon(true);
        }
    }

    public BusinessMemberParameter getBusinessMemberParameter() {
        return businessMemberParameter;
    }

    /**
     * Picks the icon from the current theme's theme_name attribute: when it matches the light
     * theme name the light drawables are used, otherwise the mipmap icons. isClose chooses the
     * close icon over the back arrow.
     */
    private void setNavigationIcon(boolean isClose) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.theme_name, typedValue, true);
        if (typedValue.string.equals(getString(R.string.theme_name_light))) {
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

    /**
     * 設定商業會員選擇登入方案時的位置
     */
    public void setSelectLoginPosition(int selectLoginPosition) {
        this.selectLoginPosition = selectLoginPosition;
    }

    /**
     * Returns code 400 with the business id and the selected login position; the position stays -1
     * if setSelectLoginPosition was never called.
     */
    public void loginFailed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("business_id", businessMemberParameter.getBusinessId());
        bundle.putInt("business_select_position", selectLoginPosition);
        intent.putExtras(bundle);
        setResult(400, intent);
        finish();
    }

    /**
     * Returns code 200 with the logged-in user as a serializable extra.
     */
    public void loginSuccess(BusinessUser user) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("business_user_data", user);
        intent.putExtras(bundle);
        setResult(200, intent);
        finish();
    }
}
