/*
 * Fills a RecyclerView with one row per order, showing each order's date, title, status text and a
 * quantity line in the view_order_item layout. onBindViewHolder picks the row's content by
 * matching the order's type against OrderType values. Within a type, the status code chooses
 * between a success string and a failure string and, in most branches, a matching text color from
 * one of two palettes chosen by ThemeUtils.getTheme(). The inflated row kept in rootView supplies
 * the Context for string and color lookups during binding. Tapping a row opens
 * OrderDetailFragment2 on the hosting MainActivity with the full list and the tapped position.
 */
package app.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DateUtils;
import app.coupon2.OrderType;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.OrderItem;
import com.galmebex.kotlin.data.OrderWebDetail;

import java.util.List;

/**
 * Adapter over a raw List whose elements are cast to OrderItem on every access, so any element of
 * another type makes binding throw ClassCastException.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed in, not copied; counting, binding and the click handler all read
     * this same list.
     */
    private final List items;

    /**
     * Overwritten by each onCreateViewHolder call, so it refers to the most recently inflated row.
     * Binding only uses it to reach a Context and its Resources, which relies on RecyclerView
     * creating at least one holder before it binds any.
     */
    private View rootView;

    /**
     * The list is stored as given; a null list makes getItemCount throw on first use.
     */
    public OrderAdapter(List items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot returns the row itself, unattached, because RecyclerView
        // attaches rows on its own.
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_item, parent, false);
        return new OrderViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        // Count follows the list's current size, so changes to the list only show after the
        // matching notify call on this adapter.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates OrderViewHolder, so this check passes for every holder
        // this adapter produces.
        if (holder instanceof OrderViewHolder) {
            // -1 marks that no status string has been chosen yet; each recognized order type
            // overwrites it. The next line resets quantityView to visible because holders are
            // recycled and the gift failure branches hide it.
            int statusTextRes = -1;
            ((OrderViewHolder) holder).quantityView.setVisibility(View.VISIBLE);
            // Branches compare getOrderType() with each OrderType's getType() in turn and the
            // first match wins; if none matches, only the visibility reset above is applied to the
            // row.
            if (((OrderItem) items.get(position)).getOrderType() == OrderType.POINT.getType()) {
                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));
                ((OrderViewHolder) holder).titleView.setText(rootView.getContext().getString(R.string.order_item_point));
                // For point orders, status 1000 selects the success text and color; every other
                // code, whatever its value, selects failure.
                if (((OrderItem) items.get(position)).getStatusCode() == 1000) {
                    // Theme value 1 picks the orange palette (mvp_text_orange on success,
                    // mvp_text_on_orange on failure); any other value picks default_btn_green or
                    // light_gray2. The same choice repeats in every branch below.
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                    }
                    statusTextRes = R.string.order_item_success;
                } else {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_on_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.light_gray2, null));
                    }
                    statusTextRes = R.string.order_item_failure;
                }

                ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.points, ((OrderItem) items.get(position)).getPoints()));

            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.PRODUCT.getType()) {
                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));

                // The order channel may be null; the title is then set to empty so a recycled row
                // does not keep another order's title.
                if (((OrderItem) items.get(position)).getOrderChannel() != null) {
                    ((OrderViewHolder) holder).titleView.setText(((OrderItem) items.get(position)).getOrderChannel().getTitle());
                } else {
                    ((OrderViewHolder) holder).titleView.setText("");
                }

                // Product orders treat 7000 as success, unlike the 1000 used for point orders.
                if (((OrderItem) items.get(position)).getStatusCode() == 7000) {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                    }

                    // Within each outcome, a product type equal to ContentType.RENT picks the rent
                    // wording, and every other product type falls to the buy wording.
                    if (((OrderItem) items.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()) {
                        statusTextRes = R.string.order_item_point_product_rent_success;
                    } else {
                        statusTextRes = R.string.order_item_point_product_buy_success;
                    }
                } else {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_on_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.light_gray2, null));
                    }

                    if (((OrderItem) items.get(position)).getOrderProduct().getProductType() == ContentType.RENT.getValue()) {
                        statusTextRes = R.string.order_item_point_product_rent_failure;
                    } else {
                        statusTextRes = R.string.order_item_point_product_buy_failure;
                    }
                }

                ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.points, ((OrderItem) items.get(position)).getPoints()));

            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.PRESENT_GIFT.getType()) {

                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));

                if (((OrderItem) items.get(position)).getOrderChannel() != null) {
                    ((OrderViewHolder) holder).titleView.setText(((OrderItem) items.get(position)).getOrderChannel().getTitle());
                } else {
                    ((OrderViewHolder) holder).titleView.setText("");
                }

                // Sent gifts succeed only on 8000. On success the points line is filled and shown;
                // on failure quantityView is hidden entirely.
                if (((OrderItem) items.get(position)).getStatusCode() == 8000) {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                    }

                    ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.points, ((OrderItem) items.get(position)).getPoints()));
                    ((OrderViewHolder) holder).quantityView.setVisibility(View.VISIBLE);
                    statusTextRes = R.string.mvp_order_inquery_present_gift_item_success;
                } else {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_on_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.light_gray2, null));
                    }
                    ((OrderViewHolder) holder).quantityView.setVisibility(View.GONE);
                    statusTextRes = R.string.mvp_order_inquery_present_gift_item_failure;
                }


            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.RECEIVE_GIFT.getType()) {
                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));

                if (((OrderItem) items.get(position)).getOrderChannel() != null) {
                    ((OrderViewHolder) holder).titleView.setText(((OrderItem) items.get(position)).getOrderChannel().getTitle());
                } else {
                    ((OrderViewHolder) holder).titleView.setText("");
                }

                // Received gifts succeed on 7000 and, like sent gifts, hide the points line on any
                // other code.
                if (((OrderItem) items.get(position)).getStatusCode() == 7000) {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                    }

                    ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.points, ((OrderItem) items.get(position)).getPoints()));
                    ((OrderViewHolder) holder).quantityView.setVisibility(View.VISIBLE);
                    statusTextRes = R.string.order_inquery_receive_gift_item_success;
                } else {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_on_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.light_gray2, null));
                    }
                    ((OrderViewHolder) holder).quantityView.setVisibility(View.GONE);
                    statusTextRes = R.string.order_inquery_receive_gift_item_failure;
                }

            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.PRODUCT_EPISODE.getType()) {
                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));
                if (((OrderItem) items.get(position)).getOrderChannel() != null) {
                    ((OrderViewHolder) holder).titleView.setText(((OrderItem) items.get(position)).getOrderChannel().getTitle());
                } else {
                    ((OrderViewHolder) holder).titleView.setText("");
                }

                // Episode orders succeed on 7000. The quantity set after both outcomes is the
                // product's per-episode points times the number of ordered episodes, for example
                // 30 points and 3 episodes display 90.
                if (((OrderItem) items.get(position)).getStatusCode() == 7000) {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                    }
                    statusTextRes = R.string.order_item_product_episode_success;
                } else {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_on_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.light_gray2, null));
                    }
                    statusTextRes = R.string.order_item_product_episode_failure;
                }
                ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.points, ((OrderItem) items.get(position)).getOrderProduct().getEpisodePoints() * ((OrderItem) items.get(position)).getOrderEpisodeList().size()));

            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.GOOGLE_PLAY_POINT.getType()) {
                ((OrderViewHolder) holder).titleView.setText(rootView.getContext().getString(R.string.title_google_play_point));

                // This branch takes its title from a fixed string rather than from the order, and
                // uses 1000 as success, as point orders do.
                if (((OrderItem) items.get(position)).getStatusCode() == 1000) {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                    }

                    statusTextRes = R.string.order_item_success;
                } else {
                    if (ThemeUtils.getTheme() == 1) {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_on_orange, null));
                    } else {
                        ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.light_gray2, null));
                    }

                    statusTextRes = R.string.order_item_failure;
                }

                ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.points, ((OrderItem) items.get(position)).getPoints()));
                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));
            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.SUBSCRIPTION.getType()) {
                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));

                // Subscription titles come from the order area's display name, cleared when the
                // area is null.
                if (((OrderItem) items.get(position)).getOrderArea() != null) {
                    ((OrderViewHolder) holder).titleView.setText(((OrderItem) items.get(position)).getOrderArea().getDisplayName());
                } else {
                    ((OrderViewHolder) holder).titleView.setText("");
                }

                // Here the status code changes only the text, not the color.
                if (((OrderItem) items.get(position)).getStatusCode() == 7000) {
                    statusTextRes = R.string.almyway_order_subscription_success;
                } else {
                    statusTextRes = R.string.almyway_order_subscription_failure;
                }

                // Subscriptions always get the success palette whatever their status code, and the
                // quantity line below formats points with a different string than the point-based
                // branches.
                if (ThemeUtils.getTheme() == 1) {
                    ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                } else {
                    ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                }

                ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.mvp_get_almwayid_coupon_amount, ((OrderItem) items.get(position)).getPoints()));
            } else if (((OrderItem) items.get(position)).getOrderType() == OrderType.WEBSITE.getType()) {

                ((OrderViewHolder) holder).dateView.setText(DateUtils.toDateTimeString(((OrderItem) items.get(position)).getCreatedAt()));

                // Flips to true on the first detail whose status is not 7000 and is never reset
                // within this bind.
                boolean hasOtherCode = false;
                List<OrderWebDetail> details = ((OrderItem) items.get(position)).getOrderWebDetailList();
                // Error text is the default, so an order with a null or empty detail list shows
                // error text beside a blank title.
                statusTextRes = R.string.mvp_order_website_item_status_1228error;
                if (details != null && !details.isEmpty()) {

                    // With two or more details only the first title is shown, followed by a fixed
                    // suffix marking further entries; with exactly one, its title stands alone.
                    if (details.size() > 1) {
                        ((OrderViewHolder) holder).titleView.setText(details.get(0).getTitle() + "...等");
                    } else {
                        ((OrderViewHolder) holder).titleView.setText(details.get(0).getTitle());
                    }

                    // the success text only applies when every detail has status 7000
                    for (int i = 0; i < details.size(); i++) {
                        // Example: statuses 7000, 7000, 5000 set hasOtherCode on the third pass
                        // and yield the error string; 7000, 7000 leaves it false and yields
                        // success.
                        if (details.get(i).getStatusCode() != 7000) {
                            hasOtherCode = true;
                        }
                    }

                    if (hasOtherCode) {
                        statusTextRes = R.string.mvp_order_website_item_status_1228error;
                    } else {
                        statusTextRes = R.string.mvp_order_website_item_status_1228success;
                    }
                } else {
                    ((OrderViewHolder) holder).titleView.setText("");
                }

                // Like subscriptions, website orders always use the success palette, whichever
                // status text was chosen above.
                if (ThemeUtils.getTheme() == 1) {
                    ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.mvp_text_orange, null));
                } else {
                    ((OrderViewHolder) holder).statusView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_btn_green, null));
                }

                ((OrderViewHolder) holder).quantityView.setText(rootView.getContext().getString(R.string.mvp_get_almwayid_coupon_amount, ((OrderItem) items.get(position)).getPoints()));
            }

            // Skipped when no order-type branch ran, because setText with -1 would fail the
            // resource lookup.
            if (statusTextRes != -1)
                ((OrderViewHolder) holder).statusView.setText(statusTextRes);
        }
    }

    /**
     * Inner, non-static class so the click handler can read the adapter's items list.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The four views are looked up once per inflated row and reused on every rebind of this
         * holder.
         */
        private final TextView statusView;
        private final TextView titleView;
        private final TextView dateView;
        private final TextView quantityView;

        /**
         * itemView must contain all four ids; findViewById returns null for a missing one, and
         * binding would then throw when it sets text.
         */
        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.text_status);
            titleView = itemView.findViewById(R.id.text_title);
            dateView = itemView.findViewById(R.id.text_date);
            quantityView = itemView.findViewById(R.id.text_quantity);

            // Each row registers its listener once at creation; the position is read at click
            // time, so it reflects whatever order the row holds after rebinding.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // Assumes the row's Context is a MainActivity; a row inflated under any other Context
            // throws ClassCastException when tapped.
            MainActivity rootActivity = (MainActivity) v.getContext();
            // The detail fragment receives the whole list plus the tapped row's layout position,
            // leaving it to pick out the order itself.
            rootActivity.showFragment(OrderDetailFragment2.newInstance(items, getLayoutPosition()));
        }
    }
}
