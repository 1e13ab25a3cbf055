/*
 * Declares the abstract binding for the fragment_member_list layout. It holds final references to
 * nine views and the included page-bar binding, plus the bindable view model and presenter, whose
 * setters the subclass supplies. The static inflate and bind methods all resolve the same layout
 * resource through ViewDataBinding. The non-deprecated forms pass a null component to the
 * deprecated ones.
 */
package com.galmebex.tools.snslogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberListFgViewModel;

public abstract class FragmentMemberListBinding extends ViewDataBinding {

    /**
     * The subclass writes this field in its setter; getVm only returns it.
     */
    @Bindable
    protected MemberListFgViewModel mVm;

    @Bindable
    protected ClickPresenter mPresenter;

    public final RelativeLayout memberListFbBtn;
    public final RelativeLayout memberListGoogleBtn;
    public final RelativeLayout memberListLineBtn;
    public final LinearLayout memberListNativeLayout;
    public final RelativeLayout memberListUdnBtn;
    public final MemberPageBarBinding memberPageBar;
    public final LinearLayout memberWebviewNativeDividerLayout;
    public final Button removeBindingBtn;
    public final Button testBtn;

    /**
     * _localFieldCount tells the superclass how many observed fields the subclass will track.
     */
    protected FragmentMemberListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout memberListFbBtn
        , RelativeLayout memberListGoogleBtn
        , RelativeLayout memberListLineBtn
        , LinearLayout memberListNativeLayout
        , RelativeLayout memberListUdnBtn
        , MemberPageBarBinding memberPageBar
        , LinearLayout memberWebviewNativeDividerLayout
        , Button removeBindingBtn
        , Button testBtn
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.memberListFbBtn = memberListFbBtn;
        this.memberListGoogleBtn = memberListGoogleBtn;
        this.memberListLineBtn = memberListLineBtn;
        this.memberListNativeLayout = memberListNativeLayout;
        this.memberListUdnBtn = memberListUdnBtn;
        this.memberPageBar = memberPageBar;
        this.memberWebviewNativeDividerLayout = memberWebviewNativeDividerLayout;
        this.removeBindingBtn = removeBindingBtn;
        this.testBtn = testBtn;
    }
    /**
     * This is the setter that the subclass's setVariable calls for BR.vm.
     */
    public abstract void setVm(@Nullable MemberListFgViewModel Vm);
    @Nullable
    public MemberListFgViewModel getVm() {
        return mVm;
    }
    public abstract void setPresenter(@Nullable ClickPresenter Presenter);
    @Nullable
    public ClickPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * The component is typed as Object and is passed as given to inflateInternal with this
     * layout's id.
     */
    @Deprecated
    public static FragmentMemberListBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, com.galmebex.tools.snslogin.R.layout.fragment_member_list, root, attachToRoot, component);
    }
    /**
     * Forwards with a null component and keeps the caller's root and attach choice.
     */
    public static FragmentMemberListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @Deprecated
    public static FragmentMemberListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, com.galmebex.tools.snslogin.R.layout.fragment_member_list, null, false, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller must add the root view itself.
     */
    public static FragmentMemberListBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }
    /**
     * The result is cast to this type, so the view must have been inflated from
     * fragment_member_list.
     */
    @Deprecated
    public static FragmentMemberListBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentMemberListBinding)ViewDataBinding.bind(component, view, com.galmebex.tools.snslogin.R.layout.fragment_member_list);
    }
    /**
     * Looks up the default component, then binds through the deprecated form with a null
     * component.
     */
    public static FragmentMemberListBinding bind(@NonNull View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

}
