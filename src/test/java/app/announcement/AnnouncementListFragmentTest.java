package app.announcement;

import static home.HomeTestSupport.channel;
import static home.HomeTestSupport.layout;
import static home.HomeTestSupport.top;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import home.HomeTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import testsupport.StandIn;

/** Announcements, opened from the home tab's notice button: the list from the server, opening one, an empty list. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementListFragmentTest {
    private static final String ANNOUNCEMENTS = "https://api.example/ear/public/api/mobile/v1/announcements";
    private final StubServer server = StandIn.server();

    private AnnouncementListFragment open(MainActivity activity) {
        // home_membership is the button that opens the announcements. The wait returns only once
        // the fragment is on top and its view exists, so callers can look up views right away.
        HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_membership).performClick();
        waitFor(() -> top(activity) instanceof AnnouncementListFragment && top(activity).getView() != null);
        return (AnnouncementListFragment) top(activity);
    }

    @Test
    public void theListShowsTheServersAnnouncementsAndATapOpensOneAndMarksItRead() {
        // Two announcements, ids 31 and 32, so the list has two rows and the second row is id 32.
        server.put(ANNOUNCEMENTS, "[{\"id\":31,\"title\":\"系統維護\",\"content\":\"<p>今晚維護</p>\",\"overview\":\"今晚\","
                + "\"starts_at\":\"2026-12-01T10:00:00Z\",\"announcement_category\":{\"id\":1,\"title\":\"公告\"}},"
                + "{\"id\":32,\"title\":\"新功能\",\"content\":\"<p>搜尋</p>\",\"overview\":\"搜尋\","
                + "\"starts_at\":\"2026-12-02T10:00:00Z\",\"announcement_category\":{\"id\":2,\"title\":\"活動\"}}]");
        MainActivity activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "]", "{\"blocks\":[]}");
        AnnouncementListFragment list = open(activity);
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> recycler.getAdapter() != null);
        // Layout is forced so that view holders exist for findViewHolderForAdapterPosition.
        layout(recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        View second = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("新功能", ((TextView) second.findViewById(R.id.title_view)).getText().toString());
        // Id 32 starts unread. After the tap only 32 is marked read and 31 stays unread, so
        // opening one marks just that one.
        assertFalse(new LocalCacheStore().isNoticeRead(activity, 32));

        second.performClick();
        waitFor(() -> top(activity) instanceof AnnouncementDetailFragment);
        assertTrue(new LocalCacheStore().isNoticeRead(activity, 32));
        assertFalse(new LocalCacheStore().isNoticeRead(activity, 31));
    }

    @Test
    public void anEmptyListShowsTheEmptyMessage() {
        server.put(ANNOUNCEMENTS, "[]");
        MainActivity activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "]", "{\"blocks\":[]}");
        AnnouncementListFragment list = open(activity);
        TextView message = list.getView().findViewById(R.id.empty_message);
        waitFor(() -> activity.getString(R.string.empty_data).contentEquals(message.getText()));
        // With an empty list, loading_view is still expected to be visible while empty_message
        // shows the empty_data text.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.loading_view).getVisibility());
    }

    /** Clearing the unread notices while the list has nothing to show marks them read (it used to crash on the missing list). */
    @Test
    public void clearingTheUnreadNoticesBeforeAnyListIsShownMarksThemRead() {
        server.put(ANNOUNCEMENTS, "[{\"id\":31,\"title\":\"系統維護\",\"content\":\"<p>今晚維護</p>\",\"overview\":\"今晚\","
                + "\"starts_at\":\"2026-12-01T10:00:00Z\",\"announcement_category\":{\"id\":1,\"title\":\"公告\"}}]");
        MainActivity activity = HomeTestSupport.start(server, "[" + channel(12, "晨間新聞") + "]", "{\"blocks\":[]}");
        // The count of 1 shows that the single announcement is already recorded as unread before
        // the server switches to an empty list.
        waitFor(() -> new LocalCacheStore().countUnreadNotices(activity) == 1);
        // The list is emptied only after that, so the screen opens with nothing to show while one
        // notice is still unread.
        server.put(ANNOUNCEMENTS, "[]");
        AnnouncementListFragment list = open(activity);
        TextView message = list.getView().findViewById(R.id.empty_message);
        waitFor(() -> activity.getString(R.string.empty_data).contentEquals(message.getText()));

        list.getView().findViewById(R.id.clear_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the dialog's positive button is clicked, the unread count must drop to 0 even
        // though no list rows exist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new LocalCacheStore().countUnreadNotices(activity) == 0);
    }
}
