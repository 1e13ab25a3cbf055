/*
 * Holds two switches and three rows from a layout with no bound variables. The constructor only
 * stores the views its subclass passes in, and no inflate helpers or setters are declared, so only
 * view access is offered.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

public abstract class SwitchRowBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat firstSwitch;

  @NonNull
  public final RelativeLayout firstRow;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final RelativeLayout thirdRow;

  @NonNull
  public final SwitchCompat secondSwitch;

  protected SwitchRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat firstSwitch, RelativeLayout firstRow, RelativeLayout secondRow,
      RelativeLayout thirdRow, SwitchCompat secondSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstSwitch = firstSwitch;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.secondSwitch = secondSwitch;
  }
}
