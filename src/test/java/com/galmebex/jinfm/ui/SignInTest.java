/*
 * Drives MainActivity and the member login activity together under Robolectric, against a stub
 * server whose answers each test registers first. member() puts the member API answers and start()
 * launches MainActivity. The helpers openLogin, phonePage, requestCode and returnTo must run in
 * that order, because each works on the screen the previous one left. MainActivity is paused under
 * a MemberActivity built from the intent it started, and the login result is later handed back by
 * hand. Tests then check the settings tab, the stored user, the refresh and buy flows, and the
 * rows of 我的聽單. The @After hook clears the current user so one test's login does not carry into
 * the next.
 */
package com.galmebex.jinfm.ui;

import static app.mine.MineScreens.idleUntil;
import static home.HomeTestSupport.channel;
import static home.HomeTestSupport.firstList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.borrow.ChannelFragment;
import app.borrow.ProductPurchaseFragment;
import app.channel.views.ListenType;
import app.channel.views.ProductType;
import app.mine.MineScreens;
import app.mine.MyListenFragment;
import app.property.AccountFragment;
import app.tabs.LibraryTabsFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.MemberTestSupport;
import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.mobile.member.view.page.PhoneFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import home.HomeTestSupport;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * From the program's start, a login (settings tab -> 登入／註冊) signs the member in through the
 * Firebase Auth stand-in and the member API; the signed-in member's login checks pass, and the member's properties
 * fill 我聽 -> 我的聽單.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Prefix of the member API paths; member() registers credentials and check_udnbinding under
     * it, and the UDN test looks for the POST whose path ends in "/v1/credentials".
     */
    private static final String API = "prod.member.example/ear/public/api/mobile/v1/";
    /**
     * Only the last test registers this document, once per member; signInAndWait waits for a
     * request whose path ends in "/v2/properties".
     */
    private static final String PROPERTIES = "prod.service.example/ear/public/api/mobile/v2/properties";
    /**
     * Five channels with ids 11 to 15 for the launched home; the properties documents in the last
     * test point at these ids through channel_id.
     */
    private static final String CHANNELS = "[" + channel(11, "晨間新聞") + "," + channel(12, "午後書房") + ","
            + channel(13, "夜談") + "," + channel(14, "旅行") + "," + channel(15, "科學") + "]";
    /**
     * One stub server per test. The last test relies on a later put to the same key replacing the
     * earlier answer, since the second member must see different rows.
     */
    private final StubServer server = StandIn.server();

    @After
    public void signOut() {
        // The current user is set through a static call on the application class, so it is cleared
        // after every test to make the next one start signed out.
        JinFMApplication.setCurrentUser(null);
    }

    /** What the member API answers for the ID token of any login and refresh: this member (the server's data decides). */
    private void member(String id, String nickname, int points) {
        // The member JSON is built from the arguments, passed through MemberTestSupport.kms with
        // this server, and set as the string value of "data". For example, member("p-1", "小華", 42)
        // gives id "p-1", source_id "s-p-1" and points 42. Values are concatenated without
        // escaping, so id and nickname must not hold quotes.
        String member = "{\"data\":\"" + MemberTestSupport.kms(server, "{\"id\":\"" + id + "\",\"source_id\":\"s-" + id
                + "\",\"type\":3,\"account\":\"" + id + "\",\"nickname\":\"" + nickname + "\",\"avatar\":null,\"email\":\"\",\"sns_account\":null,"
                + "\"points\":" + points + ",\"bind_type\":1}") + "\"}";
        server.put("POST " + API + "credentials", member); // the login
        server.put(API + "credentials", member); // the ID token refresh
        // The binding check answers bind_type 1, the same value as in the member JSON.
        server.put(API + "check_udnbinding", "{\"bind_type\":1}");
    }

    private ActivityController<MainActivity> start() {
        // The home document has an empty blocks array, so the start-up ends with no home blocks to
        // render.
        return HomeTestSupport.launch(server, CHANNELS, "{\"blocks\":[]}");
    }

    /** Settings tab -> 登入／註冊: MainActivity opens the member login and pauses under it. */
    private static MemberActivity openLogin(ActivityController<MainActivity> main) throws Exception {
        // Leaves MainActivity on the settings tab, which later helpers such as
        // assertShownOnTheSettingsTab and the refresh test reuse.
        MineScreens.tab(main.get(), R.id.navigation_setting);
        MineScreens.await(main.get(), AccountFragment.class).getView().findViewById(R.id.account_btn_edit).performClick();
        // peek leaves the started intent in the queue; returnTo later takes it with
        // getNextStartedActivityForResult and uses it to match the result.
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        // Pausing MainActivity here and resuming it in returnTo follows the lifecycle a covering
        // activity would cause.
        main.pause();
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    /** The member login finishes: MainActivity gets its result and resumes. */
    private static void returnTo(ActivityController<MainActivity> main, MemberActivity member) throws Exception {
        // Waits up to 20 s for the login to finish. The result is delivered before resume,
        // matching Android's order of onActivityResult before onResume.
        assertTrue("login finished", idleUntil(member::isFinishing, 20000));
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        shadowOf(main.get()).receiveResult(request, shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        main.resume();
    }

    private static PhoneFragment phonePage(MemberActivity member) throws Exception {
        // Clicks the phone login image on the page currently in the member activity's fragment
        // container.
        member.getSupportFragmentManager().findFragmentById(com.galmebex.mobile.member.R.id.fragment).getView()
                .findViewById(com.galmebex.mobile.member.R.id.phoneLoginImg).performClick();
        // A condition that never holds makes idleUntil run the looper for the whole 100 ms, which
        // lets the fragment replacement commit before the container is read again.
        idleUntil(() -> false, 100);
        // The cast expects the click to have put a PhoneFragment in the container.
        return (PhoneFragment) member.getSupportFragmentManager().findFragmentById(com.galmebex.mobile.member.R.id.fragment);
    }

    /** Types the number and asks for the code; returns the code that the SMS brought into the code field. */
    private static String requestCode(PhoneFragment phone, String number) throws Exception {
        ((EditText) phone.getView().findViewById(com.galmebex.mobile.member.R.id.edit_phone_number)).setText(number);
        // Asking for the code is followed by a wait of up to 5 s; only the field's length is
        // checked, so any six characters count as the code.
        phone.getView().findViewById(com.galmebex.mobile.member.R.id.btn_phone_verification).performClick();
        EditText code = phone.getView().findViewById(com.galmebex.mobile.member.R.id.edit_phone_verification);
        assertTrue("code sent", idleUntil(() -> code.getText().length() == 6, 5000));
        return code.getText().toString();
    }

    /** A phone login from the settings tab, back to MainActivity. */
    private static void signIn(ActivityController<MainActivity> main, String number) throws Exception {
        MemberActivity member = openLogin(main);
        PhoneFragment phone = phonePage(member);
        // The returned code is not needed: the field already holds it when confirm is clicked.
        requestCode(phone, number);
        phone.getView().findViewById(com.galmebex.mobile.member.R.id.btn_phone_confirm).performClick();
        returnTo(main, member);
    }

    private static String text(Fragment fragment, int id) {
        // Reads the text of the view with this id inside the fragment's view.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void assertShownOnTheSettingsTab(MainActivity activity, String nickname, int points) throws Exception {
        MineScreens.tab(activity, R.id.navigation_setting);
        AccountFragment account = MineScreens.await(activity, AccountFragment.class);
        // The nickname is waited for up to 5 s because the account view fills after resume. Points
        // are compared once, through account_points with the number as text; for example 42 is
        // formatted in as "42".
        assertTrue(idleUntil(() -> nickname.equals(text(account, R.id.account_title)), 5000));
        assertEquals(activity.getString(R.string.account_points, String.valueOf(points)), text(account, R.id.account_points));
    }

    @Test
    public void phoneLoginEndsWithTheMemberStoredAndShown() throws Exception {
        member("p-1", "小華", 42);
        ActivityController<MainActivity> main = start();
        MemberActivity member = openLogin(main);
        PhoneFragment phone = phonePage(member);
        String sent = requestCode(phone, "912345678");
        EditText code = phone.getView().findViewById(com.galmebex.mobile.member.R.id.edit_phone_verification);
        android.view.View confirm = phone.getView().findViewById(com.galmebex.mobile.member.R.id.btn_phone_confirm);

        // a wrong code is refused under the field; an empty one with the failure dialog
        code.setText(sent.equals("000000") ? "111111" : "000000");
        // The wrong code is picked to differ from the sent one: a sent "000000" gives "111111",
        // and any other gives "000000". Confirming it should set the layout's error instead of
        // finishing the login.
        confirm.performClick();
        TextInputLayout codeLayout = phone.getView().findViewById(com.galmebex.mobile.member.R.id.edit_layout_phone_verification);
        assertTrue(idleUntil(() -> codeLayout.getError() != null, 5000));
        assertEquals(member.getString(com.galmebex.mobile.member.R.string.member_code_verification_error),
                codeLayout.getError().toString());
        // An empty code gets no field error; after a 300 ms idle, the latest dialog's dialog_text
        // must be member_fail.
        code.setText("");
        confirm.performClick();
        idleUntil(() -> false, 300);
        assertEquals(member.getString(com.galmebex.mobile.member.R.string.member_fail), ((TextView) ShadowDialog
                .getLatestDialog().findViewById(com.galmebex.mobile.member.R.id.dialog_text)).getText().toString());

        // Only the sent code finishes the login, so returnTo can collect the result.
        code.setText(sent);
        confirm.performClick();
        returnTo(main, member);
        assertShownOnTheSettingsTab(main.get(), "小華", 42);
        // Reads the stored user through UserDataManager on a worker via
        // MemberTestSupport.onWorker; uid "p-1" shows the member was saved, not only shown.
        assertEquals("p-1", MemberTestSupport.onWorker(
                () -> new UserDataManager(RuntimeEnvironment.getApplication()).getUser()).getUid());
    }

    @Test
    public void udnWebLoginEndsWithTheMemberStoredAndShown() throws Exception {
        member("u-1", "讀者", 7);
        // the Lambda's custom token names the Firebase user (its "uid" claim)
        String claims = Base64.encodeToString("{\"uid\":\"udn-reader\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The custom token "h.<claims>.s" carries the uid claim "udn-reader" encoded base64url
        // without padding. It is passed through kms and served as a JSON string.
        server.put("lambda/earFirebaseCreateCustom:master", "\"" + MemberTestSupport.kms(server, "h." + claims + ".s") + "\"");
        // Clearing the log before the start lets the search at the end find this login's POST.
        server.clearRequests();
        ActivityController<MainActivity> main = start();
        MemberActivity member = openLogin(main);
        member.getSupportFragmentManager().findFragmentById(com.galmebex.mobile.member.R.id.fragment).getView()
                .findViewById(com.galmebex.mobile.member.R.id.udnLoginImg).performClick();
        // Takes the intent the UDN button started, so receiveResult can answer it with RESULT_OK
        // and the memberDataJson extra.
        Intent hub = shadowOf(member).getNextStartedActivityForResult().intent;
        // the hub's web login answers with the UDN member
        shadowOf(member).receiveResult(hub, Activity.RESULT_OK, new Intent().putExtra("memberDataJson",
                "{\"from\":\"UDN\",\"um2\":\"um2-value\",\"account\":\"udn-reader\",\"email\":\"r@udn.example\"}"));
        returnTo(main, member);
        assertShownOnTheSettingsTab(main.get(), "讀者", 7);

        // the ID token sent to the member API names that user
        StubServer.Request post = server.requests().stream()
                .filter(r -> r.method().equals("POST") && r.path().endsWith("/v1/credentials")).findFirst().get();
        // The "Bearer " prefix is cut and the rest passed through MemberTestSupport.unkms. The
        // token's middle dot-separated part is then base64url-decoded and parsed, and its user_id
        // must be "udn-reader". findFirst().get() throws when no such POST was recorded.
        String idToken = MemberTestSupport.unkms(server, post.header("Authorization").substring("Bearer ".length()));
        assertEquals("udn-reader", new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE),
                StandardCharsets.UTF_8)).getString("user_id"));
    }

    @Test
    public void restorePurchasesFinishesForASignedInMember() throws Exception {
        member("p-2", "小美", 10);
        ActivityController<MainActivity> main = start();
        signIn(main, "923456789");
        // signIn left MainActivity on the settings tab, so the AccountFragment can be awaited
        // there directly.
        AccountFragment account = MineScreens.await(main.get(), AccountFragment.class);
        account.getView().findViewById(R.id.account_refresh_button).performClick();
        // the login check refreshes the ID token with the member API; the busy dialog closes, the point dialog opens
        assertTrue(idleUntil(() -> account.getChildFragmentManager().findFragmentByTag("Dialog") == null
                && account.getChildFragmentManager().findFragmentByTag("MineFragment") != null, 10000));
    }

    @Test
    public void buyAllOpensTheBuySheetForASignedInMember() throws Exception {
        member("p-3", "阿明", 500);
        // Channel 322 has one product, id 11, productType 1, at 300 points; the member was given
        // 500 points.
        server.put("media.example/ear/public/api/mobile/v2/channels/322", "{\"id\":322,\"title\":\"付費頻道\","
                + "\"imgCover\":\"https://media.example/cover.png\",\"author\":{\"id\":2,\"title\":\"作者\"},"
                + "\"products\":[{\"id\":11,\"title\":\"整套\",\"productType\":1,\"points\":300,\"view_points\":300}],"
                + "\"category\":{\"id\":3,\"title\":\"商業\"},\"sales_region\":{\"id\":1,\"description\":\"全球\","
                + "\"nation_codes\":[\"All\"]}}");
        ActivityController<MainActivity> main = start();
        signIn(main, "934567890");
        main.get().openChannel("2C", "322", 0);
        // A one-element array lets the lambda both store and read the found fragment, since a
        // lambda can only capture effectively final locals.
        Fragment[] page = new Fragment[1];
        // Waits up to 10 s for the ChannelFragment, found by its class-name tag, to have a view
        // whose name_text contains the channel title.
        assertTrue(idleUntil(() -> (page[0] = main.get().getSupportFragmentManager()
                .findFragmentByTag(ChannelFragment.class.getName())) != null && page[0].getView() != null
                && text(page[0], R.id.name_text).contains("付費頻道"), 10000));
        page[0].getView().findViewById(R.id.action_card).performClick();
        // The buy sheet is found by the tag "purchase bottom sheet", and its child tagged "b" must
        // be a ProductPurchaseFragment.
        assertTrue(idleUntil(() -> {
            Fragment sheet = page[0].getChildFragmentManager().findFragmentByTag("purchase bottom sheet");
            return sheet != null && sheet.getChildFragmentManager().findFragmentByTag("b") instanceof ProductPurchaseFragment;
        }, 10000));
    }

    /** 我聽 -> 我的聽單 -> the page of this type; returns its list's row count once it has the expected rows. */
    private static int rows(MainActivity activity, ProductType type, int expected) throws Exception {
        // Opens the library tab, selects the page at ListenType.PROPERTY's value, then selects the
        // inner tab at the type's value.
        MineScreens.tab(activity, R.id.navigation_library);
        LibraryTabsFragment library = shown(activity.getSupportFragmentManager(), LibraryTabsFragment.class);
        ((TabLayout) library.getView().findViewById(R.id.detail_tabs)).getTabAt(ListenType.PROPERTY.getValue()).select();
        idleUntil(() -> shown(library.getChildFragmentManager(), MyListenFragment.class) != null, 3000);
        MyListenFragment myListen = shown(library.getChildFragmentManager(), MyListenFragment.class);
        ((TabLayout) myListen.getView().findViewById(R.id.tab_my_listen_tabs)).getTabAt(type.getValue()).select();
        // PURCHASE rows are read from ChannelListFragment; any other type is read from
        // RentalFragment.
        Class<? extends Fragment> pageType = type == ProductType.PURCHASE
                ? channels.ChannelListFragment.class : app.membership.RentalFragment.class;
        RecyclerView[] list = new RecyclerView[1];
        // Waits up to 5 s for the list's adapter to reach the expected count. The wait's result is
        // ignored, so a mismatch surfaces as the returned count in the caller's assertEquals
        // rather than as a timeout. The method returns -1 when no list or adapter was found.
        idleUntil(() -> {
            Fragment page = shown(myListen.getChildFragmentManager(), pageType);
            list[0] = page == null ? null : firstList(page.getView());
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == expected;
        }, 5000);
        return list[0] == null || list[0].getAdapter() == null ? -1 : list[0].getAdapter().getItemCount();
    }

    /** The fragment of this class whose view is on the screen, in this manager or below it. */
    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // Searches depth-first in the manager's order. A fragment counts only if its view is
        // attached to a window, so fragments whose views are detached are passed over. Only added
        // fragments are searched for children, and null comes back when nothing matches.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isAttachedToWindow()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? shown(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** A phone login, then the time a user takes to reach 我聽 (the properties document comes meanwhile). */
    private void signInAndWait(ActivityController<MainActivity> main, String number) throws Exception {
        // Clears the log so the wait below sees only the requests that follow this login.
        server.clearRequests();
        signIn(main, number);
        assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/v2/properties")), 10000));
        // The extra 500 ms lets the properties answer be handled before the library is opened.
        idleUntil(() -> false, 500);
    }

    @Test
    public void aSignInShowsThatMembersPurchasesAndRentals() throws Exception {
        // The member answers are registered after the launch; only the login reads them.
        ActivityController<MainActivity> main = start();
        member("p-4", "甲", 0);
        server.put(PROPERTIES, "{\"channels\":[{\"id\":1,\"channel_id\":11},{\"id\":2,\"channel_id\":12},"
                + "{\"id\":3,\"channel_id\":13}],\"rentals\":[{\"id\":\"r1\",\"channel_id\":14,\"looking_period\":7},"
                + "{\"id\":\"r2\",\"channel_id\":15,\"looking_period\":7}]}");
        signInAndWait(main, "945678901");
        // For member p-4, three channels give three purchase rows and two rentals give two rental
        // rows.
        assertEquals(3, rows(main.get(), ProductType.PURCHASE, 3));
        assertEquals(2, rows(main.get(), ProductType.RENTAL, 2));

        // the first member signs out; a second one signs in and sees only what the server holds for them
        MineScreens.tab(main.get(), R.id.navigation_setting);
        // Signs the first member out from the settings tab. member() then replaces the p-4 answers
        // with p-5's, and the new properties hold one channel and one rental, so each page must
        // show one row.
        MineScreens.await(main.get(), AccountFragment.class).getView().findViewById(R.id.account_login_out).performClick();
        member("p-5", "乙", 0);
        server.put(PROPERTIES, "{\"channels\":[{\"id\":4,\"channel_id\":15}],"
                + "\"rentals\":[{\"id\":\"r3\",\"channel_id\":11,\"looking_period\":7}]}");
        signInAndWait(main, "956789012");
        assertEquals(1, rows(main.get(), ProductType.PURCHASE, 1));
        assertEquals(1, rows(main.get(), ProductType.RENTAL, 1));
    }
}
