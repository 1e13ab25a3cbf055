/*
 * Tests JinFMApplication.refreshUserIdToken end to end. The application's UserDataManager gets a
 * FirebaseAuth whose current user always returns a fixed fresh token, and a member holding an old
 * token is stored and set as current. The refresh must then GET credentials with the encrypted
 * fresh token and store the returned profile. The Firebase object is swapped into the static
 * userDataManager the application already holds, so the refresh uses it. Waiting for onSuccess
 * through the main looper keeps every check after the refresh has ended.
 */
package com.galmebex.mobile.member.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.mobile.member.MemberTestSupport;
import com.galmebex.mobile.member.database.UserDataManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.member.MemberUser;
import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IdTokenRefreshTaskTest {

    /** Firebase with a signed-in member, whose fresh ID token is the given one (Firebase's part, played here). */
    private static FirebaseAuth signedIn(String freshToken) {
        // getIdToken ignores forceRefresh and returns an already completed Task, so the refresh
        // never waits on Firebase; getProviderData is empty.
        FirebaseUser user = new FirebaseUser() {
            @Override
            public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
                return Tasks.forResult(new GetTokenResult(freshToken, 1893456000L));
            }

            @Override
            public List<? extends UserInfo> getProviderData() {
                return Collections.emptyList();
            }
        };
        // Only getCurrentUser is overridden, so any other FirebaseAuth call the refresh makes
        // falls through to the base class.
        return new FirebaseAuth() {
            @Override
            public FirebaseUser getCurrentUser() {
                return user;
            }
        };
    }

    @Test
    public void silentRefreshStoresTheNewTokenAndProfile() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        // This key has no method prefix, and the refresh reaches it with GET; the reply's nickname
        // "Amy 新" and 42 points are what the assertions expect after the update.
        server.put("prod.member.example/ear/public/api/mobile/v1/credentials", "{\"data\":\"" + MemberTestSupport.kms(server,
                "{\"id\":\"m-9\",\"source_id\":\"s-9\",\"type\":2,\"account\":\"amy\",\"nickname\":\"Amy 新\","
                        + "\"avatar\":\"null\",\"email\":\"amy@example.com\",\"sns_account\":\"null\",\"points\":42,"
                        + "\"bind_type\":1}") + "\"}");

        // the Application's member store, with the member signed in to Firebase
        Field field = JinFMApplication.class.getDeclaredField("userDataManager");
        field.setAccessible(true);
        // get(null) reads a static field, so userDataManager must be static on JinFMApplication
        // and already set when the test runs, or the cast value is null and the next set fails.
        UserDataManager store = (UserDataManager) field.get(null);
        Field auth = UserDataManager.class.getDeclaredField("firebaseAuth");
        auth.setAccessible(true);
        auth.set(store, signedIn("fresh-id-token"));
        // The member starts with the token "old-token", which the refresh must replace with the
        // encrypted fresh token.
        MemberUser user = new MemberUser("m-9", "s-9", 2, "amy", "Amy", null, "old-token", 1L, "amy@example.com", null, 3, 1);
        // onWorker runs the insert off the test thread and returns its result, so the member is
        // stored before the refresh starts.
        MemberTestSupport.onWorker(() -> {
            store.insertUserData(user);
            return null;
        });
        // The member is also made current on the application, because the last assertion checks
        // that the in-memory user picks up the new nickname.
        JinFMApplication.setCurrentUser(user);

        AtomicBoolean refreshed = new AtomicBoolean();
        // onExpired and onFailed do nothing, so either outcome leaves refreshed false and the wait
        // below times out and fails.
        JinFMApplication.refreshUserIdToken(new JinFMApplication.TokenRefreshCallback() {
            @Override
            public void onExpired() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess() {
                refreshed.set(true);
            }
        });
        assertTrue(MemberTestSupport.idleUntil(refreshed::get, 20000));

        StubServer.Request get = server.requests().stream()
                .filter(r -> r.method().equals("GET") && r.path().endsWith("/v1/credentials")).findFirst().get();
        // The Bearer value is the fresh token encrypted with kms; unkms recovers "fresh-id-token",
        // and the same encrypted string must be stored as the member's idToken.
        String sent = get.header("Authorization").substring("Bearer ".length());
        assertEquals("fresh-id-token", MemberTestSupport.unkms(server, sent));
        MemberUser stored = MemberTestSupport.onWorker(store::getUser);
        assertEquals(sent, stored.getIdToken());
        // The stored timestamp is the long passed to GetTokenResult by the fake Firebase user.
        assertEquals(Long.valueOf(1893456000L), stored.getTokenTimeStamp());
        assertEquals("Amy 新", stored.getNickname());
        assertEquals(42, stored.getPoints());
        assertEquals("Amy 新", JinFMApplication.getCurrentUser().getNickname());
    }
}
