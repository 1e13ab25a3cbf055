/*
 * Shows a channel's episodes one page at a time and lets the user switch between the list and a
 * grid of page ranges, reverse the order, and download or delete the episodes on the current page.
 * The channel comes from the fragment arguments. onViewCreated builds the page labels with
 * buildRangeLabels, fills the shared episodes list through updateEpisodeInfo and loadCurrentPage,
 * and attaches an EpisodeAdapter to that list. When getChapters() is empty or "null", a page is a
 * plain slice of the channel's rows; otherwise a page counts chapter rows and also takes the rows
 * that follow each chapter. selectedRange, reversed and pageSize are shared with the inner
 * RangeAdapter and decide which slice loadCurrentPage takes. Download counts are gathered by
 * updateDownloadCounts and applied to the action cards through uiHandler on the main thread, and
 * the background delete also reports back through uiHandler.
 */
package app.borrow;

import app.coupon2.GroupingType;
import app.coupon2.MediaType2;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.GridSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import app.common.AppState;
import app.common.CacheManagerKt;
import app.common.CachePaths;
import app.common.SignalState;
import app.db.EpisodeStore;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

//章節 Channel&VOD Page Episode List
public class EpisodeListFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView; every view lookup and every MainActivity cast of its context goes
     * through it.
     */
    private View rootView;
    /**
     * Deserialized from the "Product" argument in onViewCreated; stays null when no arguments were
     * given, which selects the empty-state layout.
     */
    private Channel channel;
    /**
     * Progress dialog shown while a delete runs; showProgressDialog dismisses the previous one
     * before replacing it.
     */
    private StatusDialog currentDialog;

    /**
     * Rows or chapters per page, read from SettingsStore in onViewCreated before any labels or
     * pages are built; it stays 0 until then.
     */
    public int pageSize = 0;
    /**
     * Current order flag, flipped by toggleOrder and read by buildRangeLabels, loadCurrentPage,
     * mapPosition and RangeAdapter.getStartIndex.
     */
    private boolean reversed = false;
    /**
     * Copied from channel.isBorrow() in onViewCreated; when set, downloadEpisodes queues every
     * undownloaded episode-format row, with no ownership check.
     */
    private boolean isBorrowing = false;
    /**
     * True while the recycler shows the grid of range labels instead of episodes; onClick reads it
     * to decide which way moreCard switches.
     */
    private boolean gridMode = false;
    private RelativeLayout contentLayout;

    //UI controls
    private MaterialCardView moreCard;
    private TextView rangeText;
    private ImageView arrowIcon;
    private MaterialCardView toggleCard;
    private MaterialCardView deleteCard;
    private TextView deleteText;
    private MaterialCardView downloadCard;
    private TextView downloadText;
    private TextView sizeText;
    private RecyclerView episodeList;
    private ViewGroup emptyView;
    private ImageView emptyImage;
    private ImageButton hintButton;
    private TextView emptyTitle;
    private TextView emptyMessage;

    /**
     * Raw list of "start-end" label strings, one per page, rebuilt by buildRangeLabels; it is
     * empty when everything fits one page.
     */
    private ArrayList rangeLabels;
    /**
     * Replaced on every buildRangeLabels call, and its constructor resets selectedRange to 0.
     */
    public RangeAdapter rangeAdapter;
    private EpisodeAdapter episodeAdapter;

    /**
     * Rows of the current page, shown by episodeAdapter. loadCurrentPage clears and refills this
     * same object, so the adapter always sees the current contents. updateEpisodeInfo may instead
     * point it at the channel's own list.
     */
    public List<Episode> episodes;

    /**
     * Doubles as "no scroll direction" and, passed to RangeAdapter.selectRange, as "advance to the
     * next range".
     */
    private final int positionNone = -1;
    /**
     * Set from a positive dy, which is downward scrolling; getLoadDirection also returns it to
     * request loading the next page.
     */
    private final int modeDefault = 0;
    /**
     * Set from a negative dy; getLoadDirection returns it when nothing has been scrolled yet.
     */
    private final int modeReverse = 1;

    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Last direction recorded by onScrolled; reset to positionNone when the list goes idle.
     */
    private int scrollDirection = positionNone;
    /**
     * Latest RecyclerView scroll state, used by getLoadDirection to act only during a drag.
     */
    private int scrollState = 0;
    /**
     * Running sum of every dy since the list was set up; it is never reset, so it separates "never
     * scrolled" from "scrolled somewhere".
     */
    private int scrollDistance = 0;
    /**
     * Blocks a second page reload while the clear-and-reinsert sequence in the scroll listener is
     * still running.
     */
    public boolean canLoadMore = true;

    /**
     * Only read from the arguments when homeType contains "2B"; it is passed to each new
     * EpisodeAdapter.
     */
    private boolean borrowStillRemain = false;

    private String homeType;
    private EpisodeStore downloadDb;
    private LocalCacheStore statusHelper;

    /**
     * Rounded size text shown in sizeText; it keeps its last value when a page's total size is 0.
     */
    private String totalCountText = "0";


    //UI Layout 五種下載狀態
    //1. 尚有章節未下載
    //2. 尚有章節未下載, 部分下載完成
    //3. 全部下載完成
    //4. 尚有章節未下載,無法收聽
    //5. 尚有章節未下載,無版權聽

    public EpisodeListFragment() {
        // Required empty public constructor
    }

    /**
     * Index of the chosen range label, shared by the fragment and RangeAdapter; loadCurrentPage
     * and getStartIndex derive the page slice from it.
     */
    private int selectedRange = 0;

    /**
     * Runs on the main looper so that work started elsewhere, such as the delete thread, can
     * update views. what 0 carries the three counts from updateDownloadCounts; what 1 means the
     * background delete finished.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Views are touched only while the fragment is attached to a MainActivity, but the
            // adapter refresh below runs in every case.
            if (isAdded() && getActivity() instanceof MainActivity) {
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    int alreadyDownloadNum = bundle.getInt("AlreadyDownloadNum");
                    int CanDownloadEpisodeCount = bundle.getInt("CanDownloadEpisodeCount");
                    int IsDownloadingNum = bundle.getInt("IsDownloadingNum");

                    // Applies the five-state card colours first; the signal check below can then
                    // override the download card.
                    updateDownloadStatus(alreadyDownloadNum, CanDownloadEpisodeCount, IsDownloadingNum);
                    // With no signal, the download card is disabled and dimmed even if
                    // updateDownloadStatus just enabled it.
                    if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                        downloadCard.setEnabled(false);
                        if (ThemeUtils.getTheme() == 0) {
                            downloadText.setTextColor(getResources().getColor(R.color.primary_10, null));
                        } else if (ThemeUtils.getTheme() == 1) {
                            downloadText.setTextColor(getResources().getColor(R.color.primary_D4, null));
                        }
                    }
                } else if (msg.what == 1) {
                    // updateDownloadCounts only queues a what 0 message, so updateActionColors
                    // runs first and the recount then repaints the cards with the real state.
                    updateDownloadCounts(false);
                    updateActionColors();
                }
            }
            // Redraws rows after both messages so that download flags changed on the delete thread
            // become visible.
            if (episodeAdapter != null) {
                episodeAdapter.notifyDataSetChanged();
            }

            return false;
        }
    });

    /**
     * Creates the what 1 message here and hands it to the worker thread, which sends it once the
     * files are gone.
     */
    private void deleteAllDownloads() {
        Message msg = new Message();
        msg.what = 1;

        // File and database work runs off the main thread; the progress dialog shown by
        // onDeleteConfirmed covers the wait.
        Thread worker = new Thread(() -> deleteFilesInBackground(msg));
        worker.start();
    }

    /**
     * Starts downloads only with an available or weak signal. It disables and dims the download
     * card at once so a second tap cannot queue the same episodes again.
     */
    private void downloadAll() {
        if (isAdded() && getActivity() instanceof MainActivity) {
            if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE ||
                    AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
                downloadCard.setEnabled(false);
                if (ThemeUtils.getTheme() == 0) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_10, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_A, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_D4, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_60, null));
                }
                // Passes a copy, so a page reload during the loop cannot change what is being
                // queued.
                downloadEpisodes(new ArrayList<Episode>(episodes));
            }
        }
    }

    /**
     * Decides whether a drag should load the next page. It returns modeDefault only while
     * dragging, when no dy has been recorded since the last idle and scrollDistance is non-zero.
     * It returns modeReverse when nothing has ever been scrolled, and positionNone in every other
     * case, including any drag that actually moves the list.
     */
    private int getLoadDirection() {
        if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
            return positionNone;
        }
        if (scrollDirection == positionNone) {
            if (scrollDistance == 0) {
                return modeReverse;
            } else {
                return modeDefault;
            }
        } else {
            return positionNone;
        }
    }

    /**
     * Binds every view field and registers this fragment as their click listener; it must run
     * before any method that reads those fields.
     */
    private void init() {
        contentLayout = rootView.findViewById(R.id.contentLayout);

        moreCard = rootView.findViewById(R.id.moreCard);
        rangeText = rootView.findViewById(R.id.rangeText);
        arrowIcon = rootView.findViewById(R.id.arrowIcon);

        toggleCard = rootView.findViewById(R.id.toggleCard);
        // Starts unselected; toggleOrder flips the selection on each tap.
        toggleCard.setSelected(false);

        //deleteLayout
        deleteCard = rootView.findViewById(R.id.deleteLayout);
        deleteText = rootView.findViewById(R.id.deleteText);
        //downloadAllLayout
        downloadCard = rootView.findViewById(R.id.downloadAllLayout);
        downloadText = rootView.findViewById(R.id.downloadText);

        sizeText = rootView.findViewById(R.id.sizeText);

        episodeList = rootView.findViewById(R.id.episodeList);

        emptyView = rootView.findViewById(R.id.emptyView);
        emptyImage = rootView.findViewById(R.id.emptyImage);
        hintButton = rootView.findViewById(R.id.hintButton);
        emptyTitle = rootView.findViewById(R.id.emptyTitle);
        emptyMessage = rootView.findViewById(R.id.emptyMessage);

        moreCard.setOnClickListener(this);
        toggleCard.setOnClickListener(this);
        deleteCard.setOnClickListener(this);
        downloadCard.setOnClickListener(this);
        hintButton.setOnClickListener(this);
    }

    /**
     * Two models. Empty or "null" stairs means a flat list paged by episode count. Otherwise
     * chapters are paged by getTotalChapters(). When everything fits one page, episodes becomes the
     * channel's own list object, so later in-place changes affect both.
     */
    private void updateEpisodeInfo() {
        if (channel != null) {
            if (episodes == null) {
                episodes = new ArrayList<>(); //初始化列表
            }
            if (Objects.equals(channel.getChapters(), "null") || TextUtils.isEmpty(channel.getChapters())) {

                if (channel.getEpisodes() != null && !channel.getEpisodes().isEmpty()) {
                    // More rows than a page holds, so only the slice chosen by the range adapter
                    // is copied into episodes.
                    if (channel.getEpisodes().size() > pageSize) {
                        loadCurrentPage();
                    } else {
                        episodes = channel.getEpisodes();
                        moreCard.setVisibility(View.GONE);
                        if (channel.getDownloadSize() != 0) {
                            try {
                                // Rounds the download size half up to a whole number, so 12.5
                                // becomes "13". NumberFormatException can only come from a NaN or
                                // infinite value, and it leaves the old text in place.
                                totalCountText = BigDecimal.valueOf(channel.getDownloadSize()).setScale(0, RoundingMode.HALF_UP).toString();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {//沒有章節表隱藏資訊欄
                    // A channel without episodes gets no range selector.
                    moreCard.setVisibility(View.GONE);
                }
            } else {
                // Chapter mode pages by chapter count rather than by row count, so moreCard shows
                // only when there are more chapters than one page holds.
                if (channel.getEpisodes() != null && channel.getTotalChapters() != null) {
                    if (channel.getTotalChapters() > pageSize) {
                        moreCard.setVisibility(View.VISIBLE);
                        loadCurrentPage();
                    } else {
                        episodes = channel.getEpisodes();
                        moreCard.setVisibility(View.GONE);
                        if (channel.getDownloadSize() != 0) {
                            try {
                                totalCountText = BigDecimal.valueOf(channel.getDownloadSize()).setScale(0, RoundingMode.HALF_UP).toString();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {//沒有章節表隱藏資訊欄
                    moreCard.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the linear episode list: a fresh EpisodeAdapter over the shared episodes list plus a
     * scroll listener that loads the next page when a drag finds no room to move.
     */
    private void setupRecyclerView() {
        // Keeps exactly one BottomSpacingDecoration at index 0; any decoration at index 1, the
        // grid spacing or the temporary reload spacing, is removed.
        if (episodeList.getItemDecorationCount() == 0) {
            episodeList.addItemDecoration(new BottomSpacingDecoration());
        }
        if (episodeList.getItemDecorationCount() > 1) {
            episodeList.removeItemDecorationAt(1);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        episodeList.setLayoutManager(layoutManager);
        episodeList.setItemAnimator(new DefaultItemAnimator());
        episodeList.setHasFixedSize(true);
        // A new adapter on each call; switchGridMode(false) relies on this to leave the grid
        // adapter behind.
        episodeAdapter = new EpisodeAdapter(homeType, this, channel, episodes, borrowStillRemain);
        episodeList.setAdapter(episodeAdapter);

        //觸底自動重新讀取
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Accumulates total vertical movement for getLoadDirection.
                scrollDistance += dy;
                if (dy > 0) {
                    scrollDirection = modeDefault;
                } else if (dy < 0) {
                    scrollDirection = modeReverse;
                } else {
                    scrollDirection = positionNone;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Clearing the direction at idle lets the next drag start with no recorded
                // movement.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollDirection = positionNone;
                }
                // The 100 ms delay lets onScrolled
                // record a direction before getLoadDirection reads it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    new Handler().postDelayed(() ->
                            removeEpisodesForReload(recyclerView), 100);
                }
            }

            // Empties the list and schedules the next page when getLoadDirection reports
            // modeDefault. If the channel fits one page, or the last shown row has order "1" or
            // the channel's row count (the end of the list in either order), it goes on only with
            // chapter data and more than 20 chapters. For a mid-list page it needs chapter data
            // and at least 20 chapters.
            private void removeEpisodesForReload(@NonNull RecyclerView recyclerView) {
                if (canLoadMore && getLoadDirection() == modeDefault) {
                    if (channel.getEpisodes().size() <= pageSize || //植入章節最上層的特別判斷
                            episodes.get(episodes.size() - 1).getEpisodeOrder().equals("1") ||
                            episodes.get(episodes.size() - 1).getEpisodeOrder()
                                    .equals(String.valueOf(channel.getEpisodes().size()))) {
                        if (TextUtils.isEmpty(channel.getChapters()) || channel.getTotalChapters() <= 20) {
                            return;
                        }
                    } else if (TextUtils.isEmpty(channel.getChapters()) || channel.getTotalChapters() < 20) {
                        return;
                    }
                    // Set before the one-second gap so further drags cannot start a second reload.
                    canLoadMore = false;
                    // Temporary decoration at index 1; insertEpisodesBack removes it after the
                    // rows return.
                    recyclerView.addItemDecoration(new BottomSpacingDecoration());
                    // The count must be taken before clear so the removal notification covers the
                    // rows that were shown.
                    int removedCount = episodes.size();
                    episodes.clear();
                    episodeAdapter.notifyItemRangeRemoved(0, removedCount);

                    new Handler().postDelayed(() ->
                            insertEpisodesBack(recyclerView), 1000);
                }
            }

            // Advances to the next range and refills the list. Example: labels "1-20", "21-40",
            // "41-45" with range 0 selected move to range 1 and load rows 21 to 40. On the last
            // range selectRange leaves the index unchanged, so the same page loads again.
            private void insertEpisodesBack(@NonNull RecyclerView recyclerView) {
                rangeAdapter.selectRange(positionNone);
                loadCurrentPage();
                canLoadMore = false;
                // The clear above and this insert work on the same list object, so notifying
                // insertion from 0 matches the adapter's view of the data.
                episodeAdapter.notifyItemRangeInserted(0, episodes.size());
                recyclerView.removeItemDecorationAt(1);
                // Re-enabled only after the rows and decoration are back, which ends the guard set
                // in removeEpisodesForReload.
                canLoadMore = true;
                updateDownloadCounts(false);
            }
        };

        episodeList.addOnScrollListener(scrollListener);
    }

    /**
     * Runs on the worker thread. It removes the channel's record and its stored episode rows, then
     * clears the cache folder of each episode on the current page. Only the files directly inside
     * each folder are deleted before the folder itself. Each episode is marked as not downloaded,
     * and the message then returns control to uiHandler.
     */
    private void deleteFilesInBackground(Message msg) {
        // Both stores are cleared before the files, so the records are gone even if a later file
        // delete fails.
        statusHelper.removeDownloadChannel(channel.getId(), homeType);
        downloadDb.deleteChannelEpisodes(0, channel.getHomeType());
        for (int i = 0; i < episodes.size(); i++) {
            File folder = CachePaths.getEpisodeDir(homeType, true,
                    String.valueOf(episodes.get(i).getId()));

            if (folder.isDirectory()) {
                String[] filePaths = folder.list();
                if (filePaths != null) {
                    for (String filePath : filePaths) {
                        File file = new File(folder, filePath);
                        file.delete();
                    }
                }
            }
            if (folder.exists()) {
                folder.delete();
            }

            // The flag is changed on this thread; the adapter is redrawn only when uiHandler
            // handles the message.
            episodes.get(i).setDownload(false);
        }

        uiHandler.sendMessage(msg);
    }

    /**
     * Starts the delete before showing the dialog; the thread only sends its message when done, so
     * the dialog is visible by then.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteAllDownloads();
        showProgressDialog();
    }

    /**
     * Recolours both buttons for the theme; the buttons are only reachable once the dialog is
     * showing, which is why this runs from the show listener.
     */
    private void applyDialogColors(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.dialog_button_text, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.dialog_button_text, null));
        } else if (ThemeUtils.getTheme() == 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.primary_EE, null));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.primary_EE, null));
        }
    }

    /**
     * The arguments are read back in onViewCreated under "HomeType" and "Product".
     */
    public static EpisodeListFragment newInstance(String HomeType, Channel channel) {
        EpisodeListFragment fragment = new EpisodeListFragment();
        Bundle args = new Bundle();
        args.putString("HomeType", HomeType);
        args.putSerializable("Product", channel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the borrow flag, which onViewCreated reads only for home types containing "2B".
     */
    public static EpisodeListFragment newInstance(String HomeType, Channel channel, boolean IsBorrowStillRemain) {
        EpisodeListFragment fragment = new EpisodeListFragment();
        Bundle args = new Bundle();
        args.putString("HomeType", HomeType);
        args.putSerializable("Product", channel);
        args.putBoolean("IsBorrowStillRemain", IsBorrowStillRemain);
        fragment.setArguments(args);
        return fragment;
    }

    //region Layouts
    private void switchGridMode(boolean on) {
        if (on) {
            gridMode = true;
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
            episodeList.setLayoutManager(layoutManager);

            // The adapter can still be missing if buildRangeLabels never ran because the channel
            // had no episodes.
            if (rangeAdapter == null) {
                rangeAdapter = new RangeAdapter(rangeLabels);
            }
            // Added at index 1 after the bottom spacing; setupRecyclerView removes it again on the
            // way back.
            episodeList.addItemDecoration(new GridSpacingDecoration(4, 16, true));
            episodeList.removeOnScrollListener(scrollListener);
            episodeList.setAdapter(rangeAdapter);
            arrowIcon.animate().rotation(180).start();
            toggleCard.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
        } else {
            gridMode = false;
            // Recreates the adapter, layout manager and scroll listener, and drops the grid
            // decoration at index 1.
            setupRecyclerView();
            arrowIcon.animate().rotation(360).start();
            toggleCard.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets both action cards to the theme's active colours after a delete. The what 1 handler
     * has already queued a recount, whose what 0 message repaints them with the real state.
     */
    private void updateActionColors() {
        downloadText.setEnabled(true);
        deleteText.setEnabled(false); //disable delete text

        if (ThemeUtils.getTheme() == 0) {
            downloadText.setTextColor(getResources().getColor(R.color.primary_30, null));
            downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
            deleteText.setTextColor(getResources().getColor(R.color.primary_30, null));
            deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
        } else if (ThemeUtils.getTheme() == 1) {
            downloadText.setTextColor(getResources().getColor(R.color.primary_EE, null));
            downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_dark_10, null));
            deleteText.setTextColor(getResources().getColor(R.color.primary_EE, null));
            deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_dark_10, null));
        }
    }

    /**
     * Maps the three counts onto the five card states described above the constructor. Example:
     * CanDownload 10, Already 0, Downloading 3 gives 3 ≠ 10, which is state 1: download on, delete
     * off. Already 4 with Downloading 2 is state 2: both on.
     */
    private void updateDownloadStatus(int AlreadyDownloadNum, int CanDownloadEpisodeCount, int IsDownloadingNum) {
        sizeText.setText(getString(R.string.download_list_size, totalCountText));
        downloadText.setText(R.string.episode_list_all);

        // States 1 to 3 need something downloadable and a total that does not yet match. If
        // AlreadyDownloadNum exceeds CanDownloadEpisodeCount, none of the three inner branches
        // match and the cards keep their previous state.
        if (CanDownloadEpisodeCount > 0 && AlreadyDownloadNum + IsDownloadingNum != CanDownloadEpisodeCount) { //type: 1
            if (AlreadyDownloadNum == 0) {
                downloadCard.setEnabled(true);
                deleteCard.setEnabled(false);
                if (ThemeUtils.getTheme() == 0) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_30, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
                    deleteText.setTextColor(getResources().getColor(R.color.primary_10, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_A, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_EE, null));
                    deleteText.setTextColor(getResources().getColor(R.color.primary_D4, null));
                }
            } else if (AlreadyDownloadNum < CanDownloadEpisodeCount) { //type: 2
                downloadCard.setEnabled(true);
                deleteCard.setEnabled(true);
                if (ThemeUtils.getTheme() == 0) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_30, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
                    deleteText.setTextColor(getResources().getColor(R.color.primary_30, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_EE, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_dark_10, null));
                    deleteText.setTextColor(getResources().getColor(R.color.primary_EE, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_dark_10, null));
                }
            } else if (AlreadyDownloadNum == CanDownloadEpisodeCount) { //type: 3,
                downloadCard.setEnabled(false);
                deleteCard.setEnabled(true);
                if (ThemeUtils.getTheme() == 0) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_10, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_A, null));
                    deleteText.setTextColor(getResources().getColor(R.color.primary_30, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    downloadText.setTextColor(getResources().getColor(R.color.primary_D4, null));
                    downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_60, null));
                    deleteText.setTextColor(getResources().getColor(R.color.primary_EE, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_dark_10, null));
                }
            }
        } else if (CanDownloadEpisodeCount == 0 || //type: 4
                IsDownloadingNum + AlreadyDownloadNum == CanDownloadEpisodeCount) { //type: 5
            downloadCard.setEnabled(false);
            deleteCard.setEnabled(false);
            if (ThemeUtils.getTheme() == 0) {
                downloadText.setTextColor(getResources().getColor(R.color.primary_10, null));
                downloadCard.setCardBackgroundColor(getResources().getColor(R.color.primary_A, null));
                if (AlreadyDownloadNum != 0) {
                    deleteCard.setEnabled(true);
                    deleteText.setTextColor(getResources().getColor(R.color.primary_30, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_0, null));
                } else {
                    deleteCard.setEnabled(false);
                    deleteText.setTextColor(getResources().getColor(R.color.primary_10, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_A, null));
                }
            } else if (ThemeUtils.getTheme() == 1) {
                downloadText.setTextColor(getResources().getColor(R.color.primary_D4, null));
                if (AlreadyDownloadNum != 0) {
                    deleteCard.setEnabled(true);
                    deleteText.setTextColor(getResources().getColor(R.color.primary_EE, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_dark_10, null));
                } else {
                    deleteCard.setEnabled(false);
                    deleteText.setTextColor(getResources().getColor(R.color.primary_D4, null));
                    deleteCard.setCardBackgroundColor(getResources().getColor(R.color.primary_60, null));
                }
            }
        }

    }

    /**
     * Shakes the hint button for two seconds, then asks the ChannelFragment in fragment_container
     * to reload. The timer's onTick does nothing; only onFinish acts.
     */
    private void playHintAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.nonlinear_shake);
        hintButton.startAnimation(anim);

        CountDownTimer animCountDown = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (isAdded() && getActivity() instanceof MainActivity) {
                    ChannelFragment fragment = (ChannelFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (fragment != null) {
                        // "2C" must match exactly, while "2P" only has to appear within homeType;
                        // both use loadChannel, and every other type uses loadChannelWithClient.
                        if (homeType.equals("2C") || homeType.contains("2P")) {
                            fragment.loadChannel();
                        } else {
                            fragment.loadChannelWithClient();
                        }
                    }
                }
                // Runs even when the fragment is detached, so the shake never keeps going.
                hintButton.clearAnimation();
            }
        };
        animCountDown.start();
    }

    /**
     * Builds one "start-end" label per page, in the current order, and creates a new RangeAdapter.
     * Labels exist only when the rows (flat mode) or chapters (chapter mode) exceed pageSize;
     * otherwise the adapter gets an empty list.
     */
    private void buildRangeLabels() {
        if (channel.getEpisodes() != null) {
            rangeLabels = new ArrayList(); //初始化清單
            //list有無分頁, 分頁存在時則照自訂長度建立列表
            if (Objects.equals(channel.getChapters(), "null") || TextUtils.isEmpty(channel.getChapters())) {
                if (channel.getEpisodes().size() > pageSize) {
                    int count = 0;
                    if (!reversed) {
                        int startN = 0;
                        int endN = pageSize;
                        // Forward example: 45 rows with pageSize 20 gives "1-20" and "21-40" from
                        // the loop (45 / 20 = 2 passes), then "41-45" from the remainder below.
                        while (count < channel.getEpisodes().size() / pageSize) {
                            startN += 1;
                            rangeLabels.add(startN + "-" + endN);
                            startN = endN;
                            endN += pageSize;
                            count += 1;
                        }
                        if (channel.getEpisodes().size() % pageSize > 0) {
                            startN += 1;
                            rangeLabels.add(startN + "-" + channel.getEpisodes().size());
                        }
                    } else {
                        // Reversed example: 45 rows with pageSize 20 start at 45 with step 19. The
                        // loop adds "45-26" and "25-6", and the remainder adds "5-1".
                        int step = pageSize - 1;
                        int startN = channel.getEpisodes().size();
                        int endN = startN - step;
                        while (count < channel.getEpisodes().size() / pageSize) {
                            if (endN < 0) {
                                rangeLabels.add(startN + "-1");
                            } else {
                                rangeLabels.add(startN + "-" + endN);
                            }
                            startN = endN - 1;
                            endN = startN - step;
                            count += 1;
                        }
                        if (channel.getEpisodes().size() % pageSize > 0) {
                            rangeLabels.add(startN + "-1");
                        }
                    }
                }
            } else {
                // Same two walks as the flat case, but counted in chapters from
                // getTotalChapters().
                if (channel.getTotalChapters() > pageSize) {
                    int count = 0;
                    if (!reversed) {
                        int startN = 0;
                        int endN = pageSize;
                        while (count < channel.getTotalChapters() / pageSize) {
                            startN += 1;
                            rangeLabels.add(startN + "-" + endN);
                            startN = endN;
                            endN += pageSize;
                            count += 1;
                        }
                        if (channel.getTotalChapters() % pageSize > 0) {
                            startN += 1;
                            rangeLabels.add(startN + "-" + channel.getTotalChapters());
                        }
                    } else {
                        int step = pageSize - 1;
                        int startN = channel.getTotalChapters();
                        int endN = startN - step;
                        while (count < channel.getTotalChapters() / pageSize) {
                            if (endN < 0) {
                                rangeLabels.add(startN + "-1");
                            } else {
                                rangeLabels.add(startN + "-" + endN);
                            }
                            startN = endN - 1;
                            endN = startN - step;
                            count += 1;
                        }
                        if (channel.getTotalChapters() % pageSize > 0) {
                            rangeLabels.add(startN + "-1");
                        }
                    }
                }
            }
            //設置分頁
            rangeAdapter = new RangeAdapter(rangeLabels);

            //設置分頁文字
            if (!rangeLabels.isEmpty()) {
                rangeText.setText(rangeLabels.get(selectedRange).toString());
            }
        }

    }

    /**
     * Refills the shared episodes list with the slice for selectedRange and the current order, and
     * sums the sizes of those rows for sizeText. The list is cleared in place rather than
     * replaced, so the existing EpisodeAdapter sees the new rows.
     */
    private void loadCurrentPage() {
        if (episodes == null) {
            episodes = new ArrayList<>();
        } else {
            episodes.clear();
        }
        double totalSize = 0.0;

        if (rangeAdapter != null) {
            if (Objects.equals(channel.getChapters(), "null") || TextUtils.isEmpty(channel.getChapters())) {
                //只更新當前分頁的資料
                int startIndex = rangeAdapter.getStartIndex();
                // Example: range 2 with pageSize 20 over 45 rows gives startIndex 40, and only
                // indices 40 to 44 exist.
                if (!reversed) {//讀取舊資料
                    for (int i = startIndex; i < startIndex + pageSize; i++) {
                        if (i < channel.getEpisodes().size()) {
                            episodes.add(channel.getEpisodes().get(i));
                            totalSize += channel.getEpisodes().get(i).getSize();
                        }
                    }
                } else {//讀取新資料
                    // Example: range 2 reversed over 45 rows gives startIndex 5, so indices 4 down
                    // to 0 are taken, rows 5 to 1, matching the label "5-1".
                    for (int i = startIndex - 1; i >= startIndex - pageSize; i--) {
                        if (i >= 0) {
                            episodes.add(channel.getEpisodes().get(i));
                            totalSize += channel.getEpisodes().get(i).getSize();
                        }
                    }
                }
            } else {
                int pageNumber = rangeAdapter.getSelectedPosition();

                if (!reversed) {
                    // Forward stairs paging counts chapter rows. Page 1 with pageSize 20 takes
                    // chapters 21 to 40, and the end is clamped to getTotalChapters().
                    int startOffset = pageNumber * pageSize + 1;
                    int endOffset = (pageNumber + 1) * pageSize;

                    if (endOffset > channel.getTotalChapters()) {
                        endOffset = channel.getTotalChapters();
                    }
                    int seriesCount = 0;
                    for (int i = 0; i < channel.getEpisodes().size(); i++) {
                        // Every row after a chapter row shares that chapter's count, so a page
                        // takes whole chapters with their rows; rows before the first chapter row
                        // have count 0 and are never taken.
                        if (channel.getEpisodes().get(i).isChapter()) {
                            seriesCount += 1;
                        }
                        // firstOfRange is set on every row carrying the page's first chapter
                        // number, so the chapter row and its following rows are all marked.
                        if (seriesCount >= startOffset && seriesCount <= endOffset) {
                            if (seriesCount == startOffset) {
                                channel.getEpisodes().get(i).setFirstOfRange(true);
                            }
                            episodes.add(channel.getEpisodes().get(i));
                            totalSize += channel.getEpisodes().get(i).getSize();
                        }
                    }
                } else {
                    // Reversed stairs paging walks the channel from the end. seriesNum starts at
                    // getTotalChapters() and drops by one after each chapter row, so every row
                    // carries the number of the chapter it belongs to. Example: 45 chapters,
                    // pageSize 20, page 0 gives baseNum 45 and threshold 26, so chapters 45 down
                    // to 26 are taken, matching the label "45-26".
                    int seriesNum = channel.getTotalChapters();

                    int baseNum = channel.getTotalChapters() - pageNumber * pageSize;

                    int seriesNumThreshold = 0;
                    if (pageSize > baseNum) {
                        seriesNumThreshold = baseNum - 1;
                    } else {
                        seriesNumThreshold = baseNum - pageSize + 1;
                    }

                    // Rows arrive from the end. Non-chapter rows are inserted at arrayIndex, so
                    // they end up in their original order. The chapter row goes in front of them
                    // and then moves arrayIndex past the block. Example: [G, f1, f2, H, e1, e2]
                    // builds [H, e1, e2, G, f1, f2].
                    int arrayIndex = 0;
                    for (int i = channel.getEpisodes().size() - 1; i >= 0; i--) {
                        if (seriesNum >= seriesNumThreshold && seriesNum <= baseNum) {
                            if (seriesNum == baseNum) {//設置通知要接到新增的rangeItem

                                channel.getEpisodes().get(i).setFirstOfRange(true);
                            } else if (seriesNum == seriesNumThreshold) {
                                channel.getEpisodes().get(i).setFirstOfRange(false);
                            }

                            if (channel.getEpisodes().get(i).isChapter()) {
                                episodes.add(arrayIndex, channel.getEpisodes().get(i));
                                arrayIndex = episodes.size(); //章節if 先插入list後再添加章節
                            } else {
                                episodes.add(arrayIndex, channel.getEpisodes().get(i));
                            }
                            totalSize += channel.getEpisodes().get(i).getSize();
                        }

                        // The decrement comes after the row is placed, so a chapter row keeps the
                        // same number as the rows that follow it.
                        if (channel.getEpisodes().get(i).isChapter()) { //章節已歸0, 章節需減1
                            seriesNum--;
                        }
                    }
                }
            }
        } else {
            // Without a range adapter, the first pageSize rows of the channel are taken.
            for (int i = 0; i < pageSize; i++) {
                episodes.add(channel.getEpisodes().get(i));
                totalSize += channel.getEpisodes().get(i).getSize();
            }
        }

        // A zero total leaves the previous text in place. new BigDecimal(double) rounds half up,
        // so 12.5 becomes "13"; NumberFormatException arises only for NaN or infinite totals.
        if (totalSize != 0.0) {
            try {
                totalCountText = new BigDecimal(totalSize).setScale(0, RoundingMode.HALF_UP).toString();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // This can run from a delayed handler after the fragment has been detached, so views are
        // touched only while it is added.
        if (isAdded()) {
            sizeText.setText(getString(R.string.download_list_size, totalCountText));
            episodeList.scrollToPosition(0);
        }
    }

    /**
     * Grid adapter for the range labels. It reads and writes the fragment's selectedRange,
     * reversed and pageSize directly, so the list page and the grid selection always agree.
     */
    class RangeAdapter extends RecyclerView.Adapter {
        private final ArrayList labels;

        public RangeAdapter(ArrayList data) {
            // Keeps the caller's list object, not a copy.
            labels = data;
            selectedRange = 0;
        }

        public boolean isReversed() {
            return reversed;
        }

        /**
         * First row index of the selected page in flat mode. Forward it counts from the start, for
         * example range 1 with pageSize 20 gives 20. Reversed it counts back from the row count,
         * for example 45 - 20 = 25, which loadCurrentPage uses as an exclusive upper bound.
         */
        public int getStartIndex() {
            if (!reversed) {
                return selectedRange * pageSize;
            } else {
                return channel.getEpisodes().size() - selectedRange * pageSize;
            }
        }

        public int getSelectedPosition() {
            return selectedRange;
        }

        /**
         * positionNone moves to the next range but stops at the last one; any other value is
         * stored as given. The label text changes only for an index inside the list.
         */
        void selectRange(int position) {
            if (position == positionNone) {
                if (selectedRange + 1 < labels.size()) {
                    selectedRange += 1;
                }
            } else {
                selectedRange = position;
            }
            if (selectedRange < labels.size()) {
                rangeText.setText(labels.get(selectedRange).toString());
            }
        }

        @Override
        public int getItemCount() {
            if (labels == null || labels.isEmpty()) {
                return 0;
            }
            return labels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RangeViewHolder rangeViewHolder = (RangeViewHolder) holder;
            rangeViewHolder.labelView.setText(labels.get(position).toString());

            // The selected label gets the inverted border and text colour of the theme, and the
            // others get the normal ones.
            if (selectedRange == position) {
                if (ThemeUtils.getTheme() == 0) {
                    rangeViewHolder.labelView.setBackgroundResource(R.drawable.border_light_0);
                    rangeViewHolder.labelView.setTextColor(getResources().getColor(R.color.primary_EE, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    rangeViewHolder.labelView.setBackgroundResource(R.drawable.border_dark_60);
                    rangeViewHolder.labelView.setTextColor(getResources().getColor(R.color.primary_30, null));
                }
            } else {
                if (ThemeUtils.getTheme() == 0) {
                    rangeViewHolder.labelView.setBackgroundResource(R.drawable.border_light_30);
                    rangeViewHolder.labelView.setTextColor(getResources().getColor(R.color.primary_30, null));
                } else if (ThemeUtils.getTheme() == 1) {
                    rangeViewHolder.labelView.setBackgroundResource(R.drawable.border_dark_E4);
                    rangeViewHolder.labelView.setTextColor(getResources().getColor(R.color.primary_EE, null));
                }
            }

            // The position is captured at bind time and used as the new selectedRange on click.
            holder.itemView.setOnClickListener(view -> onRangeClicked(position, view));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._item_grid_counter, parent, false);
            return new RangeViewHolder(view);
        }

        /**
         * Order matters. The range is selected first because loadCurrentPage reads it, the shared
         * list is refilled before the adapters are notified, and switchGridMode(false) then builds
         * a fresh episode adapter before the counts are recomputed.
         */
        private void onRangeClicked(int position, View view) {
            selectRange(position);
            loadCurrentPage();

            notifyItemChanged(position);
            episodeAdapter.notifyDataSetChanged();

            switchGridMode(false);
            updateDownloadCounts(false);
        }

        private class RangeViewHolder extends RecyclerView.ViewHolder {

            private final TextView labelView;

            public RangeViewHolder(@NonNull View itemView) {
                super(itemView);

                labelView = (TextView) itemView.findViewById(R.id.customRangeButton);

                // Four columns, with 16 dp of spacing per column, sized from the screen width.
                // Example: 1080 px at density 3 gives (1080 - 192) / 4 = 222 px wide and 111 px
                // high, the 2:1 ratio.
                float spacing = 16 * 4;
                int itemWidth = (int) ((getResources().getDisplayMetrics().widthPixels - (spacing * getResources().getDisplayMetrics().density)) / 4);
                //按鈕寬高 2:1
                labelView.setLayoutParams(new ConstraintLayout.LayoutParams(itemWidth, itemWidth / 2));
            }
        }
    }
    //endregion


    public void refreshDownloadState(boolean isClearAll, int episodeId) {
        // With isClearAll, it recounts and clears every downloading flag on the page. Otherwise it
        // marks the finished episode as downloaded and redraws that one row with payload 1. The
        // page is recounted only once no row is still downloading. Example: if 3 of 5 rows were
        // downloading, the recount waits for the third completion.
        if (isAdded()) {
            if (isClearAll) {
                updateDownloadCounts(true);
            } else {
                if (episodes != null && !episodes.isEmpty()) {
                    int downloadingCount = 0;
                    for (int i = 0; i < episodes.size(); i++) {
                        if (episodes.get(i).getId() == episodeId) {
                            episodes.get(i).setDownload(true);
                            episodes.get(i).setDownloading(false);
                            episodeAdapter.notifyItemChanged(i, 1);
                        }

                        if (episodes.get(i).isDownloading()) {
                            downloadingCount += 1;
                        }
                    }

                    if (downloadingCount == 0) {
                        updateDownloadCounts(false);
                    }
                }
            }
        }
    }

    /**
     * Flips the toggle's selection even when nothing can be reversed. A list that fits one page (at
     * most pageSize rows or chapters) is reversed in place. Longer lists are re-paged in the new
     * order, starting again at range 0.
     */
    private void toggleOrder() {
        // The selection flips before the checks below, so the toggle changes state even when the
        // order flag does not.
        toggleCard.setSelected(!toggleCard.isSelected());

        if (episodeAdapter != null && channel.getEpisodes() != null && !channel.getEpisodes().isEmpty()) {
            reversed = !reversed;
            //針對單頁資料進行反轉 : 不包含stairs章節list
            if (Objects.equals(channel.getChapters(), "null") || TextUtils.isEmpty(channel.getChapters())) {
                if (channel.getEpisodes().size() <= pageSize) {
                    // The page is the whole list, so reversing in place is enough and no labels
                    // are rebuilt.
                    Collections.reverse(episodes);
                } else {
                    // Labels are rebuilt first because loadCurrentPage slices according to the new
                    // adapter, which starts again at range 0.
                    buildRangeLabels();
                    loadCurrentPage();
                    updateDownloadCounts(false);
                }
            } else {
                if (channel.getTotalChapters() <= pageSize) {
                    // Reverses the order of chapter blocks but keeps the rows inside each block in
                    // order. counter resets to 0 at each chapter row, so each new block is
                    // inserted at the front. Example: [H1, a, b, H2, c] becomes [H2, c, H1, a, b].
                    List<Episode> reorderedEpisodes = new ArrayList<>();
                    int counter = 0;
                    for (int i = 0; i < episodes.size(); i++) {
                        if (episodes.get(i).isChapter()) {
                            counter = 0;
                        } else {
                            counter += 1;
                        }
                        // The comparison uses the first row of the old order, which stays in place
                        // until the copy back below, so firstOfRange marks the rows of the chapter
                        // that was at the top before the flip.
                        if (episodes.get(i).getChapterIndex() == episodes.get(0).getChapterIndex()) {
                            episodes.get(i).setFirstOfRange(true);
                        } else {
                            episodes.get(i).setFirstOfRange(false);
                        }
                        reorderedEpisodes.add(counter, episodes.get(i));
                    }
                    // Copied back into the same list object so the existing adapter and any list
                    // sharing it see the new order.
                    episodes.clear();
                    episodes.addAll(reorderedEpisodes);
                } else {
                    buildRangeLabels();
                    loadCurrentPage();
                    updateDownloadCounts(false);
                }
            }

            episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the dark dialog style for theme 1 and the light one otherwise. Only the positive button
     * starts the delete; the empty negative handler just lets the dialog close.
     */
    public void showDeleteConfirm() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.CustomDialogTheme_Dark);
        } else {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.CustomDialogTheme_Light);
        }

        builder.setTitle(getString(R.string.download_alert_delete_all_title));
        builder.setMessage(getString(R.string.download_alert_delete_all_mesg));
        builder.setPositiveButton(getString(R.string.action_remove), this::onDeleteConfirmed);
        builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> applyDialogColors(dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Queues every episode-format row that is not yet downloaded. When the channel is borrowed or
     * owned, no more checks apply; otherwise only rows marked as own property are queued. Each row
     * is flagged as downloading before it is queued, so updateDownloadCounts counts it at once.
     */
    public void downloadEpisodes(ArrayList episodeList) {
        for (int i = 0; i < episodeList.size(); i++) {
            if (((Episode) episodeList.get(i)).getFormat() == MediaType2.EPISODE.getValue()) {
                if (isBorrowing || channel.isOwn()) { //借閱影音
                    if (!((Episode) episodeList.get(i)).isDownload()) {
                        ((Episode) episodeList.get(i)).setDownloading(true);
                        ((MainActivity) rootView.getContext()).enqueueDownload(channel.getId(), (Episode) episodeList.get(i));
                    }
                } else {//一般有版權影音
                    if (((Episode) episodeList.get(i)).isOwnProperty() && !((Episode) episodeList.get(i)).isDownload()) {
                        ((Episode) episodeList.get(i)).setDownloading(true);
                        ((MainActivity) rootView.getContext()).enqueueDownload(channel.getId(), (Episode) episodeList.get(i));
                    }
                }
            }
        }

        // Redraws rows so the new downloading flags show up.
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a shown position into an index from the other end of the whole channel. Example: 45
     * rows reversed maps position 0 to 44 and position 44 to 0. The size used is the channel's
     * full row count, not the page's.
     */
    public int mapPosition(int position) {
        if (!reversed) {
            return position;
        } else {
            return channel.getEpisodes().size() - (position + 1);
        }
    }

    /**
     * Counts downloaded, downloading and downloadable rows on the current page and posts them to
     * uiHandler as what 0. Channels whose grouping is neither AUDIO nor MIX have the download
     * actions hidden and post nothing.
     */
    public void updateDownloadCounts(boolean isReload) {
        if (channel.getGrouping() == GroupingType.AUDIO.getValue() || channel.getGrouping() == GroupingType.MIX.getValue()) {
            rootView.findViewById(R.id.downloadActionLayout).setVisibility(View.VISIBLE);
            deleteCard.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.downloadActionLayout).setVisibility(View.GONE);
            deleteCard.setVisibility(View.GONE);
            return;
        }
        Message msg = new Message();
        msg.what = 0;

        int IsDownloadingNum = 0;
        int CanDownloadEpisodeCount = 0;

        Bundle bundle = new Bundle();
        if (episodes != null && !episodes.isEmpty()) {
            int alreadyDownloadNum = 0;
            for (int i = 0; i < episodes.size(); i++) {
                // A reload clears stale downloading flags before they are counted, so only later
                // downloads are counted as running.
                if (isReload) {
                    episodes.get(i).setDownloading(false);
                }
                if (episodes.get(i).isDownload()) {
                    alreadyDownloadNum++;
                }
                if (episodes.get(i).isDownloading()) {
                    IsDownloadingNum++;
                }
                if (episodes.get(i).getFormat() == MediaType2.EPISODE.getValue()) {
                    // On a borrowed or owned channel every episode-format row counts; otherwise
                    // only own-property or free rows do.
                    if (channel.isBorrow() || channel.isOwn()) {
                        CanDownloadEpisodeCount++;
                    } else if (episodes.get(i).isOwnProperty() || episodes.get(i).isFree()) {
                        CanDownloadEpisodeCount++;
                    }
                }
            }
            bundle.putInt("AlreadyDownloadNum", alreadyDownloadNum);
            bundle.putInt("CanDownloadEpisodeCount", CanDownloadEpisodeCount);
            bundle.putInt("IsDownloadingNum", IsDownloadingNum);
        } else {
            bundle.putInt("AlreadyDownloadNum", 0);
            bundle.putInt("CanDownloadEpisodeCount", 0);
            bundle.putInt("IsDownloadingNum", 0);
        }
        msg.setData(bundle);

        uiHandler.sendMessage(msg);
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Each tap on moreCard switches between the episode list and the range grid.
        if (viewId == R.id.moreCard) {//分頁
            if (gridMode) {
                switchGridMode(false);
            } else {
                switchGridMode(true);
            }
        } else if (viewId == R.id.toggleCard) {//顛倒集數
            if (channel != null) {
                toggleOrder();
            }
        } else if (viewId == R.id.downloadAllLayout) {//下載全部
            // Downloads go ahead when the channel has no rental property or is recorded as rented;
            // otherwise a status dialog is shown instead.
            if (channel.getRentalProperty() == null || CacheManagerKt.isChannelRented(String.valueOf(channel.getId()))) {
                downloadAll();
            } else {
                String message = rootView.getContext().getString(R.string.download_alert_readty_remove_message);
                StatusDialog dialog = StatusDialog.newInstance(8, R.drawable.show_check, message, false, true);
                dialog.show(getChildFragmentManager(), "dialog");
            }
        } else if (viewId == R.id.deleteLayout) {//刪除全部
            showDeleteConfirm();
        } else if (viewId == R.id.hintButton) {//播放提示
            playHintAnimation();
        }
    }

    //Override methods
    //region Override methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._fragment_channel_episodes, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending count and delete messages are dropped, so the handler does not update the views
        // of a destroyed fragment.
        super.onDestroy();
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusHelper = new LocalCacheStore();
        downloadDb = new EpisodeStore(view.getContext());
        // pageSize must be set before buildRangeLabels and loadCurrentPage, which both divide or
        // slice by it.
        pageSize = new SettingsStore(view.getContext()).getEpisodeRange();
        if (getArguments() != null) {
            channel = (Channel) getArguments().getSerializable("Product");
            homeType = getArguments().getString("HomeType");
            if (homeType.contains("2B")) {
                borrowStillRemain = getArguments().getBoolean("IsBorrowStillRemain");
            }
        }

        // Every field used below is bound here.
        init();

        if (channel != null) {
            isBorrowing = channel.isBorrow();
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            episodeList.setVisibility(View.VISIBLE);
            // Reversing is offered only when there are at least two rows.
            if (channel.getEpisodes().size() > 1) {
                toggleCard.setVisibility(View.VISIBLE);
            } else {
                toggleCard.setVisibility(View.GONE);
            }

            // Labels come first because buildRangeLabels creates the rangeAdapter that
            // loadCurrentPage needs inside updateEpisodeInfo.
            buildRangeLabels();
            updateEpisodeInfo();
            // The counts only reach the cards when the handler message is processed, so calling
            // this before the list is set up still shows the right state.
            updateDownloadCounts(false);
            setupRecyclerView();

        } else {
            // With a null channel this does nothing; the lines below switch to the empty state
            // with a hint button.
            updateEpisodeInfo();
            episodeList.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitle.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
            hintButton.setVisibility(View.VISIBLE);
            //空item高度設為0.25
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity) (view.getContext())).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The empty image takes a quarter of the screen height; for example, 2000 px gives 500
            // px.
            emptyImage.getLayoutParams().height = (int) (displayMetrics.heightPixels * 0.25);
            emptyImage.requestLayout();
        }


        IntentFilter bufferFilter = new IntentFilter();
        bufferFilter.addAction("bufferStateBroadcast");
    }
    //endregion


    private void showProgressDialog() {
        // Dismissing first keeps at most one progress dialog; dismissAllowingStateLoss does not
        // fail if the state has already been saved.
        if (currentDialog != null) {
            currentDialog.dismissAllowingStateLoss();
        }
        String message = getString(R.string.download_alert_delete_loading);
        currentDialog = StatusDialog.newInstance(8, message, true);
        currentDialog.show(getChildFragmentManager(), "Dialog");
    }

    /**
     * Reloads the listened flag of every row in the channel, not just the current page, from the
     * local store, then redraws. Nothing happens before setupRecyclerView has created the adapter.
     */
    public void refreshEpisodeStatus() {
        if (episodeAdapter != null) {
            if (channel != null && statusHelper != null) {
                for (int i = 0; i < channel.getEpisodes().size(); i++) {
                    channel.getEpisodes().get(i).setListened(statusHelper.hasListenRecord(rootView.getContext(), channel.getEpisodes().get(i).getId(), homeType));
                }
            }
            episodeAdapter.notifyDataSetChanged();
        }
    }

}
