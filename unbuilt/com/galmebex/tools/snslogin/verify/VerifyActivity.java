/*
 * Lets a member type a four-digit code sent to their phone, checks it with a server task and
 * reports success back to the caller. A hidden EditText passes each typed character into a shared
 * buffer, which fills four display boxes, and the fourth digit starts the check. A code is
 * requested as soon as the screen opens, and a 60-second countdown controls when the resend link
 * works. After a successful check, the dialog button sets RESULT_OK with an isSuccess extra and
 * closes the screen.
 */
package com.galmebex.tools.snslogin.verify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin._tmp.Misc;
import com.galmebex.tools.snslogin.task.AuthMobileCode;
import com.galmebex.tools.snslogin.task.ResendVerifyPhone;
import com.galmebex.tools.snslogin.view.SnsloginBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VerifyActivity extends SnsloginBaseActivity {
    private EditText editText;

    private TextView time;//重發驗證碼
    private TextView phone;//號碼
    /**
     * Filled in init with exactly four boxes in order, so indexes 0 to 3 match positions in
     * stringBuffer.
     */
    private final List<TextView> textViewList = new ArrayList<>();//驗證碼文字
    /**
     * Holds the digits typed so far, never more than four; the text field itself is cleared after
     * each input.
     */
    private final StringBuffer stringBuffer = new StringBuffer();//StringBuffer比對驗證碼
    /**
     * Becomes true only when the countdown ends, and false again when a resend starts.
     */
    private boolean isCanVerify = false;//是否可重發驗證碼
    private String getPhone = "";//手機號碼
    private String newPhone = "";//遮蔽後的手機號碼
    private String cas_id = "";//手機號碼重新綁定API所需要的參數
    private String email = "";//手機號碼重新綁定API所需要的參數
    private String site = "";//手機號碼重新綁定API所需要的參數
    private String authcode = "";//驗證碼
    private boolean isOfficial = true;//是否為舊會員
    private String um2;

    private View blank_view;
    /**
     * Keeps the latest check result so the dialog button can read it.
     */
    boolean isSuccess = false;
    private CountDownTimer countDownTimer;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getConfigurationInfo();
    }

    /**
     * Hides the spacer in landscape and shows it in portrait; any other orientation value leaves
     * it unchanged.
     */
    private void getConfigurationInfo() {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            blank_view.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            blank_view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        init();
        // Must come after init, which looks up blank_view.
        getConfigurationInfo();

        VerifyTime();
        // Requests the first code when the screen opens, while the countdown is already running.
        ResendVerifyPhone();


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {//文字改變之前

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {//文字改變時

            }

            @Override
            public void afterTextChanged(Editable editable) {//文字改變之後
                // Clearing the field below calls this method again with empty text, and the empty
                // check stops that repeat.
                if (!editable.toString().equals("")) {
                    // Once four digits are held, more input is thrown away until one is deleted.
                    if (stringBuffer.length() > 3) {
                        editText.setText("");
                    } else {
                        // Takes only as many characters as fit; for example, pasting "12345" while
                        // two digits are held appends "12" and reaches four.
                        stringBuffer.append(editable, 0, Math.min(editable.length(), 4 - stringBuffer.length()));
                        editText.setText("");

                        // The check runs each time the buffer reaches four; after a failed check
                        // the digits remain until the user deletes them.
                        if (stringBuffer.length() == 4) {
                            authcode = stringBuffer.toString();
                            AuthMobileCode();
                        }
                        for (int i = 0; i < stringBuffer.length(); i++) {
                            textViewList.get(i).setText(stringBuffer.charAt(i) + "");
                        }
                    }
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {//刪除鍵
                // The field is always empty, so deletion is handled here from the key event, and
                // returning true consumes the key.
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                        // After a delete, the new length is the index of the box to clear; for
                        // example, length 3 becomes 2 and clears the third box.
                        textViewList.get(stringBuffer.length()).setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during the countdown do nothing.
                if (isCanVerify) {
                    ResendVerifyPhone();
                    isCanVerify = false;
                    VerifyTime();
                }
            }
        });

    }

    public void AuthMobileCode() {//驗證碼輸入比對驗證API
        AuthMobileCode AuthMobileCode = new AuthMobileCode(VerifyActivity.this, cas_id, authcode, site, isOfficial);
        AuthMobileCode.setOnDataReceiveListener(new AuthMobileCode.OnMemberCheckListener() {
            @Override
            public void onReceiveTaskStart() {
            }

            @Override
            public void onReceiveFailed(String errorMsg) {
                Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
            }

            @Override
            public void onReceiveSuccess(JSONObject jObject) {
                try {
                    boolean AuthMobileResult = false;
                    // A response without statusCode counts as a failure, and only "000" counts as
                    // success.
                    if (jObject.has("statusCode")) {
                        String resultCode = jObject.getString("statusCode");
                        if (resultCode.equals("000")) {//驗證碼比對成功
                            AuthMobileResult = true;
                        } else {//驗證碼比對失敗
                            AuthMobileResult = false;
                        }
                    }
                    CustomizedAlert(AuthMobileResult);
                } catch (Exception ex) {
                    Misc.logE("OnMemberCheckListener.onReceiveSuccess(): ex = " + ex);
                }
            }
        });
        AuthMobileCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("MissingInflatedId")
    public void CustomizedAlert(boolean isSuccess) {

        this.isSuccess = isSuccess;
        String title = "";
        String msg = "";
        if (!isSuccess) {
            title = "錯誤驗證碼";
            msg = "請再嘗試一次";
        } else {
            title = "驗證成功";
            msg = "您現在可以使用會員完整服務";
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(VerifyActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads the field, which holds the result passed to the latest CustomizedAlert
                // call.
                if(VerifyActivity.this.isSuccess){
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuccess", VerifyActivity.this.isSuccess);
                    i.putExtras(bundle);
                    // The caller gets RESULT_OK only on success; after a failure the dialog just
                    // closes and the screen stays open for another try.
                    VerifyActivity.this.setResult(RESULT_OK,i);
                    finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    public void ResendVerifyPhone() {//重新發送驗證碼
        // Sends cas_id, phone, site and the old-member flag; a successful response is not acted
        // on.
        ResendVerifyPhone ResendVerifyPhone = new ResendVerifyPhone(VerifyActivity.this,cas_id, getPhone, site, isOfficial);
        ResendVerifyPhone.setOnDataReceiveListener(new ResendVerifyPhone.OnMemberCheckListener() {
            @Override
            public void onReceiveTaskStart() {

            }

            @Override
            public void onReceiveFailed(String errorMsg) {
                Misc.logE("OnMemberCheckListener.onReceiveFailed(): errorMsg = " + errorMsg);
            }

            @Override
            public void onReceiveSuccess(JSONObject jObject) {
            }
        });
        ResendVerifyPhone.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void VerifyTime() {//計時器
        // Runs for 60 seconds and ticks once per second.
        CountDownTimer a = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                time.setTextColor(getResources().getColor(R.color.verify_time1));
                // Remaining milliseconds are shown as whole seconds; for example, 59500 shows 59.
                time.setText("重發驗證碼 ( " + (l / 1000) + "秒)");
            }

            @Override
            public void onFinish() {
                time.setTextColor(getResources().getColor(R.color.verify_time2));
                time.setText("重發驗證碼");
                isCanVerify = true;
            }
        };
        // Kept so onDestroy can cancel it; each resend replaces this reference with a new timer.
        countDownTimer = a;
        a.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    public void init() {
        editText = (EditText) findViewById(R.id.editCode);
        time = (TextView) findViewById(R.id.time);
        phone = (TextView) findViewById(R.id.phone);
        blank_view = (View) findViewById(R.id.blank_view);
        textViewList.add((TextView) findViewById(R.id.txtCode1));
        textViewList.add((TextView) findViewById(R.id.txtCode2));
        textViewList.add((TextView) findViewById(R.id.txtCode3));
        textViewList.add((TextView) findViewById(R.id.txtCode4));
        editText.setCursorVisible(false);

        if (getIntent().getExtras() != null) {//判斷是否有傳數據過來
            getPhone = getIntent().getExtras().getString("phone");
            cas_id = getIntent().getExtras().getString("cas_id");
            email = getIntent().getExtras().getString("email");
            site = getIntent().getExtras().getString("site");
            // Bundle.getBoolean returns false when the key is absent.
            isOfficial = getIntent().getExtras().getBoolean("isOfficial");
            um2 = getIntent().getExtras().getString("um2");
        }
        if (!getPhone.equals("")) {//驗證電話
            // Only a 10-character number is masked and shown; for example, "0123456789" is shown
            // as "******6789". Other lengths leave the phone view unchanged.
            if (getPhone.length() == 10) {//判斷輸入的電話是否符合10碼
                newPhone = "******" + getPhone.substring(6, 10);
                phone.setText(newPhone);
            }
        }
    }


}
