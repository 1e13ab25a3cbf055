/*
 * Binds a list of Channel objects to rows of a RecyclerView and routes row taps to MainActivity.
 * onCreateViewHolder inflates each row and stores it in itemView, and the holder caches the row's
 * child views. onBindViewHolder fills in the cover, title, subtitle, update badge, episode text
 * and the more button for the channel at each position. Both binding and click handling branch on
 * whether channelType contains "2B" or "2P". Any other value falls through to a plain channel
 * route. Clicks read the channel at the holder's current layout position, so they follow the list
 * as it is when the row is tapped.
 */
package app.channel2;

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
import app.common.DateUtils;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;

import java.util.List;

public class ChannelAdapter2 extends RecyclerView.Adapter {

    private final List channels;
    private final String channelType;
    private final String categoryTitle;
    private String areaTitle;
    private boolean hasSubsPriceItem;
    /**
     * Holds the view most recently inflated by onCreateViewHolder, not the view for a given
     * position; onBindViewHolder reads only its Context, so a bind must come after at least one
     * inflate.
     */
    private View itemView;

    /**
     * The first constructor keeps this empty Client; the second replaces it, and only the "2B"
     * click route passes it on.
     */
    private Client client = new Client();

    public ChannelAdapter2(String areaTitle, String categoryTitle, List channels, boolean hasSubsPriceItem, String channelType) {
        this.areaTitle = areaTitle;
        this.categoryTitle = categoryTitle;
        this.channels = channels;
        this.hasSubsPriceItem = hasSubsPriceItem;
        this.channelType = channelType;
    }

    /**
     * This constructor leaves areaTitle null and hasSubsPriceItem false. Those fields are read only
     * on the "2P" click route.
     */
    public ChannelAdapter2(String categoryTitle, Client client, List channels, String channelType) {
        this.categoryTitle = categoryTitle;
        this.client = client;
        this.channels = channels;
        this.channelType = channelType;
    }

    /**
     * Every row uses the same layout, so viewType is ignored and each call returns a new
     * ChannelViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_v2, parent, false);
        return new ChannelViewHolder(itemView);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView badgeView;
        private final ImageView favoriteIcon;
        private final ImageView moreButton;
        private final TextView timeView;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.item_cover);
            titleView = itemView.findViewById(R.id.item_name);
            subtitleView = itemView.findViewById(R.id.item_episode);
            timeView = itemView.findViewById(R.id.item_time);
            favoriteIcon = itemView.findViewById(R.id.item_favorite);
            moreButton = itemView.findViewById(R.id.item_more);
            badgeView = itemView.findViewById(R.id.item_badge);

            // Listeners are attached once per holder rather than per bind, and they look up the
            // channel by position only when a click happens.
            moreButton.setOnClickListener(ChannelAdapter2.ChannelViewHolder.this::onMoreClicked);
            itemView.setOnClickListener(ChannelAdapter2.ChannelViewHolder.this::onItemClicked);
        }

        /**
         * Casts the Context to MainActivity without a check and plays the channel by id, passing
         * "-1" as the second argument and true. It then updates the bottom bar with (false, true).
         */
        private void onMoreClicked(View view) {
            ((MainActivity) (view.getContext())).getPlayerController().playEpisode(String.valueOf(((Channel)(channels.get(getLayoutPosition()))).getId()), String.valueOf(-1), true, channelType);
            ((MainActivity) (view.getContext())).updateBottomBar(false, true);
        }

        private void onItemClicked(View view) {
            if (view.getContext() instanceof MainActivity) {
                // The "2B" check comes before "2P", so a type containing both opens the client
                // route; every route passes the same 1002 code.
                if (channelType.contains("2B")) {
                    ((MainActivity) (view.getContext())).openClientChannel(channelType, client, ((Channel)(channels.get(getLayoutPosition()))).getId(), 1002);
                } else if (channelType.contains("2P")) {
                    ((MainActivity) (view.getContext())).openAreaChannel(channelType, areaTitle, String.valueOf(((Channel)(channels.get(getLayoutPosition()))).getId()), 1002, hasSubsPriceItem);
                } else {
                    ((MainActivity) (view.getContext())).openChannel(channelType, String.valueOf(((Channel)(channels.get(getLayoutPosition()))).getId()), 1002);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            // TextUtils.isEmpty treats both null and "" as having no cover, so neither starts a
            // Picasso load.
            if (!TextUtils.isEmpty(((Channel)channels.get(position)).getImgCover())) {
                // RGB_565 uses two bytes per pixel instead of four for ARGB_8888 and drops
                // transparency; the empty placeholder appears only if the load fails.
                Picasso.get().load(((Channel)channels.get(position)).getImgCover()).error(R.drawable.empty_placeholder).config(Bitmap.Config.RGB_565).into(((ChannelViewHolder)holder).coverImage);
            } else {
                // Cancelling matters for recycled rows: a load still pending from a previous
                // channel would otherwise land on this row after it is cleared.
                Picasso.get().cancelRequest(((ChannelViewHolder)holder).coverImage);
                ((ChannelViewHolder)holder).coverImage.setImageDrawable(null);
            }

            String title = ((Channel)channels.get(position)).getTitle();
            String subtitle = ((Channel)channels.get(position)).getSubTitle();
            ((ChannelViewHolder)holder).titleView.setText(ChannelViews.buildChannelTitle(itemView.getContext(), title, ((Channel)channels.get(position)).getGrouping()));
            ((ChannelViewHolder)holder).subtitleView.setText(subtitle);
            // Badge code 1 shows the "new" text and code 2 shows the "up" text; any other code
            // hides the badge. The helper is called again for the second test.
            if (DateUtils.getUpdateBadge(((Channel)channels.get(position)).getPublishedTime(), ((Channel)channels.get(position)).getLatestAt()) == 1) {
                ((ChannelViewHolder)holder).badgeView.setVisibility(View.VISIBLE);
                ((ChannelViewHolder)holder).badgeView.setText(R.string.channel_badge_new);
                // Theme 0 uses the coloured green or orange backgrounds; any other theme value
                // uses the dark-mode drawables.
                if (ThemeUtils.getTheme() == 0) {
                    ((ChannelViewHolder)holder).badgeView.setBackgroundResource(R.drawable.bg_corner_rectangle_green);
                } else {
                    ((ChannelViewHolder)holder).badgeView.setBackgroundResource(R.drawable.bg_corner_rectangle_dark_mode);
                }
            } else if (DateUtils.getUpdateBadge(((Channel)channels.get(position)).getPublishedTime(), ((Channel)channels.get(position)).getLatestAt()) == 2) {
                ((ChannelViewHolder)holder).badgeView.setVisibility(View.VISIBLE);
                ((ChannelViewHolder)holder).badgeView.setText(R.string.channel_badge_up);
                if (ThemeUtils.getTheme() == 0) {
                    ((ChannelViewHolder)holder).badgeView.setBackgroundResource(R.drawable.bg_corner_rectangle_orange);
                } else {
                    ((ChannelViewHolder)holder).badgeView.setBackgroundResource(R.drawable.bg_corner_rectangle_dark_mode2);
                }
            } else {
                ((ChannelViewHolder)holder).badgeView.setVisibility(View.GONE);
            }

            // The favorite icon is hidden for "2B" and "2P". For other types its visibility is
            // never set here, so it keeps the layout's default. Because every row shares one
            // channelType, recycled rows stay consistent.
            if (channelType.contains("2B")) {
                ((ChannelViewHolder)holder).favoriteIcon.setVisibility(View.GONE);
            } else if (channelType.contains("2P")) {
                ((ChannelViewHolder)holder).favoriteIcon.setVisibility(View.GONE);
            }

            String timeText;
            // For a serialized channel, getEpisodeCount 12 and getTotal 0 give the popular text
            // plus the total string formatted with 12. With getTotal 20, " / " and the total
            // string formatted with 20 are appended. A non-serialized channel shows only the total
            // string formatted with getTotal.
            if (((Channel)(channels.get(position))).isEpisodesSerialize()) {
                if (((Channel)(channels.get(position))).getTotal() == 0) {
                    timeText = itemView.getContext().getString(R.string.channel_list_popular)
                            + itemView.getContext().getString(R.string.channel_list_episode_total, ((Channel)(channels.get(position))).getEpisodeCount());
                } else {
                    timeText = itemView.getContext().getString(R.string.channel_list_popular)
                            + itemView.getContext().getString(R.string.channel_list_episode_total, ((Channel)(channels.get(position))).getEpisodeCount())
                            + " / " +
                            itemView.getContext().getString(R.string.channel_list_episode_total, ((Channel)(channels.get(position))).getTotal());
                }
            } else {
                timeText = itemView.getContext().getString(R.string.channel_list_episode_total, ((Channel)(channels.get(position))).getTotal());
            }
            ((ChannelViewHolder)holder).timeView.setText(timeText);

            // The more button, which starts playback directly, is shown only for trial channels or
            // channels with free content.
            if (((Channel)(channels.get(position))).isTrial() || ((Channel)(channels.get(position))).isHasFree()) {
                ((ChannelViewHolder)holder).moreButton.setVisibility(View.VISIBLE);
            } else {
                ((ChannelViewHolder)holder).moreButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
