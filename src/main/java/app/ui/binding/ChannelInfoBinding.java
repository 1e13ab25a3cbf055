/*
 * Binds a Channel and a CategoryViewModel onto the square channel card declared by
 * AbstractChannelInfoBinding. Setters store the value, OR in a dirty bit (1 handler, 2 channel, 4
 * full invalidate) and request a rebind. executeBindings takes and clears the bits under the lock
 * and derives the cover URL, the favorite flag and the arrow visibility from the channel. It then
 * calls the ChannelViews adapters and BannerHelper for the groups that changed.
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

import app.channel.views.ChannelViews;
import app.home.BannerHelper;
import category.viewmodel.CategoryViewModel;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.jinfm.R;

public class ChannelInfoBinding extends AbstractChannelInfoBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// These three ids fill slots 9 to 11 of the twelve-slot mapBindings array; slots 1 to 8
		// are tagged views and slot 0 is the root.
		sViewsWithIds.put(R.id.id_7f0a0191, 9);
		sViewsWithIds.put(R.id.id_7f0a0195, 10);
		sViewsWithIds.put(R.id.id_7f0a0193, 11);
	}

	// views
	@NonNull
	private final RelativeLayout rootLayout;
	private long dirtyFlags;

	public ChannelInfoBinding(@NonNull DataBindingComponent handler, @NonNull View view) {
		this(handler, view, mapBindings(handler, view, 12, sIncludes, sViewsWithIds));
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}

		CategoryViewModel handler = this.handler;
		Channel channel = this.channel;
		boolean favorite = false;
		String logoUrl = null;
		// Holds isTrial first, then is widened below to trial-or-promotion before it drives
		// arrowView.
		boolean isUnsubscribed = false;
		if ((dirtyFlags & 7L) != 0L) {
			Boolean isFavorite = null;
			// Mask 6 is channel or full invalidate; a handler-only change (flags 1) skips the
			// channel reads and the view updates.
			if ((dirtyFlags & 6L) != 0L) {
				if (channel != null) {
					isFavorite = channel.isFavorite();
					logoUrl = channel.getImgCover();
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
			}

			// isFavorite is reused here to hold isChannelPromotion. Because this runs only when the
			// channel is not a trial, the arrow is visible when the channel is a trial
			// or has a channel promotion. For example, no trial with a null isChannelPromotion gives GONE.
			if ((dirtyFlags & 32L) != 0L) {
				// Example: trial false and isChannelPromotion true set bit 32, read true here, and
				// make the arrow VISIBLE.
				isFavorite = channel != null ? channel.isChannelPromotion() : null;
				isUnsubscribed = isUnsubscribed || safeUnbox(isFavorite);
			}

			if ((dirtyFlags & 6L) != 0L) {
				if (isUnsubscribed) {
					dirtyFlags |= 16L;
				} else {
					dirtyFlags |= 8L;
				}
			}
		}

		int isUnsubscribedBind = isUnsubscribed ? View.VISIBLE : View.GONE;
		if ((dirtyFlags & 6L) != 0L) {
			ChannelViews.setAuthorName(this.titleView, channel);
			ChannelViews.setEpisodeCountText(this.subtitleView, channel);
			ChannelViews.loadThumbnail(this.avatarView, logoUrl);
			ChannelViews.setFavoriteIcon(this.logoView, favorite);
			ChannelViews.setPriceText(this.nameView, channel, false);
			ChannelViews.setStatusLabel(this.countView, channel);
			ChannelViews.setChannelTitle(this.dateView, channel, false);
			this.arrowView.setVisibility(isUnsubscribedBind);
		}

		if ((dirtyFlags & 7L) != 0L) {
			// Runs on a handler, channel or full-invalidate pass alike, and it is the only step
			// that reads handler.
			BannerHelper.setClassSquareVisibility(this.rootLayout, channel, handler);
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
	public void setHandler(@Nullable CategoryViewModel handler) {
		this.handler = handler;
		synchronized (this) {
			dirtyFlags |= 1L;
		}

		this.notifyPropertyChanged(3);
		super.requestRebind();
	}

	@Override
	public void setChannel(@Nullable Channel channel) {
		this.channel = channel;
		synchronized (this) {
			dirtyFlags |= 2L;
		}

		this.notifyPropertyChanged(4);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are registered (count 0), so changes inside a Channel need another
		// setChannel call to appear.
		return false;
	}

	// 3: handler, 4: channel
	@Override
	public boolean setVariable(int variableId, @Nullable Object object) {
		if (3 == variableId) {
			this.setHandler((CategoryViewModel) object);
		} else {
			if (4 != variableId) {
				return false;
			}

			this.setChannel((Channel) object);
		}

		return true;
	}

	private ChannelInfoBinding(DataBindingComponent handler, View view, Object[] object) {
		// Slot 10 is a plain View stored as dividerView and slot 11 the ConstraintLayout; a slot
		// cast to the wrong type fails here with ClassCastException.
		super(handler, view, 0, (TextView) object[4], (TextView) object[5], (ImageView) object[2], (FrameLayout) object[9], (ImageView) object[7], (ConstraintLayout) object[11], (TextView) object[6], (View) object[10], (TextView) object[1], (TextView) object[3], (ImageView) object[8]);
		dirtyFlags = -1L;
		// Clears the binding tags mapBindings used to locate these views; coverFrame,
		// containerLayout and dividerView were found by id and are not touched.
		titleView.setTag(null);
		subtitleView.setTag(null);
		avatarView.setTag(null);
		logoView.setTag(null);
		nameView.setTag(null);
		countView.setTag(null);
		dateView.setTag(null);
		arrowView.setTag(null);
		rootLayout = (RelativeLayout) object[0];
		rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}
}
