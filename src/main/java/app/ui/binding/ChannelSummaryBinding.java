/*
 * Binds one Channel onto a summary row, pushing status, cover thumbnail, description, price and
 * title through ChannelViews adapters. setChannel ORs in bit 1 and requests a rebind, and
 * invalidateAll sets bit 2. executeBindings takes and clears the flags under the lock, then reruns
 * every adapter if either bit is set.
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

public class ChannelSummaryBinding extends AbstractChannelSummaryBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Maps these ids to slots 6 and 7 of the eight-slot array; slots 1 to 5 are tagged views
		// and slot 0 is the root layout.
		sViewsWithIds.put(R.id.id_7f0a00ad, 6);
		sViewsWithIds.put(R.id.id_7f0a009a, 7);
	}

	// views
	@NonNull
	private final RelativeLayout rootLayout;
	private long dirtyFlags;

	public ChannelSummaryBinding(@NonNull DataBindingComponent handler, @NonNull View view) {
		this(handler, view, mapBindings(handler, view, 8, sIncludes, sViewsWithIds));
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
		// With a null channel, logoUrl stays null and the adapters below still run, receiving the
		// null channel.
		if ((dirtyFlags & 3L) != 0L) {
			if (channel != null) {
				logoUrl = channel.getImgCover();
			}

		}

		if ((dirtyFlags & 3L) != 0L) {
			ChannelViews.setStatusLabel(this.coverView, channel);
			ChannelViews.loadThumbnail(this.logoView, logoUrl);
			ChannelViews.setDescription(this.descriptionView, channel);
			ChannelViews.setPriceText(this.countView, channel, false);
			ChannelViews.setChannelTitle(this.dateView, channel, false);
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

	/**
	 * Not an override, since the base declares no setChannel; setVariable with id 4 reaches it
	 * generically.
	 */
	public void setChannel(@Nullable Channel channel) {
		this.channel = channel;
		synchronized (this) {
			dirtyFlags |= 1L;
		}

		this.notifyPropertyChanged(4);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Always false, because the constructor registers zero observed fields.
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

	private ChannelSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// bindings[7] becomes titleView and bindings[6] becomes frame; both were found by id, so
		// they are the only mapped views whose tags are not cleared below.
		super(bindingComponent, root, 0, (ConstraintLayout) bindings[7], (TextView) bindings[2], (ImageView) bindings[1], (FrameLayout) bindings[6], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[3]);
		dirtyFlags = -1L;
		coverView.setTag(null);
		logoView.setTag(null);
		countView.setTag(null);
		dateView.setTag(null);
		descriptionView.setTag(null);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}
}
