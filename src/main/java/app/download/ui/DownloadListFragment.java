/*
 * Shows one tab of downloaded channels. The tab index, total size in MB and channel list come from
 * the arguments Bundle written by newInstance; onViewCreated reads them, binds the views, and
 * attaches a ChannelListAdapter or shows an empty state. The delete button opens a confirmation
 * dialog, and confirming starts one background thread per channel that removes its episode
 * records, its cached download entry and its episode directories. Each thread then posts message 0
 * to ClearHandler, which empties the shared list, zeroes the size and redraws the view.
 */
package app.download.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;

import java.io.File;
import java.util.ArrayList;

import app.common.CachePaths;
import app.db.EpisodeStore;

/**
 * Fragment for manage download channels
 * */
public class DownloadListFragment extends Fragment implements View.OnClickListener {

    /**
     * Values 0, 1 and 2 select the message shown in the delete dialog.
     */
    private int tabPosition;
    private long alreadyDownloadSize;
    private EpisodeStore downloadStore;
    private LocalCacheStore progressStore;
    private RelativeLayout contentLayout;
    private TextView sizeText;
    private RecyclerView recyclerView;
    private ChannelListAdapter adapter;
    /**
     * The same list instance the adapter holds, so clearing it in ClearHandler also empties the
     * adapter's data.
     */
    private ArrayList channels;
    private ViewGroup emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText, hintText;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, and messages are handled on that thread.
     */
    private final ClearHandler handler = new ClearHandler();

    public DownloadListFragment() {
        // Required empty public constructor
    }

    /**
     * Create an instance of this class
     * @return a new instance of this class
     */
    public DownloadListFragment newInstance(int position, long downloadSize, ArrayList channelList) {
        // An instance method that returns a separate fragment and leaves the receiver's own fields
        // untouched.
        DownloadListFragment fragment = new DownloadListFragment();

        Bundle args = new Bundle();
        args.putInt("TabPosition", position);
        args.putLong("AlreadyDownloadSize", downloadSize);
        // Read back in onViewCreated under the same key with an unchecked cast to ArrayList.
        args.putSerializable("ProductList", channelList);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Inflate the layout of this fragment
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_download_list, container, false);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view
     * */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get stored arguments
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("TabPosition");
            alreadyDownloadSize = getArguments().getLong("AlreadyDownloadSize");
            channels = (ArrayList) getArguments().getSerializable("ProductList");
        }

        // Init data
        downloadStore = new EpisodeStore(view.getContext());
        progressStore = new LocalCacheStore();

        // initView must run first because updateView and setupRecyclerView use the views it finds.
        // setupRecyclerView runs again here, so an adapter is attached even when updateView took
        // the empty branch.
        initView();
        updateView();
        setupRecyclerView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete_btn) {
            // Show delete dialog
            showDeleteDialog();
        }
    }

    /**
     * Init view
     * */
    private void initView() {
        if (getView() == null) {
            return;
        }
        contentLayout = getView().findViewById(R.id.content_layout);
        sizeText = getView().findViewById(R.id.downloaded_text);
        recyclerView = getView().findViewById(R.id.download_title_list);

        // Show nothing when there is no data
        emptyLayout = getView().findViewById(R.id.empty_layout);
        emptyImage = getView().findViewById(R.id.empty_image);
        emptyText = getView().findViewById(R.id.ticket_empty_text);
        hintText = getView().findViewById(R.id.ticket_empty_hint);

        // The fragment handles the click itself; onClick reacts only to this button's id.
        getView().findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    /**
     * Refresh data in the view
     * */
    private void updateView() {
        // The size comes from the arguments and is reset to zero once the list is cleared.
        sizeText.setText(alreadyDownloadSize + "MB");

        // A null or empty list hides the content area and the list and shows the themed empty
        // image: light for theme 0, dark for any other theme.
        if (channels == null || channels.isEmpty()) {
            emptyText.setText(getString(R.string.download_empty));
            emptyText.setVisibility(View.VISIBLE);
            if (ThemeUtils.getTheme() == 0) {
                emptyImage.setImageResource(R.mipmap.empty_download_light);
            } else {
                emptyImage.setImageResource(R.mipmap.empty_download_dark);
            }
            contentLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Builds a fresh adapter over the current list before the list is made visible.
            setupRecyclerView();
            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set RecyclerView with adapter
     * */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext()));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new BottomSpacingDecoration());
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChannelListAdapter(channels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Show confirm dialog for user to delete the downloaded files
     * */
    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext(), ThemeUtils.getTheme() == 0 ? R.style.AppCompatAlertDialogStyle : R.style.AppCompatAlertDialogStyleDark);
        builder.setTitle(getString(R.string.delete_title));
        // Any other tab index leaves the dialog without a message.
        if (tabPosition == 0) {
            builder.setMessage(getString(R.string.delete_ebook));
        } else if (tabPosition == 1) {
            builder.setMessage(getString(R.string.delete_podcast));
        } else if (tabPosition == 2) {
            builder.setMessage(getString(R.string.delete_audio_book));
        }

        builder.setPositiveButton(getString(R.string.dialog_delete), (dialog, which) -> onDeleteConfirmed(dialog, which));

        // The empty listener still closes the dialog, because AlertDialog dismisses itself after a
        // button's listener runs.
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {});

        AlertDialog alertDialog = builder.create();
        // Colors are set once the dialog is shown, because AlertDialog creates its buttons during
        // show and getButton returns null before then.
        alertDialog.setOnShowListener(dialog -> setDeleteButtonColors(alertDialog, dialog));
        alertDialog.show();
    }

    /**
     * Delete folder and all files by downloaded content
     * */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Starts one thread per channel; the threads run independently, so they can finish in any
        // order.
        for (int index = 0; index < channels.size(); index++) {
            deleteChannelFilesAsync((Channel) channels.get(index));
        }
    }

    /**
     * Set the color of buttons in dialog
     * */
    private void setDeleteButtonColors(AlertDialog alertDialog, DialogInterface dialog) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange, null));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange, null));
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.yellow, null));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.yellow, null));
        }
    }

    /**
     * Delete the downloaded files with a inner thread
     * */
    private void deleteChannelFilesAsync(Channel channel) {
        new Thread(() -> deleteChannelFiles(channel)).start();
    }

    /**
     * Delete channel files. Should call on a inner thread
     * */
    private void deleteChannelFiles(Channel channel) {

        // The database rows and cache entry for the channel's home type are removed before its
        // files.
        downloadStore.deleteChannelEpisodes(0, channel.getHomeType());
        progressStore.removeDownloadChannel(0, channel.getHomeType());

        // For each episode, the directory's direct children are deleted first because File.delete
        // fails on a non-empty directory; list returns null on an I/O error, which becomes an
        // empty loop.
        for (int i = 0; i < channel.getEpisodes().size(); i++) {
            File removeDir = CachePaths.getEpisodeDir(channel.getHomeType(), true, String.valueOf(((Episode) channel.getEpisodes().get(i)).getId()));
            if (removeDir.isDirectory()) {
                String[] files = removeDir.list();
                for (String fileName : files != null ? files : new String[0]) {
                    File file = new File(removeDir, fileName);
                    file.delete();
                }
            }
            if (removeDir.exists()) {
                removeDir.delete();
            }
        }

        // Remove all data from adapter
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * Handler used to clear all data in adapter
     * */
    class ClearHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Ignores messages that arrive after the fragment is detached, when getString and
            // getResources in updateView would throw IllegalStateException.
            if (!isAdded() || !(getActivity() instanceof MainActivity)) {
                return;
            }

            if (msg.what == 0) {
                // The size is captured before clear so the removal range is right, e.g. 3 channels
                // notify removal of positions 0 to 2.
                int dataSize = channels.size();
                channels.clear();
                alreadyDownloadSize = 0;
                // updateView now takes the empty branch: it shows 0MB and the empty state and does
                // not build a new adapter.
                updateView();
                adapter.notifyItemRangeRemoved(0, dataSize);
            }
        }
    }

}
