/*
 * Lists the ways a business member can sign in: a header row with the business name, then one
 * button per credential taken from the BusinessMemberParameter argument. onCreateView unpacks that
 * argument into fields and creates a BusinessLoginManager that reports back to this fragment.
 * onViewCreated then builds the adapter and onResume logs the screen, so all three rely on that
 * argument. Tapping a library credential loads the library's data in the background and, based on
 * its auth list, opens a web login, a library login form or a library chooser. The token from the
 * web or form page goes to loginWithLibrary, whose success or failure this fragment passes on to
 * BusinessMemberActivity.
 */
package com.galmebex.mobile.member.view.page;

import app.auth.SourceType;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;

import app.member.BusinessMemberParameter;
import app.member.BusinessUser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.BusinessMemberActivity;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.business.BusinessLoginManager;
import com.galmebex.mobile.member.model.Library;
import com.galmebex.mobile.member.model.LibraryCredential;
import com.galmebex.mobile.member.task.LibraryDataTask;

import java.util.ArrayList;

public class BusinessLoginFragment extends Fragment implements BusinessLoginManager.onLoginResultListener {

    /**
     * Created in onCreateView once the argument is read; the click callbacks call loginWithLibrary
     * on it, so it must exist before any button is tapped.
     */
    private BusinessLoginManager businessLoginManager;

    /**
     * These fields are copied from the argument in onCreateView; the adapter, the click handlers
     * and onResume read them rather than the bundle.
     */
    private BusinessMemberParameter businessMemberParameter;
    private String mBusinessBid;
    private String mBusinessCid;
    private String mUserId;
    private ArrayList<LibraryCredential> businessCredentialList;

    public BusinessLoginFragment() {
        // Required empty public constructor
    }

    private void initView(View v) {

        RecyclerView recyclerView = (RecyclerView) v.findViewById( R.id.fragment_business_login_recyclerView );
        recyclerView.setLayoutManager( new LinearLayoutManager( v.getContext() ) );

        recyclerView.setItemAnimator( new DefaultItemAnimator() );
        recyclerView.setAdapter( new BusinessLoginAdapter( businessCredentialList ) );
    }

    /**
     * Stores the parameter as a Serializable under "BusinessMemberParameter", the key that
     * onCreateView reads back. The Bundle capacity of 2 is only a size hint.
     */
    public static Fragment newInstance(BusinessMemberParameter businessMemberParameter) {

        BusinessLoginFragment businessLoginFragment = new BusinessLoginFragment();

        Bundle bundle = new Bundle( 2 );
        bundle.putSerializable( "BusinessMemberParameter", businessMemberParameter );
        businessLoginFragment.setArguments( bundle );

        return businessLoginFragment;
    }

    /**
     * statusCode and sourceType are not passed on: the host is told only that login failed, and
     * only when it is a BusinessMemberActivity.
     */
    @Override
    public void onBusinessLoginFailed(int statusCode, SourceType sourceType) {
        if (getActivity() instanceof BusinessMemberActivity) {
            ((BusinessMemberActivity) getActivity()).loginFailed();
        }
    }

    /**
     * Hands the signed-in user to the host activity, and only when the host is a
     * BusinessMemberActivity.
     */
    @Override
    public void onBusinessLoginSuccess(BusinessUser user) {
        if (getActivity() instanceof BusinessMemberActivity) {
            ((BusinessMemberActivity) getActivity()).loginSuccess( user );
        }
    }

    @Override
    public void onBusinessIdTokenRefresh(String accountInfo, String idToken, String refreshToken) {
        // Not Use
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read here so the fields are set before onViewCreated builds the adapter;
        // if the argument or the parameter is missing, the fields stay null.
        if (getArguments() != null) {
            businessMemberParameter = (BusinessMemberParameter) getArguments().getSerializable( "BusinessMemberParameter" );

            if (businessMemberParameter != null) {
                mBusinessBid = businessMemberParameter.getBusinessId();
                mBusinessCid = businessMemberParameter.getBusinessCid();
                mUserId = businessMemberParameter.getDeviceId();
                // The list is cast to ArrayList and handed to the adapter as-is, so adapter
                // positions map directly onto it.
                businessCredentialList = (ArrayList<LibraryCredential>) businessMemberParameter.getBusinessCredentialList();
                // The manager gets the activity's support FragmentManager, and setLoginListener
                // makes this fragment's three callbacks receive its results.
                businessLoginManager = new BusinessLoginManager(getActivity(), businessMemberParameter.getApiEnvironment(), getActivity().getSupportFragmentManager() );
                businessLoginManager.setLoginListener(this);
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate( R.layout.fragment_business_login, container, false );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the screen and the event are logged each time the page comes
        // back into view, tagged with the business name.
        AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + businessMemberParameter.getBusinessName() + "/登入/主頁");
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, businessMemberParameter.getBusinessName()), new GaCat(GaCat.AppSection.AppLibrary, GaCat.Event.MemberEvent.INSTANCE), "2B");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        initView( view );
    }



    /**
     * Non-static so that binding and clicks can reach the fragment's parameter, manager and ids.
     * Row 0 is the introduction, and row n (for n of 1 or more) shows credential n - 1.
     */
    class BusinessLoginAdapter extends RecyclerView.Adapter {

        private static final int LOGIN_INTRODUCE_TYPE = 0;
        private static final int LOGIN_BUTTON_TYPE = 1;


        private final ArrayList<LibraryCredential> businessCredentialList;

        BusinessLoginAdapter(ArrayList<LibraryCredential> businessCredentialList) {
            this.businessCredentialList = businessCredentialList;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: with 2 credentials there are 3 rows, and an empty list
            // still shows the header.
            return businessCredentialList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return LOGIN_INTRODUCE_TYPE;
            } else {
                return LOGIN_BUTTON_TYPE;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == LOGIN_INTRODUCE_TYPE) {
                View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.adapter_business_login_introduce, parent, false );
                return new LoginIntroduceViewHolder( view );
            } else {
                View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.adapter_business_login_button, parent, false );
                return new LoginButtonViewHolder( view );
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LoginIntroduceViewHolder) {
                ((LoginIntroduceViewHolder) holder).titleTv.setText( businessMemberParameter.getBusinessName() );
            } else {
                // Only the LIBRARY login type sets texts; a row of any other type keeps the
                // layout's own text.
                switch (businessCredentialList.get( position  - 1 ).getLoginType()) {
                    case LIBRARY:
                        ((LoginButtonViewHolder) holder).titleTv.setText( R.string.member_business_library_title );
                        ((LoginButtonViewHolder) holder).loginTitleTv.setText( R.string.member_business_library_button );
                        break;
                }
            }
        }

        /**
         * Inner, not static, so the click handler can use the adapter's list and the fragment's
         * getActivity, startActivity and login fields.
         */
        class LoginButtonViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleTv;

            private final TextView loginTitleTv;

            public LoginButtonViewHolder(View v) {
                super( v );
                titleTv = v.findViewById( R.id.adapter_business_login_title );
                loginTitleTv = v.findViewById( R.id.tv_login );

                // The position is read at click time with getLayoutPosition, so it reflects where
                // the row is now rather than where it was bound. The view's context is cast to
                // BusinessMemberActivity to record the chosen index before the login type is
                // checked.
                v.findViewById( R.id.adapter_business_login_button ).setOnClickListener( view -> {

                    ((BusinessMemberActivity) v.getContext()).setSelectLoginPosition( getLayoutPosition() - 1 );

                    // For example, tapping the row at position 2 selects credential index 1 and
                    // switches on its login type.
                    switch (businessCredentialList.get( getLayoutPosition() - 1 ).getLoginType()) {
                        case LIBRARY:
                            // Loads the library by the credential's uid; executeOnExecutor with
                            // the thread pool lets loads from separate taps run side by side.
                            LibraryDataTask libraryDataTask = new LibraryDataTask( businessCredentialList.get( getLayoutPosition() - 1 ).getUid() );
                            libraryDataTask.setLibraryDataListener( new LibraryDataTask.LibraryDataListener() {
                                @Override
                                public void LoadLibraryDataSuccess(Library library) {
                                    // The result is ignored once the fragment has no activity, and
                                    // an empty auth list leaves the page unchanged.
                                    if (getActivity() != null) {
                                        if (!library.getData().getAuthList().isEmpty()) {
                                            // With exactly one auth entry, its type picks the
                                            // page: "O" opens its auth_url in a web view, and any
                                            // other type opens the library login form. Two or more
                                            // entries open the library chooser instead.
                                            if (library.getData().getAuthList().size() == 1) {
                                                if (library.getData().getAuthList().get( 0 ).getAuth_type().equals( "O" )) {

                                                    AnalyticsTracker.INSTANCE.resolveUrl(true, library.getData().getAuthList().get(0).getAuth_url(), "2B");

                                                    WebViewFragment webViewFragment = WebViewFragment.newInstance( library.getData().getAuthList().get( 0 ).getAuth_url(), library.getData().getUid(), mUserId );
                                                    // The web view returns a library token through this
                                                    // lambda, which sends it to loginWithLibrary
                                                    // together with the stored device, business and
                                                    // library ids.
                                                    webViewFragment.setGetLibraryTokenListener( libraryToken -> businessLoginManager.loginWithLibrary( mUserId, mBusinessBid, mBusinessCid, library.getData().getUid(), libraryToken ) );
                                                    ((BusinessMemberActivity) getActivity()).changePage( webViewFragment );
                                                } else {
                                                    LibraryLoginFragment libraryLoginFragment = LibraryLoginFragment.newInstance( library, 0 );
                                                    String defaultPreviousPage = "";
                                                    libraryLoginFragment.setLibraryTokenListener( new LibraryLoginFragment.LibraryLoginListener() {
                                                                                                      @Override
                                                                                                      public void getTokenSuccess(String token) {

                                                                                                          // An empty or null token is treated as a failed
                                                                                                          // login and reported to the host, while a non-empty
                                                                                                          // one is sent to loginWithLibrary.
                                                                                                          if (!TextUtils.isEmpty( token )) {
                                                                                                              businessLoginManager.loginWithLibrary( mUserId, mBusinessBid, mBusinessCid, library.getData().getUid(), token );
                                                                                                          } else {
                                                                                                              if (getActivity() instanceof BusinessMemberActivity) {
                                                                                                                  ((BusinessMemberActivity) getActivity()).loginFailed();
                                                                                                              }
                                                                                                          }
                                                                                                      }

                                                                                                      @Override
                                                                                                      public void getAccountSuccess(String userId, String password) {

                                                                                                      }
                                                                                                  }
                                                    );

                                                    AnalyticsTracker.INSTANCE.setScreen(defaultPreviousPage);

                                                    ((BusinessMemberActivity) getActivity()).changePage( libraryLoginFragment );
                                                }
                                            } else {

                                                String defaultPreviousPage = "";
                                                AnalyticsTracker.INSTANCE.setScreen(defaultPreviousPage);

                                                ((BusinessMemberActivity) getActivity()).changePage( LibraryFragment.newInstance( mUserId, mBusinessBid, mBusinessCid, library ) );
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void LoadLibraryDataFailed() {
                                }
                            } );
                            // Each tap starts a new task, so repeated taps start repeated loads.
                            libraryDataTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
                            break;
                        default:
                            // Without an activity there is no package name to build the store
                            // link, so the click is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            // Open the store app, or the store web page when no store app is installed
                            try {
                                startActivity( new Intent( "android.intent.action.VIEW", Uri.parse( "market://details?id=" + getActivity().getPackageName() ) ) );
                            } catch (ActivityNotFoundException e) {
                                startActivity( new Intent( "android.intent.action.VIEW", Uri.parse( "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() ) ) );
                            }
                            break;
                    }
                } );
            }
        }

        /**
         * Static because it only holds the title view, which onBindViewHolder fills with the
         * business name.
         */
        static class LoginIntroduceViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleTv;


            public LoginIntroduceViewHolder(View v) {
                super( v );
                titleTv = v.findViewById( R.id.adapter_business_login_title );
            }


        }

    }




}
