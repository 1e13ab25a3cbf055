/*
 * Binds an Episode onto a recent-episode row, pushing playing-state styling through
 * EpisodePlayingViews and text and thumbnail through ChannelViews. setEpisode ORs in bit 1 and
 * requests a rebind, and invalidateAll sets bit 4. executeBindings snapshots and clears the flags
 * under the lock and reruns every adapter when either bit is set. The presenter is stored, but it
 * marks no bit and executeBindings does not read it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.channel.views.ChannelViews;
import app.channel.views.EpisodePlayingViews;
import app.playback.PlayViewModel;
import com.airbnb.lottie.LottieAnimationView;
import com.galmebex.kotlin.data.Episode;

public class EpisodeItemBinding extends AbstractEpisodeItemBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		// With no id-only views, mapBindings finds all nine slots by binding tag, and the
		// constructor clears the tag on every mapped view.
		sViewsWithIds = null;
	}

	// views
	@NonNull
	private final RelativeLayout rootLayout;
	private long dirtyFlags;

	public EpisodeItemBinding(@NonNull DataBindingComponent handler, @NonNull View view) {
		this(handler, view, mapBindings(handler, view, 9, sIncludes, sViewsWithIds));
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		Episode episode = this.episode;
		String logoUrl = null;
		// Mask 5 is episode (1) or full invalidate (4). Example: after setEpisode from a clean
		// state the flags are 1, 1 & 5 = 1, so every view rebinds.
		if ((dirtyFlags & 5L) != 0L) {
			if (episode != null) {
				logoUrl = episode.getChannelImgCover();
			}
		}

		if ((dirtyFlags & 5L) != 0L) {
			// Several adapters write to the same view for different properties; titleView and
			// subtitleView each get a text-color call before their text.
			EpisodePlayingViews.showIfPlaying(this.coverImage, episode);
			ChannelViews.loadThumbnail(this.logoImage, logoUrl);
			EpisodePlayingViews.setPlayingBackground(this.container, episode);
			EpisodePlayingViews.bindPlayingAnimation(this.lottieView, episode);
			EpisodePlayingViews.setTitleTextColor(this.titleView, episode);
			ChannelViews.setEpisodeTitle(this.titleView, episode, false);
			EpisodePlayingViews.hideIfPlaying(this.iconImage, episode);
			EpisodePlayingViews.setTitleTextColor(this.subtitleView, episode);
			EpisodePlayingViews.setDurationText(this.subtitleView, episode);
			EpisodePlayingViews.setPlayingDrawableTint(this.subtitleView, episode);
			ChannelViews.setEpisodeDetail(this.descriptionView, episode);
			EpisodePlayingViews.setPlayingTextColor(this.descriptionView, episode);
		}

	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return dirtyFlags != 0;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 4L;
		}

		requestRebind();
	}

	@Override
	public void setEpisode(@Nullable Episode episode) {
		this.episode = episode;
		synchronized (this) {
			dirtyFlags |= 1L;
		}

		notifyPropertyChanged(5);
		super.requestRebind();
	}

	@Override
	public void setPresenter(@Nullable PlayViewModel presenter) {
		// Only stores the value, with no dirty bit, no notification and no rebind request, so the
		// row changes only after setEpisode or invalidateAll.
		this.presenter = presenter;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Always false; zero observed fields are registered, so changes inside an Episode show
		// only after setEpisode runs again.
		return false;
	}

	// 5: episode, 14: presenter
	@Override
	public boolean setVariable(int variableId, @Nullable Object object) {
		boolean handled = true;
		if (5 == variableId) {
			this.setEpisode((Episode) object);
		} else {
			if (14 != variableId) {
				handled = false;
				return handled;
			}

			this.setPresenter((PlayViewModel) object);
		}

		return handled;
	}

	private EpisodeItemBinding(DataBindingComponent handler, View view, Object[] object) {
		// Slots are cast by position: slot 1 is the LinearLayout container, slot 5 the Lottie
		// view, and slot 0, taken below, is the root RelativeLayout.
		super(handler, view, 0, (ImageView) object[4], (ImageView) object[2], (LinearLayout) object[1], (LottieAnimationView) object[5], (TextView) object[7], (ImageView) object[3], (TextView) object[8], (TextView) object[6]);
		dirtyFlags = -1L;
		coverImage.setTag(null);
		logoImage.setTag(null);
		container.setTag(null);
		lottieView.setTag(null);
		titleView.setTag(null);
		iconImage.setTag(null);
		subtitleView.setTag(null);
		descriptionView.setTag(null);
		rootLayout = (RelativeLayout) object[0];
		rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}
}
