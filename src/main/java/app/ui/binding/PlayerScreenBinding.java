/*
 * Holds final references to the views of the player layout, so callers reach each view without
 * lookups, plus a protected view model slot that a subclass fills. The constructor hands the
 * binding component, root view and observed-field count to ViewDataBinding, then stores each view
 * argument in its matching field. The parameter order differs from the field order, so a subclass
 * must pass the views in the constructor's order. PlayerScreenBindingImpl passes 0 observed fields
 * and casts each entry of its mapped-view array to the type expected at that position.
 */
package app.ui.binding;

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

/**
 * Base binding holding the views of the player screen.
 */
public abstract class PlayerScreenBinding extends androidx.databinding.ViewDataBinding {

  /**
   * Declared first but supplied as the last constructor argument, after videoContainer, so its
   * position in the argument list does not follow the field order.
   */
  public final PlayerView playerView;

  public final ImageView artworkView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView durationText;

  public final ImageView nextButton;

  public final ImageView previousButton;

  public final LinearLayout controlsLayout;

  public final ImageView playButton;

  public final LinearLayout progressLayout;

  public final ImageView forwardButton;

  public final LinearLayout bottomBar;

  /**
   * The root coordinator layout container.
   */
  public final CoordinatorLayout rootCoordinator;

  public final ImageView closeButton;

  public final FrameLayout playerContainer;

  public final LinearLayout infoLayout;

  public final ImageView shareButton;

  public final ImageView favoriteButton;

  public final LinearLayout tagsLayout;

  public final TextView ratingText;

  /**
   * Typed as the platform SeekBar, so the view a subclass passes here must be a SeekBar, or the
   * cast in the subclass throws ClassCastException while the binding is built.
   */
  public final SeekBar seekBar;

  public final FrameLayout loadingContainer;

  /**
   * A Lottie view rather than a platform widget; the subclass cast needs the mapped view to be a
   * LottieAnimationView.
   */
  public final LottieAnimationView loadingAnimation;

  public final ImageView imageIcon;

  public final LinearLayout footerLayout;

  public final TextView footerText;

  public final ImageView thumbImage;

  public final ImageView overlayImage;

  public final LinearLayout detailsLayout;

  public final TextView detailsText;

  /**
   * This is the appcompat Toolbar, not android.widget.Toolbar, so a platform toolbar placed at
   * this position in the layout would fail the cast.
   */
  public final Toolbar toolbarView;

  public final FrameLayout toolbarContainer;

  public final ImageView muteButton;

  public final FrameLayout videoContainer;

  /**
   * The bound view model.
   */
  protected PlayerViewModel viewModel;

  /**
   * Instantiates a new player screen binding.
   *
   * @param localFieldCount the binding component.
   * @param root the root view.
   * @param index the number of observed local fields.
   */
  protected PlayerScreenBinding(
      final Object localFieldCount, final View root, final int index,
      final ImageView artworkView, final TextView titleText,
      final TextView subtitleText, final TextView durationText,
      final ImageView nextButton, final ImageView previousButton,
      final LinearLayout controlsLayout, final ImageView playButton,
      final LinearLayout progressLayout, final ImageView forwardButton,
      final LinearLayout bottomBar, final CoordinatorLayout rootCoordinator,
      final ImageView closeButton, final FrameLayout playerContainer,
      final LinearLayout infoLayout, final ImageView shareButton,
      final ImageView favoriteButton, final LinearLayout tagsLayout,
      final TextView ratingText, final SeekBar seekBar,
      final FrameLayout loadingContainer,
      final LottieAnimationView loadingAnimation,
      final ImageView imageIcon, final LinearLayout footerLayout,
      final TextView footerText, final ImageView thumbImage,
      final ImageView overlayImage, final LinearLayout detailsLayout,
      final TextView detailsText, final Toolbar toolbarView,
      final FrameLayout toolbarContainer, final ImageView muteButton,
      final FrameLayout videoContainer, final PlayerView playerView) {
    // Java requires the superclass call first, so the base binding is set up from the component,
    // root and field count before any view field is assigned.
    super(localFieldCount, root, index);
    this.artworkView = artworkView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.durationText = durationText;
    this.nextButton = nextButton;
    this.previousButton = previousButton;
    this.controlsLayout = controlsLayout;
    this.playButton = playButton;
    this.progressLayout = progressLayout;
    this.forwardButton = forwardButton;
    this.bottomBar = bottomBar;
    this.rootCoordinator = rootCoordinator;
    this.closeButton = closeButton;
    this.playerContainer = playerContainer;
    this.infoLayout = infoLayout;
    this.shareButton = shareButton;
    this.favoriteButton = favoriteButton;
    this.tagsLayout = tagsLayout;
    this.ratingText = ratingText;
    this.seekBar = seekBar;
    this.loadingContainer = loadingContainer;
    this.loadingAnimation = loadingAnimation;
    this.imageIcon = imageIcon;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.thumbImage = thumbImage;
    this.overlayImage = overlayImage;
    this.detailsLayout = detailsLayout;
    this.detailsText = detailsText;
    this.toolbarView = toolbarView;
    this.toolbarContainer = toolbarContainer;
    this.muteButton = muteButton;
    this.videoContainer = videoContainer;
    // Every view field is final, so each must be assigned exactly once in this constructor;
    // leaving out an assignment is a compile error rather than a null at run time.
    this.playerView = playerView;
  }
}
