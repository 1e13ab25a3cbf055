package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.membership.MembershipViewModel;
import com.galmebex.jinfm.R;

/**
 * Base binding for a layout containing a RecyclerView.
 */
public abstract class RecyclerOnlyBinding extends androidx.databinding.ViewDataBinding {

  /**
   * The recyclerView field.
   */
  public final RecyclerView recyclerView;

  /**
   * The includedBinding field.
   */
  public final LayoutBlankBinding includedBinding;

  /**
   * The bound view model.
   */
  protected MembershipViewModel viewModel;

  /**
   * Instantiates a new recycler only binding.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param index the number of observed local fields.
   * @param recyclerView the recycler view.
   * @param bindings the included binding.
   */
  protected RecyclerOnlyBinding(
      final Object localFieldCount, final View root, final int index,
      final RecyclerView recyclerView, final LayoutBlankBinding bindings) {
    // ViewDataBinding takes the component, the root and the observed-field count before the list
    // and included binding are stored.
    super(localFieldCount, root, index);
    this.recyclerView = recyclerView;
    this.includedBinding = bindings;
  }

  /**
   * Sets the view model object.
   *
   * @param object the Object.
   */
  public abstract void setViewModel(MembershipViewModel object);

  /**
   * Inflates the layout without a binding component.
   *
   * @param layoutInflater the layoutInflater.
   * @param viewGroup the viewGroup.
   * @param updated whether to attach to the parent.
   * @return the inflated binding.
   */
  public static RecyclerOnlyBinding inflate(
      final LayoutInflater layoutInflater, final ViewGroup viewGroup,
      final boolean updated) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    return inflate(layoutInflater, viewGroup, updated, null);
  }

  /**
   * Inflates the layout with the given binding component.
   *
   * @param layoutInflater the layoutInflater.
   * @param viewGroup the viewGroup.
   * @param updated whether to attach to the parent.
   * @param containedBinding the binding component.
   * @return the inflated binding.
   */
  public static RecyclerOnlyBinding inflate(
      final LayoutInflater layoutInflater, final ViewGroup viewGroup,
      final boolean updated, final Object containedBinding) {
    // The cast holds only while the layout id here is bound to a RecyclerOnlyBinding subclass.
    // When updated is true, the root is attached to viewGroup.
    return (RecyclerOnlyBinding) androidx.databinding.ViewDataBinding
        .inflateInternal(layoutInflater,
            R.layout.rental_frag, viewGroup, updated,
            containedBinding);
  }
}
