package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import category.viewmodel.CategoryViewModel;

import com.galmebex.jinfm.BR;
import com.galmebex.jinfm.R;

/**
 * Binding of R.layout.main_category_frag, the category main page: a top bar with back and
 * "open page" buttons, the category entry list and the content list. The category view model is
 * held for the fragment; the layout binds no expression from it.
 */
public class HomeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_main_category, 1);
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.open_page_button, 4);
        sViewsWithIds.put(R.id.entry_list, 5);
        sViewsWithIds.put(R.id.content_list, 6);
    }

    @NonNull
    public final ConstraintLayout layoutMainCategory;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView openPageButton;
    @NonNull
    public final RecyclerView entryList;
    @NonNull
    public final RecyclerView contentList;
    @NonNull
    private final ViewGroup rootLayout;

    @Nullable
    protected CategoryViewModel mCategoryViewModel;

    private long mDirtyFlags = -1L;

    public HomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private HomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.layoutMainCategory = (ConstraintLayout) bindings[1];
        this.backButton = (ImageView) bindings[2];
        this.titleText = (TextView) bindings[3];
        this.openPageButton = (ImageView) bindings[4];
        this.entryList = (RecyclerView) bindings[5];
        this.contentList = (RecyclerView) bindings[6];
        this.rootLayout = (ViewGroup) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setCategoryViewModel(@Nullable CategoryViewModel categoryViewModel) {
        this.mCategoryViewModel = categoryViewModel;
    }

    @Nullable
    public CategoryViewModel getCategoryViewModel() {
        return mCategoryViewModel;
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
        if (BR.categoryViewModel == variableId) {
            setCategoryViewModel((CategoryViewModel) variable);
            return true;
        }
        return false;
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
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.main_category_frag, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
