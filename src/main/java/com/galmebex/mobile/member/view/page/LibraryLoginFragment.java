/*
 * Shows a login form for one library, built either from a Library plus an index into its auth list
 * or from a CustomLibrary, and hands the result to a LibraryLoginListener. onViewCreated reads the
 * arguments written by one of the two newInstance factories. initView then binds the widgets and
 * their listeners, and showLibraryInfo fills the title, identity line and field hints from
 * whichever model was given. Submitting, by the confirm button or the keyboard send action,
 * branches on customLibrary: a CustomLibrary passes the typed account and password straight to
 * getAccountSuccess, while a Library runs a LibraryCredentialTask behind a StatusDialog and passes
 * its token to getTokenSuccess. Neither result is delivered unless setLibraryTokenListener was
 * called first, and the forgot-password link replaces this page with LibraryPasswordFragment
 * through the host BusinessMemberActivity.
 */
package com.galmebex.mobile.member.view.page;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;

import app.member.BusinessMemberParameter;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.BusinessMemberActivity;
import com.galmebex.mobile.member.model.CustomLibrary;
import com.galmebex.mobile.member.model.Library;
import com.galmebex.mobile.member.task.LibraryCredentialTask;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

public class LibraryLoginFragment extends Fragment implements View.OnClickListener {

    private TextView titleTv, identityTv, accountHintTv, passwordHintTv, forgetPassWordTv;

    private CardView titleCardView;
    private TextInputEditText accountEditText, passwordEditText;

    private ImageView titleImg;

    private Button confirmBtn;

    /**
     * At most one of these two is set, by onViewCreated from the arguments; a non-null
     * customLibrary selects the direct-credential path in every submit branch.
     */
    private Library library = null;
    private CustomLibrary customLibrary = null;

    private StatusDialog statusDialog;

    /**
     * Index into library's auth list; it stays -1 for a CustomLibrary, and startLibraryLogin turns
     * -1 into 0 before indexing.
     */
    private int authPosition = -1;

    /**
     * Taken from the host activity in onViewCreated, and only when arguments exist; its page theme
     * picks the button and icon colours.
     */
    private BusinessMemberParameter businessMemberParameter;

    private LibraryLoginListener libraryLoginListener;

    public LibraryLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing unless the fragment's view exists, so it has to run after onCreateView, as
     * onViewCreated does.
     */
    private void initView(){
        if (getView() != null) {
            titleTv = getView().findViewById(R.id.business_library_login_title);
            titleCardView = getView().findViewById(R.id.business_library_loginCardView);
            titleImg = getView().findViewById(R.id.business_library_login_img);
            identityTv = getView().findViewById(R.id.business_library_login_identity);
            accountEditText = getView().findViewById(R.id.edit_library_account);
            accountHintTv = getView().findViewById(R.id.business_library_login_account_remind);
            passwordEditText = getView().findViewById(R.id.edit_library_password);
            passwordHintTv = getView().findViewById(R.id.business_library_login_password_remind);
            confirmBtn = getView().findViewById(R.id.business_library_login_confirm);
            forgetPassWordTv = getView().findViewById(R.id.business_library_login_forgetPassword);

            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Only the password field enables the button; the account field is not
                    // checked. Typing one character enables it with white text, and clearing it
                    // disables it with light_navy text under the dark theme and white otherwise.
                    if(charSequence.length() > 0){
                        confirmBtn.setEnabled(true);
                        confirmBtn.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        confirmBtn.setEnabled(false);
                        if(businessMemberParameter.getPageTheme().equals("Bundle_Theme_Dark")) {
                            confirmBtn.setTextColor(getResources().getColor(R.color.light_navy,null));
                        }else{
                            confirmBtn.setTextColor(getResources().getColor(R.color.white,null));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Only the send action submits, taking the same branch as the confirm button;
                    // returning true consumes it, while any other action returns false and gets
                    // the default handling.
                    if(actionId == EditorInfo.IME_ACTION_SEND){
                        if(customLibrary != null){
                            startOtherLibraryLogin();
                        } else {
                            startLibraryLogin();
                        }
                        return true;
                    }
                    return false;
                }
            });

            confirmBtn.setOnClickListener(this);
            forgetPassWordTv.setOnClickListener(this);
        }
    }

    /**
     * Factory for the credential-task path; the auth position selects which auth entry supplies
     * the hints, identity text and auth id.
     */
    public static LibraryLoginFragment newInstance(Library library, int authPosition) {
        LibraryLoginFragment fragment = new LibraryLoginFragment();
        Bundle args = new Bundle();
        args.putSerializable("Library",library);
        args.putInt("AuthPosition", authPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the direct path; no AuthPosition is stored, so authPosition keeps -1.
     */
    public static LibraryLoginFragment newInstance(CustomLibrary customLibrary) {
        LibraryLoginFragment fragment = new LibraryLoginFragment();
        Bundle args = new Bundle();
        args.putSerializable("CustomLibrary", customLibrary);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both branches show the logo card and hide the text title when a logo is present, otherwise
     * show the name or the default title string. A CustomLibrary always hides the forgot link and
     * the identity line, while a Library takes its texts from the selected auth entry.
     */
    private void showLibraryInfo(){
        if(customLibrary != null) {
            forgetPassWordTv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(customLibrary.getLogo())){
                titleCardView.setVisibility(View.VISIBLE);
                titleTv.setVisibility(View.GONE);
                Picasso.get()
                        .load(customLibrary.getLogo())
                        .into(titleImg);
            } else {
                titleCardView.setVisibility(View.GONE);
                titleTv.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(customLibrary.getLibName())) {
                    titleTv.setText(customLibrary.getLibName());
                } else {
                    titleTv.setText(R.string.member_business_library_title);
                }
            }
            identityTv.setVisibility(View.INVISIBLE);
            accountHintTv.setText(customLibrary.getAccountText());
            passwordHintTv.setText(customLibrary.getPasswordText());
        } else {
            if(library != null) {

                // The link stays visible unless the selected auth type is one of the listed codes.
                if(!showPasswordButton()){
                    forgetPassWordTv.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(library.getData().getLogo())){
                    titleCardView.setVisibility(View.VISIBLE);
                    titleTv.setVisibility(View.GONE);
                    // The Library logo is a relative path, so it is prefixed with a fixed base
                    // before Picasso loads it.
                    Picasso.get()
                            .load("https://reading.example/"+library.getData().getLogo())
                            .into(titleImg);
                } else {
                    titleCardView.setVisibility(View.GONE);
                    titleTv.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(library.getData().getLibname())) {
                        titleTv.setText(library.getData().getLibname());
                    } else {
                        titleTv.setText(R.string.member_business_library_title);
                    }
                }

                // A non-empty button text shows the identity line with a left icon tinted by
                // MULTIPLY, light_navy under the light theme and white otherwise. An empty text
                // hides the line but keeps its space.
                if(!TextUtils.isEmpty(library.getData().getAuthList().get(authPosition).getButtonText())){
                    identityTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_member_s, 0, 0, 0);
                    if(businessMemberParameter.getPageTheme().equals("Bundle_Theme_Light")) {
                        identityTv.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.light_navy), PorterDuff.Mode.MULTIPLY);
                    } else{
                        identityTv.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }
                    identityTv.setText(library.getData().getAuthList().get(authPosition).getButtonText());
                } else {
                    identityTv.setVisibility(View.INVISIBLE);
                }

                accountHintTv.setText(library.getData().getAuthList().get(authPosition).getAccountText());
                passwordHintTv.setText(library.getData().getAuthList().get(authPosition).getPasswordText());
            }
        }
    }

    // 若 auth_type 為以下 O,L,W,Y 則隱藏
    private boolean showPasswordButton(){
        // equals is case-sensitive, so a lower-case code keeps the link shown; the auth type must
        // be non-null for the call to succeed.
        return !(library.getData().getAuthList().get(authPosition).getAuth_type().equals("O")
                || library.getData().getAuthList().get(authPosition).getAuth_type().equals("L")
                || library.getData().getAuthList().get(authPosition).getAuth_type().equals("W")
                || library.getData().getAuthList().get(authPosition).getAuth_type().equals("Y"));
    }

    private void startLibraryLogin(){
        if(getActivity() == null){
            return;
        }
        // The status dialog object lives in a field because the callbacks below dismiss it and may
        // replace it with a failure message.
        statusDialog = StatusDialog.newInstance(3, false);
        statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        // A -1 position falls back to the first auth entry.
        if(authPosition == -1){
            authPosition = 0;
        }
        // The field texts are read once here, so edits made while the task runs do not change the
        // request.
        LibraryCredentialTask libraryCredentialTask = new LibraryCredentialTask(library.getData().getUid(), library.getData().getAuthList().get(authPosition).getAuthId(), accountEditText.getText().toString(), passwordEditText.getText().toString());
        libraryCredentialTask.setLibraryCredentialListener(new LibraryCredentialTask.LibraryCredentialListener() {
            @Override
            public void getLibraryToken(String libraryToken) {
                if(statusDialog != null){
                    // dismissAllowingStateLoss still dismisses after the host's state has been
                    // saved, when a plain dismiss would throw.
                    statusDialog.dismissAllowingStateLoss();
                }
                if(libraryLoginListener != null){
                    libraryLoginListener.getTokenSuccess(libraryToken);
                }
            }

            @Override
            public void accountOrPasswordError() {
                if(statusDialog != null){
                    statusDialog.dismissAllowingStateLoss();
                }
                // A page that was left gets no message.
                if(getActivity() == null){
                    return;
                }
                // The failure message takes over the same field, so a later dismiss targets it
                // rather than the closed progress dialog.
                statusDialog = StatusDialog.newInstance(8, 0, getString(R.string.business_library_login_fail), false, true);
                statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing on
        // the default serial executor.
        libraryCredentialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends nothing over the network; with no listener set, the submit has no effect at all.
     */
    private void startOtherLibraryLogin(){
        if(getActivity() == null){
            return;
        }
        if(libraryLoginListener != null){
            libraryLoginListener.getAccountSuccess(accountEditText.getText().toString(), passwordEditText.getText().toString());
        }
    }

    /**
     * Returns the selected entry's button text only when the library offers more than one auth
     * entry, and an empty string otherwise, which mirrors the screen-name choice in onViewCreated.
     */
    public String getIdentityForGA4(){
        if(library.getData().getAuthList().size()>1) {
            return library.getData().getAuthList().get(authPosition).getButtonText();
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // Both ids were registered with this listener in initView.
        if(view.getId() ==  R.id.business_library_login_confirm){
            if(customLibrary != null){
                startOtherLibraryLogin();
            } else {
                startLibraryLogin();
            }
        } else if(view.getId() == R.id.business_library_login_forgetPassword){
            // The screen name is cleared before the switch, and LibraryPasswordFragment sets its
            // own in its onViewCreated.
            AnalyticsTracker.INSTANCE.setScreen("");
            ((BusinessMemberActivity) getActivity()).changePage(LibraryPasswordFragment.newInstance(library.getData().getUid()));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The CustomLibrary argument wins; Library and AuthPosition are read only when it is
        // absent. For example, newInstance(customLibrary) leaves library null and authPosition at
        // -1.
        if(getArguments() != null) {
            if(getArguments().getSerializable("CustomLibrary") != null) {
                customLibrary = (CustomLibrary) getArguments().getSerializable("CustomLibrary");
            } else {
                library = (Library) getArguments().getSerializable("Library");
                authPosition = getArguments().getInt("AuthPosition");
            }
            businessMemberParameter =((BusinessMemberActivity)getActivity()).getBusinessMemberParameter();
        }
        // initView must come first because showLibraryInfo writes into the views it binds.
        initView();
        showLibraryInfo();

        if(getActivity() == null){
            return;
        }
        // Analytics are logged only for the Library path; the screen name gets the button text as
        // a suffix when there is more than one auth entry, and a screen-view event tagged with the
        // business name follows.
        if(library != null){
            if(library.getData().getAuthList().size()>1) {
                AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + businessMemberParameter.getBusinessName() + "/登入/帳號驗證 - " + library.getData().getAuthList().get(authPosition).getButtonText());
            } else {
                AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + businessMemberParameter.getBusinessName() + "/登入/帳號驗證");
            }
            AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, ((BusinessMemberActivity) getActivity()).getBusinessMemberParameter().getBusinessName()), new GaCat(GaCat.AppSection.AppLibrary, GaCat.Event.MemberEvent.INSTANCE), "2B");
        }
    }

    /**
     * Stores the listener used by both success paths; call it before the user can submit.
     */
    public void setLibraryTokenListener(LibraryLoginListener libraryLoginListener){
        this.libraryLoginListener = libraryLoginListener;
    }

    public interface LibraryLoginListener{
        void getTokenSuccess(String libraryToken);
        void getAccountSuccess(String account, String password);
    }
}
