/*
 * Responds to a property load for ChannelFragment in the rent flow. On success it reloads the
 * channel, updates the player's episode flag and closes the status dialog. It then reopens the
 * rent dialog when the category is rent and the playing item belongs to this channel. On failure
 * it closes the dialog and opens the confirm dialog.
 */
package app.borrow;

import app.media.PlaybackController;

import app.property.PropertyLoadCallback;

import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.Property;

import androidx.media3.common.MediaItem;

class RentDialogListener implements PropertyLoadCallback {
    final ChannelFragment fragment;
    final int category;

    RentDialogListener(ChannelFragment fragment, int c) {
        this.fragment = fragment;
        category = c;
    }

    @Override
    public void onLoadSucceeded(Property property) {
        fragment.trackPageChange = false;
        fragment.loadChannel();
        ((MainActivity) ChannelFragment.getRootView(fragment).getContext()).getPlayerController().updateEpisodeFlag(-1, true);
        if (ChannelFragment.getStatusDialog(fragment) != null) {
            ChannelFragment.getStatusDialog(fragment).dismissAllowingStateLoss();
        }

        // The rent dialog opens only when something is playing and the channel id taken from the
        // current media id equals this fragment's channel id as a string, for example both "42".
        if (category == ContentType.RENT.getValue()) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            PlaybackController playbackController = activity.getPlayerController();
            MediaItem mediaItem = playbackController.getCurrentMediaItem();
            if (mediaItem != MediaItem.EMPTY) {
                String itemId = playbackController.getMediaIdHelper().getChannelId(mediaItem.mediaId);
                String cId = String.valueOf(ChannelFragment.getChannel(fragment).getId());
                if (itemId.equals(cId)) {
                    ChannelFragment.openRentDialog(fragment);
                }
            }
        }
    }

    @Override
    public void onLoadFailed() {
        if (ChannelFragment.getStatusDialog(fragment) != null) {
            ChannelFragment.getStatusDialog(fragment).dismissAllowingStateLoss();
        }
        ChannelFragment.openConfirmDialog(fragment);
    }

    @Override
    public void onCachedLoaded(Property property) {

    }
}
