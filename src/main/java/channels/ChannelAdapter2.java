/*
 * Shows each channel in a Property as a purchased-channel card in a RecyclerView. Every bind reads
 * the channel at the row's position from property.getChannels() and fills the holder's five views:
 * a Picasso-loaded cover, the publisher, a title built by ChannelViews, an optional update badge
 * and a progress line. A click on a row hands that channel's id to MainActivity.openChannel. Rows
 * are only valid while the Property's channel list keeps the size that getItemCount reported.
 */
package channels;

import android.content.Context;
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
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.Property;

public class ChannelAdapter2 extends RecyclerView.Adapter {
    private final Context context;

    /**
     * Source of every row. It may be null, in which case getItemCount reports zero rows and no
     * bind ever reads it.
     */
    private final Property property;

    public ChannelAdapter2(Context context, Property property) {
        this.context = context;
        this.property = property;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchased_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            // TextUtils.isEmpty treats both null and "" as empty, so a channel without a cover URL
            // skips the network load and shows the error drawable directly. Both branches decode
            // at 405x270 in RGB_565, so every card's cover has the same size and pixel format.
            if (!TextUtils.isEmpty(this.property.getChannels().get(position).getImgCover())) {
                Picasso.get().load(this.property.getChannels().get(position).getImgCover()).config(Bitmap.Config.RGB_565)
                        .resize(405, 270).error(R.mipmap.ic_cover_error).into(ChannelViewHolder.getImageView((ChannelViewHolder) holder));
            } else {
                Picasso.get().load(R.mipmap.ic_cover_error).config(Bitmap.Config.RGB_565)
                        .resize(405, 270).into(ChannelViewHolder.getImageView((ChannelViewHolder) holder));
            }

            ChannelViewHolder.getSubtitleView((ChannelViewHolder) holder).setText(this.property.getChannels().get(position).getPublisher());
            ChannelViewHolder.getTitleView((ChannelViewHolder) holder)
                    .setText(ChannelViews.buildChannelTitle(holder.itemView.getContext(), this.property.getChannels().get(position).getTitle(), this.property.getChannels().get(position).getGrouping()));

            // The badge shows only when DateUtils.getUpdateBadge returns 2. The else branch must
            // hide it again, because holders are recycled and a badge left visible by an earlier
            // row would otherwise stay on screen.
            if (DateUtils.getUpdateBadge(this.property.getChannels().get(position).getPublishedTime(), this.property.getChannels().get(position).getLatestAt()) == 2) {
                ChannelViewHolder.getBadgeView((ChannelViewHolder) holder).setVisibility(View.VISIBLE);
                ChannelViewHolder.getBadgeView((ChannelViewHolder) holder).setText(R.string.badge_update);
                // Theme 0 takes the badge_update background, and any other theme value takes the
                // light variant.
                if (ThemeUtils.getTheme() == 0) {
                    ChannelViewHolder.getBadgeView((ChannelViewHolder) holder).setBackgroundResource(R.drawable.badge_update);
                } else {
                    ChannelViewHolder.getBadgeView((ChannelViewHolder) holder).setBackgroundResource(R.drawable.badge_update_light);
                }
            } else {
                ChannelViewHolder.getBadgeView((ChannelViewHolder) holder).setVisibility(View.GONE);
            }

            // The text stays empty when the first product's type is neither EPISODE nor PRODUCT,
            // which clears any text left by a recycled row. For an episode channel that is not
            // serialized with 12 episodes, it becomes the updated-to string for 12 followed by " /
            // " and the finished string. A PRODUCT channel uses getTotal for both halves.
            String text = "";
            if (this.property.getChannels().get(position).getProducts().get(0).getProductType() == ContentType.EPISODE.getValue()) {
                if (!this.property.getChannels().get(position).isEpisodesSerialize()) {
                    text = context.getString(R.string.mine_channel_updated_to, this.property.getChannels().get(position).getEpisodeCount()) + " / " +
                            context.getString(R.string.mine_channel_finished);
                } else {
                    text = context.getString(R.string.mine_channel_updated_to, this.property.getChannels().get(position).getEpisodeCount()) + " / " +
                            context.getString(R.string.channel_list_episode_total, this.property.getChannels().get(position).getTotal());
                }
            } else if (this.property.getChannels().get(position).getProducts().get(0).getProductType() == ContentType.PRODUCT.getValue()) {
                text = context.getString(R.string.mine_channel_updated_to, this.property.getChannels().get(position).getTotal()) + " / " +
                        context.getString(R.string.channel_list_episode_total, this.property.getChannels().get(position).getTotal());
            }

            ChannelViewHolder.getDurationView((ChannelViewHolder) holder).setText(text);

            // The listener is replaced on every bind, so a recycled holder opens the channel of
            // the position it was last bound to. That position is captured when the row is bound.
            holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
        }
    }

    /**
     * Acts only when the row's context is a MainActivity, and otherwise does nothing. It passes
     * "2C", the channel id as a string, and 1001 to openChannel.
     */
    private void onItemClicked(int position, View view) {
        if (view.getContext() instanceof MainActivity) {
            ((MainActivity) view.getContext()).openChannel(
                    "2C",
                    String.valueOf(this.property.getChannels().get(position).getId()),
                    1001);
        }
    }

    @Override
    public int getItemCount() {
        return this.property != null ? this.property.getChannels().size() : 0;
    }

    /**
     * Looks up its five child views once, at construction, so binds never search the view tree.
     * The adapter reads them through the static accessors below.
     */
    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView durationView;

        private final TextView badgeView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            durationView = itemView.findViewById(R.id.duration);
            badgeView = itemView.findViewById(R.id.badge);
        }

        static ImageView getImageView(ChannelViewHolder viewHolder) {
            return viewHolder.imageView;
        }

        static TextView getBadgeView(ChannelViewHolder viewHolder) {
            return viewHolder.badgeView;
        }

        static TextView getDurationView(ChannelViewHolder viewHolder) {
            return viewHolder.durationView;
        }

        static TextView getSubtitleView(ChannelViewHolder viewHolder) {
            return viewHolder.subtitleView;
        }

        static TextView getTitleView(ChannelViewHolder viewHolder) {
            return viewHolder.titleView;
        }
    }
}
