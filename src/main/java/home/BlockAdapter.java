/*
 * Shows one home Block's channels as rows, each with cover, title, author, price text, favorite
 * icon and a new or update badge, followed by one extra view-all row that opens a full channel
 * list. In section "2C", a positive block amount smaller than the channel count caps how many
 * channel rows appear. getItemViewType marks the row after them as type 1, and onCreateViewHolder
 * picks the layout and holder from that type. Favorite taps go to the shared MembershipViewModel.
 * Its results come back as ChannelUpdateResult payloads that update the icon and the channel's
 * stored flag without a full rebind.
 */
package home;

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

import app.common.DateUtils;

import app.coupon2.ChannelUpdateResult;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.Channel;

import java.util.List;

class BlockAdapter extends RecyclerView.Adapter {
  private final Block block;
  private final MembershipViewModel viewModel;
  private final String sectionType;
  private final int sectionIndex;
  /**
   * Last view inflated by onCreateViewHolder; binding uses only its Context, for the title and
   * price text.
   */
  private View inflatedView;

  public BlockAdapter(
      final MembershipViewModel viewModel,
      final Block block,
      final String sectionType,
      final int sectionIndex) {
    this.viewModel = viewModel;
    this.block = block;
    this.sectionType = sectionType;
    this.sectionIndex = sectionIndex;
  }

  @Override
  public int getItemViewType(int position) {
    // Only section "2C" has a view-all row of type 1; in every other section each position is type
    // 0.
    if (sectionType.equals("2C")) {
      // Example: amount 5 with 8 channels gives 6 items, so position 5 is the view-all row; amount
      // 0, or 8 or more, shows all 8 channels and makes position 8 that row.
      if (block.getAmount() > 0 && block.getAmount() < block.getChannels().size()) {
        if (position >= getItemCount() - 1) {
          return 1;
        }
      } else {
        if (position >= block.getChannels().size()) {
          return 1;
        }
      }
    }
    return 0;
  }

  @Override
  public int getItemCount() {
    // Uses the same cap as getItemViewType; the two must agree, or the view-all row would not land
    // on the last position.
    int itemCount;
    if (sectionType.equals("2C")) {
      if (block.getAmount() > 0 && block.getAmount() < block.getChannels().size()) {
        itemCount = block.getAmount();
      } else {
        itemCount = block.getChannels().size();
      }
    } else {
      itemCount = block.getChannels().size();
    }
    // The extra 1 is the trailing view-all row, so an empty channel list still yields one item.
    return itemCount + 1;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
    // Type 1 comes only from getItemViewType's view-all case; every other type gets a channel row.
    if (type == 1) {
      inflatedView =
          LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.item_home_block_more, viewGroup, false);
      return new ViewAllHolder(inflatedView);
    } else {
      inflatedView =
          LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.item_home_block_channel, viewGroup, false);
      return new ChannelHolder(inflatedView);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
    if (holder instanceof ChannelHolder) {
      // Position i indexes the channel list directly, which holds because all channel rows come
      // before the view-all row.
      Channel channel = block.getChannels().get(i);
      if (!channel.getImgCover().isEmpty()) {
        Picasso.get()
            .load(channel.getImgCover())
            .error(R.mipmap.ic_cover_error)
            .into(((ChannelHolder) holder).coverImage);
      } else {
        // Cancels any pending Picasso load into this recycled ImageView and clears it, so a cover
        // from an earlier channel cannot show or arrive late.
        Picasso.get().cancelRequest(((ChannelHolder) holder).coverImage);
        ((ChannelHolder) holder).coverImage.setImageDrawable(null);
      }
      ((ChannelHolder) holder)
          .titleView.setText(
              ChannelViews.buildChannelTitle(
                  inflatedView.getContext(), channel.getTitle(), channel.getGrouping()));
      ((ChannelHolder) holder).subtitleView.setText(channel.getAuthor().getTitle());
      ((ChannelHolder) holder)
          .infoView.setText(ChannelViews.buildPriceText(inflatedView.getContext(), channel, true));

      // Boolean.TRUE.equals reads a null flag as not favorite; theme 0 picks the first icon set,
      // any other theme the dark set.
      if (Boolean.TRUE.equals(channel.isFavorite())) {
        ((ChannelHolder) holder)
            .favoriteButton.setImageResource(
                ThemeUtils.getTheme() == 0
                    ? R.mipmap.ic_favorite_on
                    : R.mipmap.ic_favorite_on_dark);
      } else {
        ((ChannelHolder) holder)
            .favoriteButton.setImageResource(
                ThemeUtils.getTheme() == 0
                    ? R.mipmap.ic_favorite_off
                    : R.mipmap.ic_favorite_off_dark);
      }

      // update time badge display
      if (DateUtils.getUpdateBadge(channel.getPublishedTime(), channel.getLatestAt()) == 1) {
        ((ChannelHolder) holder).badge.setVisibility(View.VISIBLE);
        ((ChannelHolder) holder).badge.setText(R.string.badge_new);
        if (ThemeUtils.getTheme() == 0) {
          ((ChannelHolder) holder).badge.setBackgroundResource(R.drawable.badge_new);
        } else {
          ((ChannelHolder) holder).badge.setBackgroundResource(R.drawable.badge_new_light);
        }
      } else if (DateUtils.getUpdateBadge(channel.getPublishedTime(), channel.getLatestAt()) == 2) {
        ((ChannelHolder) holder).badge.setText(R.string.badge_update);
        ((ChannelHolder) holder)
            .badge.setBackgroundResource(
                ThemeUtils.getTheme() == 0
                    ? R.drawable.badge_update
                    : R.drawable.badge_update_light);
        ((ChannelHolder) holder).badge.setVisibility(View.VISIBLE);
      } else {
        ((ChannelHolder) holder).badge.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Partial rebind: an empty payload list falls back to the full bind, otherwise only the first
   * payload is read, as a ChannelUpdateResult.
   */
  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
    super.onBindViewHolder(holder, position, payloads);
    if (holder instanceof ChannelHolder) {
      if (payloads.isEmpty()) {
        onBindViewHolder(holder, position);
      } else {
        boolean isFavoriteRequest = ((ChannelUpdateResult) payloads.get(0)).isFavorite();
        // isFavorite marks a result from adding a favorite, and isUpToDate tells whether the
        // change held. An add that held, or a remove that did not, sets the flag on; the other two
        // cases set it off.
        if (isFavoriteRequest) {
          if (((ChannelUpdateResult) payloads.get(0)).isUpToDate()) { // add
            // The flag is written back into the block's channel, so a later full bind and the next
            // favorite tap read the same state.
            block.getChannels().get(position).setFavorite(true);
            ((ChannelHolder) holder)
                .favoriteButton.setImageResource(
                    ThemeUtils.getTheme() == 0
                        ? R.mipmap.ic_favorite_on
                        : R.mipmap.ic_favorite_on_dark);
          } else {
            block.getChannels().get(position).setFavorite(false);
            ((ChannelHolder) holder)
                .favoriteButton.setImageResource(
                    ThemeUtils.getTheme() == 0
                        ? R.mipmap.ic_favorite_off
                        : R.mipmap.ic_favorite_off_dark);
          }
        } else {
          if (((ChannelUpdateResult) payloads.get(0)).isUpToDate()) { // remove
            block.getChannels().get(position).setFavorite(false);
            ((ChannelHolder) holder)
                .favoriteButton.setImageResource(
                    ThemeUtils.getTheme() == 0
                        ? R.mipmap.ic_favorite_off
                        : R.mipmap.ic_favorite_off_dark);
          } else {
            block.getChannels().get(position).setFavorite(true);
            ((ChannelHolder) holder)
                .favoriteButton.setImageResource(
                    ThemeUtils.getTheme() == 0
                        ? R.mipmap.ic_favorite_on
                        : R.mipmap.ic_favorite_on_dark);
          }
        }
      }
    }
  }

  /**
   * Looks up its views once; both click listeners read getLayoutPosition at tap time, so they
   * follow the row's current position rather than the one it had when created.
   */
  class ChannelHolder extends RecyclerView.ViewHolder {
    private final ImageView coverImage;
    private final TextView badge;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView infoView;
    private final ImageView favoriteButton;

    public ChannelHolder(@NonNull View itemView) {
      super(itemView);
      coverImage = itemView.findViewById(R.id.home_cover);
      badge = itemView.findViewById(R.id.home_update_badge);
      titleView = itemView.findViewById(R.id.channel_title);
      subtitleView = itemView.findViewById(R.id.channel_subtitle);
      infoView = itemView.findViewById(R.id.channel_info);
      favoriteButton = itemView.findViewById(R.id.btn_favorites);

      // Opens the tapped channel by its id, passing this adapter's section type.
      itemView.setOnClickListener(
          view ->
              ((MainActivity) view.getContext())
                  .openChannel(
                      sectionType,
                      String.valueOf(block.getChannels().get(getLayoutPosition()).getId()),
                      1001));

      // Sends the channel's current favorite flag and id together with the section index and row
      // position.
      favoriteButton.setOnClickListener(
          view ->
              viewModel.onFavoriteClick(
                  sectionIndex,
                  getLayoutPosition(),
                  block.getChannels().get(getLayoutPosition()).isFavorite(),
                  block.getChannels().get(getLayoutPosition()).getId()));
    }
  }

  /**
   * Opens a ChannelListFragment in square shape with this block's type, title and whole channel
   * list, not only the capped rows, after updating MainActivity's bottom bar.
   */
  class ViewAllHolder extends RecyclerView.ViewHolder {

    public ViewAllHolder(@NonNull View itemView) {
      super(itemView);
      itemView
          .findViewById(R.id.view_all_block)
          .setOnClickListener(
              view -> {
                ChannelListFragment listFragment =
                    ChannelListFragment.newInstance(
                        "2C",
                        block.getType(),
                        ShapeType.SQUARE,
                        block.getTitle(),
                        block.getChannels());
                ((MainActivity) view.getContext()).updateBottomBar(false, true);
                ((MainActivity) view.getContext()).showFragment(listFragment);
              });
    }
  }
}
