/*
 * Concrete binding for the member list activity layout. Its constructor locates the root
 * RelativeLayout and the four FrameLayouts by id into a five-slot array and hands them to the
 * abstract parent. It then schedules a first rebind. A single dirty-flag word tracks pending work,
 * but executeBindings only clears it, because no view depends on the view model and setVm stores
 * the reference without requesting a rebind.
 */
package com.galmebex.tools.snslogin.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.BR;
import com.galmebex.tools.snslogin.viewmodel.MemberListActViewModel;

public class ActivityMemberListBindingImpl extends ActivityMemberListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts.
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.member_list_fragment, 1);
        sViewsWithIds.put(R.id.fb_check_fragment, 2);
        sViewsWithIds.put(R.id.fb_fragment, 3);
        sViewsWithIds.put(R.id.loading_overlay, 4);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityMemberListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 5-element array: index 0 is the root, and indices
        // 1 to 4 are assigned as listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityMemberListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields. The slots are reordered to match the parent's parameters: for
        // example, slot 2 becomes fbCheckFragment and slot 1 becomes memberListFragment.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[2]
            , (FrameLayout) bindings[3]
            , (FrameLayout) bindings[4]
            , (FrameLayout) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so earlier bits collapse into this one; the -1L
                // initial value never survives the constructor because this runs inside it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock the writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so callers can tell the variable is not part of this layout;
        // a value of the wrong type fails the cast.
        if (BR.vm == variableId) {
            setVm((MemberListActViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable MemberListActViewModel Vm) {
        // No dirty bit is set and no rebind is requested, so assigning vm changes nothing on
        // screen.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so every change notification is ignored.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears all pending bits; there is nothing else to refresh.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = -1L;
}
