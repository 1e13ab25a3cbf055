/*
 * Concrete binding for the delete-account layout. The public constructor has mapBindings walk the
 * inflated tree once into a 12-slot array, and the private constructor hands those slots to
 * DetailCardBinding's view fields. Nothing is bound from a variable: setData stores the view model
 * but requests no pass, and executeBindings only clears the pending flag. The dirty-flag protocol
 * is still kept: invalidateAll sets bit 0x2 and schedules a pass, hasPendingBindings reports it,
 * and executeBindings resets it to zero.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class DetailCardBindingImpl extends DetailCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is reserved for the root, so
        // numbering starts at 1 and mapBindings is asked for 12 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.galmebex.jinfm.R.id.main_toolbar, 1);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.left_container, 2);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.title_text, 3);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.subtitle_text, 4);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.right_container, 5);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.arrow_image, 6);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.first_card, 7);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.badge_image, 8);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.footer_container, 9);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.icon_image, 10);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.second_card, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts with all bits set. The constructor's invalidateAll call replaces that with 0x2, the
     * only bit this class uses.
     */
    private long mDirtyFlags = -1L;

    public DetailCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DetailCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots means nothing in this layout is watched, so onFieldChange never gets
        // a field to report.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (com.google.android.material.card.MaterialCardView) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (com.google.android.material.card.MaterialCardView) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag; setRootTag then stores this binding on the root view so it can be
        // looked up from that view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is only touched inside synchronized(this) blocks, so a setter on one thread
        // and a binding pass on another see a consistent value.
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Accepts only variable id 14 and returns false for any other id. A value of the wrong
        // type throws ClassCastException in the cast.
        if (14 == variableId) {
            setData((app.deleteaccount.DeleteAccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable app.deleteaccount.DeleteAccountViewModel Data) {
        // Only stores the reference: no dirty bit is set and no pass is requested, which matches
        // executeBindings reading nothing from mData.
        this.mData = Data;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because with zero observable slots no field change can need a pass.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag to 0 is all a pass does here. Afterwards hasPendingBindings
            // returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
