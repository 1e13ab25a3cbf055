package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.Event;
import app.ui.search.RecyclerViewBinder;
import app.ui.search.SearchViewModel;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import com.galmebex.jinfm.R;

/**
 * Binding implementation for the input form layout.
 */
public class InputFormBindingImpl extends InputFormBinding {

  /**
   * The included layouts.
   */
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * The view ids mapped to their binding indexes.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    // The size 19 matches the count given to mapBindings. The include sits inside the view in slot
    // 1, and its binding is stored in slot 3.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(19);
    sIncludes.setIncludes(1, new String[] {"layout_blank"}, new int[] {3},
        new int[] {R.layout.layout_blank});
    // Slots 4 to 18 are found by id. Slots 0 to 2 are found by tag, so the constructor clears
    // exactly those three tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.id_7f0a066f, 4);
    sViewsWithIds.put(R.id.id_7f0a066d, 5);
    sViewsWithIds.put(R.id.id_7f0a066e, 6);
    sViewsWithIds.put(R.id.id_7f0a0670, 7);
    sViewsWithIds.put(R.id.id_7f0a0671, 8);
    sViewsWithIds.put(R.id.id_7f0a0677, 9);
    sViewsWithIds.put(R.id.id_7f0a0678, 10);
    sViewsWithIds.put(R.id.id_7f0a0676, 11);
    sViewsWithIds.put(R.id.id_7f0a060e, 12);
    sViewsWithIds.put(R.id.id_7f0a0679, 13);
    sViewsWithIds.put(R.id.id_7f0a067c, 14);
    sViewsWithIds.put(R.id.id_7f0a0665, 15);
    sViewsWithIds.put(R.id.id_7f0a0151, 16);
    sViewsWithIds.put(R.id.id_7f0a04d3, 17);
    sViewsWithIds.put(R.id.id_7f0a04d2, 18);
  }

  /**
   * The dirty flags of the pending bindings.
   */
  private long mDirtyFlags = -1L;

  /**
   * Instantiates a new input form binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   */
  public InputFormBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root) {
    this(localFieldCount, root,
        androidx.databinding.ViewDataBinding.mapBindings(localFieldCount, root, 19, sIncludes, sViewsWithIds));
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
    // In this layout the included binding is local field 1 and sets bit 0x2.
    if (observer == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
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
    // The live data is local field 0 and sets bit 0x1.
    if (observer == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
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
    // Flags are copied and cleared under the lock, so a change arriving mid-pass sets fresh bits
    // for another pass.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    SearchViewModel viewModel = this.viewModel;
    List androidXDataBindingDataModelViewModelGetSearchResultsContent =
        null;
    androidx.lifecycle.LiveData androidXDataBindingDataModelViewModelGetSearchResults =
        null;
    // Mask 0xd covers the live data (0x1), view model (0x4) and invalidate-all (0x8) bits, but not
    // the included bit 0x2. With flags of only 0x2, 0x2 & 0xd is 0, so updateChannels is skipped.
    if ((dirtyFlags & 0xdL) != 0) {
      if (viewModel != null) {
        androidXDataBindingDataModelViewModelGetSearchResults = viewModel.getSearchResults();
      }
      // Registers at local field 0, the id onFieldChange routes to onChangeLiveData, so the two
      // must change together. A null value drops any earlier registration.
      updateLiveDataRegistration(0, androidXDataBindingDataModelViewModelGetSearchResults);

      Event valueSearchResultsEvent = null;
      if (androidXDataBindingDataModelViewModelGetSearchResults != null) {
        valueSearchResultsEvent = (Event) androidXDataBindingDataModelViewModelGetSearchResults.getValue();
      }
      // With no view model, live data or event, updateChannels is called with a null list.
      if (valueSearchResultsEvent != null) {
        androidXDataBindingDataModelViewModelGetSearchResultsContent =
            (List) valueSearchResultsEvent.getContent();
      }
    }
    if ((dirtyFlags & 0xdL) != 0) {
      RecyclerViewBinder.updateChannels(this.recyclerView,
          androidXDataBindingDataModelViewModelGetSearchResultsContent);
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
      // The first pass after construction sees only 0x8, which passes the 0xd mask, so results are
      // bound on it.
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
  public void setViewModel(final SearchViewModel object) {
    this.viewModel = object;
    synchronized (this) {
      // Bit 0x4 makes the next pass read the new view model's search results.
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
    // Field 0 is the live data and 1 the included binding. Keep these in step with the
    // registration index and the dirty bits.
    switch (localFieldCount) {
      case 0:
        return onChangeLiveData((androidx.lifecycle.LiveData) object, index);
      case 1:
        return onChangeIncludedBinding((LayoutBlankBinding) object, index);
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
      setViewModel((SearchViewModel) object);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Instantiates a new input form binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param objects the mapped views.
   */
  private InputFormBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root,
      final Object[] objects) {
    // Two local fields are observed. The casts follow the base constructor's parameter order: slot
    // 16 becomes rootLayout, and slot 0, the root, becomes coordinatorLayout.
    super(localFieldCount, root, 2, (ConstraintLayout) objects[16],
        (TextInputEditText) objects[18],
        (TextInputLayout) objects[17], (CoordinatorLayout) objects[0],
        (ProgressBar) objects[12], (ImageView) objects[15],
        (LayoutBlankBinding) objects[3],
        (ConstraintLayout) objects[1], (MaterialCardView) objects[5],
        (TextView) objects[6], (LinearLayout) objects[4],
        (MaterialCardView) objects[7], (TextView) objects[8],
        (RecyclerView) objects[2], (TextView) objects[11],
        (LinearLayout) objects[9], (TextView) objects[10],
        (View) objects[13], (Toolbar) objects[14]);
    coordinatorLayout.setTag(null);
    // Makes this binding the container of the included one, so its rebind requests go through this
    // binding.
    setContainedBinding(includedBinding);
    contentLayout.setTag(null);
    recyclerView.setTag(null);
    setRootTag(root);
    // Runs after every field is assigned, so the first pass sees a complete binding.
    invalidateAll();
  }
}
