/*
 * Binds a panel whose RecyclerView is fed from a List. setItems stores the list, sets bit 0x1 and
 * schedules a pass, and executeBindings hands the current list to BannerHelper.updateStyleItems.
 * The constructor's invalidateAll sets bit 0x4, so the first pass always pushes the list, even a
 * null one. The handler given to setHandler is stored but never triggers a pass. Flags live in
 * mDirtyFlags and are read and cleared together under the binding's lock.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ListPanelBindingImpl extends AbstractChannelListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.galmebex.jinfm.R.id.recyclerView, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;

    public ListPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ListPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots: the list is pushed only when setItems or invalidateAll marks it, not
        // when the list's contents change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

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
        // Id 11 sets the list and id 14 the handler. Any other id returns false, and a value of
        // the wrong type fails the cast.
        if (11 == variableId) {
            setItems((java.util.List) variable);
        }
        else if (14 == variableId) {
            setHandler((category.viewmodel.CategoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItems(@Nullable java.util.List Items) {
        this.items = Items;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 11 is the id setVariable maps to items, so property-change listeners on this binding
        // learn that the list was replaced.
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable category.viewmodel.CategoryViewModel Handler) {
        // Stored without a dirty bit or a pass request; executeBindings never reads the handler.
        this.handler = Handler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a setItems arriving during the pass
            // sets a fresh bit and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List items = this.items;
        // 0x5 combines 0x1 from setItems with 0x4 from invalidateAll. For example, after setItems
        // alone dirtyFlags is 0x1, 0x1 & 0x5 = 0x1, so the list is pushed.
        if ((dirtyFlags & 0x5L) != 0) {
            app.home.BannerHelper.updateStyleItems(this.recyclerView, items);
        }
    }
}
