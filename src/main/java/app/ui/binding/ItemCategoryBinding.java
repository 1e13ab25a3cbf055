/*
 * Abstract holder for an expandable category menu row. It keeps the title, icon, card, two
 * LinearLayouts and a nested RecyclerView. It also has three bindable variables: the row position,
 * the Category shown and a CategoryViewModel. Subclasses implement the setters and turn the
 * variables into view state. Callers obtain an instance through the inflate methods, which
 * delegate to ViewDataBinding.inflateInternal and cast the result.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import category.viewmodel.CategoryViewModel;

import com.google.android.material.card.MaterialCardView;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;

public abstract class ItemCategoryBinding extends ViewDataBinding {
    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final LinearLayout childContainer;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * A primitive int, so it reads 0 until setPosition is called.
     */
    @Bindable
    protected int position;

    @Bindable
    protected Category category;

    @Bindable
    protected CategoryViewModel viewModel;

    /**
     * Each view argument is stored unchanged in the matching final field. _localFieldCount goes to
     * ViewDataBinding as the number of observed fields the subclass uses.
     */
    protected ItemCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title, LinearLayout container, ImageView icon, MaterialCardView card, LinearLayout childContainer, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.container = container;
        this.icon = icon;
        this.card = card;
        this.childContainer = childContainer;
        this.recyclerView = recyclerView;
    }

    public abstract void setPosition(int position);

    public abstract void setCategory(@Nullable Category category);

    public abstract void setViewModel(@Nullable CategoryViewModel viewModel);

    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the application-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only while R.layout.adapter_category_menu maps to a subclass of this binding.
        return (ItemCategoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_category_menu, root, attachToRoot, bindingComponent);
    }
}
