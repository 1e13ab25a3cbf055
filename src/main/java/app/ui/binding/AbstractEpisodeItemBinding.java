/*
 * Declares the views, including a Lottie animation view, and two bindable variables, presenter and
 * episode, for an episode row built from the adapter_mylisten_recentlist layout. The
 * three-argument inflate fetches the default binding component and forwards it. The four-argument
 * inflate hands everything to ViewDataBinding.inflateInternal and casts the concrete binding back
 * to this type. Callers then set the episode and presenter through the abstract setters.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.playback.PlayViewModel;
import com.airbnb.lottie.LottieAnimationView;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.jinfm.R;

public abstract class AbstractEpisodeItemBinding extends ViewDataBinding {
	// views
	@NonNull
	public final ImageView coverImage;
	@NonNull
	public final ImageView logoImage;
	@NonNull
	public final ImageView iconImage;
	@NonNull
	public final LinearLayout container;
	@NonNull
	public final LottieAnimationView lottieView;
	@NonNull
	public final TextView titleView;
	@NonNull
	public final TextView descriptionView;
	@NonNull
	public final TextView subtitleView;
	// variables
	@Bindable
	protected PlayViewModel presenter;
	@Bindable
	protected Episode episode;

	/**
	 * The subclass passes its Object[] entries by position, so swapping two ImageView parameters
	 * here would still compile but bind the wrong view.
	 */
	protected AbstractEpisodeItemBinding(Object component, View root, int statusView, ImageView coverImage, ImageView logoImage, LinearLayout container, LottieAnimationView lottieView, TextView titleView, ImageView iconImage, TextView subtitleView, TextView descriptionView) {
		super(component, root, statusView);
		this.coverImage = coverImage;
		this.logoImage = logoImage;
		this.container = container;
		this.lottieView = lottieView;
		this.titleView = titleView;
		this.iconImage = iconImage;
		this.subtitleView = subtitleView;
		this.descriptionView = descriptionView;
	}

	@NonNull
	public static AbstractEpisodeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		// Delegates with the default binding component.
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static AbstractEpisodeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach, @Nullable Object handler) {
		// handler reaches inflateInternal as the binding component, not as the presenter; attach
		// true adds the root to parent.
		return (AbstractEpisodeItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_mylisten_recentlist, parent, attach, handler);
	}

	public abstract void setEpisode(@Nullable Episode episode);

	public abstract void setPresenter(@Nullable PlayViewModel presenter);
}
