/*
 * Binds a single Channel onto a rental list row, sending the channel's cover URL, its id and
 * several text fields to the views through ChannelViews adapters. setChannel sets dirty bit 1 and
 * requests a rebind, and invalidateAll sets bit 2. executeBindings snapshots and clears the flags
 * under the lock and reruns every adapter when either bit is set.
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
import com.galmebex.kotlin.data.Channel;
import com.galmebex.jinfm.R;

public class ChannelItemBinding extends AbstractChannelItemBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// These ids fill slots 7 and 8 of the nine-slot mapBindings array; slots 1 to 6 are tagged
		// views and slot 0 is the root.
		sViewsWithIds.put(R.id.id_7f0a00a5, 7);
		sViewsWithIds.put(R.id.id_7f0a00a6, 8);
	}

	// views
	@NonNull
	private final RelativeLayout rootLayout;
	private long dirtyFlags;

	public ChannelItemBinding(@NonNull DataBindingComponent handler, @NonNull View view) {
		this(handler, view, mapBindings(handler, view, 9, sIncludes, sViewsWithIds));
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}

		Channel channel = this.channel;
		String logoUrl = null;
		// Stays 0 when the channel is null, so setRentalState then gets 0; otherwise it holds the
		// channel's getId value.
		int rentalState = 0;
		if ((dirtyFlags & 3L) != 0L) {
			if (channel != null) {
				rentalState = channel.getId();
				logoUrl = channel.getImgCover();
			}
		}

		// Mask 3 covers both bits, so any change rebinds all six views together; there is no
		// partial update.
		if ((dirtyFlags & 3L) != 0L) {
			ChannelViews.setStatusLabel(this.titleView, channel);
			ChannelViews.loadThumbnail(this.imageView, logoUrl);
			ChannelViews.setAuthorName(this.countView, channel);
			ChannelViews.setRentalState(this.dateView, rentalState);
			ChannelViews.setRentalTime(this.nameView, channel);
			ChannelViews.setChannelTitle(this.descriptionView, channel, false);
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
			dirtyFlags = 2L;
		}

		requestRebind();
	}

	@Override
	public void setChannel(@Nullable Channel channel) {
		this.channel = channel;
		synchronized (this) {
			dirtyFlags |= 1L;
		}

		notifyPropertyChanged(4);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Always false: the constructor registers zero observed fields, so only setChannel or
		// invalidateAll refresh the row.
		return false;
	}

	// 4: channel
	@Override
	public boolean setVariable(int variableId, @Nullable Object object) {
		if (4 != variableId) {
			return false;
		} else {
			this.setChannel((Channel) object);
			return true;
		}
	}

	private ChannelItemBinding(DataBindingComponent handler, View view, Object[] object) {
		// frame and container come from the id-mapped slots 7 and 8 and keep their tags; the text
		// and image views come from tagged slots 1 to 6.
		super(handler, view, 0, (TextView) object[2], (ImageView) object[1], (FrameLayout) object[7], (ConstraintLayout) object[8], (TextView) object[4], (TextView) object[5], (TextView) object[6], (TextView) object[3]);
		dirtyFlags = -1L;
		titleView.setTag(null);
		imageView.setTag(null);
		countView.setTag(null);
		dateView.setTag(null);
		nameView.setTag(null);
		descriptionView.setTag(null);
		rootLayout = (RelativeLayout) object[0];
		rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}
}
