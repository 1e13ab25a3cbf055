/*
 * Lists the episodes of the player info held by the playback controller and lets a tap start one.
 * Player info, the episode list and the playing media item are read once in the constructor, so a
 * change in the controller is only seen through a new adapter. Each bind sets numbering, the title
 * with an optional icon, the subtitle and duration, and one of two looks: the playing row or any
 * other row, each coloured per theme. A tap goes through onItemClick, which checks signal state,
 * home type and access rights, then either starts playback through MainActivity's controller or
 * shows a dialog or login error. updateViewVisibility sets the title's enabled state during
 * binding, and offline taps read that state back.
 */
package app.player4;

import static app.player4.EpisodeAdapter.EpisodeViewHolder.getBadgeText;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getDateText;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getInfoText;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getItemLayout;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getNumberText;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getPlayAnimation;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getSubtitleText;
import static app.player4.EpisodeAdapter.EpisodeViewHolder.getTitleText;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.media.PlaybackController;

import app.common.AppState;
import app.common.DateUtils;
import app.common.DurationFormatter;
import app.common.SignalState;

import com.airbnb.lottie.LottieAnimationView;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.PlayerInfo;

import androidx.media3.common.MediaItem;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter {

    private PlaybackController host;
    /**
     * Holds the most recently inflated row; every use reads only its context, for resources, theme
     * attributes, dialogs and the MainActivity cast, so it is null until the first
     * onCreateViewHolder.
     */
    private View rootView;
    /**
     * Taken from the player info at construction and null when the controller has none, which
     * getItemCount turns into an empty list; elements are cast to Episode on each use.
     */
    private List episodes;
    /**
     * Changes only the numbers shown in onBindViewHolder; the list order itself is changed by the
     * caller.
     */
    private boolean isReversed = false;
    /**
     * Snapshot of the controller's media item at construction; later binds compare against this
     * snapshot, not the live item.
     */
    private MediaItem currentItem;
    /**
     * Created in onCreateViewHolder, so it exists before any row can be clicked; onItemClick reads
     * borrow records from it.
     */
    private LocalCacheStore borrowService;
    private PlayerInfo playerInfo;

    /**
     * Reads player info, episodes and the current item once from the controller, so seeing a
     * change in them needs a new adapter.
     */
    public EpisodeAdapter(PlaybackController host) {
        this.host = host;
        this.playerInfo = host.getPlayerInfo();
        this.episodes = playerInfo != null ? playerInfo.getEpisodes() : null;
        currentItem = host.getCurrentMediaItem();
    }

    /**
     * Takes effect on the next bind, so the caller follows it with notifyDataSetChanged.
     */
    public void setReversed(boolean isReversed) {
        this.isReversed = isReversed;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept in the field so later binds and clicks can reach a Context.
        this.rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode_new, parent, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(rootView);
        // Each created holder replaces the store with a fresh one.
        borrowService = new LocalCacheStore();
        return holder;
    }

    /**
     * Maps the snapshot item's media id to an episode id with the controller's helper and compares
     * the strings; MediaItem.EMPTY is compared by reference and counts as nothing playing.
     */
    private boolean isCurrentEpisode(String episodeId){
        if(currentItem!= MediaItem.EMPTY) {
            String playingId = host.getMediaIdHelper().getEpisodeId(currentItem.mediaId);
            if (playingId.equals(episodeId)) return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) holder;
        // Index 0 of getCompoundDrawables is the left drawable; both are tinted per theme further
        // down, so the layout must give both texts a left drawable or setTint throws.
        Drawable calendarDrawable =  getDateText(episodeViewHolder).getCompoundDrawables()[0];
        Drawable readDrawable =  getInfoText(episodeViewHolder).getCompoundDrawables()[0];
        // Numbers are one-based and padded to two digits: position 0 shows "01" and position 9
        // shows "10". When reversed, position p shows the count minus p, so with 12 episodes
        // position 0 shows "12" and position 5 shows "07".
        if(!isReversed) {
            int number = position + 1;
            if (number < 10) {
                getNumberText(episodeViewHolder).setText("0" + number);
            } else {
                getNumberText(episodeViewHolder).setText(String.valueOf(number));
            }
        }else{
            if (getItemCount()-position < 10) {
                getNumberText(episodeViewHolder).setText("0" + (getItemCount()-position));
            } else {
                getNumberText(episodeViewHolder).setText(String.valueOf((getItemCount()-position)));
            }
        }
        // getExpiryBadge compares the show's published time with this episode's, and only status 2
        // puts the ic_latest icon in front of the title.
        int badgeStatus = DateUtils.getExpiryBadge(playerInfo.getPublishedTime(),
                ((Episode) episodes.get(position)).getPublishedTime());
        if (badgeStatus == 2) {
            Drawable latestIcon = ContextCompat.getDrawable(rootView.getContext(), R.mipmap.ic_latest);
            // An ImageSpan draws inside the drawable's bounds, so the bounds are set to its
            // intrinsic size first.
            latestIcon.setBounds(0, 0, latestIcon.getIntrinsicWidth(), latestIcon.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(latestIcon, DynamicDrawableSpan.ALIGN_BOTTOM);
            // The leading spaces leave room for the icon in front of the title
            SpannableString spannableString = new SpannableString("   " + ((Episode) episodes.get(position)).getTitle());
            // The span covers the first two of the three spaces, so one plain space stays between
            // the icon and the title; ALIGN_BOTTOM lines up the icon's bottom with the bottom of
            // the line.
            spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            getTitleText(episodeViewHolder).setText(spannableString);
        } else { // 如果是其他类型或不满足条件，则直接显示标题
            getTitleText(episodeViewHolder).setText(((Episode) episodes.get(position)).getTitle());
        }
        // Episodes without own audio show the no-sound string and hide the duration.
        if (((Episode) episodes.get(position)).isOwnAudio()) {
            // A published time of 10 characters or fewer is not passed to toDateString and leaves
            // the subtitle blank.
            if (((Episode) episodes.get(position)).getPublishedTime().length() > 10) {
                getSubtitleText(episodeViewHolder).setText(DateUtils.toDateString((((Episode) episodes.get(position)).getPublishedTime())));
            } else {
                getSubtitleText(episodeViewHolder).setText("");
            }
            getDateText(episodeViewHolder).setText(DurationFormatter.formatDuration(((Episode) episodes.get(position)).getTimeLength()));
            getDateText(episodeViewHolder).setVisibility(View.VISIBLE);
        } else {
            getSubtitleText(episodeViewHolder).setText(rootView.getContext().getResources().getString(R.string.book_no_sound));
            getDateText(episodeViewHolder).setVisibility(View.GONE);
        }
        // Same check as isCurrentEpisode, against the constructor's snapshot; the playing row
        // hides its number and badge and shows the Lottie animation in their place.
        if (currentItem != MediaItem.EMPTY && host.getMediaIdHelper().getEpisodeId(currentItem.mediaId)
                .equals(String.valueOf(((Episode) episodes.get(position)).getId()))) {
            updateViewVisibility(holder, position, true, ((Episode) episodes.get(position)).isOwnAudio());
            // resolveAttribute with resolveRefs true follows references, so data holds the final
            // value that is passed to setTextColor.
            TypedValue headingDarkValue = new TypedValue();
            rootView.getContext().getTheme().resolveAttribute(R.attr.pp_heading_dark, headingDarkValue, true);
            getTitleText(episodeViewHolder).setTextColor(headingDarkValue.data);
            TypedValue captionValue = new TypedValue();
            rootView.getContext().getTheme().resolveAttribute(R.attr.pp_caption, captionValue, true);
            TypedValue headingValue = new TypedValue();
            rootView.getContext().getTheme().resolveAttribute(R.attr.pp_heading, headingValue, true);
            getDateText(episodeViewHolder).setTextColor(captionValue.data);
            getBadgeText(episodeViewHolder).setVisibility(View.GONE);
            getSubtitleText(episodeViewHolder).setTextColor(captionValue.data);
            getPlayAnimation(episodeViewHolder).setVisibility(View.VISIBLE);
            getNumberText(episodeViewHolder).setVisibility(View.GONE);
            // Theme 0 and theme 1 each set their own background, animation file and tints; any
            // other value leaves whatever the recycled row last had.
            if (ThemeUtils.getTheme() == 0) {
                getItemLayout(episodeViewHolder).setBackgroundColor(rootView.getContext().getResources().getColor(R.color.base_black, null));
                getPlayAnimation(episodeViewHolder).setAnimation("play_dark.json");
                calendarDrawable.setTint(rootView.getContext().getResources().getColor(R.color.episode_icon_tint, null));
                readDrawable.setTint(rootView.getContext().getResources().getColor(R.color.gray_40, null));
                getInfoText(episodeViewHolder).setTextColor(rootView.getContext().getResources().getColor(R.color.gray_70, null));
            } else if (ThemeUtils.getTheme() == 1) {
                getItemLayout(episodeViewHolder).setBackgroundColor(rootView.getContext().getResources().getColor(android.R.color.white, null));
                getPlayAnimation(episodeViewHolder).setAnimation("play_light.json");
                calendarDrawable.setTint(rootView.getContext().getResources().getColor(R.color.base_at_black, null));
                readDrawable.setTint(rootView.getContext().getResources().getColor(R.color.base_at_black, null));
                getInfoText(episodeViewHolder).setTextColor(rootView.getContext().getResources().getColor(R.color.gray_60, null));
            }
            if((isCurrentEpisode(String.valueOf(((Episode) episodes.get(position)).getId())))){
                getPlayAnimation(episodeViewHolder).pauseAnimation();
            }else{
                getPlayAnimation(episodeViewHolder).playAnimation();
            }
        } else {
            // A recycled holder may have been the playing row, so this branch hides and clears the
            // animation, shows the number again and resets the colours from the listened state.
            updateViewVisibility(holder, position, false, ((Episode) episodes.get(position)).isOwnAudio());
            applyTextColor(((Episode) episodes.get(position)).isListened(), episodeViewHolder);
            TypedValue bodyValue = new TypedValue();
            rootView.getContext().getTheme().resolveAttribute(R.attr.pp_body, bodyValue, true);
            getPlayAnimation(episodeViewHolder).setVisibility(View.GONE);
            getNumberText(episodeViewHolder).setVisibility(View.VISIBLE);
            getPlayAnimation(episodeViewHolder).clearAnimation();
            // In each theme, rows without own audio get a different background from rows with
            // audio.
            if (ThemeUtils.getTheme() == 0) {
                if(((Episode) episodes.get(position)).isOwnAudio()) {
                    getItemLayout(episodeViewHolder).setBackgroundColor(rootView.getContext().getResources().getColor(R.color.base_at_white, null));
                } else {
                    getItemLayout(episodeViewHolder).setBackgroundColor(rootView.getContext().getResources().getColor(R.color.gray_30, null));
                }
                getPlayAnimation(episodeViewHolder).setAnimation("play_light.json");
                calendarDrawable.setTint(rootView.getContext().getResources().getColor(R.color.base_at_black, null));
                readDrawable.setTint(rootView.getContext().getResources().getColor(R.color.base_at_black, null));
            } else if (ThemeUtils.getTheme() == 1) {
                if(((Episode) episodes.get(position)).isOwnAudio()) {
                    getItemLayout(episodeViewHolder).setBackgroundColor(rootView.getContext().getResources().getColor(android.R.color.transparent, null));
                }else{
                    getItemLayout(episodeViewHolder).setBackgroundColor(rootView.getContext().getResources().getColor(R.color.base_at_black, null));
                }
                getPlayAnimation(episodeViewHolder).setAnimation("play_dark.json");
                calendarDrawable.setTint(rootView.getContext().getResources().getColor(R.color.episode_icon_tint, null));
                readDrawable.setTint(rootView.getContext().getResources().getColor(R.color.episode_icon_tint, null));
            }
        }
        // Setting the listener on every bind keeps the position it captures in step with the row's
        // current position.
        setItemClick(episodeViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Null episodes, from missing player info, give an empty list.
        return episodes == null ? 0 : episodes.size();
    }

    private void setItemClick(EpisodeViewHolder holder, int position) {
        holder.itemView.setOnClickListener(view -> onItemClick(position, holder, view));
    }

    /**
     * Decides whether a tap may play. With signal state Available or WeakSignalStrength, access
     * rights alone decide. Otherwise the home type decides, and the title's enabled state, which
     * updateViewVisibility sets only for downloaded episodes with own audio, gates playback. A
     * refused tap shows showPlaybackDialog or the activity's login error.
     */
    private void onItemClick(int position, EpisodeViewHolder holder, View view) {
        boolean isPlay = false;
        if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE ||
                AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            // With a signal, an episode without own audio is always refused; an owned or trial
            // show, a free episode or an ownProperty episode is allowed.
            if(!((Episode) episodes.get(position)).isOwnAudio()) {
                isPlay = false;
            }else if(playerInfo.isOwn() || playerInfo.isTrial() ||
                    ((Episode) episodes.get(position)).isFree() ||
                    ((Episode) episodes.get(position)).isOwnProperty()){
                isPlay = true;
            }
            if (!isPlay) {
                showPlaybackDialog(((Episode) episodes.get(position)).isOwnAudio());
            }
        } else {
            // "2B" is tested before "2P", so a home type containing both takes this branch.
            if(playerInfo.getHomeType().contains("2B")){
                if(!getTitleText(holder).isEnabled()){
                    ((MainActivity) (rootView.getContext())).showLoginError();
                } else if(((Episode) episodes.get(position)).isFree()){
                    isPlay = true;
                }else {
                    // Playback is allowed when a borrow record's client asset id equals the player
                    // info id and its end time is not past; the loop stops at the first such
                    // record.
                    BorrowRecords borrowRecords = borrowService.loadBorrowRecords(rootView.getContext(), playerInfo.getHomeType());
                    if (borrowRecords != null && !borrowRecords.getBorrowRecords().isEmpty()) {
                        for (int i = 0; i < borrowRecords.getBorrowRecords().size(); i++) {
                            if (borrowRecords.getBorrowRecords().get(i).getClientAsset().getId() == playerInfo.getId()) {
                                if (!DateUtils.isPast(borrowRecords.getBorrowRecords().get(i).getClientAsset().getEndAt())) {
                                    isPlay = true;  // 允許播放
                                    break;
                                }
                            }
                        }
                        if(!isPlay) {
                            showPlaybackDialog(((Episode) episodes.get(position)).isOwnAudio());
                        }
                    }
                }
            }else if(playerInfo.getHomeType().contains("2P")){
                // Without a signal, a "2P" home type needs an enabled title and then an owned or
                // trial show or a free episode.
                if(!getTitleText(holder).isEnabled()){
                    ((MainActivity) (rootView.getContext())).showLoginError();
                }else {
                    if (playerInfo.isOwn() || playerInfo.isTrial() ||
                            ((Episode) episodes.get(position)).isFree()) {
                        isPlay = true;
                    } else {
                        showPlaybackDialog(((Episode) episodes.get(position)).isOwnAudio());
                    }
                }
            }else if(!getTitleText(holder).isEnabled()){
                ((MainActivity) (rootView.getContext())).showLoginError();
            }else{
                // Any other home type plays whenever the title is enabled.
                isPlay = true;
            }
        }
        // Marks the episode listened so the rebind shows the listened colour, asks the activity's
        // controller to play it by player and episode id, then redraws every row.
        if (isPlay) {
            ((Episode) episodes.get(position)).setListened(true);
            ((MainActivity) (rootView.getContext())).getPlayerController().playEpisode(String.valueOf(playerInfo.getId()),
                    String.valueOf(((Episode) episodes.get(position)).getId()), false, playerInfo.getHomeType());
            notifyDataSetChanged();
        }
    }

    /**
     * Called from the show listener because getButton returns the button only once the dialog is
     * shown; colours the positive button for theme 0 or 1 and leaves other themes unchanged.
     */
    private void applyLightDialogButton(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(rootView.getContext().getResources().getColor(R.color.base_black, null));
        }else if(ThemeUtils.getTheme() == 1){
            dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(rootView.getContext().getResources().getColor(R.color.base_at_white, null));
        }
    }

    /**
     * Uses the same two colours as applyLightDialogButton, swapped, and any theme other than 0
     * gets the second colour.
     */
    private void applyDarkDialogButton(AlertDialog dialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            dialog.getButton(
                            AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(rootView.getContext().getResources().getColor(R.color.base_at_white, null));
        }else {
            dialog.getButton(
                            AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(rootView.getContext().getResources().getColor(R.color.base_black, null));
        }
    }

    /**
     * Theme 1 builds with LightDialogTheme and every other theme with DarkDialogTheme. With own
     * audio the title gives the refusal reason by home type, testing "2B" first, then "2P", then
     * falling back to the purchase text; without own audio it uses the no-sound text. The confirm
     * button has no listener, so it only dismisses.
     */
    private void showPlaybackDialog(boolean isOwnAudio) {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(this.rootView.getContext(),R.style.LightDialogTheme);
        } else {
            builder = new AlertDialog.Builder(this.rootView.getContext(),R.style.DarkDialogTheme);
        }
        if(isOwnAudio) {
            if (playerInfo.getHomeType().contains("2B")) {
                builder.setTitle(this.rootView.getContext().getString(R.string.epi_not_playable_borrow));
            } else if(playerInfo.getHomeType().contains("2P")){
                builder.setTitle(this.rootView.getContext().getString(R.string.epi_not_playable_sub));
            } else {
                builder.setTitle(this.rootView.getContext().getString(R.string.epi_not_playable_purchase));
            }
            builder.setPositiveButton(this.rootView.getContext().getString(R.string.confirm), null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(di -> applyLightDialogButton(dialog, di));
            dialog.show();
        }else{
            builder.setTitle(this.rootView.getContext().getString(R.string.epi_no_sound));
            builder.setPositiveButton(this.rootView.getContext().getString(R.string.confirm), null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(di -> applyDarkDialogButton(dialog, di));
            dialog.show();
        }
    }

    /**
     * Sets the badge, the title's enabled state and the info text for one row. With own audio and
     * a show that is neither owned nor trial: a paid episode removes the badge, and a free one
     * shows it, or only keeps its space while it is the current row. Owned or trial shows keep the
     * badge invisible. The title is enabled and the info text shown only for downloaded episodes,
     * and onItemClick reads that enabled state.
     */
    private void updateViewVisibility(RecyclerView.ViewHolder holder, int position, boolean isCurrent, boolean isOwnAudio) {
        if(isOwnAudio) {
            if (!playerInfo.isOwn() && !playerInfo.isTrial()) {
                if(!((Episode) episodes.get(position)).isFree()) {
                    getBadgeText((EpisodeViewHolder) holder).setVisibility(View.GONE);
                }else if (isCurrent) {
                    getBadgeText((EpisodeViewHolder) holder).setVisibility(View.INVISIBLE);
                } else {
                    getBadgeText((EpisodeViewHolder) holder).setVisibility(View.VISIBLE);
                }
            }else{
                getBadgeText((EpisodeViewHolder) holder).setVisibility(View.INVISIBLE);
            }
            if (((Episode) episodes.get(position)).isDownload()) {
                getTitleText((EpisodeViewHolder) holder).setEnabled(true);
                getInfoText((EpisodeViewHolder) holder).setVisibility(View.VISIBLE);
            }else{
                getTitleText((EpisodeViewHolder) holder).setEnabled(false);
                getInfoText((EpisodeViewHolder) holder).setVisibility(View.GONE);
            }
        }else{
            // Without own audio everything is off, so offline taps on these rows take the
            // login-error path.
            getTitleText((EpisodeViewHolder) holder).setEnabled(false);
            getBadgeText((EpisodeViewHolder) holder).setVisibility(View.GONE);
            getInfoText((EpisodeViewHolder) holder).setVisibility(View.GONE);
        }
    }

    /**
     * Only the title follows the listened state, pp_body_dark when listened and pp_body otherwise;
     * number, date, subtitle and info always use pp_body_dark.
     */
    private void applyTextColor(boolean isListened, EpisodeViewHolder holder) {
        TypedValue typedValue = new TypedValue();
        if (isListened) {
            rootView.getContext().getTheme().resolveAttribute(R.attr.pp_body_dark, typedValue, true);
        } else {
            rootView.getContext().getTheme().resolveAttribute(R.attr.pp_body, typedValue, true);
        }
        getTitleText(holder).setTextColor(typedValue.data);
        TypedValue bodyDarkValue = new TypedValue();
        rootView.getContext().getTheme().resolveAttribute(R.attr.pp_body_dark, bodyDarkValue, true);
        getNumberText(holder).setTextColor(bodyDarkValue.data);
        getDateText(holder).setTextColor(bodyDarkValue.data);
        getSubtitleText(holder).setTextColor(bodyDarkValue.data);
        getInfoText(holder).setTextColor(bodyDarkValue.data);
    }

    /**
     * Looks up the row's views once per holder; the adapter imports the static accessors below and
     * reads the fields only through them.
     */
    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout itemLayout;
        private final LottieAnimationView playAnimation;
        private final TextView numberText;
        private final TextView badgeText;
        private final TextView titleText;
        private final TextView dateText;
        private final TextView subtitleText;
        private final TextView infoText;

        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.episodeItemLayout);
            this.playAnimation =  itemView.findViewById(R.id.playAnimation);
            this.numberText = itemView.findViewById(R.id.episodeNumberText);
            this.badgeText = itemView.findViewById(R.id.episodeBadgeText);
            this.titleText = itemView.findViewById(R.id.episodeTitleText);
            this.dateText = itemView.findViewById(R.id.episodeDateText);
            this.subtitleText = itemView.findViewById(R.id.episodeSubtitleText);
            this.infoText = itemView.findViewById(R.id.episodeInfoText);
        }

        static TextView getSubtitleText(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.subtitleText;
        }

        static TextView getNumberText(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.numberText;
        }

        static RelativeLayout getItemLayout(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.itemLayout;
        }

        static LottieAnimationView getPlayAnimation(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.playAnimation;
        }

        static TextView getInfoText(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.infoText;
        }

        static TextView getBadgeText(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.badgeText;
        }

        static TextView getDateText(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.dateText;
        }

        static TextView getTitleText(EpisodeViewHolder episodeViewHolder) {
            return episodeViewHolder.titleText;
        }
    }
}
