package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.membership.MembershipViewModel;
import com.galmebex.jinfm.R;

/**
 * Binding implementation for a layout containing a RecyclerView.
 */
public class RecyclerOnlyBindingImpl extends RecyclerOnlyBinding {

  /**
   * The included layouts.
   */
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * The view ids mapped to their binding indexes.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    // The size 3 matches mapBindings. The include is placed directly in the root in slot 0, and
    // its binding lands in slot 1.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, new String[] {"layout_blank"}, new int[] {1},
        new int[] {R.layout.layout_blank});
    // The list in slot 2 is found by id, so only the root's tag needs clearing in the constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.id_7f0a03fa, 2);
  }

  /**
   * The ConstraintLayout field.
   */
  private final ConstraintLayout rootConstraint;

  /**
   * The dirty flags of the pending bindings.
   */
  private long mDirtyFlags = -1L;

  /**
   * Instantiates a new recycler only binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   */
  public RecyclerOnlyBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root) {
    this(localFieldCount, root,
        androidx.databinding.ViewDataBinding.mapBindings(localFieldCount, root, 3, sIncludes, sViewsWithIds));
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
    // Only field id 0 marks the included binding bit.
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
    // Nothing in this layout reads the view model, so a pass only clears flags and runs the
    // included binding.
    synchronized (this) {
      mDirtyFlags = 0;
    }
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
      // Any nonzero value keeps hasPendingBindings true until the next pass.
      mDirtyFlags = 0x4L;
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
  public void setViewModel(final MembershipViewModel object) {
    // The view model is only stored: nothing is marked dirty and no rebind is requested.
    this.viewModel = object;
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
    // Only local field 0, the included binding, is observed.
    switch (localFieldCount) {
      case 0:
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
      setViewModel((MembershipViewModel) object);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Instantiates a new recycler only binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param objects the mapped views.
   */
  private RecyclerOnlyBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root,
      final Object[] objects) {
    // One local field is observed, the included binding. Slot 2 is the list and slot 1 the
    // included binding.
    super(localFieldCount, root, 1, (RecyclerView) objects[2],
        (LayoutBlankBinding) objects[1]);
    // Routes the included binding's rebind requests through this binding.
    setContainedBinding(includedBinding);
    rootConstraint = (ConstraintLayout) objects[0];
    rootConstraint.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
