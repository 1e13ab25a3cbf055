package home;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.channel.views.MainTab;
import com.galmebex.jinfm.ui.MainActivity;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/** Starts the program as Android does, on the start-up documents a test gives the stand-in server. */
public final class HomeTestSupport {
    public static final String VERSION = "https://api.radio.example/api/mobile/v1/channels/version";
    public static final String CHANNELS = "https://api.radio.example/api/mobile/v2/channels";
    public static final String CONFIGS = "https://prod.backend.example/ear/public/api/mobile/v1/configs";
    public static final String HOME = "https://api.radio.example/api/mobile/v2/home";

    private HomeTestSupport() {
    }

    /** A channel of the channel list, as the list serves it. */
    public static String channel(int id, String title) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"active\":true,\"imgCover\":\"\","
                + "\"author\":{\"id\":5,\"title\":\"主播\"},\"styles\":[3],\"display_categories\":[1]}";
    }

    /** Puts the start-up documents (channel list version and list, configs, home, Remote Config) and starts MainActivity. */
    public static MainActivity start(StubServer server, String channels, String home) {
        MainActivity activity = launch(server, channels, home).get();
        waitFor(() -> homeTab(activity) != null && homeTab(activity).getView() != null);
        View page = homeTab(activity).getView();
        // the home list is bound, or the empty view says there is nothing to bind
        waitFor(() -> ((RecyclerView) page.findViewById(com.galmebex.jinfm.R.id.home_recycler)).getAdapter() != null
                || page.findViewById(com.galmebex.jinfm.R.id.home_empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** As start, without the wait: the controller pauses and resumes MainActivity as other activities come and go. */
    public static ActivityController<MainActivity> launch(StubServer server, String channels, String home) {
        server.put(VERSION, "{\"version\":" + System.nanoTime() % 1000000 + "}");
        server.put(CHANNELS, channels);
        server.put(CONFIGS, "[{\"title\":\"PAGESIZE\",\"value\":\"30\"}]");
        if (home != null) server.put(HOME, home); // null: the test has put the home itself
        server.put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{}\",\"udn_only_switch\":\"false\"}}");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The tab host of this activity (the static HomeFragment.getInstance() may still be an earlier test's). */
    public static com.galmebex.jinfm.ui.HomeFragment host(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.galmebex.jinfm.ui.HomeFragment) {
                return (com.galmebex.jinfm.ui.HomeFragment) fragment;
            }
        }
        return null;
    }

    public static Fragment homeTab(MainActivity activity) {
        com.galmebex.jinfm.ui.HomeFragment host = host(activity);
        return host == null ? null : host.getTabFragment(MainTab.HOME);
    }

    /** The fragment on top of MainActivity's container. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(com.galmebex.jinfm.R.id.fragment_container);
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        try {
            if (testsupport.MainLooper.idleUntil(condition, 10_000)) return;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Lays out a view tree at a phone's size so that lists bind their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        shadowOf(getMainLooper()).idle();
    }

    /** The first RecyclerView inside a view (the view itself included), or null. */
    public static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
