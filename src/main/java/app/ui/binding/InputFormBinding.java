package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.search.SearchViewModel;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmebex.jinfm.R;

/**
 * Base binding for the input form layout.
 */
public abstract class InputFormBinding extends androidx.databinding.ViewDataBinding {

  /**
   * The coordinatorLayout field.
   */
  public final CoordinatorLayout coordinatorLayout;

  /**
   * The includedBinding field.
   */
  public final LayoutBlankBinding includedBinding;

  /**
   * The actionText field.
   */
  public final TextView actionText;

  /**
   * The errorText field.
   */
  public final TextView errorText;

  /**
   * The titleText field.
   */
  public final TextView titleText;

  /**
   * The emptyText field.
   */
  public final TextView emptyText;

  /**
   * The toolbarView field.
   */
  public final Toolbar toolbarView;

  /**
   * The recyclerView field.
   */
  public final RecyclerView recyclerView;

  /**
   * The buttonBar field.
   */
  public final LinearLayout buttonBar;

  /**
   * The actionLayout field.
   */
  public final LinearLayout actionLayout;

  /**
   * The inputLayout field.
   */
  public final TextInputLayout inputLayout;

  /**
   * The dividerView field.
   */
  public final View dividerView;

  /**
   * The contentLayout field.
   */
  public final ConstraintLayout contentLayout;

  /**
   * The progressBar field.
   */
  public final ProgressBar progressBar;

  /**
   * The rootLayout field.
   */
  public final ConstraintLayout rootLayout;

  /**
   * The headerCard field.
   */
  public final MaterialCardView headerCard;

  /**
   * The footerCard field.
   */
  public final MaterialCardView footerCard;

  /**
   * The iconImage field.
   */
  public final ImageView iconImage;

  /**
   * The inputEdit field.
   */
  public final TextInputEditText inputEdit;

  /**
   * The bound view model.
   */
  protected SearchViewModel viewModel;

  /**
   * Instantiates a new input form binding.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param index the number of observed local fields.
   * @param rootLayout the root layout.
   * @param inputEdit the input edit.
   * @param inputLayout the input layout.
   * @param coordinatorLayout the coordinator layout.
   * @param progressBar the progress bar.
   * @param iconImage the icon image.
   * @param bindings the included binding.
   * @param contentLayout the content layout.
   * @param headerCard the header card.
   * @param titleText the title text.
   * @param buttonBar the button bar.
   * @param footerCard the footer card.
   * @param errorText the error text.
   * @param recyclerView the recycler view.
   * @param emptyText the empty text.
   * @param actionLayout the action layout.
   * @param actionText the action text.
   * @param dividerView the divider view.
   * @param toolbarView the toolbar view.
   */
  protected InputFormBinding(
      final Object localFieldCount, final View root, final int index,
      final ConstraintLayout rootLayout, final TextInputEditText inputEdit,
      final TextInputLayout inputLayout,
      final CoordinatorLayout coordinatorLayout,
      final ProgressBar progressBar, final ImageView iconImage,
      final LayoutBlankBinding bindings,
      final ConstraintLayout contentLayout,
      final MaterialCardView headerCard, final TextView titleText,
      final LinearLayout buttonBar, final MaterialCardView footerCard,
      final TextView errorText, final RecyclerView recyclerView,
      final TextView emptyText, final LinearLayout actionLayout,
      final TextView actionText, final View dividerView,
      final Toolbar toolbarView) {
    // ViewDataBinding receives the component, the root and the observed-field count. Fields are
    // then set in parameter order, which differs from declaration order. A subclass must pass its
    // cast views in this parameter order.
    super(localFieldCount, root, index);
    this.rootLayout = rootLayout;
    this.inputEdit = inputEdit;
    this.inputLayout = inputLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.progressBar = progressBar;
    this.iconImage = iconImage;
    this.includedBinding = bindings;
    this.contentLayout = contentLayout;
    this.headerCard = headerCard;
    this.titleText = titleText;
    this.buttonBar = buttonBar;
    this.footerCard = footerCard;
    this.errorText = errorText;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.actionLayout = actionLayout;
    this.actionText = actionText;
    // dividerView is typed as a plain View, so any view class fits this slot.
    this.dividerView = dividerView;
    this.toolbarView = toolbarView;
  }

  /**
   * Sets the view model object.
   *
   * @param object the Object.
   */
  public abstract void setViewModel(SearchViewModel object);

  /**
   * Inflates the layout without a binding component.
   *
   * @param layoutInflater the layoutInflater.
   * @param viewGroup the viewGroup.
   * @param updated whether to attach to the parent.
   * @return the inflated binding.
   */
  public static InputFormBinding inflate(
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
  public static InputFormBinding inflate(
      final LayoutInflater layoutInflater, final ViewGroup viewGroup,
      final boolean updated, final Object containedBinding) {
    // The cast holds only while the layout id here is bound to an InputFormBinding subclass. When
    // updated is true, the inflated root is attached to viewGroup.
    return (InputFormBinding) androidx.databinding.ViewDataBinding
        .inflateInternal(layoutInflater,
            R.layout.search_frag, viewGroup, updated,
            containedBinding);
  }
}
