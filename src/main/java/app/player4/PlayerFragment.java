/*
 * Shows the episode list of the controller's current player info, with a back button and a sort
 * button. onViewCreated finds the views, takes the controller from MainActivity and reads the
 * current episode and player info. setupRecyclerView then builds an EpisodeAdapter, and onResume
 * repeats this through reload so each resume starts from a fresh adapter. Sorting reverses the
 * episode list in place and passes the button's selected state to the adapter as its numbering
 * flag. Analytics gets a screen-view event through a lifecycle observer and a screen name when the
 * view is created, when the fragment stops and when the back button is tapped.
 */
package app.player4;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;

import app.coupon2.MediaType2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.PlaybackController;

import app.common.ViewUtils;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.PlayerInfo;

import java.util.Collections;

public class PlayerFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView sortButton;
    private RecyclerView episodeList;

    private EpisodeAdapter adapter;
    private PlaybackController playerHost;
    private PlayerInfo playerInfo;
    private LocalCacheStore cacheStore;
    /**
     * Read once in onViewCreated; sendScreenViewEvent uses its format to choose between the video
     * and audio event.
     */
    private Episode currentEpisode;

    /**
     * Builds a new adapter on each call so it picks up the controller's current player info and
     * playing item; the count check keeps repeated calls from stacking bottom spacing, and the
     * sort button's state is passed on so the numbering matches the list's current order.
     */
    private void setupRecyclerView() {
        if(episodeList.getItemDecorationCount() == 0) episodeList.addItemDecoration(new BottomSpacingDecoration());
        episodeList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        episodeList.setItemAnimator(new DefaultItemAnimator());
        adapter = new EpisodeAdapter(playerHost);
        adapter.setReversed(sortButton.isSelected());
        episodeList.setAdapter(adapter);
    }

    /**
     * Needs cacheStore and currentEpisode from onViewCreated. For a home type containing "2B" the
     * borrow home is looked up by the part before the first "_", and for "2P" the subscription
     * home by the part before the first "-", so "x_2B" gives "x". Each lookup needs its separator
     * present, because indexOf returns -1 and substring then throws.
     */
    private void sendScreenViewEvent() {
        if (playerInfo == null) return;
        AnalyticsTracker.INSTANCE.logCategoryCourse(GaDefaultEvent.DefaultEventCategory.PlayerEvent, new GaEvent(GaEvent.EventName.ScreenView, playerInfo.getHomeType().contains("2B")?
                        cacheStore.loadBorrowHome(JinFMApplication.getInstance(), playerInfo.getHomeType().substring(0,playerInfo.getHomeType().indexOf("_")), playerInfo.getId()).getDisplayName() : null,
                playerInfo.getHomeType().contains("2P")? cacheStore.loadSubsHome(JinFMApplication.getInstance(),playerInfo.getHomeType().substring(0,playerInfo.getHomeType().indexOf("-"))).getDisplayName() : null),
                new GaCat(GaCat.AppSection.AppPlayer, currentEpisode.getFormat() == MediaType2.VIDEO.getValue()? GaCat.Event.VideoEvent.INSTANCE : GaCat.Event.AudioEvent.INSTANCE),
                new GaCourse("", "",
                        String.valueOf(playerInfo.getId()), playerInfo.getTitle(), playerInfo.getAuthor().getTitle()), playerInfo.getHomeType());
    }

    /**
     * Reverses the episode list in place and flips the button's selected state; the adapter only
     * renumbers from the flag, so both must change together.
     */
    private void toggleSortOrder() {
        playerInfo.getEpisodes();
        sortButton.setSelected(!sortButton.isSelected());
        Collections.reverse(playerInfo.getEpisodes());
        if (adapter != null) {
            adapter.setReversed(sortButton.isSelected());
            adapter.notifyDataSetChanged();
        }
    }

    private void init() {
        ImageView backButton = rootView.findViewById(R.id.mediaBackButton);
        sortButton = rootView.findViewById(R.id.mediaSortButton);
        // Starts unsorted; toggleSortOrder flips this state and setupRecyclerView reads it.
        sortButton.setSelected(false);
        episodeList = rootView.findViewById(R.id.episodeRecyclerView);
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
    }

    public void reload(){
        setupRecyclerView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mediaBackButton) {
            if (isAdded() && getActivity() != null &&
                    getActivity() instanceof MainActivity) {
                AnalyticsTracker.INSTANCE.setScreen("播放面板/目錄/" +
                        playerInfo.getTitle());
                ((MainActivity) getActivity()).backAction();
            }
        } else if (id == R.id.mediaSortButton) {
            toggleSortOrder();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunOnceObserver observer = new RunOnceObserver(this::sendScreenViewEvent);
        getLifecycle().addObserver(observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_player, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateBottomBar(false, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter on every resume, after onViewCreated has set playerHost, so the
        // playing row reflects the controller's current item.
        reload();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerInfo != null) AnalyticsTracker.INSTANCE.setScreen("播放面板/目錄/" +
                playerInfo.getTitle());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.PlayerLayout));
        init();
        cacheStore = new LocalCacheStore();
        // The view's context is cast to MainActivity, so the fragment only works when hosted
        // there.
        playerHost = ((MainActivity) view.getContext()).getPlayerController();
        currentEpisode = playerHost.getCurrentEpisode();
        playerInfo = playerHost.getPlayerInfo();
        // Without player info no adapter is built here, but onResume still calls reload.
        if(playerHost.getPlayerInfo() != null){
            setupRecyclerView();
        }
        if (playerInfo != null) AnalyticsTracker.INSTANCE.setDefaultScreen("播放面板/目錄/" +playerInfo.getTitle());
    }
}
