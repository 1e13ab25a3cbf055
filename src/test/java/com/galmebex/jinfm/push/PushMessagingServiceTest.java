package com.galmebex.jinfm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.galmebex.jinfm.ui.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * Job 2c, push: a received message becomes a notification that opens MainActivity with the routing extras that
 * handleIntent reads; a new token is stored and the device registered with the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final StubServer server = StandIn.server();

    @Test
    public void aMessageIsShownAsANotificationThatRoutesIntoMainActivity() {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("jinfm@fcm").addData("message", "新節目上線")
                .addData("newsid", "11").addData("ext1", "channel").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新節目上線", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("channel", opened.getStringExtra("ext1"));
        assertEquals("11", opened.getStringExtra("pushId"));
    }

    @Test
    public void aNewTokenRegistersTheDevice() {
        server.clearRequests();
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onNewToken("token-42");

        StubServer.Request register = server.requests().stream()
                .filter(r -> r.method().equals("POST") && r.path().equals("/ear/public/api/mobile/v1/devices"))
                .findFirst().orElseThrow();
        assertTrue(register.body(), register.body().contains("token=token-42"));
        assertTrue(register.body(), register.body().contains("platform=android"));
    }
}
