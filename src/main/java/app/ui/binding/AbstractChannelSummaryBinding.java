/*
 * Declares the views and the bindable channel for a channel summary row. It has no inflate factory
 * and no abstract setter, so the concrete subclass supplies setChannel itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galmebex.kotlin.data.Channel;

public abstract class AbstractChannelSummaryBinding extends ViewDataBinding {
	// views
	@NonNull
	public final TextView descriptionView;
	@NonNull
	public final TextView countView;
	@NonNull
	public final TextView dateView;
	@NonNull
	public final TextView coverView;
	@NonNull
	public final FrameLayout frame;
	@NonNull
	public final ImageView logoView;
	@NonNull
	public final ConstraintLayout titleView;
	// variables
	@Bindable
	protected Channel channel;

	/**
	 * The FrameLayout parameter named nameView is stored in frame, and the ConstraintLayout goes
	 * into titleView; each field takes the argument at its position, whatever the parameter is
	 * called.
	 */
	protected AbstractChannelSummaryBinding(Object component, View root, int statusView, ConstraintLayout titleView, TextView coverView, ImageView logoView, FrameLayout nameView, TextView descriptionView, TextView countView, TextView dateView) {
		super(component, root, statusView);
		this.coverView = coverView;
		this.titleView = titleView;
		this.logoView = logoView;
		this.frame = nameView;
		this.descriptionView = descriptionView;
		this.countView = countView;
		this.dateView = dateView;
	}
}
