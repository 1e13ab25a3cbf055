/*
 * Robolectric test of how WebMemberDBHelper stores and returns a UDN member. It inserts two
 * accounts and reads the raw member_data columns to check that um2 and cookies are not stored as
 * given. It then reads the member back through GetWebMemberDataTask and its listener.
 */
package com.galmebex.tools.snslogin.sqlite;

import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.galmebex.tools.snslogin.member.GetWebMemberDataTask;
import com.galmebex.tools.snslogin.member.WebMemberData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebMemberDBHelperTest {

    /**
     * The um2 value and the cookies never sit in clear text (SecretHelper encrypts them with its key in the Android Keystore);
     * GetWebMemberDataTask reads the member back with both as given, and only the account asked for is kept.
     */
    @Test
    public void storedCredentialsAreEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        WebMemberDBHelper helper = new WebMemberDBHelper(context);
        // The older account is inserted first. The final check expects it to have no row left once
        // the newer account has been read.
        helper.insertUdnUser("old@example.com", "old@example.com", "N", "um2=OLD", "OLD", "000", "ok", "UDN");
        helper.insertUdnUser("me@example.com", "me@example.com", "Y", "um2=SECRET; udnmember=m", "SECRET", "000", "ok", "UDN");

        // The raw query skips the helper's decryption, so it sees the stored column values
        // themselves.
        Cursor raw = helper.getReadableDatabase().rawQuery("SELECT um2, cookies, status FROM member_data WHERE account = ?", new String[]{"me@example.com"});
        assertTrue(raw.moveToFirst());
        // Each column must be non-empty and must not contain the clear-text value.
        assertFalse(raw.getString(0).isEmpty() || raw.getString(0).contains("SECRET"));
        assertFalse(raw.getString(1).isEmpty() || raw.getString(1).contains("SECRET"));
        // The insert was given "000", yet the stored status reads "200"; this pins the helper's
        // mapping of the arguments.
        assertEquals("200", raw.getString(2));
        raw.close();

        AtomicReference<WebMemberData> read = new AtomicReference<>();
        GetWebMemberDataTask task = new GetWebMemberDataTask(helper, "me@example.com");
        // The listener fills the reference, and the waitFor below polls until the task has
        // delivered it.
        task.setOnGetMemberDataListener(read::set);
        task.execute();
        waitFor(() -> read.get() != null);
        assertEquals("me@example.com", read.get().getEmail());
        // um2 comes back as "SECRET", the value passed on its own, and not the "um2=" cookie
        // string.
        assertEquals("SECRET", read.get().getUm2());
        assertEquals("um2=SECRET; udnmember=m", read.get().getCookies());
        assertEquals("Y", read.get().getActiveService());
        assertEquals(WebMemberData.WebMemberFrom.UDN, read.get().getFrom());
        Cursor old = helper.getMemberData("old@example.com");
        assertEquals(0, old.getCount());
        old.close();
    }
}
