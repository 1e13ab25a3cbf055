/*
 * Declares the typed view holder for R.layout.category_menu_frag, with four views as final fields
 * and a CategoryViewModel slot that subclasses fill through setViewModel. Both inflate methods go
 * through ViewDataBinding.inflateInternal with that layout id, which builds the concrete binding
 * and returns it cast to this type. The constructor only stores the views it is given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import category.viewmodel.CategoryViewModel;
import com.galmebex.jinfm.R;

public abstract class ListScreenBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Current view model, written by the subclass's setViewModel and read during binding passes; it
   * may be null.
   */
  protected CategoryViewModel mViewModel;

  protected ListScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, RecyclerView recyclerView, Toolbar toolbar,
      CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.coordinatorLayout = coordinatorLayout;
  }

  public abstract void setViewModel(@Nullable CategoryViewModel viewModel);

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // Passes a null component to the four-argument form.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is null, LayoutInflater attaches nothing and attachToRoot has no effect.
    return (ListScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.category_menu_frag, root, attachToRoot, component);
  }
}
