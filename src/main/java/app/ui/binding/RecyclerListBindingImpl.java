package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.Event;
import app.playback.PlayViewModel;
import app.playback.RecentListBindings;

import java.util.List;
import com.galmebex.jinfm.R;

/**
 * Binding implementation for the recycler list layout.
 */
public class RecyclerListBindingImpl extends RecyclerListBinding {

  /**
   * The included layouts.
   */
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * The view ids mapped to their binding indexes.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    // The size 5 matches the count given to mapBindings. The include sits inside the view in slot
    // 1, and its binding is stored in slot 3.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(1, new String[] {"layout_blank"}, new int[] {3},
        new int[] {R.layout.layout_blank});
    // Only slot 4 is found by id. Slots 0 to 2 are found by tag, which is why the constructor
    // clears exactly those three tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.id_7f0a01d9, 4);
  }

  /**
   * The CoordinatorLayout field.
   */
  private final CoordinatorLayout rootCoordinator;

  /**
   * The RelativeLayout field.
   */
  private final RelativeLayout contentLayout;

  /**
   * The dirty flags of the pending bindings.
   */
  private long mDirtyFlags = -1L;

  /**
   * Instantiates a new recycler list binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   */
  public RecyclerListBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root) {
    this(localFieldCount, root,
        androidx.databinding.ViewDataBinding.mapBindings(localFieldCount, root, 5, sIncludes, sViewsWithIds));
  }

  /**
   * Marks the included binding as dirty.
   *
   * @param headerTextView the included binding.
   * @param observer the field id.
   * @return the flag indicating that the binding changed.
   */
  private boolean onChangeIncludedBinding(
      final LayoutBlankBinding headerTextView, final int observer) {
    // Only field id 0 sets bit 0x1. Any other id reports no change and triggers no rebind.
    if (observer == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  /**
   * Marks the observed live data as dirty.
   *
   * @param liveData the liveData.
   * @param observer the field id.
   * @return the dependencies changed flag.
   */
  private boolean onChangeLiveData(
      final androidx.lifecycle.LiveData liveData, final int observer) {
    // Bit 0x2 is the live data bit that executeBindings tests.
    if (observer == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Applies the pending bindings.
   */
  @Override
  protected void executeBindings() {
    // Flags are copied and cleared under the lock. A change arriving during the pass then sets
    // fresh bits for another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    PlayViewModel viewModel = this.viewModel;
    List androidXDataBindingDataModelViewModel = null;
    androidx.lifecycle.LiveData androidXDataBindingDataModelViewModelGetPagesView =
        null;
    // Mask 0xe covers the live data (0x2), view model (0x4) and invalidate-all (0x8) bits, but not
    // 0x1. With flags of only 0x1, 0x1 & 0xe is 0, so the list update is skipped and only the
    // included binding runs below.
    if ((dirtyFlags & 0xeL) != 0) {
      if (viewModel != null) {
        androidXDataBindingDataModelViewModelGetPagesView = viewModel.getPagesView();
      }
      // Registers the live data as local field 1, the id onFieldChange routes to onChangeLiveData.
      // A null value drops any earlier registration.
      updateLiveDataRegistration(1, androidXDataBindingDataModelViewModelGetPagesView);

      Event valuePagesLoadedEvent = null;
      if (androidXDataBindingDataModelViewModelGetPagesView != null) {
        valuePagesLoadedEvent = (Event) androidXDataBindingDataModelViewModelGetPagesView.getValue();
      }
      // With no view model, live data or event, the list stays null and setEpisodes is still
      // called with it.
      if (valuePagesLoadedEvent != null) {
        androidXDataBindingDataModelViewModel = (List) valuePagesLoadedEvent.getContent();
      }
    }
    if ((dirtyFlags & 0xeL) != 0) {
      RecentListBindings.setEpisodes(this.recyclerView,
          androidXDataBindingDataModelViewModel);
    }
    // The included binding runs on every pass, whatever the flags.
    androidx.databinding.ViewDataBinding
        .executeBindingsOn(includedBinding);
  }

  /**
   * Returns whether any bindings are still pending.
   *
   * @return the flag indicating pending bindings.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding counts as pending here too.
    if (includedBinding.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  /**
   * Marks all bindings as dirty and requests a rebind.
   */
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // The constructor's call replaces the -1 start value, so the first pass sees 0x8. Because
      // 0x8 & 0xe is nonzero, the list is bound on that pass.
      mDirtyFlags = 0x8L;
    }
    includedBinding.invalidateAll();
    requestRebind();
  }

  /**
   * Sets the view model object.
   *
   * @param object the Object.
   */
  @Override
  public void setViewModel(
      final PlayViewModel object) {
    this.viewModel = object;
    synchronized (this) {
      // Bit 0x4 makes the next pass read the new view model's live data.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  /**
   * Handles a change of an observed field.
   *
   * @param localFieldCount the local field id.
   * @param object the Object.
   * @param index the field id.
   * @return the flag indicating that field changed.
   */
  @Override
  protected boolean onFieldChange(
      final int localFieldCount, final Object object, final int index) {
    // Local field 0 is the included binding and 1 is the live data. These ids must agree with the
    // index passed to updateLiveDataRegistration.
    switch (localFieldCount) {
      case 0:
        return onChangeIncludedBinding((LayoutBlankBinding) object, index);
      case 1:
        return onChangeLiveData((androidx.lifecycle.LiveData) object, index);
    }
    return false;
  }

  /**
   * Sets the lifecycle owner here and on the included binding.
   *
   * @param lifecycleOwner the LifecycleOwner.
   */
  @Override
  public void setLifecycleOwner(
      final androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The included binding is given the same owner so its own live data is observed too.
    includedBinding.setLifecycleOwner(lifecycleOwner);
  }

  /**
   * Sets the variable with data using android databinding.
   *
   * @param localFieldCount the variable id.
   * @param object the Object.
   * @return the flag indicating that variable updated.
   */
  @Override
  public boolean setVariable(final int localFieldCount, final Object object) {
    if (14 == localFieldCount) {
      setViewModel((PlayViewModel) object);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Instantiates a new recycler list binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param objects the mapped views.
   */
  private RecyclerListBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root,
      final Object[] objects) {
    // Two local fields are observed. Slot 4 holds the empty text, slot 3 the included binding and
    // slot 2 the list.
    super(localFieldCount, root, 2, (TextView) objects[4],
        (LayoutBlankBinding) objects[3], (RecyclerView) objects[2]);
    // Makes this binding the container of the included one, so its rebind requests go through this
    // binding.
    setContainedBinding(includedBinding);
    rootCoordinator = (CoordinatorLayout) objects[0];
    rootCoordinator.setTag(null);
    contentLayout = (RelativeLayout) objects[1];
    contentLayout.setTag(null);
    recyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
