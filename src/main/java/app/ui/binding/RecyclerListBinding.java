package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlayViewModel;
import com.galmebex.jinfm.R;

/**
 * Base binding for the recycler list layout.
 */
public abstract class RecyclerListBinding extends androidx.databinding.ViewDataBinding {

  /**
   * The recyclerView field.
   */
  public final RecyclerView recyclerView;

  /**
   * The textView field.
   */
  public final TextView emptyText;

  /**
   * The includedBinding field.
   */
  public final LayoutBlankBinding includedBinding;

  /**
   * The bound view model.
   */
  protected PlayViewModel viewModel;

  /**
   * Instantiates a new recycler list binding.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param index the number of observed local fields.
   * @param emptyText the empty text.
   * @param bindings the included binding.
   * @param recyclerView the recycler view.
   */
  protected RecyclerListBinding(
      final Object localFieldCount, final View root, final int index,
      final TextView emptyText, final LayoutBlankBinding bindings,
      final RecyclerView recyclerView) {
    // ViewDataBinding takes the binding component, the root view and the count of observed local
    // fields. The list, empty text and included layout's binding are stored after it.
    super(localFieldCount, root, index);
    this.emptyText = emptyText;
    this.includedBinding = bindings;
    this.recyclerView = recyclerView;
  }

  /**
   * Sets the view model object.
   *
   * @param object the Object.
   */
  public abstract void setViewModel(PlayViewModel object);

  /**
   * Inflates the layout without a binding component.
   *
   * @param layoutInflater the layoutInflater.
   * @param viewGroup the viewGroup.
   * @param updated whether to attach to the parent.
   * @return the inflated binding.
   */
  public static RecyclerListBinding inflate(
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
  public static RecyclerListBinding inflate(
      final LayoutInflater layoutInflater, final ViewGroup viewGroup,
      final boolean updated, final Object containedBinding) {
    // The cast holds only while the layout id passed here is bound to a RecyclerListBinding
    // subclass. When updated is true, the inflated root is attached to viewGroup.
    return (RecyclerListBinding) androidx.databinding.ViewDataBinding
        .inflateInternal(layoutInflater,
            R.layout.recentlist_frag, viewGroup, updated,
            containedBinding);
  }
}
