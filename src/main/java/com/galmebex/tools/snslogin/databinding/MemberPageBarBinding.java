/*
 * Declares the abstract binding for the member_page_bar layout, the title bar included by both
 * member fragments. It holds the close button and the title view, plus the bindable view model and
 * presenter, whose setters the subclass supplies. The static factories inflate or bind the
 * member_page_bar resource through ViewDataBinding, and the non-deprecated forms pass a null
 * component.
 */
package com.galmebex.tools.snslogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel;

public abstract class MemberPageBarBinding extends ViewDataBinding {

    @Bindable
    protected MemberPageBarViewModel mVm;

    @Bindable
    protected ClickPresenter mPresenter;

    /**
     * Final references set once in the constructor, from the slots the subclass maps.
     */
    public final ImageView memberPageBarCloseBtn;
    public final TextView memberPageBarTitle;

    /**
     * The subclass passes 0 here because it observes no fields.
     */
    protected MemberPageBarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView memberPageBarCloseBtn
        , TextView memberPageBarTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.memberPageBarCloseBtn = memberPageBarCloseBtn;
        this.memberPageBarTitle = memberPageBarTitle;
    }
    /**
     * In the subclass, setting a view model marks the title for re-initialisation.
     */
    public abstract void setVm(@Nullable MemberPageBarViewModel Vm);
    @Nullable
    public MemberPageBarViewModel getVm() {
        return mVm;
    }
    public abstract void setPresenter(@Nullable ClickPresenter Presenter);
    @Nullable
    public ClickPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Inflates member_page_bar under the given root, attaching only if attachToRoot is true.
     */
    @Deprecated
    public static MemberPageBarBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, com.galmebex.tools.snslogin.R.layout.member_page_bar, root, attachToRoot, component);
    }
    public static MemberPageBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @Deprecated
    public static MemberPageBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, com.galmebex.tools.snslogin.R.layout.member_page_bar, null, false, component);
    }
    public static MemberPageBarBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }
    /**
     * The cast requires a view inflated from member_page_bar.
     */
    @Deprecated
    public static MemberPageBarBinding bind(@NonNull View view, @Nullable Object component) {
        return (MemberPageBarBinding)ViewDataBinding.bind(component, view, com.galmebex.tools.snslogin.R.layout.member_page_bar);
    }
    public static MemberPageBarBinding bind(@NonNull View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

}
