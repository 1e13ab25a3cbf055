/*
 * Adapts a list of channels to RecyclerView rows in three setups, one per constructor: an area
 * block, a client block, or a caller-supplied list with a membership callback. The homeType code
 * decides how many rows appear, which subtitle and badges a row shows, and where a tap leads. A 2C
 * list that is not limited ends with a "more" row that opens ChannelListFragment on the same list,
 * and its favorite icons report taps to the callback. Favorite results come back as
 * ChannelUpdateResult payloads, which update both the row's icon and the Channel's favorite flag
 * without a full rebind.
 */
package home;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.views.ChannelViews;
import app.channel.views.MembershipViewModel;
import app.channel.views.ShapeType;
import app.common.BlockMode;
import app.common.DateUtils;
import app.coupon2.ChannelUpdateResult;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;

import java.util.List;
import java.util.Objects;

public class ChannelListAdapter2 extends RecyclerView.Adapter {
    /**
     * Code string tested against "2P", "2B" and "2C". It selects the row count, the subtitle
     * source, badge visibility, the tap target and whether favorite taps are wired.
     */
    private final String homeType;
    private final ShapeType coverType;
    private final List<Channel> channels;
    /**
     * Cap on shown rows; what it means depends on homeType and limited, as worked out in
     * getItemCount. Only the first constructor clamps it to zero or more.
     */
    private final int maxCount;
    /**
     * Receives favorite taps; only the third constructor assigns it, so it stays null after the
     * other two.
     */
    private MembershipViewModel callback;
    /**
     * When true, types other than 2P and 2B show exactly maxCount rows and no extra row. The first
     * constructor leaves it false.
     */
    private boolean limited;
    private BlockMode listType;
    private int blockIndex;
    private int blockType;
    /**
     * Read only by 2B row taps; only the second constructor sets it.
     */
    private Client client;
    private String channelTitle;
    /**
     * Most recent view inflated by onCreateViewHolder. onBindViewHolder borrows its Context to
     * load strings, so at least one holder must have been created before any bind.
     */
    private View inflatedView;
    /**
     * Read only by 2P row taps, for the display name and price items; only the first constructor
     * sets it.
     */
    private Area area;

    /**
     * Takes both the channels and the amount from the block at blockIndex of the area, so
     * blockIndex must be a valid index into area.getBlocks().
     */
    public ChannelListAdapter2(
            String homeType,
            BlockMode listType,
            ShapeType coverType,
            int blockType,
            int blockIndex,
            Area area
    ) {
        this.homeType = homeType;
        this.listType = listType;
        this.coverType = coverType;
        this.blockType = blockType;
        this.blockIndex = blockIndex;
        this.area = area;
        this.channels = area.getBlocks().get(blockIndex).getChannels();
        // A negative amount becomes 0. Example: amount -3 gives maxCount 0, so a type other than
        // 2P or 2B, not limited, shows every channel plus one extra row.
        this.maxCount = Math.max(area.getBlocks().get(blockIndex).getAmount(), 0);
    }

    /**
     * Client-block variant: the channel list is passed in separately, while the cap comes from the
     * client's block.
     */
    public ChannelListAdapter2(boolean limited, String homeType, ShapeType coverType, int blockIndex, Client client, List<Channel> channels) {
        this.limited = limited;
        this.homeType = homeType;
        this.coverType = coverType;
        this.client = client;
        this.channels = channels;
        // The block index is used only for this lookup and is not stored, and the amount is taken
        // as is, without clamping.
        this.maxCount = client.getBlocks().get(blockIndex).getAmount();
    }

    /**
     * Fully explicit variant used by ChannelListFragment. It is the only constructor that assigns
     * callback and channelTitle, which favorite taps and the more row read.
     */
    public ChannelListAdapter2(
            MembershipViewModel callback,
            boolean limited,
            String homeType,
            BlockMode listType,
            ShapeType coverType,
            int blockType,
            int blockIndex,
            String channelTitle,
            int maxCount,
            List<Channel> channels) {
        this.callback = callback;
        this.limited = limited;
        this.homeType = homeType;
        this.listType = listType;
        this.coverType = coverType;
        this.blockType = blockType;
        this.blockIndex = blockIndex;
        this.channelTitle = channelTitle;
        this.maxCount = maxCount;
        this.channels = channels;
    }

    /**
     * For types other than 2P and 2B, limited shows exactly maxCount rows. Otherwise a positive
     * maxCount smaller than the list gives maxCount rows plus one, and any other maxCount gives
     * the whole list plus one. Example: not limited, maxCount 5, 8 channels gives 6; maxCount 0
     * gives 9.
     */
    @Override
    public int getItemCount() {
        if (!homeType.contains("2P") && !homeType.contains("2B")) {
            return limited ? maxCount : (maxCount > 0 && maxCount < channels.size() ? maxCount + 1 : channels.size() + 1);
        } else {
            // Here maxCount above 20 caps the count at 20, or the list size if smaller; otherwise
            // the whole list is shown.
            // Example: maxCount 5 with 8 channels gives 8.
            return maxCount > 20 ? Math.min(20, channels.size()) : channels.size();
        }
    }

    /**
     * Returns 1, the more row, only at the last position of a 2C list that is not limited; every
     * other row is type 0. Example: 2C, not limited, maxCount 5 and 8 channels give a count of 6,
     * so position 5 is the more row.
     */
    @Override
    public int getItemViewType(int position) {
        if (homeType.equals("2C") && !limited && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Type 1 gets the more layout. Channel rows use the circle layout for CIRCLE covers and the
     * square layout for any other shape; each inflation also replaces inflatedView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel2_more, parent, false);
            return new MoreViewHolder(inflatedView);
        } else {
            if (coverType == ShapeType.CIRCLE) {
                inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel2, parent, false);
            } else {
                inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel2_square, parent, false);
            }
            return new ChannelViewHolder(inflatedView);
        }
    }

    /**
     * Fills a channel row from channels.get(position); more rows match no branch and keep their
     * inflated content. Each branch sets or hides every view it touches, so a recycled row keeps
     * nothing from the channel it showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            // Leaves the row as it was when there is no list or the entry at this position is
            // null.
            if (channels == null || channels.get(position) == null || channels.isEmpty()) {
                return;
            }
            // Circle covers show the author's avatar at 240x240, other shapes the channel cover at
            // 405x270. Both decode as RGB_565, which uses half the memory of ARGB_8888, and each
            // falls back to its own error drawable.
            if (coverType == ShapeType.CIRCLE) {
                // With an empty URL no request is made and a recycled row's image is cleared.
                if (!TextUtils.isEmpty(channels.get(position).getAuthor().getImgAvatar())) {
                    Picasso.get().load(channels.get(position).getAuthor().getImgAvatar()).error(R.drawable.default_cover).config(Bitmap.Config.RGB_565).resize(240, 240).into(((ChannelViewHolder) holder).thumbnail);
                } else {
                    Picasso.get().cancelRequest(((ChannelViewHolder) holder).thumbnail);
                    ((ChannelViewHolder) holder).thumbnail.setImageDrawable(null);
                }
            } else {
                if (!TextUtils.isEmpty(channels.get(position).getImgCover())) {
                    Picasso.get().load(channels.get(position).getImgCover()).error(R.drawable.no_img).config(Bitmap.Config.RGB_565).resize(405, 270).into(((ChannelViewHolder) holder).thumbnail);
                } else {
                    Picasso.get().cancelRequest(((ChannelViewHolder) holder).thumbnail);
                    ((ChannelViewHolder) holder).thumbnail.setImageDrawable(null);
                }
            }
            String titleText = channels.get(position).getTitle();
            String authorText;

            // 2P rows take the channel's own subtitle; every other type shows the author's title.
            if (homeType.contains("2P")) {
                authorText = channels.get(position).getSubTitle();
            } else {
                authorText = channels.get(position).getAuthor().getTitle();
            }

            (((ChannelViewHolder) holder).titleText).setText(ChannelViews.buildChannelTitle(inflatedView.getContext(), titleText, channels.get(position).getGrouping()));
            (((ChannelViewHolder) holder).subtitleText).setText(authorText);

            // The badge code comes from the publish and latest times: 1 shows the fresh label, 2
            // the new label, and any other value hides the badge. Theme 0 picks the light
            // background.
            if (DateUtils.getUpdateBadge(channels.get(position).getPublishedTime(), channels.get(position).getLatestAt()) == 1) {
                (((ChannelViewHolder) holder).countText).setVisibility(View.VISIBLE);
                (((ChannelViewHolder) holder).countText).setText(R.string.channel_release_date_badge_fresh);
                (((ChannelViewHolder) holder).countText).setBackgroundResource(ThemeUtils.getTheme() == 0 ? R.drawable.channel_rectangle_second_light_red : R.drawable.channel_rectangle_second_red);
            } else if (DateUtils.getUpdateBadge(channels.get(position).getPublishedTime(), channels.get(position).getLatestAt()) == 2) {
                (((ChannelViewHolder) holder).countText).setVisibility(View.VISIBLE);
                (((ChannelViewHolder) holder).countText).setText(R.string.channel_release_date_badge_new);
                (((ChannelViewHolder) holder).countText).setBackgroundResource(ThemeUtils.getTheme() == 0 ? R.drawable.channel_rectangle_second_light_purple : R.drawable.channel_rectangle_second_purple);
            } else {
                (((ChannelViewHolder) holder).countText).setVisibility(View.GONE);
            }

            String latestTotalEpisodeText;
            // Serialized channels show the latest label with the episode count, followed by " / "
            // and the total when the total is not zero; other channels show only the total.
            // Example: serialized, 12 episodes, total 0 gives the latest label followed by the
            // count text for 12.
            if (channels.get(position).isEpisodesSerialize()) {
                if (channels.get(position).getTotal() == 0) {
                    latestTotalEpisodeText = inflatedView.getContext().getString(R.string.channel_episode_latest_count) + inflatedView.getContext().getString(R.string.channel_episode_total_count, channels.get(position).getEpisodeCount());
                } else {
                    latestTotalEpisodeText =
                            inflatedView.getContext().getString(R.string.channel_episode_latest_count)
                                    + inflatedView.getContext().getString(R.string.channel_episode_total_count, channels.get(position).getEpisodeCount())
                                    + " / "
                                    + inflatedView.getContext().getString(R.string.channel_episode_total_count, channels.get(position).getTotal());
                }
            } else {
                latestTotalEpisodeText = inflatedView.getContext().getString(R.string.channel_episode_total_count, channels.get(position).getTotal());
            }
            (((ChannelViewHolder) holder).timeText).setText(latestTotalEpisodeText);

            // 2B and 2P rows hide both the price text and the favorite icon. Other types show the
            // price text and a filled or outlined heart taken from the channel's flag.
            if (homeType.contains("2B")) {
                (((ChannelViewHolder) holder).badgeText).setVisibility(View.GONE);
                (((ChannelViewHolder) holder).favoriteIcon).setVisibility(View.GONE);
            } else if (homeType.contains("2P")) {
                (((ChannelViewHolder) holder).badgeText).setVisibility(View.GONE);
                (((ChannelViewHolder) holder).favoriteIcon).setVisibility(View.GONE);
            } else {
                (((ChannelViewHolder) holder).badgeText).setVisibility(View.VISIBLE);
                (((ChannelViewHolder) holder).badgeText).setText(ChannelViews.buildPriceText(inflatedView.getContext(), channels.get(position), false));

                // A null favorite flag counts as not favorite here.
                if (Boolean.TRUE.equals(channels.get(position).isFavorite())) {
                    (((ChannelViewHolder) holder).favoriteIcon).setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_fav_light : R.drawable.ic_fav_dark);
                } else {
                    (((ChannelViewHolder) holder).favoriteIcon).setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_fav_unfill_light : R.drawable.ic_fav_unfill_dark);
                }

                (((ChannelViewHolder) holder).favoriteIcon).setVisibility(View.VISIBLE);
            }

            // moreIcon, whose tap plays the channel, appears only for trial channels or channels
            // with free episodes.
            if (channels.get(position).isTrial() || channels.get(position).isHasFree()) {
                (((ChannelViewHolder) holder).moreIcon).setVisibility(View.VISIBLE);
            } else {
                (((ChannelViewHolder) holder).moreIcon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The base implementation calls the two-argument bind, so a full bind always runs first. A
     * payload then only sets the favorite flag and icon.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (holder instanceof ChannelViewHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // Only the first payload is read, and it must be a ChannelUpdateResult or the cast
                // throws.
                ChannelUpdateResult updateResult = (ChannelUpdateResult) payloads.get(0);
                // The flag ends up true exactly when isFavorite and isUpToDate agree. Example:
                // false and false set it true; true and false set it false. The Channel itself is
                // updated so that a later full bind draws the same icon.
                if (updateResult.isFavorite()) {
                    if (updateResult.isUpToDate()) {
                        channels.get(position).setFavorite(true);
                        ((ChannelViewHolder) holder).favoriteIcon.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_fav_light : R.drawable.ic_fav_dark);
                    } else {
                        channels.get(position).setFavorite(false);
                        ((ChannelViewHolder) holder).favoriteIcon.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_fav_unfill_light : R.drawable.ic_fav_unfill_dark);
                    }
                } else {
                    if (updateResult.isUpToDate()) {
                        channels.get(position).setFavorite(false);
                        ((ChannelViewHolder) holder).favoriteIcon.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_fav_unfill_light : R.drawable.ic_fav_unfill_dark);
                    } else {
                        channels.get(position).setFavorite(true);
                        ((ChannelViewHolder) holder).favoriteIcon.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.ic_fav_light : R.drawable.ic_fav_dark);
                    }
                }
            }
        }
    }

    /**
     * Row shown after the capped channels. Its button opens ChannelListFragment as a 2C list with
     * this adapter's block type, cover shape, title and the full channels list, not only the rows
     * shown here. The context is cast to MainActivity without a check.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {
        public MoreViewHolder(@NonNull View view) {
            super(view);
            view.findViewById(R.id.button).setOnClickListener(v -> {
                ChannelListFragment channelListFragment = ChannelListFragment.newInstance("2C", blockType, coverType, channelTitle, channels);
                ((MainActivity) view.getContext()).updateBottomBar(false, true);
                ((MainActivity) view.getContext()).showFragment(channelListFragment);
            });
        }
    }

    /**
     * Holds one channel row's views. Its listeners read the adapter's fields and getLayoutPosition
     * at tap time, so they act on whichever channel the recycled row shows at that moment.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView titleText;
        private final TextView subtitleText;
        private final TextView timeText;
        private final TextView badgeText;
        private final ImageView favoriteIcon;
        private final ImageView moreIcon;
        private final TextView countText;

        ChannelViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.author_name);
            timeText = itemView.findViewById(R.id.total_ep);
            badgeText = itemView.findViewById(R.id.plan_text);
            favoriteIcon = itemView.findViewById(R.id.fav_icon);
            moreIcon = itemView.findViewById(R.id.more_icon);
            countText = itemView.findViewById(R.id.count_text);

            itemView.setOnClickListener(v -> onItemClick(v));

            // Plays the channel at the row's current position, passing "-1" and the homeType; the
            // context must be a MainActivity.
            moreIcon.setOnClickListener(v -> ((MainActivity) v.getContext()).getPlayerController().playEpisode(String.valueOf(channels.get(getLayoutPosition()).getId()), "-1", true, homeType));

            // Only 2C rows report favorite taps to callback; for other types this code sets no
            // listener on the icon.
            if (Objects.equals(homeType, "2C")) {
                favoriteIcon.setOnClickListener(this::onFavoriteClick);
            }
        }

        /**
         * Routes a row tap by homeType. 2B opens the client channel, 2P opens the area channel
         * with the area's name and whether it has any price items, and other types open the
         * channel by id; each passes 1001. Nothing happens when the context is not a MainActivity.
         */
        private void onItemClick(View view) {
            if (view.getContext() instanceof MainActivity) {
                if (homeType.contains("2B")) {
                    ((MainActivity) view.getContext()).openClientChannel(homeType, client, channels.get(getLayoutPosition()).getId(), 1001);
                } else if (homeType.contains("2P")) {
                    ((MainActivity) view.getContext()).openAreaChannel(homeType, area.getDisplayName(), String.valueOf(channels.get(getLayoutPosition()).getId()), 1001, !area.getIabPriceItemList().getIabPriceItem().isEmpty());
                } else {
                    ((MainActivity) view.getContext()).openChannel(homeType, String.valueOf(channels.get(getLayoutPosition()).getId()), 1001);
                }
            }
        }

        /**
         * Sends blockIndex, the row position, the favorite flag as it was before the tap and the
         * channel id; the icon itself is not changed here.
         */
        private void onFavoriteClick(View view) {
            callback.onFavoriteClick(blockIndex, getLayoutPosition(), channels.get(getLayoutPosition()).isFavorite(), channels.get(getLayoutPosition()).getId());
        }
    }
}
