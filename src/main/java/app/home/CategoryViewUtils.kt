package app.home

import android.view.ViewGroup
import android.widget.TextView

/**
 * Binding helpers of the category screens, called as static methods from the generated bindings.
 */
object CategoryViewUtils {

    /**
     * Side margins of the banner area in raw pixels, like the other category rows: 48 at each side
     * and 32 on top, or none when the banner should span the full width.
     */
    @JvmStatic
    fun applyLayoutMargins(layout: ViewGroup, fullWidth: Boolean) {
        val params = layout.layoutParams as ViewGroup.MarginLayoutParams
        if (fullWidth) {
            params.setMargins(0, 0, 0, 0)
        } else {
            params.setMargins(48, 32, 48, 0)
        }
        layout.layoutParams = params
    }

    /**
     * The entered sub-category title is drawn in the selected colour, the others in the theme's
     * normal text colour.
     */
    @JvmStatic
    fun setTitleColor(title: TextView, entered: Boolean) {
        ThemeColors.setTextColorByState(title, entered)
    }
}
