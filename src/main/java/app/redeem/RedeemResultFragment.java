/*
 * Reads the Coupon that newInstance stored in the arguments and fills the title, channel and end
 * date from it. The play button can open the channel only when the coupon names one.
 */
package app.redeem;

import app.common.DateUtils;
import app.coupon2.Coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

/**
 * Shows a redeemed coupon: its title, its channel and how long it stays valid. "Listen now"
 * opens the channel page; close pops this page (MainActivity.backAction).
 */
public class RedeemResultFragment extends Fragment {
    private Coupon coupon;

    public static RedeemResultFragment newInstance(Coupon coupon) {
        RedeemResultFragment fragment = new RedeemResultFragment();
        Bundle args = new Bundle();
        // The coupon travels as a Serializable under "Coupon", the key onViewCreated reads back.
        args.putSerializable("Coupon", coupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redeem_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            coupon = (Coupon) getArguments().getSerializable("Coupon");
        }
        View playButton = view.findViewById(R.id.redeem_result_play);
        // Without a coupon the texts keep what the layout sets.
        if (coupon != null) {
            ((TextView) view.findViewById(R.id.redeem_result_title)).setText(coupon.getTitle());
            ((TextView) view.findViewById(R.id.redeem_result_channel)).setText(
                    coupon.getChannel() != null ? coupon.getChannel().getTitle() : getString(R.string.unlimited_channel));
            ((TextView) view.findViewById(R.id.redeem_result_date)).setText(
                    getString(R.string.period, DateUtils.toDateString(coupon.getEndDate())));
        }
        // Only a coupon for one channel has a page to open.
        if (coupon == null || coupon.getChannel() == null || coupon.getChannel().getId() <= 0) {
            // For example, a coupon with channel id 0 or with no channel keeps its texts but loses
            // the play button.
            playButton.setVisibility(View.GONE);
        }
        // The listener is set in every case, but it can fire only while the button is visible. The
        // check above ties that to a coupon with a channel id above 0.
        playButton.setOnClickListener(v -> ((MainActivity) v.getContext()).openChannel("2C", String.valueOf(coupon.getChannel().getId()), 1001));
        // Close depends on MainActivity hosting the page, as the play button does.
        view.findViewById(R.id.redeem_result_close).setOnClickListener(v -> ((MainActivity) v.getContext()).backAction());
    }
}
