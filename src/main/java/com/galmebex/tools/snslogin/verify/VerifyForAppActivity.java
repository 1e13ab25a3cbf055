/*
 * Hosts the mobile-number registration fragment for a member and fills it with values from the
 * launching intent. onCreate inflates the layout, then init reads the extras, logs them and places
 * the fragment in the layout's container. A back press always closes the whole activity.
 */
package com.galmebex.tools.snslogin.verify;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.page.Fragment_NativeRegisterMobileForApp;
import com.galmebex.tools.snslogin.view.SnsloginBaseActivity;

public class VerifyForAppActivity extends SnsloginBaseActivity {
    private static final String TAG = "VerifyForAppActivity";
    private Context mContext;
    /**
     * Stays true when the intent supplies no value.
     */
    private boolean isOfficial = true;//是否為舊會員
    private String site_id = "";//site_id
    private String siteName = "";//siteName
    private String cas_id = "";//會員ID
    private String email = "";//信箱帳號
    private String phone = "";//電話

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_verify_for_app);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which may only pop the fragment back stack, so one back press always
        // finishes the activity as well.
        finishActivity();
    }

    public void finishActivity() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first argument is used; with no arguments, the index error is caught and nothing is
     * shown.
     */
    public void handleUdnNativeMemberFragment(Fragment... fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment's class name serves as both its tag and its back-stack entry name.
            transaction.replace(R.id.fragment_layout, fragment[0], fragment[0].getClass().getName());
            transaction.addToBackStack(fragment[0].getClass().getName());
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        try {
            // Without extras, the fields keep their empty-string defaults; with extras, any
            // missing string key sets its field to null.
            if (getIntent().getExtras() != null) {//判斷是否有傳數據過來
                //1. 得到intent對象
                //如果切換的頁面需要傳遞參數, 這樣的方法, 也可以並且可以傳遞各種類型的參數
                phone = getIntent().getStringExtra("phone");
                cas_id = getIntent().getStringExtra("cas_id");
                email = getIntent().getStringExtra("email");

                site_id = getIntent().getStringExtra("site");
                siteName = getIntent().getStringExtra("siteName");
                isOfficial = getIntent().getBooleanExtra("isOfficial", true);

            }

            try {
                Log.d(TAG, "phone = " + phone + ", cas_id = " + cas_id + ", email = " + email +
                        ", site_id = " + site_id + ", siteName = " + siteName +
                        ", isOfficial = " + isOfficial);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The second argument is an empty string and the last is fixed to true; only
                // siteName, cas_id and phone come from the intent, and the old-member flag is set
                // on the result.
                handleUdnNativeMemberFragment(
                        Fragment_NativeRegisterMobileForApp.newInstance(siteName, "", cas_id, phone, true)
                                .setMemberIsOldOfficial(isOfficial));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
