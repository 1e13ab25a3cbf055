/*
 * Binds one menu row to three variables: the view model, the row title and its position. Each
 * setter stores its value, marks a dirty bit (0x1 view model, 0x2 title, 0x4 position) and asks
 * for a rebind, while invalidateAll marks 0x8. executeBindings takes and clears the bits. It
 * redraws the title when 0x2 or 0x8 is set, and redraws the check and click listener when 0x1, 0x4
 * or 0x8 is set. For example, setTitle alone leaves 0x2: 0x2 & 0xA is non-zero but 0x2 & 0xD is 0,
 * so only the text changes.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.player3.PlayerViewModel;

import com.galmebex.jinfm.BR;
import com.galmebex.jinfm.R;

/**
 * Binding of a row in the player's bottom-sheet lists (R.layout.player_btmsheet_rate_item for
 * the speeds, R.layout.player_btmsheet_timer_item for the sleep timer; both have the same views):
 * the title, a check mark shown when the view model reports the row as chosen, and a click that
 * hands the row position to the view model.
 */
public class PlayerMenuItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player_menu_title, 1);
        sViewsWithIds.put(R.id.player_menu_check, 2);
    }

    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView checkIcon;
    @NonNull
    private final View rootLayout;

    @Nullable
    protected PlayerViewModel mViewModel;
    @Nullable
    protected String mTitle;
    protected int mPosition;

    /**
     * Starts with every bit set, and the constructor's invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public PlayerMenuItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private PlayerMenuItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleText = (TextView) bindings[1];
        this.checkIcon = (ImageView) bindings[2];
        // Slot 0 of the mapped array is the root view, which takes the click listener.
        this.rootLayout = (View) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(@Nullable PlayerViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // OR-ing lets several setter calls before the next pass add their bits into one
            // rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Nullable
    public PlayerViewModel getViewModel() {
        return mViewModel;
    }

    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public void setPosition(int position) {
        this.mPosition = position;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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
        // Returns true only for the three ids this row knows, and a position must arrive as an
        // Integer.
        if (BR.viewModel == variableId) {
            setViewModel((PlayerViewModel) variable);
        } else if (BR.title == variableId) {
            setTitle((String) variable);
        } else if (BR.position == variableId) {
            setPosition((Integer) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are read and cleared under the lock, so a setter that runs during this pass
            // marks bits for a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The click lambda captures these local copies, so a tap reports the position as of this
        // pass.
        PlayerViewModel viewModel = mViewModel;
        int position = mPosition;
        if ((dirtyFlags & 0xAL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, mTitle);
        }
        if ((dirtyFlags & 0xDL) != 0) {
            // With no view model the row counts as not chosen. INVISIBLE rather than GONE keeps
            // the icon's space in the layout.
            boolean chosen = viewModel != null && viewModel.isItemChosen(position);
            this.checkIcon.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
            // Without a view model no click listener is set, so a tap calls nothing.
            this.rootLayout.setOnClickListener(viewModel == null ? null : v -> viewModel.onItemClick(position));
        }
    }

    @NonNull
    public static PlayerMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.player_btmsheet_rate_item, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PlayerMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Both inflate methods use player_btmsheet_rate_item. The one-argument form passes no
        // parent, so the row gets no parent layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.player_btmsheet_rate_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
