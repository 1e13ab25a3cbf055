/*
 * Binds a list of Channel objects, held as a raw ArrayList, to download rows in a RecyclerView,
 * and routes taps on a row to MainActivity. onCreateViewHolder inflates a row and wraps it in the
 * inner ChannelViewHolder, which looks up its child views once and installs the click listener.
 * onBindViewHolder then fills those views through the holder's static accessors. The adapter and
 * its holders read the same list, so a tap acts on whatever the list holds at that moment, and
 * whoever owns the list must notify the adapter after changing it.
 */
package app.download.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Author;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.util.ArrayList;
import java.util.Objects;

import app.channel.views.ChannelViews;
import app.common.DateUtils;

/**
 * Adapter for display item in RecyclerView of DownloadListFragment
 *
 */
public class ChannelListAdapter extends RecyclerView.Adapter {

    /**
     * The row most recently inflated by onCreateViewHolder; onBindViewHolder uses only its
     * Context, which is the parent RecyclerView's context for every row.
     */
    private View rootView;
    /**
     * Kept by reference from the caller; elements are cast to Channel on each read, so any other
     * element type throws ClassCastException.
     */
    private final ArrayList channels;

    public ChannelListAdapter(ArrayList channels) {
        this.channels = channels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        rootView = layoutInflater.inflate(R.layout.item_download, parent, false);
        return new ChannelViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns without touching the row when the list is missing or empty, or holds null at
        // this position, so a recycled holder keeps the previous channel's content.
        if (channels == null || channels.isEmpty() || channels.get(position) == null)
            return;
        final Author author = ((Channel) channels.get(position)).getAuthor();
        if (holder instanceof ChannelViewHolder) {
            // A non-empty cover URL is loaded with the placeholder as its error image; otherwise
            // the placeholder itself is loaded, so a recycled row does not keep an old cover.
            if (!TextUtils.isEmpty(((Channel) channels.get(position)).getImgCover())) {
                // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and every
                // cover is scaled to 405 by 270 pixels.
                Picasso.get()
                        .load(((Channel) channels.get(position)).getImgCover())
                        .error(R.mipmap.mobile_lazy_protrait)
                        .config(Bitmap.Config.RGB_565)
                        .resize(405, 270)
                        .into(ChannelViewHolder.getThumbnail((ChannelViewHolder) holder));
            } else {
                Picasso.get()
                        .load(R.mipmap.mobile_lazy_protrait)
                        .config(Bitmap.Config.RGB_565)
                        .resize(405, 270)
                        .into(ChannelViewHolder.getThumbnail((ChannelViewHolder) holder));
            }

            // A getUpdateBadge result of 1 shows the new-episode label and 2 shows the weekly
            // label; anything else hides the badge with GONE so it takes no space. requireNonNull
            // throws NullPointerException when getLatestAt is null.
            if (DateUtils.getUpdateBadge(((Channel) channels.get(position)).getPublishedTime(), Objects.requireNonNull(((Channel) channels.get(position)).getLatestAt())) == 1) {
                ChannelViewHolder.getBadge((ChannelViewHolder) holder).setVisibility(View.VISIBLE);
                ChannelViewHolder.getBadge((ChannelViewHolder) holder).setText(R.string.download_episode_new_title);
                // Theme 0 gets a black badge background and any other theme a white one; the
                // weekly badge below uses orange and yellow the same way.
                if (ThemeUtils.getTheme() == 0) {
                    ChannelViewHolder.getBadge((ChannelViewHolder) holder).setBackgroundResource(R.drawable.rectangle_filled_black);
                } else {
                    ChannelViewHolder.getBadge((ChannelViewHolder) holder).setBackgroundResource(R.drawable.rectangle_filled_white);
                }
            } else if (DateUtils.getUpdateBadge(((Channel) channels.get(position)).getPublishedTime(), Objects.requireNonNull(((Channel) channels.get(position)).getLatestAt())) == 2) {
                ChannelViewHolder.getBadge((ChannelViewHolder) holder).setVisibility(View.VISIBLE);
                ChannelViewHolder.getBadge((ChannelViewHolder) holder).setText(R.string.download_episode_week_title);
                if (ThemeUtils.getTheme() == 0) {
                    ChannelViewHolder.getBadge((ChannelViewHolder) holder).setBackgroundResource(R.drawable.rectangle_filled_orange);
                } else {
                    ChannelViewHolder.getBadge((ChannelViewHolder) holder).setBackgroundResource(R.drawable.rectangle_filled_yellow);
                }
            } else {
                ChannelViewHolder.getBadge((ChannelViewHolder) holder).setVisibility(View.GONE);
            }

            ChannelViewHolder.getTitleView((ChannelViewHolder) holder).setText(ChannelViews.buildChannelTitle(holder.itemView.getContext(),((Channel) channels.get(position)).getTitle(), ((Channel) channels.get(position)).getGrouping()));
            ChannelViewHolder.getAuthorView((ChannelViewHolder) holder).setText(author.getTitle());
            // With getDownloadCount 3 and getTotal 10 this builds the already_download string, a
            // space, 3, a full-width slash, then download_amount formatted with 10; when
            // isEpisodesSerialize is true, download_end replaces the total.
            ChannelViewHolder.getEpisodeCountView((ChannelViewHolder) holder).setText(new StringBuilder().append(rootView.getContext().getString(R.string.already_download)).append(" ").append(((Channel) channels.get(position)).getDownloadCount()).append("／").append(((Channel) channels.get(position)).isEpisodesSerialize() ? rootView.getContext().getString(R.string.download_end) : rootView.getContext().getString(R.string.download_amount, ((Channel) channels.get(position)).getTotal())).toString());
            // Any size above zero prints as the number plus MB, e.g. 12 gives 12MB; zero or a
            // negative size prints 0MB.
            ChannelViewHolder.getSizeView((ChannelViewHolder) holder).setText(((Channel) channels.get(position)).getDownloadSize() > 0 ? ((Channel) channels.get(position)).getDownloadSize() + "MB" : "0MB");

        }
    }

    @Override
    public int getItemCount() {
        if (!channels.isEmpty()) {
            return channels.size();
        } else {
            return 0;
        }
    }

    /**
     * A ViewHolder describes an item view
     * */
    class ChannelViewHolder extends RecyclerView.ViewHolder {

        // The temporary cache the instances of the child inflated views
        private final ImageView thumbnail;
        private final TextView titleView;
        private final TextView authorView;
        private final TextView episodeCountView;
        private final TextView sizeView;
        private final TextView badgeView;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            // Each child view is looked up once per holder, so binding a recycled row needs no
            // findViewById calls.
            thumbnail = itemView.findViewById(R.id.download_image);
            titleView = itemView.findViewById(R.id.download_title);
            authorView = itemView.findViewById(R.id.download_author);
            episodeCountView = itemView.findViewById(R.id.download_episode_count);
            sizeView = itemView.findViewById(R.id.download_size);
            badgeView = itemView.findViewById(R.id.download_badge);
            // Being an inner class, the holder can read the adapter's channels list when a tap
            // happens. The position checks drop taps on rows that have no position or lie past the
            // current end of the list.
            itemView.setOnClickListener(v -> {
                if (v.getContext() instanceof MainActivity && getLayoutPosition() != RecyclerView.NO_POSITION && getLayoutPosition() < channels.size()) {
                    String clientType = ((Channel) channels.get(getLayoutPosition())).getHomeType();
                    // 2B is checked before 2P, so a home type containing both takes this path. The
                    // key for loadBorrowHome is the text before the first underscore, e.g. abc_2B
                    // gives abc; without an underscore, substring(0, -1) throws.
                    if (clientType.contains("2B")) {
                        Client client = new LocalCacheStore().loadBorrowHome(v.getContext(), clientType.substring(0, clientType.indexOf("_")), ((Channel) channels.get(getLayoutPosition())).getId());
                        JinFMApplication.switchBusinessUser(false, String.valueOf(client.getId()), "");
                        ((MainActivity) v.getContext()).openClientChannel(clientType, client, ((Channel) channels.get(getLayoutPosition())).getId(), 1002);
                    } else if (clientType.contains("2P")) {
                        // The text before the first hyphen must parse as an integer, e.g. 12-2P
                        // gives 12, or substring or parseInt throws. A channel missing from that
                        // subscription home gets the empty-channel status dialog instead of being
                        // opened.
                        if (new LocalCacheStore().hasChannelInSubsHome(v.getContext(), Integer.parseInt(clientType.substring(0, clientType.indexOf("-"))), ((Channel) channels.get(getLayoutPosition())).getId())) {
                            ((MainActivity) v.getContext()).openChannel(clientType, String.valueOf(((Channel) channels.get(getLayoutPosition())).getId()), 1002);
                        } else {
                            StatusDialog.newInstance(8, v.getContext().getString(R.string.channel_is_empty), true)
                                    .show(((MainActivity) v.getContext()).getSupportFragmentManager(), "dialog");
                        }
                    } else {
                        ((MainActivity) v.getContext()).openChannel(clientType, String.valueOf(((Channel) channels.get(getLayoutPosition())).getId()), 1002);
                    }
                }
            });
        }

        static ImageView getThumbnail(ChannelViewHolder holder) {
            return holder.thumbnail;
        }

        static TextView getTitleView(ChannelViewHolder holder) {
            return holder.titleView;
        }

        static TextView getAuthorView(ChannelViewHolder holder) {
            return holder.authorView;
        }

        static TextView getEpisodeCountView(ChannelViewHolder holder) {
            return holder.episodeCountView;
        }

        static TextView getSizeView(ChannelViewHolder holder) {
            return holder.sizeView;
        }

        static TextView getBadge(ChannelViewHolder holder) {
            return holder.badgeView;
        }
    }

}
