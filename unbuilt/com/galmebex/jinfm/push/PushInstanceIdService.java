/*
 * Re-registers the device for push each time Firebase refreshes its instance token. It sends the
 * new token, a URL-encoded "manufacturer,model" string, the hardware serial and a fixed app key to
 * PushRegistrar.
 */
package com.galmebex.jinfm.push;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.net.URLEncoder;

public class PushInstanceIdService extends FirebaseInstanceIdService {
    private String appKey = "\u4e00\u523b\u9be8\u9078";

    public PushInstanceIdService() {
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        PushRegistrar registrar = new PushRegistrar(this);
        String token = FirebaseInstanceId.getInstance().getToken();
        try {
            // Without READ_PHONE_STATE granted, nothing is registered and the refreshed token is
            // not sent.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                // Above N_MR1, that is API 26 and later, the serial comes from Build.getSerial();
                // older releases read the Build.SERIAL field.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                    registrar.register(token, URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL, "utf-8"), Build.getSerial(), appKey);
                else
                    registrar.register(token, URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL, "utf-8"), Build.SERIAL, appKey);
            }
        } catch (Exception e) {
            // Failures such as an encoding error are printed and dropped, and no retry follows.
            e.printStackTrace();
        }
    }

}
