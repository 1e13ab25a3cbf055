/*
 * Binds the activity_member_list layout to a typed object: it exposes the layout's four
 * FrameLayout containers as final fields and holds an optional MemberListActViewModel under the
 * bindable name vm. The static inflate and bind methods are the entry points. Each resolves
 * through ViewDataBinding with R.layout.activity_member_list and returns a concrete subclass,
 * which decides what setting vm does.
 */
package com.galmebex.tools.snslogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.viewmodel.MemberListActViewModel;

public abstract class ActivityMemberListBinding extends ViewDataBinding {

    /**
     * The four containers are set once in the constructor and declared non-null.
     */
    @NonNull
    public final FrameLayout fbCheckFragment;

    @NonNull
    public final FrameLayout fbFragment;

    @NonNull
    public final FrameLayout loadingOverlay;

    @NonNull
    public final FrameLayout memberListFragment;

    /**
     * Protected so the subclass can store into it; outside code reaches it only through getVm and
     * setVm.
     */
    @Bindable
    protected MemberListActViewModel mVm;

    /**
     * The views arrive already located and cast by the subclass, in this parameter order;
     * _localFieldCount tells the base class how many observable fields the subclass will track.
     */
    protected ActivityMemberListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout fbCheckFragment, FrameLayout fbFragment, FrameLayout loadingOverlay,
        FrameLayout memberListFragment) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fbCheckFragment = fbCheckFragment;
        this.fbFragment = fbFragment;
        this.loadingOverlay = loadingOverlay;
        this.memberListFragment = memberListFragment;
    }

    /**
     * The subclass decides whether assigning the view model marks anything dirty or schedules a
     * rebind.
     */
    public abstract void setVm(@Nullable MemberListActViewModel vm);

    @Nullable
    public MemberListActViewModel getVm() {
        return mVm;
    }

    /**
     * The default component is fetched but its result is dropped, and inflation continues with a
     * null component; root and attachToRoot follow LayoutInflater rules.
     */
    @NonNull
    public static ActivityMemberListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * The deprecated overloads take an explicit component and pass it straight to the base class.
     */
    @NonNull
    @Deprecated
    public static ActivityMemberListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityMemberListBinding>inflateInternal(inflater, R.layout.activity_member_list, root, attachToRoot, component);
    }

    /**
     * With a null root and attachToRoot false, the tree is returned detached and the XML root's
     * layout params are not applied.
     */
    @NonNull
    public static ActivityMemberListBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    @Deprecated
    public static ActivityMemberListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActivityMemberListBinding>inflateInternal(inflater, R.layout.activity_member_list, null, false, component);
    }

    /**
     * The cast assumes the view was inflated from activity_member_list.
     */
    @NonNull
    public static ActivityMemberListBinding bind(@NonNull View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

    @NonNull
    @Deprecated
    public static ActivityMemberListBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityMemberListBinding)ViewDataBinding.bind(component, view, R.layout.activity_member_list);
    }
}
