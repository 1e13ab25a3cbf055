/*
 * Binds the member-list fragment layout. The root is slot 0, and it contains the page-bar include
 * at slot 5. Four tagged buttons sit at slots 1 to 4, and four id-only views at slots 6 to 9. Slot
 * n among 1 to 4 gets a listener with source id n; for example, the UDN button in slot 1 gets
 * mCallback2, which carries id 1. Dirty bits in a long decide what executeBindings reapplies, and
 * each click forwards to the presenter current at tap time. The included bar is invalidated,
 * rebound and given the lifecycle owner with this binding.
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

@SuppressWarnings("unchecked")
public class FragmentMemberListBindingImpl extends FragmentMemberListBinding implements com.galmebex.tools.snslogin.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 10 slots here must equal the count passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"member_page_bar"},
            new int[] {5},
            new int[] {com.galmebex.tools.snslogin.R.layout.member_page_bar});
        // The test and remove-binding buttons get slots by id only. No listener is set on them
        // here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_list_native_layout, 6);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.member_webview_native_divider_layout, 7);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.test_btn, 8);
        sViewsWithIds.put(com.galmebex.tools.snslogin.R.id.remove_binding_btn, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback5;
    /**
     * Each mCallbackN is built with source id N minus 1; for example, mCallback3 carries id 2 for
     * the Facebook button in slot 2.
     */
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback2;

    public FragmentMemberListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * One observed local field: the page bar, handled as local id 0.
     */
    private FragmentMemberListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.galmebex.tools.snslogin.databinding.MemberPageBarBinding) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[8]
            );
        // Only the four tagged buttons and the root had layout tags to clear.
        this.memberListFbBtn.setTag(null);
        this.memberListGoogleBtn.setTag(null);
        this.memberListLineBtn.setTag(null);
        this.memberListUdnBtn.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Ties the included bar to this binding, so a whole-object change on it marks bit 0x1.
        setContainedBinding(this.memberPageBar);
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 4);
        mCallback3 = new OnClickListener(this, 2);
        mCallback4 = new OnClickListener(this, 3);
        mCallback2 = new OnClickListener(this, 1);
        // Called after the callbacks are built, because executeBindings passes them to
        // setOnClickListener.
        invalidateAll();
    }

    /**
     * Replaces the mask with 0x8, the bit that alone triggers listener wiring, and then
     * invalidates the bar as well.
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
     * Pending work here or in the included bar both count.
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
     * An unknown id leaves both fields alone and returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.galmebex.tools.snslogin.viewmodel.MemberListFgViewModel) variable);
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
     * Stores the model without marking a bit, since executeBindings reads nothing from it.
     */
    @Override
    public void setVm(@Nullable com.galmebex.tools.snslogin.viewmodel.MemberListFgViewModel Vm) {
        this.mVm = Vm;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        memberPageBar.setLifecycleOwner(lifecycleOwner);

    }

    /**
     * executeBindings does not check bit 0x4; clicks read the field directly when they happen.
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
     * Only BR._all on the bar marks bit 0x1; other field ids are ignored.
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
     * Copies and zeroes the mask under the lock, so updates made during this pass queue another
     * pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Wiring happens only on a full invalidation. A dirty mask of 0x4 from setPresenter skips
        // this block.
        if ((dirtyFlags & 0x8L) != 0) {

            this.memberListFbBtn.setOnClickListener(mCallback3);
            this.memberListGoogleBtn.setOnClickListener(mCallback4);
            this.memberListLineBtn.setOnClickListener(mCallback5);
            this.memberListUdnBtn.setOnClickListener(mCallback2);
        }
        // Always delegates to the bar, which decides from its own mask what to rebind.
        executeBindingsOn(memberPageBar);
    }
    /**
     * Ids 1 to 4 forward identically to presenter.onClick with the tapped view. A null presenter
     * drops the click, and any other id does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.galmebex.tools.snslogin.viewmodel.ClickPresenter presenter = mPresenter;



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
