/*
 * Offers two entries and a close button, and every action goes through MainActivity. Redeeming a
 * serial and listing the held coupons each push a new page, with 1000 as the source code. Close
 * pops this page.
 */
package app.exchange;

import app.redeem.CouponListFragment;
import app.redeem.RedeemCodeFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

/**
 * The exchange page: redeem a serial (RedeemCodeFragment) or see the coupons already held
 * (CouponListFragment), both opened from the settings entry (1000). Close pops this page.
 */
public class ExchangeFragment extends Fragment {

    public static ExchangeFragment newInstance() {
        return new ExchangeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each listener casts the clicked view's context to MainActivity. Any other host, or a
        // wrapped context, throws a ClassCastException.
        view.findViewById(R.id.exchange_redeem_code).setOnClickListener(v ->
                ((MainActivity) v.getContext()).showFragment(RedeemCodeFragment.newInstance(1000, -1, "")));
        view.findViewById(R.id.exchange_coupon_list).setOnClickListener(v ->
                ((MainActivity) v.getContext()).showFragment(CouponListFragment.newInstance(1000)));
        view.findViewById(R.id.exchange_close).setOnClickListener(v -> ((MainActivity) v.getContext()).backAction());
    }
}
