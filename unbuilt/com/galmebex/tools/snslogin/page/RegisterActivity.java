/*
 * Runs a sign-up screen. It reads an optional site name, browser tint and two policy URLs from the
 * launching intent, builds the form, and renders a license text whose links open an in-app
 * browser. Focus changes restyle each field's title, divider and hint, and leaving the email field
 * may start a MemberEmailCheckTask whose listener shows or hides a check icon. The confirm button
 * runs ordered local checks, where each failure shows one alert through showAlertDialogByType.
 * Once all checks pass it starts sendAccountRegister_task, which posts the form on a pool thread
 * and shows the server's answer in a dialog.
 */
package com.galmebex.tools.snslogin.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.R.anim;
import com.galmebex.tools.snslogin.R.color;
import com.galmebex.tools.snslogin.R.drawable;
import com.galmebex.tools.snslogin.R.id;
import com.galmebex.tools.snslogin.R.string;
import com.galmebex.tools.snslogin.member.MemberEmailCheckTask;
import com.galmebex.tools.snslogin.view.SnsloginBaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in these fields and is changed only from UI callbacks and from the
 * AsyncTask's onPreExecute and onPostExecute, which run on the main thread.
 */
public class RegisterActivity extends SnsloginBaseActivity {

    /**
     * initView fills these view references. Each input has a title, a divider and an info line,
     * and the focus listener restyles all three together.
     */
    ImageButton imgBtn_close , imgBtn_checkMessage;
    TextView udn_email_title , udn_password_title , udn_phone_title , udn_account_title;
    EditText editText_udn_email , editText_udn_password , editText_udn_phone , editText_udn_account;
    View email_divider , password_divider , phone_divider , account_divider;
    TextView textView_udnLicense;
    Button button_confirm;
    TextView udn_email_info , udn_password_info , udn_phone_info , udn_account_info;

    /**
     * Holds the last register-result dialog and is overwritten on each result.
     */
    AlertDialog dialog;
    /**
     * Sent as the site parameter. It stays null when the intent has no extras or no such key.
     */
    String siteName;

    /**
     * Consent toggle, on by default. It decides whether orderedm is sent as "1" or "0".
     */
    boolean checkMessage_status = true;

    /**
     * Tint for the in-app browser title and close icon. getInt gives 0 when the key is absent.
     */
    int browser_color ;

    /**
     * Kept in a field so onPostExecute can dismiss the dialog that onPreExecute opened.
     */
    ProgressDialog mProgressDialog;
    /**
     * Only one validation alert is kept; showAlertDialogByType dismisses it before building the
     * next.
     */
    AlertDialog mAlertDialog;

    ImageView udn_email_check_icon;
    /**
     * The latest email check, kept so the next loss of focus can cancel it.
     */
    MemberEmailCheckTask emailCheckTask;

    /**
     * Shows the check icon only when the check reports valid.
     */
    MemberEmailCheckTask.CheckResultListener mListener;

    /**
     * Defaults used when the intent gives no URL; they replace placeholder words in the license
     * string.
     */
    private String member_binding_service_url = "https://members.example/member/m_register_app.html";
    private String member_binding_privacy_url = "https://group.example/members/privacy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence its place ahead of
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The action bar is hidden only when the theme supplies one; getSupportActionBar returns
        // null otherwise.
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_register);
        // When extras are present, these keys replace the field defaults. A missing URL key keeps
        // its default.
        // This must happen before initView, which builds the license text from the URL fields.
        if(getIntent().getExtras()!= null){
            siteName = getIntent().getExtras().getString("siteName");
            browser_color = getIntent().getExtras().getInt("browser_color");

            member_binding_service_url = getIntent().getExtras().getString("member_binding_service", member_binding_service_url);
            member_binding_privacy_url = getIntent().getExtras().getString("member_binding_privacy", member_binding_privacy_url);
        }

        initView();

        // Built after initView but before any email check can start, because tasks are only
        // created when the email field loses focus.
        mListener = new MemberEmailCheckTask.CheckResultListener() {
            @Override
            public void onCheckFinish(Boolean isValide, String message) {

                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // when validity changes.
                if(isValide){
                    udn_email_check_icon.setVisibility(View.VISIBLE);
                }else{
                    udn_email_check_icon.setVisibility(View.INVISIBLE);
                }
            }
        };

    }

    /**
     * Looks up every view and wires the shared listeners. The email, password and phone fields get
     * a hint whose last character is recolored, while the account field keeps the hint from the
     * layout.
     */
    private void initView(){
        imgBtn_close = findViewById(id.imgBtn_close);
        imgBtn_close.setOnClickListener(clickListener);

        udn_email_title = findViewById(id.udn_email_title);
        udn_password_title = findViewById(id.udn_password_title);
        udn_phone_title = findViewById(id.udn_phone_title);
        udn_account_title = findViewById(id.udn_account_title);

        udn_email_check_icon = findViewById(id.udn_email_check_icon);

        editText_udn_email = findViewById(id.editText_udn_email);
        editText_udn_email.setOnFocusChangeListener(focusChangeListener);
        // Resolves to the EditText overload, which sets the hint, not the text. The hint must be
        // non-empty because the span starts at length minus one.
        setTextDefault(editText_udn_email, getString(string.member_udn_register_email_hint), -758784);

        editText_udn_password = findViewById(id.editText_udn_password);
        editText_udn_password.setOnFocusChangeListener(focusChangeListener);
        setTextDefault(editText_udn_password, getString(string.member_udn_register_password_hint), -758784);

        editText_udn_phone = findViewById(id.editText_udn_phone);
        editText_udn_phone.setOnFocusChangeListener(focusChangeListener);
        setTextDefault(editText_udn_phone, getString(string.member_udn_register_phone_hint), -758784);

        editText_udn_account = findViewById(id.editText_udn_account);
        editText_udn_account.setOnFocusChangeListener(focusChangeListener);

        email_divider = findViewById(id.email_divider);
        password_divider = findViewById(id.password_divider);
        phone_divider = findViewById(id.phone_divider);
        account_divider = findViewById(id.account_divider);

        imgBtn_checkMessage = findViewById(id.imgBtn_checkMessage);
        imgBtn_checkMessage.setOnClickListener(clickListener);

        button_confirm = findViewById(id.button_confirm);
        button_confirm.setOnClickListener(clickListener);

        textView_udnLicense = findViewById(id.textView_udnLicense);
        String text = getString(string.member_udn_register_license_text);
        // An empty URL leaves its placeholder word in the text. A license string containing
        // href="member_binding_service" gets the service URL in place of that word.
        if(!member_binding_service_url.equals("")){
            text = text.replace("member_binding_service", member_binding_service_url);
        }
        if(!member_binding_privacy_url.equals("")){
            text = text.replace("member_binding_privacy", member_binding_privacy_url);
        }
        // Only anchors in the HTML become URLSpans, so only those parts turn into in-app browser
        // links.
        setTextViewHTML(textView_udnLicense , text);

        udn_email_info = findViewById(id.udn_email_info);
        udn_password_info = findViewById(id.udn_password_info);
        udn_phone_info = findViewById(id.udn_phone_info);
        udn_account_info = findViewById(id.udn_account_info);
    }

    /**
     * One listener serves all four inputs and branches on view id. On focus, a field's divider and
     * title take member_page_color1, its hint is cleared and its info line is shown. On blur, the
     * divider returns to member_page_color3. The account title is set to member_page_color4 unless
     * the account field itself has focus.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v.getId() == id.editText_udn_email){
                if(hasFocus){
                    udn_email_info.setVisibility(View.VISIBLE);

                    email_divider.setBackgroundColor(getResources().getColor(color.member_page_color1));
                    udn_email_title.setTextColor(getResources().getColor(color.member_page_color1));
                    // Rewrites another field's title, coloring its last character with the first
                    // int and the rest with the second, which undoes any highlight left from
                    // earlier focus.
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    udn_email_title.setVisibility(View.VISIBLE);
                    // Clearing the hint stops it from appearing beside the now visible title. On
                    // blur the hint is rebuilt only if the field is empty.
                    editText_udn_email.setHint(null);
                }else{
                    udn_email_info.setVisibility(View.GONE);

                    email_divider.setBackgroundColor(getResources().getColor(color.member_page_color3));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    // The check before this one is cancelled, so only the latest reports to the
                    // listener.
                    if(emailCheckTask != null){
                        emailCheckTask.cancel(false);
                    }
                    if(
                            editText_udn_email.getText().toString().contains("@") &&
                            editText_udn_email.getText().toString().contains(".com")){

                        // A new task is started on every focus loss. The field keeps only the
                        // latest task.
                        emailCheckTask = new MemberEmailCheckTask(editText_udn_email.getText().toString(), PublicVariable.udn_check_email_register_type);
                        emailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        emailCheckTask.setLoginListener(mListener);
                    }else{
                        udn_email_check_icon.setVisibility(View.INVISIBLE);
                    }

                    // A non-empty field keeps its title visible above the text. An empty one hides
                    // the title and gets its colored hint back.
                    if(editText_udn_email.getText().toString().length() != 0){
                        udn_email_title.setVisibility(View.VISIBLE);
                    }else{
                        udn_email_title.setVisibility(View.INVISIBLE);
                        setEditTextHintDefault(RegisterActivity.this, editText_udn_email, getString(string.member_udn_register_email_hint), -758784);
                    }
                }
            }else if(v.getId() == id.editText_udn_password){
                // Follows the same pattern as the email branch but starts no remote check.
                if(hasFocus){
                    udn_password_info.setVisibility(View.VISIBLE);

                    password_divider.setBackgroundColor(getResources().getColor(color.member_page_color1));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    udn_password_title.setTextColor(getResources().getColor(color.member_page_color1));
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    udn_password_title.setVisibility(View.VISIBLE);
                    editText_udn_password.setHint(null);
                }else{
                    udn_password_info.setVisibility(View.GONE);

                    password_divider.setBackgroundColor(getResources().getColor(color.member_page_color3));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    if(editText_udn_password.getText().toString().length() != 0){
                        udn_password_title.setVisibility(View.VISIBLE);
                    }else{
                        udn_password_title.setVisibility(View.INVISIBLE);
                        setEditTextHintDefault(RegisterActivity.this, editText_udn_password, getString(string.member_udn_register_password_hint), -758784);
                    }
                }
            }else if(v.getId() == id.editText_udn_phone){
                if(hasFocus){
                    udn_phone_info.setVisibility(View.VISIBLE);

                    phone_divider.setBackgroundColor(getResources().getColor(color.member_page_color1));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    udn_phone_title.setTextColor(getResources().getColor(color.member_page_color1));
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    udn_phone_title.setVisibility(View.VISIBLE);
                    editText_udn_phone.setHint(null);
                }else{
                    udn_phone_info.setVisibility(View.GONE);

                    phone_divider.setBackgroundColor(getResources().getColor(color.member_page_color3));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    if(editText_udn_phone.getText().toString().length() != 0){
                        udn_phone_title.setVisibility(View.VISIBLE);
                    }else{
                        udn_phone_title.setVisibility(View.INVISIBLE);
                        setEditTextHintDefault(RegisterActivity.this, editText_udn_phone, getString(string.member_udn_register_phone_hint), -758784);
                    }
                }
            }else if(v.getId() == id.editText_udn_account){
                // The account field is optional: confirm never checks it, and it is sent as typed,
                // possibly empty.
                if(hasFocus){
                    udn_account_info.setVisibility(View.VISIBLE);

                    account_divider.setBackgroundColor(getResources().getColor(color.member_page_color1));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color1));

                    udn_account_title.setVisibility(View.VISIBLE);
                    editText_udn_account.setHint(null);
                }else{
                    udn_account_info.setVisibility(View.GONE);

                    account_divider.setBackgroundColor(getResources().getColor(color.member_page_color3));
                    setTextViewDefault(RegisterActivity.this, udn_email_title, getString(string.member_udn_register_email_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_password_title, getString(string.member_udn_register_password_title), -758784, -4276546);
                    setTextViewDefault(RegisterActivity.this, udn_phone_title, getString(string.member_udn_register_phone_title), -758784, -4276546);
                    udn_account_title.setTextColor(getResources().getColor(color.member_page_color4));

                    if(editText_udn_account.getText().toString().length() != 0){
                        udn_account_title.setVisibility(View.VISIBLE);
                    }else{
                        udn_account_title.setVisibility(View.INVISIBLE);
                        // Unlike the other fields, the account hint is restored as plain text with
                        // no recolored last character.
                        editText_udn_account.setHint(getResources().getString(string.member_udn_register_account_hint));
                    }
                }
            }
        }
    };

    /**
     * Handles the close button, the consent toggle and the confirm button, matching on the id of
     * the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == id.imgBtn_close){
                // overridePendingTransition follows finish so the screen slides down. The back
                // button and the success dialog use the same pair.
                RegisterActivity.this.finish();
                RegisterActivity.this.overridePendingTransition(anim.nomove, anim.slide_top_to_bottom);
            }else if(v.getId() == id.imgBtn_checkMessage){
                // Flips consent. The icon shows the state after the tap: icon_agree when on and
                // btn_circle when off.
                if(!checkMessage_status){
                    checkMessage_status = true;
                    imgBtn_checkMessage.setImageResource(drawable.icon_agree);
                }else{
                    checkMessage_status = false;
                    imgBtn_checkMessage.setImageResource(drawable.btn_circle);
                }
            }else if(v.getId() == id.button_confirm){
                // Checks run in a fixed order and stop at the first failure, so each tap shows at
                // most one alert. The order is empty email, empty password, empty phone, email
                // format, password length, then phone length.
                if(editText_udn_email.getText() == null || editText_udn_email.getText().length()==0 ){
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_email_is_empty , RegisterActivity.this);
                }else if(
                        editText_udn_password.getText() ==null  || editText_udn_password.getText().length()==0){
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_password_is_empty, RegisterActivity.this);
                }else if(editText_udn_phone.getText() == null || editText_udn_phone.getText().length()==0){
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_phone_is_empty, RegisterActivity.this);
                }else if(
                        !(editText_udn_email.getText().toString().contains("@") &&
                        editText_udn_email.getText().toString().contains("."))
                ){
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_email_format_error, RegisterActivity.this);
                }
                else if(editText_udn_password.getText().toString().length() < 6){
                    // Passwords of 6 to 20 characters pass. A 5-character password gets the
                    // less-six alert and a 21-character one gets the more-twenty alert.
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_password_less_six, RegisterActivity.this);
                }else if(editText_udn_password.getText().toString().length() > 20){
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_password_more_twenty, RegisterActivity.this);
                }else if(editText_udn_phone.getText().toString().length()!= 10){
                    // The phone must be exactly 10 characters long. Only the length is checked, so
                    // 9 or 11 characters fail, whatever they are.
                    showAlertByType(RegisterActivity.this, PublicVariable.alert_type_phone_format_error, RegisterActivity.this);
                }else{
                    // Both branches send the same fields, and only orderedm differs: "1" when
                    // consent is on, "0" when it is off.
                    if(checkMessage_status){
                        // Values are read when the tap happens. The progress dialog, shown in
                        // onPreExecute and not cancelable, stays up until onPostExecute.
                        new RegisterActivity.sendAccountRegister_task(
                               editText_udn_email.getText().toString() ,  editText_udn_password.getText().toString() , editText_udn_account.getText().toString(),
                                "1",
                                siteName,
                                editText_udn_phone.getText().toString()
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        new RegisterActivity.sendAccountRegister_task(
                               editText_udn_email.getText().toString() ,  editText_udn_password.getText().toString() , editText_udn_account.getText().toString(),
                                "0",
                                siteName,
                                editText_udn_phone.getText().toString()
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Leaves the screen the same way as the close button, with the same slide-down transition.
        finish();
        overridePendingTransition(anim.nomove, anim.slide_top_to_bottom);
    }

    /**
     * Title overload: colors the whole text with text_color, then recolors only the last character
     * with color. The text must be non-empty; for "Email*", only "*" takes the span color.
     */
    private void setTextDefault(TextView textView , String text , int color , int text_color){
        textView.setTextColor(text_color);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Posts the sign-up form once. onPreExecute shows progress, doInBackground sends the request
     * and parses the reply on a pool thread, and onPostExecute dismisses progress and shows the
     * outcome. AsyncTask allows execute only once per instance, so each confirm creates a new one.
     */
    class sendAccountRegister_task extends AsyncTask<Void , Void , JSONObject> {

        /**
         * Captured at construction, so edits made while the request runs do not change what is
         * sent.
         */
        String email,password,account,orderEdm,site,mobile;

        sendAccountRegister_task(String email , String password , String account , String orderEdm , String site , String mobile){
            this.email = email;
            this.password = password;
            this.account = account;
            this.orderEdm = orderEdm;
            this.site = site;
            this.mobile = mobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressDialog(RegisterActivity.this, true);
        }

        // Form-encodes a value; a null value is sent as "null"
        private String encode(String value) throws UnsupportedEncodingException {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(PublicVariable.udn_register_account_api);
                String data = "";
                data  = data +
                        "" +
                        "email="+encode(email)+
                        "&account="+encode(account)+
                        "&password="+encode(password)+
                        "&orderedm="+encode(orderEdm)+
                        "&site="+encode(site)+
                        "&mobile="+encode(mobile);

                // The connection is wrapped with Firebase Performance instrumentation. The cast
                // needs an https API URL; otherwise the ClassCastException is caught below and
                // null is returned.
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setRequestMethod("POST");
                // The 7000 ms limit applies to connecting and to each read.
                conn.setConnectTimeout(7000);
                conn.setReadTimeout(7000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                // The length is counted in UTF-8 bytes. After URL encoding the body is pure ASCII,
                // so this equals its character count.
                conn.setRequestProperty("Content-Length", Integer.toString(data.getBytes("UTF-8").length));
                // setDoOutput must come before getOutputStream, or the stream cannot be opened for
                // writing.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.close();
                // Getting the input stream waits for the response status and headers, bounded by
                // the timeouts above.
                InputStream is = new BufferedInputStream(conn.getInputStream());//read stream

                // Uses an 8-character buffer. Each line gets a '\n' appended, so the JSON text
                // keeps its line breaks before parsing.
                BufferedReader r = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }

                is.close();
                r.close();
                // JSONObject throws if the text is not a single JSON object, and the catch below
                // turns that into null.
                return new JSONObject(total.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // disconnect runs on both the success and the failure path, once the connection
                // has been opened.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            toggleProgressDialog(RegisterActivity.this, false);

            if(result !=null){
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

                    // Status "000" means success. Any other status, or a missing one, shows the
                    // server's message instead.
                    if (result.has("status") && result.getString("status").equals("000")) {

                        builder.setMessage(string.member_udn_register_success_message)
                                .setTitle(string.member_udn_register_dialog_title)
                                .setPositiveButton(string.member_udn_register_dialog_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        RegisterActivity.this.finish();
                                        RegisterActivity.this.overridePendingTransition(anim.nomove, anim.slide_top_to_bottom);
                                    }
                                });
                    }else{
                        // getString throws when "message" is absent, and the catch below then
                        // skips the dialog entirely.
                        builder.setMessage(result.getString("message"))
                                .setTitle(string.member_udn_register_dialog_title)
                                .setPositiveButton(string.member_udn_register_dialog_confirm, new DialogInterface.OnClickListener() {
                                    // Dismiss-only button: the form stays filled so the user can
                                    // correct it and confirm again.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                    }
                    // A freshly created dialog is never showing, so show always runs.
                    dialog = builder.create();
                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static entry point that delegates to the instance method. Callers pass the activity itself
     * as the context.
     */
    static void showAlertByType(RegisterActivity activity , int alertType, Context context) {
        activity.showAlertDialogByType(alertType , context );
    }

    /**
     * Each known type first dismisses the current alert, so only the newest stays on screen. A
     * type not listed here does nothing and leaves any current alert in place.
     */
    private void showAlertDialogByType(int type , Context context) {
        if(type == PublicVariable.alert_type_email_is_empty){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_email_is_empty)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }else if(type == PublicVariable.alert_type_password_is_empty){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_password_is_empty)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }else if(type == PublicVariable.alert_type_phone_is_empty){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_phone_is_empty)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }else if(type == PublicVariable.alert_type_email_format_error){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_email_format_error)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }else if(type == PublicVariable.alert_type_password_less_six){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_password_less_six)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }
        else if(type == PublicVariable.alert_type_password_more_twenty){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_password_more_twenty)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }
        else if(type == PublicVariable.alert_type_phone_format_error){
            if(mAlertDialog!= null){
                mAlertDialog.dismiss();
            }
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(string.member_udn_register_dialog_title)
                    .setMessage(string.alert_message_phone_format_error)
                    .setPositiveButton(string.member_udn_login_dialog_result_confirm,null)
                    .show();
        }
    }

    /**
     * Static entry point used by the register task to show or dismiss progress through the
     * activity.
     */
    static void toggleProgressDialog(RegisterActivity activity , boolean needShowProgress) {
        activity.showProgressDialog(needShowProgress);
    }

    /**
     * true shows a new indeterminate, non-cancelable progress dialog; false dismisses the last
     * one, if any. Two shows without a dismiss overwrite the field, so only the newest can still
     * be dismissed here.
     */
    private void showProgressDialog(boolean needShowProgress) {
        boolean isCancelable = false;
        if (needShowProgress) {
            mProgressDialog = ProgressDialog.show(this,
                    getString(string.member_udn_register_dialog_title),
                    getString(string.member_udn_register_dialog_message),
                    true,
                    isCancelable);
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Static wrapper that the focus listener uses to redraw a field title with its two colors.
     */
    static void setTextViewDefault(RegisterActivity activity , TextView textView , String text ,int color , int text_color) {
        activity.setTextDefault(textView , text , color , text_color);
    }

    /**
     * Static wrapper that restores a field's hint with its last character recolored.
     */
    static void setEditTextHintDefault(RegisterActivity activity , EditText editText , String text ,int color){
        activity.setTextDefault(editText , text , color);
    }

    /**
     * Hint overload: it sets the hint, not the text, and recolors only the last character. With
     * three arguments and an EditText, Java chooses it over the four-argument title version.
     */
    private void setTextDefault(EditText textView , String text , int color){
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setHint(builder);
    }

    /**
     * Parses the HTML, turns each URLSpan into an in-app browser link, then sets
     * LinkMovementMethod, without which the spans would not receive clicks.
     */
    protected void setTextViewHTML(TextView tv , String data) {
        CharSequence sequence = Html.fromHtml(data);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        tv.setText(strBuilder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. Removing the
     * URLSpan stops its own handler from opening the link outside the app as well.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                InAppBrowserActivity.InAppBrowserParameter inAppBrowserParameter = new InAppBrowserActivity.InAppBrowserParameter();
                // Sharing and the spinner are off and landscape is allowed. The title text and
                // close icon are tinted with browser_color from the intent.
                inAppBrowserParameter.setAllowShare(false).setSupportSpinner(false);

                inAppBrowserParameter.setSupportLandscape(true);
                inAppBrowserParameter.setTvTitleTextColor(browser_color);
                inAppBrowserParameter.setIvCloseFilterColor(browser_color);
                // span is captured as final, so the click can still read its URL after the span
                // has been removed from the builder.
                InAppBrowserActivity.show(RegisterActivity.this, span.getURL(), InAppBrowserActivity.PRIMARY_COLOR_WHITE, inAppBrowserParameter);

            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
