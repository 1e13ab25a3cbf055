/*
 * Declares the typed view holder for R.layout.delete_account_frag, with eleven views as final
 * fields and a DeleteAccountViewModel slot that subclasses fill through setData. Both inflate
 * methods go through ViewDataBinding.inflateInternal, which builds the concrete binding for that
 * layout and returns it cast to this type. The constructor only stores the views it is handed, and
 * the calling subclass decides which view goes in which field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import app.deleteaccount.DeleteAccountViewModel;
import com.galmebex.jinfm.R;

public abstract class DetailCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final MaterialCardView firstCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final MaterialCardView secondCard;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Last value given to setData. It stays null until a subclass stores one, and this class never
   * reads it.
   */
  protected DeleteAccountViewModel mData;

  protected DetailCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, LinearLayout leftContainer, ImageView arrowImage,
      LinearLayout rightContainer, MaterialCardView firstCard, TextView titleText,
      TextView subtitleText, ImageView badgeImage, LinearLayout footerContainer,
      MaterialCardView secondCard, Toolbar toolbar) {
    // _localFieldCount is the number of observable slots ViewDataBinding reserves for change
    // listeners; DetailCardBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.leftContainer = leftContainer;
    this.arrowImage = arrowImage;
    this.rightContainer = rightContainer;
    this.firstCard = firstCard;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.badgeImage = badgeImage;
    this.footerContainer = footerContainer;
    this.secondCard = secondCard;
    this.toolbar = toolbar;
  }

  public abstract void setData(@Nullable DeleteAccountViewModel data);

  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // Passes a null component to the four-argument form.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is null, LayoutInflater attaches nothing and ignores attachToRoot, so no parent
    // layout params are applied.
    return (DetailCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.delete_account_frag, root, attachToRoot, component);
  }
}
