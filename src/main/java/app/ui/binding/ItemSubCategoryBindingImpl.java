/*
 * Binds a sub-category row and handles its clicks. The title shows a label formatted by the view
 * model, and its color follows whether the sub-category is entered. A click calls
 * changeSubCategory on the view model with the row's position. Bits in mDirtyFlags record what
 * changed: 0x1 position, 0x2 view model, 0x4 sub-category, 0x8 full refresh. executeBindings
 * reruns each view step only for its own inputs. The click callback is created in the constructor
 * and attached on each full refresh, and it reads position and view model at click time.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import category.viewmodel.CategoryViewModel;

import com.galmebex.jinfm.model.SubCategory;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.home.CategoryViewUtils;
import ui.category.CategoryMenuBindingsKt;

public class ItemSubCategoryBindingImpl extends ItemSubCategoryBinding implements app.common.ItemClickDelegate.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // There is no id map; both slots are filled from binding tags.
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRoot;
    // callbacks
    @Nullable
    private final app.common.Action mCallback;
    public ItemSubCategoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root ConstraintLayout and 1 is the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ItemSubCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1]);
        this.title.setTag(null);
        mRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        mRoot.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new app.common.ItemClickDelegate(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 8 is 0x8, the full-refresh bit.
                mDirtyFlags = 8L;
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
        // Ids: 7 is position, 14 view model and 12 sub-category; other ids return false. For id 7,
        // a null variable throws NullPointerException when it is unboxed to int.
        if (7 == variableId) {
            setPosition((int) variable);
        }
        else if (14 == variableId) {
            setViewModel((CategoryViewModel) variable);
        }
        else if (12 == variableId) {
            setSubCategory((SubCategory) variable);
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
            // 0x1 appears in none of the masks in executeBindings; the position is read only when
            // the row is clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable CategoryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x2 feeds only the 0xe label mask.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setSubCategory(@Nullable SubCategory SubCategory) {
        this.subCategory = SubCategory;
        synchronized(this) {
            // 0x4 feeds both the label mask (0xe) and the color mask (0xc).
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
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
        CategoryViewModel viewModel = this.viewModel;
        boolean subCategoryIsEntered = false;
        SubCategory subCategory = this.subCategory;
        java.lang.String viewModelFormatSubCategoryLabel = null;

        // 0xe combines view model, sub-category and full refresh. A null view model leaves the
        // label null.
        if ((dirtyFlags & 0xeL) != 0) {



                if (viewModel != null) {
                    // read viewModel.formatSubCategoryLabel(subCategory)
                    viewModelFormatSubCategoryLabel = viewModel.formatSubCategoryLabel(subCategory);
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

                // A null sub-category counts as not entered.
                if (subCategory != null) {
                    // read subCategory.isEntered
                    subCategoryIsEntered = subCategory.isEntered();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.title, viewModelFormatSubCategoryLabel);
        }
        // Only a full refresh attaches the click callback, so it is set once per invalidateAll and
        // not on each variable change.
        if ((dirtyFlags & 0x8L) != 0) {

                    CategoryMenuBindingsKt.bindSubCategoryClick(this.title, mCallback);
        }
        if ((dirtyFlags & 0xcL) != 0) {

                    CategoryViewUtils.setTitleColor(this.title, subCategoryIsEntered);
        }
    }

    /**
     * Uses the position and view model held at the moment of the click, so a row bound to a new
     * position passes the new one to changeSubCategory. Does nothing when no view model is set.
     */
    @Override
    public final kotlin.Unit onItemClick(int id) {
        // position
        int position = this.position;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        CategoryViewModel viewModel = this.viewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.changeSubCategory(position);
        }
        return null;
    }
}
