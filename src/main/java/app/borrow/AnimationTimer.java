/*
 * Waits out a countdown after the favorite button is clicked, then, if the summary fragment is
 * still attached, reloads the ChannelFragment held in fragment_container and stops the button's
 * rotation. ProductSummaryFragment starts it and exposes its homeType and favorite button through
 * static accessors.
 */
package app.borrow;

import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import com.galmebex.jinfm.R;

class AnimationTimer extends CountDownTimer {
    final ProductSummaryFragment summaryFragment;

    AnimationTimer(ProductSummaryFragment summaryFragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.summaryFragment = summaryFragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // isAdded and a non-null activity guard against the fragment having left its activity
        // during the countdown.
        if (summaryFragment.isAdded() && summaryFragment.getActivity() != null) {
            Fragment channelFragment = summaryFragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (channelFragment != null) {
                String homeType = ProductSummaryFragment.getHomeType(summaryFragment);
                // Example: homeType "2C" or "X2P" takes the client path; any other value calls
                // loadChannel.
                if (homeType.equals("2C") || homeType.contains("2P")) {
                    ((ChannelFragment) channelFragment).loadChannelWithClient();
                } else {
                    ((ChannelFragment) channelFragment).loadChannel();
                }
            }
        }

        // Runs whether or not the reload ran, so the rotation stops even when the fragment has
        // detached.
        ProductSummaryFragment.getFavoriteButton(summaryFragment).clearAnimation();
    }
}
