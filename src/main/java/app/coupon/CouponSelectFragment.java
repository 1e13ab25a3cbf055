/*
 * Shows the coupons passed through the fragment arguments under a header with a count, one row
 * each, and opens a coupon's detail page when its row is tapped. newInstance packs the list and
 * count into the arguments. onViewCreated reads them back into the coupons and count fields before
 * it attaches the adapter, and the adapter reads those fields directly. Navigation (back and
 * detail) goes through MainActivity and only happens when the fragment is hosted there.
 */
package app.coupon;

import app.common.DateUtils;
import app.coupon.gift.GiftCouponFragment;
import app.coupon2.Coupon;
import app.coupon2.GiftType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the coupons handed to MainActivity.showCoupons. count is the number
 * shown in the header; a tapped coupon opens its detail page (GiftCouponFragment), and back pops
 * this page (MainActivity.backAction).
 */
public class CouponSelectFragment extends Fragment {
    /**
     * Starts empty so that the adapter reports zero rows when the arguments carry no usable list.
     */
    private List<Coupon> coupons = new ArrayList<>();
    private int count;

    public static CouponSelectFragment newInstance(List coupons, int count) {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle args = new Bundle();
        // Copying into a new ArrayList gives putSerializable a Serializable list and detaches the
        // arguments from the caller's list; a null list is stored as an empty one.
        args.putSerializable("Coupons", coupons != null ? new ArrayList<>(coupons) : new ArrayList<>());
        args.putInt("Count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // A missing key or a value that is not a List leaves coupons as it was; the cast to
            // List<Coupon> is unchecked.
            Serializable list = getArguments().getSerializable("Coupons");
            if (list instanceof List) {
                coupons = (List<Coupon>) list;
            }
            // getInt gives 0 when the key is absent.
            count = getArguments().getInt("Count");
        }
        ((TextView) view.findViewById(R.id.coupon_select_count)).setText(getString(R.string.count, count));
        // Outside MainActivity the back button does nothing.
        view.findViewById(R.id.coupon_select_back).setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).backAction();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.coupon_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is an inner class, so it reads this fragment's coupons field and its
        // resources.
        recyclerView.setAdapter(new CouponAdapter());
    }

    private void openCoupon(View view, Coupon coupon) {
        // Uses the row view's context; if that context is not the MainActivity itself, the tap
        // does nothing.
        if (view.getContext() instanceof MainActivity) {
            ((MainActivity) view.getContext()).showFragmentIfResumed(
                    GiftCouponFragment.newInstance(GiftType.NORMAL.getValue(), coupon));
        }
    }

    private class CouponAdapter extends RecyclerView.Adapter<CouponHolder> {
        @NonNull
        @Override
        public CouponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows reuse the item_channel layout; CouponHolder expects coupon_title, channel_name
            // and date inside it.
            return new CouponHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CouponHolder holder, int position) {
            Coupon coupon = coupons.get(position);
            holder.titleView.setText(coupon.getTitle());
            // A coupon with no channel is shown as valid for any channel.
            holder.nameView.setText(coupon.getChannel() != null ? coupon.getChannel().getTitle() : getString(R.string.unlimited_channel));
            holder.dateView.setText(getString(R.string.period, DateUtils.toDateString(coupon.getEndDate())));
            // The listener captures this row's coupon; a rebind sets a new listener for the new
            // coupon.
            holder.itemView.setOnClickListener(v -> openCoupon(v, coupon));
        }

        @Override
        public int getItemCount() {
            // No notify call is made, because coupons is assigned before the adapter is attached.
            return coupons.size();
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the tree
     * again.
     */
    private static class CouponHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView nameView;
        private final TextView dateView;

        CouponHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.coupon_title);
            nameView = itemView.findViewById(R.id.channel_name);
            dateView = itemView.findViewById(R.id.date);
        }
    }
}
