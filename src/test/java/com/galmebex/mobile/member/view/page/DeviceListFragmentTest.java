/*
 * Walks a phone login through the device limit. A 403 on credentials shows the device alert, and
 * its negative button opens DeviceListFragment, which lists devices from the service API. Removing
 * the other device lets the login finish with result code 200. The stub server holds the device
 * list, the DELETE for device 7, check_udnbinding and the refused credentials reply, all
 * registered before the activity is built. Along the way the test checks row order, updated_at
 * shown in local time, the encrypted token sent for the list, and the Device-id header on the
 * delete.
 */
package com.galmebex.mobile.member.view.page;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.MemberActivityTest;
import com.galmebex.mobile.member.MemberTestSupport;
import com.galmebex.mobile.member.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.GetTokenResult;
import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    private static final String API = "prod.member.example/ear/public/api/mobile/v1/";
    /**
     * The device endpoints live on a separate service host from the member API prefix above.
     */
    private static final String DEVICES = "prod.service.example/ear/public/api/mobile/v1/devices";

    @Test
    public void deviceLimitListsAndRemovesADevice() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        // Device 8, number "install-1", is the one sent as this device's Device-id, so the list
        // puts it first and the other device, "舊手機", sits at position 1.
        server.put(DEVICES, "[{\"id\":7,\"number\":\"old-phone\",\"model\":\"Pixel 3\",\"name\":\"舊手機\","
                + "\"created_at\":\"2024-01-02T10:00:00Z\",\"updated_at\":\"2024-05-06T11:00:00Z\"},"
                + "{\"id\":8,\"number\":\"install-1\",\"model\":\"robolectric\",\"name\":\"這台\","
                + "\"created_at\":\"2024-01-02T10:00:00Z\",\"updated_at\":\"2024-05-06T11:00:00Z\"}]");
        // Only the DELETE for device 7 is stubbed, the device the test removes.
        server.put("DELETE " + DEVICES + "/7", "{}");
        server.put(API + "check_udnbinding", "{\"bind_type\":1}");

        // the member API refuses a login on one device too many with 403 and the member's data
        server.put("POST " + API + "credentials", "{\"data\":\"" + MemberTestSupport.kms(server,
                "{\"id\":\"phone-2\",\"source_id\":\"s-2\",\"type\":3,\"nickname\":\"阿華\",\"points\":0,"
                        + "\"bind_type\":1}") + "\"}", 403);
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                MemberActivityTest.memberIntent("JINFM_MAIN_PAGE")).setup().get();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        login.getView().findViewById(R.id.phoneLoginImg).performClick();
        // Idling commits the switch to PhoneFragment before it is looked up; onSuccess is then
        // called directly, skipping the phone verification UI.
        shadowOf(getMainLooper()).idle();
        ((PhoneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                .onSuccess(new GetTokenResult("phone-id-token", 1893456000L));

        // the device limit alert, whose "view" button opens the device list
        assertTrue(MemberTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.member_device_dialog_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // In this alert the negative button carries the view action that opens the device list.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(MemberTestSupport.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment) instanceof DeviceListFragment, 10000));
        DeviceListFragment page = (DeviceListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view_devices);
        assertTrue(MemberTestSupport.idleUntil(() -> list.getAdapter() != null, 10000));
        assertEquals(2, list.getAdapter().getItemCount()); // this device first, then the other one
        // RecyclerView creates view holders only after measure and layout, so without these two
        // calls findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("舊手機", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.device_name)).getText().toString());
        // the server time (UTC) shown in the device's zone
        String shown = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date.from(Instant.parse("2024-05-06T11:00:00Z")));
        // In a UTC+8 zone, 2024-05-06T11:00:00Z is shown as 2024/05/06 19:00; the expected string
        // is built in the JVM's default zone, so the test holds wherever it runs.
        assertEquals(shown, ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.time_content)).getText().toString());
        StubServer.Request get = server.requests().stream()
                .filter(r -> r.method().equals("GET") && r.path().endsWith("/devices")).findFirst().get();
        // The device list request carries the kms-encrypted phone ID token after "Bearer ", the
        // same scheme the credentials call uses.
        String token = get.header("Authorization").substring("Bearer ".length());
        assertEquals("phone-id-token", MemberTestSupport.unkms(server, token));

        // Selecting row 1 before pressing delete picks device 7; the confirm dialog's positive
        // button then sends the DELETE.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_device_list).performClick();
        page.getView().findViewById(R.id.btn_delete_device).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MemberTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        StubServer.Request delete = server.requests().stream().filter(r -> r.method().equals("DELETE")).findFirst().get();
        // The path carries the server id 7, while the Device-id header holds this device's number
        // "install-1".
        assertEquals("/ear/public/api/mobile/v1/devices/7", delete.path());
        assertEquals("install-1", delete.header("Device-id"));

        // the freed slot lets the login finish: the caller gets the user with 200
        assertTrue(MemberTestSupport.idleUntil(activity::isFinishing, 20000));
        // Login was first refused with 403; the same activity now returns 200 without a new token
        // being handed in.
        assertEquals(200, shadowOf(activity).getResultCode());
    }
}
