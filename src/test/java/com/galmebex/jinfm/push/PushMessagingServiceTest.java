/*
 * Drives PushMessagingService directly and inspects what it leaves behind. That means the
 * notifications posted to the notification manager, the intents inside them, the activities those
 * intents start and the requests the StubServer records. Messages carry three data keys: message
 * is the notification text, while newsid and ext1 route the tap. The intent must carry ext1
 * unchanged and newsid under the key pushId. The tap helper clears earlier notifications first, so
 * the one it reads is the one just posted.
 */
package com.galmebex.jinfm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.borrow.ChannelFragment;
import app.coupon.CouponDialogFragment;
import app.member.MemberUser;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import testsupport.MainLooper;
import testsupport.StandIn;

/**
 * Push: a received message becomes a notification that opens MainActivity with the routing extras that
 * handleIntent reads, and tapped, opens its page; a new token is stored and the device registered with the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final StubServer server = StandIn.server();

    @Test
    public void aMessageIsShownAsANotificationThatRoutesIntoMainActivity() {
        // create() runs onCreate, so the service is ready before a message is handed to it
        // directly, without Firebase delivering it.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("jinfm@fcm").addData("message", "新節目上線")
                .addData("newsid", "11").addData("ext1", "channel").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // One message yields exactly one notification.
        assertEquals(1, shown.size());
        assertEquals("新節目上線", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Robolectric's shadow returns the Intent the PendingIntent was built from, without firing
        // it.
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("channel", opened.getStringExtra("ext1"));
        // newsid comes back under the key pushId.
        assertEquals("11", opened.getStringExtra("pushId"));
    }

    /**
     * The tapped notification starts MainActivity; once home shows, the Play Store's install referrer (organic) is
     * read and handleIntent routes the extras: a channel push opens that channel's page, a coupon push its dialog.
     */
    @Test
    public void aTappedNotificationOpensItsChannelOrItsCoupon() throws InterruptedException {
        // Reuses the signed-out one-channel home, so MainActivity can reach home before routing.
        com.galmebex.jinfm.ui.DeepLinkTest.home(server);

        MainActivity channel = tap("channel", "11");
        // Routing happens only after home shows, so this runs the main looper until the channel
        // page is in the container, with a limit of 20000.
        assertTrue(MainLooper.runUntil(() -> channel.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ChannelFragment, 20000));
        assertEquals("11", channel.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getArguments().getString("ChannelId"));

        // Coupon answer for the code that the push below carries as newsid; its channel id 11 is
        // the home's channel.
        server.put("prod.backend.example/ear/public/api/mobile/v1/coupons/GIFT123", "{\"id\":3,\"type\":1,"
                + "\"number\":\"GIFT123\",\"title\":\"體驗券\",\"points\":50,\"channel\":{\"id\":11}}");
        MainActivity coupon = tap("coupon", "GIFT123");
        // The member is set before the dialog is awaited; the coupon route runs later, once home
        // shows.
        JinFMApplication.setCurrentUser(new MemberUser("m-7", "s-7", 2, "bo", "Bo", null, "token", 1893456000L,
                "bo@example.com", null, 120, 1));
        assertTrue(MainLooper.runUntil(() -> coupon.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof CouponDialogFragment, 20000));
        // The dialog's CouponNum argument is the push's newsid.
        assertEquals("GIFT123", coupon.getSupportFragmentManager().findFragmentByTag("dialog").getArguments()
                .getString("CouponNum"));
    }

    private static MainActivity tap(String ext1, String id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removing earlier notifications makes index 0 below this message's notification.
        manager.cancelAll();
        // A new service instance for each message.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("jinfm@fcm").addData("message", "推播").addData("newsid", id)
                        .addData("ext1", ext1).build());
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // setup runs create, start and resume with the notification's own intent, as a tap would
        // deliver it.
        return Robolectric.buildActivity(MainActivity.class, opened).setup().get();
    }

    @Test
    public void aNewTokenRegistersTheDevice() {
        // Cleared first so findFirst sees only this token's registration.
        server.clearRequests();
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onNewToken("token-42");

        StubServer.Request register = server.requests().stream()
                .filter(r -> r.method().equals("POST") && r.path().equals("/ear/public/api/mobile/v1/devices"))
                .findFirst().orElseThrow();
        // Fields are checked as key=value substrings of the request body.
        assertTrue(register.body(), register.body().contains("token=token-42"));
        assertTrue(register.body(), register.body().contains("platform=android"));
    }
}
