/*
 * Binding for a card layout that has no bound variables. It locates the card's views, passes them
 * to CardInfoBinding and then never updates them. Its only state is the mDirtyFlags mask, which
 * invalidateAll sets to 1 and executeBindings clears, so hasPendingBindings turns false after the
 * first pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.galmebex.jinfm.R;

public class ItemCardBindingImpl extends CardInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps the five view ids to slots 1 to 5 of the array filled by mapBindings; slot 0 is the
        // root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_playing_card, 1);
        sViewsWithIds.put(R.id.tv_time, 2);
        sViewsWithIds.put(R.id.tv_channel_name, 3);
        sViewsWithIds.put(R.id.iv_channel, 4);
        sViewsWithIds.put(R.id.tv_channel_status, 5);
    }

    /**
     * All bits start set; the constructor's invalidateAll then sets the mask to 1.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final FrameLayout mRoot;
    public ItemCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ItemCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the id map: slot 2 goes first and the card view from slot 1
        // goes fourth. This argument order must match the parameter order the superclass
        // constructor expects.
        super(bindingComponent, root, 0, (TextView) bindings[2], (TextView) bindings[3],
                (ImageView) bindings[4], (MaterialCardView) bindings[1], (TextView) bindings[5]);
        mRoot = (FrameLayout) bindings[0];
        // Clears the root's binding tag after it has been found.
        mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so a pass only clears the mask under the lock.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
