/*
 * Lists the member accounts that match a Facebook, Line or Google sign-in and lets the user choose
 * one and send a binding request. newInstance packs the site name, provider tag, tokens and member
 * list into arguments. onCreateView inflates the layout, and init reads those arguments, fills the
 * title and account text from the first member, adds one radio button per member when there are
 * several, and wires the buttons. The radio listener keeps chooseEmail, chooseJsonObject and
 * cas_id on the selected member. Submit passes them to the provider's binding task, whose success
 * result goes to the host activity through CallbackManager.
 */
package com.galmebex.tools.snslogin.view;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.page.ForgotPasswordActivity;
import com.galmebex.tools.snslogin.task.GetFbLoginBinding;
import com.galmebex.tools.snslogin.task.GetGoogleLoginBinding;
import com.galmebex.tools.snslogin.task.GetLineLoginBinding;
import com.galmebex.tools.snslogin.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBCheckFragment extends Fragment {

    private static final String TAG = "FBCheckFragment";
    private View view;
    private EditText password_editText;
    private TextView forgot_password;
    private Button button_submit;
    private ImageView icon_cancel;
    private TextView fb_account;
    /**
     * Set in onAttach only when the host activity implements CallbackManager; otherwise it stays
     * null.
     */
    private CallbackManager callbackManager;
    private String from;
    private JSONArray member_list;
    private RadioGroup radiogroup;
    private String siteName;
    private SharedPreferences settings;
    String currentAccount;
    private TextView title;
    private TextView your_account;
    String access_token;
    /**
     * Both start empty and are filled from the first member in init; cas_id is filled there only
     * on the Google path, and afterwards by the radio listener.
     */
    private String chooseEmail = "", cas_id = "";
    private JSONObject chooseJsonObject;
    String udnAccount_Data = "udnAccountData";
    String currentAccount_KEY = "currentAccount";
    private String googleToken;

    /**
     * Receives the JSON text of a successful binding response.
     */
    public interface CallbackManager {
        void callback(String login_result_data);
    }

    private void init(View v) {
        settings = getContext().getSharedPreferences(udnAccount_Data, Context.MODE_PRIVATE);
        currentAccount = settings.getString(currentAccount_KEY, null);
        siteName = getArguments().getString("siteName");
        from = getArguments().getString("from");
        access_token = getArguments().getString("access_token");
        googleToken = getArguments().getString("googleToken");
        try {
            // member_list comes back as a string because newInstance serialized it; a parse
            // failure is only logged.
            member_list = new JSONArray(getArguments().getString("member_list"));
        } catch (JSONException e) {
            e.printStackTrace();
            Misc.logE("FBCheckFragment.init(): e = " + e);
        }
        icon_cancel = v.findViewById(R.id.icon_cancel);
        password_editText = v.findViewById(R.id.password_editText);
        fb_account = v.findViewById(R.id.fb_account);
        button_submit = v.findViewById(R.id.button_submit);
        forgot_password = v.findViewById(R.id.forgot_password);
        radiogroup = v.findViewById(R.id.radiogroup);
        title = v.findViewById(R.id.title);
        your_account = v.findViewById(R.id.your_account);

        if(siteName.equals("app_udnnews")){
            //udn來源沒有密碼cp登入
            password_editText.setVisibility(View.GONE);
        }

        try {
            // The first member is the default choice and stays in chooseJsonObject until the user
            // picks a radio button.
            JSONObject member = member_list.getJSONObject(0);
            chooseJsonObject = member;
            if (from.equals("fb")) {
                fb_account.setText(member.getString("email"));
                title.setText(getString(R.string.facebook_login_setting));
                your_account.setText(getString(R.string.facebook_account));
                chooseEmail = member.getString("email");
            } else if (from.equals("line")) {
                fb_account.setText(member.getString("email"));
                title.setText(getString(R.string.line_login_setting));
                your_account.setText(getString(R.string.line_account));
                chooseEmail = member.getString("email");
            } else {
                fb_account.setText(member_list.getJSONObject(0).getString("email"));
                title.setText(getString(R.string.google_login_setting));
                your_account.setText(getString(R.string.google_account));
                chooseEmail = member_list.getJSONObject(0).getString("email");
                cas_id = member_list.getJSONObject(0).getString("cas_id");
            }
            Context act = getActivity();
            String bindMsg = "";
            if (act != null) {
                String loginTypeName;
                // "fb" gets the Facebook name and "line" the Line name. All other values of from use "Google".
                switch(from) {
                    case "fb": loginTypeName = "Facebook"; break;
                    case "line": loginTypeName = "Line"; break;
                    default: loginTypeName = "Google"; break;
                }

                // With several members, the message asks the user to choose and a radio button is
                // added for each one; with a single member, no buttons are added.
                if (member_list.length() > 1) {
                    if(siteName.equals("app_udnnews")){
                        bindMsg = act.getString(R.string.bind_msg_2_for_udn, loginTypeName);
                    }else {
                        bindMsg = act.getString(R.string.bind_msg_2, loginTypeName);
                    }

                    for (int i = 0; i < member_list.length(); i++) {
                        RadioButton radioButton = new RadioButton(getContext());
                        radioButton.setText(member_list.getJSONObject(i).getString("email"));
                        // The button id equals the member's index, and the checked-change listener
                        // relies on this to find the member: the third entry gets id 2 and maps
                        // back to member_list.getJSONObject(2).
                        radioButton.setId(i);
                        // All buttons start unchecked, so the first member from above remains the
                        // choice until the user taps one.
                        radioButton.setChecked(false);
                        radiogroup.addView(radioButton);
                    }
                } else {
                    bindMsg = act.getString(R.string.bind_msg_1, loginTypeName);
                    chooseJsonObject = member_list.getJSONObject(0);
                }

                // The bind message is set only when the fragment has an activity; otherwise the
                // case is logged and the view keeps its layout text.
                TextView tv = v.findViewById(R.id.tvBindMsg);
                tv.setText(bindMsg);

            } else {
                Misc.logE("FBCheckFragment.init(): act == null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPassword();
            }
        });

        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hands control to the host activity's back handling.
                getActivity().onBackPressed();
            }
        });

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // siteId starts as "2", and only "app_money_edn" changes it, to "23"; every
                    // other listed name, and any unlisted name, keeps "2", so "app_reading" sends
                    // "2".
                    String siteId = "2";
                    if(siteName.equals("app_udnnews")){
                        siteId = "2";
                    }else if (siteName.equals("app_money_edn")){
                        siteId = "23";
                    }else if(siteName.equals("app_ccstore")){
                        siteId = "2";
                    }else if(siteName.equals("DCStore")){
                        siteId = "2";
                    }else if(siteName.equals("app_reading")){
                        siteId = "2";
                    }else if(siteName.equals("app_jinfm")){
                        siteId = "2";
                    }

                    // Each branch builds its provider's task from the token, siteId, typed
                    // password, chosen email, cas_id and siteName, then runs it off the main
                    // thread. A success passes the response JSON to the host; a failure sends
                    // nothing to the host.
                    if (from.equals("fb")) {
                        //FB
                        GetFbLoginBinding fbLoginBinding = new GetFbLoginBinding(access_token, siteId, password_editText.getText().toString(), chooseEmail, chooseJsonObject.getString("cas_id"), siteName);
                        fbLoginBinding.setOnDataReceiveListener(new GetFbLoginBinding.OnMemberCheckListener() {
                            @Override
                            public void onReceiveSuccess(JSONObject jsonObject) {
                                callbackManager.callback(jsonObject.toString());
                            }
                            @Override
                            public void onReceiveFailed(String errorMsg) {
                            }
                        });
                        // The thread-pool executor lets this task run alongside other AsyncTasks
                        // instead of queuing on the default serial executor.
                        fbLoginBinding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (from.equals("line")) {
                        //Line
                        GetLineLoginBinding getLineLoginBinding = new GetLineLoginBinding(access_token, siteId, password_editText.getText().toString(), chooseEmail, chooseJsonObject.getString("cas_id"), siteName);
                        getLineLoginBinding.setOnDataReceiveListener(new GetLineLoginBinding.OnMemberCheckListener() {
                            @Override
                            public void onReceiveSuccess(JSONObject jsonObject) {
                                callbackManager.callback(jsonObject.toString());
                            }

                            @Override
                            public void onReceiveFailed(String errorMsg) {
                                Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
                            }
                        });
                        // The Line request also reads cas_id from chooseJsonObject, so it follows
                        // the selected radio entry.
                        getLineLoginBinding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        //google
                        Log.d(TAG, "checkGetGoogleLoginBinding FBCheckFragment.java");
                        // Google binding uses googleToken and cas_id, which follows the
                        // selected radio entry.
                        GetGoogleLoginBinding getGoogleLoginBinding = new GetGoogleLoginBinding(googleToken, siteId, password_editText.getText().toString(), chooseEmail, cas_id, siteName);
                        getGoogleLoginBinding.setOnDataReceiveListener(new GetGoogleLoginBinding.OnMemberCheckListener() {
                            @Override
                            public void onReceiveSuccess(JSONObject jsonObject) {
                                callbackManager.callback(jsonObject.toString());
                                Log.d(TAG, "checkGetGoogleLoginBinding FBCheckFragment.java 成功");
                            }
                            @Override
                            public void onReceiveFailed(String errorMsg) {
                                Log.d(TAG, "checkGetGoogleLoginBinding FBCheckFragment.java 失敗");
                            }
                        });
                        // Only the success callback reaches the host; a failure is only written to
                        // the debug log.
                        getGoogleLoginBinding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (JSONException e) {
                    // getString("cas_id") throws when the chosen member has no cas_id; the request
                    // is then not sent and the error is only logged.
                    Misc.logE("FBCheckFragment.init(): e = " + e);
                }
            }
        });

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // view is the field assigned in onCreateView before init runs, so this lookup
                // searches this fragment's layout; checkedId is also the member index set when the
                // buttons were created.
                int radioButtonId = radiogroup.getCheckedRadioButtonId();
                RadioButton rb = view.findViewById(radioButtonId);
                chooseEmail = rb.getText().toString();

                //更新目前rb所對應到的mbr
                try {
                    chooseJsonObject = member_list.getJSONObject(checkedId);
                    // Keeping cas_id in step here lets the Google path send the selected member,
                    // as the other paths do through chooseJsonObject.
                    cas_id = chooseJsonObject.getString("cas_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged; nothing else is done with it.
        LogHelper.d(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    @Override
    public void onAttach(Context context) {
        try{
            // Casting the host to CallbackManager; if the host does not implement it, the
            // exception is swallowed and callbackManager stays null.
            callbackManager = (CallbackManager) context;
        } catch (Exception e){

        }

        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field before init, because the radio listener finds the checked button
        // through it.
        view = inflater.inflate(R.layout.fragment_fb_member, container, false);
        init(view);
        return view;
    }

    public static FBCheckFragment newInstance(String siteName, String json, JSONArray member_list, String from, String googleToken, String accessToken) {
        Bundle args = new Bundle();
        args.putString("siteName", siteName);
        args.putString("json", json);
        // A JSONArray cannot be put into a Bundle directly, so it is stored as text and parsed
        // back in init.
        args.putString("member_list", member_list.toString());
        args.putString("from", from);
        args.putString("googleToken", googleToken);
        args.putString("access_token", accessToken);
        FBCheckFragment fragment = new FBCheckFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void ForgotPassword() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ForgotPasswordActivity.class);
        intent.putExtra("siteName", siteName);
        // Passes siteName on and opens the screen with the two custom animation resources instead
        // of the default transition.
        startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_bottom_to_top, R.anim.nomove).toBundle());
    }
}
