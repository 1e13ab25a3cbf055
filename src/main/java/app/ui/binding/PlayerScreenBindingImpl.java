package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;

import app.player3.PlayerViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.galmebex.jinfm.R;

/**
 * Binding implementation for the player screen.
 */
public class PlayerScreenBindingImpl extends PlayerScreenBinding {

  /**
   * The view ids mapped to their binding indexes.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * The included layouts; this layout has none.
   */
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  static {
    // This layout includes no other layouts, so mapBindings gets null for the includes table.
    sIncludes = null;
    // Each entry maps a view id to its slot in the array from mapBindings. Slots 1 to 33 must each
    // appear once and stay below the array size of 34. Slot 0 is left for the root view, which is
    // found by its tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.id_7f0a0398, 1);
    sViewsWithIds.put(R.id.id_7f0a0380, 2);
    sViewsWithIds.put(R.id.id_7f0a0394, 3);
    sViewsWithIds.put(R.id.id_7f0a0613, 4);
    sViewsWithIds.put(R.id.id_7f0a073c, 5);
    sViewsWithIds.put(R.id.id_7f0a073d, 6);
    sViewsWithIds.put(R.id.id_7f0a073b, 7);
    sViewsWithIds.put(R.id.id_7f0a0397, 8);
    sViewsWithIds.put(R.id.id_7f0a037e, 9);
    sViewsWithIds.put(R.id.id_7f0a038f, 10);
    sViewsWithIds.put(R.id.id_7f0a038e, 11);
    sViewsWithIds.put(R.id.id_7f0a0390, 12);
    sViewsWithIds.put(R.id.id_7f0a037d, 13);
    sViewsWithIds.put(R.id.id_7f0a037c, 14);
    sViewsWithIds.put(R.id.id_7f0a0389, 15);
    sViewsWithIds.put(R.id.id_7f0a037f, 16);
    sViewsWithIds.put(R.id.id_7f0a038b, 17);
    sViewsWithIds.put(R.id.id_7f0a038a, 18);
    sViewsWithIds.put(R.id.id_7f0a0387, 19);
    sViewsWithIds.put(R.id.id_7f0a0384, 20);
    sViewsWithIds.put(R.id.id_7f0a0385, 21);
    sViewsWithIds.put(R.id.id_7f0a0396, 22);
    sViewsWithIds.put(R.id.id_7f0a0395, 23);
    sViewsWithIds.put(R.id.id_7f0a0383, 24);
    sViewsWithIds.put(R.id.id_7f0a037b, 25);
    sViewsWithIds.put(R.id.id_7f0a0381, 26);
    sViewsWithIds.put(R.id.id_7f0a0382, 27);
    sViewsWithIds.put(R.id.id_7f0a038c, 28);
    sViewsWithIds.put(R.id.id_7f0a038d, 29);
    sViewsWithIds.put(R.id.id_7f0a0392, 30);
    sViewsWithIds.put(R.id.id_7f0a0391, 31);
    sViewsWithIds.put(R.id.id_7f0a0393, 32);
    sViewsWithIds.put(R.id.id_7f0a0388, 33);
  }

  /**
   * The dirty flags of the pending bindings.
   */
  private long mDirtyFlags = -1L;

  /**
   * Instantiates a new player screen binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   */
  public PlayerScreenBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root) {
    // 34 is the array size: one slot for the root plus the 33 views mapped by id. Adding a view
    // means raising this count and adding a table entry.
    this(localFieldCount, root,
        androidx.databinding.ViewDataBinding.mapBindings(localFieldCount, root, 34, sIncludes, sViewsWithIds));
  }

  /**
   * Applies the pending bindings.
   */
  @Override
  protected void executeBindings() {
    // No view reads the view model, so a pass only clears the flags.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  /**
   * Returns whether any bindings are still pending.
   *
   * @return the flag indicating pending bindings.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks all bindings as dirty and requests a rebind.
   */
  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This overwrites the flags rather than ORing into them. Any nonzero value counts as
      // pending, because hasPendingBindings only tests for nonzero.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  /**
   * Sets the view model object.
   *
   * @param object the Object.
   */
  public void setViewModel(final PlayerViewModel object) {
    // This marks nothing dirty and requests no rebind, since nothing is bound from the view model.
    this.viewModel = object;
  }

  /**
   * Handles a change of an observed field.
   *
   * @param localFieldCount the local field id.
   * @param object the Object.
   * @param index the field id.
   * @return the flag indicating that field changed.
   */
  @Override
  protected boolean onFieldChange(
      final int localFieldCount, final Object object, final int index) {
    return false;
  }

  /**
   * Sets the variable with data using android databinding.
   *
   * @param localFieldCount the variable id.
   * @param object the Object.
   * @return the flag indicating that variable updated.
   */
  @Override
  public boolean setVariable(final int localFieldCount, final Object object) {
    // 14 is the variable id handled as the view model. Any other id returns false, so the caller
    // can tell the variable is not in this layout.
    if (14 == localFieldCount) {
      setViewModel((PlayerViewModel) object);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Instantiates a new player screen binding impl.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param objects the mapped views.
   */
  private PlayerScreenBindingImpl(
      final androidx.databinding.DataBindingComponent localFieldCount, final View root,
      final Object[] objects) {
    // Each cast picks a slot by index and must match the base constructor's parameter order. A
    // wrong index with a different type fails with ClassCastException. Slot 0, the root, becomes
    // rootCoordinator, and the PlayerView in slot 6 goes last. The 0 means no local fields are
    // observed.
    super(localFieldCount, root, 0, (ImageView) objects[25],
        (TextView) objects[14], (TextView) objects[13],
        (TextView) objects[9], (ImageView) objects[16],
        (ImageView) objects[2], (LinearLayout) objects[26],
        (ImageView) objects[27], (LinearLayout) objects[24],
        (ImageView) objects[20], (LinearLayout) objects[21],
        (CoordinatorLayout) objects[0], (ImageView) objects[19],
        (FrameLayout) objects[33], (LinearLayout) objects[15],
        (ImageView) objects[18], (ImageView) objects[17],
        (LinearLayout) objects[28], (TextView) objects[29],
        (SeekBar) objects[11], (FrameLayout) objects[10],
        (LottieAnimationView) objects[12], (ImageView) objects[31],
        (LinearLayout) objects[30], (TextView) objects[32],
        (ImageView) objects[3], (ImageView) objects[23],
        (LinearLayout) objects[22], (TextView) objects[8],
        (Toolbar) objects[1], (FrameLayout) objects[4],
        (ImageView) objects[7], (FrameLayout) objects[5],
        (PlayerView) objects[6]);
    // The root was located through its tag, so the tag is cleared once the view is held in a
    // field.
    rootCoordinator.setTag(null);
    // Links the root view to this binding so the binding can be looked up from the view.
    setRootTag(root);
    // Runs after every field is assigned, so the requested rebind sees a complete binding.
    invalidateAll();
  }
}
