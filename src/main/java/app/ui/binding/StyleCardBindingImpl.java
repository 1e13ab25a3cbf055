/*
 * Binds one style menu entry and sends taps on it back to the view model. Bits 0x1 (style), 0x2
 * (view model) and 0x4 (full refresh) in mDirtyFlags decide what each executeBindings pass redoes.
 * The style's isChoose value goes to three ThemeColors setters for the card, image and title. The
 * title comes from viewModel.getStyleTitle(style), and the click callback is attached to the card
 * only on a full refresh. onItemClick is the ClickCallback given to the ItemClickDelegate built in
 * the constructor, and it reads the style and view model current at tap time.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galmebex.kotlin.data.Style;

import app.common.ItemClickDelegate;

public class StyleCardBindingImpl extends StyleCardBinding implements ItemClickDelegate.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final app.common.Action cardClickCallback;

    private long mDirtyFlags = -1L;

    public StyleCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private StyleCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots: changes inside a Style object, such as its isChoose value, are not
        // watched. Only calling setStyle again refreshes the entry.
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.cardView.setTag(null);
        this.imageView.setTag(null);
        this.titleView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        cardClickCallback = new ItemClickDelegate(this, 1);
        // invalidateAll runs after cardClickCallback is assigned, so the first pass, which has bit
        // 0x4, attaches a non-null callback.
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
        // Id 10 sets the style and id 14 the view model. Any other id returns false.
        if (10 == variableId) {
            setStyle((Style) variable);
        }
        else if (14 == variableId) {
            setViewModel((category.viewmodel.CategoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStyle(@Nullable Style Style) {
        this.mStyle = Style;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports id 10, the same id setVariable maps to the style, to property-change listeners.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable category.viewmodel.CategoryViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean styleIsChoose = null;
        Style style = mStyle;
        java.lang.String vmStyleNameStyle = null;
        category.viewmodel.CategoryViewModel viewModel = mViewModel;
        boolean styleIsChooseBoolean = false;

        // Example: setViewModel alone leaves dirtyFlags at 0x2. 0x2 & 0x7 is non-zero, so the
        // title is recomputed. 0x2 & 0x5 is 0, so isChoose is not read and the colours are left as
        // they were.
        if ((dirtyFlags & 0x7L) != 0) {
            if((dirtyFlags & 0x5L) != 0) {
                // A null style leaves styleIsChoose null, and safeUnbox turns null into false, so
                // the entry gets the false state.
                if (style != null) {
                    // read style.isChoose
                    styleIsChoose = style.isChoose();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(style.isChoose)
                styleIsChooseBoolean = androidx.databinding.ViewDataBinding.safeUnbox(styleIsChoose);
            }

                // read (vm != null) ? vm.getStyleTitle(style) : null
                vmStyleNameStyle = (viewModel != null) ? viewModel.getStyleTitle(style) : null;
        }
        // Uses the same bits that refreshed styleIsChooseBoolean, so the three setters never get
        // the false default from a pass that skipped the read.
        if ((dirtyFlags & 0x5L) != 0) {
            app.home.ThemeColors.setCardColorByState(this.cardView, styleIsChooseBoolean);
            app.home.ThemeColors.setFavoriteIcon(this.imageView, styleIsChooseBoolean);
            app.home.ThemeColors.setTextColorByState(this.titleView, styleIsChooseBoolean);
        }
        // Only a full refresh attaches the click callback, and the constructor's invalidateAll
        // makes sure that happens on the first pass.
        if ((dirtyFlags & 0x4L) != 0) {
            ui.category.CategoryMenuBindingsKt.bindMenuCardClick(this.cardView, this.cardClickCallback);
        }
        // Any of the three bits resets the title. It is null when there is no view model, and
        // getStyleTitle is called even with a null style.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, vmStyleNameStyle);
        }
    }
    // callback impls
    @Override
    public final kotlin.Unit onItemClick(int position) {
        // Reads the fields at tap time, so the entry acts on the style it holds now. position is
        // not used.
        Style style = mStyle;
        category.viewmodel.CategoryViewModel viewModel = mViewModel;
        // A tap before both a view model and a style are set does nothing.
        if ((viewModel != null) && (style != null)) {
            viewModel.selectStyle(style.getId());
        }
        return null;
    }
}
