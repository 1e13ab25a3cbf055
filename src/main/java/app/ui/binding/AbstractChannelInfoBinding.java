/*
 * Declares the view references and two bindable variables, handler and channel, for a binding over
 * the adapter_class_square_content layout, plus static factories that inflate that layout. Each
 * inflate overload ends in ViewDataBinding.inflateInternal, which builds the layout's concrete
 * binding class; the result is cast back to this type. Callers then push data through setHandler
 * and setChannel, which a concrete subclass implements by marking dirty bits and requesting a
 * rebind. The view fields are final and filled once in the constructor from the views the subclass
 * has mapped out of the inflated layout.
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

import category.viewmodel.CategoryViewModel;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.jinfm.R;

public abstract class AbstractChannelInfoBinding extends ViewDataBinding {
	// views
	@NonNull
	public final TextView countView;
	@NonNull
	public final TextView nameView;
	@NonNull
	public final TextView titleView;
	@NonNull
	public final TextView subtitleView;
	@NonNull
	public final TextView dateView;
	@NonNull
	public final ImageView avatarView;
	@NonNull
	public final FrameLayout coverFrame;
	@NonNull
	public final ImageView logoView;
	@NonNull
	public final ImageView arrowView;
	@NonNull
	public final ConstraintLayout containerLayout;
	@NonNull
	public final View dividerView;
	// variables
	@Bindable
	protected CategoryViewModel handler;
	@Bindable
	protected Channel channel;

	/**
	 * The subclass super call passes mapped views by position, so this parameter order is a
	 * contract: reordering parameters without changing that call puts views in the wrong fields or
	 * fails the casts there. localFieldCount goes to the base, which sizes its table of observed
	 * fields from it.
	 */
	protected AbstractChannelInfoBinding(Object component, View view, int localFieldCount, TextView titleView, TextView subtitleView, ImageView avatarView, FrameLayout coverFrame, ImageView logoView, ConstraintLayout containerLayout, TextView nameView, View dividerView, TextView countView, TextView dateView, ImageView arrowView) {
		super(component, view, localFieldCount);
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.avatarView = avatarView;
		this.coverFrame = coverFrame;
		this.logoView = logoView;
		this.containerLayout = containerLayout;
		this.nameView = nameView;
		this.dividerView = dividerView;
		this.countView = countView;
		this.dateView = dateView;
		this.arrowView = arrowView;
	}

	@NonNull
	public static AbstractChannelInfoBinding inflate(@NonNull LayoutInflater inflater) {
		DataBindingUtil.getDefaultComponent();
		return inflate(inflater, (Object) null);
	}

	@NonNull
	public static AbstractChannelInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		DataBindingUtil.getDefaultComponent();
		return inflate(inflater, parent, attachToParent, (Object) null);
	}

	@NonNull
	public static AbstractChannelInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach, @Nullable Object handler) {
		// The Object argument reaches inflateInternal in its binding-component position; it does
		// not set the handler variable, which only setHandler does.
		return (AbstractChannelInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_class_square_content, parent, attach, handler);
	}

	@NonNull
	public static AbstractChannelInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object handler) {
		return (AbstractChannelInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_class_square_content, (ViewGroup) null, false, handler);
	}

	public abstract void setHandler(@Nullable CategoryViewModel handler);

	public abstract void setChannel(@Nullable Channel channel);
}
