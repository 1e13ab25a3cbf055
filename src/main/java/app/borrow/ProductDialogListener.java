package app.borrow;

import app.property.PropertyLoadCallback;

import com.galmebex.kotlin.data.Property;

/**
 * Reloads the channel after a product property load. On failure it asks the user to confirm
 * instead.
 */
class ProductDialogListener implements PropertyLoadCallback {
    final ChannelFragment f;

    ProductDialogListener(ChannelFragment fragment) {
        f = fragment;
    }

    @Override
    public void onLoadSucceeded(Property property) {
        // Cleared before loadChannel() so the reload runs with page-change tracking off.
        f.trackPageChange = false;
        f.loadChannel();
        if (ChannelFragment.getStatusDialog(f) != null) {
            ChannelFragment.getStatusDialog(f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onLoadFailed() {
        if (ChannelFragment.getStatusDialog(f) != null) {
            ChannelFragment.getStatusDialog(f).dismissAllowingStateLoss();
        }
        // The status dialog is closed first so the confirm dialog does not stack on top of it.
        ChannelFragment.openConfirmDialog(f);
    }

    @Override
    public void onCachedLoaded(Property property) {

    }
}
