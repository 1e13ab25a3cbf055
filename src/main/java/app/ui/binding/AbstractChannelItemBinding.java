/*
 * Declares the views and the single bindable channel variable for a binding over the
 * adapter_mylisten_rental_class layout, with factories that inflate that layout. Both inflate
 * overloads end in ViewDataBinding.inflateInternal, which returns the layout's concrete binding
 * cast to this type. A caller then hands it a Channel through setChannel, and the subclass maps
 * that channel onto the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmebex.kotlin.data.Channel;
import com.galmebex.jinfm.R;

public abstract class AbstractChannelItemBinding extends ViewDataBinding {
	// views
	@NonNull
	public final TextView countView;
	@NonNull
	public final TextView dateView;
	@NonNull
	public final TextView descriptionView;
	@NonNull
	public final ImageView imageView;
	@NonNull
	public final TextView nameView;
	@NonNull
	public final FrameLayout frame;
	@NonNull
	public final TextView titleView;
	@NonNull
	public final ConstraintLayout container;
	// variables
	@Bindable
	protected Channel channel;

	/**
	 * statusView goes straight to the base as its count of observed local fields; the remaining
	 * parameters are mapped views in the order the subclass supplies them.
	 */
	protected AbstractChannelItemBinding(Object component, View root, int statusView, TextView titleView, ImageView imageView, FrameLayout frame, ConstraintLayout container, TextView countView, TextView dateView, TextView nameView, TextView descriptionView) {
		super(component, root, statusView);
		this.titleView = titleView;
		this.imageView = imageView;
		this.frame = frame;
		this.container = container;
		this.countView = countView;
		this.dateView = dateView;
		this.nameView = nameView;
		this.descriptionView = descriptionView;
	}

	@NonNull
	public static AbstractChannelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		DataBindingUtil.getDefaultComponent();
		return inflate(inflater, parent, attachToParent, (Object) null);
	}

	@NonNull
	public static AbstractChannelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach, @Nullable Object handler) {
		// The last argument is the binding component for inflateInternal; with attach true and a
		// non-null parent, the root is added to parent.
		return (AbstractChannelItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_mylisten_rental_class, parent, attach, handler);
	}

	public abstract void setChannel(@Nullable Channel channel);
}
