/*
 * Binds the category text entry layout by mapping the root and its title TextView into fields and
 * keeping a dirty flag. It has no variable or expression to apply, so each rebind only clears that
 * flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmebex.jinfm.R;

/**
 * Binding of R.layout.adapter_category_text_entry_content, a text entry of the category content list. It binds no variables.
 */
public class AdapterCategoryTextEntryContentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // title_text fills slot 1; slot 0 is the root.
        sViewsWithIds.put(R.id.title_text, 1);
    }

    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    private final View rootView;

    /**
     * Starts with every bit set, so the binding counts as pending until its first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public AdapterCategoryTextEntryContentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root and the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private AdapterCategoryTextEntryContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields are registered.
        super(bindingComponent, root, 0);
        this.titleText = (android.widget.TextView) bindings[1];
        this.rootView = (View) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is accepted, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, because nothing in the layout depends on data.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
