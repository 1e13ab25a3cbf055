package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.model.SubCategory;

import java.util.List;

import app.home.BannerHelper;
import category.viewmodel.CategoryViewModel;

/**
 * Binding of main_category_frag, the category home: a header with back and menu buttons and
 * the selected category's title, the main category entries and the content of the selected
 * sub-category. The categories and sub-categories of the view model are observed while a
 * lifecycle owner is set.
 */
public class HomeBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout layoutMainCategory;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView openPageButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final RecyclerView entryList;
    @NonNull
    public final RecyclerView contentList;

    @Nullable
    private CategoryViewModel categoryViewModel;

    // Bits: 0x1 categories, 0x2 sub-categories, 0x4 view model, 0x8 invalidate all.
    private long dirtyFlags = -1L;

    /**
     * Used by the data binding mapper for a view it inflated from main_category_frag.
     */
    public HomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observed fields: slot 0 the categories, slot 1 the sub-categories.
        super(bindingComponent, root, 2);
        this.layoutMainCategory = root.findViewById(R.id.layout_main_category);
        this.backButton = root.findViewById(R.id.back_button);
        this.openPageButton = root.findViewById(R.id.open_page_button);
        this.titleText = root.findViewById(R.id.title_text);
        this.entryList = root.findViewById(R.id.entry_list);
        this.contentList = root.findViewById(R.id.content_list);
        invalidateAll();
    }

    protected HomeBinding(@NonNull View root) {
        this(null, root);
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return new HomeBinding(inflater.inflate(R.layout.main_category_frag, root, attachToRoot));
    }

    @Nullable
    public CategoryViewModel getCategoryViewModel() {
        return categoryViewModel;
    }

    public void setCategoryViewModel(@Nullable CategoryViewModel categoryViewModel) {
        this.categoryViewModel = categoryViewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variable instanceof CategoryViewModel) {
            setCategoryViewModel((CategoryViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        CategoryViewModel viewModel = this.categoryViewModel;
        LiveData<List<Category>> categories = null;
        LiveData<List<SubCategory>> subCategories = null;
        if (viewModel != null) {
            categories = (LiveData) viewModel.getCategories();
            subCategories = viewModel.getSubCategories();
        }
        // The registrations follow the current view model, so a new one replaces the old sources.
        if ((flags & 0xDL) != 0) {
            updateLiveDataRegistration(0, categories);
            List<Category> categoryList = categories != null ? categories.getValue() : null;
            if (categoryList != null) {
                BannerHelper.updateMainCategoryEntries(entryList, categoryList);
            }
            titleText.setText(viewModel != null ? viewModel.getSelectedCategoryTitle() : null);
        }
        if ((flags & 0xEL) != 0) {
            updateLiveDataRegistration(1, subCategories);
            List<SubCategory> subCategoryList = subCategories != null ? subCategories.getValue() : null;
            // Nothing is shown until a category is picked and its sub-categories are posted.
            if (subCategoryList != null && !subCategoryList.isEmpty()) {
                BannerHelper.updateMainCategoryContent(contentList, subCategoryList);
            }
        }
    }
}
