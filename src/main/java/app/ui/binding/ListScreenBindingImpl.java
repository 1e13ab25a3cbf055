/*
 * Keeps a RecyclerView in step with the categories LiveData of a CategoryViewModel. setViewModel
 * sets bit 0x2 and invalidateAll sets bit 0x4. A new LiveData value arrives through observable
 * slot 0 in onFieldChange and sets bit 0x1, and each of the three leads to a pass. Each pass
 * re-reads viewModel.getCategories(), moves the slot-0 observation onto whatever LiveData that
 * returns, and gives its current value, or null, to submitCategories. Because registration happens
 * inside the pass, the LiveData is not watched until the first pass after a view model is set.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ListScreenBindingImpl extends ListScreenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.galmebex.jinfm.R.id.toolbar_icon, 2);
        sViewsWithIds.put(com.galmebex.jinfm.R.id.imageView, 3);
    }

    /**
     * All bits are set until the constructor's invalidateAll narrows this to 0x4. The bits used
     * are 0x1 (LiveData value), 0x2 (view model) and 0x4 (full refresh).
     */
    private long mDirtyFlags = -1L;

    public ListScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ListScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot, used for the categories LiveData that executeBindings registers.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            );
        // The list and the root have their tags cleared after mapping. The toolbar and image view,
        // found by id, keep theirs.
        this.recyclerView.setTag(null);
        this.coordinatorLayout.setTag(null);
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
        // Only id 14 is accepted; any other id returns false.
        if (14 == variableId) {
            setViewModel((category.viewmodel.CategoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable category.viewmodel.CategoryViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Reports id 14, the same id setVariable accepts, to property-change listeners.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observable slot. An unknown slot returns false, so no pass is
        // requested.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(androidx.lifecycle.LiveData LiveData, int fieldId) {
        switch (fieldId) {
            // field id 0 stands for a change of the whole value
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                // Returning true tells ViewDataBinding the change matters, so it schedules a pass
                // that sees bit 0x1.
                return true;
            }
        }
        // Any other field id leaves the flags alone and requests nothing.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List categoriesViewModelCategories = null;
        androidx.lifecycle.LiveData viewModelCategoriesLive = null;
        category.viewmodel.CategoryViewModel viewModel = mViewModel;

        // 0x7 covers all three bits, so every pass re-reads the LiveData. For example, a new list
        // value sets only 0x1, 0x1 & 0x7 = 0x1, and the block runs.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCategories()
                    viewModelCategoriesLive = viewModel.getCategories();
                }
                // Called even when viewModelCategoriesLive is null. Swapping or clearing the view
                // model therefore moves the slot-0 observation to the current LiveData instead of
                // leaving the old one watched.
                updateLiveDataRegistration(0, viewModelCategoriesLive);

                if (viewModelCategoriesLive != null) {
                    // read viewModel.categoriesLive.getValue()
                    categoriesViewModelCategories = (java.util.List) viewModelCategoriesLive.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Called with null when there is no view model or the LiveData holds no value yet.
            ui.category.CategoryMenuBindingsKt.submitCategories(this.recyclerView, categoriesViewModelCategories);
        }
    }
}
