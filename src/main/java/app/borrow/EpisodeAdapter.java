/*
 * Renders one channel's episode list in a RecyclerView, with chapter header rows that collapse
 * their episodes, an optional footer row, and per-row controls to play, download, cancel, delete,
 * open the script and buy a single episode. A full bind sets the title and metadata, applies
 * playing or normal styling, then lets updateItemState choose the visible controls from ownership,
 * access, download and signal state. Click handlers change flags on the shared Episode objects and
 * call notifyItemChanged with integer payloads 1 to 5, which the three-argument onBindViewHolder
 * reads. An episode row must be created before any bind or click, because onCreateViewHolder fills
 * rootView, borrowStore, hasAccess and the cached theme colors.
 */
package app.borrow;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaCourse;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.GaItem;

import app.api.EpisodeCache;

import app.common.CacheManagerKt;
import app.common.CachePaths;
import app.common.AppState;
import app.common.DateUtils;
import app.common.DurationFormatter;
import app.common.SignalState;

import app.coupon2.GroupingType;
import app.coupon2.MediaType2;

import app.db.EpisodeStore;

import point.purchase.PointPurchaseDialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.Product;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses two view types: 1 for episode and chapter rows backed by the episodes list, and 0 for a
 * single footer row placed just past the last episode. Rows hidden by a collapsed chapter stay in
 * the adapter and get zero-sized layout params, so adapter positions always match indexes in the
 * episodes list.
 */
public class EpisodeAdapter extends RecyclerView.Adapter {
    /**
     * The owning fragment provides pageSize, canLoadMore, rangeAdapter, uiHandler and mapPosition,
     * and its fragment managers are used to show dialogs.
     */
    private final EpisodeListFragment host;
    /**
     * Replaced with a new EpisodeStore on every file deletion and used only inside
     * deleteEpisodeFiles, which runs on a background thread.
     */
    private EpisodeStore downloader;
    /**
     * The same list object the caller passed in. Taps change the expanded, downloading, download
     * and ownProperty flags of its Episode objects in place, and later binds read those flags
     * back.
     */
    private final List<Episode> episodes;
    /**
     * Stays null until the first episode row is created. It is later used to read borrow records
     * offline and to drop this channel from the download-channel records once its last download is
     * deleted.
     */
    private LocalCacheStore borrowStore;
    private final Channel channel;
    private final int channelId;
    /**
     * Holds the most recently inflated row. Only its context is used: for resources, theme
     * attributes and dialogs, and as the MainActivity that plays, downloads and shows screens.
     */
    private View rootView;
    /**
     * Whether the user may play this channel's paid episodes. Set in onCreateViewHolder and read
     * by updateItemState, onEpisodeClick and onItemClick.
     */
    private boolean hasAccess;
    /**
     * Source code whose substrings pick the behaviour: "2B" and "2P" change access checks,
     * analytics categories and tracking keys, and "2C" or "2P" makes hasAccess follow
     * channel.isOwn().
     */
    private String sourceCode;
    /**
     * Adapter position of the row last drawn as playing, or -1 before any. updatePlayingPosition
     * sends payload 5 to this row and payload 4 to the new one.
     */
    private int playingPosition = -1;
    /**
     * elapsedRealtime of the last accepted row tap, shared by all rows, used by onItemClick to
     * drop taps that come less than 2000 ms later.
     */
    private long lastClickTime = 0L;
    /**
     * Theme colors resolved in onCreateViewHolder and reused by bindPlayingState, so playing rows
     * need no attribute lookup on each bind.
     */
    private TypedValue backgroundValue = new TypedValue();
    private TypedValue titleValue = new TypedValue();
    private TypedValue subtitleValue = new TypedValue();
    private TypedValue iconTintValue = new TypedValue();
    /**
     * Constructor access flag, used for hasAccess unless the source code selects channel.isOwn()
     * instead.
     */
    private final boolean initialAccess;

    /**
     * Footer row holding a progress bar and a status message, for loading, not finished or no more
     * items.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final TextView messageText;

        public LoadingViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.messageText = view.findViewById(R.id.txt_load_more);
        }
    }

    /**
     * Caches every child view of an episode row. The field names follow each view's role, not its
     * id, so lockIcon is R.id.ivRight and downloadIcon is R.id.ivLock. The click bindings and
     * updateItemState depend on these pairings.
     */
    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout rootLayout;
        private final RelativeLayout dateLayout;
        private final ImageView playIcon;
        private final ImageView lockIcon;
        private final LottieAnimationView playingAnim;
        private final TextView titleText;
        private final ImageView arrowIcon;
        private final TextView dateText;
        private final ImageView audioIcon;
        private final TextView durationText;
        private final ImageView downloadIcon;
        private final LottieAnimationView loadingAnim;
        private final ImageView downloadedIcon;
        private final ImageView scriptIcon;
        private final CardView purchaseCard;
        private final TextView priceText;
        private final ProgressBar purchaseProgress;

        public EpisodeViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.itemRoot);
            this.dateLayout = view.findViewById(R.id.rlRow);
            this.playIcon = view.findViewById(R.id.ivLeft);
            this.lockIcon = view.findViewById(R.id.ivRight);
            this.playingAnim = view.findViewById(R.id.playAnim);
            this.titleText = view.findViewById(R.id.tvTitle);
            this.arrowIcon = view.findViewById(R.id.ivDown);
            this.dateText = view.findViewById(R.id.tvDuration);
            this.audioIcon = view.findViewById(R.id.ivFlag);
            this.durationText = view.findViewById(R.id.tvFlag);
            this.downloadIcon = view.findViewById(R.id.ivLock);
            this.loadingAnim = view.findViewById(R.id.lottieAnimLoading);
            this.downloadedIcon = view.findViewById(R.id.ivState);
            this.scriptIcon = view.findViewById(R.id.ivPlay);
            this.purchaseCard = view.findViewById(R.id.cardBadge);
            this.priceText = view.findViewById(R.id.tvBadge);
            this.purchaseProgress = view.findViewById(R.id.pbPurchase);
        }
    }

    /**
     * The footer row depends on host.pageSize and channel.getEpisodes(), so both must be ready
     * before the first getItemCount call.
     */
    public EpisodeAdapter(String source, EpisodeListFragment fragment, Channel channel, List<Episode> list, boolean isOwn) {
        this.sourceCode = source;
        this.host = fragment;
        this.channel = channel;
        this.episodes = list;
        this.channelId = channel.getId();
        this.initialAccess = isOwn;
    }

    /**
     * With 12 episodes, position 12 is the footer (type 0) and positions 0 to 11 are episode rows
     * (type 1). getItemCount only adds position 12 when the channel has more episodes than one
     * page.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == this.episodes.size()) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /**
     * Each episode row creation also refreshes the shared state that later binds and clicks read:
     * rootView, a new borrowStore, hasAccess and the four theme colors. The footer path changes
     * only rootView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            this.rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.epsisode_item_loading, viewGroup, false);
            return new LoadingViewHolder(this.rootView);
        }

        this.rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.episode_item, viewGroup, false);
        this.borrowStore = new LocalCacheStore();
        // Example: a source code of "2C" or "A2P" makes hasAccess follow channel.isOwn(). Any
        // other code, such as "2B", keeps the isOwn value passed to the constructor.
        if (this.sourceCode.equals("2C") || this.sourceCode.contains("2P")) {
            this.hasAccess = this.channel.isOwn();
        }
        else {
            this.hasAccess = this.initialAccess;
        }
        // Resolved again at each creation, so these colors follow the theme of the latest inflated
        // row's context.
        this.rootView.getContext().getTheme().resolveAttribute(R.attr.item_background, this.backgroundValue, true);
        this.rootView.getContext().getTheme().resolveAttribute(R.attr.item_title, this.titleValue, true);
        this.rootView.getContext().getTheme().resolveAttribute(R.attr.item_subtitle, this.subtitleValue, true);
        this.rootView.getContext().getTheme().resolveAttribute(R.attr.item_icon_tint, this.iconTintValue, true);
        return new EpisodeViewHolder(this.rootView);
    }

    /**
     * A full episode bind first builds the title, then the date, duration and price label. The
     * price shows the points of the last EPISODE product, or 1 when there is none. It then applies
     * playing or normal styling and reattaches every click listener. The footer path here only
     * hides the progress bar and shows the loading text; the payload overload refines it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any holder that is not an episode row is the footer, since only two view types exist.
        if (!(viewHolder instanceof EpisodeViewHolder)) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setVisibility(View.GONE);
            loadingViewHolder.messageText.setText(R.string.app_rv_loading);
        }
        else {
            // A badge value of 2, computed from the channel's and the episode's publish times,
            // puts an icon in front of the title. Any other value shows the plain title.
            int days = DateUtils.getExpiryBadge(this.channel.getPublishedTime(), this.episodes.get(position).getPublishedTime());
            if (days == 2) {
                Drawable icon = ContextCompat.getDrawable(this.rootView.getContext(), R.drawable.main_exchange);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                // If the drawable lookup returned null, the icon keeps no bounds and the span is
                // still built from it.
                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
                EpisodeViewHolder holder;
                if (this.episodes.get(position).isChapter()) {
                    // The title gets three leading spaces, and the image span covers characters 0
                    // and 1. The icon replaces the first two spaces and the third stays as a gap
                    // before the text.
                    SpannableString spannableString = new SpannableString("   " + this.episodes.get(position).getTitle());
                    spannableString.setSpan(imageSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder = (EpisodeViewHolder) viewHolder;
                    holder.titleText.setText(spannableString);
                    // A chapter header shows the arrow only when the next row has the same chapter
                    // index, meaning the chapter has episodes under it. The rotation is 180 when
                    // the chapter is expanded and 0 when collapsed.
                    if (position + 1 < this.episodes.size()
                            && this.episodes.get(position).getChapterIndex() == this.episodes.get(position + 1).getChapterIndex()) {
                        holder.arrowIcon.setRotation(this.episodes.get(position).isExpanded() ? 180F : 0F);
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.arrowIcon.setVisibility(View.GONE);
                    }
                    // Chapter headers always stay full size, so a collapsed chapter can still be
                    // tapped open.
                    bindArrowClick(holder, position);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                else {
                    holder = (EpisodeViewHolder) viewHolder;
                    SpannableString spannableString;
                    // The channel counts as chaptered when its chapter string is not empty and not
                    // the literal text "null". Only then are episodes grouped and collapsible, and
                    // numbered titles are used otherwise.
                    if (!this.channel.getChapters().equals("null") && !TextUtils.isEmpty(this.channel.getChapters())) {
                        spannableString = new SpannableString("   " + this.episodes.get(position).getTitle());

                        if (this.episodes.get(position).isExpanded()) {
                            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        }
                        else {
                            // A zero-sized layout hides an episode of a collapsed chapter while
                            // keeping its adapter position. setGroupExpanded followed by a full
                            // refresh brings it back.
                            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                        }
                    }
                    else {
                        // Without chapters the title starts with the episode order, with numbers
                        // under 10 zero-padded, for example "07 Title".
                        spannableString = new SpannableString("   " + this.formatEpisodeNumber(position) + " " + this.episodes.get(position).getTitle());
                        viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    }
                    spannableString.setSpan(imageSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.titleText.setText(spannableString);
                    holder.arrowIcon.setVisibility(View.GONE);
                }
            }
            else {
                // Same title, arrow and layout rules as the badge branch above, just without the
                // leading icon span.
                boolean isChapter = this.episodes.get(position).isChapter();
                EpisodeViewHolder holder;
                if (isChapter) {
                    holder = (EpisodeViewHolder)viewHolder;
                    holder.titleText.setText(this.episodes.get(position).getTitle());
                    if (position + 1 < this.episodes.size()) {
                        if (this.episodes.get(position).getChapterIndex() == this.episodes.get(position + 1).getChapterIndex()) {
                            holder.arrowIcon.setRotation(this.episodes.get(position).isExpanded() ? 180F : 0F);
                            holder.arrowIcon.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.arrowIcon.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.arrowIcon.setVisibility(View.GONE);
                    }
                    this.bindArrowClick(holder, position);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                else {
                    if (!this.channel.getChapters().equals("null") && !TextUtils.isEmpty(this.channel.getChapters())) {
                        ((EpisodeViewHolder)viewHolder).titleText.setText(this.episodes.get(position).getTitle());
                        if (this.episodes.get(position).isExpanded()) {
                            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        }
                        else {
                            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                        }
                    }
                    else {
                        ((EpisodeViewHolder)viewHolder).titleText.setText(this.formatEpisodeNumber(position) + " " + this.episodes.get(position).getTitle());
                        viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    }

                    ((EpisodeViewHolder)viewHolder).arrowIcon.setVisibility(View.GONE);
                }
            }

            // Rows with their own audio show the date and a duration. Rows without it show the
            // waiting-upload text, except chapter headers, which hide the date row entirely.
            if (this.episodes.get(position).isOwnAudio()) {
                // Only publish-time strings longer than 10 characters are converted to a date.
                // Shorter ones leave the date blank.
                if (this.episodes.get(position).getPublishedTime().length() > 10) {
                    ((EpisodeViewHolder)viewHolder).dateText.setText(DateUtils.toDateString(this.episodes.get(position).getPublishedTime()));
                }
                else {
                    ((EpisodeViewHolder)viewHolder).dateText.setText("");
                }
                // A saved play position other than zero shows progress as "position / length".
                // Zero shows only the total length.
                if (this.episodes.get(position).getTimePosition() != 0L) {
                    ((EpisodeViewHolder)viewHolder).durationText.setText(DurationFormatter.formatDuration(this.episodes.get(position).getTimePosition()) + " / " + DurationFormatter.formatDuration(this.episodes.get(position).getTimeLength()));
                }
                else {
                    ((EpisodeViewHolder)viewHolder).durationText.setText(DurationFormatter.formatDuration(this.episodes.get(position).getTimeLength()));
                }
                ((EpisodeViewHolder)viewHolder).durationText.setVisibility(View.VISIBLE);
                ((EpisodeViewHolder)viewHolder).dateLayout.setVisibility(View.VISIBLE);
            }
            else {
                if (this.episodes.get(position).isChapter()) {
                    ((EpisodeViewHolder)viewHolder).dateLayout.setVisibility(View.GONE);
                }
                else {
                    ((EpisodeViewHolder)viewHolder).dateText.setText(this.rootView.getContext().getResources().getString(R.string.waiting_upload));
                    ((EpisodeViewHolder)viewHolder).dateLayout.setVisibility(View.VISIBLE);
                }
                ((EpisodeViewHolder)viewHolder).durationText.setVisibility(View.GONE);
            }

            ((EpisodeViewHolder)viewHolder).priceText.setText(this.rootView.getContext().getString(R.string.episode_purchase_open_price_title, this.findProduct(ContentType.EPISODE) != null ? this.findProduct(ContentType.EPISODE).getPoints() : 1));
            EpisodeViewHolder holder = (EpisodeViewHolder)viewHolder;
            // The player controller decides which row gets the playing style. Recording the
            // position here lets the next updatePlayingPosition reset this row to normal.
            if (this.isEpisodePlaying(String.valueOf(this.episodes.get(position).getId()))) {
                this.bindPlayingState(holder, position);
                this.playingPosition = position;
            }
            else {
                this.bindNormalState(holder, position);
            }
            // Listeners capture the position at bind time, so a row keeps the old index until it
            // is bound again.
            this.bindEpisodeClick(holder, position);
            this.bindLockClick(holder, position);
            this.bindPlayClick(holder, position);
            this.bindStateClick(holder, position);
            this.bindItemClick(holder, position);
            this.bindBadgeClick(holder, position);
        }
    }

    /**
     * Payloads are integers sent by this adapter's own notifyItemChanged calls. Only the first
     * payload is read, and an empty list falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);

        if (holder instanceof EpisodeViewHolder) {
            if (payloads.isEmpty()) {
                this.onBindViewHolder(holder, position);
                return;
            }

            // Payload 1 shows the downloaded icon in place of the download button and the loading
            // animation.
            if ((int) payloads.get(0) == 1) {
                ((EpisodeViewHolder) holder).downloadedIcon.setVisibility(View.VISIBLE);
                ((EpisodeViewHolder) holder).loadingAnim.setVisibility(View.GONE);
                ((EpisodeViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            }
            else if ((int) payloads.get(0) == 2) {
                // Payload 2 brings back the download button after a cancel or delete. With no
                // signal it is made invisible but keeps its space, and the loading and downloaded
                // icons are hidden.
                if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                    ((EpisodeViewHolder) holder).downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    ((EpisodeViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
                }
                ((EpisodeViewHolder) holder).loadingAnim.setVisibility(View.GONE);
                ((EpisodeViewHolder) holder).downloadedIcon.setVisibility(View.GONE);
            }
            else if ((int) payloads.get(0) == 3) {
                ((EpisodeViewHolder)holder).purchaseCard.setVisibility(View.GONE);
                ((EpisodeViewHolder)holder).downloadIcon.setVisibility(View.VISIBLE);
                ((EpisodeViewHolder)holder).scriptIcon.setVisibility(View.VISIBLE);
                ((EpisodeViewHolder)holder).lockIcon.setVisibility(View.GONE);
                ((EpisodeViewHolder)holder).playIcon.setVisibility(View.VISIBLE);
            }
            else if ((int) payloads.get(0) == 4) {
                // Payload 4 restyles the row as playing and payload 5 as normal, both sent by
                // updatePlayingPosition.
                bindPlayingState((EpisodeViewHolder)holder, position);
            }
            else if ((int) payloads.get(0) == 5) {
                bindNormalState((EpisodeViewHolder)holder, position);
            }
        }
        else if (holder instanceof LoadingViewHolder) {
            // When the host cannot load more, the footer shows its progress bar with the
            // not-finished text.
            if (!this.host.canLoadMore) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadingViewHolder.messageText.setText(R.string.app_rv_not_end);
            }
            else {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setVisibility(View.GONE);
                // The end-of-list checks run only when this footer sits past the last episode,
                // which getItemViewType makes true for every footer.
                if (position >= this.episodes.size()) {
                    if (!TextUtils.isEmpty(this.channel.getChapters())) {
                        // Chaptered channels: the footer reads no more when the pages up to and
                        // including the selected one cover all chapters. Page size 20 with 40
                        // chapters: page 1 gives 40 - 2*20 = 0, so no more; page 0 gives 40 - 20 =
                        // 20, so loading.
                        if ((this.host.rangeAdapter.getSelectedPosition() + 1) * this.host.pageSize + this.host.pageSize >= this.channel.getTotalChapters() &&
                                this.channel.getTotalChapters() - (this.host.rangeAdapter.getSelectedPosition() + 1) * this.host.pageSize <= 0) {
                            loadingViewHolder.messageText.setText(R.string.app_rv_no_more);
                        } else {
                            loadingViewHolder.messageText.setText(R.string.app_rv_loading);
                        }
                    } else {
                        // Other channels: the list has ended when the last loaded episode's order
                        // is either the total episode count (ascending order) or "1" (descending
                        // order). Otherwise the message is not changed here.
                        if (this.episodes.get(position - 1).getEpisodeOrder().equals(String.valueOf(this.channel.getEpisodes().size())) ||
                                this.episodes.get(position - 1).getEpisodeOrder().equals("1")) {
                            loadingViewHolder.messageText.setText(R.string.app_rv_no_more);
                        }
                    }
                } else {
                    loadingViewHolder.messageText.setText(R.string.app_rv_loading);
                }
            }
        }
    }

    /**
     * The purchase badge starts a single-episode purchase through onBadgeClick.
     */
    private void bindBadgeClick(EpisodeViewHolder holder, int position) {
        holder.purchaseCard.setOnClickListener(v -> onBadgeClick(holder, position, v));
    }

    /**
     * Tapping anywhere else on the row plays the episode or toggles a chapter, through
     * onItemClick.
     */
    private void bindItemClick(EpisodeViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> onItemClick(position, holder, v));
    }

    /**
     * The downloaded icon deletes the local copy.
     */
    private void bindStateClick(EpisodeViewHolder holder, int position) {
        holder.downloadedIcon.setOnClickListener(v -> onDeleteClick(position, v));
    }

    /**
     * The loading animation doubles as a cancel button for a download in progress.
     */
    private void bindPlayClick(EpisodeViewHolder holder, int position) {
        holder.loadingAnim.setOnClickListener(v -> onPlayClick(position, v));
    }

    /**
     * The download button starts a download through onLockClick.
     */
    private void bindLockClick(EpisodeViewHolder holder, int position) {
        holder.downloadIcon.setOnClickListener(v -> onLockClick(position, holder, v));
    }

    /**
     * The script icon opens the episode's text view through onEpisodeClick.
     */
    private void bindEpisodeClick(EpisodeViewHolder holder, int position) {
        holder.scriptIcon.setOnClickListener(v -> onEpisodeClick(position, v));
    }

    /**
     * Normal styling: theme 0 uses the dark row colors and the dark-mode play icon, and theme 1
     * uses the light ones. Other theme values keep the row's earlier colors. updateItemState then
     * sets the controls.
     */
    private void bindNormalState(EpisodeViewHolder holder, int position) {
        if (ThemeUtils.getTheme() == 0) {
            if (this.episodes.get(position).isChapter()) {
                holder.rootLayout.setBackgroundColor(this.rootView.getContext().getResources().getColor(R.color.darkGray2, null));
            }
            else {
                holder.rootLayout.setBackgroundColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
            }
            if (this.episodes.get(position).isOwnAudio()) {
                ImageViewCompat.setImageTintList(holder.audioIcon, ColorStateList.valueOf(ContextCompat.getColor(this.rootView.getContext(), R.color.colorBlueGray)));
                holder.audioIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.audioIcon.setVisibility(View.GONE);
            }
            holder.downloadedIcon.setImageResource(R.drawable.ic_play_darkmode);
        }
        else if (ThemeUtils.getTheme() == 1) {
            if (this.episodes.get(position).isChapter()) {
                holder.rootLayout.setBackgroundColor(this.rootView.getContext().getResources().getColor(R.color.lightGray2, null));
            }
            else {
                holder.rootLayout.setBackgroundColor(this.rootView.getContext().getResources().getColor(android.R.color.transparent, null));
            }
            if (this.episodes.get(position).isOwnAudio()) {
                ImageViewCompat.setImageTintList(holder.audioIcon, ColorStateList.valueOf(ContextCompat.getColor(this.rootView.getContext(), R.color.lightGray2)));
                holder.audioIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.audioIcon.setVisibility(View.GONE);
            }
            holder.downloadedIcon.setImageResource(R.drawable.ic_play_lightmode);
        }

        // Script and download icons use the theme's subtitle color here, while playing rows use
        // the cached icon tint.
        TypedValue iconColorValue = new TypedValue();
        this.rootView.getContext().getTheme().resolveAttribute(R.attr.subtitle, iconColorValue, true);
        holder.scriptIcon.setColorFilter(iconColorValue.data);
        holder.downloadIcon.setColorFilter(iconColorValue.data);
        // Listened episodes get the primary title color and unlistened ones the subtitle color.
        this.applyTextColors(this.episodes.get(position).isListened(), holder);
        holder.playingAnim.setVisibility(View.GONE);
        holder.playingAnim.clearAnimation();
        holder.playIcon.setVisibility(View.VISIBLE);
        // A download in progress gets the non-playing loading animation so it matches the normal
        // row background.
        if (this.episodes.get(position).isDownloading()) {
            this.setLoadingAnimation(holder, false);
            updateItemState(holder, position, false, true, this.episodes.get(position).isOwnAudio());
        }
        else {
            updateItemState(holder, position, false, false, this.episodes.get(position).isOwnAudio());
        }
    }

    /**
     * Playing styling uses the colors cached in onCreateViewHolder, replaces the play and lock
     * icons with the animated indicator, and uses the play icon and tint of the opposite theme
     * from bindNormalState, set against the highlighted background.
     */
    private void bindPlayingState(EpisodeViewHolder holder, int position) {
        holder.rootLayout.setBackgroundColor(this.backgroundValue.data);
        holder.titleText.setTextColor(this.titleValue.data);
        holder.durationText.setTextColor(this.subtitleValue.data);
        holder.dateText.setTextColor(this.subtitleValue.data);
        holder.playIcon.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);
        holder.playingAnim.setVisibility(View.VISIBLE);
        this.setPlayAnimation(holder);
        if (ThemeUtils.getTheme() == 0) {
            holder.downloadedIcon.setImageResource(R.drawable.ic_play_lightmode);
            ImageViewCompat.setImageTintList(holder.audioIcon, ColorStateList.valueOf(ContextCompat.getColor(this.rootView.getContext(), R.color.light_green)));
        }
        else if (ThemeUtils.getTheme() == 1) {
            holder.downloadedIcon.setImageResource(R.drawable.ic_play_darkmode);
            ImageViewCompat.setImageTintList(holder.audioIcon, ColorStateList.valueOf(ContextCompat.getColor(this.rootView.getContext(), R.color.colorBlueGray)));
        }
        holder.scriptIcon.setColorFilter(this.iconTintValue.data);
        holder.downloadIcon.setColorFilter(this.iconTintValue.data);
        // The indicator moves only while the player is actually playing, and stays paused on this
        // row otherwise.
        if (isPlayerActive()) {
            holder.playingAnim.playAnimation();
        }
        else {
            holder.playingAnim.pauseAnimation();
        }

        // When not downloading, the loading animation is cleared so a recycled view does not keep
        // an earlier one.
        if (this.episodes.get(position).isDownloading()) {
            this.setLoadingAnimation(holder, true);
            updateItemState(holder, position, true, true, this.episodes.get(position).isOwnAudio());
        } else {
            holder.loadingAnim.clearAnimation();
            updateItemState(holder, position, true, false, this.episodes.get(position).isOwnAudio());
        }
    }

    private void bindArrowClick(EpisodeViewHolder holder, int position) {
        holder.arrowIcon.setOnClickListener(v -> {
            onArrowClick(holder, position, v);
        });
    }

    /**
     * The arrow's new rotation comes from the old state: 0 after collapsing and 180 after
     * expanding. The header's flag is then flipped and copied to its chapter's following rows.
     */
    private void onArrowClick(EpisodeViewHolder holder, int position, View v) {
        holder.arrowIcon.setRotation(episodes.get(position).isExpanded() ? 0 : 180);
        boolean isExpanded = !this.episodes.get(position).isExpanded();
        this.episodes.get(position).setExpanded(isExpanded);
        this.setGroupExpanded(isExpanded, position);
    }

    /**
     * Starting a download needs Available or WeakSignalStrength. A rental channel the user has not
     * rented shows the rent-open status dialog and downloads nothing.
     */
    private void onLockClick(int i, EpisodeViewHolder holder, View v) {
        if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            if (channel.getRentalProperty() != null && !CacheManagerKt.isChannelRented(String.valueOf(channelId))) {
                StatusDialog.newInstance(8, R.mipmap.status_fail, v.getContext().getString(R.string.dialog_message_rent_open), false, true).show(host.getChildFragmentManager(), "dialog");
            } else {
                // The downloading flag is set before the enqueue so that a rebind during the
                // download keeps the loading animation. The animation variant follows whether this
                // episode is currently playing.
                this.episodes.get(i).setDownloading(true);
                holder.downloadIcon.setVisibility(View.GONE);
                this.setLoadingAnimation(holder, this.isEpisodePlaying(String.valueOf(episodes.get(i).getId())) && isPlayerActive());
                holder.loadingAnim.playAnimation();
                holder.loadingAnim.setVisibility(View.VISIBLE);
                this.startDownload(i);
            }
        }
        else {
            ((MainActivity)v.getContext()).showNetworkUnavailableDialog();
        }
    }

    /**
     * Cancel clears the flag, asks the activity to cancel the download, removes any partial files
     * off the main thread, and sends payload 2 to restore the download button.
     */
    private void onPlayClick(int position, View v) {
        this.episodes.get(position).setDownloading(false);
        ((MainActivity)v.getContext()).cancelDownloads(this.episodes.get(position).getId(), false);
        this.deleteEpisodeFilesAsync(this.episodes.get(position).getId());
        notifyItemChanged(position, 2);
    }

    /**
     * Deleting a finished download clears its flag right away so rebinds show the download button.
     * The file work runs on a separate thread.
     */
    private void onDeleteClick(int position, View v) {
        this.deleteEpisodeFilesAsync(episodes.get(position).getId());
        episodes.get(position).setDownload(false);
        notifyItemChanged(position, 2);
    }

    /**
     * Runs on a worker thread from deleteEpisodeFilesAsync. It removes the episode's record, drops
     * the channel from the download-channel records once it has no downloads left, deletes the
     * episode folder's files, then sends message 1 to the host's UI handler.
     */
    private void deleteEpisodeFiles(int episodeId) {
        Message msg = new Message();
        msg.what = 1;
        this.downloader = new EpisodeStore(this.rootView.getContext());
        if (downloader.hasEpisodeRecord(sourceCode, episodeId)) {
            downloader.deleteEpisode(sourceCode, episodeId);
        }
        // Checked after the delete, so removing the channel's last episode also clears the channel
        // entry.
        if (!downloader.hasChannelDownloads(sourceCode, channelId)) {
            borrowStore.removeDownloadChannel(channelId, sourceCode);
        }
        // Deletion goes one level deep: each direct child is deleted and then the folder. A child
        // that is itself a non-empty folder is not deleted, so the folder stays.
        File folder = CachePaths.getEpisodeDir(this.sourceCode, true, String.valueOf(episodeId));
        if (folder.isDirectory()) {
            String[] children = folder.list();
            if (children != null) {
                for (String child : children) {
                    new File(folder, child).delete();
                }
            }
        }
        if (folder.exists()) {
            folder.delete();
        }
        // The host's handler receives what = 1 once the file work is done, so that the UI can
        // update on its own thread.
        host.uiHandler.sendMessage(msg);
    }

    /**
     * Logs a click event first, with category and section chosen by source code: "2B" for the
     * library, "2P" for subscriptions, anything else for the store. The episode title goes into
     * the audio slot or the video slot depending on the episode's media type.
     */
    private void onEpisodeClick(int index, View v) {
        AnalyticsTracker.INSTANCE.logCategoryCourse(
                sourceCode.contains("2B") ? GaDefaultEvent.DefaultEventCategory.CourseEventBy2B :
                sourceCode.contains("2P") ? GaDefaultEvent.DefaultEventCategory.CourseEventBySubscribe :
                        GaDefaultEvent.DefaultEventCategory.CourseEvent,
                new GaEvent(GaEvent.EventName.ClickItem, sourceCode.contains("2B") ? JinFMApplication.getClientName() : null,
                        sourceCode.contains("2P") ? JinFMApplication.getAreaName() : null,
                        "\u6587\u7a3f"),
                new GaCat(sourceCode.contains("2B") ? GaCat.AppSection.AppLibrary :
                        sourceCode.contains("2P") ? GaCat.AppSection.AppSubscribe : GaCat.AppSection.AppStore,
                        new GaCat.Event.CustomEvent(channel.getCategoryId() != null ? String.valueOf(channel.getCategoryId()) : "",
                                channel.getCategoryTitle() != null ? channel.getCategoryTitle() : ""), ""),
                new GaCourse(GroupingType.getGroupingName(channel.getGrouping()), "",
                        String.valueOf(channelId), channel.getTitle(), channel.getAuthor() != null ? channel.getAuthor().getTitle() : "",
                        MediaType2.from(episodes.get(index).getFormat()) == MediaType2.EPISODE ? episodes.get(index).getTitle() : null,
                        MediaType2.from(episodes.get(index).getFormat()) == MediaType2.VIDEO ? episodes.get(index).getTitle() : null),
                sourceCode);
        // Read as (neither "2B" nor "2P") or hasAccess or a free episode. Store-sourced channels
        // always pass this check, and the rental check still applies after it.
        if (!sourceCode.contains("2B") && !sourceCode.contains("2P") || hasAccess || episodes.get(index).isFree()) {
            if (channel.getRentalProperty() != null && !CacheManagerKt.isChannelRented(String.valueOf(channelId))) {
                StatusDialog.newInstance(8, R.mipmap.status_fail, rootView.getContext().getString(R.string.dialog_message_rent_open), false, true).show(host.getChildFragmentManager(), "dialog");
            }
            else {
                ((MainActivity)rootView.getContext()).showArticle(channel, episodes.get(index), 3002, true);
            }
        }
        else {
            this.showLoginRequiredDialog(episodes.get(index).isOwnAudio());
        }
    }

    /**
     * Returns the last product of the given kind in list order, because the loop does not stop at
     * a match. Returns null when the channel has no product list or no match. For products
     * [EPISODE a, RENT, EPISODE b] asking for EPISODE returns b.
     */
    public Product findProduct(ContentType contentType) {
        Product product = null;
        if (this.channel.getProducts() != null) {
            for (int i = 0; i < this.channel.getProducts().size(); i++) {
                if (this.channel.getProducts().get(i).getProductKind() == contentType) {
                    product = this.channel.getProducts().get(i);
                }
            }
        }
        return product;
    }

    /**
     * The footer row is added only when the channel's full episode count exceeds one page. For
     * example, 25 episodes with pageSize 20 and 20 loaded gives 21 items.
     */
    @Override
    public int getItemCount() {
        if (this.episodes == null) {
            return 0;
        }
        if (this.channel.getEpisodes().size() > this.host.pageSize) {
            return this.episodes.size() + 1;
        }
        else {
            return this.episodes.size();
        }
    }

    /**
     * Purchase flow gates in order: signed-in user, otherwise the member page; sales region,
     * otherwise the not-playable dialog; the auto-deduction setting; the point balance; and no
     * request already running for this row.
     */
    private void onBadgeClick(EpisodeViewHolder holder, int i, View view) {
        if (JinFMApplication.getCurrentUser() != null) {
            if (channel.isInSalesRegion()) {
                Product episodeProduct = this.findProduct(ContentType.EPISODE);
                // When the stored setting is true, the purchase alert is shown first and its OK
                // sets the setting to false, so the next tap buys directly.
                if (!new SettingsStore(rootView.getContext()).isAutoDeduction()) {
                    // A balance of zero or less opens the point purchase dialog instead of trying
                    // to buy.
                    if (JinFMApplication.getCurrentUser().getPoints() <= 0) {
                        PointPurchaseDialog dialog = PointPurchaseDialog.newInstance(this.channel.getTitle(), episodeProduct.getPoints(), 1001);
                        dialog.setCallback(() -> AnalyticsTracker.INSTANCE.setScreen("\u4ea4\u6613/\u52a0\u503c\u9ede\u6578"));
                        dialog.show(host.getParentFragmentManager(), this.host.getClass().getSimpleName());
                    }
                    else {
                        // The visible purchase spinner marks a request already running for this
                        // row, so repeated taps start no second purchase.
                        if (holder.purchaseProgress.getVisibility() == View.GONE) {
                            // The listener is installed on the app's shared data store just before
                            // appendEpisode, and its callbacks drive the spinner, the dialogs and
                            // the list refresh for this purchase.
                            JinFMApplication.getDataStore().setListener(new EpisodeCache.EpisodeListener() {
                                @Override
                                public void onLimitReached(boolean isPromotion) {
                                    if (isPromotion) {
                                        PointPurchaseDialog dialog = PointPurchaseDialog.newInstance(channel.getTitle(), episodeProduct.getPoints(), 1000);
                                        dialog.setCallback(() -> AnalyticsTracker.INSTANCE.setScreen("\u4ea4\u6613/\u52a0\u503c\u9ede\u6578"));
                                        dialog.show(host.getParentFragmentManager(), host.getClass().getSimpleName());
                                    }
                                    else {
                                        buildTitleDialog();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    // Starting the request replaces the price with the spinner. A
                                    // later full bind through updateItemState shows the price
                                    // again and hides the spinner.
                                    JinFMApplication.getDataStore().requestEpisodes(episodeProduct.getId(), channelId);
                                    holder.priceText.setVisibility(View.GONE);
                                    holder.purchaseProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onEmpty() {
                                    StatusDialog.newInstance(8, rootView.getContext().getString(R.string.login_server_error), true).show(host.getChildFragmentManager(), "dialog");
                                }

                                @Override
                                public void onLoaded(int status, ArrayList episodeList) {
                                    // For status 7000, each returned id that matches a loaded
                                    // episode marks it owned here and in the player controller. A
                                    // redeem event is then logged with the product's points.
                                    if (status == 7000) {
                                        if (episodeList != null) {
                                            for (int j = 0; j < episodeList.size(); j++) {
                                                for (int k = 0; k < episodes.size(); k++) {
                                                    if (episodeList.get(j).equals(episodes.get(k).getId())) {
                                                        episodes.get(k).setOwnProperty(true);
                                                        ((MainActivity)rootView.getContext()).getPlayerController().updateEpisodeFlag(k, true);
                                                    }
                                                }
                                            }
                                            // When the stored owned count equals all episodes
                                            // minus free and non-audio ones, every paid episode is
                                            // owned and the parent ChannelFragment reloads the
                                            // channel. Otherwise only this list is refreshed.
                                            if (CacheManagerKt.getEpisodeCount(null, channel.getId()) == channel.getEpisodes().size() -
                                                    channel.getFreeEpisodeCount() - channel.getNonAudioEpisodeCount()) {
                                                if (host.getParentFragment() != null) {
                                                    ((ChannelFragment)host.getParentFragment()).loadChannel();
                                                }
                                            }
                                            else {
                                                notifyDataSetChanged();
                                            }
                                        }
                                        AnalyticsTracker.INSTANCE.logCourseItem(GaDefaultEvent.DefaultEventCategory.RedeemEvent,
                                                new GaEvent(GaEvent.EventName.Redeem, null, null, null, null, null, "single"),
                                                new GaCat(GaCat.AppSection.AppOther, GaCat.Event.ChannelPurchaseEvent.INSTANCE),
                                                new GaCourse(GroupingType.getGroupingName(channel.getGrouping()), "", String.valueOf(channelId), channel.getTitle(), channel.getAuthor() != null ? channel.getAuthor().getTitle() : ""),
                                                new GaItem(null, "App", null, null, null,
                                                        null, String.valueOf(channelId), channel.getTitle(),
                                                        channel.getAuthor() != null ? channel.getAuthor().getTitle() : "",
                                                        channel.getCategoryTitle(), "", GroupingType.getGroupingName(channel.getGrouping()),
                                                        null, null, episodeProduct.getPoints(), episodeProduct.getPoints(), 1), "2C");
                                    }
                                    else if (status == 7101) {
                                        // Status 7101 reloads the channel, updates the player with
                                        // index -1, and shows the lack-of-points notice. Any other
                                        // status shows a network error and refreshes the rows.
                                        if (host.getParentFragment() != null) {
                                            ((ChannelFragment)host.getParentFragment()).loadChannel();
                                        }
                                        ((MainActivity)rootView.getContext()).getPlayerController().updateEpisodeFlag(-1, true);
                                        showNoticeDialog();
                                    }
                                    else {
                                        StatusDialog.newInstance(8, rootView.getContext().getString(R.string.network_error), true).show(host.getChildFragmentManager(), "dialog");
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    // A refresh is skipped once the host fragment is no longer
                                    // added. Otherwise it puts the price back in place of the
                                    // spinner.
                                    if (!host.isAdded()) {
                                        return;
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                            // Starts the purchase for this episode with the EPISODE product's
                            // points. This assumes findProduct returned a product, which the badge
                            // only shows when one exists.
                            JinFMApplication.getDataStore().appendEpisode(channelId, episodes.get(i).getId(), episodeProduct.getPoints());
                        }
                    }
                }
                else {
                    showPurchaseRequiredDialog();
                }
            }
            else {
                showNotPlayableDialog();
            }
        }
        else {
            ((MainActivity)rootView.getContext()).openMemberPage(false, "JINFM_MAIN_PAGE");
        }
    }

    /**
     * The notice dialog picks the dark style for theme 0 and the light style for any other value.
     * Its OK button only closes it.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_lack_of_points));
        builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_ok), (dialogInterface, i) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> tintNoticeButton(alertDialog, dialogInterface));
        alertDialog.show();
    }

    /**
     * Shown by onLimitReached when the limit is not a promotion. Its button is tinted the same way
     * as the notice dialog's.
     */
    private void buildTitleDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        builder.setTitle(this.rootView.getContext().getString(R.string.dialog_title_unable_play));
        builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_unable_play));
        builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_ok), (dialogInterface, i) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> tintTitleButton(alertDialog, dialogInterface));
        alertDialog.show();
    }

    /**
     * Theme 0 uses the rust button color and any other value gray. Some of the tint methods below
     * check only 1 for gray, so with other theme values those buttons keep their default color.
     */
    private void tintNoticeButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    private void tintSubscribeButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    private void tintTitleButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    private void tintMessageButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    private void tintPurchaseButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    /**
     * The purchase alert's OK stores false, so onBadgeClick skips this alert on later taps.
     */
    private void saveNoPrompt(DialogInterface dialogInterface, int i) {
        new SettingsStore(this.rootView.getContext()).setAutoDeduction(false);
    }

    /**
     * Unlike most dialogs here, this one checks theme 1 for the light style, so only theme 1 gets
     * it.
     */
    private void showPurchaseRequiredDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        builder.setTitle(this.rootView.getContext().getString(R.string.dialog_title_purchase_alert));
        builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_purchase_alert));
        builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_ok), (dialogInterface, i) -> this.saveNoPrompt(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> tintPurchaseButton(alertDialog, dialogInterface));
        alertDialog.show();
    }

    /**
     * Shown when a row is tapped without a source code. The message includes the current user's
     * uid after "001-", so a signed-in user is required.
     */
    private void showInvalidChannelDialog(String itemTitle) {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_invalid_channel, "001-" + JinFMApplication.getCurrentUser().getUid()));
        builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_i_know), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> tintSubscribeButton(alertDialog, dialogInterface));
        alertDialog.show();
    }

    private void showNotPlayableDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_channel_not_playable));
        builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_i_know), (dialogInterface, i) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> tintMessageButton(alertDialog, dialogInterface));
        alertDialog.show();
    }

    /**
     * Confirming the rental plays the episode and marks the purchase done through onRentConfirmed.
     * Cancel only closes the dialog.
     */
    private void showRentDialog(int episodeId, int actualPosition, int index) {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        builder.setTitle(this.rootView.getContext().getString(R.string.dialog_title_rent));

        Product rentProduct = findProduct(ContentType.RENT);
        if (rentProduct != null) {
            // The rental viewing limit is divided by 60 with integer division, so 5400 shows 90
            // and 59 shows 0. Without a RENT product the message shows 0.
            builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_rent, rentProduct.getRentalViewingLimited() / 60));
        }
        else {
            builder.setMessage(this.rootView.getContext().getString(R.string.dialog_message_rent, 0));
        }
        builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_rent), (dialogInterface, i) -> onRentConfirmed(episodeId, index, dialogInterface, i));
        builder.setNegativeButton(this.rootView.getContext().getString(R.string.dialog_button_cancel), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> tintRentButtons(alertDialog, dialogInterface));
        alertDialog.show();
    }

    private void tintRentButtons(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    /**
     * Playing passes false as the third argument, then moves the playing highlight and refreshes
     * all rows so the new rental state is drawn.
     */
    private void onRentConfirmed(int episodeId, int position, DialogInterface dialogInterface, int i) {
        ((MainActivity)this.rootView.getContext()).getPlayerController().playEpisode(String.valueOf(this.channelId),
                String.valueOf(episodeId), false, this.sourceCode);

        updatePlayingPosition(position);

        // The ChannelFragment is found as the parent of the first fragment in the host's parent
        // fragment manager. If that is not a ChannelFragment, the purchase mark is skipped.
        Fragment parentFragment = ((Fragment) host.getParentFragmentManager().getFragments().get(0)).getParentFragment();

        if (parentFragment instanceof ChannelFragment) {
            ((ChannelFragment)parentFragment).markPurchaseCompleted();
        }

        notifyDataSetChanged();
    }

    /**
     * Resets the old row with payload 5 and styles the new one with payload 4 before saving the
     * new position. When both are the same row, both payloads are queued for it.
     */
    private void updatePlayingPosition(int newPosition) {
        notifyItemChanged(playingPosition, 5);
        notifyItemChanged(newPosition, 4);
        playingPosition = newPosition;
    }

    /**
     * Own-audio episodes get a title asking for membership when the source has "2B", or the
     * account-link title otherwise. Other episodes get the login-error title.
     */
    private void showLoginRequiredDialog(boolean isOwnAudio) {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 1) {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.LightAlertDialog);
        }
        else {
            builder = new AlertDialog.Builder(this.rootView.getContext(), R.style.AlertDialog);
        }
        if (isOwnAudio) {
            if (this.sourceCode.contains("2B")) {
                builder.setTitle(this.rootView.getContext().getString(R.string.dialog_ask_member));
            }
            else {
                builder.setTitle(this.rootView.getContext().getString(R.string.dialog_open_account_link));
            }
            builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_ok), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(dialogInterface -> tintConfirmButton(alertDialog, dialogInterface));
            alertDialog.show();
        }
        else {
            builder.setTitle(this.rootView.getContext().getString(R.string.dialog_message_login_error));
            builder.setPositiveButton(this.rootView.getContext().getString(R.string.dialog_button_ok), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(dialogInterface -> tintAlertButton(alertDialog, dialogInterface));
            alertDialog.show();
        }
    }

    private void tintConfirmButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    private void tintAlertButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.rust, null));
        }
        else if (ThemeUtils.getTheme() == 1) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
        }
    }

    /**
     * Returns false unless the row context is MainActivity. Otherwise the player controller
     * compares the episode id given as a string.
     */
    private boolean isEpisodePlaying(String episodeId) {
        if (this.rootView.getContext() instanceof MainActivity) {
            return ((MainActivity)this.rootView.getContext()).getPlayerController().isCurrentEpisode(episodeId);
        }
        return false;
    }

    /**
     * Same MainActivity check, reporting whether the player is playing right now.
     */
    private boolean isPlayerActive() {
        if (this.rootView.getContext() instanceof MainActivity) {
            return ((MainActivity)this.rootView.getContext()).getPlayerController().isPlaying();
        }
        return false;
    }

    /**
     * Queues the episode with the activity's downloader, then asks the host to refresh its
     * download counts.
     */
    private void startDownload(int position) {
        ((MainActivity)this.rootView.getContext()).enqueueDownload(this.channelId, this.episodes.get(position));
        this.host.updateDownloadCounts(false);
    }

    /**
     * Rows not playing use the light loading circle on theme 0 and the dark one on theme 1, and
     * playing rows use the opposite. Other theme values keep the earlier animation.
     */
    private void setLoadingAnimation(EpisodeViewHolder holder, boolean isPlaying) {
        if (isPlaying) {
            if (ThemeUtils.getTheme() == 0) {
                holder.loadingAnim.setAnimation("loading_circle_dark.json");
            }
            else if (ThemeUtils.getTheme() == 1) {
                holder.loadingAnim.setAnimation("loading_circle_light.json");
            }
        }
        else {
            if (ThemeUtils.getTheme() == 0) {
                holder.loadingAnim.setAnimation("loading_circle_light.json");
            }
            else if (ThemeUtils.getTheme() == 1) {
                holder.loadingAnim.setAnimation("loading_circle_dark.json");
            }
        }
    }

    /**
     * Theme 0 uses the dark play animation and theme 1 the light one.
     */
    private void setPlayAnimation(RecyclerView.ViewHolder holder) {
        if (ThemeUtils.getTheme() == 0) {
            ((EpisodeViewHolder)holder).playingAnim.setAnimation("play_dark.json");
        }
        else if (ThemeUtils.getTheme() == 1) {
            ((EpisodeViewHolder)holder).playingAnim.setAnimation("play_light.json");
        }
    }

    // Shows lock, play, download and purchase controls depending on ownership, access and download state.
    private void updateItemState(RecyclerView.ViewHolder viewHolder, int position, boolean isPlaying, boolean isDownloading, boolean isOwnAudio) {
        EpisodeViewHolder holder = (EpisodeViewHolder) viewHolder;
        // Rows without their own audio skip every branch and are disabled at the end. Own-audio
        // rows split on access, free status and source before the download controls are chosen.
        if (isOwnAudio) {
            // No access and no trial. Free episodes skip to the unlocked block further down, and
            // paid ones are handled here.
            if (!hasAccess && !channel.isTrial()) {
                if (!episodes.get(position).isFree()) {
                    if (!sourceCode.contains("2B") && !sourceCode.contains("2P")) {
                        // Store-sourced channels sold only as a pack with a single product lock
                        // each paid episode, but still allow an already downloaded copy to be
                        // opened.
                        if (Boolean.TRUE.equals(channel.isHasPackSalesItem()) && channel.getProducts().size() == 1) {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                            holder.playIcon.setVisibility(View.INVISIBLE);
                            holder.loadingAnim.setVisibility(View.GONE);
                            holder.purchaseCard.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            // The title's enabled state marks a downloaded copy. onItemClick reads
                            // it back to decide whether offline play is possible.
                            if (episodes.get(position).isDownload()) {
                                holder.titleText.setEnabled(true);
                                if (episodes.get(position).getHasEpisodeScript()) {
                                    holder.scriptIcon.setVisibility(View.VISIBLE);
                                    holder.downloadIcon.setEnabled(true);
                                }
                                else {
                                    holder.scriptIcon.setVisibility(View.GONE);
                                    holder.downloadIcon.setEnabled(false);
                                }
                                holder.downloadIcon.setEnabled(true);
                                holder.downloadedIcon.setVisibility(View.VISIBLE);
                            }
                            else {
                                holder.titleText.setEnabled(false);
                                holder.scriptIcon.setVisibility(View.GONE);
                                holder.downloadIcon.setEnabled(false);
                                holder.downloadedIcon.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // A paid episode that is not owned, in a channel without rental, is
                        // locked. The purchase badge appears only when single episodes can be
                        // bought and an EPISODE product exists.
                        if (!episodes.get(position).isOwnProperty() && channel.getRentalProperty() == null) {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                            holder.playIcon.setVisibility(View.INVISIBLE);
                            holder.loadingAnim.setVisibility(View.GONE);
                            holder.titleText.setEnabled(false);
                            holder.scriptIcon.setVisibility(View.GONE);
                            holder.downloadIcon.setEnabled(false);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.GONE);
                            if (channel.isEpisodePurchasable() && findProduct(ContentType.EPISODE) != null) {
                                holder.purchaseCard.setVisibility(View.VISIBLE);
                                TypedValue textColor = new TypedValue();
                                this.rootView.getContext().getTheme().resolveAttribute(2130969015, textColor, true);
                                Drawable priceIcon = holder.priceText.getCompoundDrawablesRelative()[0];
                                // Outside the sales region the badge stays visible but is disabled
                                // and grayed. Inside it, the badge is enabled and its background,
                                // price color and icon tint follow the theme.
                                if (channel.isInSalesRegion()) {
                                    holder.purchaseCard.setEnabled(true);
                                    if (ThemeUtils.getTheme() == 0) {
                                        holder.purchaseCard.setCardBackgroundColor(this.rootView.getContext().getColor(R.color.purchase_card_bg_light));
                                    }
                                    else {
                                        holder.purchaseCard.setCardBackgroundColor(this.rootView.getContext().getColor(R.color.purchase_card_bg_dark));
                                    }
                                    holder.priceText.setTextColor(textColor.data);
                                    if (ThemeUtils.getTheme() == 0) {
                                        priceIcon.setTint(this.rootView.getContext().getResources().getColor(R.color.rust, null));
                                    }
                                    else {
                                        priceIcon.setTint(this.rootView.getContext().getResources().getColor(R.color.gray, null));
                                    }
                                }
                                else {
                                    holder.purchaseCard.setEnabled(false);
                                    holder.purchaseCard.setCardBackgroundColor(this.rootView.getContext().getColor(R.color.purchase_card_bg_disabled));
                                    holder.priceText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.gray, null));
                                    priceIcon.setTint(this.rootView.getContext().getResources().getColor(R.color.gray, null));
                                }
                                holder.priceText.setVisibility(View.VISIBLE);
                                holder.purchaseProgress.setVisibility(View.GONE);
                            }
                            else {
                                holder.purchaseCard.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // Owned episodes, or any episode of a rental channel, reach this point.
                        // They play like unlocked rows, with the script icon and the download
                        // controls.
                        holder.lockIcon.setVisibility(View.INVISIBLE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.loadingAnim.setVisibility(View.GONE);
                        holder.purchaseCard.setVisibility(View.GONE);
                        if (episodes.get(position).getHasEpisodeScript()) {
                            holder.scriptIcon.setVisibility(View.VISIBLE);
                            holder.downloadIcon.setEnabled(true);
                        }
                        else {
                            holder.scriptIcon.setVisibility(View.GONE);
                            holder.downloadIcon.setEnabled(false);
                        }
                        holder.downloadIcon.setEnabled(true);
                        // A downloaded copy shows the downloaded icon and needs no download
                        // button.
                        if (episodes.get(position).isDownload()) {
                            holder.titleText.setEnabled(true);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.VISIBLE);
                            return;
                        }
                        holder.titleText.setEnabled(false);
                        holder.downloadedIcon.setVisibility(View.GONE);
                        // With no signal, the download button is removed and the loading animation
                        // is made invisible, so nothing can start a download.
                        if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.loadingAnim.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // An active download shows the running loading animation in place of the
                        // button.
                        if (isDownloading) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.loadingAnim.setVisibility(View.VISIBLE);
                            holder.loadingAnim.playAnimation();
                            return;
                        }
                        // Only episodes whose format equals the EPISODE media type value get a
                        // download button.
                        if (episodes.get(position).getFormat() == MediaType2.EPISODE.getValue()) {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.downloadIcon.setVisibility(View.GONE);
                        }
                        holder.loadingAnim.setVisibility(View.GONE);
                        return;
                    }
                    // Paid episodes from "2B" or "2P" sources are locked here, and a downloaded
                    // copy stays openable.
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.INVISIBLE);
                    holder.loadingAnim.setVisibility(View.GONE);
                    holder.purchaseCard.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    if (episodes.get(position).isDownload()) {
                        holder.titleText.setEnabled(true);
                        if (episodes.get(position).getHasEpisodeScript()) {
                            holder.scriptIcon.setVisibility(View.VISIBLE);
                            holder.downloadIcon.setEnabled(true);
                        }
                        else {
                            holder.scriptIcon.setVisibility(View.GONE);
                            holder.downloadIcon.setEnabled(false);
                        }
                        holder.downloadIcon.setEnabled(true);
                        holder.downloadedIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.titleText.setEnabled(false);
                        holder.scriptIcon.setVisibility(View.GONE);
                        holder.downloadIcon.setEnabled(false);
                        holder.downloadedIcon.setVisibility(View.GONE);
                    }
                    return;
                }
                // Free episodes without access are unlocked. The play icon is hidden while this
                // row is playing, and the download controls follow the same order as above:
                // downloaded, no signal, downloading, format.
                holder.lockIcon.setVisibility(View.INVISIBLE);
                holder.loadingAnim.setVisibility(View.GONE);
                holder.downloadIcon.setEnabled(true);
                if (episodes.get(position).getHasEpisodeScript()) {
                    holder.scriptIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setEnabled(true);
                }
                else {
                    holder.scriptIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setEnabled(false);
                }
                holder.purchaseCard.setVisibility(View.GONE);
                if (isPlaying) {
                    holder.playIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
                if (episodes.get(position).isDownload()) {
                    holder.titleText.setEnabled(true);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                    holder.loadingAnim.setVisibility(View.GONE);
                    return;
                }
                holder.titleText.setEnabled(false);
                holder.downloadedIcon.setVisibility(View.GONE);
                if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.loadingAnim.setVisibility(View.INVISIBLE);
                    return;
                }
                if (isDownloading) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.loadingAnim.setVisibility(View.VISIBLE);
                    holder.loadingAnim.playAnimation();
                    return;
                }
                if (episodes.get(position).getFormat() == MediaType2.EPISODE.getValue()) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                else {
                    holder.downloadIcon.setVisibility(View.GONE);
                }
                holder.loadingAnim.setVisibility(View.GONE);
                holder.loadingAnim.clearAnimation();
                return;
            }
            // With access or a trial, every own-audio episode is unlocked, using the same
            // download-control order.
            holder.downloadIcon.setEnabled(true);
            if (episodes.get(position).getHasEpisodeScript()) {
                holder.scriptIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setEnabled(true);
            }
            else {
                holder.scriptIcon.setVisibility(View.GONE);
                holder.downloadIcon.setEnabled(false);
            }
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.purchaseCard.setVisibility(View.GONE);
            if (episodes.get(position).isDownload()) {
                holder.titleText.setEnabled(true);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadedIcon.setVisibility(View.VISIBLE);
                holder.loadingAnim.setVisibility(View.GONE);
                return;
            }
            holder.titleText.setEnabled(false);
            holder.downloadedIcon.setVisibility(View.GONE);
            if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.loadingAnim.setVisibility(View.INVISIBLE);
                return;
            }
            if (isDownloading) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.loadingAnim.setVisibility(View.VISIBLE);
                holder.loadingAnim.playAnimation();
                return;
            }
            if (episodes.get(position).getFormat() == MediaType2.EPISODE.getValue()) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
            holder.loadingAnim.setVisibility(View.GONE);
            holder.loadingAnim.clearAnimation();
            return;
        }
        // No own audio: the title is disabled and every control is hidden. Chapter headers also
        // hide the lock, and episodes show it.
        holder.titleText.setEnabled(false);
        holder.playIcon.setVisibility(View.GONE);
        if (episodes.get(position).isChapter()) {
            holder.lockIcon.setVisibility(View.GONE);
        }
        else {
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        holder.downloadIcon.setVisibility(View.GONE);
        holder.downloadedIcon.setVisibility(View.INVISIBLE);
        holder.loadingAnim.setVisibility(View.INVISIBLE);
        holder.purchaseCard.setVisibility(View.GONE);
        holder.scriptIcon.setVisibility(View.GONE);
        holder.downloadIcon.setEnabled(false);
    }

    /**
     * Date and duration always use the primary color. Only the title switches between primary
     * (listened) and subtitle (not listened).
     */
    private void applyTextColors(boolean isListened, EpisodeViewHolder holder) {
        TypedValue titleColor = new TypedValue();
        TypedValue detailColor = new TypedValue();
        this.rootView.getContext().getTheme().resolveAttribute(R.attr.primary, detailColor, true);
        if (isListened) {
            this.rootView.getContext().getTheme().resolveAttribute(R.attr.primary, titleColor, true);
        }
        else {
            this.rootView.getContext().getTheme().resolveAttribute(R.attr.subtitle, titleColor, true);
        }

        holder.titleText.setTextColor(titleColor.data);
        holder.durationText.setTextColor(detailColor.data);
        holder.dateText.setTextColor(detailColor.data);
    }

    /**
     * Walks forward from the row after index while each row shares the previous row's chapter
     * index, and stops at the first change. For chapter indexes [1,1,1,2] starting at 0, rows 1
     * and 2 change. The full refresh then resizes the hidden rows.
     */
    private void setGroupExpanded(boolean isExpanded, int index) {
        for (index = index + 1; index < this.episodes.size(); index++) {
            if (this.episodes.get(index).getChapterIndex() == this.episodes.get(index - 1).getChapterIndex()) {
                this.episodes.get(index).setExpanded(isExpanded);
            }
            else {
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Decides whether a tap plays the episode, opens a rent or login dialog, or toggles a chapter,
     * based on signal, source code, access and whether a downloaded copy exists.
     */
    private void onItemClick(int position, EpisodeViewHolder holder, View v) {
        // Taps less than 2000 ms after the last accepted tap on any row are ignored. Accepted at
        // 10000, a tap at 11500 is dropped and one at 12100 is accepted.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 2000L) {
            return;
        }

        this.lastClickTime = SystemClock.elapsedRealtime();

        // An empty source code cannot be played, so the invalid-channel dialog is shown instead.
        if (TextUtils.isEmpty(this.sourceCode)) {
            this.showInvalidChannelDialog(this.channel.getTitle() + " - " + this.episodes.get(position).getTitle());
        }
        else {
            String trackingKey = this.sourceCode;
            int actualPosition = -1;
            // The episode's index in the whole channel is computed only for channels without
            // chapters and is passed on only to the rent dialog. Chaptered channels keep -1.
            if (TextUtils.isEmpty(this.channel.getChapters()) || this.channel.getChapters().equals("null")) {
                if (this.host.rangeAdapter != null) {
                    if (this.host.rangeAdapter.isReversed()) {
                        // With a reversed range, start index 40 and position 0 give 39, and
                        // position 3 gives 36. In forward order, start 40 and position 3 give 43.
                        actualPosition = this.host.rangeAdapter.getStartIndex() - position - 1;
                    }
                    else {
                        actualPosition = this.host.rangeAdapter.getStartIndex() + position;
                    }
                } else {
                    actualPosition = this.host.mapPosition(position);
                }
            }

            boolean canPlay = false;
            // Episode rows, and chapter headers that carry their own audio, go through the play
            // checks. Headers without audio toggle their chapter instead.
            if (!episodes.get(position).isChapter() || episodes.get(position).isOwnAudio()) {
                // Offline paths, for anything other than Available or WeakSignalStrength. Each one
                // needs a downloaded copy, marked by an enabled title, or it shows the
                // network-unavailable dialog.
                if (AppState.instance.getSignalState() != SignalState.Available.INSTANCE && AppState.instance.getSignalState() != SignalState.WeakSignalStrength.INSTANCE) {
                    if (trackingKey.contains("2B")) {
                        // Only this tap uses the rebuilt key; the adapter-wide sourceCode
                        // keeps the value passed to the constructor.
                        trackingKey = JinFMApplication.buildTrackingKey("");
                        // A "2B" download plays offline when any borrow record for this channel
                        // has an end time not yet past. When records are missing or empty, nothing
                        // happens here and only the free-episode path at the end can play.
                        if (holder.titleText.isEnabled()) {
                            BorrowRecords borrowed = this.borrowStore.loadBorrowRecords(this.rootView.getContext(), trackingKey);
                            if (borrowed != null && !borrowed.getBorrowRecords().isEmpty()) {
                                for (int i = 0; i < borrowed.getBorrowRecords().size(); i++) {
                                    if (borrowed.getBorrowRecords().get(i).getClientAsset().getChannelId() == this.channelId
                                            && !DateUtils.isPast(borrowed.getBorrowRecords().get(i).getClientAsset().getEndAt())) {
                                        canPlay = true;
                                        break;
                                    }
                                }
                                // The login dialog appears when no current borrow record matched
                                // or the episode is not free.
                                if (!canPlay || !this.episodes.get(position).isFree()) {
                                    this.showLoginRequiredDialog(this.episodes.get(position).isOwnAudio());
                                }
                            }
                        } else {
                            ((MainActivity)this.rootView.getContext()).showNetworkUnavailableDialog();
                        }
                    }
                    else if (trackingKey.contains("2P")) {
                        // Offline "2P": a downloaded copy plays with access or a trial. Otherwise
                        // a paid episode shows the login dialog, and a free one falls through to
                        // the free-episode path.
                        if (!holder.titleText.isEnabled()) {
                            ((MainActivity)this.rootView.getContext()).showNetworkUnavailableDialog();
                        }
                        else {
                            if (hasAccess || channel.isTrial()) {
                                canPlay = true;
                            } else {
                                canPlay = false;
                                if (!episodes.get(position).isFree()) {
                                    this.showLoginRequiredDialog(this.episodes.get(position).isOwnAudio());
                                }
                            }
                        }
                    }
                    else {
                        // For other sources offline, any downloaded copy may play.
                        if (!holder.titleText.isEnabled()) {
                            ((MainActivity)this.rootView.getContext()).showNetworkUnavailableDialog();
                        }
                        else {
                            canPlay = true;
                        }
                    }
                }
                else {
                    // Online: own audio plays with access, a trial, ownership of the episode, or a
                    // rental channel. A rental channel still has to pass the rent check below.
                    if (this.episodes.get(position).isOwnAudio() && (hasAccess || channel.isTrial() || episodes.get(position).isOwnProperty() || channel.getRentalProperty() != null)) {
                        canPlay = true;
                    }
                    else if (!this.episodes.get(position).isOwnAudio() || !this.episodes.get(position).isFree()) {
                        // A free own-audio episode without access reaches neither branch and is
                        // played by the free-episode path at the end.
                        this.showLoginRequiredDialog(this.episodes.get(position).isOwnAudio());
                    }
                }
            }
            else {
                // Toggles the chapter header like the arrow does. canPlay briefly carries the new
                // expanded state into setGroupExpanded and is then set back to false, so the tap
                // never plays.
                boolean isExpanded = episodes.get(position).isExpanded();
                if (isExpanded) {
                    episodes.get(position).setExpanded(false);
                    holder.arrowIcon.setRotation(0);
                    isExpanded = false;
                    canPlay = isExpanded;
                } else {
                    episodes.get(position).setExpanded(true);
                    holder.arrowIcon.setRotation(180);
                    isExpanded = true;
                    canPlay = isExpanded;
                }
                this.setGroupExpanded(canPlay, position);
                canPlay = false;
            }

            // For "2B" sources the tracking key is rebuilt for this tap only before the play call.
            if (canPlay) {
                if (trackingKey.contains("2B")) {
                    trackingKey = JinFMApplication.buildTrackingKey("");
                }
                // A rental channel the user has not rented asks to rent first. Otherwise the
                // episode plays with false as the third argument and gets the playing highlight.
                if (channel.getRentalProperty() != null && !CacheManagerKt.isChannelRented(String.valueOf(channelId))) {
                    showRentDialog(episodes.get(position).getId(), actualPosition, position);
                } else {
                    ((MainActivity)this.rootView.getContext()).getPlayerController().playEpisode(String.valueOf(this.channelId),
                            String.valueOf(episodes.get(position).getId()), false, trackingKey);
                    updatePlayingPosition(position);
                }
            } else if (episodes.get(position).isOwnAudio() && episodes.get(position).isFree()
                    && (holder.titleText.isEnabled() || AppState.instance.getSignalState() == SignalState.Available.INSTANCE
                    || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE)) {
                // Free own-audio episodes play here when a downloaded copy exists or the signal is
                // Available or WeakSignalStrength. Unlike the paths above, the highlight moves
                // before the play call and true is passed as the third argument.
                updatePlayingPosition(position);
                ((MainActivity)this.rootView.getContext()).getPlayerController().playEpisode(String.valueOf(this.channelId),
                        String.valueOf(episodes.get(position).getId()), true, trackingKey);
            }
        }
    }

    /**
     * Each call starts a new thread so file and database work stays off the main thread. The host
     * learns that it finished through the handler message.
     */
    public void deleteEpisodeFilesAsync(int episodeId) {
        new Thread(() -> deleteEpisodeFiles(episodeId)).start();
    }

    /**
     * Pads single-digit orders: "7" becomes "07" and "12" stays "12". An order that is not an
     * integer makes Integer.parseInt throw NumberFormatException during binding.
     */
    private String formatEpisodeNumber(int index) {
        if (Integer.parseInt(this.episodes.get(index).getEpisodeOrder()) < 10) {
            return "0" + this.episodes.get(index).getEpisodeOrder();
        }
        else {
            return this.episodes.get(index).getEpisodeOrder();
        }
    }
}
