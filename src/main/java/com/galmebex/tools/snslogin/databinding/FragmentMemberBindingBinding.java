/*
 * Binds the fragment_member_binding layout, made of text fields, check boxes, radio buttons, the
 * frames around them and the included member_page_bar binding. Every view is exposed as a final
 * public field set once in the constructor. Two bindable variables are held: a ClickPresenter
 * named presenter and a MemberBindingViewModel named vm. Callers get an instance from a static
 * inflate or bind method, which resolves through ViewDataBinding with
 * R.layout.fragment_member_binding, and the concrete subclass decides how setting each variable
 * reaches the views.
 */
package com.galmebex.tools.snslogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberBindingViewModel;

public abstract class FragmentMemberBindingBinding extends ViewDataBinding {

    /**
     * Four EditText fields are exposed: this one plus the email, password and phone fields. Their
     * contents are reached only through these fields, because this class binds no text.
     */
    @NonNull
    public final EditText memberBindingCheckPasswordEdit;

    @NonNull
    public final LinearLayout memberBindingCheckUdnRadiobtnLayout;

    /**
     * The two check boxes keep their own checked state; nothing here reads or writes it.
     */
    @NonNull
    public final CheckBox memberBindingCheckboxAgree;

    @NonNull
    public final TextView memberBindingCheckboxAgreeText;

    @NonNull
    public final CheckBox memberBindingCheckboxSubscribe;

    @NonNull
    public final TextView memberBindingEditTitle;

    @NonNull
    public final EditText memberBindingEmailEdit;

    @NonNull
    public final LinearLayout memberBindingEmailPasswordFrame;

    @NonNull
    public final TextView memberBindingFbAccount;

    @NonNull
    public final LinearLayout memberBindingFbAccountLayout;

    @NonNull
    public final TextView memberBindingFbAccountTitle;

    @NonNull
    public final TextView memberBindingForgotEmail;

    @NonNull
    public final TextView memberBindingForgotPassword;

    /**
     * Typed as a plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View memberBindingForgotTemp;

    /**
     * The two radio buttons are separate fields, and this class does not group them or keep
     * exactly one checked.
     */
    @NonNull
    public final RadioButton memberBindingIsUdnRadiobtn;

    @NonNull
    public final LinearLayout memberBindingIsUdnRadiobtnLayout;

    @NonNull
    public final LinearLayout memberBindingLayout;

    @NonNull
    public final RadioButton memberBindingNotUdnRadiobtn;

    @NonNull
    public final LinearLayout memberBindingNotUdnRadiobtnLayout;

    @NonNull
    public final LinearLayout memberBindingNotUdnSelectFrame;

    @NonNull
    public final EditText memberBindingPasswordEdit;

    @NonNull
    public final EditText memberBindingPhoneEdit;

    /**
     * The submit control is a TextView, not a Button; click handling must come from the subclass
     * or from code holding this field.
     */
    @NonNull
    public final TextView memberBindingSubmit;

    @NonNull
    public final TextView memberBindingUdnCheckTitle;

    @NonNull
    public final RelativeLayout memberBindingUnderSelectFrame;

    /**
     * The included bar is held as its own binding, not as a view, so its views are reached through
     * it.
     */
    @NonNull
    public final MemberPageBarBinding memberPageBar;

    /**
     * Both variables are written only through the abstract setters below; the getters return the
     * last stored value, which is null before any set.
     */
    @Bindable
    protected ClickPresenter mPresenter;

    @Bindable
    protected MemberBindingViewModel mVm;

    /**
     * Parameters follow field order, with the included binding last. Many share a type, such as
     * the four EditTexts, so a subclass passing them out of order still compiles but puts views in
     * the wrong fields.
     */
    protected FragmentMemberBindingBinding(Object _bindingComponent, View _root,
        int _localFieldCount, EditText memberBindingCheckPasswordEdit,
        LinearLayout memberBindingCheckUdnRadiobtnLayout, CheckBox memberBindingCheckboxAgree,
        TextView memberBindingCheckboxAgreeText, CheckBox memberBindingCheckboxSubscribe,
        TextView memberBindingEditTitle, EditText memberBindingEmailEdit,
        LinearLayout memberBindingEmailPasswordFrame, TextView memberBindingFbAccount,
        LinearLayout memberBindingFbAccountLayout, TextView memberBindingFbAccountTitle,
        TextView memberBindingForgotEmail, TextView memberBindingForgotPassword,
        View memberBindingForgotTemp, RadioButton memberBindingIsUdnRadiobtn,
        LinearLayout memberBindingIsUdnRadiobtnLayout, LinearLayout memberBindingLayout,
        RadioButton memberBindingNotUdnRadiobtn, LinearLayout memberBindingNotUdnRadiobtnLayout,
        LinearLayout memberBindingNotUdnSelectFrame, EditText memberBindingPasswordEdit,
        EditText memberBindingPhoneEdit, TextView memberBindingSubmit,
        TextView memberBindingUdnCheckTitle, RelativeLayout memberBindingUnderSelectFrame,
        MemberPageBarBinding memberPageBar) {
        // _localFieldCount is the number of observable fields the subclass will register, and it
        // goes to the base class before any view is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.memberBindingCheckPasswordEdit = memberBindingCheckPasswordEdit;
        this.memberBindingCheckUdnRadiobtnLayout = memberBindingCheckUdnRadiobtnLayout;
        this.memberBindingCheckboxAgree = memberBindingCheckboxAgree;
        this.memberBindingCheckboxAgreeText = memberBindingCheckboxAgreeText;
        this.memberBindingCheckboxSubscribe = memberBindingCheckboxSubscribe;
        this.memberBindingEditTitle = memberBindingEditTitle;
        this.memberBindingEmailEdit = memberBindingEmailEdit;
        this.memberBindingEmailPasswordFrame = memberBindingEmailPasswordFrame;
        this.memberBindingFbAccount = memberBindingFbAccount;
        this.memberBindingFbAccountLayout = memberBindingFbAccountLayout;
        this.memberBindingFbAccountTitle = memberBindingFbAccountTitle;
        this.memberBindingForgotEmail = memberBindingForgotEmail;
        this.memberBindingForgotPassword = memberBindingForgotPassword;
        this.memberBindingForgotTemp = memberBindingForgotTemp;
        this.memberBindingIsUdnRadiobtn = memberBindingIsUdnRadiobtn;
        this.memberBindingIsUdnRadiobtnLayout = memberBindingIsUdnRadiobtnLayout;
        this.memberBindingLayout = memberBindingLayout;
        this.memberBindingNotUdnRadiobtn = memberBindingNotUdnRadiobtn;
        this.memberBindingNotUdnRadiobtnLayout = memberBindingNotUdnRadiobtnLayout;
        this.memberBindingNotUdnSelectFrame = memberBindingNotUdnSelectFrame;
        this.memberBindingPasswordEdit = memberBindingPasswordEdit;
        this.memberBindingPhoneEdit = memberBindingPhoneEdit;
        this.memberBindingSubmit = memberBindingSubmit;
        this.memberBindingUdnCheckTitle = memberBindingUdnCheckTitle;
        this.memberBindingUnderSelectFrame = memberBindingUnderSelectFrame;
        this.memberPageBar = memberPageBar;
    }

    /**
     * Subclasses decide whether a new presenter marks bindings dirty and requests a rebind.
     */
    public abstract void setPresenter(@Nullable ClickPresenter presenter);

    @Nullable
    public ClickPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Likewise, subclasses decide what assigning the view model triggers.
     */
    public abstract void setVm(@Nullable MemberBindingViewModel vm);

    @Nullable
    public MemberBindingViewModel getVm() {
        return mVm;
    }

    /**
     * The default component is fetched but discarded, and inflation continues with a null
     * component. With attachToRoot true the view is added to root; with false, root only supplies
     * layout params.
     */
    @NonNull
    public static FragmentMemberBindingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * The deprecated overloads pass an explicit component straight to the base class.
     */
    @NonNull
    @Deprecated
    public static FragmentMemberBindingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentMemberBindingBinding>inflateInternal(inflater, R.layout.fragment_member_binding, root, attachToRoot, component);
    }

    /**
     * With a null root and attachToRoot false, the tree is returned detached.
     */
    @NonNull
    public static FragmentMemberBindingBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    @Deprecated
    public static FragmentMemberBindingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<FragmentMemberBindingBinding>inflateInternal(inflater, R.layout.fragment_member_binding, null, false, component);
    }

    /**
     * The cast assumes the view was inflated from fragment_member_binding.
     */
    @NonNull
    public static FragmentMemberBindingBinding bind(@NonNull View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

    @NonNull
    @Deprecated
    public static FragmentMemberBindingBinding bind(@NonNull View view,
        @Nullable Object component) {
        return (FragmentMemberBindingBinding)ViewDataBinding.bind(component, view, R.layout.fragment_member_binding);
    }
}
