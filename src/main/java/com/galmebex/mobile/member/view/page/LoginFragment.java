/*
 * Shows the member login page and routes each tap on it to the matching login path. onCreateView
 * inflates the layout, and initView wires every tappable view to this fragment's onClick. onClick
 * switches on the view id to change page, start the Google or Facebook sign-in, open the terms
 * page in an in-app browser, or fold and unfold the old-member buttons. onViewCreated builds the
 * Google and Facebook managers once the view exists, so they are set before a tap can reach
 * onClick. Sign-in results come back through onActivityResult, and onResume logs a screen view
 * each time the page shows.
 */
package com.galmebex.mobile.member.view.page;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.facebook.FacebookLoginManager;
import com.galmebex.mobile.member.google.GoogleSignInManager;
import com.galmebex.mobile.member.util.PublicVariables;

public class LoginFragment extends Fragment implements View.OnClickListener{

    /**
     * Both managers stay null until onViewCreated runs while the fragment is attached to an
     * activity.
     */
    private GoogleSignInManager googleSignInManager;
    private FacebookLoginManager facebookLoginManager;
    private TextView tv_license;
    private View btn_phone_login;
    private View btn_google_login;
    private View btn_facebook_login;
    private View btn_udn_login;
    /**
     * foldImg toggles oldMemberButtonLayout and oldMemberInfoTv together, so both views always
     * share the same visibility.
     */
    private ImageView foldImg;
    private ConstraintLayout oldMemberButtonLayout;
    private TextView oldMemberInfoTv;

    private void initView(View rootView) {
        tv_license = (TextView) rootView.findViewById(R.id.licenseTv);
        btn_udn_login = rootView.findViewById(R.id.udnLoginImg);
        btn_phone_login = rootView.findViewById(R.id.phoneLoginImg);
        btn_google_login = rootView.findViewById(R.id.googleLoginImg);
        btn_facebook_login = rootView.findViewById(R.id.facebookLoginImg);
        foldImg = rootView.findViewById(R.id.foldImg);
        oldMemberButtonLayout = rootView.findViewById(R.id.loginButtonLayout);
        oldMemberInfoTv = rootView.findViewById(R.id.tv_description_detail);

        // Stays empty when the fragment is detached, so the license text then shows nothing.
        String serviceString = "";
        if (isAdded() && getActivity() != null) {
            // The two format arguments wrap part of member_service in a colored font tag, which
            // Html.fromHtml below turns into styled text.
            serviceString = getString(R.string.member_service, "<font color='#059bad'>", "</font>");
            // When the activity's bind-period switch is on, the old-member buttons start folded
            // away and the fold arrow shows. Otherwise the buttons show and the arrow is hidden.
            if(((MemberActivity) getActivity()).getUdnBindPeriodSwitch()){
                foldImg.setVisibility(View.VISIBLE);
                oldMemberButtonLayout.setVisibility(View.GONE);
                oldMemberInfoTv.setVisibility(View.GONE);
            }else{
                foldImg.setVisibility(View.GONE);
                oldMemberButtonLayout.setVisibility(View.VISIBLE);
                oldMemberInfoTv.setVisibility(View.VISIBLE);
            }
        }

        tv_license.setText(Html.fromHtml(serviceString, Html.FROM_HTML_MODE_LEGACY));
        tv_license.setOnClickListener(this);

        // Both card views and the udn image open the same udn login page in onClick.
        rootView.findViewById(R.id.udnMemberLoginCardView).setOnClickListener(this);
        rootView.findViewById(R.id.bindUdnMemberLoginCardView).setOnClickListener(this);
        btn_udn_login.setOnClickListener(this);
        btn_phone_login.setOnClickListener(this);
        btn_google_login.setOnClickListener(this);
        btn_facebook_login.setOnClickListener(this);
        foldImg.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the sign-in intent of GoogleSignInManager
        if (requestCode == PublicVariables.REQUEST_CODE_GOOGLE_SIGN_IN) { // Google Sign In data
            // Hands the returned intent to the manager, which reads the signed-in account from it.
            googleSignInManager.getSignedInAccount(data);
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)){ //Facebook Sign In data
            CallbackManager callbackManager = facebookLoginManager.getCallbackManager();
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.phoneLoginImg) {
            ((MemberActivity) getActivity()).changePage(new PhoneFragment());
        } else if(view.getId() == R.id.udnLoginImg
                  || view.getId() == R.id.udnMemberLoginCardView
                  || view.getId() == R.id.bindUdnMemberLoginCardView){

            ((MemberActivity)view.getContext()).changeToUdnLoginPage(false, "");
        } else if (view.getId() == R.id.googleLoginImg) {
            // With no intent the Google flow does not start. When it does start, the result
            // returns to onActivityResult under REQUEST_CODE_GOOGLE_SIGN_IN.
            if (googleSignInManager.getSignInIntent() != null) {
                startActivityForResult(googleSignInManager.getSignInIntent(), PublicVariables.REQUEST_CODE_GOOGLE_SIGN_IN);
            }
        } else if (view.getId() == R.id.facebookLoginImg) {
            // The Facebook result is handled in onActivityResult through the manager's callback
            // manager.
            facebookLoginManager.startLogin(this);
        } else if (view.getId() == R.id.licenseTv) {
            if (getActivity() != null) {
                InAppBrowserActivity.BrowserParams browserParams = new InAppBrowserActivity.BrowserParams();
                browserParams.setUseBackHistory(false);
                // The test API environment opens the lab terms page, and any other value opens the
                // other terms page. In both cases the URL is reported to analytics before the
                // browser starts.
                if (((MemberActivity) getActivity()).getApiEnvironment().equals("Bundle_API_Test")) {
                    AnalyticsTracker.INSTANCE.resolveUrl(true,
                            "https://lab.service.example/terms_app", "2C");
                    InAppBrowserActivity.start(getActivity(), "https://lab.service.example/terms_app",
                            InAppBrowserActivity.DEFAULT_COLOR, browserParams);
                } else {
                    AnalyticsTracker.INSTANCE.resolveUrl(true,
                            "https://service.example/terms_app", "2C");
                    InAppBrowserActivity.start(getActivity(), "https://service.example/terms_app",
                            InAppBrowserActivity.DEFAULT_COLOR, browserParams);
                }
            }
        } else if(view.getId() == R.id.foldImg){
            // The toggle keys off the current visibility. Visible folds both views away and resets
            // the arrow to 0 degrees; hidden shows them and turns the arrow 180 degrees.
            if(oldMemberButtonLayout.getVisibility() == View.VISIBLE){
                foldImg.setRotation(0);
                oldMemberButtonLayout.setVisibility(View.GONE);
                oldMemberInfoTv.setVisibility(View.GONE);
            }else{
                foldImg.setRotation(180f);
                oldMemberButtonLayout.setVisibility(View.VISIBLE);
                oldMemberInfoTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another page logs another screen view.
        AnalyticsTracker.INSTANCE.setDefaultScreen("會員/會員登入/主頁");
        AnalyticsTracker.INSTANCE.logBasic(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),
                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.MemberEvent.INSTANCE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded() && getActivity() != null) {
            googleSignInManager = new GoogleSignInManager(getActivity());
            facebookLoginManager = new FacebookLoginManager(getActivity());
        }
    }
}
