/*
 * Concrete binding for the fragment_member_binded layout. The constructor locates eight views into
 * an array, with the included member_page_bar binding at slot 3, and registers that binding as a
 * child. It also creates two click callbacks that route through _internalCallbackOnClick to the
 * presenter current at click time. mDirtyFlags records what changed: 0x1 for the included bar, 0x4
 * for a new presenter and 0x8 for a full invalidation. executeBindings attaches the listeners only
 * on 0x8 and then runs the bar's pending bindings; invalidation, pending checks and the lifecycle
 * owner are passed on to the bar.
 */
package com.galmebex.tools.snslogin.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.BR;
import com.galmebex.tools.snslogin.generated.callback.OnClickListener;
import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberBindedViewModel;

public class FragmentMemberBindedBindingImpl extends FragmentMemberBindedBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots in total; the include entry for slot 0, the root, places the member_page_bar
        // layout in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"member_page_bar"},
            new int[] {3},
            new int[] {R.layout.member_page_bar});
        // Slots 4 to 7 are found by id; slots 1 and 2, the resend and relogin views, carry click
        // bindings and are not listed by id here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.member_binded_thank, 4);
        sViewsWithIds.put(R.id.member_binded_check_email, 5);
        sViewsWithIds.put(R.id.member_binded_resend_hint, 6);
        sViewsWithIds.put(R.id.member_binded_relogin_hint, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentMemberBindedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentMemberBindedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable field: the included bar, which is local field 0 in onFieldChange. For
        // example, slot 1 is passed as memberBindedResend and slot 2 as memberBindedRelogin.
        super(bindingComponent, root, 1
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[1]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (MemberPageBarBinding) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags these two views carried once mapping has used them.
        this.memberBindedRelogin.setTag(null);
        this.memberBindedResend.setTag(null);
        // Registers the included binding as a child of this one.
        setContainedBinding(this.memberPageBar);
        setRootTag(root);
        // listeners
        mCallback12 = new OnClickListener(this, 2);
        mCallback11 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x8, the only bit that makes executeBindings set
                // listeners.
                mDirtyFlags = 0x8L;
        }
        // Invalidates the included bar too, so both are refreshed in the same pass.
        memberPageBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included bar counts as pending here, even when this binding's own
        // flags are 0.
        if (memberPageBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Gives the included bar the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        memberPageBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // presenter is checked first and vm second; any other id returns false, and a value of the
        // wrong type fails the cast.
        if (BR.presenter == variableId) {
            setPresenter((ClickPresenter) variable);
        }
        else if (BR.vm == variableId) {
            setVm((MemberBindedViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable ClickPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Example: after a finished rebind the flags are 0, so this leaves 0x4 and
            // hasPendingBindings returns true. executeBindings then only clears 0x4, because
            // clicks read mPresenter when they happen.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    @Override
    public void setVm(@Nullable MemberBindedViewModel Vm) {
        // Only stores the reference; no dirty bit or rebind follows.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMemberPageBar((MemberPageBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMemberPageBar(MemberPageBarBinding MemberPageBar, int fieldId) {
        // Only a whole-object change of the bar sets 0x1; other field ids return false, meaning
        // nothing here changed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes made during the rebind set fresh bits
        // instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached once per full invalidation; a new presenter needs no
        // reattachment.
        if ((dirtyFlags & 0x8L) != 0) {
            this.memberBindedRelogin.setOnClickListener(mCallback12);
            this.memberBindedResend.setOnClickListener(mCallback11);
        }
        // Runs the included bar's pending bindings whether or not any bit here was set.
        ViewDataBinding.executeBindingsOn(memberPageBar);
    }
    // dirty flag
    private long mDirtyFlags = -1L;

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Read once so the chosen case uses one presenter; with null the click is dropped, and
        // source ids other than 1 or 2 do nothing.
        ClickPresenter presenter = mPresenter;
        boolean presenterJavaLangObjectNull = false;

        switch(sourceId) {
            // Callback of the relogin view.
            case 2: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onClick(callbackArg_0);
                }
                break;
            }
            // Callback of the resend view. Both ids pass the clicked view to the same onClick, so
            // the presenter can tell them apart only by that view.
            case 1: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    // Listeners
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback11;
}
