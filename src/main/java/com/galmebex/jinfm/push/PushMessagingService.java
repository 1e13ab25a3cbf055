/*
 * Handles Firebase Cloud Messaging callbacks: incoming data payloads become notifications via
 * PushClient, and a refreshed token is stored in SettingsStore, after which the device is
 * registered and the token reported, with any exception only printed.
 */
package com.galmebex.jinfm.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.SettingsStore;

import java.net.URLEncoder;
import java.util.Map;

import messaging.PushClient;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        PushClient pushClient = new PushClient(this);
        Map<String, String> data = remoteMessage.getData();
        // A key missing from the data map gives a null argument, passed on unchanged.
        pushClient.showNotification(data.get("message"), data.get("newsid"), data.get("ext1"), data.get("ext2"));
    }

    @Override
    public void onNewToken(String tokenStr) {
        super.onNewToken(tokenStr);

        SettingsStore settingsStore = new SettingsStore(this);
        // The token is saved before registration, so it stays stored even if registration throws.
        settingsStore.setFirebaseToken(tokenStr);

        PushClient pushClient = new PushClient(this);
        try {
            // Manufacturer and model are joined with a comma and URL-encoded as UTF-8 before being
            // sent.
            pushClient.registerDevice(URLEncoder.encode(android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL, "utf-8"), JinFMApplication.getInstance().getInstallationId(), "\u4e00\u523b\u9be8\u9078");
            JinFMApplication.reportAccess(tokenStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
