/*
 * Shows the line items of one transaction as a scrolling list, either episodes or website purchase
 * details, and reports the screen to analytics. Callers build it through one of the two static
 * factories, which pack the list and the transaction type, status and item name into the arguments
 * Bundle. onCreate logs a screen-view event from those strings, then onViewCreated reads the order
 * type and initView picks the matching title and adapter. Both adapters keep the list they are
 * given and read it by position on each bind, and a null list shows zero rows.
 */
package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.GaEvent;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaItem;
import app.common.DateUtils;
import app.common.ViewUtils;
import app.coupon2.OrderType;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.OrderEpisodes;
import com.galmebex.kotlin.data.OrderWebDetail;

import java.util.ArrayList;

public class OrderDetailFragment extends Fragment {

    /**
     * Chooses which list and adapter initView uses; it stays PRODUCT_EPISODE when the arguments
     * carry no OrderType, as with newEpisodeInstance.
     */
    private OrderType orderType = OrderType.PRODUCT_EPISODE;

    /**
     * Stores the order type so onViewCreated replaces the default, and puts the list under
     * OrderWebDetailList, the key initView reads only when the type is WEBSITE; passing
     * PRODUCT_EPISODE here would make initView read OrderEpisodeList instead, find nothing and
     * show zero rows.
     */
    public static OrderDetailFragment newWebsiteInstance(ArrayList details, OrderType orderType, String type, String status, String title) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("OrderType", orderType);
        args.putSerializable("OrderWebDetailList", details);
        args.putString("TransactionType", type);
        args.putString("TransactionStatus", status);
        args.putString("TransactionItemName", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts no OrderType, so the field default PRODUCT_EPISODE selects the episode adapter and the
     * list stored under OrderEpisodeList.
     */
    public static OrderDetailFragment newEpisodeInstance(ArrayList episodes, String type, String status, String title) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("OrderEpisodeList", episodes);
        args.putString("TransactionType", type);
        args.putString("TransactionStatus", status);
        args.putString("TransactionItemName", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.order_detail_container));
        // Bundle returns null for an absent key, so episode instances keep the default type
        // instead of having it set to null.
        if(getArguments().getSerializable("OrderType") != null){
            orderType = (OrderType) getArguments().getSerializable("OrderType");
        }
        // Must run after the type is read, since initView branches on it; getView here returns the
        // same view that onCreateView produced.
        initView(getView());
        AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u55ae\u4e00\u4ea4\u6613\u7d00\u9304/\u4ea4\u6613\u7d30\u7bc0");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the three strings passed by either factory; an absent key comes back null and is
        // logged as null.
        if (getArguments() != null) {
            String transaction_type = getArguments().getString("TransactionType");
            String transaction_status = getArguments().getString("TransactionStatus");
            String item_name = getArguments().getString("TransactionItemName");

            AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u55ae\u4e00\u4ea4\u6613\u7d00\u9304/\u4ea4\u6613\u7d30\u7bc0");
            AnalyticsTracker.INSTANCE.logItem(
                    GaDefaultEvent.DefaultEventCategory.MemberEvent,
                    new GaEvent(GaEvent.EventName.ScreenView, null, null, null, null, null, transaction_type, transaction_status),
                    new GaCat(GaCat.AppSection.AppOther, GaCat.Event.TransactionEvent.INSTANCE),
                    new GaItem(null, null, null, null, null, null, null, item_name),
                    "2C"
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the same screen path that was set as default, and the back button does the same
        // before leaving.
        AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u55ae\u4e00\u4ea4\u6613\u7d00\u9304/\u4ea4\u6613\u7d30\u7bc0");
    }

    private void initView(View view) {
        TextView title = view.findViewById(R.id.order_detail_title);
        // The cast requires the hosting context to be MainActivity, whose backAction performs the
        // navigation back.
        view.findViewById(R.id.order_detail_back).setOnClickListener(v -> {
            AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u4ea4\u6613\u7d00\u9304/\u55ae\u4e00\u4ea4\u6613\u7d00\u9304/\u4ea4\u6613\u7d30\u7bc0");
            ((MainActivity)view.getContext()).backAction();
        });
        if (getArguments() != null) {
            RecyclerView recyclerView = view.findViewById(R.id.order_detail_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Only PRODUCT_EPISODE and WEBSITE are handled; any other type leaves the list without
            // an adapter and the title as the layout sets it.
            if(orderType.equals(OrderType.PRODUCT_EPISODE)) {
                title.setText(R.string.order_detail_episode);
                // The cast is unchecked, so items are only treated as OrderEpisodes when each row
                // is bound.
                recyclerView.setAdapter(new EpisodeAdapter((ArrayList<OrderEpisodes>) getArguments().getSerializable("OrderEpisodeList")));
            }else if(orderType.equals(OrderType.WEBSITE)){
                ArrayList<OrderWebDetail> webDetails = (ArrayList<OrderWebDetail>) getArguments().getSerializable("OrderWebDetailList");
                title.setText(getView().getContext().getString(R.string.order_detail_web));
                recyclerView.setAdapter(new WebDetailAdapter(webDetails));
            }
        }
    }

    /**
     * Binds one row per episode, showing only its title; the list is kept by reference, not
     * copied.
     */
    private static class EpisodeAdapter extends RecyclerView.Adapter {
        private final ArrayList<OrderEpisodes> episodes;

        public EpisodeAdapter(ArrayList<OrderEpisodes> episodes) {
            this.episodes = episodes;
        }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_episode, parent, false);
            return new EpisodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The instanceof check precedes the cast because the raw Adapter type hands back a
            // plain ViewHolder.
            if (holder instanceof EpisodeViewHolder) {
                EpisodeViewHolder.getTitleView((EpisodeViewHolder) holder).setText(episodes.get(position).getTitle());
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as when the Bundle held nothing under the expected key, gives zero
            // rows, so onBindViewHolder is never called.
            return episodes != null ? episodes.size() : 0;
        }

        /**
         * Looks up the title view once per row view, so rebinding after recycling skips
         * findViewById.
         */
        static class EpisodeViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;

            public EpisodeViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.episode_title);
            }

            /**
             * Static accessor that lets the enclosing adapter read the private field.
             */
            static TextView getTitleView(EpisodeViewHolder holder) {
                return holder.titleView;
            }
        }
    }

    /**
     * Binds one row per website order detail into four text fields: title, creation time, payment
     * line and order number.
     */
    private static class WebDetailAdapter extends RecyclerView.Adapter {
        private final ArrayList<OrderWebDetail> details;

        public WebDetailAdapter(ArrayList<OrderWebDetail> details) {
            this.details = details;
        }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_detail, parent, false);
            return new WebDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof WebDetailViewHolder) {
                // Fills the title format string with the item's title and turns its creation time
                // into text with DateUtils.
                WebDetailViewHolder.getTitleView((WebDetailViewHolder) holder).setText(holder.itemView.getContext().getString(R.string.order_detail_item_title, details.get(position).getTitle()));
                WebDetailViewHolder.getDateView((WebDetailViewHolder) holder).setText(DateUtils.toDateTimeString(details.get(position).getCreatedAt()));
                // A positive promote amount appends a points part after the payment: payment 100
                // and promote 20 give the price label, 100 formatted as an amount, " + ", the
                // points label and 20 formatted as points; zero or less shows the payment alone.
                // The label comes from the row's context, the other strings from the application
                // context.
                if(details.get(position).getPointsPromote() > 0){
                    WebDetailViewHolder.getDetailView((WebDetailViewHolder) holder).setText(holder.itemView.getContext().getString(R.string.order_detail_item_price)+
                            JinFMApplication.getInstance().getApplicationContext().getString(R.string.order_history_amount,details.get(position).getPointsPayment())+" + "+
                            JinFMApplication.getInstance().getApplicationContext().getString(R.string.points)+
                            JinFMApplication.getInstance().getApplicationContext().getString(R.string.product_points,details.get(position).getPointsPromote()));
                }else {
                    WebDetailViewHolder.getDetailView((WebDetailViewHolder) holder).setText(holder.itemView.getContext().getString(R.string.order_detail_item_price)+
                            JinFMApplication.getInstance().getApplicationContext().getString(R.string.order_history_amount,details.get(position).getPointsPayment()));
                }
                // The view fetched by getPriceView receives the order number, formatted by
                // order_detail_item_number, not a price.
                WebDetailViewHolder.getPriceView((WebDetailViewHolder) holder).setText(holder.itemView.getContext().getString(R.string.order_detail_item_number, details.get(position).getOrderNumber()));
            }
        }

        @Override
        public int getItemCount() {
            // Same null handling as the episode adapter: no list means no rows.
            return details != null ? details.size() : 0;
        }

        /**
         * Caches the four TextViews of row_order_detail; the static getters let the adapter reach
         * these private fields.
         */
        static class WebDetailViewHolder extends RecyclerView.ViewHolder {
            private final TextView dateView,detailView;
            private final TextView titleView;
            private final TextView priceView;

            public WebDetailViewHolder(@NonNull View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.order_detail_item_date);
                titleView = itemView.findViewById(R.id.order_detail_item_title);
                detailView = itemView.findViewById(R.id.order_detail_item_detail);
                priceView = itemView.findViewById(R.id.order_detail_item_price);
            }

            static TextView getDateView(WebDetailViewHolder holder) {
                return holder.dateView;
            }

            static TextView getPriceView(WebDetailViewHolder holder) {
                return holder.priceView;
            }

            static TextView getDetailView(WebDetailViewHolder holder) {
                return holder.detailView;
            }

            static TextView getTitleView(WebDetailViewHolder holder) {
                return holder.titleView;
            }
        }
    }
}
