/*
 * Exercises the search page opened from home against a StubServer. Queries are checked through the
 * server's recorded requests, and result views are reached through the fragment's private data
 * binding by reflection. Each test starts home with three channels and no blocks, then primes the
 * search endpoint with a JSON array of channel ids. Request logs are cleared wherever a test
 * counts only the requests that follow. Signing out after each test keeps a member set by one test
 * out of the next.
 */
package app.ui.search;

import static home.HomeTestSupport.channel;
import static home.HomeTestSupport.layout;
import static home.HomeTestSupport.top;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.borrow.ChannelFragment;
import app.mine.MineScreens;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Channel;
import home.HomeTestSupport;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;
import testsupport.StandIn;

/** Search, opened from the home tab's search button: keyword search, sort order, no results, opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Full URL key under which the stub answers the channel search; its answer is a JSON array of
     * channel ids, shown by the results list in that order.
     */
    private static final String SEARCH = "https://prod.audio-service.example/ear/public/api/mobile/v1/channels";
    /**
     * Home catalogue of three channels with ids 12, 13 and 14; search answers refer to these ids,
     * and the first two titles share the prefix the tests search for.
     */
    private static final String CHANNELS = "[" + channel(12, "晨間新聞") + "," + channel(13, "晨間音樂") + ","
            + channel(14, "夜讀") + "]";
    /**
     * Key without a scheme; the favourite test registers it both plain and with a "POST " prefix,
     * so the add and the later removal get separate answers.
     */
    private static final String FAVORITES = "prod.audio-service.example/ear/public/api/mobile/v1/favorites";
    private final StubServer server = StandIn.server();

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    private SearchFragment openSearch(MainActivity activity) {
        // Opening goes through the home tab's search button as a user would, so the fragment
        // transaction completes later and must be awaited.
        HomeTestSupport.homeTab(activity).getView().findViewById(R.id.home_search).performClick();
        // Waits for the view as well as the type, because callers read binding views straight
        // away.
        waitFor(() -> top(activity) instanceof SearchFragment && top(activity).getView() != null);
        return (SearchFragment) top(activity);
    }

    private static Object binding(SearchFragment fragment) throws Exception {
        // The binding is the private field dataBinding; if it is renamed, every test here fails
        // with NoSuchFieldException.
        Field field = SearchFragment.class.getDeclaredField("dataBinding");
        field.setAccessible(true);
        return field.get(fragment);
    }

    private static <T> T view(Object binding, String name) throws Exception {
        @SuppressWarnings("unchecked")
        T view = (T) binding.getClass().getField(name).get(binding);
        return view;
    }

    /** Types the keyword into the search box, submits it and waits for that many results. */
    private static RecyclerView search(Object binding, String keyword, int count) throws Exception {
        TextView input = view(binding, "inputEdit");
        input.setText(keyword);
        // The editor's search action, not a button, is what sends the search request.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = view(binding, "recyclerView");
        // Waits for the exact count, so a caller passing the wrong number waits until waitFor
        // gives up.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == count);
        return results;
    }

    private List<String> searchQueries() {
        // Keeps only search requests in arrival order, so index 0 is the first search and index 1
        // the re-sort.
        return server.requests().stream().filter(r -> r.path().equals("/ear/public/api/mobile/v1/channels"))
                .map(StubServer.Request::query).collect(Collectors.toList());
    }

    @Test
    public void aKeywordSearchListsTheFoundChannelsSortsThemAndOpensOne() throws Exception {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, "{\"blocks\":[]}");
        // Ids come back 13 before 12, so adapter position 0 later opens channel 13.
        server.put(SEARCH, "[13,12]");
        // Drops the requests home made while starting, so searchQueries sees only this test's
        // searches.
        server.clearRequests();
        Object binding = binding(openSearch(activity));
        RecyclerView results = search(binding, "晨間", 2);
        assertTrue(searchQueries().get(0), searchQueries().get(0).contains("direction=0"));
        assertTrue(searchQueries().get(0), searchQueries().get(0).contains("keyword="));

        // The points button sorts by points; the page starts at high to low, so the first tap gives low to high.
        View pointsSort = view(binding, "footerCard");
        pointsSort.performClick();
        // A sort change sends a second search request; waiting for exactly two confirms it was
        // sent.
        waitFor(() -> searchQueries().size() == 2);
        assertTrue(searchQueries().get(1), searchQueries().get(1).contains("direction=2"));

        // The re-sort gets the same stub answer, so the list again holds two items.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // Lays out the RecyclerView so view holders exist; without layout,
        // findViewHolderForAdapterPosition returns null.
        layout(results);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> top(activity) instanceof ChannelFragment);
        // ChannelId carries the id as a string; 13 is the first id of the stub's answer.
        assertEquals("13", top(activity).getArguments().getString("ChannelId"));
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, "{\"blocks\":[]}");
        // An empty array is the no-results case.
        server.put(SEARCH, "[]");
        Object binding = binding(openSearch(activity));
        TextView input = view(binding, "inputEdit");
        input.setText("沒有這個");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View list = view(binding, "recyclerView");
        Object blank = view(binding, "includedBinding");
        // The empty state is an included binding whose messageView is also a public field, read by
        // reflection.
        TextView message = (TextView) blank.getClass().getField("messageView").get(blank);
        String noResults = activity.getString(R.string.error_search_result_empty);
        // contentEquals compares the string resource with whatever CharSequence type the TextView
        // holds.
        waitFor(() -> message.getVisibility() == View.VISIBLE && noResults.contentEquals(message.getText()));
        // The empty list is hidden rather than shown with no items.
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Signed in, a tap on a result's favourite icon adds it; once the server takes it, the next tap removes it. */
    @Test
    public void aFavouriteAddedFromTheResultsIsRemovedByTheNextTap() throws Exception {
        MainActivity activity = HomeTestSupport.start(server, CHANNELS, "{\"blocks\":[]}");
        // signOut after the test clears the member set here.
        MineScreens.signIn();
        server.put(SEARCH, "[12]");
        // The POST-prefixed key answers the add; the plain key answers other methods on the same
        // path, here the DELETE.
        server.put("POST " + FAVORITES, "{\"id\":9,\"object_id\":12}");
        server.put(FAVORITES, "{\"id\":9,\"object_id\":12}");
        RecyclerView results = search(binding(openSearch(activity)), "晨間", 1);
        layout(results);
        // Holds the adapter's own Channel object; the wait below ends only if the favourite flag
        // is set on this same instance.
        Channel found = ((SearchAdapter) results.getAdapter()).getCurrentList().get(0);
        // Clears the search request so the count below sees only favourite calls.
        server.clearRequests();

        ((SearchAdapter.ChannelViewHolder) results.findViewHolderForAdapterPosition(0)).getBinding().logoView.performClick();
        // Waiting for the flag marks the server's answer as applied; only after that does the next
        // tap count as a removal.
        waitFor(() -> Boolean.TRUE.equals(found.isFavorite()));
        ((SearchAdapter.ChannelViewHolder) results.findViewHolderForAdapterPosition(0)).getBinding().logoView.performClick();
        // endsWith matches the favourites path whatever prefix comes before it.
        waitFor(() -> server.requests().stream().filter(r -> r.path().endsWith("/mobile/v1/favorites")).count() == 2);
        List<String> calls = server.requests().stream().filter(r -> r.path().endsWith("/mobile/v1/favorites"))
                .map(StubServer.Request::method).collect(Collectors.toList());
        // Order matters: one add, then one removal, and no other favourite calls.
        assertEquals(List.of("POST", "DELETE"), calls);
    }
}
