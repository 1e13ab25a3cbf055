/*
 * Base type for a data-binding view holder of a home screen layout. It keeps final references to
 * seven views and two bindable variables: a category view model and a membership handler. A
 * subclass does the change tracking and the view updates. Callers get an instance through the
 * static inflate methods, which delegate to ViewDataBinding.inflateInternal and cast the result,
 * and then pass variables in through the abstract setters.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.channel.views.MembershipViewModel;
import category.viewmodel.CategoryViewModel;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.R;

public abstract class ActivityHomeBinding extends ViewDataBinding {
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final TextView titleText;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final TabLayout tabs;

    /**
     * Read by getViewModel and written by the subclass setter, which also schedules a rebind.
     */
    @Bindable
    protected CategoryViewModel viewModel;

    /**
     * There is no getter here, so only subclass code reads it.
     */
    @Bindable
    protected MembershipViewModel handler;

    /**
     * _localFieldCount goes to ViewDataBinding and tells it how many observable fields the
     * subclass will watch. The view arguments arrive already located by the subclass and are
     * stored unchanged.
     */
    protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView avatarImage, ImageView logoImage, TextView titleText, Toolbar toolbar, CoordinatorLayout coordinator, TabLayout tabs, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.logoImage = logoImage;
        this.titleText = titleText;
        this.toolbar = toolbar;
        this.coordinator = coordinator;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    public abstract void setViewModel(@Nullable CategoryViewModel viewModel);

    @Nullable
    public CategoryViewModel getViewModel() {
        return viewModel;
    }
    public abstract void setHandler(@Nullable MembershipViewModel _vhandler);

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application-wide default binding component, which is null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast holds only while R.layout.sub_category_frag maps to a subclass of this binding.
     */
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ActivityHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.sub_category_frag, root, attachToRoot, bindingComponent);
    }
}
