/*
 * Binds a list of coupons to a RecyclerView in which position 0 is a footer row and each later row
 * shows one coupon, so coupon i sits at position i + 1. The footer shows the coupon count and,
 * when there are no coupons, an empty-state prompt chosen from mode and source. Coupon rows take
 * their title, channel name, period and detail rows from the coupon type, and applyStatusStyle
 * sets their colors from card status and theme. A click on a row either returns the coupon to
 * CouponListFragment or opens GiftCouponFragment in MainActivity, depending on source and mode.
 */
package app.redeem;

import app.common.DateUtils;

import app.coupon.gift.GiftCouponFragment;

import app.coupon2.CardStatus;
import app.coupon2.ChannelType;
import app.coupon2.Coupon;
import app.coupon2.CouponType;
import app.coupon2.GiftType;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;

import dialog.RedemptionDialog;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null when the constructor got a null or empty list, and assigned nowhere else, so a non-null
     * value always holds at least one coupon.
     */
    private List<Coupon> coupons;
    /**
     * Compared against 2000 and 2001 both in the footer text and in the click handler, where it
     * chooses between returning the coupon and opening a gift screen.
     */
    private final int source;
    /**
     * Compared against 9000 to pick the empty-state prompt and the GiftType passed to
     * GiftCouponFragment.
     */
    private final int mode;

    /**
     * An empty list is not stored, so coupons stays null for both null and empty input, and the
     * adapter then shows only the footer.
     */
    ChannelListAdapter(int mode, int source, List<Coupon> coupons) {
        this.mode = mode;
        this.source = source;
        if (coupons != null && !coupons.isEmpty()) {
            this.coupons = coupons;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so 2 coupons give 3 items and no coupons still give 1.
        if (coupons == null || coupons.isEmpty()) {
            return 1;
        }

        return coupons.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is at the top, not the bottom: position 0 maps to view type 0, which
        // onCreateViewHolder inflates as item_coupon_footer.
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Number of coupons without the footer row: with 3 coupons getItemCount() is 4 and
            // count is 3; with none it is 1 and count is 0.
            int count = getItemCount() <= 1 ? 0 : getItemCount() - 1;
            footerHolder.messageView.setText(holder.itemView.getContext().getString(R.string.count, count));

            // Only the footer exists, so the empty-state container is shown with a prompt chosen
            // by mode and source.
            if (getItemCount() == 1) {
                if (mode == 9000) {
                    if (source == 2000 || source == 2001) {
                        // The subtitle is formatted with 0 here and with 1 in the non-empty branch
                        // below, so the same string resource reflects whether any coupons are
                        // listed.
                        footerHolder.subtitleView.setText(footerHolder.itemView.getContext().getString(R.string.subtitle_other_apps_sharing, 0));
                        footerHolder.subtitleView.setVisibility(View.VISIBLE);
                        footerHolder.countView.setText(footerHolder.itemView.getContext().getString(R.string.other_apps_sharing));
                    } else {
                        footerHolder.subtitleView.setVisibility(View.GONE);
                        footerHolder.countView.setText(footerHolder.itemView.getContext().getString(R.string.existing_gift_prompt));
                    }
                } else {
                    // For any mode other than 9000, the prompt does not depend on source.
                    footerHolder.countView.setText(footerHolder.itemView.getContext().getString(R.string.no_valid_coupon_prompt));
                }
                footerHolder.container.setVisibility(View.VISIBLE);
            } else {
                // With coupons present the empty-state container is hidden, and only the subtitle
                // still depends on source.
                if (source == 2000 || source == 2001) {
                    footerHolder.subtitleView.setText(footerHolder.itemView.getContext().getString(R.string.subtitle_other_apps_sharing, 1));
                    footerHolder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    footerHolder.subtitleView.setVisibility(View.GONE);
                }
                footerHolder.container.setVisibility(View.GONE);
            }
        } else if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
            // Offset by one because position 0 holds the footer; position 1 reads coupons.get(0).
            Coupon coupon = coupons.get(position - 1);
            Channel channel = coupon.getChannel();

            // The title has three outcomes: PRESENT_GIFT, the four point-style types, and every
            // other type.
            if (coupon.getType() == CouponType.PRESENT_GIFT) {
                channelHolder.titleView.setText(channelHolder.itemView.getContext().getString(R.string.coupon_acquired));
            } else if (coupon.getType() == CouponType.PUBLIC_RELATION
                    || coupon.getType() == CouponType.GROUP_BUYING
                    || coupon.getType() == CouponType.AUTHOR_PB
                    || coupon.getType() == CouponType.PRESENT_EXTERNAL_ACCESS) {
                channelHolder.titleView.setText(channelHolder.itemView.getContext().getString(R.string.points_acquired));
            } else {
                channelHolder.titleView.setText(channelHolder.itemView.getContext().getString(R.string.bonuspoints_acquired));
            }

            // True for every type except PUBLIC_RELATION, GROUP_BUYING and MARKETING. Those three
            // count only when the channel type is SPECIFY, so a MARKETING coupon with any other
            // channel type shows the unlimited-channel label.
            boolean useChannelInfo = !(coupon.getType() == CouponType.PUBLIC_RELATION
                    || coupon.getType() == CouponType.GROUP_BUYING
                    || coupon.getType() == CouponType.MARKETING)
                    || coupon.getChannelType() == ChannelType.SPECIFY;

            String channelTitle = channelHolder.itemView.getContext().getString(R.string.unlimited_channel);
            if (useChannelInfo) {
                // A missing channel or id 0 keeps the unlimited-channel label and shows timeView;
                // a real channel replaces the label with its title and hides timeView.
                if (channel == null || channel.getId() == 0) {
                    channelHolder.timeView.setVisibility(View.VISIBLE);
                } else {
                    channelTitle = channel.getTitle();
                    channelHolder.timeView.setVisibility(View.GONE);
                }
            } else {
                channelHolder.timeView.setVisibility(View.GONE);
            }

            channelHolder.nameView.setText(channelTitle);
            // Called on every bind so a recycled row never keeps the previous coupon's colors;
            // each status branch sets the text color of the title, name, date, info and price
            // views.
            applyStatusStyle(channelHolder, coupon.getCardStatus());

            // The period is shown only when both start time and end date exist. The extension time
            // wins over the end date unless it is null or the literal text "null".
            if (coupon.getStartTime() != null && coupon.getEndDate() != null) {
                channelHolder.priceView.setVisibility(View.VISIBLE);
                if (coupon.getExtensionTime() != null && !coupon.getExtensionTime().equals("null")) {
                    channelHolder.priceView.setText(channelHolder.itemView.getContext().getString(R.string.period,
                            DateUtils.toDateMinuteString(coupon.getExtensionTime())));
                } else {
                    channelHolder.priceView.setText(channelHolder.itemView.getContext().getString(R.string.period,
                            DateUtils.toDateMinuteString(coupon.getEndDate())));
                }
            } else {
                channelHolder.priceView.setVisibility(View.GONE);
            }

            // Detail rows fall into three groups. The point-style types show an id prefix and the
            // disable text, the two present types show only the action view, and all other types
            // show the id prefix and the coupon's points.
            if (coupon.getType() == CouponType.PUBLIC_RELATION
                    || coupon.getType() == CouponType.GROUP_BUYING
                    || coupon.getType() == CouponType.PRESENT_EXTERNAL_ACCESS) {
                channelHolder.dateView.setVisibility(View.VISIBLE);
                channelHolder.infoView.setVisibility(View.VISIBLE);
                // The id prefix format is filled with an empty string, not with an id from the
                // coupon.
                channelHolder.dateView.setText(channelHolder.itemView.getContext().getString(R.string.coupon_id_prefix, ""));
                channelHolder.infoView.setText(channelHolder.itemView.getContext().getString(R.string.disable));
                channelHolder.actionView.setVisibility(View.GONE);
            } else if (coupon.getType() == CouponType.PRESENT_GIFT || coupon.getType() == CouponType.PRESENT_POINT) {
                channelHolder.dateView.setVisibility(View.GONE);
                channelHolder.infoView.setVisibility(View.GONE);

                // The action view is offered only while the status is EXTENSION or NORMAL, the
                // same two statuses the click handler accepts before returning a coupon.
                if (coupon.getCardStatus() == CardStatus.EXTENSION
                        || coupon.getCardStatus() == CardStatus.NORMAL) {
                    channelHolder.actionView.setVisibility(View.VISIBLE);
                } else {
                    channelHolder.actionView.setVisibility(View.GONE);
                }
            } else {
                channelHolder.dateView.setVisibility(View.VISIBLE);
                channelHolder.infoView.setVisibility(View.VISIBLE);
                channelHolder.dateView.setText(channelHolder.itemView.getContext().getString(R.string.coupon_id_prefix, ""));
                // Points are turned into text with String.valueOf before being passed as the
                // format argument.
                channelHolder.infoView.setText(channelHolder.itemView.getContext().getString(R.string.points, String.valueOf(coupon.getPoints())));
                channelHolder.actionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restyles a coupon row for its card status and the current theme, where ThemeUtils.getTheme()
     * == 1 selects the dark resources. A switch on a null cardStatus throws NullPointerException.
     */
    private void applyStatusStyle(@NonNull ChannelViewHolder holder, CardStatus cardStatus) {
        switch (cardStatus) {
            case USED:
            case USED_AND_EXTENSION:
                holder.badgeView.setText(holder.itemView.getContext().getString(R.string.used_text, ""));
                // Only used coupons show the icon, and its drawable follows the theme.
                holder.iconView.setVisibility(View.VISIBLE);

                if (ThemeUtils.getTheme() == 1) {
                    holder.titleView.setBackground(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.rounded_rectangle_used_gray_dark, null));
                    holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_used_gray_dark, null));
                    holder.infoView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.priceView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.iconView.setImageDrawable(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.ic_used_gray_dark, null));
                } else {
                    holder.titleView.setBackground(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.rounded_rectangle_used_gray, null));
                    holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_used_gray, null));
                    holder.infoView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.priceView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.iconView.setImageDrawable(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.ic_used_gray, null));
                }
                break;
            case EXPIRED:
            case EXPIRED_AND_EXTENSION:
                // Unlike the used branch, the badge is set straight from a resource id, with no
                // format argument.
                holder.badgeView.setText(R.string.expired);
                holder.iconView.setVisibility(View.GONE);

                if (ThemeUtils.getTheme() == 1) {
                    holder.titleView.setBackground(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.rounded_rectangle_used_gray_dark, null));
                    holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_used_gray_dark, null));
                    holder.infoView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.priceView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                } else {
                    holder.titleView.setBackground(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.rounded_rectangle_used_gray, null));
                    holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_used_gray, null));
                    holder.infoView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                    holder.priceView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray, null));
                }
                break;
            default:
                // Any other status, NORMAL and EXTENSION included, clears the badge, hides the
                // icon and uses the unused-area colors.
                holder.badgeView.setText("");
                holder.iconView.setVisibility(View.GONE);

                if (ThemeUtils.getTheme() == 1) {
                    holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area_dark, null));
                    holder.titleView.setBackground(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.rounded_rectangle_used_gray_dark, null));
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area_dark, null));
                    holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_used_gray_dark, null));
                    holder.infoView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area_dark, null));
                    holder.priceView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area_dark, null));
                } else {
                    holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area, null));
                    // Only the light theme uses a selector background here; the dark theme reuses
                    // the plain used-gray drawable.
                    holder.titleView.setBackground(ResourcesCompat.getDrawable(holder.itemView.getResources(), R.drawable.rounded_rectangle_used_gray_selector, null));
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area, null));
                    holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_unused_area, null));
                    holder.infoView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.title_unused_area, null));
                    holder.priceView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_unused_area_title, null));
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so this adapter's own view types never reach the
        // default branch or the null return.
        switch (viewType) {
            case 0:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_footer, parent, false);
                return new FooterViewHolder(footerView);
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
                return new ChannelViewHolder(view);
            default:
                break;
        }

        return null;
    }

    /**
     * Inner rather than static so the click handler can read coupons, source and mode.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView priceView;
        private final TextView timeView;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView infoView;
        private final TextView dateView;
        private final TextView actionView;
        private final TextView badgeView;

        ChannelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.coupon_title);
            nameView = itemView.findViewById(R.id.channel_name);
            timeView = itemView.findViewById(R.id.time);
            priceView = itemView.findViewById(R.id.price);
            iconView = itemView.findViewById(R.id.icon);
            dateView = itemView.findViewById(R.id.date);
            infoView = itemView.findViewById(R.id.info);
            badgeView = itemView.findViewById(R.id.badge);
            actionView = itemView.findViewById(R.id.action_received_gift);

            // Clicks can only come from coupon rows, and those rows exist only when coupons is
            // non-null.
            itemView.setOnClickListener((view) -> {
                // Cleared on every click, before the row's coupon is read.
                CouponListFragment.getInstance().reportTabChange = false;

                if (!coupons.isEmpty()) {
                    // getAbsoluteAdapterPosition() minus one skips the footer row at position 0.
                    Coupon coupon = coupons.get(getAbsoluteAdapterPosition() - 1);
                    // For sources 2000 and 2001 the coupon goes back to CouponListFragment, but
                    // only when its status is NORMAL or EXTENSION; a click on any other status
                    // does nothing beyond the flag reset.
                    if (source == 2000
                            || source == 2001) {
                        if (coupon.getCardStatus() == CardStatus.NORMAL
                                || coupon.getCardStatus() == CardStatus.EXTENSION) {
                            CouponListFragment.getInstance().returnCouponResult(coupon);
                        }
                    } else {
                        // For other sources a GiftCouponFragment is shown, with GiftType.NORMAL in
                        // mode 9000 and GiftType.GIFT otherwise. The row's context must be a
                        // MainActivity, or the cast throws ClassCastException.
                        if (mode == 9000) {
                            ((MainActivity) view.getContext()).showFragmentIfResumed(
                                    GiftCouponFragment.newInstance(GiftType.NORMAL.getValue(), coupon));
                        } else {
                            ((MainActivity) view.getContext()).showFragmentIfResumed(
                                    GiftCouponFragment.newInstance(GiftType.GIFT.getValue(), coupon));
                        }
                    }
                }
            });
        }
    }

    /**
     * Static because it needs no adapter state; onBindViewHolder fills its texts.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final TextView countView;
        private final TextView messageView;
        private final TextView subtitleView;

        FooterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            countView = itemView.findViewById(R.id.count);
            messageView = itemView.findViewById(R.id.message);
            subtitleView = itemView.findViewById(R.id.subtitle);
            // The redemption button opens RedemptionDialog through MainActivity's support fragment
            // manager, tagged with the dialog's simple class name.
            itemView.findViewById(R.id.online_redemption).setOnClickListener((view) -> new RedemptionDialog()
                    .show(((MainActivity) view.getContext()).getSupportFragmentManager(), RedemptionDialog.class.getSimpleName()));
        }
    }
}
