/*
 * Binds the member-binding fragment layout. The view tree is mapped into 27 slots: tagged views
 * come first, slot 9 holds the included page-bar binding, and slots 10 to 26 hold views found by
 * id. All of these are passed to the base class. A long bit mask records what must be rebound:
 * setters and the page bar's change notice set bits, and executeBindings copies and clears the
 * mask under the lock before applying. Five click listeners each carry a source id.
 * _internalCallbackOnClick switches on that id and forwards the click to whatever presenter is
 * current. The included page bar is invalidated, rebound and given the lifecycle owner along with
 * this binding.
 */
package com.galmebex.tools.snslogin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.galmebex.tools.snslogin.BR;
import com.galmebex.tools.snslogin.generated.callback.OnClickListener;
import com.galmebex.tools.snslogin.viewmodel.MemberBindingViewModel;

@SuppressWarnings("unchecked")
public class FragmentMemberBindingBindingImpl extends FragmentMemberBindingBinding implements com.galmebex.tools.snslogin.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 27 is the total slot count and must match the count passed to mapBindings in the public
        // constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(27);
        // The view in slot 1 contains the member_page_bar include, and its binding is stored in
        // slot 9.
        sIncludes.setIncludes(1, 
            new String[] {"member_page_bar"},
            new int[] {9},
            new int[] {com.galmebex.tools.snslogin.R.layout.member_page_bar});
        // Views that have ids but no binding expressions get fixed slots here, so mapBindings can
        // place them by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_fb_account_layout, 10);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_fb_account_title, 11);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_fb_account, 12);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_udn_check_title, 13);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_check_udn_radiobtn_layout, 14);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_not_udn_radiobtn, 15);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_is_udn_radiobtn, 16);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_edit_title, 17);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_email_password_frame, 18);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_email_edit, 19);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_password_edit, 20);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_not_udn_select_frame, 21);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_check_password_edit, 22);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_phone_edit, 23);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_checkbox_agree_text, 24);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_under_select_frame, 25);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_binding_forgot_temp, 26);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback8;
    /**
     * The callback fields are numbered apart from their source ids: in the constructor, mCallbackN
     * is built with id N minus 5 (mCallback6 gets 1, mCallback10 gets 5).
     */
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback7;

    /**
     * mapBindings walks the root once and fills an Object array of 27 slots, which the private
     * constructor then casts to the field types.
     */
    public FragmentMemberBindingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 is the number of observed local fields: only the page bar, which onFieldChange handles
     * as local id 0.
     */
    private FragmentMemberBindingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[22]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.TextView) bindings[24]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.widget.EditText) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[26]
            , (android.widget.RadioButton) bindings[16]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.EditText) bindings[20]
            , (android.widget.EditText) bindings[23]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[25]
            , (com.galmebex.tools.snslogin.databinding.MemberPageBarBinding) bindings[9]
            );
        // These views were found by their tags during mapping; once the fields hold them, the tags
        // are cleared.
        this.memberBindingCheckboxAgree.setTag(null);
        this.memberBindingCheckboxSubscribe.setTag(null);
        this.memberBindingForgotEmail.setTag(null);
        this.memberBindingForgotPassword.setTag(null);
        this.memberBindingIsUdnRadiobtnLayout.setTag(null);
        this.memberBindingLayout.setTag(null);
        this.memberBindingNotUdnRadiobtnLayout.setTag(null);
        this.memberBindingSubmit.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the included bar as part of this binding, so its changes reach onFieldChange.
        setContainedBinding(this.memberPageBar);
        setRootTag(root);
        // listeners
        mCallback8 = new OnClickListener(this, 3);
        mCallback6 = new OnClickListener(this, 1);
        mCallback10 = new OnClickListener(this, 5);
        mCallback9 = new OnClickListener(this, 4);
        mCallback7 = new OnClickListener(this, 2);
        // Runs last, so every callback field exists before the first bind passes them to
        // setOnClickListener.
        invalidateAll();
    }

    /**
     * Assigns 0x8 instead of OR-ing it in. That bit gates the listener wiring in executeBindings,
     * and it is set again on each full invalidation.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        memberPageBar.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding's mask is nonzero or if the included bar still has
     * bindings to run.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (memberPageBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for any variable id other than vm or presenter, so the caller can tell the
     * layout does not declare it.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.galmebex.tools.snslogin.viewmodel.MemberBindingViewModel) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((com.galmebex.tools.snslogin.viewmodel.ClickPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the view model. executeBindings reads nothing from it, so no bit is set and no
     * rebind is requested.
     */
    @Override
    public void setVm(@Nullable com.galmebex.tools.snslogin.viewmodel.MemberBindingViewModel Vm) {
        this.mVm = Vm;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        memberPageBar.setLifecycleOwner(lifecycleOwner);

    }

    /**
     * executeBindings does not test bit 0x4. Clicks read mPresenter when they happen, so a new
     * presenter takes effect on the next tap without any rebind.
     */
    @Override
    public void setPresenter(@Nullable com.galmebex.tools.snslogin.viewmodel.ClickPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMemberPageBar((com.galmebex.tools.snslogin.databinding.MemberPageBarBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (BR._all) marks bit 0x1. Any other field id returns false, and
     * nothing is rebound for it.
     */
    private boolean onChangeMemberPageBar(com.galmebex.tools.snslogin.databinding.MemberPageBarBinding MemberPageBar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The mask is copied and zeroed inside the lock, so changes that arrive while binding runs set
     * fresh bits for the next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x8 is set only by invalidateAll (which the constructor calls) or by the starting
        // all-ones mask. A presenter change alone (0x4) therefore leaves the listeners in place.
        if ((dirtyFlags & 0x8L) != 0) {
                // These static helpers on MemberBindingViewModel are given the target view and the
                // constant true.
                MemberBindingViewModel.setOnCheckedChangeListener(this.memberBindingCheckboxAgree, true);
                MemberBindingViewModel.setOnCheckedChangeListener(this.memberBindingCheckboxSubscribe, true);
                this.memberBindingForgotEmail.setOnClickListener(mCallback10);
                this.memberBindingForgotPassword.setOnClickListener(mCallback9);
                this.memberBindingIsUdnRadiobtnLayout.setOnClickListener(mCallback7);
                MemberBindingViewModel.setTouchHideSoftInputFromWindow(this.memberBindingLayout, true);
                this.memberBindingNotUdnRadiobtnLayout.setOnClickListener(mCallback6);
                this.memberBindingSubmit.setOnClickListener(mCallback8);
        }
        // Runs on every pass, even when no bit is set here, because the included bar tracks its
        // own dirty state.
        executeBindingsOn(memberPageBar);
    }
    /**
     * mPresenter is read once into a local, so a concurrent setPresenter cannot null it between
     * the check and the call. With no presenter, the click is dropped.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.galmebex.tools.snslogin.viewmodel.ClickPresenter presenter = mPresenter;



        // Ids 1 to 5 all forward the same way, so the presenter has to tell taps apart by the View
        // it receives. An id outside 1 to 5 does nothing.
        switch(sourceId) {
            case 1: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            case 5: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): memberPageBar
        flag 1 (0x2L): vm
        flag 2 (0x4L): presenter
        flag 3 (0x8L): null
    flag mapping end*/
}
