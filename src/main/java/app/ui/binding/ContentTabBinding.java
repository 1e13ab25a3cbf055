/*
 * Abstract holder for a tabbed banner layout. It keeps the tab strip, the pager and the enclosing
 * RelativeLayout, plus two bindable variables: a raw List of items and a CategoryViewModel.
 * Instances come from the inflate methods, which delegate to ViewDataBinding.inflateInternal and
 * cast the result. The subclass decides how the variables reach the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import category.viewmodel.CategoryViewModel;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.R;

import java.util.List;

public abstract class ContentTabBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final RelativeLayout container;

    /**
     * A raw List, so element types are not checked at compile time.
     */
    @Bindable
    protected List items;

    @Bindable
    protected CategoryViewModel viewModel;

    /**
     * tabs, pager and container must be the views the subclass found in the inflated layout; they
     * are stored unchanged.
     */
    protected ContentTabBinding(Object _bindingComponent, View _root, int _localFieldCount, TabLayout tabs, ViewPager pager, RelativeLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabs = tabs;
        this.pager = pager;
        this.container = container;
    }

    public abstract void setItems(@Nullable List Items);

    public abstract void setViewModel(@Nullable CategoryViewModel viewModel);

    @NonNull
    public static ContentTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the application-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ContentTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only while R.layout.adapter_banner maps to a subclass of this binding.
        return (ContentTabBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_banner, root, attachToRoot, bindingComponent);
    }
}
