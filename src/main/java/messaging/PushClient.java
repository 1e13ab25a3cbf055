package messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.SettingsStore;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's side of push messages: shows a received message as a notification that opens
 * MainActivity with the message's routing extras, and registers this device's FCM token with the
 * push server.
 */
public class PushClient {
    public static final String CHANNEL_ID = "jinfm_push";
    private static final String REGISTER_URL = "https://prod.backend.example/ear/public/api/mobile/v1/devices";
    private final Context context;

    public PushClient(Context context) {
        this.context = context;
    }

    /**
     * The extras are the ones MainActivity.handleIntent reads: "ext1" is the link type, "pushId"
     * the id (the message's newsid) and "ext2" the extra code.
     */
    public void showNotification(String message, String newsId, String ext1, String ext2) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", message);
        intent.putExtra("pushId", newsId);
        intent.putExtra("ext1", ext1);
        intent.putExtra("ext2", ext2);
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            NotificationManagerCompat.from(context).notify(requestCode, builder.build());
        }
    }

    /**
     * Posts the stored FCM token with the device name, installation id and app name. Runs the
     * request on the calling thread (FCM calls onNewToken off the main thread); throws on a
     * network error or a non-2xx answer.
     */
    public void registerDevice(String deviceName, String installationId, String appName) throws IOException {
        String token = new SettingsStore(context).getFirebaseToken();
        FormBody body = new FormBody.Builder()
                .add("token", token == null ? "" : token)
                .add("device", deviceName)
                .add("installation_id", installationId == null ? "" : installationId)
                .add("app", appName)
                .add("platform", "android")
                .build();
        Request request = new Request.Builder().url(REGISTER_URL).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("register device failed: " + response.code());
            }
        }
    }
}
