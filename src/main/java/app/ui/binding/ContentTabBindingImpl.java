/*
 * Drives a banner pager from a list of items. When items change, the pending rebind shows the tab
 * strip only when there is more than one item and hands the list to BannerHelper.setupBanner. On a
 * full invalidation it also links the tabs to the pager, sizes the banner and sets the container
 * margins. Change bits live in mDirtyFlags under a lock on the binding: setItems records 0x1,
 * invalidateAll sets 0x4, and executeBindings takes and clears the mask. setViewModel only stores
 * its value.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import category.viewmodel.CategoryViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.home.BannerHelper;
import app.home.CategoryViewUtils;

public class ContentTabBindingImpl extends ContentTabBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No views are looked up by id; all three slots are filled from binding tags.
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;

    public ContentTabBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the container, 1 the pager and 2 the tabs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ContentTabBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TabLayout) bindings[2], (ViewPager) bindings[1],
                (RelativeLayout) bindings[0]);
        // Clears the binding tags that mapBindings used to find these views.
        this.tabs.setTag(null);
        this.pager.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        // Queues the first pass, which runs the 0x4 setup block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit and the only bit that reaches the tab, height and
                // margin setup block.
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
        // Id 1 is items and id 14 is viewModel; other ids return false.
        if (1 == variableId) {
            setItems((List) variable);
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
    public void setItems(@Nullable List Items) {
        this.items = Items;
        synchronized(this) {
            // 0x1 falls in the 0x5 mask, so only the visibility and banner steps rerun, not the
            // setup block.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable CategoryViewModel ViewModel) {
        this.viewModel = ViewModel;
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
        java.util.List items = this.items;
        int itemsSize = 0;
        boolean itemsCountVisible = false;

        // Both an items change (0x1) and a full refresh (0x4) land here.
        if ((dirtyFlags & 0x5L) != 0) {

                // A null list counts as size 0.
                if (items != null) {
                    // read items.size()
                    itemsSize = items.size();
                }
                // With 3 items this is true and the tabs are VISIBLE. With 1 item, an empty list
                // or null it is false and the tabs are GONE.
                itemsCountVisible = (itemsSize) > (1);
            if((dirtyFlags & 0x5L) != 0) {
                if(itemsCountVisible) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

                    this.tabs.setVisibility(((itemsCountVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE)));
                    // Receives the list as is, which may be null.
                    BannerHelper.setupBanner(this.pager, items);
        }
        // Runs after the banner step in the same pass, so on the first bind setupBanner has
        // already been handed the items when the tabs are bound to the pager.
        if ((dirtyFlags & 0x4L) != 0) {

                    BannerHelper.bindTabLayout(this.tabs, this.pager);
                    BannerHelper.setBannerHeights(this.container, this.tabs);
                    CategoryViewUtils.applyLayoutMargins(this.container, false);
        }
    }
}
