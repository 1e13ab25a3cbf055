/*
 * Shows a storage-management screen. Background threads load the downloaded channels for three
 * lists keyed "2C", "2P" and "2B", total their sizes, and post the results to a main-thread
 * handler. Once all three reports arrive, the handler fills in the usage bar and labels, attaches
 * the tab listener and builds a pager whose pages each receive one list and its size. The clear
 * action starts one deletion thread per listed channel; a second handler message then refreshes
 * the bar, labels and pages once all three lists are empty. Tab and page changes also report
 * screen views to the analytics tracker.
 */
package app.download.ui;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.common.CacheManagerKt;
import app.common.CachePaths;
import app.common.ViewUtils;
import app.db.EpisodeStore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.Areas;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.Clients;
import com.galmebex.kotlin.data.Episode;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class StorageFragment extends Fragment {
    /**
     * Running sum of every size reported through message 0. The bar and the cache label read it,
     * and the clear link is visible only while it is above zero.
     */
    private long cacheSize;
    /**
     * The last total that loadChannels computed for each list. The pager hands each one to its
     * page together with the matching channel list.
     */
    private long purchasedSize;
    private long subscribedSize;
    private long borrowedSize;
    private LocalCacheStore channelStore;
    private EpisodeStore downloadDb;
    private GridLayout statsGrid;
    private ProgressBar usedBar;
    private ProgressBar loadingBar;
    private TextView totalText;
    private TextView cacheText;
    private TextView freeText;
    private TextView clearText;
    private TabLayout tabLayout;
    private LinearLayout infoLayout;
    private ViewPager viewPager;
    private View rootView;
    private StoragePagerAdapter pagerAdapter;
    private int currentTab;
    /**
     * Counts loader reports since the last full refresh. The handler resets it to 0 after the
     * third report, so the next onResume round can trigger again.
     */
    private int loadedCount = 0;
    /**
     * These lists are filled by loadChannels on worker threads and read by computeSizes, the pager
     * and the clear flow. deleteChannelFiles empties them.
     */
    private ArrayList purchasedChannels = new ArrayList<>();
    private ArrayList subscribedChannels = new ArrayList<>();
    private ArrayList borrowedChannels = new ArrayList<>();
    /**
     * onStop sets this false so the next page change skips recording the previously shown tab's
     * screen. That page change sets it back to true.
     */
    private boolean trackPageView = true;
    /**
     * Bound to the main looper so worker threads can hand results to view code. what 0 carries one
     * loader report; what 1 asks for a refresh after clearing.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached, or while it is hosted by
            // another activity, are dropped because the steps below touch views and resources.
            if (!isAdded() || !(getActivity() instanceof MainActivity)) {
                return false;
            }

            if (msg.what == 0) {
                loadedCount++;

                Bundle data = msg.getData();
                cacheSize += data.getLong("TotalEpisodeSize");

                // All three categories ("2C", "2P", "2B") have reported
                if (loadedCount > 2) {
                    // For example, reports of 120, 0 and 35 add 155 to cacheSize, so the clear
                    // link stays visible.
                    if (cacheSize > 0) {
                        clearText.setVisibility(View.VISIBLE);
                    } else {
                        clearText.setVisibility(View.GONE);
                    }
                    updateProgressBarValues();
                    updateStorageLabelsText();
                    addTabListener();
                    setupPager();
                    loadedCount = 0;
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                // notifyDataSetChanged makes the pager ask getItemPosition. That returns
                // POSITION_NONE for added pages, so they are rebuilt from the now-cleared lists
                // and current sizes.
                updateProgressBarValues();
                updateStorageLabelsText();
                pagerAdapter.notifyDataSetChanged();
            }

            return false;
        }
    });

    /**
     * Runs on a worker thread started by deleteChannelAsync. It removes the channel's database
     * rows and stored entry for its home type, empties the list that home type belongs to, then
     * deletes each episode folder from disk.
     */
    private void deleteChannelFiles(final Channel channel) {
        downloadDb.deleteChannelEpisodes(0, channel.getHomeType());
        channelStore.removeDownloadChannel(0, channel.getHomeType());

        // "2B" empties the borrowed list and "2P" the subscribed list; any other home type empties
        // the purchased list.
        if (channel.getHomeType().contains("2B")) {
            borrowedChannels.clear();
        } else {
            if (channel.getHomeType().contains("2P")) {
                subscribedChannels.clear();
            } else {
                purchasedChannels.clear();
            }
        }
        for (int i = 0; i < channel.getEpisodes().size(); i++) {
            File episodeDir = CachePaths.getEpisodeDir(channel.getHomeType(), true, String.valueOf(((Episode) channel.getEpisodes().get(i)).getId()));

            // Only the folder's direct entries are deleted before the folder itself. File.delete
            // removes a directory only when it is already empty.
            if (episodeDir.isDirectory()) {
                String[] children = episodeDir.list();
                if (children != null) {
                    for (String childName : children) {
                        File child = new File(episodeDir, childName);
                        child.delete();
                    }
                }
            }

            if (episodeDir.exists()) {
                episodeDir.delete();
            }
        }

        // Every deletion thread checks this. The refresh is sent by whichever thread finds all
        // three lists empty.
        if (purchasedChannels.isEmpty() && subscribedChannels.isEmpty() && borrowedChannels.isEmpty()) {
            Message update = new Message();
            update.what = 1;
            uiHandler.sendMessage(update);
        }
    }

    /**
     * Positive-button handler of the clear dialog. It starts one deletion thread per channel in
     * each non-empty list, so the channels are removed concurrently.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        if (purchasedChannels != null && !purchasedChannels.isEmpty()) {
            for (int i = 0; i < purchasedChannels.size(); i++) {
                deleteChannelAsync((Channel) purchasedChannels.get(i));
            }
        }
        if (subscribedChannels != null && !subscribedChannels.isEmpty()) {
            for (int i = 0; i < subscribedChannels.size(); i++) {
                deleteChannelAsync((Channel) subscribedChannels.get(i));
            }
        }
        if (borrowedChannels != null && !borrowedChannels.isEmpty()) {
            for (int i = 0; i < borrowedChannels.size(); i++) {
                deleteChannelAsync((Channel) borrowedChannels.get(i));
            }
        }
    }

    private void onBackClicked(View v) {
        goBack();
    }

    private void onClearClicked(View v) {
        showClearDialog();
    }

    /**
     * Each call gets its own thread, so file and database work stays off the main thread.
     */
    private void deleteChannelAsync(Channel channel) {
        Thread worker = new Thread(() -> deleteChannelFiles(channel));
        worker.start();
    }

    private void showClearDialog() {
        // ThemeUtils.getTheme() returning 0 selects the light dialog style; any other value
        // selects the dark style.
        int dialogTheme = ThemeUtils.getTheme() == 0 ? R.style.AppTheme_Dialog_Light : R.style.AppTheme_Dialog_Dark;
        AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext(), dialogTheme);
        builder.setTitle(getString(R.string.download_clear));
        builder.setMessage(getString(R.string.download_clear_dialog));
        builder.setPositiveButton(getString(R.string.timeshift_dialog_ok), (dialog, which) -> onClearConfirmed(dialog, which));
        builder.setNegativeButton(getString(R.string.data_Cancel), (dialog, which) -> { });
        AlertDialog clearDialog = builder.create();
        // The buttons are tinted in the show listener, once the dialog is showing and getButton
        // can return them.
        clearDialog.setOnShowListener(dialog -> tintDialogButtons(clearDialog, dialog));
        clearDialog.show();
    }

    private void tintDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        // Theme 0 gets the colour resource named for dark mode, and other themes get the one named
        // for light mode.
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.trans_btn_txt_darkmode, null));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.trans_btn_txt_darkmode, null));
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.trans_btn_txt_lightmode, null));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.trans_btn_txt_lightmode, null));
        }
    }

    /**
     * Runs on a worker thread. It rebuilds the list matching type, computes its size through
     * computeSizes, stores it in the matching size field, and always sends exactly one what-0
     * message. The message carries 0 when nothing is found.
     */
    private void loadChannels(String type) {
        Message loadMessage = new Message();
        loadMessage.what = 0;
        long totalCacheBytes = 0;

        // Any type containing "2P" loads by subscription area, "2B" loads by borrow client, and
        // anything else uses the fixed "2C" key.
        if (type.contains("2P")) {
            if (subscribedChannels == null) {
                subscribedChannels = new ArrayList<>();
            } else {
                subscribedChannels.clear();
            }
            Areas subscriptionAreas = CacheManagerKt.loadSubscriptions();
            if (subscriptionAreas != null) {
                for (int areaIndex = 0; areaIndex < subscriptionAreas.getArea().size(); areaIndex++) {
                    // Channels from every area are appended to one list. computeSizes therefore
                    // runs over all channels gathered so far, and the total kept is the one from
                    // the last area that had ids.
                    ArrayList subscribedIds = channelStore.loadDownloadChannels(JinFMApplication.formatIdWithSuffix(((Area) subscriptionAreas.getArea().get(areaIndex)).getId()));
                    if (subscribedIds != null && !subscribedIds.isEmpty()) {
                        for (int channelIndex = 0; channelIndex < subscribedIds.size(); channelIndex++) {
                            subscribedChannels.add(channelStore.loadProductChannel(rootView.getContext(), String.valueOf(subscribedIds.get(channelIndex)), JinFMApplication.formatIdWithSuffix(((Area) subscriptionAreas.getArea().get(areaIndex)).getId())));
                        }
                        totalCacheBytes = computeSizes(JinFMApplication.formatIdWithSuffix(((Area) subscriptionAreas.getArea().get(areaIndex)).getId()), subscribedChannels);
                        subscribedSize = totalCacheBytes;
                    }
                }
            }
        } else {
            if (type.contains("2B")) {
                if (borrowedChannels == null) {
                    borrowedChannels = new ArrayList<>();
                } else {
                    borrowedChannels.clear();
                }
                Clients borrowClients = channelStore.loadBorrowList();
                if (borrowClients != null) {
                    for (int clientIndex = 0; clientIndex < borrowClients.getClient().size(); clientIndex++) {
                        // Each borrow client's id becomes the home type that keys its stored
                        // channel ids.
                        String borrowHomeType = JinFMApplication.buildTrackingKey(String.valueOf(((Client) borrowClients.getClient().get(clientIndex)).getId()));
                        ArrayList borrowIds = channelStore.loadDownloadChannels(borrowHomeType);
                        if (borrowIds != null && !borrowIds.isEmpty()) {
                            for (int itemIndex = 0; itemIndex < borrowIds.size(); itemIndex++) {
                                borrowedChannels.add(channelStore.loadProductChannel(rootView.getContext(), String.valueOf(borrowIds.get(itemIndex)), borrowHomeType));
                            }
                            // As with areas, this runs after each client with ids, over the
                            // accumulated list.
                            totalCacheBytes = computeSizes(borrowHomeType, borrowedChannels);
                            borrowedSize = totalCacheBytes;
                        }
                    }
                }
            } else {
                if (purchasedChannels == null) {
                    purchasedChannels = new ArrayList<>();
                } else {
                    purchasedChannels.clear();
                }
                ArrayList purchasedIds = channelStore.loadDownloadChannels("2C");
                if (purchasedIds != null && !purchasedIds.isEmpty()) {
                    for (int itemIndex = 0; itemIndex < purchasedIds.size(); itemIndex++) {
                        purchasedChannels.add(channelStore.loadProductChannel(rootView.getContext(), String.valueOf(purchasedIds.get(itemIndex)), "2C"));
                    }
                    totalCacheBytes = computeSizes("2C", purchasedChannels);
                    purchasedSize = totalCacheBytes;
                }
            }
        }

        // Filled even when no channels were found, so the handler still counts this report toward
        // the three it waits for.
        Bundle payload = new Bundle();
        payload.putLong("TotalEpisodeSize", totalCacheBytes);
        loadMessage.setData(payload);

        uiHandler.sendMessage(loadMessage);
    }

    public class StoragePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each instantiated position to its page fragment. Entries are added in
         * instantiateItem and removed in destroyItem.
         */
        private final SparseArray fragments = new SparseArray();

        StoragePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int tabIndex) {
            // Tab 0 gets the purchased list, tab 1 the subscribed list, and any other index the
            // borrowed list. Each page gets a fresh DownloadListFragment holding the list and size
            // current at that moment.
            if (tabIndex != 0) {
                return tabIndex != 1 ? new DownloadListFragment().newInstance(2, borrowedSize, borrowedChannels)
                        : new DownloadListFragment().newInstance(1, subscribedSize, subscribedChannels);
            } else {
                return new DownloadListFragment().newInstance(0, purchasedSize, purchasedChannels);
            }
        }

        @Override
        public int getCount() {
            // The page count follows the number of tabs in the layout, so tabs and pages must stay
            // in step.
            return tabLayout.getTabCount();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object item) {
            super.destroyItem(container, position, item);
            fragments.remove(position);
        }

        @Override
        public int getItemPosition(@NonNull Object item) {
            // Added fragments report POSITION_NONE so notifyDataSetChanged replaces them instead
            // of keeping stale lists.
            if (((Fragment) item).isAdded()) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }

    private void setTabsClickable(boolean enabled) {
        // Treats the TabLayout's first child as the strip holding the tab views, and sets
        // clickability on each of them.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            if (tab != null) {
                tab.setClickable(enabled);
            }
        }
    }

    private void initViews() {
        usedBar = rootView.findViewById(R.id.ProgressBarUsed);
        loadingBar = rootView.findViewById(R.id.ProgressBar_load);
        statsGrid = rootView.findViewById(R.id.download_layout);
        totalText = rootView.findViewById(R.id.storage_data);
        cacheText = rootView.findViewById(R.id.cache_data);
        infoLayout = rootView.findViewById(R.id.linearLayout3);
        freeText = rootView.findViewById(R.id.usable_data);
        clearText = rootView.findViewById(R.id.clear_data);
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.Add_ProgramViewPager);

        // The back button and the clear link route through goBack and showClearDialog.
        rootView.findViewById(R.id.btnBack).setOnClickListener(this::onBackClicked);
        clearText.setOnClickListener(this::onClearClicked);
    }

    private void goBack() {
        if (!isAdded() || !(getActivity() instanceof MainActivity)) {
            return;
        }
        // Records the current tab's screen before handing the back action to MainActivity.
        AnalyticsTracker.INSTANCE.setScreen(getSectionTitle(currentTab));
        ((MainActivity) getActivity()).backAction();
    }

    /**
     * Returns an MB-scale total. For "2C" it sums on-disk episode folders, each divided by
     * 1024*1024 before adding, so a 1.5 MB episode counts as 1. For "2P" and "2B" it sums
     * downloadDb.sumDownloadSize per channel. Each channel's value is cast to int.
     */
    private int computeSizes(String type, ArrayList channels) {
        int totalSizeMb = 0;

        // With an empty list nothing is looked up, and 0 is returned.
        if (!channels.isEmpty()) {
            if (type.contains("2P")) {
                for (int i = 0; i < channels.size(); i++) {
                    long channelSize = downloadDb.sumDownloadSize(((Channel) channels.get(i)).getHomeType(), ((Channel) channels.get(i)).getId());
                    totalSizeMb += (int) channelSize;

                    // Writes each size back into the field list at the same index i. The caller
                    // passes that same list, so the indices line up.
                    if (subscribedChannels != null && !subscribedChannels.isEmpty()) {
                        ((Channel) subscribedChannels.get(i)).setDownloadSize(channelSize);
                    }
                }
            } else if (type.contains("2B")) {
                for (int i = 0; i < channels.size(); i++) {
                    long channelSize = downloadDb.sumDownloadSize(((Channel) channels.get(i)).getHomeType(), ((Channel) channels.get(i)).getId());
                    totalSizeMb += (int) channelSize;

                    if (borrowedChannels != null && !borrowedChannels.isEmpty()) {
                        ((Channel) borrowedChannels.get(i)).setDownloadSize(channelSize);
                    }
                }
            } else {
                long channelSize = 0;
                for (int i = 0; i < channels.size(); i++) {
                    for (int j = 0; j < ((Channel) channels.get(i)).getEpisodes().size(); j++) {
                        // Each episode folder's bytes are divided by 1024*1024 before adding. For
                        // example, 3,500,000 bytes adds 3.
                        channelSize += folderSize(CachePaths.getEpisodeDir("2C", true, String.valueOf(((Episode) ((Channel) channels.get(i)).getEpisodes().get(j)).getId()))) / (1024 * 1024);
                    }
                    totalSizeMb += (int) channelSize;
                    if (purchasedChannels != null && !purchasedChannels.isEmpty()) {
                        ((Channel) purchasedChannels.get(i)).setDownloadSize(channelSize);
                        // The running value is reset only when the purchased list is non-empty.
                        // Otherwise the next channel's episodes add onto the previous total.
                        channelSize = 0;
                    }
                }
            }
        }

        return totalSizeMb;
    }

    /**
     * Recursively sums file lengths under folder. A missing folder, or one whose listing fails,
     * contributes 0.
     */
    private static long folderSize(File folder) {
        long totalSize = 0;

        if (folder != null && folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    totalSize += file.isDirectory() ? folderSize(file) : file.length();
                }
            }
        }
        return totalSize;
    }

    /**
     * Divides by 1024 at most twice. For example, 5,000,000,000 bytes becomes 4,882,812, then
     * 4,768. Values under 1024 are returned unchanged, and values between 1024 and 1,048,575 stop
     * after the first division.
     */
    private long scaleBytes(long size) {

        if (size >= 1024) {
            // 容量大於 1024 則換算成 KB
            size /= 1024;
            if (size >= 1024) {
                // 容量大於 1024 則換算成 MB
                size /= 1024;
            }
        }

        return size;
    }

    /**
     * Treats its input as MB. For example, 4768 becomes 4.65625 GB and prints as "4.7GB", while
     * 2,097,152 passes 1024 twice and prints as "2TB".
     */
    private String formatSize(long sizeMb) {
        String unit = "MB";
        double mbValue = sizeMb;

        if (mbValue >= 1024) {
            mbValue = mbValue / 1024;
            unit = "GB";
            if (mbValue >= 1024) {
                mbValue = mbValue / 1024;
                unit = "TB";
            }
        }

        BigDecimal scaledValue = new BigDecimal(mbValue);
        // GB keeps one decimal place; MB and TB round to whole numbers, half up.
        scaledValue = unit.equals("GB") ? scaledValue.setScale(1, RoundingMode.HALF_UP) : scaledValue.setScale(0, RoundingMode.HALF_UP);
        return scaledValue.toString() + unit;
    }

    private long getFreeSpace() {
        // Free space is available blocks times block size on the external storage directory,
        // passed through scaleBytes.
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        long availableFreeBlocks = statFs.getAvailableBlocksLong();

        availableFreeBlocks *= blockSize;
        return scaleBytes(availableFreeBlocks);
    }

    private String getSectionTitle(int tabIndex) {
        if (tabIndex == 0) {
            return "設定/下載管理/購買";
        } else if (tabIndex == 1) {
            return "設定/下載管理/訂閱";
        } else {
            return "設定/下載管理/借聽";
        }
    }

    private long getTotalSpace() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        long totalBlocks = statFs.getBlockCountLong();

        totalBlocks *= blockSize;
        return scaleBytes(totalBlocks);
    }

    private long getUsedSpace() {
        // Used space is derived as total minus free, so each call queries StatFs twice.
        return getTotalSpace() - getFreeSpace();
    }

    private void loadChannelsAsync(String type) {
        Thread worker = new Thread(() -> loadChannels(type));
        worker.start();
    }

    /**
     * The primary progress is the share of used space that is not cache. For example, total
     * 100000, used 60000 and cache 2000 give 58, and the secondary progress is 58 + 2 = 60.
     */
    private void updateProgressBarValues() {
        usedBar.setMax(100);
        double systemData = getUsedSpace() - cacheSize;
        double systemProgress = systemData / getTotalSpace() * 100.0;
        usedBar.setProgress((int) systemProgress);
        if (cacheSize >= 1024) {
            double cacheProgress = (double) cacheSize / getTotalSpace() * 100.0;
            usedBar.setSecondaryProgress((int) (systemProgress + cacheProgress));
        } else if (cacheSize > 0) {
            usedBar.setSecondaryProgress((int) systemProgress + 1);
        } else {
            usedBar.setSecondaryProgress(0);
        }
    }

    private void updateStorageLabelsText() {
        // The guard prevents getString and getResources from running after the fragment has been
        // detached.
        if (!isAdded() || !(getActivity() instanceof MainActivity)) {
            return;
        }

        String usedText = getString(R.string.download_usedData) + " " + formatSize(getUsedSpace());
        String cacheText = getString(R.string.cache_data) + " " + formatSize(cacheSize);
        String freeText = getString(R.string.download_usableData) + " " + formatSize(getFreeSpace());

        totalText.setText(usedText);
        this.cacheText.setText(cacheText);
        this.freeText.setText(freeText);
        // Measuring with unspecified specs gives each label's natural width for the width check
        // below.
        totalText.measure(0, 0);
        this.cacheText.measure(0, 0);
        this.freeText.measure(0, 0);

        // When the three labels together need more than 65% of the screen width, the info block
        // moves to row 1, column 0 of the grid, with 25 px of top padding.
        if (totalText.getMeasuredWidth() + this.cacheText.getMeasuredWidth() + this.freeText.getMeasuredWidth() > getResources().getDisplayMetrics().widthPixels * 0.65) {
            statsGrid.removeView(infoLayout);
            infoLayout.setPadding(0, 25, 0, 0);
            statsGrid.addView(infoLayout, new GridLayout.LayoutParams(GridLayout.spec(1, GridLayout.BASELINE), GridLayout.spec(0, GridLayout.BASELINE)));
        }
    }

    /**
     * Selecting a tab moves the pager and records the position. Tabs are made clickable only here,
     * after all three loaders have reported.
     */
    private void addTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
        setTabsClickable(true);
    }

    /**
     * Builds the adapter from the child fragment manager, so pages live inside this fragment. It
     * also attaches the listener that logs screen changes.
     */
    private void setupPager() {
        if (isAdded() && viewPager != null) {
            pagerAdapter = new StoragePagerAdapter(getChildFragmentManager());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { // changePageListener
                @Override
                public void onPageScrollStateChanged(int state) { }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Only a real change of page is logged. The previous tab's screen is recorded
                    // first, then the new tab becomes the default screen.
                    if (currentTab != position) {
                        if (trackPageView) {
                            AnalyticsTracker.INSTANCE.setScreen(getSectionTitle(currentTab));
                        }
                        AnalyticsTracker.INSTANCE.setDefaultScreen(getSectionTitle(position));
                        AnalyticsTracker.INSTANCE.logCategory(
                                GaDefaultEvent.DefaultEventCategory.MemberEvent,
                                new GaEvent(GaEvent.EventName.ScreenView),
                                new GaCat(
                                        GaCat.AppSection.AppOther,
                                        GaCat.Event.DownloadManageEvent.INSTANCE
                                ),
                                "2C"
                        );
                        trackPageView = true;
                    }
                    currentTab = position;
                    // Keeps the tab strip in step when the page changes by swiping.
                    tabLayout.getTabAt(currentTab).select();
                }
            });

            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // The first screen view is logged for tab 0 when the fragment is created.
    AnalyticsTracker.INSTANCE.setDefaultScreen(getSectionTitle(0));
    AnalyticsTracker.INSTANCE.logCategory(
                GaDefaultEvent.DefaultEventCategory.MemberEvent,
            new GaEvent(GaEvent.EventName.ScreenView),
            new GaCat(
                GaCat.AppSection.AppOther,
                GaCat.Event.DownloadManageEvent.INSTANCE
            ),
            "2C");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_storage_page, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending loader and refresh messages are discarded, so none reach the views after
        // destruction.
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts three concurrent loaders. The handler acts once it has counted all three reports.
        loadChannelsAsync("2C");
        loadChannelsAsync("2P");
        loadChannelsAsync("2B");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.INSTANCE.setScreen(getSectionTitle(currentTab));
        // Records the visible tab's screen when the fragment stops and suppresses the duplicate
        // record on the next page change.
        trackPageView = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.storage_page));
        // The stores and the view references set up here must exist before onResume starts the
        // loaders, which use channelStore, downloadDb and rootView.
        channelStore = new LocalCacheStore();
        downloadDb = new EpisodeStore(view.getContext());

        initViews();
        JinFMApplication.loadBusinessUsers();
        AnalyticsTracker.INSTANCE.setDefaultScreen(getSectionTitle(currentTab));
    }
}
