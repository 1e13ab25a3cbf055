/*
 * Shows one block's channels in a RecyclerView as channel rows followed by a single footer row,
 * and for type "2C" a positive amount smaller than the channel count limits how many channel rows
 * appear. getItemCount and getItemViewType apply the same limit rule, and onCreateViewHolder
 * inflates the footer layout for view type 1 and a channel row for anything else. A full bind
 * fills a row from the Channel at that position, while a bind with a ChannelUpdateResult payload
 * only rewrites the channel's favorite flag and icon. Row clicks open the channel, the favorite
 * icon reports to the MembershipViewModel, the menu icon starts playback, and the footer opens a
 * ChannelListFragment with the block's channels.
 */
package home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.views.ChannelViews;
import app.channel.views.MembershipViewModel;
import app.channel.views.ShapeType;
import app.common.DateUtils;
import app.coupon2.ChannelUpdateResult;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.Channel;

import java.util.List;

class BlockListAdapter extends RecyclerView.Adapter {

    /**
     * Supplies every channel row and the footer's fragment arguments; the inner holders read it
     * directly at click time.
     */
    private final Block block;
    /**
     * Receives favorite clicks together with blockIndex, so one view model can serve several block
     * lists.
     */
    private final MembershipViewModel listener;
    /**
     * "2C" switches on the amount limit; the value is also forwarded to openChannel and
     * playEpisode.
     */
    private final String type;
    private final int blockIndex;

    /**
     * Holds whichever view was inflated last and is used only for its context while binding, so at
     * least one onCreateViewHolder call must precede the first bind.
     */
    private View currentView;

    public BlockListAdapter(MembershipViewModel favoriteListener, Block block, String type, int blockIndex) {
        this.listener = favoriteListener;
        this.block = block;
        this.type = type;
        this.blockIndex = blockIndex;
    }

    @Override
    public int getItemCount() {
        // With type "2C", amount 4 and 10 channels the count is 4; with amount 0, or an amount of
        // 10 or more, all 10 channels count.
        int count;

        if (type.equals("2C")) {
            if (block.getAmount() > 0 && block.getAmount() < block.getChannels().size()) {
                count = block.getAmount();
            } else {
                count = block.getChannels().size();
            }
        } else {
            count = block.getChannels().size();
        }

        // The footer row is always added, so an empty channel list still yields one row, which is
        // the footer alone.
        count++;

        return count;
    }

    /**
     * Type 1 is the footer and 0 is a channel. getItemCount already includes the footer. With
     * amount 4 of 10 channels, 4 is below 10 and the count is 5, so position 4 is the footer. With
     * 3 uncapped channels the count is 4, so position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (type.equals("2C")) {
            if (block.getAmount() > 0 && block.getAmount() < block.getChannels().size()) {
                // getItemCount() - 1 equals the amount here, so positions 0 to amount - 1 are
                // channels and the rest is the footer.
                if (position >= getItemCount() - 1) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (position >= block.getChannels().size()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        // Other types show the whole list, so the footer follows the last channel.
        return position >= block.getChannels().size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // The base implementation forwards to the two-argument onBindViewHolder whatever the
        // payloads are, so every row gets a full bind before the branch below runs.
        super.onBindViewHolder(holder, position, payloads);

        // Footer rows need nothing beyond the base call.
        if (holder instanceof ChannelItemHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // update favorite image
                if (!((ChannelUpdateResult) payloads.get(0)).isUpToDate()) {
                    if (!((ChannelUpdateResult) payloads.get(0)).isFavorite()) {
                        // Writing the flag back to the Channel keeps later full binds and the
                        // favorite click listener in step with the icon.
                        block.getChannels().get(position).setFavorite(true);
                        ((ChannelItemHolder) holder).favorite.setImageResource((ThemeUtils.getTheme() == 0 ? R.drawable.icon_favorite_h_nor : R.drawable.icon_favorite_h_nor_darkmode));
                    } else {
                        // unfavorite

                        block.getChannels().get(position).setFavorite(false);
                        ((ChannelItemHolder) holder).favorite.setImageResource((ThemeUtils.getTheme() == 0 ? R.drawable.icon_favorite : R.drawable.icon_favorite_darkmode));
                    }
                } else {
                    // Theme 0 picks the light icon and any other value picks the dark-mode icon,
                    // as in the branches above.
                    if (!((ChannelUpdateResult) payloads.get(0)).isFavorite()) {
                        // delete favorite

                        block.getChannels().get(position).setFavorite(false);
                        ((ChannelItemHolder) holder).favorite.setImageResource((ThemeUtils.getTheme() == 0 ? R.drawable.icon_favorite : R.drawable.icon_favorite_darkmode));
                    } else {
                        // add to favorite

                        block.getChannels().get(position).setFavorite(true);
                        ((ChannelItemHolder) holder).favorite.setImageResource((ThemeUtils.getTheme() == 0 ? R.drawable.icon_favorite_h_nor : R.drawable.icon_favorite_h_nor_darkmode));
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // View type 1 gets the footer layout; getItemViewType returns it only at or after the
            // last channel position.
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_footer, parent, false);
            return new FooterHolder(currentView);
        }

        currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channellist_channel, parent, false);
        return new ChannelItemHolder(currentView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelItemHolder) {
            // Footer positions never reach this branch, so position always indexes an existing
            // channel; under the "2C" limit only the first amount channels are bound.
            Channel item = block.getChannels().get(position);

            // A null entry leaves whatever a recycled row last showed.
            if (item != null) {
                // cover
                if (!TextUtils.isEmpty(item.getImgCover())) {
                    // Picasso shows the default cover when the download fails.
                    Picasso.get().load(item.getImgCover()).error(R.drawable.img_default_cover).into(((ChannelItemHolder) holder).cover);
                } else {
                    // Cancelling stops a pending load from an earlier binding of this recycled
                    // view from filling the cover after it has been cleared.
                    Picasso.get().cancelRequest(((ChannelItemHolder) holder).cover);
                    ((ChannelItemHolder) holder).cover.setImageDrawable(null);
                }

                // logo
                Picasso.get().load(item.getAuthor().getImgAvatar()).into(((ChannelItemHolder) holder).logo);

                // title
                ((ChannelItemHolder) holder).subtitle.setText(ChannelViews.buildChannelTitle(currentView.getContext(), item.getTitle(), item.getGrouping()));

                // detail
                ((ChannelItemHolder) holder).detail.setText(item.getSubTitle());

                // info tag
                ((ChannelItemHolder) holder).info.setText(item.getAuthor().getTitle());

                // update tag
                if (DateUtils.getUpdateBadge(item.getPublishedTime(), item.getLatestAt()) == 1) {
                    ((ChannelItemHolder) holder).tag.setVisibility(View.VISIBLE);
                    ((ChannelItemHolder) holder).tag.setText(R.string.channeldetail_new);

                    // A badge value of 1 shows the "new" tag and 2 shows the "update" tag. Any
                    // other value hides the tag, so each visible case must set VISIBLE again
                    // because a recycled row may still be GONE.
                    if (ThemeUtils.getTheme() == 0) {
                        ((ChannelItemHolder) holder).tag.setBackgroundResource(R.drawable.bg_cr_4_borderh);
                    } else {
                        ((ChannelItemHolder) holder).tag.setBackgroundResource(R.drawable.bg_cr_4_borderh_darkmode);
                    }
                } else if (DateUtils.getUpdateBadge(item.getPublishedTime(), item.getLatestAt()) == 2) {
                    ((ChannelItemHolder) holder).tag.setText(R.string.channeldetail_update);
                    ((ChannelItemHolder) holder).tag.setBackgroundResource(ThemeUtils.getTheme() == 0 ? R.drawable.bg_cr_4_borderh_light : R.drawable.bg_cr_4_border_h_darkmode);
                    ((ChannelItemHolder) holder).tag.setVisibility(View.VISIBLE);
                } else {
                    ((ChannelItemHolder) holder).tag.setVisibility(View.GONE);
                }

                // category
                if (!TextUtils.isEmpty(item.getCategoryTitle())) {
                    ((ChannelItemHolder) holder).card.setVisibility(View.VISIBLE);
                    ((ChannelItemHolder) holder).status.setText(item.getCategoryTitle());
                } else {
                    ((ChannelItemHolder) holder).card.setVisibility(View.GONE);
                }

                // episode or total count
                String countText;
                // Serialized channels show a publish label plus the episode count, for example the
                // label, 12, " / " and 30 when the total is 30. A total of 0 drops the " / total"
                // part. Other channels show only the total.
                if (item.isEpisodesSerialize()) {
                    if (item.getTotal() == 0) {
                        countText = currentView.getContext().getString(R.string.channeldetail_publish) + currentView.getContext().getString(R.string.channeldetail_longcount, item.getEpisodeCount());
                    } else {
                        countText = currentView.getContext().getString(R.string.channeldetail_publish) + currentView.getContext().getString(R.string.channeldetail_longcount, item.getEpisodeCount()) + " / " + currentView.getContext().getString(R.string.channeldetail_longcount, item.getTotal());
                    }
                } else {
                    countText = currentView.getContext().getString(R.string.channeldetail_longcount, item.getTotal());
                }
                ((ChannelItemHolder) holder).countText.setText(countText);

                // note
                ((ChannelItemHolder) holder).note.setText(ChannelViews.buildPriceText(currentView.getContext(), item, false));

                // set favorite
                if (Boolean.TRUE.equals(item.isFavorite())) {
                    ((ChannelItemHolder) holder).favorite.setImageResource((ThemeUtils.getTheme() == 0 ? R.drawable.icon_favorite_h_nor : R.drawable.icon_favorite_h_nor_darkmode));
                } else {
                    ((ChannelItemHolder) holder).favorite.setImageResource(ThemeUtils.getTheme() == 0 ? R.drawable.icon_favorite : R.drawable.icon_favorite_darkmode);
                }

                // The play menu appears only for trial channels or channels with free content.
                if (item.isTrial() || item.isHasFree()) {
                    ((ChannelItemHolder) holder).menu.setVisibility(View.VISIBLE);
                } else {
                    ((ChannelItemHolder) holder).menu.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof FooterHolder) {
            // The cast works only when container's layout params come from the RecyclerView, which
            // means container is the row's root view; otherwise it throws ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) ((FooterHolder) holder).container.getLayoutParams();

            layoutParams.topMargin = 0;
            // The margins are raw pixel values with no density scaling.
            layoutParams.leftMargin = 8;
            layoutParams.rightMargin = 8;
            layoutParams.bottomMargin = 48;

            ((FooterHolder) holder).container.setLayoutParams(layoutParams);
        }
    }

    /**
     * The footer opens a "2C" ChannelListFragment built from the block's type, title and complete
     * channel list, which is not cut down to the amount. The context must be a MainActivity or the
     * cast throws.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout container;

        public FooterHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);

            itemView.findViewById(R.id.cl_channel_footer_container).setOnClickListener(v -> {
                ChannelListFragment fragment = ChannelListFragment.newInstance("2C",
                        block.getType(), ShapeType.SQUARE, block.getTitle(),
                        block.getChannels());
                ((MainActivity) itemView.getContext()).updateBottomBar(false, true);
                ((MainActivity) itemView.getContext()).showFragment(fragment);
            });
        }
    }

    /**
     * Binds and click handling for one channel row. Every view reference is looked up once here
     * and reused across rebinds.
     */
    class ChannelItemHolder extends RecyclerView.ViewHolder {

        private final ImageView cover;
        private final TextView tag;
        private final TextView subtitle;
        private final TextView detail;
        private final ImageView logo;
        private final TextView info;
        private final TextView countText;
        private final TextView note;
        private final TextView status;
        private final MaterialCardView card;
        private final ImageView favorite;
        private final ImageView menu;

        /**
         * Each listener is attached once and looks up its channel through getLayoutPosition when
         * clicked, so it follows the holder as it is rebound to other positions. The favorite
         * listener sends blockIndex, the position, the channel's current favorite flag and its id
         * to the view model.
         */
        public ChannelItemHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.iv_channel_img);
            tag = itemView.findViewById(R.id.tv_channel_tag);
            subtitle = itemView.findViewById(R.id.tv_channel_subtitle);
            detail = itemView.findViewById(R.id.tv_channel_detail);
            logo = itemView.findViewById(R.id.iv_channel_logo);
            info = itemView.findViewById(R.id.tv_channel_info);
            countText = itemView.findViewById(R.id.tv_channel_count);
            note = itemView.findViewById(R.id.tv_channel_note);
            status = itemView.findViewById(R.id.tv_status);
            card = itemView.findViewById(R.id.card_status);
            favorite = itemView.findViewById(R.id.iv_favorite);
            menu = itemView.findViewById(R.id.iv_channel_more);

            // container
            itemView.findViewById(R.id.cl_channel_item_container).setOnClickListener(v -> {
                ((MainActivity) itemView.getContext()).openChannel(type, String.valueOf(block.getChannels().get(getLayoutPosition()).getId()), 1001);
            });

            // favorite
            favorite.setOnClickListener(v -> listener.onFavoriteClick(blockIndex, getLayoutPosition(), block.getChannels().get(getLayoutPosition()).isFavorite(), block.getChannels().get(getLayoutPosition()).getId()));

            // The menu icon starts playback of the row's channel instead of opening it.
            menu.setOnClickListener(view -> playChannel(itemView, view));
        }

        /**
         * Plays the channel at the current layout position through MainActivity's player
         * controller, forwarding this adapter's type.
         */
        private void playChannel(View itemView, View view) {
            ((MainActivity) itemView.getContext()).getPlayerController().playEpisode(
                    String.valueOf(block.getChannels().get(getLayoutPosition()).getId()),
                    String.valueOf(-1), true, type);

        }


    }
}
