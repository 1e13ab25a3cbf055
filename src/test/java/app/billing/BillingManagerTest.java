/*
 * Serves the init-purchase action with a KMS-encrypted payload holding a serial and an order
 * number, then signs in member m-42 and stores one price item. The test starts an in-app purchase
 * of point_150 and waits until SettingsStore holds SER-1 for that product. It then decrypts the
 * data field of the init request and checks that the member id went out as both UID and appId. The
 * current user is cleared after the test.
 */
package app.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.galmebex.jinfm.JinFMApplication;
import app.borrow.MainHost;
import com.galmebex.jinfm.ui.MainActivity;

import app.member.MemberUser;
import com.galmebex.jinfm.utils.SettingsStore;

import org.json.JSONObject;
import com.galmebex.kotlin.data.IabPriceItem;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;
import testsupport.StandIn;

/**
 * An in-app purchase from MainActivity's BillingManager first asks the payment server for a serial
 * (PurchaseUpdateTask through PaymentEndpointFacade) for the signed-in member, and keeps it for the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void inAppPurchaseGetsASerialForTheMember() throws Exception {
        StubServer server = StandIn.server();
        // The reply's payload is KMS-encrypted by the server, so the app can read serialId only
        // after decrypting it; NO_WRAP keeps the Base64 on one line inside the JSON string.
        String payload = Base64.encodeToString(server.kmsEncrypt(
                "{\"serialId\":\"SER-1\",\"orderNumber\":\"ORD-1\"}".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // The payment API is reached through the AWS SDK, which sends the path with a closing slash.
        server.put("POST trade.shop.example/prod/earIapInitPurchaseAction/",
                "{\"result\":\"ok\",\"description\":\"\",\"infoCode\":2000,\"payload\":\"" + payload + "\"}");
        // The log is cleared before start, so the init request is looked up only among this test's
        // requests.
        server.clearRequests();
        MainActivity activity = MainHost.start();
        JinFMApplication.setCurrentUser(new MemberUser("m-42", "s-42", 2, "amy", "Amy", null, "token", 1893456000L,
                "amy@example.com", null, 0, 1));

        // The points plans as MainActivity stores them from the home data.
        new SettingsStore(activity).setPriceItems(List.of(new IabPriceItem(1, "150點", "point_150", 150, "TWD", "", 0)));
        // The price item for point_150 is stored before the purchase starts.
        activity.getBillingManager().purchaseInApp(false, "point_150", null);

        SettingsStore store = new SettingsStore(activity);
        // The wait is up to 15000 ms because the serial is stored only after the encrypted round
        // trip to the payment server.
        boolean stored = MainHost.idleUntil(() -> "SER-1".equals(store.getSerialId("point_150")), 15000);
        // On failure the message lists every request as "METHOD hostpath", showing what the app
        // did send.
        assertTrue(server.requests().stream().map(r -> r.method() + " " + r.host() + r.path()).toList().toString(),
                stored);
        // Matches by prefix, because the recorded path ends with the slash the AWS SDK adds.
        StubServer.Request init = server.requests().stream()
                .filter(r -> r.path().startsWith("/prod/earIapInitPurchaseAction")).findFirst().orElseThrow();
        // The request body is JSON whose data field is Base64 KMS ciphertext of the fields the app
        // sent.
        String data = new JSONObject(init.body()).getString("data");
        JSONObject sent = new JSONObject(new String(server.kmsDecrypt(Base64.decode(data, Base64.NO_WRAP)),
                StandardCharsets.UTF_8));
        // Both fields must equal "m-42", the first MemberUser argument.
        assertEquals("m-42", sent.getString("UID"));
        assertEquals("m-42", sent.getString("appId"));
    }

}
