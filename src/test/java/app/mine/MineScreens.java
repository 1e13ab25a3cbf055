package app.mine;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.auth.BindState;
import app.member.MemberUser;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import testsupport.StandIn;

/** What mine's tests share: the program started as Android starts it, a tab chosen by its bottom button, waiting. */
public final class MineScreens {
    private MineScreens() {
    }

    public static MainActivity start() throws InterruptedException {
        // The Remote Config template that MainActivity's HomeViewModel fetches (b_disabled is a JSON object).
        StandIn.server().put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{}\",\"udn_only_switch\":\"false\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> false, 300);
        return activity;
    }

    /** A signed-in member, as the member module leaves it after a login (call after start: the start reads the stored one). */
    public static MemberUser signIn() {
        MemberUser user = new MemberUser("1001", "src", 3, "0912345678", "小明", "", "token-1", System.currentTimeMillis(),
                "m@example.com", "", 120, BindState.BIND.getValue());
        JinFMApplication.setCurrentUser(user);
        return user;
    }

    public static void tab(MainActivity activity, int navigationItem) throws InterruptedException {
        idleUntil(() -> activity.findViewById(R.id.bottomNavigation) != null, 5000);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigation);
        nav.setSelectedItemId(navigationItem);
        idleUntil(() -> false, 300);
    }

    /** The first fragment of this class anywhere in the activity's fragment tree, or null. */
    public static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    public static <T extends Fragment> T await(MainActivity activity, Class<T> type) throws InterruptedException {
        idleUntil(() -> find(activity, type) != null && find(activity, type).getView() != null, 10000);
        return find(activity, type);
    }

    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        return testsupport.MainLooper.runUntil(condition, millis);
    }
}
