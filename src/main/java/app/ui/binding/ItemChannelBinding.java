/*
 * Abstract holder for a channel row layout. It keeps final references to twelve views and declares
 * two bindable variables, a Channel and a CategoryViewModel. It has no setters or inflate methods
 * of its own, so construction and any binding logic must come from a subclass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import category.viewmodel.CategoryViewModel;

import com.galmebex.kotlin.data.Channel;

public abstract class ItemChannelBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final FrameLayout thumbnailContainer;

    @NonNull
    public final ImageView logo;

    /**
     * Separate from the binding's own root view; this field holds whatever ConstraintLayout the
     * subclass passes in.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ImageView badge;

    /**
     * Protected with no accessor here, so only subclass code reads or writes it.
     */
    @Bindable
    protected Channel channel;

    @Bindable
    protected CategoryViewModel viewModel;

    /**
     * _root is the binding's root view handed to ViewDataBinding, while root is a view argument
     * stored in the field of that name. The twelve views are stored in parameter order.
     */
    protected ItemChannelBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, TextView subtitleText, TextView timeText, TextView countText, ImageView thumbnail, FrameLayout thumbnailContainer, ImageView logo, androidx.constraintlayout.widget.ConstraintLayout root, TextView nameText, TextView descriptionText, TextView statusText, ImageView badge) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
        this.countText = countText;
        this.thumbnail = thumbnail;
        this.thumbnailContainer = thumbnailContainer;
        this.logo = logo;
        this.root = root;
        this.nameText = nameText;
        this.descriptionText = descriptionText;
        this.statusText = statusText;
        this.badge = badge;
    }
}
