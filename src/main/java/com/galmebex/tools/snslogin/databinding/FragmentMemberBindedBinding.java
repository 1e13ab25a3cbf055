/*
 * Binds the fragment_member_binded layout. Six TextViews and the binding of the included
 * member_page_bar layout are exposed as final fields. Two bindable variables are held: a
 * ClickPresenter named presenter and a MemberBindedViewModel named vm. The static inflate and bind
 * methods resolve through ViewDataBinding with R.layout.fragment_member_binded and return a
 * concrete subclass, which decides how setting each variable reaches the views.
 */
package com.galmebex.tools.snslogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberBindedViewModel;

public abstract class FragmentMemberBindedBinding extends ViewDataBinding {

    /**
     * All six text views are set once in the constructor and declared non-null.
     */
    @NonNull
    public final TextView memberBindedCheckEmail;

    @NonNull
    public final TextView memberBindedRelogin;

    @NonNull
    public final TextView memberBindedReloginHint;

    @NonNull
    public final TextView memberBindedResend;

    @NonNull
    public final TextView memberBindedResendHint;

    @NonNull
    public final TextView memberBindedThank;

    /**
     * The included bar is held as its own binding object rather than as a view, so its views are
     * reached through it.
     */
    @NonNull
    public final MemberPageBarBinding memberPageBar;

    /**
     * Both variables are written only through the abstract setters; the getters return the last
     * stored value, which is null before any set.
     */
    @Bindable
    protected ClickPresenter mPresenter;

    @Bindable
    protected MemberBindedViewModel mVm;

    /**
     * Parameters follow field order, with the included binding last; several share the TextView
     * type, so passing them in the wrong order still compiles but puts views in the wrong fields.
     */
    protected FragmentMemberBindedBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView memberBindedCheckEmail, TextView memberBindedRelogin, TextView memberBindedReloginHint,
        TextView memberBindedResend, TextView memberBindedResendHint, TextView memberBindedThank,
        MemberPageBarBinding memberPageBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.memberBindedCheckEmail = memberBindedCheckEmail;
        this.memberBindedRelogin = memberBindedRelogin;
        this.memberBindedReloginHint = memberBindedReloginHint;
        this.memberBindedResend = memberBindedResend;
        this.memberBindedResendHint = memberBindedResendHint;
        this.memberBindedThank = memberBindedThank;
        this.memberPageBar = memberPageBar;
    }

    /**
     * Implementations may mark bindings dirty and request a rebind.
     */
    public abstract void setPresenter(@Nullable ClickPresenter presenter);

    @Nullable
    public ClickPresenter getPresenter() {
        return mPresenter;
    }

    public abstract void setVm(@Nullable MemberBindedViewModel vm);

    @Nullable
    public MemberBindedViewModel getVm() {
        return mVm;
    }

    /**
     * The default component is fetched but discarded, and inflation continues with a null
     * component; root and attachToRoot follow LayoutInflater rules.
     */
    @NonNull
    public static FragmentMemberBindedBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * The deprecated overloads pass an explicit component straight to the base class.
     */
    @NonNull
    @Deprecated
    public static FragmentMemberBindedBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentMemberBindedBinding>inflateInternal(inflater, R.layout.fragment_member_binded, root, attachToRoot, component);
    }

    /**
     * Inflates detached with no parent, so the XML root's layout params are not applied.
     */
    @NonNull
    public static FragmentMemberBindedBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    @Deprecated
    public static FragmentMemberBindedBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<FragmentMemberBindedBinding>inflateInternal(inflater, R.layout.fragment_member_binded, null, false, component);
    }

    /**
     * The cast assumes the view was inflated from fragment_member_binded.
     */
    @NonNull
    public static FragmentMemberBindedBinding bind(@NonNull View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

    @NonNull
    @Deprecated
    public static FragmentMemberBindedBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentMemberBindedBinding)ViewDataBinding.bind(component, view, R.layout.fragment_member_binded);
    }
}
