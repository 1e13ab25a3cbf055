/*
 * Declares the typed view holder for one R.layout.adapter_style_menu_item entry: a card, an image
 * and a title as final fields, plus a Style and a CategoryViewModel that subclasses fill through
 * the two setters. All three inflate forms end in ViewDataBinding.inflateInternal with that layout
 * id. They differ only in parent handling and in which DataBindingComponent is used. The
 * constructor only stores the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.galmebex.kotlin.data.Style;

import category.viewmodel.CategoryViewModel;
import com.galmebex.jinfm.R;

public abstract class StyleCardBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  protected Style mStyle;

  protected CategoryViewModel mViewModel;

  protected StyleCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardView, ImageView imageView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.imageView = imageView;
    this.titleView = titleView;
  }

  public abstract void setStyle(@Nullable Style style);

  public abstract void setViewModel(@Nullable CategoryViewModel viewModel);

  @NonNull
  public static StyleCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, attached to nothing, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StyleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Taking a parent lets the root get layout params from it. This form always uses the default
    // component.
    return (StyleCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_style_menu_item, parent,
        attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StyleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and nothing attached, the root's layout_* attributes are not turned into
    // layout params until the caller adds it to a parent.
    return (StyleCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_style_menu_item, null, false, component);
  }
}
