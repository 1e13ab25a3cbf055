/*
 * Responds to a property load for ChannelFragment. On success it turns off trackPageChange,
 * reloads the channel and closes the status dialog; on failure it closes the dialog and opens the
 * confirm dialog. Cached results do nothing.
 */
package app.borrow;

import app.property.PropertyLoadCallback;

import com.galmebex.kotlin.data.Property;

class ProductDialogListener implements PropertyLoadCallback {
    final ChannelFragment fragment;

    ProductDialogListener(ChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadSucceeded(Property property) {
        // Cleared before loadChannel runs, so the reload sees it off.
        fragment.trackPageChange = false;
        fragment.loadChannel();
        if (ChannelFragment.getStatusDialog(fragment) != null) {
            ChannelFragment.getStatusDialog(fragment).dismissAllowingStateLoss();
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
