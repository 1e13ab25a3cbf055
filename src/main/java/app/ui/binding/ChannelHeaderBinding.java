/*
 * Binds a Channel and a CategoryViewModel onto a channel header row, pushing channel fields
 * through ChannelViews adapters and row visibility through BannerHelper. setChannel and setHandler
 * store the value, OR in a dirty bit and request a rebind. executeBindings later snapshots and
 * clears the bits under the lock and updates only the views whose inputs changed. Bit 1 is the
 * handler, bit 2 the channel and bit 4 a full invalidate; bits 8 to 64 are set only on the local
 * copy to record which branch was taken.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmebex.jinfm.R;

import app.channel.views.ChannelViews;
import app.home.BannerHelper;
import category.viewmodel.CategoryViewModel;
import com.galmebex.kotlin.data.Author;
import com.galmebex.kotlin.data.Channel;

public class ChannelHeaderBinding extends ItemChannelBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Views that have ids but no binding expressions land in slots 9 to 12 of the array from
		// mapBindings; slots 1 to 8 are found by binding tags and slot 0 is the root.
		sViewsWithIds.put(R.id.cover, 9);
		sViewsWithIds.put(R.id.container, 10);
		sViewsWithIds.put(R.id.m_text, 11);
		sViewsWithIds.put(R.id.date_text, 12);
	}

	// views
	@NonNull
	private final RelativeLayout rootLayout;
	/**
	 * Read and written only under synchronized(this): setters on any thread OR bits in, and
	 * executeBindings reads and clears them in one step, so no bit is lost between the two.
	 */
	private long dirtyFlags;

	public ChannelHeaderBinding(@NonNull DataBindingComponent handler, @NonNull View view) {
		this(handler, view, mapBindings(handler, view, 13, sIncludes, sViewsWithIds));
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		CategoryViewModel viewModel = this.viewModel;
		Channel channel = this.channel;
		boolean favorite = false;
		boolean badgeVisible = false;
		String logoUrl = null;
		// Mask 7 means handler, channel or full invalidate; mask 6 means channel or full
		// invalidate. After setHandler alone from a clean state the flags are 1, 1 & 6 = 0, so
		// only the BannerHelper call runs and the channel views keep their values.
		if ((dirtyFlags & 7L) != 0L) {
			Boolean isFavorite = null;
			Author author = null;
			boolean isUnsubscribed = false;
			boolean logoVisible = false;
			if ((dirtyFlags & 6L) != 0L) {
				if (channel != null) {
					isFavorite = channel.isFavorite();
					author = channel.getAuthor();
					isUnsubscribed = channel.isTrial();
				}

				if ((dirtyFlags & 6L) != 0L) {
					if (isUnsubscribed) {
						dirtyFlags |= 64L;
					} else {
						dirtyFlags |= 32L;
					}
				}

				favorite = safeUnbox(isFavorite);
				if (author != null) {
					logoUrl = author.getImgAvatar();
				}
			}

			// Bit 32 is set only when the channel is not a trial, so isChannelPromotion is read only
			// then. A trial channel makes the logo visible on its own.
			if ((dirtyFlags & 32L) != 0L) {
				logoVisible = safeUnbox((Boolean) (channel != null ? channel.isChannelPromotion() : null));
			}

			// Example: a non-trial channel whose isChannelPromotion is true yields true here, so
			// the badge becomes VISIBLE.
			logoVisible = isUnsubscribed || logoVisible;
			if ((dirtyFlags & 6L) != 0L) {
				if (logoVisible) {
					dirtyFlags |= 16L;
				} else {
					dirtyFlags |= 8L;
				}
			}
			badgeVisible = logoVisible;
		}

		int badgeVisibility = badgeVisible ? View.VISIBLE : View.GONE;
		if ((dirtyFlags & 6L) != 0L) {
			ChannelViews.setAuthorName(this.subtitleText, channel);
			ChannelViews.setEpisodeCountText(this.timeText, channel);
			ChannelViews.loadImage(this.logo, logoUrl);
			ChannelViews.setFavoriteIcon(this.thumbnail, favorite);
			ChannelViews.setPriceText(this.descriptionText, channel, false);
			ChannelViews.setStatusLabel(this.statusText, channel);
			ChannelViews.setChannelTitle(this.titleText, channel, false);
			this.badge.setVisibility(badgeVisibility);
		}

		if ((dirtyFlags & 7L) != 0L) {
			BannerHelper.setClassSquareVisibility(this.rootLayout, channel, viewModel);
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
			// Sets only bit 4; that is enough to dirty every group, because masks 6 and 7 both
			// include it.
			dirtyFlags = 4L;
		}

		requestRebind();
	}

	public void setChannel(@Nullable Channel channel) {
		this.channel = channel;
		synchronized (this) {
			dirtyFlags |= 2L;
		}

		// Notifies under id 4, the same id setVariable accepts for channel.
		this.notifyPropertyChanged(4);
		super.requestRebind();
	}

	public void setHandler(@Nullable CategoryViewModel handler) {
		this.viewModel = handler;
		synchronized (this) {
			dirtyFlags |= 1L;
		}

		this.notifyPropertyChanged(14);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Always false, because the constructor registers zero observed fields; edits inside a
		// Channel show only after setChannel or invalidateAll runs again.
		return false;
	}

	// 14: handler, 4: channel
	@Override
	public boolean setVariable(int variableId, @Nullable Object object) {
		if (14 == variableId) {
			this.setHandler((CategoryViewModel) object);
		} else {
			if (4 != variableId) {
				return false;
			}

			this.setChannel((Channel) object);
		}

		return true;
	}

	private ChannelHeaderBinding(DataBindingComponent handler, View view, Object[] object) {
		// Each slot is cast to the view type at its constructor position; a slot of another type
		// fails here with ClassCastException.
		super(handler, view, 0, (TextView) object[4], (TextView) object[11], (TextView) object[12], (TextView) object[5], (ImageView) object[1], (FrameLayout) object[9], (ImageView) object[7], (ConstraintLayout) object[10], (TextView) object[6], (TextView) object[2], (TextView) object[3], (ImageView) object[8]);
		dirtyFlags = -1L;
		// Clears the binding tags mapBindings used to locate these views.
		subtitleText.setTag(null);
		timeText.setTag(null);
		logo.setTag(null);
		thumbnail.setTag(null);
		descriptionText.setTag(null);
		titleText.setTag(null);
		statusText.setTag(null);
		badge.setTag(null);
		this.rootLayout = (RelativeLayout) object[0];
		this.rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}
}
