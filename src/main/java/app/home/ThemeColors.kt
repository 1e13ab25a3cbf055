/*
 * Static helpers, exposed to Java through @JvmStatic, that pick favorite-icon, text and card
 * colours from application resources. Each choice depends on selection state and on
 * ThemeUtils.getTheme(), where 0 selects one palette and any other value selects the other.
 */
package app.home

import android.content.res.ColorStateList
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.card.MaterialCardView
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.utils.ThemeUtils

object ThemeColors {
    @JvmStatic
    fun setFavoriteIcon(imageView: ImageView, isCollected: Boolean) {

        // A collected icon uses the coloured drawable tinted white in either theme; only the
        // uncollected gray drawable takes a theme-dependent tint.
        if (isCollected) {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(JinFMApplication.getInstance().resources, R.drawable.ic_favorite_color, null)
            )
            ImageViewCompat.setImageTintList(
                imageView,
                ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.white))
            )
        } else {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(JinFMApplication.getInstance().resources, R.drawable.ic_favorite_gray, null)
            )

            if (ThemeUtils.getTheme() == 0) {
                ImageViewCompat.setImageTintList(
                    imageView,
                    ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.gray_white))
                )
            } else {
                ImageViewCompat.setImageTintList(
                    imageView,
                    ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.color_gray_night))
                )
            }
        }
    }

    @JvmStatic
    fun setTextColorByState(textView: TextView, selected: Boolean) {
        // Selected text is white in both themes; only unselected text changes, to main_2black2 for
        // theme 0 and to color_day otherwise.
        val colorId = if (ThemeUtils.getTheme() == 0) {
            if (selected) {
                R.color.white
            } else {
                R.color.main_2black2
            }
        } else {
            if (selected) {
                R.color.white
            } else {
                R.color.color_day
            }
        }
        textView.setTextColor(JinFMApplication.getInstance().resources.getColor(colorId, null))
    }

    @JvmStatic
    fun setCardColorByState(cardView: MaterialCardView, selected: Boolean) {
        // For example, theme 0 and selected gives main_orange, while any other theme and selected
        // gives color_orange_75.
        val colorId = if (ThemeUtils.getTheme() == 0) {
            if (selected) {
                R.color.main_orange
            } else {
                R.color.color_day
            }
        } else {
            if (selected) {
                R.color.color_orange_75
            } else {
                R.color.color_night
            }
        }

        cardView.setCardBackgroundColor(JinFMApplication.getInstance().resources.getColor(colorId, null))

        // Below API 26 the card's elevation is set to zero; from API 26 on, the card keeps its own
        // elevation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cardView.cardElevation = 0f
        }
    }

}
