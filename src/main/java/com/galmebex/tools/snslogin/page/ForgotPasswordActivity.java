/*
 * Shows a password-reset screen that either loads a web page or offers a native email form, chosen
 * by the "siteName" intent extra. In the native form, each edit can start a remote
 * MemberEmailCheckTask whose result listener shows or hides a check icon. The confirm button or
 * the keyboard's done action posts the email and site to the reset API on a background thread,
 * then shows the server's message in a dialog. Focus changes restyle the field's title, divider
 * and hint. onCreate must read siteName before initView, because initView picks the layout mode
 * from it.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galmebex.tools.snslogin.R.anim;
import com.galmebex.tools.snslogin.R.color;
import com.galmebex.tools.snslogin.R.id;
import com.galmebex.tools.snslogin.R.layout;
import com.galmebex.tools.snslogin.R.string;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.MemberEmailCheckTask;
import com.galmebex.tools.snslogin.view.SnsloginBaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends SnsloginBaseActivity {
    /**
     * Holds the most recent result dialog built from the server's response.
     */
    AlertDialog dialog;
    /**
     * Holds the empty-email alert, so an alert already open can be dismissed before a new one is
     * shown.
     */
    AlertDialog mAlertDialog;
    Button button_confirm;
    EditText editText_udn_email;
    String siteName;
    ImageButton imgBtn_close;
    TextView udn_email_title;
    ImageView udn_email_check_icon;
    View email_divider;
    /**
     * The latest email check, kept so that the next edit can cancel it before starting another.
     */
    MemberEmailCheckTask emailCheckTask;
    private WebView password_web;
    /**
     * One listener shared by every check task. It is created in onCreate after initView, and the
     * text watcher reads it only when the text changes.
     */
    MemberEmailCheckTask.CheckResultListener mListener;
    private LinearLayout native_layout;

    /**
     * The close button slides the page down and finishes it. The confirm button checks for empty
     * text first and then sends the request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == id.imgBtn_close) {
                finish();
                overridePendingTransition(anim.nomove, anim.slide_top_to_bottom);
            } else if(view.getId() == id.button_confirm ) {
                // Only the length is checked, so text made of spaces passes and is sent.
                if (editText_udn_email.getText() == null || editText_udn_email.getText().length() == 0) {
                    showAlertDialogForActivity(ForgotPasswordActivity.this, PublicVariable.alert_type_email_is_empty, ForgotPasswordActivity.this);
                    return;
                }
                sendForgotPassword_task mSendForgotPassword_task = new sendForgotPassword_task(editText_udn_email.getText().toString(),siteName);
                // The thread pool executor lets the request run alongside any email check tasks
                // instead of waiting behind them on AsyncTask's serial default executor.
                mSendForgotPassword_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * While focused, the title is shown in the highlight color and the hint is cleared, so the
     * title takes the hint's place. On blur, the title is restyled, and it stays visible only when
     * text has been entered; otherwise the hint is restored.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view.getId() == id.editText_udn_email) {
                if (hasFocus) {
                    email_divider.setBackgroundColor(getResources().getColor(color.member_page_color1));
                    udn_email_title.setTextColor(getResources().getColor(color.member_page_color1));
                    udn_email_title.setVisibility(View.VISIBLE);
                    editText_udn_email.setHint(null);
                } else {
                    email_divider.setBackgroundColor(getResources().getColor(color.member_page_color3));
                    // The first color is applied to the last character of the title and the second
                    // to the rest of it, as setTextDefault does.
                    setTextViewStyled(ForgotPasswordActivity.this, udn_email_title, getString(string.member_udn_forgotPassword_hint), -758784, -4276546);
                    if (editText_udn_email.getText().toString().length() != 0) {
                        udn_email_title.setVisibility(View.VISIBLE);
                    } else {
                        udn_email_title.setVisibility(View.INVISIBLE);
                        setEditTextHint(ForgotPasswordActivity.this, editText_udn_email, getString(string.member_udn_register_email_hint), -758784);
                    }
                }
            }
        }
    };

    /**
     * These static helpers forward to private instance methods on the activity passed in, which
     * lets the anonymous listeners reach them.
     */
    static void setEditTextHint(ForgotPasswordActivity forgotPasswordActivity, EditText editText, String text, int color) {
        forgotPasswordActivity.setTextDefault(editText, text, color);
    }

    static void setTextViewStyled(ForgotPasswordActivity forgotPasswordActivity, TextView textView, String text, int color, int textColor) {
        forgotPasswordActivity.setTextDefault(textView, text, color, textColor);
    }

    static void showAlertDialogForActivity(ForgotPasswordActivity forgotPasswordActivity, int alertType, Context context) {
        forgotPasswordActivity.showAlertDialogByType(alertType, context);
    }

    private void initView() {
        imgBtn_close = (ImageButton) findViewById(id.imgBtn_close);
        imgBtn_close.setOnClickListener(clickListener);
        udn_email_title = (TextView) findViewById(id.udn_email_title);
        editText_udn_email = (EditText) findViewById(id.editText_udn_email);
        password_web = (WebView) findViewById(id.password_web);
        native_layout = (LinearLayout) findViewById(id.native_layout);
        // Only the exact value "app_money_edn" switches to the web page; any other value keeps the
        // native form.
        if (siteName.equals("app_money_edn")) {
            native_layout.setVisibility(View.GONE);
            password_web.setVisibility(View.VISIBLE);
            password_web.getSettings().setJavaScriptEnabled(true);
            password_web.loadUrl("https://money.portal.example/member/member_getpassword?app=y");
        }else{
            native_layout.setVisibility(View.VISIBLE);
            password_web.setVisibility(View.GONE);
        }
        editText_udn_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The remote check only starts once the text contains both "@" and ".com". Every
                // keystroke that still meets this starts a new MemberEmailCheckTask; the one before
                // it is cancelled, so only the latest check reports to the listener.
                if (emailCheckTask != null) {
                    emailCheckTask.cancel(false);
                }
                if (!editText_udn_email.getText().toString().contains("@") ||
                        !editText_udn_email.getText().toString().contains(".com")) {
                    udn_email_check_icon.setVisibility(View.INVISIBLE);
                    return;
                }
                emailCheckTask = new MemberEmailCheckTask(editText_udn_email.getText().toString(),
                        PublicVariable.udn_check_email_forgot_password_type);
                emailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The task reports its result through mListener, which toggles
                // udn_email_check_icon.
                emailCheckTask.setLoginListener(mListener);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        editText_udn_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Unlike the confirm button, this path sends without an empty-text check.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendForgotPassword_task mSendForgotPassword_task = new sendForgotPassword_task(
                            editText_udn_email.getText().toString(), siteName);
                    mSendForgotPassword_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Returning true consumes the done action, so the keyboard does no default
                    // handling of its own.
                    return true;
                }
                return false;
            }
        });
        editText_udn_email.setOnFocusChangeListener(focusChangeListener);
        // These views are looked up after the listeners are registered. The listeners only touch
        // them once the user interacts, by which time this method has finished.
        email_divider = findViewById(id.email_divider);
        udn_email_check_icon = (ImageView) findViewById(id.udn_email_check_icon);
        button_confirm = (Button) findViewById(id.button_confirm);
        button_confirm.setOnClickListener(clickListener);
    }

    private void setTextDefault(EditText editText, String text, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Colors only the last character of the hint. For example, text of length 6 spans indexes
        // 5 to 6. Empty text gives a start of -1, which setSpan rejects.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setHint(spannableStringBuilder);
    }

    /**
     * Only alert_type_email_is_empty produces a dialog; any other type does nothing.
     */
    private void showAlertDialogByType(int alertType, Context context) {
        if (alertType == PublicVariable.alert_type_email_is_empty) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_email_is_empty)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm, null)
                    .show();
        }
    }

    /**
     * Back behaves like the close button, with the same slide-down transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(anim.nomove, anim.slide_top_to_bottom);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Must run before super.onCreate and setContentView, since window features cannot be
        // requested once the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(layout.activity_forgotpassword);

        // Without extras, siteName stays null.
        if (getIntent().getExtras() != null) {
            siteName = getIntent().getExtras().getString("siteName");
        }
        initView();
        mListener = new MemberEmailCheckTask.CheckResultListener() {
            @Override
            public void onCheckFinish(Boolean existEmail, String message) {
                // The icon is shown only when the server reports that the email exists.
                if (existEmail) {
                    udn_email_check_icon.setVisibility(View.VISIBLE);
                } else {
                    udn_email_check_icon.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    private void setTextDefault(TextView textView, String text, int color, int textColor) {
        textView.setTextColor(textColor);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Same last-character span as the EditText hint. textColor colors the rest of the text and
        // color colors the final character.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }


    /**
     * Posts the email and site to the reset API as a form, reads the whole response body and
     * parses it as JSON. A null result means that something failed along the way.
     */
    private class sendForgotPassword_task extends AsyncTask<Void, Void, JSONObject> {
        String email;
        String site;

        sendForgotPassword_task(String email, String siteName) {
            this.email = email;
            this.site = siteName;
        }

        @Override
        protected JSONObject doInBackground(Void... voidArr) {
            HttpsURLConnection httpsURLConnection = null;
            try {
                URL url = new URL(PublicVariable.udn_forgot_password_api);
                byte[] bytes = ("email=" + URLEncoder.encode(this.email, "UTF-8") + "&site=" + this.site).getBytes("UTF-8");
                // The connection is wrapped by Firebase Performance so that the request is
                // measured.
                httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
                // Output must be enabled before getOutputStream is called, or writing the body
                // fails.
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.getOutputStream().write(bytes);
                InputStream bufferedInputStream = new BufferedInputStream(httpsURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                // Lines are joined with newlines into one string before parsing, so a JSON body
                // split over several lines still parses.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                    sb.append("\n");
                }
                bufferedInputStream.close();
                bufferedReader.close();
                return new JSONObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is released on both the success path and the failure path.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // A page that was closed while the request ran shows no dialog.
            if (response != null && !isFinishing()) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                    // If the response has no "message" key, getString throws a JSONException,
                    // which is caught below, and no dialog is shown.
                    builder.setMessage(response.getString("message")).setTitle(string.member_udn_forgotPwd_dialog_title)
                            .setPositiveButton(string.member_udn_forgotPwd_dialog_confirm, null);
                    dialog = builder.create();
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
