/*
 * Drives the player panel for the controller that MainActivity owns, showing episode text, poster,
 * progress and play state, and turning taps into controller calls. onViewCreated looks up the
 * views, wires the clicks, takes the controller from MainActivity, builds a PlayerViewModel on
 * this fragment, then fills the screen through refreshPlayer. After that a registered
 * PlaybackListener keeps the screen current. Fullscreen and windowed layouts are switched by two
 * buttons, by an orientation listener and by onPause, and an analytics screen name is sent around
 * each switch. Bottom sheets cover speed, settings and the sleep timer, and the view model calls
 * back into the public methods. playerManager and presenter are only assigned in onViewCreated
 * under MainActivity, and most methods read them unchecked.
 */
package app.player;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.common.AppState;
import app.common.DurationFormatter;
import app.common.SignalState;
import app.common.SleepTimer;
import app.common.ViewUtils;
import app.coupon2.MediaType2;
import app.media.PlaybackController;
import app.player3.PlayerAdapter;
import app.player3.PlayerViewModel;
import app.player3.SpeedAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.PlayerInfo;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the single click listener for every control, and onClick tells the buttons apart by view
 * id.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener {
    /**
     * The transport actions that onClick hands to handleControl. The int passed to each constant
     * is stored in type.
     */
    public enum ControlAction {
        PLAY_PAUSE(0),
        NEXT(1),
        PREVIOUS(2),
        FAST_FORWARD(3),
        REWIND(4);

        private final int type;

        ControlAction(int type) {
            this.type = type;
        }
    }

    private ImageView backButton;
    private ImageView shareButton;
    /**
     * Created on the first setAutoRotate call and reused after that, so its lastOrientation state
     * survives between enable and disable.
     */
    private OrientationEventListener orientationListener;
    private TextView titleText;
    private TextView subtitleText;
    private TextView miniTitleText;

    private SeekBar progressBar;
    private LottieAnimationView animationView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView rewindButton;
    private ImageView previousButton;
    private ImageView playPauseButton;

    private ImageView nextButton;
    private ImageView fastForwardButton;
    private LinearLayout transcriptLayout;
    private LinearLayout speedLayout;
    private ImageView sleepTimerIcon;
    private ImageView fullscreenButton;
    private ImageView subtitleButton;
    private ImageView exitFullscreenButton;
    private LinearLayout settingsLayout;
    private LinearLayout sleepTimerLayout;
    private TextView speedText;
    private LinearLayout playlistLayout;
    private FrameLayout networkErrorLayout;
    private ImageView posterImage;
    private View rootView;
    /**
     * Built in onViewCreated with this fragment as a constructor argument. Both sheets set its
     * picker mode, and most button handlers log through it.
     */
    private PlayerViewModel presenter;
    /**
     * Taken from MainActivity in onViewCreated and never reassigned. Under any other host it stays
     * null, yet refreshPlayer, the sheets and the listener paths still dereference it.
     */
    private PlaybackController playerManager;
    /**
     * Registered at most once by bindPlayerListener and removed again in onDestroy.
     */
    private PlaybackController.PlaybackListener playerListener;
    private PlayerView playerView;
    /**
     * True between applyFullscreen and applyWindowed. bindPoster reads it to hide the fullscreen
     * button, and the analytics paths read it to pick the mode segment of the screen name.
     */
    private boolean fullscreen = false;
    /**
     * SystemClock.elapsedRealtime, in milliseconds, of the last next or previous tap that was
     * accepted. Both actions share it, so either one blocks the other for two seconds.
     */
    private long lastSkipTime = 0;

    /**
     * The hour and minute picker sheet. showSleepTimerPicker builds a new one each time, and the
     * cancel and done handlers dismiss it.
     */
    private BottomSheetDialog sleepTimerDialog;
    private BottomSheetDialog sleepTimerOptionsDialog;
    private SpeedAdapter sleepTimerOptionsAdapter;
    private PlayerAdapter speedOptionsAdapter;
    /**
     * The last item the controller reported. updateTrackSelection rebuilds it with a tag of
     * "video" or "application", which applyFullscreen and showSettingsDialog read back through
     * localConfiguration to decide whether subtitle controls apply.
     */
    private MediaItem currentItem;
    private TextView authorText;
    /**
     * Created in onViewCreated. The subtitle toggle button in onClick reads and writes through it.
     */
    private SettingsStore settings;

    /**
     * Registered in onResume and unregistered in onPause. It ignores the intent's contents and
     * shows the error banner from the app-wide signal state alone.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                networkErrorLayout.setVisibility(View.VISIBLE);
            } else {
                networkErrorLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The title fills both the main title and the mini title. artist goes to the subtitle and
     * albumTitle to the author line.
     */
    private void bindEpisodeInfo(MediaItem mediaItem) {
        titleText.setText(mediaItem.mediaMetadata.title);
        subtitleText.setText(mediaItem.mediaMetadata.artist);
        miniTitleText.setText(mediaItem.mediaMetadata.title);
        authorText.setText(mediaItem.mediaMetadata.albumTitle);
    }

    /**
     * Resets the fullscreen button on every call, so it reappears whenever the player returns to
     * idle in windowed mode.
     */
    private void bindPoster(MediaItem mediaItem) {
        fullscreenButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        // For video media the poster is hidden, so that PlayerView's own surface shows.
        if (playerManager.isVideoMedia()) {
            posterImage.setVisibility(View.GONE);
            return;
        }

        // NO_CACHE keeps Picasso from reading or storing this artwork in its memory cache, so a
        // changed image at the same URI is fetched again.
        Picasso.get()
                .load(mediaItem.mediaMetadata.artworkUri)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(posterImage);
        posterImage.setVisibility(View.VISIBLE);
    }

    /**
     * isAuto true enables the listener only while the system auto-rotate setting is on, and false
     * always disables it. The setting is read once per call, so turning auto-rotate on or off
     * later has no effect until the next call.
     */
    private void setAutoRotate(boolean isAuto) {
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(rootView.getContext()) {
                int portrait = 1;
                int landscapeLeft = 2;
                int reversePortrait = 3;
                int landscapeRight = 4;
                // Starts at 0, which matches none of the codes, so the first reading inside any
                // band switches the mode.
                private int lastOrientation = 0;

                @Override
                public void onOrientationChanged(int orientation) {
                    // The guard on lastOrientation makes the switch happen only on entering a
                    // band, not on every sensor event. Readings between bands, such as 40 degrees,
                    // change nothing. ORIENTATION_UNKNOWN (-1), which the platform reports when
                    // the device lies flat, also passes orientation < 15 and counts as upright.
                    if ((orientation < 15 || orientation > 345)) {// device held upright
                        if (lastOrientation != portrait) {
                            lastOrientation = portrait;
                            applyWindowed();
                            return;
                        }
                    }
                    // A reading of 90 degrees lands here and sets landscapeRight, then calls
                    // applyFullscreen(true) to request reverse landscape.
                    if (orientation > 75 && orientation < 105) {// turned to reverse landscape
                        if (lastOrientation != landscapeRight) {
                            lastOrientation = landscapeRight;
                            applyFullscreen(true);
                            return;
                        }
                    }
                    // A reading of 270 degrees lands here and calls applyFullscreen(false) for
                    // normal landscape.
                    if (orientation > 255 && orientation < 285) {// turned to landscape
                        if (lastOrientation != landscapeLeft) {
                            lastOrientation = landscapeLeft;
                            applyFullscreen(false);
                            return;
                        }
                    }
                }
            };
        }
        if (isAuto) {
            // Settings.System.getInt falls back to 0 when the key is absent, so an unreadable
            // setting counts as auto-rotate off.
            if (Settings.System.getInt(rootView.getContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {//accelerometer_rotation 0 off 1 on
                orientationListener.enable();
            } else {
                if (orientationListener != null) {
                    orientationListener.disable();
                }
            }
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Sends the show title and a link built from its id as plain text through a system chooser.
     * When no PlayerInfo is loaded, nothing is shown.
     */
    private void shareEpisode() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        PlayerInfo playerInfo = playerManager.getPlayerInfo();
        if (playerInfo != null) {
            String description = getResources().getString(R.string.share_info, playerInfo.getTitle(), "https://media.example/channel/" + playerInfo.getId());
            sendIntent.putExtra(Intent.EXTRA_TEXT, description);

            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_channel));
            startActivity(shareIntent);
        }
    }

    /**
     * Called after a preset is picked in the options sheet. The four preset modes each map to a
     * label, and any other mode, NONE included, leaves displayText empty, so no status dialog
     * appears.
     */
    private void showSleepTimerStatus() {
        String displayText = "";
        switch (playerManager.getTimerType()) {
            case TEN_MINUTES: {
                displayText = rootView.getContext().getString(R.string.timer_10);
                break;
            }
            case TWENTY_MINUTES: {
                displayText = rootView.getContext().getString(R.string.timer_20);
                break;
            }
            case THIRTY_MINUTES: {
                displayText = rootView.getContext().getString(R.string.timer_30);
                break;
            }
            case EPISODE_TIME_LENGTH: {
                displayText = rootView.getContext().getString(R.string.timer_by_episode);
                break;
            }
            default: {
            }
            break;
        }

        if (!TextUtils.isEmpty(displayText)) {
            // Kept in the statusDialog field and shown on the child fragment manager, so it is
            // tied to this fragment's lifecycle.
            statusDialog = StatusDialog.newInstance(8, displayText, true);
            statusDialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Theme 1 takes the dark drawables, and every other theme value takes the light ones.
     */
    private void updatePlayIcon(boolean isPlaying) {
        if (isPlaying) {
            if (ThemeUtils.getTheme() == 1) {
                playPauseButton.setImageResource(R.drawable.player_pause_icon_dark);
            } else {
                playPauseButton.setImageResource(R.drawable.player_pause_icon_light);
            }
        } else {
            if (ThemeUtils.getTheme() == 1) {
                playPauseButton.setImageResource(R.drawable.player_paly_icon_dark);
            } else {
                playPauseButton.setImageResource(R.drawable.player_play_icon_light);
            }
        }
    }

    private StatusDialog statusDialog;
    /**
     * Both arguments are in whole seconds, as the listener and refreshPlayer pass them. A position
     * of 30 in a 120 total gives 0.25, so the animation goes to 0.25 and the bar to 25 of its max
     * of 100. The (int) cast truncates, so 0.999 shows as 99.
     */
    private void updateProgress(long totalDuration, long positionDuration) {
        float progress = (float)positionDuration/(float)totalDuration;
        animationView.setProgress(progress);
        progressBar.setProgress((int) (100*progress));
        currentTimeText.setText(DurationFormatter.formatDuration(positionDuration));
        totalTimeText.setText(DurationFormatter.formatDuration(totalDuration));
    }

    /**
     * The height is 9/16 of one display side, divided before multiplying, so a 1080 px side gives
     * 9 * 67 = 603 px rather than 607. applyWindowed passes true straight after requesting
     * portrait, when the display may report either size, so true uses the shorter of the two
     * sides. Real metrics include the system bars.
     */
    private void setVideoAspect(boolean isReverse) {
        final FrameLayout containerView = rootView.findViewById(R.id.player_wrapper);
        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        // The cast holds only while player_wrapper sits directly in a RelativeLayout in
        // player_fragment.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        if (isReverse) {
            lp.height = 9 * (Math.min(metrics.widthPixels, metrics.heightPixels) / 16);
        } else {
            // refreshPlayer passes false, so the current width alone decides. On a 1080 px wide
            // portrait screen that gives 9 * 67 = 603 px.
            lp.height = 9 * (metrics.widthPixels / 16);
        }

        containerView.setLayoutParams(lp);
    }

    /**
     * Walks every track group in order, and each video or text group rebuilds currentItem with its
     * tag, so the last matching group wins. For example, a video group followed by a text group
     * leaves "application". With no controller, or with neither kind of group, currentItem is left
     * as it was.
     */
    private void updateTrackSelection() {
        if (playerManager.getController() != null) {
            Tracks tracks = playerManager.getController().getCurrentTracks();
            for (Tracks.Group trackGroup : tracks.getGroups()) {
                switch (trackGroup.getType()) {
                    case C.TRACK_TYPE_VIDEO: {// video track
                        currentItem = currentItem.buildUpon()
                                .setMimeType("video")
                                .build();
                        break;
                    }
                    case C.TRACK_TYPE_TEXT: {// subtitle track
                        currentItem = currentItem.buildUpon()
                                .setMimeType("application")
                                .build();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets the flag first, then requests landscape, hides the fragment's controls and the system
     * bars, and lets the player wrapper fill the screen. The orientation request is not applied
     * synchronously, so metrics read here may still describe the old orientation.
     */
    private void applyFullscreen(boolean isReverse) {
        fullscreen = true;
        if (isReverse) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setControlsVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        setSystemBarsVisible(false);
        // The cast assumes the same RelativeLayout parent that setVideoAspect relies on.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.player_wrapper).getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.findViewById(R.id.player_wrapper).setLayoutParams(lp);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast holds only while controller_center sits in a LinearLayout.
        LinearLayout.LayoutParams lpImg = (LinearLayout.LayoutParams) rootView.findViewById(R.id.controller_center).getLayoutParams();
        lpImg.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lpImg.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Pushes the centre controls down by a quarter of the reported width, for example 270 px
        // when the display reports 1080. getMetrics leaves out the system bars, unlike the
        // getRealMetrics call in setVideoAspect.
        lpImg.setMargins(0, metrics.widthPixels / 4, 0, 0);
        rootView.findViewById(R.id.controller_center).setLayoutParams(lpImg);

        SettingsStore settings = new SettingsStore(rootView.getContext());
        MediaItem.LocalConfiguration source = this.currentItem != null ? this.currentItem.localConfiguration : null;
        // When currentItem is tagged "application", the button is enabled and shows the stored on
        // or off state. Any other tag greys it out and disables it. With no tag at all the button
        // keeps whatever state it had.
        if (source != null && source.mimeType != null) {
            if (source.mimeType.equals("application")) {
                if (settings.isSubtitleEnabled()) {
                    subtitleButton.setImageResource(R.drawable.subtitle_on);
                } else {
                    subtitleButton.setImageResource(R.drawable.subtitle_off);
                }
                ImageViewCompat.setImageTintList(subtitleButton, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.fg_default)));
                subtitleButton.setEnabled(true);
            } else {
                subtitleButton.setImageResource(R.drawable.subtitle_off);
                ImageViewCompat.setImageTintList(subtitleButton, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.fg_disable)));
                subtitleButton.setEnabled(false);
            }
        }
        // In fullscreen the fragment's own controls are gone, so PlayerView's built-in controller
        // takes over and hides after 3000 ms without input. applyWindowed turns it back off.
        playerView.setUseController(true);
        playerView.setControllerShowTimeoutMs(3000);
    }

    /**
     * Only the fragment's control rows and texts are toggled. The player wrapper and the
     * fullscreen button are handled by the callers.
     */
    private void setControlsVisibility(int visibility) {
        rootView.findViewById(R.id.layout_player_top).setVisibility(visibility);
        rootView.findViewById(R.id.layout_progress).setVisibility(visibility);
        rootView.findViewById(R.id.layout_play).setVisibility(visibility);
        rootView.findViewById(R.id.layout_time_area).setVisibility(visibility);
        titleText.setVisibility(visibility);
        subtitleText.setVisibility(visibility);
        currentTimeText.setVisibility(visibility);
        totalTimeText.setVisibility(visibility);
    }

    /**
     * The early return keeps repeated calls from registering a second listener on the shared
     * controller.
     */
    private void bindPlayerListener() {
        if (playerListener != null)
            return;

        playerListener = new PlaybackController.PlaybackListener() {
            @Override
            public void onProgressChanged(long totalDuration, long positionDuration) {
                // The controller reports milliseconds, and integer division turns them into whole
                // seconds, so 61999 becomes 61.
                updateProgress(totalDuration / 1000, positionDuration / 1000);
            }

            @Override
            public void onPlaybackStopped() {

            }

            @Override
            public void onPlayerStateChanged(MediaItem mediaItem, int playbackState, boolean isPlaying) {
                // currentItem must be replaced before updateTrackSelection, because that method
                // rebuilds from it.
                currentItem = mediaItem;
                updateTrackSelection();

                // The poster is bound only on idle, and the title and artist text only once the
                // player is ready and actually playing.
                if (playbackState == Player.STATE_IDLE)
                    bindPoster(mediaItem);
                if (playbackState == Player.STATE_READY && isPlaying)
                    bindEpisodeInfo(mediaItem);

                // Once playback has ended the play icon is shown whatever isPlaying reports.
                if (playbackState == Player.STATE_ENDED) {
                    updatePlayIcon(false);
                } else {
                    updatePlayIcon(isPlaying);
                }
            }
        };
        playerManager.addPlayerListener(playerListener);
    }

    /**
     * Must run after initView, since every field here is set there. Next and previous each have a
     * second button id with no field, so those are looked up directly and share the same actions.
     */
    private void bindClicks() {
        playPauseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        transcriptLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        sleepTimerLayout.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        exitFullscreenButton.setOnClickListener(this);

        rootView.findViewById(R.id.player_btn_next).setOnClickListener(this);
        rootView.findViewById(R.id.player_btn_previous).setOnClickListener(this);
    }

    /**
     * Builds count labels numbered from 0 or 1, each followed by unit. When count is at least 9,
     * numbers below 10 get a leading "0": count 60 starting from 1 yields "01" to "09", then
     * "10" to "60". With count 3 (the hour picker) nothing is padded, giving "0", "1", "2".
     */
    private String[] buildNumberLabels(String unit, int count, boolean startFromZero) {
        String[] labels = new String[count];
        int base = startFromZero ? 0 : 1;

        for (int i = 0; i < count; i++) {
            if (count >= 9) {
                if (base + i < 10) {
                    labels[i] = "0" + (base + i) + unit;
                } else {
                    labels[i] = (base + i) + unit;
                }
            } else {
                labels[i] = (base + i) + unit;
            }
        }
        return labels;
    }

    private String[] minuteLabels;
    /**
     * The labels and the minimum change with the hour: the range is 0 to 59 when an hour is set
     * and 1 to 59 otherwise. NumberPicker shows minuteLabels[value - minimum] for a given value.
     */
    private void updateMinutePicker(NumberPicker minutePicker, NumberPicker hourPicker, int oldVal, int newVal) {
        // newVal is the newly selected hour.
        if (newVal > 0) {
            minuteLabels = buildNumberLabels(rootView.getContext().getString(R.string.date_picker_minutes, ""), 60, true);
        } else {
            minuteLabels = buildNumberLabels(rootView.getContext().getString(R.string.date_picker_minutes, ""), 60, false);
        }

        minutePicker.setMinValue(newVal > 0 ? 0 : 1);
        minutePicker.setMaxValue(minuteLabels.length - 1);
        minutePicker.setDisplayedValues(minuteLabels);
    }

    /**
     * The flag must be set before dismiss, because the dismiss listener reads it. Cancel sets it
     * to true, which reopens the sleep timer sheet.
     */
    private void onSleepTimerCancelled(AtomicBoolean isCancelled, View v) {
        isCancelled.set(true);
        sleepTimerDialog.dismiss();
    }

    /**
     * Reads both pickers as raw values and stores the total in minutes, so hour 1 and minute 30
     * give 90. The log label spells out hours and minutes, drops the hour part when it is 0, and
     * is empty when both are 0. The flag is cleared before dismiss, so the dismiss listener does
     * not reopen the options sheet, and the confirmation dialog is shown afterwards.
     */
    private void onSleepTimerConfirmed(NumberPicker hourPicker, NumberPicker minutePicker, AtomicBoolean isCancelled, View v) {
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();

        // The 60L literal makes the multiplication run in long arithmetic before it reaches the
        // setter.
        presenter.setCustomSleepTimer(hour * 60L + minute);

        String event = (hour > 0)
                ? hour + "小時" + minute + "分鐘"
                : (minute > 0)
                ? minute + "分鐘"
                : "";
        presenter.logPlayerAction("睡眠定時_" + event);
        updateSleepIconTint();
        isCancelled.set(false);
        sleepTimerDialog.dismiss();

        statusDialog = StatusDialog.newInstance(8, rootView.getContext().getString(R.string.timer_applied), true);
        statusDialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Requires rootView from onCreateView. The poster is searched inside playerView, not in the
     * whole layout.
     */
    private void initView() {
        backButton = rootView.findViewById(R.id.player_btn_down);
        shareButton = rootView.findViewById(R.id.player_btn_share);
        titleText = rootView.findViewById(R.id.playerTitle);
        subtitleText = rootView.findViewById(R.id.playerSubTitle);
        progressBar = rootView.findViewById(R.id.progress_bar);
        animationView = rootView.findViewById(R.id.animationView);
        currentTimeText = rootView.findViewById(R.id.tv_current);
        totalTimeText = rootView.findViewById(R.id.tv_total);
        rewindButton = rootView.findViewById(R.id.ic_rewind);
        previousButton = rootView.findViewById(R.id.ic_previous);
        playPauseButton = rootView.findViewById(R.id.ic_play_pause);
        nextButton = rootView.findViewById(R.id.ic_next);
        fastForwardButton = rootView.findViewById(R.id.ic_fastforward);
        transcriptLayout = rootView.findViewById(R.id.layout_transcript);
        speedLayout = rootView.findViewById(R.id.open_sheet_speed_adjust_screen);
        sleepTimerIcon = rootView.findViewById(R.id.sleep_timer_img);
        fullscreenButton = rootView.findViewById(R.id.player_btn_fullscreen);
        settingsLayout = rootView.findViewById(R.id.open_settings_sheet);
        sleepTimerLayout = rootView.findViewById(R.id.open_sheet_sleep_timer_screen);
        speedText = rootView.findViewById(R.id.tv_freq);
        playlistLayout = rootView.findViewById(R.id.layout_playlist);
        networkErrorLayout = rootView.findViewById(R.id.layout_network_error);
        playerView = rootView.findViewById(R.id.player_view);
        posterImage = playerView.findViewById(R.id.video_thumbnail);
        miniTitleText = rootView.findViewById(R.id.video_title);
        authorText = rootView.findViewById(R.id.author_title);
        subtitleButton = rootView.findViewById(R.id.subtile_control);
        exitFullscreenButton = rootView.findViewById(R.id.player_btn_exit_fullscreen);

        animationView.setImageAssetsFolder("images/");
        // Themes 0 and 1 each get their own animation file. Any other theme value leaves the
        // animation unset, and the setProgress calls then act on an empty view.
        if (ThemeUtils.getTheme() == 0) {
            animationView.setAnimation("sound_v2_light.json");
        } else if (ThemeUtils.getTheme() == 1) {
            animationView.setAnimation("sound_v2_dark.json");
        }

        animationView.setProgress(0);
        animationView.setMaxProgress(1.0f);
        animationView.setSpeed(0.025f);

        progressBar.setMax(100);
        // Acts only on drags by the user. updateProgress moves the bar with fromUser false, so its
        // updates never feed back into a seek. A drag to 40 gives the fraction 0.4: the animation
        // and the current-time text update at once, then the controller seeks.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && isAdded() && getActivity() instanceof MainActivity) {
                    float fraction = progress / 100f;
                    animationView.setProgress(fraction);

                    long seekSeconds = playerManager.getSeekPositionSeconds(fraction);
                    currentTimeText.setText(DurationFormatter.formatDuration(seekSeconds));

                    playerManager.seekToFraction(fraction);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Reopens the options sheet only when Cancel set the flag. Done, a swipe or back leaves it
     * false, and false just dismisses any options sheet that is still open.
     */
    private void onSleepDialogDismissed(AtomicBoolean isCancelled, DialogInterface dialog) {
        setSleepTimerDialogVisible(isCancelled.get());
    }

    /**
     * Persists the choice first, then shows or hides PlayerView's subtitle view to match, so the
     * player and the stored setting stay in step.
     */
    private void onSubtitleToggled(SettingsStore settings, CompoundButton buttonView, boolean isChecked) {
        settings.setSubtitle(isChecked);
        playerView.getSubtitleView().setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * The log label records which way the switch moved, and the stored setting follows.
     */
    private void onAutoPlayToggled(SettingsStore settings, CompoundButton buttonView, boolean isChecked) {
        presenter.logPlayerAction(isChecked ? "播放設定_自動播放ON" : "播放設定_自動播放OFF");
        settings.setAutoPlayback(isChecked);
    }

    /**
     * The speed is chosen inside the adapter and view model, so the label is only refreshed once
     * the sheet closes.
     */
    private void onSpeedDialogDismissed(DialogInterface dialog) {
        updateSpeedText();
    }

    /**
     * The reverse of applyFullscreen. It requests portrait, restores the controls and the system
     * bars, sizes the wrapper to 16:9 using the shorter display side, and turns off PlayerView's
     * built-in controller so that only the fragment's controls take input.
     */
    private void applyWindowed() {
        fullscreen = false;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setControlsVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.VISIBLE);
        setSystemBarsVisible(true);

        setVideoAspect(true);
        playerView.setUseController(false);
    }

    /**
     * Builds a new sheet on each tap. The subtitle section is shown only for an "application" tag
     * and hidden for any other tag, and with no tag it keeps the layout's default visibility.
     */
    private void showSettingsDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(rootView.getContext());
        View view = getLayoutInflater().inflate(R.layout.settings_sheet, null);
        dialog.setContentView(view);

        final SwitchCompat enableSubtitleSwitcher = view.findViewById(R.id.enable_subtitle_switcher);
        SwitchCompat enableAutoPlaySwitcher = view.findViewById(R.id.enable_autoplay_switcher);

        SettingsStore settings = new SettingsStore(rootView.getContext());
        MediaItem.LocalConfiguration source = this.currentItem != null ? this.currentItem.localConfiguration : null;
        if (source != null && source.mimeType != null) {
            if (source.mimeType.equals("application")) {
                boolean enable = settings.isSubtitleEnabled();
                // Both switches get their starting state before any listener is attached, so
                // filling them in neither persists nor logs anything.
                enableSubtitleSwitcher.setChecked(enable);
                // Opening the sheet also brings the player's subtitle view into line with the
                // stored setting.
                playerView.getSubtitleView().setVisibility(enable ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.layout_subtitle_settings).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.layout_subtitle_settings).setVisibility(View.GONE);
            }
        }
        enableAutoPlaySwitcher.setChecked(settings.isAutoPlayback());

        enableSubtitleSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSubtitleToggled(settings, buttonView, isChecked);
        });

        enableAutoPlaySwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAutoPlayToggled(settings, buttonView, isChecked);
        });
        dialog.show();
    }

    /**
     * Builds a new sheet on each tap and sets picker mode 5 on the presenter before a new
     * PlayerAdapter is created on it and loaded. The adapter is kept in a field so that
     * refreshSpeedList can redraw it.
     */
    private void showSpeedOptions() {
        final BottomSheetDialog dialog = new BottomSheetDialog(rootView.getContext());
        View view = getLayoutInflater().inflate(R.layout.picker_sheet, null);
        dialog.setContentView(view);

        TextView title = view.findViewById(R.id.picker_sheet_title);
        title.setText(rootView.getContext().getString(R.string.player_speed_setting_title));

        RecyclerView recyclerView = view.findViewById(R.id.settings_info_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        presenter.setPickerMode(5);
        speedOptionsAdapter = new PlayerAdapter(presenter);
        speedOptionsAdapter.loadItems();

        recyclerView.setAdapter(speedOptionsAdapter);
        dialog.show();


        // The listener is attached after show, which is still in time for the dismiss that will
        // close the sheet later.
        dialog.setOnDismissListener(this::onSpeedDialogDismissed);
    }

    /**
     * Each call builds a new sheet and replaces sleepTimerOptionsDialog. onSleepTimerChosen,
     * setSleepTimerDialogVisible and showSleepTimerPicker dismiss the sheet through that reference.
     */
    private void showSleepTimerOptions() {
        sleepTimerOptionsDialog = new BottomSheetDialog(rootView.getContext());
        View view = getLayoutInflater().inflate(R.layout.picker_sheet, null);
        sleepTimerOptionsDialog.setContentView(view);

        TextView title = view.findViewById(R.id.picker_sheet_title);
        title.setText(rootView.getContext().getString(R.string.pick_timer));

        RecyclerView recyclerView = view.findViewById(R.id.settings_info_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        presenter.setPickerMode(1);
        sleepTimerOptionsAdapter = new SpeedAdapter(presenter);
        sleepTimerOptionsAdapter.loadItems();

        recyclerView.setAdapter(sleepTimerOptionsAdapter);
        sleepTimerOptionsDialog.show();
    }

    /**
     * Ignores clicks while detached or hosted by another activity, since playerManager is only set
     * under MainActivity. With no PlayerInfo loaded, play starts the episode flow from
     * currentItem.mediaId, so currentItem must be non-null in that case.
     */
    private void handleControl(ControlAction action) {
        if (!isAdded() || !(getActivity() instanceof MainActivity)) {
            return;
        }

        switch (action) {
            case PLAY_PAUSE: {
                if (playerManager.getPlayerInfo() != null) {
                    playerManager.togglePlayPause();
                } else {
                    // The helper splits the current item's mediaId into channel, episode and home
                    // type, and playback then starts through the controller's episode path.
                    String channelId = playerManager.getMediaIdHelper().getChannelId(currentItem.mediaId);
                    String episodeId = playerManager.getMediaIdHelper().getEpisodeId(currentItem.mediaId);
                    String homeType = playerManager.getMediaIdHelper().getHomeType(currentItem.mediaId);
                    playerManager.playEpisode(channelId, episodeId, false, homeType);
                }
                break;
            }
            case NEXT: {
                // Taps less than 2000 ms after the last accepted skip return early, before
                // logging. For example, a tap at 1500 ms is dropped. Only accepted taps move
                // lastSkipTime, so steady tapping still gets one skip through every two seconds.
                if (SystemClock.elapsedRealtime() - lastSkipTime < 2000) {
                    return;
                }
                lastSkipTime = SystemClock.elapsedRealtime();
                presenter.logPlayerAction("下一則");
                playerManager.playNext();
                break;
            }
            case PREVIOUS: {
                if (SystemClock.elapsedRealtime() - lastSkipTime < 2000) {
                    return;
                }
                lastSkipTime = SystemClock.elapsedRealtime();
                presenter.logPlayerAction("上一則");
                playerManager.playPrevious();
                break;
            }
            case FAST_FORWARD: {
                presenter.logPlayerAction("前進15秒");
                playerManager.fastForward();
                break;
            }
            case REWIND: {
                presenter.logPlayerAction("倒退15秒");
                playerManager.rewind();
                break;
            }
        }
    }

    /**
     * Sends nothing unless both show info and the current episode are present. The screen name
     * joins panel, mode (fullscreen or standard), show title and episode title with slashes. Home
     * types containing "2B" attach the client name and those containing "2P" attach the area name.
     * The episode format picks the video or audio category and which course slot gets the episode
     * title.
     */
    private void reportScreenView() {
        PlayerInfo playerInfo = playerManager.getPlayerInfo();
        Episode episode = playerManager.getCurrentEpisode();
        if (playerInfo != null && episode != null) {
            String screenName;
            if (fullscreen) {
                screenName = "播放面板" + "/" + "全螢幕" + "/" + playerInfo.getTitle() + "/" + episode.getTitle();
            } else {
                screenName = "播放面板" + "/" + "標準播放" + "/" + playerInfo.getTitle() + "/" + episode.getTitle();
            }

            AnalyticsTracker.INSTANCE.setDefaultScreen(screenName);
            AnalyticsTracker.INSTANCE.logCategoryCourse(
                    GaDefaultEvent.DefaultEventCategory.PlayerEvent,
                    new GaEvent(
                            GaEvent.EventName.ScreenView,
                            playerInfo.getHomeType().contains("2B") ? JinFMApplication.getClientName() : null,
                            playerInfo.getHomeType().contains("2P") ? JinFMApplication.getAreaName() : null
                    ),
                    new GaCat(
                            GaCat.AppSection.AppPlayer,
                            episode.getFormat() == MediaType2.VIDEO.getValue() ? GaCat.Event.VideoEvent.INSTANCE : GaCat.Event.AudioEvent.INSTANCE
                    ),
                    new GaCourse(
                            "",
                            "",
                            String.valueOf(playerInfo.getId()),
                            playerInfo.getTitle(),
                            playerInfo.getAuthor().getTitle(),
                            MediaType2.from(episode.getFormat()) == MediaType2.EPISODE ? episode.getTitle() : null,
                            MediaType2.from(episode.getFormat()) == MediaType2.VIDEO ? episode.getTitle() : null,
                            ""
                    ), playerInfo.getHomeType()
            );

        }
    }


    /**
     * Builds the same screen name as reportScreenView from the current fullscreen flag, so callers
     * must run it before switching modes.
     */
    private void reportPageLeave() {
        PlayerInfo playerInfo = playerManager.getPlayerInfo();
        Episode episode = playerManager.getCurrentEpisode();
        String screenName;
        if (playerInfo != null && episode != null) {
            if (fullscreen) {
                screenName = "播放面板" + "/" + "全螢幕" + "/" + playerInfo.getTitle() + "/" + episode.getTitle();
            } else {
                screenName = "播放面板" + "/" + "標準播放" + "/" + playerInfo.getTitle() + "/" + episode.getTitle();
            }

            AnalyticsTracker.INSTANCE.setScreen(screenName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_play_pause) {
            handleControl(PlayerFragment.ControlAction.PLAY_PAUSE);
        } else if (v.getId() == R.id.player_btn_share) {
            shareEpisode();
        } else if (v.getId() == R.id.ic_next || v.getId() == R.id.player_btn_next) {
            handleControl(ControlAction.NEXT);
        } else if (v.getId() == R.id.ic_previous || v.getId() == R.id.player_btn_previous) {
            handleControl(ControlAction.PREVIOUS);
        } else if (v.getId() == R.id.ic_rewind) {
            handleControl(ControlAction.REWIND);
        } else if (v.getId() == R.id.ic_fastforward) {
            handleControl(ControlAction.FAST_FORWARD);
        } else if (v.getId() == R.id.open_settings_sheet) {
            showSettingsDialog();
        } else if (v.getId() == R.id.player_btn_down) {
            // The leave is reported before MainActivity's backAction, while the screen name still
            // reflects the current mode.
            if (isAdded() && getActivity() != null && getActivity() instanceof MainActivity) {
                reportPageLeave();
                ((MainActivity) getActivity()).backAction();
            }
        } else if (v.getId() == R.id.layout_transcript) {
            if (isAdded() && getActivity() instanceof MainActivity) {
                presenter.logPlayerAction("文稿");
                ((MainActivity) getActivity()).showArticleForPlayer(playerManager.getPlayerInfo(), playerManager.getCurrentEpisode(), 3000, false);
            }
        } else if (v.getId() == R.id.layout_playlist) {
            if (isAdded() && getActivity() != null && getActivity() instanceof MainActivity) {
                PlayerInfo playerInfo = playerManager.getPlayerInfo();
                // Does nothing, not even logging, when no show is loaded.
                if (playerInfo != null) {
                    presenter.logPlayerAction("播放列表");
                    ((MainActivity) getActivity()).showPlaylist();
                }
            }
        } else if (v.getId() == R.id.open_sheet_speed_adjust_screen) {
            showSpeedOptions();
        } else if (v.getId() == R.id.open_sheet_sleep_timer_screen) {
            showSleepTimerOptions();
        } else if (v.getId() == R.id.player_btn_fullscreen) {
            // Auto-rotation is switched on only for the fullscreen button, so turning the device
            // back upright can return to windowed. Leave is reported under the old mode and the
            // screen view under the new one.
            setAutoRotate(true);
            reportPageLeave();
            applyFullscreen(false);
            reportScreenView();
        } else if (v.getId() == R.id.player_btn_exit_fullscreen) {
            setAutoRotate(false);
            reportPageLeave();
            applyWindowed();
            reportScreenView();
        } else if (v.getId() == R.id.subtile_control) {
            // Flips the stored subtitle setting and updates the subtitle view and the icon
            // together. Unlike the settings switch, this path does not log.
            boolean isEnabled = settings.isSubtitleEnabled();
            settings.setSubtitle(!isEnabled);
            playerView.getSubtitleView().setVisibility(!isEnabled ? View.VISIBLE : View.GONE);
            subtitleButton.setImageResource(!isEnabled ? R.drawable.subtitle_on : R.drawable.subtitle_off);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView because almost every method looks up views through it.
        rootView = inflater.inflate(R.layout.player_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only detaches the listener. Playback itself continues under the controller that
        // MainActivity owns.
        if (playerManager != null) {
            playerManager.removePlayerListener(playerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        requireActivity().unregisterReceiver(networkReceiver);

        // Leaving the screen stops rotation tracking and forces the windowed layout, so the
        // activity is not left in landscape with its system bars hidden.
        setAutoRotate(false);
        applyWindowed();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Android 14 (API 34) and later take the overload with an export flag.
        // RECEIVER_NOT_EXPORTED still lets system broadcasts such as connectivity changes through.
        if (Build.VERSION.SDK_INT >= 34) {
            requireActivity().registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(networkReceiver, filter);
        }

        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).updateBottomBar(false, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the current screen name as a leave each time the fragment stops, not only when the
        // back button is used.
        reportPageLeave();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Insets are applied to the controls container alone.
        ViewUtils.applyWindowInsets(view.findViewById(R.id.player_controls));

        settings = new SettingsStore(view.getContext());
        initView();
        bindClicks();
        if (isAdded() && getActivity() != null && getActivity() instanceof MainActivity) {
            playerManager = ((MainActivity) view.getContext()).getPlayerController();
            currentItem = playerManager.getCurrentMediaItem();
            presenter = new PlayerViewModel(playerManager, this);
            updateTrackSelection();
            refreshPlayer();
            bindPlayerListener();
            reportScreenView();
        }
    }


    /**
     * Public, so the view model can call it as well as onViewCreated. It sizes the wrapper from
     * the current width, then attaches the controller to PlayerView and binds text, poster, play
     * state and progress only when there is a current item. Durations come in seconds, which
     * matches updateProgress.
     */
    public void refreshPlayer() {
        setVideoAspect(false);
        updateSleepIconTint();
        updateSpeedText();
        if (currentItem != null) {
            playerView.setPlayer(playerManager.getController());
            bindEpisodeInfo(currentItem);
            bindPoster(currentItem);

            updatePlayIcon(playerManager.isPlaying());
            updateProgress(playerManager.getDurationSeconds(), playerManager.getPositionSeconds());
            updateSleepIconTint();
        } else {
            updatePlayIcon(false);
        }
    }

    /**
     * Requires showSpeedOptions to have run first, because speedOptionsAdapter is null before
     * that.
     */
    public void refreshSpeedList() {
        speedOptionsAdapter.notifyDataSetChanged();
    }

    /**
     * Requires the sleep timer sheet to have been shown, since sleepTimerOptionsAdapter and
     * sleepTimerOptionsDialog are dereferenced.
     */
    public void onSleepTimerChosen() {
        sleepTimerOptionsAdapter.notifyDataSetChanged();
        updateSleepIconTint();
        sleepTimerOptionsDialog.dismiss();
        showSleepTimerStatus();
    }

    public void updateSleepIconTint() {
        // Any mode other than NONE uses the accent colour for the theme, and NONE uses the plain
        // foreground colour.
        if (playerManager.getTimerType() != SleepTimer.TimerMode.NONE) {
            if (ThemeUtils.getTheme() == 0) {
                ImageViewCompat.setImageTintList(sleepTimerIcon, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.secondary)));
            } else {
                ImageViewCompat.setImageTintList(sleepTimerIcon, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.secondaryLight)));
            }
        } else {
            if (ThemeUtils.getTheme() == 0) {
                ImageViewCompat.setImageTintList(sleepTimerIcon, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.fg_secondary)));
            } else {
                ImageViewCompat.setImageTintList(sleepTimerIcon, ColorStateList.valueOf(ContextCompat.getColor(rootView.getContext(), R.color.fg_default)));
            }
        }
    }


    /**
     * true always builds a new sleep timer sheet; false dismisses the current one if there is one.
     */
    public void setSleepTimerDialogVisible(boolean isVisible) {
        if (!isVisible) {
            if (sleepTimerOptionsDialog != null) {
                sleepTimerOptionsDialog.dismiss();
            }
        } else {
            showSleepTimerOptions();
        }
    }

    public void showSleepTimerPicker() {
        // Requires sleepTimerOptionsDialog to exist, since this picker replaces the sleep timer
        // sheet.
        sleepTimerOptionsDialog.dismiss();
        // Shown in place of the options sheet just dismissed above.
        sleepTimerDialog = new BottomSheetDialog(rootView.getContext());
        View view = getLayoutInflater().inflate(R.layout.player_sleep_timer_sheet, null);
        sleepTimerDialog.setContentView(view);

        NumberPicker hourPicker = sleepTimerDialog.findViewById(R.id.npHour);
        NumberPicker minutePicker = sleepTimerDialog.findViewById(R.id.npMinute);

        SettingsStore settingsStore = new SettingsStore(rootView.getContext());
        long sleepTimerCustom = settingsStore.getSleepTimerCustom();
        // The stored value is in minutes, so 95 splits into hour 1 and minute 35.
        int hour = (int) (sleepTimerCustom / 60);
        int minute = (int) (sleepTimerCustom % 60);

        if (hourPicker != null) {
            // The hour picker covers 0 to 2, with labels from buildNumberLabels at count 3.
            String[] hourLabels = buildNumberLabels(rootView.getContext().getString(R.string.timer_hour, ""), 3, true);

            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(hourLabels.length - 1);
            hourPicker.setDisplayedValues(hourLabels);
            hourPicker.setWrapSelectorWheel(true);
            // Blocking descendant focus keeps the picker's inner text field from opening the
            // keyboard, so values change only by scrolling.
            hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            hourPicker.setValue(hour);

            // Each hour change re-ranges and relabels the minute picker through
            // updateMinutePicker.
            hourPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                    updateMinutePicker(minutePicker, picker, oldVal, newVal)
            );
        }

        if (minutePicker != null) {
            // Sets up the same range and labels that updateMinutePicker would for the stored hour,
            // so the first display matches later hour changes.
            if (hour > 0) {
                minuteLabels = buildNumberLabels(rootView.getContext().getString(R.string.date_picker_minutes, ""), 60, true);
            } else {
                minuteLabels = buildNumberLabels(rootView.getContext().getString(R.string.date_picker_minutes, ""), 60, false);
            }

            minutePicker.setMinValue(hour > 0 ? 0 : 1);
            minutePicker.setMaxValue(minuteLabels.length - 1);
            minutePicker.setDisplayedValues(minuteLabels);
            minutePicker.setWrapSelectorWheel(true);
            minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            minutePicker.setValue(minute);
        }

        // One flag per sheet instance, shared by both buttons and the dismiss listener. Done sets
        // it to false, and a swipe or back press leaves the initial false, so both close the sheet
        // without reopening the sleep timer sheet.
        AtomicBoolean isCancelled = new AtomicBoolean(false);
        sleepTimerDialog.findViewById(R.id.btnCancel).setOnClickListener(v -> onSleepTimerCancelled(isCancelled, v));
        sleepTimerDialog.findViewById(R.id.btnDone).setOnClickListener(v -> onSleepTimerConfirmed(hourPicker, minutePicker, isCancelled, v));
        sleepTimerDialog.show();
        sleepTimerDialog.setOnDismissListener(dialog -> onSleepDialogDismissed(isCancelled, dialog));
    }

    // Hides the system bars (swipe shows them briefly) in fullscreen, shows them otherwise.
    private void setSystemBarsVisible(boolean visible) {
        // setDecorFitsSystemWindows(false) lets content draw under the bar areas while they are
        // hidden, and true puts it back inside them.
        Window window = getActivity().getWindow();

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        WindowCompat.setDecorFitsSystemWindows(window, visible);

        if (!visible) {
            // With this behaviour a swipe from the edge shows the bars only for a while, and they
            // hide again on their own.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    private void updateSpeedText() {
        // Does nothing when no speed is available. Any speed other than 1.0 uses the accent colour
        // for the theme, and 1.0 uses the plain foreground colour.
        if (playerManager.getPlaybackSpeed() != null) {
            if (playerManager.getPlaybackSpeed() != 1.0f) {
                if (ThemeUtils.getTheme() == 0) {
                    speedText.setTextColor(rootView.getContext().getResources().getColor(R.color.secondary, null));
                } else {
                    speedText.setTextColor(rootView.getContext().getResources().getColor(R.color.secondaryLight, null));
                }
            } else {
                if (ThemeUtils.getTheme() == 0) {
                    speedText.setTextColor(rootView.getContext().getResources().getColor(R.color.fg_secondary, null));
                } else {
                    speedText.setTextColor(rootView.getContext().getResources().getColor(R.color.fg_default, null));
                }
            }

            // "#.##" keeps up to two decimals and drops trailing zeros, so 1.25 shows as "1.25x",
            // 1.5 as "1.5x" and 1.0 as "1x". The replace strips any "f" from the formatted text.
            DecimalFormat df = new DecimalFormat("#.##");
            String text = df.format(playerManager.getPlaybackSpeed()).replace("f", "") + "x";
            speedText.setText(text);
        }
    }
}
