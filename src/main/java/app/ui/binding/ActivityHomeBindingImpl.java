/*
 * Connects the home layout to a CategoryViewModel. After the view model is set, a pending rebind
 * reads its selected category title and writes it into titleText. Changes are tracked in the bit
 * mask mDirtyFlags, guarded by synchronizing on the binding. Setters OR in a bit and request a
 * rebind, and executeBindings takes and clears the mask before deciding which views to update. The
 * handler variable is only stored.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.channel.views.MembershipViewModel;
import category.viewmodel.CategoryViewModel;

import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.R;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class ActivityHomeBindingImpl extends ActivityHomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps layout ids to slots in the seven-element array that mapBindings fills. Slots 0 and
        // 1, the coordinator and titleText, are found through their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.applogo, 2);
        sViewsWithIds.put(R.id.avatar_image, 3);
        sViewsWithIds.put(R.id.logo_image, 4);
        sViewsWithIds.put(R.id.viewpager, 5);
        sViewsWithIds.put(R.id.tabs, 6);
    }

    /**
     * Every bit is set until the constructor's invalidateAll narrows the mask to 0x4.
     */
    private long mDirtyFlags = -1L;

    public ActivityHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven is the number of view slots, indexes 0 through 6, that the private constructor
        // reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields because no variable here is watched for its own changes.
        super(bindingComponent, root, 0, (ImageView) bindings[3], (ImageView) bindings[4],
                (TextView) bindings[1], (Toolbar) bindings[2], (CoordinatorLayout) bindings[0],
                (TabLayout) bindings[6], (ViewPager) bindings[5]);
        // Clears the tags that mapBindings used to locate these two views.
        this.titleText.setTag(null);
        this.coordinator.setTag(null);
        setRootTag(root);
        // Schedules the first full binding, so titleText is filled once a view model exists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit, and executeBindings includes it in its 0x6 test.
                mDirtyFlags = 4L;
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
        // Ids 6 and 14 are the numbers the binding library assigned to handler and viewModel. Any
        // other id returns false, so the caller knows the variable does not belong here.
        if (6 == variableId) {
            setHandler((MembershipViewModel) variable);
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
    public void setHandler(@Nullable MembershipViewModel Handler) {
        this.handler = Handler;
    }
    @Override
    public void setViewModel(@Nullable CategoryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x2 marks only the view model as changed; together with 0x4 it forms the 0x6 mask
            // used below.
            mDirtyFlags |= 0x2L;
        }
        // Lets observers of the binding itself see that viewModel (id 14) changed.
        notifyPropertyChanged(14);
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
            // Copying and then zeroing inside the lock means a setter that runs during binding
            // sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CategoryViewModel viewModel = this.viewModel;
        java.lang.String titleStr = null;

        // For example, after setViewModel the mask is 0x2, and 0x2 & 0x6 is nonzero, so the title
        // is read. A null view model leaves titleStr null, and that null is passed on to the text
        // view.
        if ((dirtyFlags & 0x6L) != 0) {

                if (viewModel != null) {
                    // read viewModel.selectedCategoryTitle
                    titleStr = viewModel.getSelectedCategoryTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, titleStr);
        }
    }
}
