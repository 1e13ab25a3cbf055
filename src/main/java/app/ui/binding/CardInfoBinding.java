package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/**
 * Base binding for the card information layout.
 */
public abstract class CardInfoBinding extends androidx.databinding.ViewDataBinding {

  /**
   * The cardView field.
   */
  public final MaterialCardView cardView;

  /**
   * The titleText field.
   */
  public final TextView titleText;

  /**
   * The subtitleText field.
   */
  public final TextView subtitleText;

  /**
   * The iconImage field.
   */
  public final android.widget.ImageView iconImage;

  /**
   * The actionText field.
   */
  public final TextView actionText;

  /**
   * Instantiates a new card info binding.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param index the number of observed local fields.
   * @param titleText the title text.
   * @param subtitleText the subtitle text.
   * @param iconImage the icon image view.
   * @param cardView the card view.
   * @param actionText the action text.
   */
  protected CardInfoBinding(
      final Object localFieldCount, final View root, final int index,
      final TextView titleText,
      final TextView subtitleText, final ImageView iconImage,
      final MaterialCardView cardView,
      final TextView actionText) {
    // ViewDataBinding takes the component, the root and the observed-field count, named
    // localFieldCount and index here. Each view is then stored in the field of the same name, and
    // a subclass must pass the views in this parameter order.
    super(localFieldCount, root, index);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.cardView = cardView;
    this.actionText = actionText;
  }
}
