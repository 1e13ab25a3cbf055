/*
 * Puts a member in place before MainActivity starts, then answers the member credentials endpoint
 * to steer the login check. Setup reaches two private fields by reflection: the application's
 * static UserDataManager and that manager's FirebaseAuth. The FirebaseAuth is replaced so the
 * current Firebase user yields a fixed ID token at once. The credentials answer is a JSON object
 * whose data field holds a payload sealed with MemberTestSupport.kms. The two tests' first
 * payloads differ only in bind_type, which is 0 for the unbound member.
 */
package com.galmebex.jinfm.ui;

import static com.galmebex.jinfm.ui.StartUpLoadTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import app.member.MemberParameter;
import app.member.MemberUser;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.MemberTestSupport;
import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.mobile.member.view.dialog.StatusDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * On resume MainActivity checks a signed-in member's login (LoginChecker -> the member API's token refresh).
 * A valid but unbound member is sent to MemberActivity's bind page; an expired login (the API answers 401) shows the
 * StatusDialog, and closing it signs the member out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckTest {
    /**
     * The token refresh hits this key; each test puts its answer here, and the expiry test
     * replaces it mid-test.
     */
    private static final String CREDENTIALS = "prod.member.example/ear/public/api/mobile/v1/credentials";
    private final StubServer server = StandIn.server();
    /**
     * Kept to compare by identity: a successful check replaces the current user with a different
     * object.
     */
    private MemberUser user;

    @Before
    public void signedIn() throws Exception {
        // A static field, so get(null) reads it without an instance.
        Field field = JinFMApplication.class.getDeclaredField("userDataManager");
        field.setAccessible(true);
        UserDataManager store = (UserDataManager) field.get(null);
        Field auth = UserDataManager.class.getDeclaredField("firebaseAuth");
        auth.setAccessible(true);
        // Swapped before any activity starts, so every login check sees this Firebase user.
        auth.set(store, firebaseWithMember());
        user = new MemberUser("m-9", "s-9", 2, "amy", "Amy", null, "old-token", 1L, "amy@example.com", null, 3, 0);
        // The insert goes through MemberTestSupport.onWorker; the lambda returns null only because
        // it must produce a value.
        MemberTestSupport.onWorker(() -> {
            store.insertUserData(user);
            return null;
        });
        JinFMApplication.setCurrentUser(user);
    }

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void anUnboundMemberIsSentToTheBindPage() {
        // bind_type 0 marks this member unbound.
        server.put(CREDENTIALS, "{\"data\":\"" + MemberTestSupport.kms(server, "{\"id\":\"m-9\",\"source_id\":\"s-9\","
                + "\"type\":2,\"account\":\"amy\",\"nickname\":\"Amy\",\"avatar\":\"null\",\"email\":\"amy@example.com\","
                + "\"sns_account\":\"null\",\"points\":3,"
                + "\"bind_type\":0}") + "\"}");
        MainActivity activity = start().get();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] member = new Intent[1];
        runUntil(() -> {
            // Drains every started activity and keeps only one aimed at MemberActivity; other
            // starts are skipped.
            for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && next.getComponent().getClassName().equals(MemberActivity.class.getName())) {
                    member[0] = next;
                }
            }
            return member[0] != null;
        });
        // The bind page is requested through MemberParameter's main page.
        MemberParameter parameter = (MemberParameter) member[0].getSerializableExtra("MemberParameter");
        assertEquals("JINFM_BIND_INSTRUCTION_PAGE", parameter.getMainPage());
    }

    @Test
    public void anExpiredLoginIsToldAndSignedOut() {
        // bind_type 1: this member is bound, so the first check only refreshes it.
        server.put(CREDENTIALS, "{\"data\":\"" + MemberTestSupport.kms(server, "{\"id\":\"m-9\",\"source_id\":\"s-9\","
                + "\"type\":2,\"account\":\"amy\",\"nickname\":\"Amy\",\"avatar\":\"null\",\"email\":\"amy@example.com\","
                + "\"sns_account\":\"null\",\"points\":3,"
                + "\"bind_type\":1}") + "\"}");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // The first resume falls in the splash (first launch), where an expiry would be dropped without a dialog (and
        // the stored member removed), so the login is still valid then: the check refreshes the member.
        runUntil(() -> JinFMApplication.getCurrentUser() != user);
        // Fifty 100 ms steps advance the main looper's clock by 5 s in all, so the next resume
        // comes after the splash.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // The login expires meanwhile (the API answers 401); the next resume checks it again.
        server.put(CREDENTIALS, "{\"message\":\"expired\"}", 401);
        // Pausing then resuming replays the resume that triggers the check.
        controller.pause().resume();
        // StatusDialog.show removes then adds the dialog; the removal resets the fragment's tag, so it is found by type.
        StatusDialog[] dialog = new StatusDialog[1];
        runUntil(() -> {
            for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StatusDialog) {
                    dialog[0] = (StatusDialog) fragment;
                }
            }
            return dialog[0] != null;
        });
        // Dismissing must lead to sign-out; the wait below confirms it.
        dialog[0].dismiss();
        runUntil(() -> JinFMApplication.getCurrentUser() == null);
        assertNull(JinFMApplication.getCurrentUser());
    }

    /**
     * A launcher intent, as for a start from the home screen.
     */
    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /**
     * Overrides only getCurrentUser, getIdToken and getProviderData; getIdToken returns an already
     * completed Task, so its listeners need not wait.
     */
    private static FirebaseAuth firebaseWithMember() {
        FirebaseUser member = new FirebaseUser() {
            @Override
            public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
                return Tasks.forResult(new GetTokenResult("fresh-id-token", 1893456000L));
            }

            @Override
            public List<? extends UserInfo> getProviderData() {
                return Collections.emptyList();
            }
        };
        return new FirebaseAuth() {
            @Override
            public FirebaseUser getCurrentUser() {
                return member;
            }
        };
    }
}
