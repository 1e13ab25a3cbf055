package app.borrow;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.galmebex.jinfm.ui.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import testsupport.StandIn;

/**
 * The start that the purchase tests share: the Remote Config template that MainActivity's HomeViewModel fetches
 * (b_disabled must be a JSON object), then MainActivity as the launcher; and the wait for answers of the server.
 */
public final class MainHost {
    private MainHost() {
    }

    public static MainActivity start() {
        StandIn.server().put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{}\",\"udn_only_switch\":\"false\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pages open over the tab host (they replace it), as a user's taps can only come once it shows.
        try {
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(com.galmebex.jinfm.R.id.fragment_container)
                    instanceof com.galmebex.jinfm.ui.HomeFragment, 10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    /** Runs the main looper until the condition holds (or the time is up) and returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        return testsupport.MainLooper.idleUntil(condition, millis);
    }

    /**
     * Opens channel {@code id} as MainActivity.openChannel does and waits for its page (named {@code title}) and the
     * page's episode list tab: ChannelFragment.setupPager builds the tabs 750 ms after the channel arrives, and
     * EpisodeAdapter takes a row tap 2 s after the last one (at 0).
     */
    public static EpisodeListFragment openEpisodeList(MainActivity activity, String id, String title) throws InterruptedException {
        activity.openChannel("2C", id, 0);
        ChannelFragment[] page = new ChannelFragment[1];
        org.junit.Assert.assertTrue("channel", idleUntil(() -> {
            page[0] = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getName());
            return page[0] != null && page[0].getView() != null && ((android.widget.TextView) page[0].getView()
                    .findViewById(com.galmebex.jinfm.R.id.name_text)).getText().toString().contains(title);
        }, 10000));
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        EpisodeListFragment[] tab = new EpisodeListFragment[1];
        org.junit.Assert.assertTrue("episode tab", idleUntil(() -> {
            tab[0] = (EpisodeListFragment) page[0].getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof EpisodeListFragment).findFirst().orElse(null);
            return tab[0] != null && tab[0].getView() != null;
        }, 10000));
        return tab[0];
    }
}
