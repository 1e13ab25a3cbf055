package app.download.ui;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.viewpager.widget.ViewPager;
import app.mine.MineScreens;
import app.property.AccountFragment;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The storage page opens from the account page with three download tabs, empty when nothing is stored.
 * Text is measured as on a phone (native graphics), since the page lays out its storage labels by their width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StorageFragmentTest {

    @Test
    public void storageShowsThreeDownloadTabsEmptyWithoutDownloads() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.tab(activity, R.id.navigation_setting);
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_download_manager).performClick();
        StorageFragment storage = await(activity, StorageFragment.class);

        TabLayout tabs = storage.getView().findViewById(R.id.tab);
        ViewPager pager = storage.getView().findViewById(R.id.Add_ProgramViewPager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null && tabs.getTabCount() == 3, 10000));
        assertEquals(3, pager.getAdapter().getCount());
        DownloadListFragment page = await(activity, DownloadListFragment.class);
        assertTrue(idleUntil(() -> page.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 5000));
    }
}
