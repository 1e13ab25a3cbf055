/*
 * Abstract holder for one sub-category row. It keeps the title view and three bindable variables:
 * the row position, a CategoryViewModel and the SubCategory shown. Subclasses implement the
 * setters and update the view. Instances come from the inflate methods, which delegate to
 * ViewDataBinding.inflateInternal and cast the result.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import category.viewmodel.CategoryViewModel;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.SubCategory;

public abstract class ItemSubCategoryBinding extends ViewDataBinding {
    @NonNull
    public final TextView title;

    /**
     * Primitive, so it reads 0 until setPosition runs.
     */
    @Bindable
    protected int position;

    @Bindable
    protected CategoryViewModel viewModel;

    @Bindable
    protected SubCategory subCategory;

    /**
     * title is stored as passed. _localFieldCount tells ViewDataBinding how many observed fields
     * the subclass uses.
     */
    protected ItemSubCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
    }

    public abstract void setPosition(int position);

    public abstract void setViewModel(@Nullable CategoryViewModel viewModel);

    public abstract void setSubCategory(@Nullable SubCategory subCategory);

    @NonNull
    public static ItemSubCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the application-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSubCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only while R.layout.adapter_category_menu_item maps to a subclass of this binding.
        return (ItemSubCategoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_category_menu_item, root, attachToRoot, bindingComponent);
    }
}
