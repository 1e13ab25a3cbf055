/*
 * Binds one category menu row. It shows the category name and fills the nested RecyclerView with
 * the category's sub-categories. It also updates the arrow and child container by comparing this
 * row's position with the selected index held in the view model's LiveData. Each input has its own
 * bit in mDirtyFlags: 0x1 LiveData value, 0x2 position, 0x4 category, 0x10 view model, 0x20 full
 * refresh. executeBindings masks the taken bits, so each view update reruns only when one of its
 * inputs changed. The LiveData is watched through local field slot 0, and its changes come back
 * through onFieldChange.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import category.viewmodel.CategoryViewModel;

import com.google.android.material.card.MaterialCardView;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;

import ui.category.CategoryFragment.RecyclerItemClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import ui.category.CategoryMenuBindingsKt;

public class ItemCategoryBindingImpl extends ItemCategoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the child container is found by id, in slot 5; the other five views come from
        // binding tags.
        sViewsWithIds.put(R.id.child_container, 5);
    }

    private long mDirtyFlags = -1L;

    public ItemCategoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six view slots, indexes 0 through 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ItemCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, used below for the selected-index LiveData. The
        // argument named container receives slot 5, and childContainer receives slot 3.
        super(bindingComponent, root, 1, (TextView) bindings[1], (LinearLayout) bindings[5],
                (ImageView) bindings[2], (MaterialCardView) bindings[0], (LinearLayout) bindings[3],
                (RecyclerView) bindings[4]);
        this.title.setTag(null);
        this.icon.setTag(null);
        this.card.setTag(null);
        this.childContainer.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 32 is 0x20, the full-refresh bit, which every mask in executeBindings includes.
                mDirtyFlags = 32L;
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
        // Ids: 7 is position, 2 category, 9 item listener and 14 view model. For id 7, a null
        // variable throws NullPointerException when it is unboxed to int.
        if (7 == variableId) {
            setPosition((int) variable);
        }
        else if (2 == variableId) {
            setCategory((Category) variable);
        }
        else if (9 == variableId) {
            setItemListener((RecyclerItemClickListener) variable);
        }
        else if (14 == variableId) {
            setViewModel((CategoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPosition(int Position) {
        this.position = Position;
        synchronized(this) {
            // 0x2 feeds only the 0x33 mask, so a position change reruns the arrow and visibility
            // updates but not the title or the list.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setCategory(@Nullable Category Category) {
        this.category = Category;
        synchronized(this) {
            // 0x4 feeds the 0x34 and 0x24 masks: the title and the sub-category list.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable CategoryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x10 feeds both 0x33 and 0x34, since the selected index and the name both come from
            // the view model.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the LiveData registered in executeBindings; any other slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChange((androidx.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChange(androidx.lifecycle.LiveData LiveData, int fieldId) {
        switch (fieldId) {
            // Field id 0 signals that the whole value changed. Setting 0x1 and returning true asks
            // the base class to schedule a rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int position = this.position;
        int selectedId = 0;
        androidx.lifecycle.LiveData categoryIndexLiveLiveData = null;
        Category category = this.category;
        java.util.List subCategoryList = null;
        CategoryViewModel viewModel = this.viewModel;
        java.lang.String categoryName = null;
        java.lang.Integer categoryIndexLiveGetValue = null;

        // 0x33 combines LiveData, position, view model and full refresh.
        if ((dirtyFlags & 0x33L) != 0) {



                if (viewModel != null) {
                    // read viewModel.categoryIndexLive
                    categoryIndexLiveLiveData = viewModel.getCategoryIndexLive();
                }
                // Moves the observer to the current LiveData, or drops it when the view model or
                // its LiveData is null, so a previous view model's LiveData no longer triggers
                // rebinds.
                updateLiveDataRegistration(0, categoryIndexLiveLiveData);


                if (categoryIndexLiveLiveData != null) {
                    // read viewModel.categoryIndexLive.getValue()
                    categoryIndexLiveGetValue = (java.lang.Integer) categoryIndexLiveLiveData.getValue();
                }


                // read safeUnbox(viewModel.categoryIndexLive.getValue())
                selectedId = androidx.databinding.ViewDataBinding.safeUnbox(categoryIndexLiveGetValue);
        }
        // 0x34 combines category, view model and full refresh.
        if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getCategoryName(category)
                    categoryName = viewModel.getCategoryName(category);
                }
        }
        // 0x24 combines category and full refresh, so a view model change alone does not refresh
        // the list.
        if ((dirtyFlags & 0x24L) != 0) {

                if (category != null) {
                    // read category.subCategoryList
                    subCategoryList = category.getSubCategoryList();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x34L) != 0) {

            TextViewBindingAdapter.setText(this.title, categoryName);
        }
        // Only a full refresh runs bindArrowToggle, so it runs once per invalidateAll rather than
        // on every variable change.
        if ((dirtyFlags & 0x20L) != 0) {

                    CategoryMenuBindingsKt.bindArrowToggle(this.icon, this.childContainer);
        }
        if ((dirtyFlags & 0x33L) != 0) {

                    // For example, if the LiveData value changes to 2, bit 0x1 is set, and every
                    // row observing it reruns these two calls with selectedId 2 and its own
                    // position.
                    CategoryMenuBindingsKt.updateArrow(this.icon, selectedId, position);
                    CategoryMenuBindingsKt.updateMenuVisibility(this.childContainer, selectedId, position);
        }
        if ((dirtyFlags & 0x24L) != 0) {

                    // A null category gives a null list here.
                    CategoryMenuBindingsKt.submitSubCategories(this.recyclerView, subCategoryList);
        }
    }

    public void setItemListener(@Nullable RecyclerItemClickListener ItemListener) {
    }
}
