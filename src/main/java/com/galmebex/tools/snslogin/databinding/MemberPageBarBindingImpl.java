/*
 * Binds the page-bar layout in three slots: the root at 0, the close button at 1 and the title at
 * 2. Bit 0x1 marks a new view model, 0x2 a new presenter, and 0x4 a full invalidation.
 * executeBindings copies the mask, reads the model's table flag and title-position id when vm or
 * full is dirty, and passes them to MemberPageBarViewModel.initBarTitle. The close button's single
 * callback forwards taps to the presenter current at tap time.
 */
package com.galmebex.tools.snslogin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.BR;
import com.galmebex.tools.snslogin.generated.callback.OnClickListener;
import com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel;

@SuppressWarnings("unchecked")
public class MemberPageBarBindingImpl extends MemberPageBarBinding implements com.galmebex.tools.snslogin.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both are null because this layout has no includes and no id-only views; all three views
        // are found by their tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback1;

    public MemberPageBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private MemberPageBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.memberPageBarCloseBtn.setTag(null);
        this.memberPageBarTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Marks everything dirty after the callback exists, so the first pass can attach it to the
        // close button.
        invalidateAll();
    }

    /**
     * Assigns 0x4, which on the next pass rewires the close button and re-initialises the title.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel) variable);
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
     * Sets bit 0x1; executeBindings tests 0x5, so the title is rebuilt from the new model without
     * touching the listener.
     */
    @Override
    public void setVm(@Nullable com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    /**
     * executeBindings does not test bit 0x2; the click handler reads mPresenter directly.
     */
    @Override
    public void setPresenter(@Nullable com.galmebex.tools.snslogin.viewmodel.ClickPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel vm = mVm;
        boolean vmTable = false;
        int vmTitleRightOfRid = 0;

        // 0x5 covers a new vm or a full invalidation. For example, after setVm alone the mask is
        // 0x1, 0x1 & 0x5 is nonzero, and the model is read.
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null vm the defaults stay false and 0, and those are what initBarTitle
                // receives.
                if (vm != null) {
                    // read vm.isTable()
                    vmTable = vm.isTable();
                    // read vm.titleRightOfRid
                    vmTitleRightOfRid = vm.getTitleRightOfRid();
                }
        }
        // With a mask of 0x1, 0x1 & 0x4 is zero, so the listener is left as it was.
        if ((dirtyFlags & 0x4L) != 0) {

            this.memberPageBarCloseBtn.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            MemberPageBarViewModel.initBarTitle(this.memberPageBarTitle, vmTitleRightOfRid, vmTable);
        }
    }
    /**
     * There is only one callback, so the source id is not checked. The presenter is copied locally
     * so it cannot change between the null check and the call.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.galmebex.tools.snslogin.viewmodel.ClickPresenter presenter = mPresenter;



        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {


            presenter.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
