/*
 * Lets the user ask for a password-reset mail for one library by account name. onViewCreated logs
 * the screen, reads the library id written by newInstance, and binds the account field and confirm
 * button. Submitting, by the button or by the keyboard send action with a non-empty account, runs
 * LibraryFindPwTask behind a StatusDialog. Its boolean callback shows a success or failure
 * message, and on success it also pops this page off the back stack.
 */
package com.galmebex.mobile.member.view.page;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.BusinessMemberActivity;
import com.galmebex.mobile.member.task.LibraryFindPwTask;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

public class LibraryPasswordFragment extends Fragment {

    private TextInputEditText accountEditText;

    private Button confirmBtn;

    private StatusDialog statusDialog;

    /**
     * Read from the "LibraryId" argument and stays null if no arguments were set.
     */
    private String libraryId;

    public LibraryPasswordFragment() {
        // Required empty public constructor
    }

    public static LibraryPasswordFragment newInstance(String libraryId) {
        LibraryPasswordFragment fragment = new LibraryPasswordFragment();
        Bundle args = new Bundle();
        args.putString("LibraryId", libraryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing without an activity. The account text read here is the one the task sends, and
     * only the send-action path checks it for emptiness first.
     */
    private void sendPasswordCredentialMail(){
        if(getActivity() == null){
            return;
        }
        statusDialog = StatusDialog.newInstance(3, "", false);
        statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        LibraryFindPwTask libraryFindPwTask = new LibraryFindPwTask(libraryId, accountEditText.getText().toString());
        // The callback reuses the status dialog field, so the progress dialog is closed before a
        // result message replaces it.
        libraryFindPwTask.setFindPasswordActionListener(isSentEmail -> {
            if(statusDialog != null){
                statusDialog.dismissAllowingStateLoss();
            }
            // A page that was left gets no message.
            if(getActivity() == null){
                return;
            }
            if(isSentEmail) {
                statusDialog = StatusDialog.newInstance(8, 0, getString(R.string.business_library_forget_pwd_msg_success), false, true);
                statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                // In the background the back stack can't change; the page then stays under the message.
                if(!isStateSaved()){
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                statusDialog = StatusDialog.newInstance(8, 0, getString(R.string.business_library_forget_pwd_msg_fail), false, true);
                statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });
        // Runs on the shared thread pool instead of the serial AsyncTask executor.
        libraryFindPwTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_forget_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen logging happens before anything else and casts the host to
        // BusinessMemberActivity.
        AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + ((BusinessMemberActivity) getActivity()).getBusinessMemberParameter().getBusinessName() + "/登入/忘記密碼");
        AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, ((BusinessMemberActivity) getActivity()).getBusinessMemberParameter().getBusinessName()), new GaCat(GaCat.AppSection.AppLibrary, GaCat.Event.MemberEvent.INSTANCE), "2B");

        if(getArguments() != null) {
            libraryId = getArguments().getString("LibraryId");
        }
        accountEditText = view.findViewById(R.id.edit_library_forget_password);
        confirmBtn = view.findViewById(R.id.btn_library_confirm_password);

        accountEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // With text, the action submits and is consumed; with none, a warning dialog is shown
            // and false lets default handling proceed.
            if(actionId == EditorInfo.IME_ACTION_SEND){
                if(accountEditText.getText().length()>0){
                    sendPasswordCredentialMail();
                    return true;
                }else{
                    statusDialog = StatusDialog.newInstance(8, "請輸入帳號", true);
                    statusDialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            }
            return false;
        });

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule as the login page: the button is enabled only while the field has
                // text. When disabled, its text is light_navy under the light theme and white
                // otherwise.
                if(charSequence.length() > 0){
                    confirmBtn.setEnabled(true);
                    confirmBtn.setTextColor(getResources().getColor(R.color.white, null));
                } else {
                    confirmBtn.setEnabled(false);
                    if(((BusinessMemberActivity)getActivity()).getBusinessMemberParameter().getPageTheme().equals("Bundle_Theme_Light")) {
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

        // The button does no emptiness check of its own and relies on being disabled while the
        // field is empty.
        confirmBtn.setOnClickListener(v -> sendPasswordCredentialMail());

    }
}
