/*
 * Binds the favorite list layout: mapBindings fills three slots, the root, the included empty
 * state and the RecyclerView. The empty state's own binding is kept as a child. Invalidation,
 * pending checks, the lifecycle owner and executeBindings are each passed on to that child, so the
 * parent and the include rebind together. The view model is only stored and read back.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.favorite2.ChannelFavoriteViewModel;

import com.galmebex.jinfm.R;

/**
 * Binding of R.layout.favorite_frag: the favorite channel list with the shared empty state
 * (layout_blank) included. The view model is held for the fragment; the layout binds no
 * expression from it.
 */
public class FragmentFavoriteBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, slot 1 the included empty state, slot 2 the list.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The include named layout_blank sits in the root (slot 0) and takes slot 1, bound with
        // R.layout.layout_blank.
        sIncludes.setIncludes(0, new String[] {"layout_blank"}, new int[] {1},
                new int[] {R.layout.layout_blank});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerView, 2);
    }

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LayoutBlankBinding emptyState;
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    protected ChannelFavoriteViewModel mViewModel;

    private long mDirtyFlags = -1L;

    public FragmentFavoriteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FragmentFavoriteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.recyclerView = (RecyclerView) bindings[2];
        this.emptyState = (LayoutBlankBinding) bindings[1];
        // Registering the include as contained lets this binding drive its rebinds.
        setContainedBinding(this.emptyState);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only stores the value; no dirty bit is set and no rebind is requested.
     */
    public void setViewModel(@Nullable ChannelFavoriteViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    @Nullable
    public ChannelFavoriteViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x2 is set; the code here tests only whether any bit is set, not which one.
            mDirtyFlags = 0x2L;
        }
        emptyState.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // With this binding's own flags clear, the include's pending state decides, so a change in
        // the empty state alone still counts.
        return emptyState.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.viewModel is accepted; a value that is not a ChannelFavoriteViewModel fails the
        // cast with ClassCastException.
        if (com.galmebex.jinfm.BR.viewModel == variableId) {
            setViewModel((ChannelFavoriteViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so both observe under one lifecycle.
        emptyState.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // The parent binds nothing itself and then brings the include up to date.
        executeBindingsOn(emptyState);
    }

    @NonNull
    public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates favorite_frag with the default binding component and returns its binding.
        return ViewDataBinding.inflateInternal(inflater, R.layout.favorite_frag, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
